/*
 * Sends HTTP calls through two Volley queues and passes typed results or failures back to each
 * request's receiver. Requests flagged mustNotBeStopped go to a second queue that only destroy
 * stops; all others use a main queue that stopRequests, startRequests and cancelAllRequests
 * control. addServerRequest builds the Volley request from the params type, copies its custom
 * cookies into the default CookieManager and queues it. The listeners cast the response to the
 * shape the params type and response class select. Failed calls may be retried: the request is
 * parked in pendingRequests, which is only touched inside runnables on backgroundHandler, and is
 * re-sent after a delay or when restartPendingRequests runs.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.synodor.android.listeners.ServerManagerCallback;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoObjectArray;
import com.synodor.android.model.base.ConvoObjectMap;
import com.synodor.android.model.base.ConvoString;
import com.synodor.android.model.base.ConvoStringArray;
import com.synodor.android.model.base.ConvoStringMap;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Constants;
import com.synodor.android.util.ConvoObjectRequest;
import com.synodor.android.util.ConvoObjectStringRequest;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;

import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;

public class ServerManager
{
	private final String LOG_TAG = getClass().getName();

	/**
	 * Retry delay in milliseconds, so 5 seconds; redirects and error code 1003 retry with no delay
	 * instead.
	 */
	private static final int FAILED_CALL_RETRY_DELAY = 5000;
	private Context context;
	private RequestQueue volleyRequestQueue;
	private RequestQueue nonRetryRequestQueue;
	private Handler backgroundHandler;
	private boolean hadStoppedRequest;
	/**
	 * Set by destroy; both listeners check it and return early, so no receiver is called after
	 * teardown.
	 */
	private boolean isDestroyed;
	/**
	 * When true, requests not flagged mustNotBeStopped fail at once with code 1005 instead of
	 * being queued.
	 */
	private boolean stopTakingRequest;
	/**
	 * Requests waiting for a retry; the same ServerRequest instance is re-sent, so its retryCount
	 * carries over.
	 */
	private List<ServerRequest> pendingRequests;
	/**
	 * Notified through onBadAuth when a request with handleBadAuth gets a 401.
	 */
	private List<ServerManagerCallback> registeredListeners;

	/**
	 * Leaves the queues, handler and lists null; the methods that use them need the two-argument
	 * constructor.
	 */
	public ServerManager()
	{
		super();
	}

	/**
	 * addServerRequest casts every built Volley request to this type, so each request class it
	 * builds must implement it.
	 */
	public interface ConvoRequestInterface
	{
		String getCustomCookies();
	}

	public boolean isStopTakingRequest() {
		return stopTakingRequest;
	}

	public void setStopTakingRequest(boolean stopTakingRequest) {
		this.stopTakingRequest = stopTakingRequest;
	}

	public ServerManager(Context context, Handler backgroundHandler)
	{
		this.context = context;
		this.backgroundHandler = backgroundHandler;
		
		OkHttpClient client = new OkHttpClient();
		// Main queue, the one stopRequests, startRequests and cancelAllRequests act on.
		volleyRequestQueue = Volley.newRequestQueue(this.context);
		volleyRequestQueue.start();
		// Second queue for mustNotBeStopped requests; only destroy cancels and stops it.
		nonRetryRequestQueue = Volley.newRequestQueue(this.context);
		nonRetryRequestQueue.start();
		pendingRequests = new ArrayList<>();
		registeredListeners = new ArrayList<>();
		hadStoppedRequest = false;
		stopTakingRequest = false;
		isDestroyed = false;
	}

	/**
	 * Cancels the main queue and clears pending retries first, then cancels and stops the second
	 * queue. Setting isDestroyed last makes any callback still delivered return without touching
	 * receivers.
	 */
	public void destroy()
	{
		cancelAllRequests();

        if (nonRetryRequestQueue != null) {
            nonRetryRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            nonRetryRequestQueue.stop();
        }

		registeredListeners.clear();
		isDestroyed = true;
	}

	/**
	 * The always-true filter cancels every request on the main queue, whatever its tag. Clearing
	 * the list on the handler orders it after any add already posted, so a scheduled retry later
	 * finds its request gone and skips it.
	 */
	public void cancelAllRequests()
	{
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            volleyRequestQueue.stop();
            hadStoppedRequest = true;
        }

		backgroundHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				pendingRequests.clear();
			}
		});
	}

	/**
	 * Stops the main queue's dispatchers and records it so startRequests will restart them; the
	 * second queue keeps running.
	 */
	public void stopRequests(boolean syncWait)
	{
		if (!syncWait)
		{
			volleyRequestQueue.stop();
		} else
		{
			volleyRequestQueue.stop();
		}
		hadStoppedRequest = true;
	}

	public void stopRequests()
	{
		stopRequests(false);
	}

	/**
	 * This does nothing unless stopRequests or cancelAllRequests was called earlier. The flag is never reset, so later
	 * calls always restart the main queue.
	 */
	public void startRequests()
	{
		if (hadStoppedRequest)
		{
			volleyRequestQueue.start();
		}
	}

	/**
	 * Each parked request is re-sent asynchronously with its current retryCount. A request that
	 * fails again is re-added by a later handler post, which runs after this clear, so it is not
	 * lost.
	 */
	public void restartPendingRequests()
	{
		backgroundHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < pendingRequests.size(); i++)
				{
					ServerRequest pendingRequest = pendingRequests.get(i);
					Log.d(LOG_TAG, "Restarting pending request" + pendingRequest.Url + " with retry count " + pendingRequest.retryCount);
					addServerRequest(pendingRequest);
				}
				pendingRequests.clear();
			}
		});
	}

	/**
	 * Runs on backgroundHandler after delay milliseconds. The add in the error listener is posted
	 * before this, so even with a delay of 0 the request is already in the list when the check
	 * runs.
	 */
	public void retryPendingRequestAfterDelay(final ServerRequest request, int delay)
    {
    	backgroundHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Only retry while the request is still pending; a cancel or destroy may have cleared it
				if (request != null && pendingRequests != null && pendingRequests.contains(request))
                {
					Log.d(LOG_TAG, "Removing request from queue for retry" + request.Url + " with retry count " + request.retryCount);
                	pendingRequests.remove(request);
                    Log.d(LOG_TAG, "Retrying request " + request.Url + " with retry count " + request.retryCount);
                    addServerRequest(request);
                }
            }
        }, delay);
    }

	/**
	 * Holds everything needed to rebuild the Volley request, so the same instance can be sent
	 * again on each retry.
	 */
	public static class ServerRequest
	{
		/**
		 * Counts non-redirect retries; RetryType.All stops retrying at 5, or at 2 for code 1003.
		 */
		int retryCount = 0;
		ServerResponseReceiver.Receiver receiver;
		Context context;
		ConvoObject requestData;
		String Url;
		Class<?> requestResponseClass;
		int requestType, paramsType;
		/**
		 * Used as the Volley tag, so cancelRequest with the same value cancels it in both queues.
		 */
		Integer tag;
		boolean handleBadAuth;
		RetryType retryType;
		/**
		 * Routes the request to the second queue, past stopTakingRequest and stopRequests.
		 */
		boolean mustNotBeStopped = false;

		public boolean isMustNotBeStopped()
		{
			return mustNotBeStopped;
		}

		public void setMustNotBeStopped(boolean mustNotBeStopped)
		{
			this.mustNotBeStopped = mustNotBeStopped;
		}

		/**
		 * Defaults to no bad-auth handling and a null retryType, so only redirects are retried.
		 */
		public ServerRequest(ServerResponseReceiver.Receiver receiver, Context context, ConvoObject requestData, String Url, Class<?> requestResponseClass, int requestType, int paramsType, Integer tag)
		{
			this(receiver, context, requestData, Url, requestResponseClass, requestType, paramsType, tag, false, false);
		}

		public ServerRequest(ServerResponseReceiver.Receiver receiver, Context context, ConvoObject requestData, String Url, Class<?> requestResponseClass, int requestType, int paramsType, Integer tag, boolean handleBadAuth, boolean useRetryAll)
		{
			// useRetryAll false maps to a null retryType, not to Timeout.
			this(receiver, context, requestData, Url, requestResponseClass, requestType, paramsType, tag, handleBadAuth, useRetryAll ? RetryType.All : null);
		}

		public ServerRequest(ServerResponseReceiver.Receiver receiver, Context context, ConvoObject requestData, String Url, Class<?> requestResponseClass, int requestType, int paramsType, Integer tag, boolean handleBadAuth, RetryType retryType)
		{
			this.receiver = receiver;
			this.context = context;
			this.requestData = requestData;
			this.Url = Url;
			this.requestResponseClass = requestResponseClass;
			this.requestType = requestType;
			this.paramsType = paramsType;
			this.tag = tag;
			this.handleBadAuth = handleBadAuth;
			this.retryType = retryType;
		}
	}

	/**
	 * All retries the listed HTTP codes and codes 1002 and 1003 up to the count limits; Timeout
	 * retries only code 1003, with no count limit.
	 */
	public enum RetryType
	{
		All,
		Timeout;
	}

	public void addServerRequest(ServerRequest request)
	{
		Log.d(LOG_TAG, "Sending request dont cancel previous " + request.Url);
		addServerRequest(request, false, false);
	}

	/**
	 * cancelPrevious first cancels every request with the same tag in both queues. returnsync
	 * blocks the calling thread up to 30 seconds, and the listeners then run on that thread.
	 */
	public void addServerRequest(final ServerRequest request, boolean cancelPrevious, boolean returnsync)
	{
		Log.d(LOG_TAG, "Sending request " + request.Url);
		if (cancelPrevious)
		{
			Log.d(LOG_TAG, "Cancelling previous Request" + request.Url);
			cancelRequest(request.tag);
		}
		// These flags pick the cast in onResponse and are also passed to the request classes. For
		// example a MAP_URL_ARRAY params type with String as response class makes the receiver get
		// getStringObjects() of a ConvoStringArray.
		final boolean isJsonArray = (request.paramsType == Constants.REQUEST_PARAMS_JSON_ARRAY ||
				request.paramsType == Constants.REQUEST_PARAMS_MAP_ARRAY ||
				request.paramsType == Constants.REQUEST_PARAMS_MAP_URL_ARRAY);


		final boolean isJSONMap = (request.paramsType == Constants.REQUEST_PARAMS_JSON_HASHMAP ||
				request.paramsType == Constants.REQUEST_PARAMS_MAP_HASHMAP ||
				request.paramsType == Constants.REQUEST_PARAMS_MAP_URL_HASHMAP);
		final boolean isString = request.requestResponseClass.equals(String.class);
		Response.Listener<ConvoObject> successListner = new Response.Listener<ConvoObject>()
		{
			@Override
			public void onResponse(ConvoObject response)
			{
				if (isDestroyed)
				{
					Log.d(LOG_TAG, "Got a callback after destroy on url = " + request.Url + " ");
					return;
				}
				
				// The map-and-string branch must stay before the non-array string branch, because
				// a map params type is also not an array.
				if (isJsonArray && isString)
				{
					request.receiver.onReceiveResultSuccess(((ConvoStringArray) response).getStringObjects(), request.requestData);
				} else if (isJSONMap && isString)
				{
					request.receiver.onReceiveResultSuccess(((ConvoStringMap) response), request.requestData);

				} else if (!isJsonArray && isString)
				{
					request.receiver.onReceiveResultSuccess(((ConvoString) response), request.requestData);
				} else if (isJsonArray && !isString)
				{
					request.receiver.onReceiveResultSuccess(((ConvoObjectArray) response).getConvoObjects(), request.requestData);
				} else if (isJSONMap)
				{
					request.receiver.onReceiveResultSuccess(((ConvoObjectMap) response).getConvoObjects(), request.requestData);
				} else
				{
					request.receiver.onReceiveResultSuccess(response, request.requestData);
				}

			}
		};
		Response.ErrorListener errorListner = new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d(LOG_TAG, "Error Response for url = " + request.Url + " " + error.toString());
				
				if (isDestroyed)
				{
					Log.d(LOG_TAG, "Got a callback after destroy on url = " + request.Url + " " + error.toString());
					return;
				}
				
				int errorCode = ServerCommunicator.getErrorCodeFromException(error);

				// A 302 is always retried at once and never reaches the receiver as a failure.
				boolean isRedirect = errorCode == 302;
				boolean isBadAuth = errorCode == 401 && request.handleBadAuth;
				boolean shouldRetry = isRedirect;

				if (!isRedirect)
				{
					if (RetryType.All.equals(request.retryType))
					{
						// Example: a 503 at retryCount 4 is retried and the count becomes 5; the
						// next 503 fails through to the receiver. Code 1003 is retried only at
						// counts 0 and 1.
						if (request.retryCount < 5 &&
								(errorCode == 401 /* Unauthorized */ ||
										errorCode == 500 /* Internal Server Error */ ||
										errorCode == 502 /* Bad Gateway */ ||
										errorCode == 503 /* Service Unavailable */ ||
										errorCode == 504  /* Gateway Timeout */ ||
										errorCode == 505 /* HTTP Version Not Supported */ ||
										errorCode == 408 /* Request Timeout */ ||
										errorCode == 1002 ||
										((errorCode == 1003 && request.retryCount < 2))
								))
						{
							shouldRetry = true;
						}
					} else if (RetryType.Timeout.equals(request.retryType))
					{
						// No retryCount check here, so code 1003 is retried for as long as it
						// keeps coming.
						if (errorCode == 1003)
						{
							shouldRetry = true;
						}
					}
				}

				if (!shouldRetry)
				{
					// When networkResponse is present, its body decoded as UTF-8 and its status
					// code replace the computed values; otherwise the exception is swallowed and
					// data stays null.
					String data = null;
					try
					{
						data = new String(error.networkResponse.data, "UTF-8");
						errorCode = error.networkResponse.statusCode;
					} catch (Exception e)
					{
					}
					request.receiver.onReceiveResultFailure(error.getMessage(), data, request.requestData, errorCode);
				}

				// Listeners hear of bad auth even when the request is also retried, as a 401 under
				// RetryType.All with fewer than 5 retries is.
				if (isBadAuth)
				{
					for (int i = 0; i < registeredListeners.size(); i++)
					{
						registeredListeners.get(i).onBadAuth();
					}
				}
				if (shouldRetry)
				{
					// Example: a 503 waits 5000 ms, while a 302 or a 1003 is retried after 0 ms.
					final int delayTime = (!isRedirect && errorCode != 1003) ? FAILED_CALL_RETRY_DELAY : 0;
					// Redirects do not count against the retry limit
					if (!isRedirect)
						request.retryCount++;

					backgroundHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Log.d(LOG_TAG, "Adding request " + request.Url + " with retry count " + request.retryCount);
							pendingRequests.add(request);
						}
					});
					// On bad auth the request stays pending until restartPendingRequests is called
					if(!isBadAuth)
                		retryPendingRequestAfterDelay(request, delayTime);
				}
			}
		};


		// In sync mode the future stands in for both listeners; getResponseIfSync then passes its
		// outcome to the real ones.
		RequestFuture<ConvoObject> future = null;
		if (returnsync)
		{
			future = RequestFuture.newFuture();
		}
		Request<ConvoObject> jsonRequest = null;
		switch (request.paramsType)
		{
			case Constants.REQUEST_PARAMS_MAP_URL:
			case Constants.REQUEST_PARAMS_MAP_URL_ARRAY:
			case Constants.REQUEST_PARAMS_MAP_URL_HASHMAP:
			{
				// MAP_URL types append the map to the URL and still pass the same map as request
				// params.
				String wrappedUrl = ServerCommunicator.addMapToUrl(request.Url, request.requestData.getHashMap());
				jsonRequest = new ConvoObjectStringRequest(request.requestType, wrappedUrl, request.requestData, request.requestData.getHashMap(), request.requestResponseClass, returnsync == true ? future : successListner, returnsync == true ? future : errorListner, isJsonArray, isString, isJSONMap);
				break;
			}
			case Constants.REQUEST_PARAMS_MAP:
			case Constants.REQUEST_PARAMS_MAP_ARRAY:
			case Constants.REQUEST_PARAMS_MAP_HASHMAP:
			{
				String wrappedUrl = request.Url;
				jsonRequest = new ConvoObjectStringRequest(request.requestType, wrappedUrl, request.requestData, request.requestData.getHashMap(), request.requestResponseClass, returnsync == true ? future : successListner, returnsync == true ? future : errorListner, isJsonArray, isString, isJSONMap);
				break;
			}
			case Constants.REQUEST_PARAMS_JSON:
			case Constants.REQUEST_PARAMS_JSON_ARRAY:
			case Constants.REQUEST_PARAMS_JSON_HASHMAP:
			{
				jsonRequest = new ConvoObjectRequest(request.requestType, request.Url, request.requestData, request.requestResponseClass, returnsync == true ? future : successListner, returnsync == true ? future : errorListner, isJsonArray, isString, isJSONMap);
				break;
			}
		}

		// Null only when paramsType matches none of the nine constants; the receiver is then never
		// called.
		if (jsonRequest != null)
		{
			syncCookies(request.Url, (ConvoRequestInterface)jsonRequest);
			// This Volley-level retry policy works apart from the retry logic in the error
			// listener.
			jsonRequest.setRetryPolicy(ServerCommunicator.getRetryPolicy());
			jsonRequest.setShouldCache(false);
			jsonRequest.setTag(request.tag);

			if(request.isMustNotBeStopped()){
				nonRetryRequestQueue.add(jsonRequest);
				getResponseIfSync(returnsync, successListner, future, errorListner);
			}else {
				// This failure reaches the receiver synchronously on the calling thread, even when
				// returnsync is false.
				if(stopTakingRequest)
					request.receiver.onReceiveResultFailure("Cannot process requests", null, request.requestData, 1005);
				else{
					volleyRequestQueue.add(jsonRequest);
					getResponseIfSync(returnsync, successListner, future, errorListner);
				}
			}
		}else
		{
			Log.e(LOG_TAG, "Unknown type of request sent");
		}
	}


	/**
	 * Parses a "key=value; key=value" string and keeps only pairs with a non-empty key and value,
	 * so "a=1; b=; c" keeps "a=1". The kept entries go as one Set-cookie header to the default
	 * CookieManager for the URL. The full trimmed entry is stored, so a value holding "=" is kept
	 * whole. A wrong default handler type or a bad URI is swallowed.
	 */
	private void syncCookies(String url, ConvoRequestInterface request)
	{
		if(request != null) {
			String cookieString = request.getCustomCookies();
			if (!TextUtils.isEmpty(cookieString)) {
				String[] cookiesArray = cookieString.split(";");
				if (cookiesArray.length > 0) {
					Map<String, String> legitimateCookies = new HashMap<>();
					List<String> cookies = new ArrayList<>();
					for (int i = 0; i < cookiesArray.length; i++) {
						String cookieStr = cookiesArray[i];
						if (!TextUtils.isEmpty(cookieStr)) {
							String[] cookieParts =cookieStr.split("=");
							String cookieKey = cookieParts[0].trim();
							String cookieVal = cookieParts.length > 1 ? cookieParts[1].trim() : "";
							if(!TextUtils.isEmpty(cookieKey) && !TextUtils.isEmpty(cookieVal))
							{
								legitimateCookies.put(cookieKey, cookieVal);
								cookies.add(cookieStr.trim());
							}
						}
					}

					if(legitimateCookies.size() > 0) {
						try {
							Map<String, List<String>> headers = new HashMap<String, List<String>>();
							headers.put("Set-cookie", cookies);
							CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
							cookieManager.put(new URI(url), headers);
						} catch (Exception e) {

						}
					}
				}
			}
		}
	}

	/**
	 * Waits up to 30 seconds. An ExecutionException sends its cause to the error listener, so sync
	 * calls follow the same retry rules. An interrupt or timeout is only logged and the receiver
	 * is never called.
	 */
	private void getResponseIfSync(boolean returnsync,
			Response.Listener<ConvoObject> successListner,
			RequestFuture<ConvoObject> future, Response.ErrorListener errorListner)
	{
		if(returnsync)
		{
			try
			{
				ConvoObject result = future.get(30, TimeUnit.SECONDS);
				successListner.onResponse(result);
			} catch (InterruptedException e) {
				Log.w(this.getClass().getSimpleName(), e.getMessage(), e);
			} catch (ExecutionException e) {
				errorListner.onErrorResponse((VolleyError) e.getCause());
				Log.w(this.getClass().getSimpleName(), e.getMessage(), e);
			} catch (TimeoutException e) {
				Log.w(this.getClass().getSimpleName(), e.getMessage(), e);
			}
		}

	}

	/**
	 * Affects only requests in the two queues; entries in pendingRequests are left as they are.
	 */
	public void cancelRequest(Integer tag)
	{
		Log.d(LOG_TAG, "Cancelling request " + tag);
		volleyRequestQueue.cancelAll(tag);
		nonRetryRequestQueue.cancelAll(tag);
	}

	/**
	 * Duplicates are kept, so a listener registered twice gets onBadAuth twice, and
	 * unregisterCallbacks removes one copy.
	 */
	public void registerCallbacks(ServerManagerCallback callback)
	{
		registeredListeners.add(callback);
	}

	public void unregisterCallbacks(ServerManagerCallback callback)
	{
		registeredListeners.remove(callback);
	}
}
