/*
 * Mutable holder for one video's metadata, channel details, counts, local keys and rating,
 * passable between components as a Parcelable. writeToParcel and the private Parcel constructor
 * must use the same fields in the same order and types, since a Parcel carries no field names;
 * CREATOR links reading back to that constructor. String fields start non-null, myRating starts as
 * "none", and publishedAt and detailsPublishedAt start as "0".
 */
package com.landanor.light;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoEntity implements Parcelable {
	private String title ="";
	private String channelTitle = "";
	private String videoDescription = "";
	/**
	 * Package-private, unlike the other fields, and the first value in the parcel.
	 */
	int index=0;
	private String subscriptionId="";
	private  String label="";
	private String myRating="none";



	private String thumbnailUrl = "";
	private String videoId = "";
	private int bookmarkKey = 0;
	private int historyKey = 0;
	private long viewCount;
	private long likeCount;
	private long dislikeCount;
	private String publishedAt="0";
	private int playlistId=0;
	/**
	 * An int of milliseconds reaches at most 2,147,483,647, about 24.8 days.
	 */
	private int durationMillis =0;
	private String description="";
	private String category="";
	private String detailsPublishedAt="0";
	private String channelId="";
	private String detailsChannelTitle="";
	private String channelThumbnailUrl="";
	private long subscriberCount;










	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getBookmarkKey() {
		return bookmarkKey;
	}

	public void setBookmarkKey(int bookmarkKey) {
		this.bookmarkKey = bookmarkKey;
	}

	public int getHistoryKey() {
		return historyKey;
	}

	public void setHistoryKey(int historyKey) {
		this.historyKey = historyKey;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(long dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public String getVideoDescription() {
		return videoDescription;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDetailsPublishedAt() {
		return detailsPublishedAt;
	}

	public void setDetailsPublishedAt(String detailsPublishedAt) {
		this.detailsPublishedAt = detailsPublishedAt;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getDetailsChannelTitle() {
		return detailsChannelTitle;
	}

	public void setDetailsChannelTitle(String detailsChannelTitle) {
		this.detailsChannelTitle = detailsChannelTitle;
	}

	public long getSubscriberCount() {
		return subscriberCount;
	}

	public void setSubscriberCount(long subscriberCount) {
		this.subscriberCount = subscriberCount;
	}

	public String getChannelThumbnailUrl() {
		return channelThumbnailUrl;
	}

	public void setChannelThumbnailUrl(String channelThumbnailUrl) {
		this.channelThumbnailUrl = channelThumbnailUrl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMyRating() {
		return myRating;
	}

	public void setMyRating(String myRating) {
		this.myRating = myRating;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: an int, four strings, two ints, three
	 * longs, two strings, two ints, then four strings. If a read throws, the fields already read
	 * keep their values and the rest keep their defaults. A null string that was written comes
	 * back as null, not as the default.
	 */
	private VideoEntity(Parcel in) {
		try {
			this.index = in.readInt();

		this.title = in.readString();
		this.channelTitle = in.readString();
		this.thumbnailUrl = in.readString();
		this.videoId = in.readString();
		this.bookmarkKey = in.readInt();
		this.historyKey = in.readInt();
		this.viewCount = in.readLong();
		this.likeCount = in.readLong();
		this.dislikeCount = in.readLong();
		this.videoDescription = in.readString();
		this.publishedAt = in.readString();
		this.playlistId = in.readInt();
		this.durationMillis = in.readInt();
		this.description = in.readString();
		// subscriptionId, category, detailsPublishedAt, detailsChannelTitle, channelThumbnailUrl and
		// subscriberCount are not parcelled, so they return to their defaults after unparcelling.
		this.channelId = in.readString();
			this.label = in.readString();
			this.myRating = in.readString();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Creates an entity with the field defaults, to be filled through the setters.
	 */
	public VideoEntity() {
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		try {
			parcel.writeInt(index);

		parcel.writeString(title);
		parcel.writeString(channelTitle);
		parcel.writeString(thumbnailUrl);
		parcel.writeString(videoId);
		parcel.writeInt(bookmarkKey);
		parcel.writeInt(historyKey);
		parcel.writeLong(viewCount);
		parcel.writeLong(likeCount);
		parcel.writeLong(dislikeCount);
		parcel.writeString(videoDescription);
		parcel.writeString(publishedAt);
		parcel.writeInt(playlistId);
		parcel.writeInt(durationMillis);
		parcel.writeString(description);
		parcel.writeString(channelId);
			parcel.writeString(label);
			parcel.writeString(myRating);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Declared with the raw Creator type; createFromParcel and newArray delegate to the two helper
	 * methods below.
	 */
	public static final Creator<VideoEntity> CREATOR = new Creator() {
		public VideoEntity  readVideoEntity (Parcel in) {
			return new VideoEntity(in);
		}
		// Returns an array of the given size with every slot null.
		public VideoEntity[] newVideoArray(int size) {
			return new VideoEntity[size];
		}
		@Override
		public VideoEntity createFromParcel(Parcel source) {
			return readVideoEntity (source);
		}
		@Override
		public VideoEntity[] newArray(int size) {
			return newVideoArray(size);
		}
	};

}
