/*
 * Keeps comment text and attached file lists keyed by uuid in memory, and persists both maps as
 * Gson JSON in a SharedPreferences file named for the logged-in user. Loading runs on the supplied
 * handler, turns stored file locations back into URIs and, for non-URL images, thumbnails, then
 * hands the loaded maps to registered listeners without merging them into the in-memory maps.
 * destroy writes or wipes the stored copy and then nulls every field, so no other method may be
 * called on the instance afterwards.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.synodor.android.model.file.File;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.Log;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentDiskManager {

	private final String LOG_TAG = this.getClass().getName();

	private Gson gson = new Gson();
	
	private SharedPreferences mSharedPreferences = null;
	
	private Map<String, String> comments = null;
	private Map<String, List<File>> commentsFiles = null;
	
	/**
	 * Gson needs these type tokens to deserialize the generic maps with their key and value types,
	 * e.g. values coming back as File lists.
	 */
	private final Type type = new TypeToken<Map<String, String>>(){}.getType();
    private final Type typeFiles = new TypeToken<Map<String, List<File>>>(){}.getType();
    
    private final String COMMENTS_KEY = "comments";
    private final String COMMENTS_FILES_KEY = "comments_files";
	
	private Context context = null;
	private Handler handler;
	private Set<CommentsCacheListener> callbacks = null;
	
	public interface CommentsCacheListener {
		void commentsCacheLoaded(final Map<String, String> comments, final Map<String, List<File>> commentsFiles);
	}
	
	public CommentDiskManager(Context context, Handler handler) {
		this.context = context;
    	this.handler = handler;
    	callbacks = new HashSet<CommentsCacheListener>();
    	comments = new HashMap<String, String>();
    	commentsFiles = new HashMap<String, List<File>>();
    }
	
	/**
	 * Opens the preferences lazily, once until destroy; with no current login data it stays null,
	 * and load, save and clear then do nothing.
	 */
	private void init() {
		if (mSharedPreferences == null && LoginInformation.getCurrentLoginData() != null) {
			String userName = XMPPUtils.makeUserName(LoginInformation.getCurrentLoginData().getAccountId(), LoginInformation.getCurrentLoginData().getUser().getUserId());
			mSharedPreferences = context.getSharedPreferences(userName, Context.MODE_PRIVATE);
		}
	}
	
	public void registerListener(CommentsCacheListener listener) {
		callbacks.add(listener);
	}
	
	public void unregisterListener(CommentsCacheListener listener) {
		callbacks.remove(listener);
	}

	public void loadCommentsFromCache() {
		init();
		if (callbacks != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Both keys are read only when the comments key exists, so stored file data
					// without comment text is never loaded.
					if (mSharedPreferences != null && mSharedPreferences.contains(COMMENTS_KEY)) {
						String savedCommentJson = mSharedPreferences.getString(COMMENTS_KEY, null);
						String savedCommentsFilesJson = mSharedPreferences.getString(COMMENTS_FILES_KEY, null);
						if (savedCommentJson != null || savedCommentsFilesJson != null) {
							Map<String,String> jsonComments = null;
							Map<String,List<File>> jsonFiles = null;
							if (savedCommentJson != null)
								jsonComments = gson.fromJson(savedCommentJson, type);
							if (savedCommentsFilesJson != null)
                            	jsonFiles = gson.fromJson(savedCommentsFilesJson, typeFiles);
							// Restores file URIs in place and drops any uuid whose files fail,
							// before listeners see the map.
							updateFilesData(false, jsonFiles);
							for (Iterator<CommentsCacheListener> itr = callbacks.iterator(); itr.hasNext();) {
								CommentsCacheListener cb = itr.next();
								// Listeners run on the handler's thread; jsonFiles is null when no
								// file JSON was stored.
								cb.commentsCacheLoaded(jsonComments, jsonFiles);
							}
						}
					}
				}
			});
		}
	}
	
	public void clearCache() {
		init();
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.remove(COMMENTS_KEY);
			editor.remove(COMMENTS_FILES_KEY);
			// commit writes synchronously; the in-memory maps are left as they are.
			editor.commit();
		}
	}
	
	public void putComments(final Map<String, String> uuidCommentsMap) {
		// Overwrites text for existing uuids and leaves their file lists unchanged.
		comments.putAll(uuidCommentsMap);
	}
	
	public void putComment(final String uuid, final String comment, final List<File> files) {
		comments.put(uuid, comment);
		// A null or empty list keeps any file list already stored for this uuid; e.g.
		// putComment(u, text, null) after an earlier call with files keeps those files.
		if (files != null && !files.isEmpty()) {
            commentsFiles.put(uuid, files);
        }
	}
	
	public void removeComment(final String uuid) {
		comments.remove(uuid);
		commentsFiles.remove(uuid);
	}

    /**
     * save true copies each file's URI into its cache string so the location is stored as plain
     * text; save false rebuilds the URI from that string, marks the file local and clears the
     * string. Any exception for a uuid removes it from the given map, keeping edits already made
     * to its files; a thumbnail failure is only logged.
     */
    private void updateFilesData(boolean save, final Map<String, List<File>> commentsFiles) {
        if (commentsFiles != null && commentsFiles.size() > 0) {
            // Iterate over a copy of the map so that broken entries can be removed from the original.
            final Map<String, List<File>> mapCopy = new HashMap<String, List<File>>(commentsFiles);
            for (final String uuid : mapCopy.keySet()) {
                final List<File> files = commentsFiles.get(uuid);
                if (files != null && !files.isEmpty()) {
                    try {
                        for (final File file : files) {
                            if (save) {
                                file.setLocalCacheUriString(file.getUri().toString());
                            } else {
                                file.setUri(Uri.parse(file.getLocalCacheUriString()));
                                file.setLocal(true);
                                file.setLocalCacheUriString(null);
                                if (!file.isUrlFile() && file.isImageFile()) {
                                    try {
                                        file.setThumbnailImage(ThumbnailUtils.generateThumbnail(file.getUri()));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        commentsFiles.remove(uuid);
                    }
                }
            }
        }
    }
	
	private void saveCache() {
		init();
		if (mSharedPreferences != null) {
            // Runs before serializing so file locations are written as strings; a file with no URI
            // fails there and its uuid is left out of the saved JSON.
            updateFilesData(true, commentsFiles);
			final SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(COMMENTS_KEY, gson.toJson(comments));
            editor.putString(COMMENTS_FILES_KEY, gson.toJson(commentsFiles));
			editor.commit();
		}
	}
	
	public void destroy(boolean clearCache) {
		if (clearCache) {
			clearCache();
		} else {
			saveCache();
		}
		mSharedPreferences = null;
		callbacks.clear();
		callbacks = null;
		comments.clear();
		comments = null;
        commentsFiles.clear();
        commentsFiles = null;
		context = null;
	}
}
