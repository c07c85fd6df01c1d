/*
 * Runs one API request off the main thread and hands the outcome to an ApiRequestListener on the
 * main thread. The action number picks the URL from MarketAPI.API_URLS. It also decides whether
 * the request goes out as GET or POST, and whether the parsed result is read from and written to
 * the shared ResponseCacheManager. doInBackground returns either a parsed response object or an
 * Integer code: a non-200 HTTP status, TIMEOUT_ERROR or BUSINESS_ERROR. onPostExecute sends an
 * Integer other than 200 to onError and anything else to onSuccess.
 */
package com.example.netease.wyxh.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.example.netease.wyxh.util.Logger;
import com.example.netease.wyxh.util.MD5;
import com.example.netease.wyxh.util.MarketUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class ApiAsyncTask extends AsyncTask<Void, Void, Object> {
	public static final int SC_XML_PARAMS_ERROR = 423;
	public static final int SC_XML_ERROR = 422;
	public static final int SC_ENCODE_ERROR = 427;
	public static final int SC_SERVER_DB_ERROR = 520;
	public static final int SC_DATA_NOT_EXIST = 225;

	public static final int SC_ILLEGAL_USER_AGENT = 421;
	public static final int SC_ILLEGAL_COMMENT = 232;

	/**
	 * TIMEOUT_ERROR is also what doInBackground returns when no network is available, before any
	 * cache lookup is tried.
	 */
	public static final int TIMEOUT_ERROR = 600; // client time out
	public static final int BUSINESS_ERROR = 610; // response logic error

	// 定义GET请求的接口的数组
	public static ArrayList<Integer> S_GET_REQUESTS = new ArrayList<Integer>();
	static {
		// Membership here selects HttpMethod.GET in doInBackground; if an action were in both
		// lists, the GET check runs first and wins.
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_APP_DETAIL);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_HOME_RECOMMEND);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_SEARCH_KEYWORDS);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_HOME_MORE);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_PRODUCT_DETAIL);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_RECOMMEND_PRODUCTS);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_HOME_MORE_FRESH_SPECIAL);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_HOME_INDEX_INFO);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_HOME_INDEX_ESSENTIAL);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_APP_HOME_INDEX);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_APP_HOME_MORE);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_APP_HOME_CATEGORY);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_APP_HOME_RANK);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_APP_HOME_NEW);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_GAME_HOME_INDEX);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_GAME_HOME_MORE);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_GAME_HOME_CATEGORY);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_GAME_HOME_RANK);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_GAME_HOME_NEW);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_SEARCH_INDEX);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_SPECIAL_MORE);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_CATEGORY_MORE);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_INFO_MORE);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_SEARCH_HOME);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_SEARCH_LIST);
		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_SEARCH_HINT);

		S_GET_REQUESTS.add(MarketAPI.ACTION_GET_COMMENT_LIST);
	}

	// 定义POST请求的接口的数组
	public static ArrayList<Integer> S_POST_REQUESTS = new ArrayList<Integer>();
	static {
		// ACTION_GET_APP_UPDATE is sent as POST whatever its name says, because the method depends
		// only on membership in these lists.
		S_POST_REQUESTS.add(MarketAPI.ACTION_GET_APP_UPDATE);
		S_POST_REQUESTS.add(MarketAPI.ACTION_POST_COMMENT_ADD);
		S_POST_REQUESTS.add(MarketAPI.ACTION_POST_REPORT_ADD);

	}

	private static ArrayList<Integer> UCENTER_API = new ArrayList<Integer>();

	// 定义不需要缓存的接口的数组
	public static ArrayList<Integer> API_NO_CACHE_MAP = new ArrayList<Integer>();
	static {
		// Actions listed here skip both the cache lookup before sending and the cache write after
		// parsing, so every call reaches the server. Other actions are served from the cache when
		// an entry exists under the MD5 of URL plus query string.
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_APP_DETAIL);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_HOME_MORE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_HOME_MORE_FRESH_SPECIAL);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_HOME_INDEX_INFO);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_HOME_INDEX_ESSENTIAL);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_APP_HOME_MORE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_APP_HOME_RANK);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_APP_HOME_NEW);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_GAME_HOME_MORE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_GAME_HOME_RANK);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_GAME_HOME_NEW);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_SPECIAL_MORE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_CATEGORY_MORE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_INFO_MORE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_APP_UPDATE);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_SEARCH_LIST);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_SEARCH_KEYWORDS);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_POST_COMMENT_ADD);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_GET_COMMENT_LIST);
		API_NO_CACHE_MAP.add(MarketAPI.ACTION_POST_REPORT_ADD);

	}

	private Context mContext;
	private int mRequestAction;
	/**
	 * May be null, in which case onPostExecute drops the result without calling anything.
	 */
	private ApiRequestListener mHandler;
	private RequestParams mParameter;
	/**
	 * A new HttpUtils per task; sendSync blocks the background thread until the response arrives.
	 */
	private HttpUtils mClient;
	/**
	 * Process-wide singleton, so a response cached by one task is returned to later tasks that use
	 * the same URL and parameters.
	 */
	private ResponseCacheManager mResponseCache;

	/**
	 * Package-private, so tasks are built from within this package; requestAction must be a valid
	 * index into MarketAPI.API_URLS, or doInBackground throws ArrayIndexOutOfBoundsException.
	 */
	ApiAsyncTask(Context context, int requestAction,
			ApiRequestListener callBack, RequestParams parameter) {
		mContext = context;
		mRequestAction = requestAction;
		mHandler = callBack;
		mParameter = parameter;
		mResponseCache = ResponseCacheManager.getInstance();
		mClient = new HttpUtils();
	}

	@Override
	protected Object doInBackground(Void... params) {
		if (!MarketUtils.isNetworkAvailable(mContext)) {
			return TIMEOUT_ERROR;
		}

		String uri = MarketAPI.API_URLS[mRequestAction];
		String cacheKey = "";

		// 需要缓存的接口请求
		if (!API_NO_CACHE_MAP.contains(mRequestAction)) {
			try {
				// The key covers both URL and parameters, so the same action with a different page
				// or keyword gets its own cache entry.
				cacheKey = MD5.encryptMD5(uri + mParameter.getQueryString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Object response = mResponseCache.getResponse(cacheKey);// 取得缓存数据，考虑是否取成功
			// A hit returns the previously parsed object itself, skipping both the network and
			// ApiResponseFactory.
			if (response != null) {
				Logger.v("retrieve response from the cache");
				return response;
			}
		}

		ResponseStream response = null;
		try {
			// An action listed in neither S_GET_REQUESTS nor S_POST_REQUESTS sends nothing, leaves
			// response null and ends as BUSINESS_ERROR.
			if (S_GET_REQUESTS.contains(mRequestAction)) {// 发送GET请求
				response = mClient.sendSync(HttpRequest.HttpMethod.GET, uri, mParameter);
			} else if (S_POST_REQUESTS.contains(mRequestAction)) {// 发送POST请求
				response = mClient.sendSync(HttpRequest.HttpMethod.POST, uri, mParameter);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}

		// A thrown HttpException and an unsent request look the same past this point: both return
		// BUSINESS_ERROR.
		if (response == null) {
			return BUSINESS_ERROR;
		} else {
			System.err.println("-----------URL------------" + response.getRequestUrl());
		}

		int statusCode = response.getStatusCode();
		Logger.d("requestUrl " + uri + " statusCode: " + statusCode);

		// Non-200 statuses come back as a boxed Integer, which onPostExecute treats as an error
		// code.
		if (200 != statusCode) {
			return statusCode;
		}

		Object result = ApiResponseFactory.getResponse(mContext,
				mRequestAction, response);

		// Only a successfully parsed object is cached, so a parse failure does not fill the cache
		// entry that later lookups for the same key would read.
		if (result != null && !API_NO_CACHE_MAP.contains(mRequestAction)) {
			mResponseCache.putResponse(cacheKey, result);
		}
		if (result == null) {
			result = BUSINESS_ERROR;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object response) {
		// Results for a finishing Activity are dropped, so listeners do not update a screen that
		// is closing.
		if (mHandler == null
				|| (mContext instanceof Activity && ((Activity) mContext)
						.isFinishing())) {
			return;
		}

		if (response == null) {
			mHandler.onError(mRequestAction, BUSINESS_ERROR);
			return;
		}

		// an Integer result is a status code; only 200 counts as success
		if (response instanceof Integer) {
			if (!handleCommonError((Integer) response)) {
				mHandler.onError(mRequestAction, (Integer) response);
				return;
			}
		}

		mHandler.onSuccess(mRequestAction, response);
	}

	/**
	 * Returns true only for 200; every other code, including TIMEOUT_ERROR and BUSINESS_ERROR,
	 * counts as an error.
	 */
	private boolean handleCommonError(int errorType) {
		boolean result = true;
		switch (errorType) {
		case 200:
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Both callbacks run on the main thread through onPostExecute; errorCode is either an HTTP
	 * status or one of the client codes above.
	 */
	public interface ApiRequestListener {
		void onSuccess(int requestAction, Object response);

		void onError(int requestAction, int errorCode);
	}
}
