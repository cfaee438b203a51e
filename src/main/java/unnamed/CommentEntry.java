/*
 * Holds the author's name and image address, the text and the publish time of one top-level video
 * comment, as plain strings filled through setters.
 */
package unnamed;

/**
 * One top-level comment of a video.
 */
public class CommentEntry {
	private String authorImageUrl;
	private String text;
	private String author;
	private String publishedAt;

	public String getAuthorImageUrl() {
		return authorImageUrl;
	}

	public void setAuthorImageUrl(String authorImageUrl) {
		this.authorImageUrl = authorImageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}
}
