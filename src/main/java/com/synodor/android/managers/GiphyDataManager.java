/*
 * Keeps a per-query cache of Giphy results and grows each query's list page by page.
 * performGiphySearch normalises the query and decides whether to answer from the cache or call the
 * server. serverCall sends a GiphyRequest, and the response arrives asynchronously in
 * giphyResponseReceiver. The receiver appends the page to the cached list, updates a page counter
 * in which 3 marks the end of results, and notifies every registered listener with the whole
 * accumulated list. The cache map and the listener set are shared between the search path and the
 * receiver callbacks.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.R;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.giphy.GiphyRequest;
import com.synodor.android.model.giphy.GiphyResponse;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.util.ServerCommunicator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.helper.StringUtil;

/**
 * Runs Giphy searches and caches the results per query.
 */
public class GiphyDataManager {

	private final String LOG_TAG = GiphyDataManager.class.getSimpleName();
	private static final int QUERY_UPDATE_WAIT_DURATION = 300;
	/**
	 * Five minutes in milliseconds (5 × 1000 × 60 = 300000); cached first pages older than this
	 * are fetched again.
	 */
	private static final int REFRESH_EXISTING_TERMS_DURATION = 5 * 1000 * 60;

	/**
	 * Listener interface.
	 */
	public interface GiphyDataManagerListener {
		/**
		 * Receives the whole accumulated item list for the query, not just the page that just
		 * arrived.
		 */
		void onGiphyDataLoaded(String term, List<GiphyResponseDataItem> dataItems);
		/**
		 * Called when the request fails, or when the query's list is empty.
		 */
		void onGiphySearchFailed(String term);
	}

	private Handler backgroundHandler;
	private Handler uiHandler;
	private String giphyApiKey;
	private Context context;
	private String giphyDefaultSearchTerm;

	private ServerResponseReceiver.Receiver<GiphyResponse> giphyResponseReceiver;
	private Set<GiphyDataManagerListener> listeners;
	/**
	 * Cache keyed by the query as trimmed and lower-cased by performGiphySearch; each value's item
	 * list grows as later pages arrive, and its term field counts loaded pages, with 3 meaning no
	 * more results.
	 */
	private Map<String, GiphyResponse> giphyResponseMap;

	public GiphyDataManager(Context context, Handler backgroundHandler, Handler uiHandler) {
		this.context = context;
		this.backgroundHandler = backgroundHandler;
		this.uiHandler = uiHandler;

		giphyApiKey = context.getResources().getString(R.string.giphy_api_key);

		String[] terms = context.getResources().getStringArray(R.array.giphy_default_search_terms);
		// Picks one entry of the resource array at random with GiphyView.randInt, and that entry
		// serves every blank query from this instance.
		giphyDefaultSearchTerm = terms[GiphyView.randInt(0, terms.length - 1)];

		listeners = new HashSet<>();
		giphyResponseMap = new HashMap<>();

		giphyResponseReceiver = new ServerResponseReceiver.Receiver<GiphyResponse>() {
			// On success, merges the page into the cache, advances the page counter and notifies
			// listeners with the full list for the query.
			@Override
			public void onReceiveResultSuccess(GiphyResponse objectResult, ConvoObject invokeObject) {
				GiphyRequest giphyRequest = (GiphyRequest) invokeObject;
				List<GiphyResponseDataItem> loadedItems = objectResult.getGiphyResponseDataItems();
				int term = 0;
                // For a later page, its items are appended to the cached list and counting resumes
                // from the cached counter; the new response object itself is not kept.
                if (giphyResponseMap.get(giphyRequest.getQuery()) != null) {
                	objectResult = giphyResponseMap.get(giphyRequest.getQuery());
                	objectResult.getGiphyResponseDataItems().addAll(loadedItems);
					term = objectResult.getTerm();
                } else {
					giphyResponseMap.put(giphyRequest.getQuery(), objectResult);
				}
				// Example with limit 25: the first full page moves the counter from 0 to 1, the
				// second to 2 and the third to 4, while a page of 12 items sets it to 3.
				objectResult.setTerm(handleTerm(giphyRequest, loadedItems, term));

				List<GiphyResponseDataItem> obtainedList = null;
				if (objectResult != null) {
					obtainedList = objectResult.getGiphyResponseDataItems();
					// This timestamp feeds the five-minute age check in performGiphySearch.
					objectResult.setLaodedAt(System.currentTimeMillis());
				}
				if (obtainedList != null && obtainedList.size() > 0) {
					for (GiphyDataManagerListener listener : listeners) {
						listener.onGiphyDataLoaded(giphyRequest.getQuery(), obtainedList);
					}
				} else {
					for (GiphyDataManagerListener listener : listeners) {
						listener.onGiphySearchFailed(giphyRequest.getQuery());
					}
				}
			}

			// A page whose size equals the requested limit means more results may follow; any
			// shorter page ends the query.
			private int handleTerm(GiphyRequest giphyRequest, List<GiphyResponseDataItem> loadedItems, int presentTerm) {
				if (giphyRequest.getLimit() == loadedItems.size()) {
					// The counter skips 3, which is reserved as the end-of-results marker.
					return ++presentTerm == 3 ? ++presentTerm : presentTerm;
				}
				return 3;
			}

			// Failures leave the cache untouched, so the same page is requested again on the next
			// search.
			@Override
			public void onReceiveResultFailure(String errorCode, String message, ConvoObject invokeObject, int statusCode) {
				GiphyRequest giphyRequest = (GiphyRequest) invokeObject;
				for (GiphyDataManagerListener listener : listeners) {
					listener.onGiphySearchFailed(giphyRequest.getQuery());
				}
			}

			@Override
			public void onReceiveResultProgress(int progress, int resultId) {}
		};
	}

