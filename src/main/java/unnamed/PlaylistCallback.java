/*
 * Wraps the YouTube Data API client inherited from YouTubeApi for the signed-in account. Each
 * public request path first calls initYouTubeService, then sends one or more requests on youTube
 * and maps the replies into ChannelInfo or VideoEntity. Failures are caught, printed and turned
 * into an empty list, null or false. Subscriptions and account video lists page through state kept
 * in fields between calls: page tokens, the total count and the uploads playlist id. A first page
 * and its continuations must therefore use the same instance, and overlapping listings on one
 * instance share that state.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.landanor.light.VideoEntity;

import java.util.ArrayList;

/**
 * The signed-in account's calls: its playlists, subscriptions and video lists, on top of
 * YouTubeApi. Every call returns an empty result or false when it fails.
 */
public class PlaylistCallback extends YouTubeApi {
	/**
	 * Page size for subscriptions and account video lists; fetchAllPlaylists asks for 50 per
	 * request instead.
	 */
	static final long PAGE_SIZE = 25L;
	/**
	 * Next subscription page token. It is null both before the first page and after the last, and
	 * getMoreSubscriptions reads null as nothing more.
	 */
	private String subscriptionPageToken;
	/**
	 * Total subscriptions reported by the API for the current listing; 0 until a page reports it.
	 */
	private int totalCount;
	/**
	 * Next-page token shared by all three account video lists, so switching lists needs a page-0
	 * call to reset it.
	 */
	private String videoPageToken;
	/**
	 * Uploads playlist id of the account's channel, cached between pages of the "Uploaded" list.
	 */
	private String uploadsPlaylistId;

	public PlaylistCallback(Context context) {
		super(context);
	}

