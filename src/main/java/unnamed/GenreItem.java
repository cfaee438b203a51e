/*
 * Plain holder for a genre's name, image URL, description and channel id. Its fields are public
 * and start as empty strings, and GenreAdapter reads the name and image.
 */
package unnamed;

public class GenreItem {
    public String name = "";
    public String image = "";
    public String description = "";
    public String channelId = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }
}
