package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * The dialogs and actions on local playlists and favorites that the video menus open.
 */
public class PlaylistDialogs {
    public static final String ACTION_RENAME_PLAYLIST = "intent.intentfilter.rename.playlist";

    public static String shortenTitle(String title) {
        // A 50-character title becomes its first 40 characters plus "...". Null comes back as
        // null.
        if (title != null && title.length() > 40) {
            return title.substring(0, 40) + "...";
        }
        return title;
    }

    public static void showAddToPlaylist(final Context context, final VideoEntity video) {
        final MyPlaylistStore store = new MyPlaylistStore(DatabaseManager.getInstance(context));
        final ArrayList<PlaylistEntry> playlists = store.getPlaylists();
        // Names follow the order of getPlaylists, so the tapped index also indexes playlists.
        CharSequence[] names = new CharSequence[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getTitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("Add to Playlists");
        builder.setCancelable(true);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PlaylistEntry playlist = playlists.get(which);
                // False means the video was already linked to this playlist.
                if (store.addVideo(playlist.getId(), video)) {
                    context.sendBroadcast(new Intent("intent.intentfilter.add.playlist"));
                    AppUtils.showToast(context, "Added to " + playlist.getTitle());
                } else {
                    AppUtils.showToast(context, "Already in " + playlist.getTitle());
                }
                dialog.dismiss();
            }
        });
        show(context, builder);
    }

    public static void showRenamePlaylist(final Context context, final PlaylistEntry playlist,
                                          final MyPlaylistStore store) {
        final EditText nameEdit = new EditText(context);
        nameEdit.setText(playlist.getTitle());
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("Rename " + shortenTitle(playlist.getTitle()));
        builder.setView(nameEdit);
        builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                renamePlaylist(context, store, playlist, nameEdit.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", null);
        show(context, builder);
    }

    /** Refuses an empty name. */
    private static void renamePlaylist(Context context, MyPlaylistStore store, PlaylistEntry playlist, String name) {
        // The trimmed name is both checked and stored.
        name = name.trim();
        if (name.length() == 0) {
            AppUtils.showToast(context, "Please enter a playlist name");
            return;
        }
        store.renamePlaylist(playlist.getId(), name);
        // Updates the entry in memory too, so lists holding it show the new name.
        playlist.setTitle(name);
        context.sendBroadcast(new Intent(ACTION_RENAME_PLAYLIST));
    }

    public static void deletePlaylist(Context context, MyPlaylistStore store, PlaylistEntry playlist) {
        // The store removes the playlist's video links along with it.
        store.deletePlaylist(playlist.getId());
        context.sendBroadcast(new Intent("intent.intentfilter.remove.playlist"));
        AppUtils.showToast(context, "Deleted " + playlist.getTitle());
    }

    /** Makes the video the newest favorite (favorite key from AppPreferences.countBookmark). */
    public static void addFavorite(Context context, VideoEntity video) {
        AppPreferences preferences = new AppPreferences(context);
        VideoRepository repository = new VideoRepository(context);
        // Each favorite takes the next counter value, so the newest favorite has the highest key.
        // The counter moves on even when the video is already a favorite.
        video.setBookmarkKey(preferences.getCountBookmark());
        preferences.setCountBookmark(preferences.getCountBookmark() + 1);
        // Existing rows get only their bookmark key updated; new videos are saved whole.
        if (repository.exists(video.getVideoId())) {
            repository.updateBookmark(video);
        } else {
            repository.save(video);
        }
        context.sendBroadcast(new Intent("intent.intentfilter.add.bookmark"));
        AppUtils.showToast(context, "Added to Favorite");
    }

    /** Removes a stored favorite, or adds the video to the favorites. */
    public static void updateFavorite(Context context, VideoEntity video) {
        VideoRepository repository = new VideoRepository(context);
        if (repository.isFavorite(video.getVideoId())) {
            // Removal sets the key to 0 and keeps the row.
            video.setBookmarkKey(0);
            repository.updateBookmark(video);
            context.sendBroadcast(new Intent("intent.intentfilter.remove.bookmark"));
            AppUtils.showToast(context, "Removed from Favorite");
        } else {
            addFavorite(context, video);
        }
    }

    /** Imports the videos of a YouTube playlist (its channelId) into a new local playlist. */
    public static void addPlaylist(final Context context, final ChannelInfo playlist) {
        AppUtils.showToast(context, "Adding " + playlist.getName() + "...");
        new MessageThread(context) {
            // Written in work on the worker thread and read in onMessage on the main thread. The
            // post comes after work returns.
            int count = 0;

            @Override
            protected void work() {
                SearchApi searchApi = new SearchApi(context);
                String apiKey = ApiKeyHelper.getApiKey(context);
                ArrayList<VideoEntity> videos = searchApi.playlistVideos(playlist.getChannelId(), apiKey);
                // Keeps fetching pages until the reported total is reached. An empty page stops
                // the loop, so a total that is never reached cannot loop forever.
                while (!videos.isEmpty() && videos.size() < searchApi.getTotalPlaylistResults()) {
                    ArrayList<VideoEntity> more = searchApi.playlistVideosNextPage(apiKey);
                    if (more.isEmpty()) {
                        break;
                    }
                    videos.addAll(more);
                }
                // Nothing is created when no videos came back; onMessage then reports failure.
                if (videos.isEmpty()) {
                    return;
                }
                MyPlaylistStore store = new MyPlaylistStore(DatabaseManager.getInstance(context));
                // The 0 id is a placeholder; addPlaylist assigns the real id.
                int id = store.addPlaylist(new PlaylistEntry(0, playlist.getName(), playlist.getThumbnail(), "", 0));
                for (VideoEntity video : videos) {
                    // Duplicates in the fetched list are ignored by addVideo.
                    store.addVideo(id, video);
                }
                count = videos.size();
            }

            @Override
            protected void onMessage() {
                super.onMessage();
                if (count > 0) {
                    context.sendBroadcast(new Intent("intent.intentfilter.add.playlist"));
                    AppUtils.showToast(context, "Added " + playlist.getName() + " (" + count + " videos)");
                } else {
                    AppUtils.showToast(context, "Could not add " + playlist.getName());
                }
            }
        }.start();
    }

    /** Adds the video to one of the account's playlists, or to a new one. */
    public static void showChoosePlaylist(final Context context, final VideoEntity video,
                                          final PlaylistCallback account, final ArrayList<ChannelInfo> playlists) {
        // One extra last entry for a new playlist, so which == playlists.size() selects it.
        CharSequence[] names = new CharSequence[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) {
            names[i] = playlists.get(i).getName();
        }
        names[playlists.size()] = "New playlist...";
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("Add to Youtube Account");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which < playlists.size()) {
                    addToAccountPlaylist(context, video, account, playlists.get(which).getChannelId(),
                            playlists.get(which).getName());
                } else {
                    showNewAccountPlaylist(context, video, account);
                }
            }
        });
        show(context, builder);
    }

    private static void showNewAccountPlaylist(final Context context, final VideoEntity video,
                                               final PlaylistCallback account) {
        final EditText nameEdit = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("New playlist");
        builder.setView(nameEdit);
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty name shows a toast, and the dialog still closes.
                String name = nameEdit.getText().toString().trim();
                if (name.length() == 0) {
                    AppUtils.showToast(context, "Please enter a playlist name");
                } else {
                    addToAccountPlaylist(context, video, account, null, name);
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        show(context, builder);
    }

    /** A null playlistId creates the playlist named name first. */
    private static void addToAccountPlaylist(final Context context, final VideoEntity video,
                                             final PlaylistCallback account, final String playlistId, final String name) {
        new MessageThread(context) {
            boolean created;
            boolean added;

            @Override
            protected void work() {
                String id = playlistId;
                if (id == null) {
                    id = account.createPlaylist(name);
                    // created stays false when playlistId was given. That way the reload broadcast
                    // goes out only when a playlist was actually made.
                    created = id != null;
                }
                // If creation failed, no add is tried and added stays false.
                added = id != null && account.addVideoToPlaylist(id, video.getVideoId());
            }

            @Override
            protected void onMessage() {
                super.onMessage();
                AppUtils.showToast(context, added ? "Added to " + name : "Could not add to " + name);
                if (created) {
                    context.sendBroadcast(new Intent("action.fixbug.reload.youtube.playlist"));
                }
            }
        }.start();
    }

    /** Renames one of the account's playlists (its id in channelId). */
    public static void showEditPlaylist(final Context context, final PlaylistCallback account,
                                        final ChannelInfo playlist) {
        final EditText nameEdit = new EditText(context);
        nameEdit.setText(playlist.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("Rename " + shortenTitle(playlist.getName()));
        builder.setView(nameEdit);
        builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String name = nameEdit.getText().toString().trim();
                if (name.length() == 0) {
                    AppUtils.showToast(context, "Please enter a playlist name");
                    return;
                }
                new MessageThread(context) {
                    boolean done;

                    @Override
                    protected void work() {
                        // The network call runs here; the name in memory changes only after
                        // success, on the main thread.
                        done = account.renamePlaylist(playlist.getChannelId(), name);
                    }

                    @Override
                    protected void onMessage() {
                        super.onMessage();
                        if (done) {
                            playlist.setName(name);
                            context.sendBroadcast(new Intent("action.fixbug.reload.youtube.playlist"));
                        }
                        AppUtils.showToast(context, done ? "Renamed to " + name : "Rename failed. Please try again!");
                    }
                }.start();
            }
        });
        builder.setNegativeButton("Cancel", null);
        show(context, builder);
    }

    public static void confirmDeletePlaylist(final Context context, final PlaylistCallback account,
                                             final ChannelInfo playlist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle("Delete " + shortenTitle(playlist.getName()) + "?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new MessageThread(context) {
                    boolean done;

                    @Override
                    protected void work() {
                        done = account.deletePlaylist(playlist.getChannelId());
                    }

                    @Override
                    protected void onMessage() {
                        super.onMessage();
                        if (done) {
                            context.sendBroadcast(new Intent("action.fixbug.reload.youtube.playlist"));
                        }
                        AppUtils.showToast(context, done ? "Deleted " + playlist.getName() : "Delete failed. Please try again!");
                    }
                }.start();
            }
        });
        builder.setNegativeButton("Cancel", null);
        show(context, builder);
    }

    private static void show(Context context, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // A dialog opened from a non-activity context (a service) has no activity window, so it
        // needs the overlay window type to be shown.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(AppUtils.overlayWindowType());
        }
        dialog.show();
    }
}
