package unnamed;

import android.content.Context;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.landanor.light.VideoEntity;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the YouTube Data API client; each public call rebuilds the client first so it always uses
 * the access token currently stored in preferences.
 */
public class YouTubeApi {
	protected YouTube youTube;
	private Context context;
	AppPreferences accountPrefs;
	final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	private String emptyText = "";
	private int unusedCount = 0;
	public int counter = 0;

	public YouTubeApi(Context context) {

		this.context = context;
		accountPrefs = new AppPreferences(context);
		initYouTubeService();
	}
	/**
	 * Signed in: requests carry the stored access token as a bearer header. Signed out: requests
	 * carry no credentials, so calls that need an account fail and return false below.
	 */
	public void initYouTubeService() {
		if (accountPrefs.isConnected()) {
			Credential credential = new Credential(
					BearerToken.authorizationHeaderAccessMethod())
					.setAccessToken(accountPrefs.getAccessToken());

			youTube = new YouTube.Builder(httpTransport, jsonFactory,
					credential)
					.setRootUrl(SearchApi.rootUrl).setApplicationName("MusicVideoTube").build();

		} else {

			youTube = new YouTube.Builder(httpTransport, jsonFactory,
					new HttpRequestInitializer() {

						@Override
						public void initialize(HttpRequest request)
								throws IOException {

						}
					}).setRootUrl(SearchApi.rootUrl).setApplicationName("MusicTube").build();

		}

	}
	/**
	 * The channel id is read from the entity, and on success the new subscription id is
	 * written into the entity's subscription id for a later unsubscribe.
	 */
	public boolean subscribeToChannel(VideoEntity entity) {

		initYouTubeService();
		boolean result = false;
		try {
			ResourceId resourceId = new ResourceId();
			resourceId.setChannelId(entity.getChannelId());
			resourceId.setKind("youtube#channel");

			SubscriptionSnippet snippet = new SubscriptionSnippet();
			snippet.setResourceId(resourceId);

			Subscription subscription = new Subscription();
			subscription.setSnippet(snippet);

			Subscription result_subscribe = youTube.subscriptions()
					.insert("snippet,contentDetails", subscription).execute();

			// A subscription id is only useful if it was created for the requested channel, so
			// true also requires the returned channel id to match the entity's.
			if (result_subscribe != null) {
           		try{
           		entity.setSubscriptionId(result_subscribe.getId());
           		}catch (Exception e) {
           			e.printStackTrace();
				}
				if (result_subscribe.getSnippet().getResourceId()
						.getChannelId().equals(entity.getChannelId()))
					return true;
			}

		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
			// an already existing subscription counts as success
			result = (e.getMessage() + "").contains("subscriptionDuplicate");

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
     * Deletes by subscription id, not channel id; any failure, including a null or stale id, makes
     * this return false.
     */
    public boolean unsubscribe(String subscriptionId)
    {
    	
		boolean result = false;
		initYouTubeService();
		try {
			youTube.subscriptions().delete(subscriptionId)
					.execute();
			result = true;
		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
    }
	/**
	 * Looks up the signed-in user's subscription to one channel; true means at least one item came
	 * back, and the last item's id is stored in the entity's subscription id.
	 */
	public boolean syncSubscriptions(VideoEntity videoEntity) {
		boolean result = false;
		initYouTubeService();
		try {
			SubscriptionListResponse resultSubscription = youTube.subscriptions()
					.list("snippet")
					.setForChannelId(videoEntity.getChannelId()).setMine(true).execute();
			// An empty item list means the user is not subscribed, and the result stays false.
			if(resultSubscription!=null&&resultSubscription.getItems().size()>0){
				
				
				for (Subscription subscription : resultSubscription
						.getItems()) {
					try{
					
						videoEntity.setSubscriptionId(subscription.getId());
					}catch (Exception e) {
						e.printStackTrace();
						
					}			
				}
				
				return true;
			}
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}
	/**
	 * Posts a top-level comment and counts it as success only if the server echoes the same text,
	 * ignoring surrounding whitespace.
	 */
	public boolean postComment(String videoId,String commentText)
	{
		initYouTubeService();
		try {	
		// Create a comment snippet with text.
		CommentSnippet commentSnippet = new CommentSnippet();
		commentSnippet.setTextOriginal(commentText);

		// Create a top-level comment with snippet.
		Comment topLevelComment = new Comment();
		topLevelComment.setSnippet(commentSnippet);

		// Create a comment thread snippet with video id and top-level
		// comment.
		CommentThreadSnippet commentThreadSnippet = new CommentThreadSnippet();
		commentThreadSnippet.setTopLevelComment(topLevelComment);
		commentThreadSnippet.setVideoId(videoId);

		// Create a comment thread with snippet.
		CommentThread commentThread = new CommentThread();
		commentThread.setSnippet(commentThreadSnippet);

		// Call the YouTube Data API's commentThreads.insert method to
		// create
		// a comment.
		CommentThread videoCommentInsertResponse = youTube.commentThreads()
				.insert("snippet", commentThread).execute();
		CommentSnippet snippet = videoCommentInsertResponse.getSnippet()
				.getTopLevelComment().getSnippet();
		
		// Blocks the calling thread for two seconds after the insert, so this must not run on the
		// UI thread.
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return snippet.getTextOriginal().trim().equals(commentText.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The video id is read from the entity; the rating ("like", "dislike" or
	 * "none") goes into its myRating. If more than one item comes back, the last one wins.
	 */
	public void loadRating(VideoEntity video)
	{
		
		
		initYouTubeService();
		try {
			
			VideoGetRatingResponse response = youTube.videos().getRating(video.getVideoId()).execute();
			
			if(response!=null&&response.getItems().size()>0){
				for (VideoRating videoRating : response.getItems()) {
					video.setMyRating(videoRating.getRating());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Toggles a like: "none" or "dislike" becomes "like", and "like" becomes "none". The locally
	 * kept like count moves by one in the same direction.
	 */
	public boolean likeVideo(VideoEntity video)
	{   
		initYouTubeService();
		boolean result = false;
		String rate = "";
		long likeCount = video.getLikeCount();
		// An unknown rating leaves rate empty, and the rate call then fails and returns false. A
		// null rating throws before the try block.
		if(video.getMyRating().equals("none")){
			 rate="like";
			 likeCount++;
		}else if(video.getMyRating().equals("dislike")){
			 rate="like";
			 likeCount++;
		}
		else if(video.getMyRating().equals("like")){
			 rate="none";
			 likeCount--;
		}
		
		
		try {
			
			youTube.videos().rate(video.getVideoId(), rate).execute();
			
			YouTube.Videos.List videosRequest = youTube.videos()
					.list("statistics");

			videosRequest.setId(video.getVideoId());

			VideoListResponse infoVideoList;
			infoVideoList = videosRequest.execute();

			List<Video> list = infoVideoList.getItems();

			// Local state changes only when the statistics lookup returns the video. An empty list
			// still returns true with nothing updated.
			for (Video item : list) {
				video.setMyRating(rate);
				video.setLikeCount(likeCount);
				// The dislike count from the server is narrowed to int, so values above
				// Integer.MAX_VALUE would wrap.
				video.setDislikeCount(item.getStatistics().getDislikeCount().intValue());
			}
			
			
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;		
	}
	/**
	 * Toggles a dislike: "none" or "like" becomes "dislike", and "dislike" becomes "none". Leaving
	 * "like" lowers the local like count by one.
	 */
	public boolean dislikeVideo(VideoEntity video)
	{   
		initYouTubeService();
		boolean result = false;
		String rate = "";
		long likeCount = video.getLikeCount();
		if(video.getMyRating().equals("none")){
			 rate="dislike";	
		}else if(video.getMyRating().equals("dislike")){
			 rate="none";	 
		}
		else if(video.getMyRating().equals("like")){
			 rate="dislike";
			 likeCount--;
		}
		
		
		try {
			
			youTube.videos().rate(video.getVideoId(), rate).execute();
			
			YouTube.Videos.List videosRequest = youTube.videos()
					.list("statistics");

			videosRequest.setId(video.getVideoId());

			VideoListResponse infoVideoList;
			infoVideoList = videosRequest.execute();

			List<Video> list = infoVideoList.getItems();

			for (Video item : list) {
				video.setMyRating(rate);
				video.setLikeCount(likeCount);
				video.setDislikeCount(item.getStatistics().getDislikeCount().intValue());
			}
			
			
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;		
	}
}