	/** The account's playlists: playlist id in channelId, rank 2. */
	public ArrayList<ChannelInfo> fetchAllPlaylists() {
		initYouTubeService();
		ArrayList<ChannelInfo> playlists = new ArrayList<ChannelInfo>();
		String pageToken = null;
		try {
			// Follows nextPageToken until the API returns none, collecting every playlist 50 at a
			// time. An exception midway returns the pages already gathered.
			do {
				PlaylistListResponse response = youTube.playlists().list("snippet,contentDetails")
						.setMine(true).setMaxResults(50L).setPageToken(pageToken).execute();
				for (Playlist playlist : response.getItems()) {
					ChannelInfo info = new ChannelInfo();
					info.setChannelId(playlist.getId());
					info.setName(playlist.getSnippet().getTitle());
					info.setAuthor(playlist.getSnippet().getChannelTitle());
					info.setThumbnail(thumbnailUrl(playlist.getSnippet().getThumbnails()));
					// itemCount may be absent; the video count then stays at ChannelInfo's
					// default.
					if (playlist.getContentDetails() != null && playlist.getContentDetails().getItemCount() != null) {
						info.setVideoCount(playlist.getContentDetails().getItemCount().intValue());
					}
					info.setRank(2);
					playlists.add(info);
				}
				pageToken = response.getNextPageToken();
			} while (pageToken != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/** Creates a playlist with the given title; returns its id, or null. */
	public String createPlaylist(String title) {
		initYouTubeService();
		try {
			Playlist playlist = new Playlist();
			playlist.setSnippet(new PlaylistSnippet().setTitle(title));
			// Only the snippet part with the title is sent, and the id comes from the API's reply.
			return youTube.playlists().insert("snippet", playlist).execute().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean renamePlaylist(String playlistId, String title) {
		initYouTubeService();
		try {
			Playlist playlist = new Playlist().setId(playlistId);
			playlist.setSnippet(new PlaylistSnippet().setTitle(title));
			youTube.playlists().update("snippet", playlist).execute();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deletePlaylist(String playlistId) {
		initYouTubeService();
		try {
			youTube.playlists().delete(playlistId).execute();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean addVideoToPlaylist(String playlistId, String youtubeVideoId) {
		initYouTubeService();
		try {
			// The item points at the video through a resource id of kind youtube#video inside its
			// snippet.
			ResourceId resourceId = new ResourceId().setKind("youtube#video").setVideoId(youtubeVideoId);
			PlaylistItem item = new PlaylistItem();
			item.setSnippet(new PlaylistItemSnippet().setPlaylistId(playlistId).setResourceId(resourceId));
			youTube.playlistItems().insert("snippet", item).execute();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * First page of the account's subscriptions: subscription id in subscriptionId, channel id in
	 * subtitle, the channel's uploads playlist in channelId.
	 */
	public ArrayList<ChannelInfo> getSubscriptions() {
		// Resets paging so the request starts at the first page with a fresh total.
		subscriptionPageToken = null;
		totalCount = 0;
		return loadSubscriptions();
	}

	public ArrayList<ChannelInfo> getMoreSubscriptions() {
		// A null token means the last page was already loaded or no listing was started, so no
		// request is made.
		if (subscriptionPageToken == null) {
			return new ArrayList<ChannelInfo>();
		}
		return loadSubscriptions();
	}

	public int getTotalCount() {
		return totalCount;
	}

	private ArrayList<ChannelInfo> loadSubscriptions() {
		initYouTubeService();
		ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		try {
			SubscriptionListResponse response = youTube.subscriptions().list("snippet,contentDetails")
					.setMine(true).setMaxResults(PAGE_SIZE).setPageToken(subscriptionPageToken).execute();
			// Stored before mapping; it becomes null after the last page.
			subscriptionPageToken = response.getNextPageToken();
			// totalResults may be missing, and the earlier total is then kept.
			if (response.getPageInfo() != null && response.getPageInfo().getTotalResults() != null) {
				totalCount = response.getPageInfo().getTotalResults();
			}
			for (Subscription subscription : response.getItems()) {
				String channelId = subscription.getSnippet().getResourceId().getChannelId();
				ChannelInfo info = new ChannelInfo();
				info.setSubscriptionId(subscription.getId());
				// Both subtitle and channelId start out as the subscribed channel's id.
				info.setSubtitle(channelId);
				info.setChannelId(channelId);
				info.setName(subscription.getSnippet().getTitle());
				info.setThumbnail(thumbnailUrl(subscription.getSnippet().getThumbnails()));
				if (subscription.getContentDetails() != null && subscription.getContentDetails().getTotalItemCount() != null) {
					info.setVideoCount(subscription.getContentDetails().getTotalItemCount().intValue());
				}
				info.setRank(3);
				channels.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns the rows mapped before the failure, without fetching their extra details.
			return channels;
		}
		// Non-empty pages go through SearchApi.fillChannelDetails with the account's API key, and
		// its list is returned; an empty page skips that request.
		return channels.isEmpty() ? channels
				: SearchApi.fillChannelDetails(channels, accountPrefs.getYoutubeApiKey());
	}

	/**
	 * One page of an account list ("What To Watch", "Uploaded", "Liked Videos"); page 0 starts
	 * over, a later page continues where the last one stopped.
	 */
	public ArrayList<VideoEntity> fetchAccountVideos(String listTitle, int page) {
		ArrayList<VideoEntity> videos = new ArrayList<VideoEntity>();
		// Page 0 clears the token to start over. A later page with no token means the previous
		// page was the last, so an empty list returns before any request.
		if (page == 0) {
			videoPageToken = null;
		} else if (videoPageToken == null) {
			return videos;
		}
		initYouTubeService();
		try {
			if ("Uploaded".equals(listTitle)) {
				// Looks the uploads playlist up again on every page 0 and whenever it isn't
				// cached; get(0) takes the account's first channel.
				if (page == 0 || uploadsPlaylistId == null) {
					uploadsPlaylistId = youTube.channels().list("contentDetails").setMine(true).execute()
							.getItems().get(0).getContentDetails().getRelatedPlaylists().getUploads();
				}
				PlaylistItemListResponse response = youTube.playlistItems().list("snippet")
						.setPlaylistId(uploadsPlaylistId).setMaxResults(PAGE_SIZE)
						.setPageToken(videoPageToken).execute();
				videoPageToken = response.getNextPageToken();
				for (PlaylistItem item : response.getItems()) {
					// Only ids are kept here; fillVideoDetails below supplies the other fields.
					videos.add(entity(item.getSnippet().getResourceId().getVideoId()));
				}
			} else {
				// Other titles use videos.list: "Liked Videos" filters by the user's like rating,
				// and any other title, such as "What To Watch", gets the mostPopular chart.
				YouTube.Videos.List query = youTube.videos().list("id").setMaxResults(PAGE_SIZE)
						.setPageToken(videoPageToken);
				if ("Liked Videos".equals(listTitle)) {
					query.setMyRating("like");
				} else {
					query.setChart("mostPopular");
				}
				VideoListResponse response = query.execute();
				videoPageToken = response.getNextPageToken();
				for (Video video : response.getItems()) {
					videos.add(entity(video.getId()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return videos;
		}
		// As with subscriptions, only a non-empty page is sent for details.
		return videos.isEmpty() ? videos
				: SearchApi.fillVideoDetails(videos, accountPrefs.getYoutubeApiKey());
	}

	private static VideoEntity entity(String youtubeVideoId) {
		VideoEntity video = new VideoEntity();
		video.setVideoId(youtubeVideoId);
		return video;
	}

	/**
	 * Prefers the medium thumbnail and falls back to default. It returns an empty string when
	 * neither exists, which PlaylistAdapter treats as having no image.
	 */
	private static String thumbnailUrl(ThumbnailDetails thumbnails) {
		if (thumbnails == null) {
			return "";
		}
		Thumbnail thumbnail = thumbnails.getMedium() != null ? thumbnails.getMedium() : thumbnails.getDefault();
		return thumbnail == null ? "" : thumbnail.getUrl();
	}
}
