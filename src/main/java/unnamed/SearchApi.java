/*
 * Wraps the YouTube Data API client to search videos, channels and playlists, page through those
 * results and the items of a playlist, and read comments, search suggestions, extra video details
 * and genre channels. A single static YouTube client is built lazily by initYouTube and rebuilt
 * whenever rootUrl no longer matches it. Each first-page method builds a request, keeps it in a
 * field together with the next page token, and the matching NextPage method runs that stored
 * request again with the token, so a first-page call has to come before its NextPage call. Hits
 * are turned into entries holding an id and a title, then enriched by one batched lookup
 * (fillVideoDetails, fillChannelDetails or fillPlaylistDetails) that joins the response back to
 * the entries by id. Failures are printed, not thrown, and the caller gets whatever list had been
 * built so far, which may be empty.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSection;
import com.google.api.services.youtube.model.ChannelSectionListResponse;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.landanor.light.VideoEntity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class SearchApi
{
	/**
	 * Transport and JSON factory are static and final, so every client that initYouTube builds
	 * shares them.
	 */
	private static final HttpTransport httpTransport = new NetHttpTransport();
	private static final JsonFactory jsonFactory = new JacksonFactory();
	/**
	 * Shared by all instances and the static helpers; null until the first initYouTube call, and
	 * replaced when rootUrl changes.
	 */
	private static YouTube youTube;
	/**
	 * Static, so it holds the last first-page search request of any type (video, channel or
	 * playlist) across all instances; each of the three search NextPage methods continues
	 * whichever search ran last.
	 */
	private static YouTube.Search.List searchList;
	/**
	 * Per-instance requests kept so the NextPage methods can re-run them with a page token:
	 * playlistsList comes from channelPlaylists, playlistItemsList from the playlistVideos methods
	 * and commentThreadsList from videoComments.
	 */
	private YouTube.Playlists.List playlistsList;
	private YouTube.PlaylistItems.List playlistItemsList;
	private YouTube.CommentThreads.List commentThreadsList;
	/**
	 * Overwritten by each step of loadGenres; after that call it holds the request for the
	 * section's contentDetails, or the section-list request when no section matched.
	 */
	public YouTube.ChannelSections.List channelSectionsList;
	/**
	 * Page tokens come from the last response; null means the previous response had no further
	 * page, and the NextPage methods then return an empty list. nextPlaylistPageToken is written
	 * both by the playlistVideos methods and by channelPlaylists, so interleaving those calls
	 * changes which listing the next page continues.
	 */
	private String nextSearchPageToken="";
	private String nextPlaylistPageToken="";
	/**
	 * Written by the first page of every search type and also by channelPlaylists and
	 * channelPlaylistsNextPage, so it reflects whichever of those ran last.
	 */
	private int totalSearchResults=0;
	private int totalPlaylistResults=0;
	/**
	 * Static and replaced by each constructor call, so the context of the most recently created
	 * instance is the one loadGenres and fetchGenreItemBatch pass to ApiKeyHelper.
	 */
	public static Context appContext;
	/**
	 * Holds the size of the list last returned by searchVideos, searchVideosNextPage,
	 * playlistVideosCounted or playlistVideosNextPageCounted.
	 */
	public int pageSize=0;
	/**
	 * Used only as the page size of comment-thread requests.
	 */
	public final long maxResultsPerPage=25;
	/** Root address of the YouTube Data API, for this class and YouTubeApi. */
	public static String rootUrl=YouTube.DEFAULT_ROOT_URL;
	/** Address of the search-suggestion service. */
	public static String suggestUrl="http://suggestqueries.google.com/complete/search";
	
	/**
	 * Returns total number of search results.
	 * */
	public int getTotalSearchResults() 
	{
		return totalSearchResults;
	}
	
	/**
	 * Returns total number of playlist results.
	 * */
	public int getTotalPlaylistResults() 
	{
		return totalPlaylistResults;
	}
	
	/**
	 * Resets total number of playlist results.
	 * */
	public void resetTotalPlaylistResults() 
	{
		totalPlaylistResults=0;
	}
	
	/**
	 * Sets number of loaded items per page of search results.
	 * */
	public void setPageSize(int number)
	{
		pageSize=number;
	}
	
	/**
	 * Creates the object for YouTube that will interact with the YouTube API
	 */
	private static void initYouTube()
	{
		// Comparing the client's root with the current rootUrl makes a new value assigned to the
		// public static field take effect on the next call that runs this method. The request
		// initializer does nothing, so the only key a request carries is the one each method sets.
		if (youTube == null || !youTube.getRootUrl().equals(rootUrl)) 
		{
		    youTube = new YouTube.Builder(httpTransport, jsonFactory, new HttpRequestInitializer() {
		      @Override
		      public void initialize(HttpRequest request) throws IOException {
		      }
		    }).setRootUrl(rootUrl).setApplicationName("MusicTube").build();
		  }
	}
	
	/**
	 * Stores the context and initializes YouTube API client.
	 * @param context the context used for API key lookups
	 * */
	public SearchApi(Context context) 
	{
		// Because appContext is static, a second instance replaces the context that the first one
		// stored.
		appContext=context;
		initYouTube();
	}

	/**
	 * Searches YouTube for videos that match provided <i>query</i>.	
	 * @param query keyword
	 * @param apiKey API key
	 * @param sortOrder sort order
	 * @return ArrayList of VideoEntity items.
	 * */
	public ArrayList<VideoEntity> searchVideos(String query,String apiKey,int sortOrder) 
	{
		ArrayList<VideoEntity> videoList = new ArrayList<VideoEntity>();
		
		// Re-checked here so a rootUrl change made after construction is used.
		initYouTube();
		
		try 
		{
			// A new request replaces the static searchList, which searchVideosNextPage later
			// re-runs.
			searchList = youTube.search().list("id,snippet");
			searchList.setQ(query);
			searchList.setKey(apiKey);
			// 0 maps to relevance, 1 to viewCount and 2 to date; any other value leaves the order
			// unset, so the server's default applies.
			if(sortOrder==0) searchList.setOrder("relevance");
			else if(sortOrder==1) searchList.setOrder("viewCount");
			else if(sortOrder==2) searchList.setOrder("date");
			searchList.setType("video");
			// The field mask cuts the response down to paging data and each hit's id and snippet;
			// counts, durations and thumbnails come later from fillVideoDetails.
			searchList.setFields("pageInfo,nextPageToken,items(id,snippet)");
			searchList.setMaxResults(20L);
			SearchListResponse searchResult = searchList.execute();

			// Stays null when this is the only page, which makes searchVideosNextPage return an
			// empty list at once.
			nextSearchPageToken=searchResult.getNextPageToken();
			totalSearchResults=searchResult.getPageInfo().getTotalResults();
			
			List<SearchResult> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				for (SearchResult result : searchResultList) 
				{
					ResourceId resourceId=result.getId();
					// Only hits whose id kind is a video become entries; others are dropped, so
					// the list can be shorter than the page.
					if (resourceId.getKind().equals("youtube#video")) 
					{
						VideoEntity video = new VideoEntity();
						video.setVideoId(resourceId.getVideoId());
						video.setTitle(result.getSnippet().getTitle());
						videoList.add(video);
					}
				}
			}
			// One extra request fills duration, counts, thumbnail and channel title for all
			// entries; on failure it returns the same entries without those details.
			videoList=(fillVideoDetails(videoList,apiKey));
		} 
		catch (GoogleJsonResponseException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		
		// Runs on success and failure alike; if the first request failed, pageSize becomes 0.
		setPageSize(videoList.size());
		return videoList;
	}
	
	/**
	 * Searches YouTube for videos on next page of search results
	 * @param apiKey API key
	 * @param sortOrder sort order
	 * @return ArrayList of VideoEntity items.
	 * */
	public ArrayList<VideoEntity> searchVideosNextPage(String apiKey,int sortOrder) 
	{
		ArrayList<VideoEntity> videoList = new ArrayList<VideoEntity>();
		// Past the last page there is nothing more; without a token the first page would come again.
		if (nextSearchPageToken == null) return videoList;
		
		// Query, key, order and type come from the stored request of the last first-page search;
		// only apiKey is read here, and only for the detail lookup.
		searchList.setPageToken(nextSearchPageToken);
		
		try 
		{
			SearchListResponse searchResult = searchList.execute();
			// Advancing the token after each page means repeated calls walk forward until the
			// token becomes null.
			nextSearchPageToken=searchResult.getNextPageToken();
			
			List<SearchResult> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				for (SearchResult result : searchResultList) 
				{
					ResourceId resourceId=result.getId();
					if (resourceId.getKind().equals("youtube#video")) 
					{
						VideoEntity video = new VideoEntity();
						video.setVideoId(resourceId.getVideoId());
						video.setTitle(result.getSnippet().getTitle());
						videoList.add(video);
					}
				}
			}
			videoList=(fillVideoDetails(videoList,apiKey));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		setPageSize(videoList.size());
		return videoList;
	}
	
	/**
	 * Searches YouTube for channels that match provided <i>query</i>.	
	 * @param apiKey API key
	 * @param sortOrder sort order
	 * @param query keyword
	 * @return ArrayList of ChannelInfo items.
	 * */
	public ArrayList<ChannelInfo> searchChannels(String query,String apiKey,int sortOrder) 
	{
		ArrayList<ChannelInfo> videoList = new ArrayList<ChannelInfo>();
		
		try 
		{
			// No initYouTube call precedes this, so the client in use is the one last built by the
			// constructor or another method.
			searchList = youTube.search().list("id,snippet");
			searchList.setQ(query);
			searchList.setKey(apiKey);
			// 0 maps to relevance, 1 to rating and 2 to videoCount; other values leave the order
			// unset.
			if(sortOrder==0) searchList.setOrder("relevance");
			else if(sortOrder==1) searchList.setOrder("rating");
			else if(sortOrder==2) searchList.setOrder("videoCount");
			searchList.setType("channel");
			// With no field mask set, the full id and snippet parts come back.
			searchList.setMaxResults(20L);
			SearchListResponse searchResult = searchList.execute();
			nextSearchPageToken=searchResult.getNextPageToken();
			totalSearchResults=searchResult.getPageInfo().getTotalResults();
			
			List<SearchResult> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				for (SearchResult result : searchResultList) 
				{
					ResourceId resourceId=result.getId();
					if (resourceId.getKind().equals("youtube#channel")) 
					{
						ChannelInfo videoListEntry = new ChannelInfo();
						videoListEntry.setChannelId(resourceId.getChannelId());
						// The title is read in its own try, so a hit without a usable snippet
						// still yields an entry that holds only its channel id.
						try{videoListEntry.setName(result.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}
						// Entries from channel searches get rank 3, while playlist entries get
						// rank 2.
						videoListEntry.setRank(3);
						videoList.add(videoListEntry);
					}
				}
				// fillChannelDetails swaps each matched entry's channelId for the channel's
				// uploads playlist id and moves the real channel id into the subtitle.
				return (fillChannelDetails(videoList,apiKey));
			}
		} 
		catch (GoogleJsonResponseException e) 
		{
			System.err.println("There was a service error: "
		           + e.getDetails().getCode() + " : "
		           + e.getDetails().getMessage());
		}
		catch (IOException e) 
		{
			System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		
		// Reached when the response had no item list or a request failed; the entries built before
		// a failure are returned without details.
		return videoList;
	}
	/**
	 * Searches YouTube for channels on next page of search results. 
	 * @param apiKey API key
	 * @param sortOrder sort order
	 * @return ArrayList of ChannelInfo items.
	 * */
	public ArrayList<ChannelInfo> searchChannelsNextPage(String apiKey,int sortOrder) 
	{
		ArrayList<ChannelInfo> videoList = new ArrayList<ChannelInfo>();
		if (nextSearchPageToken == null) return videoList;
		
		// Re-runs the static request from the last first-page search, so its query, key and order
		// come from that search.
		searchList.setPageToken(nextSearchPageToken);
		
		try 
		{
			SearchListResponse searchResult = searchList.execute();
			nextSearchPageToken=searchResult.getNextPageToken();
			
			List<SearchResult> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				for (SearchResult result : searchResultList) 
				{
					ResourceId resourceId=result.getId();
					if (resourceId.getKind().equals("youtube#channel")) 
					{
						ChannelInfo videoListEntry = new ChannelInfo();
						videoListEntry.setChannelId(resourceId.getChannelId());
						try{videoListEntry.setName(result.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}
						videoListEntry.setRank(3);
						videoList.add(videoListEntry);
					}
				}
				// Returns inside the null check; a page with no item list gives the empty list at
				// the end.
				return (fillChannelDetails(videoList,apiKey));
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return videoList;
	}
	/**
	 * Searches YouTube for playlists that match provided <i>query</i>.	
	 * @param query search query
	 * @param apiKey API key
	 * @param sortOrder sort order
	 * @return ArrayList of ChannelInfo items.
	 * */
	public ArrayList<ChannelInfo> searchPlaylists(String query,String apiKey,int sortOrder) 
	{
		ArrayList<ChannelInfo> videoList = new ArrayList<ChannelInfo>();
		
		try 
		{
			searchList = youTube.search().list("id,snippet");
			searchList.setQ(query);
			searchList.setKey(apiKey);
			
			// 0 maps to relevance, 1 to title and 2 to date; other values leave the order unset.
			if(sortOrder==0) searchList.setOrder("relevance");
			else if(sortOrder==1) searchList.setOrder("title");
			else if(sortOrder==2) searchList.setOrder("date");
			
			searchList.setType("playlist");
			searchList.setMaxResults(20L);
			SearchListResponse searchResult = searchList.execute();
			nextSearchPageToken=searchResult.getNextPageToken();
			totalSearchResults=searchResult.getPageInfo().getTotalResults();
			
			List<SearchResult> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				for (SearchResult result : searchResultList) 
				{
					ResourceId resourceId=result.getId();
					if (resourceId.getKind().equals("youtube#playlist")) 
					{
						ChannelInfo videoListEntry = new ChannelInfo();
						try{videoListEntry.setName(result.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}
						// The playlist id goes into the channelId field, which fillPlaylistDetails
						// uses as its join key.
						try{videoListEntry.setChannelId(resourceId.getPlaylistId());}catch(Exception e){e.printStackTrace();}
						videoListEntry.setRank(2);
						videoList.add(videoListEntry);
					}
				}
				// Playlist owner, item count, title and thumbnail are filled by one extra request.
				return (fillPlaylistDetails(videoList,apiKey));
			}
		} 
		catch (GoogleJsonResponseException e) 
		{
			System.err.println("There was a service error: "
		           + e.getDetails().getCode() + " : "
		           + e.getDetails().getMessage());
		}
		catch (IOException e) 
		{
			System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		
		return videoList;
	}
	/**
	 * Searches YouTube for playlists on next page of search results.
	 * @param apiKey API key
	 * @param sortOrder sort order
	 * @return ArrayList of ChannelInfo items.
	 * */
	public ArrayList<ChannelInfo> searchPlaylistsNextPage(String apiKey,int sortOrder) 
	{
		ArrayList<ChannelInfo> videoList = new ArrayList<ChannelInfo>();
		if (nextSearchPageToken == null) return videoList;
		
		// Continues the stored request of the last first-page search, whatever its type, with the
		// current token.
		searchList.setPageToken(nextSearchPageToken);
		
		try 
		{
			SearchListResponse searchResult = searchList.execute();
			nextSearchPageToken=searchResult.getNextPageToken();
			
			List<SearchResult> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				for (SearchResult result : searchResultList) 
				{
					ResourceId resourceId=result.getId();
					if (resourceId.getKind().equals("youtube#playlist")) 
					{
						ChannelInfo videoListEntry = new ChannelInfo();
						try{videoListEntry.setName(result.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}
						try{videoListEntry.setChannelId(resourceId.getPlaylistId());}catch(Exception e){e.printStackTrace();}
						videoListEntry.setRank(2);
						videoList.add(videoListEntry);
					}
				}
				return (fillPlaylistDetails(videoList,apiKey));
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return videoList;
	}
	
	/**
	 * Fetches all playlist items in provided playlisy
	 * @param playlistId id of the playlist
	 * @param apiKey API key
	 * @return ArrayList of VideoEntity items.
	 * */
	public ArrayList<VideoEntity> playlistVideos(String playlistId, String apiKey)
	{
		// The client is checked before the request is built, since playlistItemsList is created
		// from it.
		initYouTube();
		ArrayList<VideoEntity> ytItems = new ArrayList<VideoEntity>();
		try 
		{
			// Only the snippet part is requested; the field mask narrows it further to title and
			// resource id, and fillVideoDetails adds the rest.
			playlistItemsList = youTube.playlistItems().list("snippet");
			playlistItemsList.setKey(apiKey);
			playlistItemsList.setPlaylistId(playlistId);
			playlistItemsList.setFields("pageInfo,nextPageToken,items(id,snippet/title,snippet/resourceId)");
			playlistItemsList.setMaxResults(20L);

			PlaylistItemListResponse playlistSearchListResponse =playlistItemsList.execute();
			// This token is shared with channelPlaylists, so playlistVideosNextPage continues
			// whichever of the two listings wrote it last.
			nextPlaylistPageToken=playlistSearchListResponse.getNextPageToken();
			// Total item count from pageInfo; resetTotalPlaylistResults clears it back to 0.
			totalPlaylistResults=playlistSearchListResponse.getPageInfo().getTotalResults();
			
			List<PlaylistItem> searchResult=playlistSearchListResponse.getItems();
			if(searchResult !=null)
			{
				PlaylistItem result;
				ResourceId resourceId;
				VideoEntity item;
				
				for (Iterator<PlaylistItem> iterator = searchResult.iterator(); iterator.hasNext();) 
				{
					result = iterator.next();
					// The video id comes from the item's snippet resourceId, not from the item id;
					// items whose resource kind isn't a video are skipped.
					resourceId=result.getSnippet().getResourceId();
					if(resourceId.getKind().equals("youtube#video"))
					{
						item=new VideoEntity();
						item.setVideoId(resourceId.getVideoId());
						item.setTitle(result.getSnippet().getTitle());
						ytItems.add(item);
					}
				}
				// The entries are returned after the detail lookup; a null item list falls through
				// to the empty list at the end.
				return (fillVideoDetails(ytItems,apiKey));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ytItems;
	}
	
	/**
	 * Fetches next page of items of the current playlist. 
	 * @param apiKey API key
	 * @return ArrayList of VideoEntity items.
	 * */
	public ArrayList<VideoEntity> playlistVideosNextPage(String apiKey)
	{
		ArrayList<VideoEntity> ytItems = new ArrayList<VideoEntity>();
		if (nextPlaylistPageToken == null) return ytItems;
		try 
		{
			// Re-runs the request built by the last playlistVideos or playlistVideosCounted call,
			// keeping its playlist id and key.
			playlistItemsList.setPageToken(nextPlaylistPageToken);
			PlaylistItemListResponse playlistSearchListResponse=playlistItemsList.execute();
			
			nextPlaylistPageToken=playlistSearchListResponse.getNextPageToken();
			List<PlaylistItem> searchResult=playlistSearchListResponse.getItems();
			if(searchResult !=null)
			{
				PlaylistItem result;
				ResourceId resourceId;
				VideoEntity item;
				
				for (Iterator<PlaylistItem> iterator = searchResult.iterator(); iterator.hasNext();) 
				{
					result = iterator.next();
					resourceId=result.getSnippet().getResourceId();
					if(resourceId.getKind().equals("youtube#video"))
					{
						item=new VideoEntity();
						item.setVideoId(resourceId.getVideoId());
						item.setTitle(result.getSnippet().getTitle());
						ytItems.add(item);
					}
				}
				// Unlike the Counted variant, this leaves pageSize as it was.
				return (fillVideoDetails(ytItems,apiKey));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ytItems;
	}
	
	/**
	 * Fetches all playlist items in provided playlisy, and set pageSize to total number of loaded viideos
	 * @param playlistId id of the playlist
	 * @param apiKey API key
	 * @return ArrayList of VideoEntity items.
	 * */
	public ArrayList<VideoEntity> playlistVideosCounted(String playlistId, String apiKey)
	{
		initYouTube();
		ArrayList<VideoEntity> ytItems = new ArrayList<VideoEntity>();
		try 
		{
			// Same request as playlistVideos; the difference is that pageSize is set from the
			// filled list.
			playlistItemsList = youTube.playlistItems().list("snippet");
			playlistItemsList.setKey(apiKey);
			playlistItemsList.setPlaylistId(playlistId);
			playlistItemsList.setFields("pageInfo,nextPageToken,items(id,snippet/title,snippet/resourceId)");
			playlistItemsList.setMaxResults(20L);

			PlaylistItemListResponse playlistSearchListResponse =playlistItemsList.execute();
			nextPlaylistPageToken=playlistSearchListResponse.getNextPageToken();
			totalPlaylistResults=playlistSearchListResponse.getPageInfo().getTotalResults();
			
			List<PlaylistItem> searchResult=playlistSearchListResponse.getItems();
			if(searchResult !=null)
			{
				PlaylistItem result;
				ResourceId resourceId;
				VideoEntity item;
				
				for (Iterator<PlaylistItem> iterator = searchResult.iterator(); iterator.hasNext();) 
				{
					result = iterator.next();
					resourceId=result.getSnippet().getResourceId();
					if(resourceId.getKind().equals("youtube#video"))
					{
						item=new VideoEntity();
						item.setVideoId(resourceId.getVideoId());
						item.setTitle(result.getSnippet().getTitle());
						ytItems.add(item);
					}
				}
				ytItems=(fillVideoDetails(ytItems,apiKey));
				
				// pageSize is set only on this success path; on failure or a null item list it
				// keeps its previous value.
				setPageSize(ytItems.size());
				return ytItems;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ytItems;
	}
	
	/**
	 * Fetches next page of items of the current playlist, and set pageSize to total number of loaded viideos 
	 * @param apiKey API key
	 * @return ArrayList of VideoEntity items.
	 * */
	public ArrayList<VideoEntity> playlistVideosNextPageCounted(String apiKey)
	{		
		ArrayList<VideoEntity> ytItems = new ArrayList<VideoEntity>();
		if (nextPlaylistPageToken == null) return ytItems;
		try 
		{
			// Continues the stored playlist-items request; the token is shared with
			// channelPlaylists paging.
			playlistItemsList.setPageToken(nextPlaylistPageToken);
			PlaylistItemListResponse playlistSearchListResponse=playlistItemsList.execute();
			nextPlaylistPageToken=playlistSearchListResponse.getNextPageToken();
			List<PlaylistItem> searchResult=playlistSearchListResponse.getItems();
			if(searchResult !=null)
			{
				PlaylistItem result;
				ResourceId resourceId;
				VideoEntity item;
				
				for (Iterator<PlaylistItem> iterator = searchResult.iterator(); iterator.hasNext();) 
				{
					result = iterator.next();
					resourceId=result.getSnippet().getResourceId();
					if(resourceId.getKind().equals("youtube#video"))
					{
						item=new VideoEntity();
						item.setVideoId(resourceId.getVideoId());
						item.setTitle(result.getSnippet().getTitle());
						ytItems.add(item);
					}
				}
				ytItems=(fillVideoDetails(ytItems,apiKey));
				
				// pageSize is set here, just as in playlistVideosCounted, and only on the success
				// path.
				setPageSize(ytItems.size());
				return ytItems;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ytItems;
	}
	
	/**
	 * Fetches details about video using video id.	
	 * @param videoList list of videos to fetch details for
	 * @param apiKey API key
	 * @return ArrayList of VideoEntity items.
	 * */
	public static ArrayList<VideoEntity> fillVideoDetails(ArrayList<VideoEntity> videoList,String apiKey)
	{
		YouTube.Videos.List videoQuery;
		VideoEntity videoEntity;

		// Ids are joined with a comma after each one, e.g. ids a and b give "a,b,"; the same
		// joining is used by the other fill methods.
		String videoIds="";
		List<Video> list;
		try 
		{
			initYouTube();
			// Four parts are fetched in one request for all entries, rather than one request per
			// video.
			videoQuery=youTube.videos().list("id,snippet,statistics,contentDetails");
			videoQuery.setKey(apiKey);
			
			// Every entry's id goes into the request, so the number of entries sets the length of
			// the id list.
			for(int i=0;i<videoList.size();i++)
			{
				videoIds+=videoList.get(i).getVideoId()+",";
			}
			
			videoQuery.setId(videoIds);
			videoQuery.setFields("items(id,snippet,statistics,contentDetails)");
			videoQuery.setMaxResults(20L);
			final VideoListResponse response = videoQuery.execute();
			list = response.getItems();
			
			Video video;
			// On a null or empty response the entries are returned unchanged.
			if(list != null && list.size()>0)
			{
				// Nested-loop join by id: each returned video fills the first entry whose id
				// matches and then breaks, so if an id occurs twice only its first entry is
				// filled.
				for(int j=0;j<list.size();j++)
				{
					video=list.get(j);
					for(int i=0;i<videoList.size();i++)
					{
						videoEntity=videoList.get(i);
						// getVideoId is called on the entry itself, so an entry with a null id
						// throws here and the outer handlers end the join.
						if(videoEntity.getVideoId().equals(video.getId()))
						{
							// Each field is set in its own try, so one missing statistic or
							// snippet part leaves that field unset without stopping the others.
							try{videoEntity.setChannelTitle(video.getSnippet().getChannelTitle());}catch(Exception e){e.printStackTrace();}
							try{videoEntity.setTitle(video.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}
							// Falls back to the default thumbnail when the medium one can't be
							// read; the fallback sits outside an inner try, so if it also throws,
							// the outer handlers end the join and the remaining entries stay
							// unfilled, though the list is still returned.
							try{videoEntity.setThumbnailUrl(video.getSnippet().getThumbnails().getMedium().getUrl().toString());}
							catch(Exception e){videoEntity.setThumbnailUrl(video.getSnippet().getThumbnails().getDefault().getUrl().toString());e.printStackTrace();}
							// The ISO 8601 duration, e.g. PT4M13S, is converted by parseDuration
							// below.
							try{videoEntity.setDurationMillis(parseDuration(video.getContentDetails().getDuration()));}catch(Exception e){e.printStackTrace();}
							try{videoEntity.setViewCount(video.getStatistics().getViewCount().longValue());}catch(Exception e){e.printStackTrace();}
							try{videoEntity.setLikeCount(video.getStatistics().getLikeCount().longValue());}catch(Exception e){e.printStackTrace();}
							try{videoEntity.setDislikeCount(video.getStatistics().getDislikeCount().longValue());}catch(Exception e){e.printStackTrace();}
							try{videoEntity.setPublishedAt(video.getSnippet().getPublishedAt().toString());}catch(Exception e){e.printStackTrace();}
							break;
						}
					}
				}
				return videoList;
			}
		}
		catch (GoogleJsonResponseException e) 
		{
			System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
		}
		catch (IOException e) 
		{
			System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		return videoList;
	 }
	
	/**
	 * Fetches details about playlists using playlist ids.	
	 * @param videoList list of playlists to fetch details for
	 * @param apiKey API key
	 * @return ArrayList of ChannelInfo items.
	 * */
	private ArrayList<ChannelInfo> fillPlaylistDetails(ArrayList<ChannelInfo> videoList,String apiKey) 
	{
		YouTube.Playlists.List videoQuery;
		ChannelInfo entry;

		String videoIds="";
		List<Playlist> list;
		try 
		{
			initYouTube();
			// Playlists are looked up by the ids that the search and channel methods stored in
			// channelId.
			videoQuery=youTube.playlists().list("id,snippet,contentDetails");
			videoQuery.setKey(apiKey);
			
			for(int i=0;i<videoList.size();i++)
			{
				videoIds+=videoList.get(i).getChannelId()+",";
			}
			
			videoQuery.setId(videoIds);
			videoQuery.setFields("items(id,snippet,contentDetails)");
			videoQuery.setMaxResults(20L);
			final PlaylistListResponse response = videoQuery.execute();
			list = response.getItems();
			
			Playlist playlist;
			if(list != null && list.size()>0)
			{
				for(int j=0;j<list.size();j++)
				{
					playlist=list.get(j);
					for(int i=0;i<videoList.size();i++)
					{
						entry=videoList.get(i);
						// There is no break after a match, so every entry sharing a playlist id is
						// filled, unlike the video and channel joins, which stop at the first
						// match.
						if(entry.getChannelId().equals(playlist.getId()))
						{
							try{entry.setAuthor(playlist.getSnippet().getChannelTitle());}catch(Exception e){e.printStackTrace();}
							// The item count is converted via its string form; a missing count
							// throws inside this try and leaves the count unset.
							try{entry.setVideoCount(Integer.parseInt(playlist.getContentDetails().getItemCount().toString()));}catch(Exception e){e.printStackTrace();}
							try{entry.setName(playlist.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}
							// The medium thumbnail is tried first and the default one used as a
							// fallback; a failing fallback is caught by the outer handlers.
							try{entry.setThumbnail(playlist.getSnippet().getThumbnails().getMedium().getUrl());}
							catch(Exception e){entry.setThumbnail(playlist.getSnippet().getThumbnails().getDefault().getUrl());e.printStackTrace();}
						}
					}
				}
				// Returned only when the response held items; on an empty or failed response the
				// entries come back as they were passed in.
				return videoList;
			}
		}
		catch (GoogleJsonResponseException e) 
		{
			System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
		}
		catch (IOException e) 
		{
			System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		return videoList;
	}
	
	/**
	 * Fetches details about channels using channel ids.	
	 * @param videoList list of channels to fetch details for
	 * @param apiKey API key
	 * @return ArrayList of ChannelInfo items.
	 * */
	public static ArrayList<ChannelInfo> fillChannelDetails(ArrayList<ChannelInfo> videoList,String apiKey) 
	{
		YouTube.Channels.List videoQuery;
		ChannelInfo entry;

		String videoIds="";
		List<Channel> list;
		try 
		{
			initYouTube();
			// brandingSettings is requested for the mobile banner image set below.
			videoQuery=youTube.channels().list("id,snippet,statistics,contentDetails,brandingSettings");
			videoQuery.setKey(apiKey);
			
			for(int i=0;i<videoList.size();i++)
			{
				videoIds+=videoList.get(i).getChannelId()+",";
			}
			
			videoQuery.setId(videoIds);
			videoQuery.setFields("items(id,snippet,statistics,contentDetails,brandingSettings)");
			videoQuery.setMaxResults(20L);
			final ChannelListResponse response = videoQuery.execute();
			list = response.getItems();
			
			Channel channel;
			if(list != null && list.size()>0)
			{
				for(int j=0;j<list.size();j++)
				{
					channel=list.get(j);
					for(int i=0;i<videoList.size();i++)
					{
						entry=videoList.get(i);
						// Matching uses the channel id the entry holds before this fill; the
						// entry's channelId is then replaced, so a filled entry can't match a
						// second channel.
						if(entry.getChannelId().equals(channel.getId()))
						{
							try{entry.setThumbnail(channel.getSnippet().getThumbnails().getMedium().getUrl());}
							catch(Exception e){entry.setThumbnail(channel.getSnippet().getThumbnails().getDefault().getUrl());e.printStackTrace();}
							try{entry.setVideoCount(Integer.parseInt(channel.getStatistics().getVideoCount().toString()));}catch(Exception e){e.printStackTrace();}
							try{entry.setViewCount(channel.getStatistics().getViewCount().longValue());}catch(Exception e){e.printStackTrace();}
							// The real channel id is kept in the subtitle because the next step
							// overwrites channelId.
							entry.setSubtitle(channel.getId());
							// After this, channelId holds the channel's uploads playlist id, so
							// later callers can treat the entry like a playlist; if the lookup
							// fails, the channel id stays.
							try{entry.setChannelId(channel.getContentDetails().getRelatedPlaylists().getUploads());}catch(Exception e){e.printStackTrace();}
							try{entry.setPublishedAt(channel.getSnippet().getPublishedAt().toString());}catch(Exception e){e.printStackTrace();}
							try{entry.setSubscriberCount(channel.getStatistics().getSubscriberCount().longValue());}catch(Exception e){e.printStackTrace();}
							// Banner URL is read from branding settings; a channel without one
							// keeps no banner.
							try{entry.setBannerUrl(channel.getBrandingSettings().getImage().getBannerMobileImageUrl());}catch(Exception e){e.printStackTrace();}
							break;
						}
					}
				}
				return videoList;
			}
		}
		catch (GoogleJsonResponseException e) 
		{
			System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
		}
		catch (IOException e) 
		{
			System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		return videoList;
	}
	
	/**
	 * Fetches playlists of provided channel.	
	 * @param apiKey API key
	 * @param channelId channelId to get playlists for
	 * @return ArrayList of ChannelInfo items.
	 * */
	public ArrayList<ChannelInfo> channelPlaylists(String channelId,String apiKey) 
	{
		ArrayList<ChannelInfo> videoList = new ArrayList<ChannelInfo>();
		
		try 
		{
			// Only the snippet part is requested; fillPlaylistDetails later adds the owner and
			// item count.
			playlistsList = youTube.playlists().list("snippet");
			playlistsList.setKey(apiKey);
			playlistsList.setChannelId(channelId);
			playlistsList.setFields("pageInfo,nextPageToken,items(id,snippet)");
			playlistsList.setMaxResults(20L);

			PlaylistListResponse searchResult = playlistsList.execute();
			
			// Shares nextPlaylistPageToken with the playlistVideos methods, and writes the total
			// to totalSearchResults, not totalPlaylistResults.
			nextPlaylistPageToken=searchResult.getNextPageToken();
			totalSearchResults=searchResult.getPageInfo().getTotalResults();
			
			List<Playlist> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				Playlist playlist;
				Iterator<Playlist> iteratorSearchResults = searchResultList.iterator();
				if(iteratorSearchResults != null)
				{
					while (iteratorSearchResults.hasNext()) 
					{									
						playlist = iteratorSearchResults.next();
						String playlistId=playlist.getId();
						
						// Both default to the empty string, so a playlist without a snippet or
						// medium thumbnail gets values the filter below can check.
						String playlistTitle="";String playlistImageUrl="";
						try{playlistTitle=playlist.getSnippet().getTitle();}catch(Exception ignore){}
						try{playlistImageUrl=playlist.getSnippet().getThumbnails().getMedium().getUrl();}catch(Exception ignore){}
						
						ChannelInfo videoListEntry = new ChannelInfo();
						videoListEntry.setThumbnail(playlistImageUrl);
						videoListEntry.setName(playlistTitle);
						videoListEntry.setChannelId(playlistId);
						videoListEntry.setRank(2);

						// An entry is kept only if it has a non-empty title and its medium
						// thumbnail URL doesn't contain no_thumbnail; a missing thumbnail leaves
						// the empty string, which passes, and a missing title drops the entry.
						if(!TextUtils.isEmpty(playlistTitle) && !playlistImageUrl.contains("no_thumbnail"))videoList.add(videoListEntry);
					}
				}
				
				// The filtered entries, not the raw page, go to the detail lookup.
				return (fillPlaylistDetails(videoList,apiKey));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return videoList;
	}
	/**
	 * Fetches next page of playlists of the current channel. 
	 * @param apiKey API key
	 * @return ArrayList of ChannelInfo items.
	 * */
	public ArrayList<ChannelInfo> channelPlaylistsNextPage(String apiKey) 
	{
		ArrayList<ChannelInfo> videoList = new ArrayList<ChannelInfo>();
		if (nextPlaylistPageToken == null) return videoList;
		
		try 
		{
			// Re-runs the request from the last channelPlaylists call with the token;
			// playlistVideos calls in between change that token.
			playlistsList.setPageToken(nextPlaylistPageToken);
			PlaylistListResponse searchResult = playlistsList.execute();
			
			nextPlaylistPageToken=searchResult.getNextPageToken();
			totalSearchResults=searchResult.getPageInfo().getTotalResults();
			
			List<Playlist> searchResultList = searchResult.getItems();
			if (searchResultList != null) 
			{
				Playlist playlist;
				Iterator<Playlist> iteratorSearchResults = searchResultList.iterator();
				if(iteratorSearchResults != null)
				{
					while (iteratorSearchResults.hasNext()) 
					{									
						playlist = iteratorSearchResults.next();
						String playlistId=playlist.getId();
						
						String playlistTitle="";String playlistImageUrl="";
						try{playlistTitle=playlist.getSnippet().getTitle();}catch(Exception ignore){}
						try{playlistImageUrl=playlist.getSnippet().getThumbnails().getMedium().getUrl();}catch(Exception ignore){}
						
						ChannelInfo videoListEntry = new ChannelInfo();
						videoListEntry.setThumbnail(playlistImageUrl);
						videoListEntry.setName(playlistTitle);
						videoListEntry.setChannelId(playlistId);
						videoListEntry.setRank(2);

						// Same filter as the first page: a title is required and no_thumbnail URLs
						// are dropped.
						if(!TextUtils.isEmpty(playlistTitle) && !playlistImageUrl.contains("no_thumbnail"))videoList.add(videoListEntry);
					}
				}
				
				return (fillPlaylistDetails(videoList,apiKey));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return videoList;
	}

	/**
	 * Fetches comments in specified YouTube video.
	 * @param apiKey API key
	 * @param videoId id of the video that contains comments
	 * @return list of comments for provided video
	 * */
	public ArrayList<CommentEntry> videoComments(String videoId,String apiKey) 
	{
		ArrayList<CommentEntry> commentList = new ArrayList<CommentEntry>();
		initYouTube();
		
		try 
		{
	        // Asks for thread snippets in plain text, newest first, 25 per page; the request is
	        // kept for videoCommentsNextPage.
	        commentThreadsList = youTube.commentThreads().list("snippet").setVideoId(videoId).setTextFormat("plainText").setOrder("time").setMaxResults(maxResultsPerPage).setKey(apiKey);
	        CommentThreadListResponse videoCommentsListResponse = commentThreadsList.execute();
	        // A null token means there is no further page, and videoCommentsNextPage then returns
	        // an empty list.
	        nextCommentPageToken=videoCommentsListResponse.getNextPageToken();
	        List<CommentThread> videoComments = videoCommentsListResponse.getItems();

	        // An empty page only prints a message, and an empty list is returned.
	        if (videoComments.isEmpty()) 
	        {
	            System.out.println("Can't get video comments.");
	        } 
	        else 
	        {
	            for (CommentThread commentThread : videoComments) 
	            {
	                // Only each thread's top-level comment is read; replies aren't part of the
	                // entries.
	                CommentSnippet snippet = commentThread.getSnippet().getTopLevelComment().getSnippet();
	                CommentEntry comm=new CommentEntry();
	                
	                // Concatenating with an empty string turns a null value into the text null
	                // rather than leaving the field null.
	                comm.setAuthorImageUrl(""+snippet.getAuthorProfileImageUrl());
	                comm.setText(""+snippet.getTextDisplay());
	                comm.setAuthor(""+snippet.getAuthorDisplayName());
	                // getPublishedAt is called directly, so a comment without a date throws, and
	                // only IOException is caught here.
	                comm.setPublishedAt(snippet.getPublishedAt().toString());
	                commentList.add(comm);
	            }
	        }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return commentList;
	}
	
	/**
	 * Starts as the empty string, not null, and is set from each comment response.
	 */
	private String nextCommentPageToken="";
	/**
	 * Fetches comments in specified YouTube video.
	 * @return list of more comments for set video
	 * */
	public ArrayList<CommentEntry> videoCommentsNextPage() 
	{
		ArrayList<CommentEntry> commentList = new ArrayList<CommentEntry>();
		if (nextCommentPageToken == null) return commentList;
		
		try 
		{
			// Needs videoComments to have run first, since commentThreadsList is created there.
			commentThreadsList.setPageToken(nextCommentPageToken);
	        CommentThreadListResponse videoCommentsListResponse = commentThreadsList.execute();
	        nextCommentPageToken=videoCommentsListResponse.getNextPageToken();
	        List<CommentThread> videoComments = videoCommentsListResponse.getItems();
	        
	        if (videoComments.isEmpty()) 
	        {
	            System.out.println("Can't get video comments.");
	        } 
	        else 
	        {
	            for (CommentThread commentThread : videoComments) 
	            {
	                CommentSnippet snippet = commentThread.getSnippet().getTopLevelComment().getSnippet();
	                CommentEntry comm=new CommentEntry();
	                
	                comm.setAuthorImageUrl(""+snippet.getAuthorProfileImageUrl());
	                comm.setText(""+snippet.getTextDisplay());
	                comm.setAuthor(""+snippet.getAuthorDisplayName());
	                comm.setPublishedAt(snippet.getPublishedAt().toString());
	                commentList.add(comm);
	            }
	        }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return commentList;
	}
	
	
	
	/**
	 * Fetches search string suggestions for YouTube videos search.
	 * @param query
	 * @return return list of recommendations for provided query
	 * */
	public static List<String> searchSuggestions(String query,String apiKey) 
	{
		// Stays null if building the URL or fetching fails before the list is created; a parse
		// failure after that returns the suggestions read so far.
		List<String> list=null;
	    String response = "";
		try 
	    {
			// Only the query is URL-encoded as UTF-8; the key is inserted as given.
			String requestUrl=String.format(suggestUrl+"?hl=en&ds=yt&client=youtube&hjson=t&cp=1&q=%s&key=%s&format=5&alt=json", URLEncoder.encode(query, "UTF-8"),apiKey);
			
			response=HttpUtils.fetch(requestUrl, null);
		    
		    list=new ArrayList<String>();
		    // The response is read as a JSON array whose element 1 holds the suggestions, each one
		    // an array with the text first; e.g. ["q",[["abc",0],["abd",0]]] gives abc and abd.
		    JSONArray array=new JSONArray(response).getJSONArray(1);
		    for(int i=0;i<array.length();i++)
		    {
		    	// Html.fromHtml turns markup and entities into plain text, so &amp; becomes &.
		    	list.add(Html.fromHtml(array.getJSONArray(i).getString(0)).toString());
		    }
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
		
		return list;
	}
	
	/**
	 * Converts video duration from ISO 8601 to int.
	 * @param duration duration
	 * @return duration
	 * */
	public static int parseDuration(String duration)
	{
		boolean isHourSet=false;
		boolean isMinsSet=false;
		boolean isSecsSet=false;
		
		// Each unit is present only if its letter occurs in the string, and each number is cut
		// from the end of the previous designator (T, H or M) up to its own letter.
		isHourSet=duration.contains("H");
		isMinsSet=duration.contains("M");
		isSecsSet=duration.contains("S");
		
		String result="";
		
		if(isHourSet)
		{
			// Hours lie between T and H; e.g. PT1H2M3S gives 1, padded to 01; a two-digit value is
			// left as it is.
			String hours=duration.substring(duration.indexOf("T")+1,duration.indexOf("H"));
			if(hours.length()==1)hours="0"+hours;
			
			result+=hours+":";
		}
		if(isMinsSet)
		{
			String minutes="";
			// With hours present, minutes start after H; otherwise after T, e.g. PT3M gives 3,
			// padded to 03.
			if(isHourSet)minutes=duration.substring(duration.indexOf("H")+1,duration.indexOf("M"));
			else minutes=duration.substring(duration.indexOf("T")+1,duration.indexOf("M"));
			
			if(minutes.length()==1)minutes="0"+minutes;
			
			result+=minutes+":";
		}
		else result+="00"+":";
		
		if(isSecsSet)
		{
			String seconds="";
			// Seconds start after whichever designator comes last before S: M when there are
			// minutes, otherwise H, otherwise T.
			if(isHourSet)
			{
				if(isMinsSet)seconds=duration.substring(duration.indexOf("M")+1,duration.indexOf("S"));
				else seconds=duration.substring(duration.indexOf("H")+1,duration.indexOf("S"));
			}
			else
			{
				if(isMinsSet)seconds=duration.substring(duration.indexOf("M")+1,duration.indexOf("S"));
				else seconds=duration.substring(duration.indexOf("T")+1,duration.indexOf("S"));
			}
			
			// A one-digit value is padded, e.g. PT0S gives 00:00 and PT1H2M3S gives 01:02:03.
			if(seconds.length()==1)seconds="0"+seconds;
			result+=seconds;
		}
		else result+="00";
		
		// The colon-separated text is passed to NumberFormatter.parseDuration, whose result is
		// returned.
		return NumberFormatter.parseDuration(result);
	}

	/**
	 * Returns details for provided video.
	 * @param context
	 * @param video
	 * @return video with added information
	 * */
	public VideoEntity loadVideoDetails(Context context,VideoEntity video) {
		
		try 
		{
			initYouTube();
			// The key comes from the context passed in, not from appContext; this is the first of
			// up to three requests the method makes.
			YouTube.Videos.List videoRequest = youTube.videos().list("id,snippet,statistics").setKey(ApiKeyHelper.getApiKey(context));
			videoRequest.setId(video.getVideoId());
			videoRequest.setFields("items(snippet,statistics)");
			videoRequest.setMaxResults(20L);
			final VideoListResponse videoResponse = videoRequest.execute();
			// Only the first returned video is used; on an empty response the video is returned
			// unchanged.
			List<Video> videos=videoResponse.getItems();
			
			Video item;
			if(videos != null && videos.size()>0)
			{
				item=videos.get(0);
				// Each field is set in its own try, so one missing part doesn't stop the rest.
				try{video.setVideoDescription(item.getSnippet().getDescription());}catch(Exception e){e.printStackTrace();}
				try{video.setDetailsChannelTitle(item.getSnippet().getChannelTitle());}catch(Exception e){e.printStackTrace();}
				try{video.setChannelId(item.getSnippet().getChannelId());}catch(Exception e){e.printStackTrace();}
				try{video.setDetailsPublishedAt(item.getSnippet().getPublishedAt().toString());}catch(Exception e){e.printStackTrace();}
				try{video.setLikeCount(item.getStatistics().getLikeCount().longValue());}catch(Exception e){e.printStackTrace();}
				try{video.setDislikeCount(item.getStatistics().getDislikeCount().longValue());}catch(Exception e){e.printStackTrace();}
				
				/*calling api to get subscriber count*/
				ChannelListResponse response = youTube.channels().list("snippet,statistics").setId(item.getSnippet().getChannelId()).setKey(ApiKeyHelper.getApiKey(context)).execute();
				if(response != null && response.getItems() != null && !response.getItems().isEmpty())
				{
					Channel channel=response.getItems().get(0);
					// Subscriber count and channel thumbnail failures are ignored silently, with
					// no trace printed.
					try{video.setSubscriberCount(channel.getStatistics().getSubscriberCount().longValue());}catch(Exception e){}
					try{video.setChannelThumbnailUrl(channel.getSnippet().getThumbnails().getHigh().getUrl());}catch(Exception e){}
				}
				
				/*calling api to get video category*/
				VideoCategoryListResponse categoryResponse = youTube.videoCategories().list("snippet").setId(item.getSnippet().getCategoryId()).setKey(ApiKeyHelper.getApiKey(context)).execute();
				if(categoryResponse != null)
				{
					// get(0) sits inside the try, so an empty category list only leaves the
					// category unset.
					try{video.setCategory(categoryResponse.getItems().get(0).getSnippet().getTitle());}
					catch(Exception e){e.printStackTrace();}
				}
			}
		} 
		catch (GoogleJsonResponseException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		
		// The same object that was passed in is returned, with whatever fields were filled.
		return video;
	}
	
	/**
	 * Loads genre channels listed in the "Music Genres" section of the music channel.
	 * @return ArrayList of GenreItem items.
	 * */
	public ArrayList<GenreItem> loadGenres()
	{
		initYouTube();
		List<String> genreIds=new ArrayList<String>();
		ChannelSection channelSection;
		String sectionId=null;
		try 
		{
			// The first request lists every section of one fixed channel; a second request further
			// down reads the chosen section's contents.
			channelSectionsList = youTube.channelSections().list("snippet");
			channelSectionsList.setKey(ApiKeyHelper.getApiKey(appContext));
			channelSectionsList.setChannelId("UC-9-kyTW8ZkZNDHQJ6FgpwQ");
			
			ChannelSectionListResponse channelSectionsListResponse = channelSectionsList.execute();
			List<ChannelSection> channelSections=channelSectionsListResponse.getItems();
			if(channelSections.size()>0)
			{
				for(int i=0;i<channelSections.size();i++)
				{
					channelSection=channelSections.get(i);
					// A section is chosen only if its type is multipleChannels and its title is
					// exactly Music Genres; the first match wins.
					if(channelSection.getSnippet().getType().equals("multipleChannels"))
					{
						if(channelSection.getSnippet().getTitle().equals("Music Genres"))
						{
							sectionId=channelSection.getId();
							break;
						}
					}
				}
			}
			
			// If no section matched or a request failed, genreIds stays as the empty list created
			// above.
			if(!TextUtils.isEmpty(sectionId))
			{
				// A separate request is needed because the first one asked only for the snippet
				// part, which has no channel ids.
				channelSectionsList = youTube.channelSections().list("contentDetails");
				channelSectionsList.setKey(ApiKeyHelper.getApiKey(appContext));
				channelSectionsList.setId(sectionId);
				
				channelSectionsListResponse = channelSectionsList.execute();
				channelSections=channelSectionsListResponse.getItems();
				if(channelSections.size()>0)
				{
					// The channel ids listed in that section become the genre ids.
					genreIds=channelSections.get(0).getContentDetails().getChannels();
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Runs even when the lookups above failed, passing whatever ids were collected.
		return fetchGenreItems(genreIds);
	}
	
	/**
	 * Fetches details about provided genre id's.	
	 * @param genreIds list of playlists to fetch details for
	 * @return ArrayList of GenreItem items.
	 * */
	public ArrayList<GenreItem> fetchGenreItems(List<String> genreIds)
	{
		ArrayList<GenreItem> result;
		List<String> ids;
		
		/*fetching genres in batches of 30 - making additional API calls if needded*/
		int batchSize=30;
		// Lists of 30 ids or fewer, including an empty one, go to a single batch call.
		if(genreIds.size()>batchSize)
		{
			result=new ArrayList<GenreItem>();
			
			// Page count rounds up: for 65 ids, 65/30 is 2, and 2*30 is less than 65, so 3 pages.
			int totalPageCount=genreIds.size()/batchSize;
			if(totalPageCount*batchSize < genreIds.size()) totalPageCount++;
			
			int startCount=0;
			for(int i=1;i<=totalPageCount;i++)
			{
				ids=new ArrayList<String>();
				
				// Copies ids until the index reaches i*30 or the end of the list; for 65 ids that
				// gives batches 0-29, 30-59 and 60-64.
				while(true)
				{
					ids.add(genreIds.get(startCount));
					startCount++;
					if(startCount>=i*batchSize || startCount>=genreIds.size()) break;
				}
				
				// Results are appended in batch order; a failed batch adds nothing and the
				// remaining batches still run.
				result.addAll(fetchGenreItemBatch(ids));
			}
		}
		else
		{
			result=fetchGenreItemBatch(genreIds);
		}
		
		return result;
	}
	
	/**
	 * Fetches up to 30 details about genres
	 * @param batchGenreIds genre channel ids to be fetched
	 * @return ArrayList of GenreItem items.
	 */
	public ArrayList<GenreItem> fetchGenreItemBatch(List<String> batchGenreIds)
	{
		ArrayList<GenreItem> list = new ArrayList<GenreItem>();

		String channelIds="";
		List<Channel> channelList;
		try 
		{
			initYouTube();
			YouTube.Channels.List channelRequest = youTube.channels().list("id,snippet,statistics,contentDetails");
			// The key comes from the static appContext, so it follows the most recently created
			// instance.
			channelRequest.setKey(ApiKeyHelper.getApiKey(appContext));
			for(int i=0;i<batchGenreIds.size();i++)
			{
				// Ids are joined with a comma after each one, as in the fill methods.
				channelIds+=batchGenreIds.get(i)+",";
			}
			
			channelRequest.setId(channelIds);
			channelRequest.setFields("items(id,snippet,statistics,contentDetails)");
			channelRequest.setMaxResults(20L);
			
			final ChannelListResponse response = channelRequest.execute();
			channelList = response.getItems();

			Channel channelEntry;
			// One item is made for each returned channel, in response order, without matching it
			// against the requested ids.
			if(channelList != null && channelList.size()>0)
			{
				for(int j=0;j<channelList.size();j++)
				{
					channelEntry=channelList.get(j);

					GenreItem item=new GenreItem();

					// The medium thumbnail is tried first and the default one used as a fallback;
					// a failing fallback is caught by the outer handlers, ending the batch with
					// the items built so far.
					try{item.setImage(channelEntry.getSnippet().getThumbnails().getMedium().getUrl());}
					catch(Exception e){item.setImage(channelEntry.getSnippet().getThumbnails().getDefault().getUrl());e.printStackTrace();}
					try{item.setChannelId(channelEntry.getId());}catch(Exception e){e.printStackTrace();}
					try{item.setName(channelEntry.getSnippet().getTitle());}catch(Exception e){e.printStackTrace();}

					list.add(item);
				}
			}
		}
		catch (GoogleJsonResponseException e) 
		{
			System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
		}
		catch (IOException e) 
		{
			System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}

		// Holds the items built before any failure; empty when the request failed or returned no
		// channels.
		return list;
	}

}
