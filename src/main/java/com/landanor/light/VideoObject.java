/*
 * Holds the metadata of one video item in public mutable fields with getters and setters, and
 * flattens it into an Android Parcel so it can be passed between components. writeToParcel writes
 * nineteen values in a fixed order, and the Parcel constructor reads them back in that same order.
 * The two sequences must change together, because a Parcel carries no field names. description,
 * genre, language, url, playCount and tag are not written, so a copy rebuilt from a parcel holds
 * their initial values.
 */
package com.landanor.light;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.VideoObjectCreator;

/**
 * Video file object
 */
public class VideoObject implements Parcelable {

    public int type = 0;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String location = "";
    public int width = 0;
    public int height = 0;
    public long duration = 0;
    /**
     * size and timestamp have no initializer, so a new object starts with 0 for both.
     */
    public long size;
    public long timestamp;
    public String coverUrl = "";

    public String thumbnail = "";
    public int bitrate = 0;
    public int sortIndex = 0;
    public String subtitle = "";
    public String description = "";
    public String genre = "";
    public String summary = "";
    public String language = "";
    public String url = "";
    public long playCount = 0;
    public String tag = "";

    public String format = "";
    /**
     * status and mimeType start as "none" rather than the empty string used by the other text
     * fields.
     */
    public String status = "none";
    public String mimeType = "none";

    /**
     * Android finds the static field by the exact name CREATOR when unparcelling, so renaming or
     * removing it stops instances from being read back.
     */
    public static final Creator<VideoObject> CREATOR = new VideoObjectCreator();

    public VideoObject() {
        super();
    }

    /**
     * The creator argument is ignored; construction is delegated to the single-argument Parcel
     * constructor.
     */
    public VideoObject(Parcel p, VideoObjectCreator creator) {
        this(p);
    }

    public VideoObject(Parcel p) {
        super();
        // If any read throws, the trace is printed and the object is still returned. Fields not
        // yet reached keep their initializer values, so a failure partway leaves a partly filled
        // object.
        try {
            this.type = p.readInt();
            // readString gives back null when null was written, so text fields can be null after a
            // round trip even though they start as "".
            this.title = p.readString();
            this.artist = p.readString();
            this.album = p.readString();

            this.location = p.readString();
            this.width = p.readInt();
            this.height = p.readInt();
            this.duration = p.readLong();
            this.size = p.readLong();
            this.timestamp = p.readLong();
            this.coverUrl = p.readString();

            this.thumbnail = p.readString();
            this.bitrate = p.readInt();
            this.sortIndex = p.readInt();
            this.subtitle = p.readString();
            // summary is read straight after subtitle, matching the write order in writeToParcel.
            // description has no slot on either side.
            this.summary = p.readString();
            this.format = p.readString();
            this.status = p.readString();
            this.mimeType = p.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getType() {
        return this.type;
    }


    /**
     * Setters store the value exactly as given, without checks, so null or negative values pass
     * through to the parcel unchanged.
     */
    public void setLocation(String uri) {
        this.location = uri;
    }

    public String getLocation() {
        return this.location;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public String getUrl() {
        return this.url;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setSortIndex(int sort) {
        this.sortIndex = sort;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setThumbnail(String url) {
        this.thumbnail = url;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlayCount(long count) {
        this.playCount = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returning 0 declares that the flattened content holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. Each write here pairs with the read at the same position in
     * the Parcel constructor, so a new field needs both a write and a read at matching positions.
     * Inserting only a write would shift every later value, for example putting width's int into
     * location's string slot.
     */
    public void writeToParcel(Parcel p, int paramInt) {
        try {
            p.writeInt(this.type);
            p.writeString(this.title);
            p.writeString(this.artist);
            p.writeString(this.album);

            p.writeString(this.location);
            p.writeInt(this.width);
            p.writeInt(this.height);
            p.writeLong(this.duration);
            p.writeLong(this.size);
            p.writeLong(this.timestamp);
            p.writeString(this.coverUrl);

            p.writeString(this.thumbnail);
            p.writeInt(this.bitrate);
            p.writeInt(this.sortIndex);
            p.writeString(this.subtitle);
            p.writeString(this.summary);
            p.writeString(this.format);
            p.writeString(this.status);
            p.writeString(this.mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
