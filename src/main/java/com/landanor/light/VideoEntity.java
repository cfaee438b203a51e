package com.landanor.light;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoEntity implements Parcelable {
	private String videoId ="";
	private String title = "";
	private String streamUrl = "";
	int index=0;
	private String quality="";
	private  String label="";
	private String status="none";



	private String thumbnailUrl = "";
	private String channelName = "";
	private int rating = 0;
	private int rank = 0;
	private long publishedTime;
	private long durationMillis;
	private long fileSize;
	private String viewCount="0";
	private int likes=0;
	private int dislikes =0;
	private String description="";
	private String category="";
	private String sourceId="0";
	private String tags="";
	private String language="";
	private String author="";
	private long lastUpdated;










	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getPublishedTime() {
		return publishedTime;
	}

	public void setPublishedTime(long publishedTime) {
		this.publishedTime = publishedTime;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getDislikes() {
		return dislikes;
	}

	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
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

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Fields must be read in the exact order writeToParcel writes them; the two methods must
	 * change together.
	 */
	private VideoEntity(Parcel in) {
		// If a read throws, the fields already read are kept and the rest keep their defaults.
		try {
			this.index = in.readInt();

		this.videoId = in.readString();
		this.title = in.readString();
		this.thumbnailUrl = in.readString();
		this.channelName = in.readString();
		this.rating = in.readInt();
		this.rank = in.readInt();
		this.publishedTime = in.readLong();
		this.durationMillis = in.readLong();
		this.fileSize = in.readLong();
		this.streamUrl = in.readString();
		this.viewCount = in.readString();
		this.likes = in.readInt();
		this.dislikes = in.readInt();
		this.description = in.readString();
		// quality, category, sourceId, language, author and lastUpdated are not parcelled, so they
		// return to their defaults after unparcelling.
		this.tags = in.readString();
			this.label = in.readString();
			this.status = in.readString();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public VideoEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		try {
			parcel.writeInt(index);

		parcel.writeString(videoId);
		parcel.writeString(title);
		parcel.writeString(thumbnailUrl);
		parcel.writeString(channelName);
		parcel.writeInt(rating);
		parcel.writeInt(rank);
		parcel.writeLong(publishedTime);
		parcel.writeLong(durationMillis);
		parcel.writeLong(fileSize);
		parcel.writeString(streamUrl);
		parcel.writeString(viewCount);
		parcel.writeInt(likes);
		parcel.writeInt(dislikes);
		parcel.writeString(description);
		parcel.writeString(tags);
			parcel.writeString(label);
			parcel.writeString(status);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The Creator is raw, so these helpers give it VideoEntity types; createFromParcel and
	 * newArray just delegate to them.
	 */
	public static final Creator<VideoEntity> CREATOR = new Creator() {
		public VideoEntity  readVideoEntity (Parcel in) {
			return new VideoEntity(in);
		}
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