	public void performGiphySearch(String query, int limit, int offset) {
		// Blank queries map to the default term; others are trimmed and lower-cased so they match
		// the cache keys.
		query = StringUtil.isBlank(query) ? giphyDefaultSearchTerm : query.trim().toLowerCase();
		GiphyResponse giphyResponse = giphyResponseMap.get(query);
		if (giphyResponse != null) {
			boolean reachedEnd = giphyResponse.getTerm() == 3;
			// A limit of 25 is treated as the first-page request; any other limit asks for a
			// further page.
			boolean isDefaultSearchTerm = limit == 25;
			// True while the cached entry is younger than five minutes.
			boolean refreshTerm = (System.currentTimeMillis() - giphyResponse.getLaodedAt()) < REFRESH_EXISTING_TERMS_DURATION;
			// A stale first-page request drops the cached list and refetches from offset 0, so
			// listeners get a fresh list rather than old items with new ones appended.
			if (!refreshTerm && isDefaultSearchTerm) {
				giphyResponseMap.remove(query);
				serverCall(query, 25, 0);
			} else if (isDefaultSearchTerm || reachedEnd) {
				returnCachedResponse(query, giphyResponse);
			} else {
				serverCall(query, limit, offset);
			}
		} else {
			serverCall(query, limit, offset);
		}
	}

	private void returnCachedResponse(String query, GiphyResponse giphyResponse) {
		List<GiphyResponseDataItem> dataItems = giphyResponse.getGiphyResponseDataItems();
		if (dataItems != null && dataItems.size() > 0) {
			for (GiphyDataManagerListener listener : listeners) {
				listener.onGiphyDataLoaded(query, dataItems);
			}
		} else {
			for (GiphyDataManagerListener listener : listeners) {
				listener.onGiphySearchFailed(query);
			}
		}
	}

	/**
	 * The result reaches giphyResponseReceiver, which reads the query back from the GiphyRequest
	 * to find the cache entry.
	 */
	private void serverCall(String query, int limit, int offset) {
		GiphyRequest giphyRequest = new GiphyRequest();
		giphyRequest.setQuery(StringUtil.isBlank(query) ? this.giphyDefaultSearchTerm : query.toLowerCase());
		giphyRequest.setApiKey(this.giphyApiKey);
		giphyRequest.setLimit(limit);
		giphyRequest.setOffset(offset);
		ServerCommunicator.loadGiphy(giphyRequest, this.giphyResponseReceiver, this.context, GiphyResponse.class);
	}

	public boolean isDefaultSearchTerm(String term) {
		return term.equalsIgnoreCase(giphyDefaultSearchTerm);
	}

	/**
	 * Mehtod will add a listener.
	 */
	public void registerListener(GiphyDataManagerListener giphyDataListener) {
		listeners.add(giphyDataListener);
	}

	/**
	 * Mehtod will remove a listener.
	 */
	public void unregisterListener(GiphyDataManagerListener giphyDataListener) {
		listeners.remove(giphyDataListener);
	}

	/**
	 * Call this method when GiphyDataManager needs to be destroyed
	 */
	public void destroy() {
		// Afterwards the context is null and serverCall passes it on, so no search should be
		// started after this call.
		listeners.clear();
		giphyResponseMap.clear();
		context = null;
	}

	/**
	 * Looks the term up exactly as given, without the trimming and lower-casing applied by
	 * performGiphySearch; an empty term means the default term.
	 */
	public boolean termsCompleted(String term) {
		term = term.isEmpty() ? giphyDefaultSearchTerm : term;
		if (giphyResponseMap.get(term) == null) return false;
		return giphyResponseMap.get(term).getTerm() == 3;
	}
}
