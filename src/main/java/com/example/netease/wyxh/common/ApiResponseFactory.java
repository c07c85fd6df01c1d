/*
 * Turns the body of a successful API response into a typed entity and marks every app it carries
 * with its local download and install state. getResponse reads the body as a string and picks a
 * parser by action number; many list-style actions share parseHomeMore. Each parser decodes JSON
 * with fastjson and returns null on null input or on any exception, which ApiAsyncTask reports as
 * BUSINESS_ERROR. Parsers whose entities hold SimpleAppModel lists pass each list through
 * getInstallAppsFlag. That method reads installed apps, pending updates and the download list from
 * Session, then writes state onto the models in place.
 */
package com.example.netease.wyxh.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleCategoryModel;
import com.example.netease.wyxh.model.SimpleSpecialModel;
import com.example.netease.wyxh.network.entity.AppDetailEntity;
import com.example.netease.wyxh.network.entity.AppIndexEntity;
import com.example.netease.wyxh.network.entity.CommentListEntity;
import com.example.netease.wyxh.network.entity.HomeIndexEntity;
import com.example.netease.wyxh.network.entity.MsgEntity;
import com.example.netease.wyxh.network.entity.SearchHomeEntity;
import com.example.netease.wyxh.network.entity.SearchIndexEntity;
import com.example.netease.wyxh.network.entity.SimpleAppListEntity;
import com.example.netease.wyxh.network.entity.SimpleCategoryListEntity;
import com.example.netease.wyxh.network.entity.SimpleInfoCateListEntity;
import com.example.netease.wyxh.network.entity.SimpleInfoListEntity;
import com.example.netease.wyxh.network.entity.SimpleKeywordEntity;
import com.example.netease.wyxh.network.entity.SimpleSpecialListEntity;
import com.example.netease.wyxh.network.entity.UpdateEntity;
import com.example.netease.wyxh.util.Logger;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiResponseFactory {

	private final static String TAG = "ApiResponseFactory";

	/**
	 * Returns null for any action the switch does not handle, and the log line then shows an empty
	 * method name.
	 */
	public static Object getResponse(Context context, int requestAction,
			ResponseStream response) {
		Object result = null;
		String responseStr = null;
		try {
			// A read failure leaves responseStr null, and every parser returns null for null
			// input, so the caller reports BUSINESS_ERROR.
			responseStr = response.readString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String method = "";

		switch (requestAction) {
		// app
		case MarketAPI.ACTION_GET_APP_DETAIL:
			method = "ACTION_GET_APP_DETAIL";
			result = parseAppDetail(context, responseStr);
			break;

		// 主页
		case MarketAPI.ACTION_GET_HOME_RECOMMEND:
			method = "ACTION_GET_HOME_RECOMMEND";
			result = parseHomeRecommend(context, responseStr);
			break;

		// 搜索入口
		case MarketAPI.ACTION_GET_SEARCH_KEYWORDS:
			method = "ACTION_GET_SEARCH_KEYWORDS";
			result = parseKeyword(context, responseStr);
			break;

		// 首页分页
		case MarketAPI.ACTION_GET_HOME_MORE:
			method = "ACTION_GET_HOME_MORE";
			result = parseHomeMore(context, responseStr);
			break;
		// 首页更多精品专题
		case MarketAPI.ACTION_GET_HOME_MORE_FRESH_SPECIAL:
			method = "ACTION_GET_HOME_MORE_FRESH_SPECIAL";
			result = parseHomeSpecial(context, responseStr);
			break;
		// 资讯
		case MarketAPI.ACTION_GET_HOME_INDEX_INFO:
			method = "ACTION_GET_HOME_INDEX_INFO";
			result = parseHomeInfo(context, responseStr);
			break;
		// The essential section reuses the plain app-list parser, so its body has to decode as
		// SimpleAppListEntity.
		case MarketAPI.ACTION_GET_HOME_INDEX_ESSENTIAL:
			method = "ACTION_GET_HOME_INDEX_ESSENTIAL";
			result = parseHomeMore(context, responseStr);
			break;

		// APP_
		case MarketAPI.ACTION_GET_APP_HOME_INDEX:
			// App and game index pages share AppIndexEntity; only the top-level app list is
			// flagged.
			method = "ACTION_GET_APP_HOME_INDEX";
			result = parseHomeEssential(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_APP_HOME_MORE:
			method = "ACTION_GET_APP_HOME_MORE";
			result = parseHomeMore(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_APP_HOME_CATEGORY:
			method = "ACTION_GET_APP_HOME_CATEGORY";
			result = parseCategory(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_APP_HOME_RANK:
			method = "ACTION_GET_APP_HOME_RANK";
			result = parseHomeMore(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_APP_HOME_NEW:
			method = "ACTION_GET_APP_HOME_NEW";
			result = parseHomeMore(context, responseStr);
			break;

		// GAME_
		case MarketAPI.ACTION_GET_GAME_HOME_INDEX:
			method = "ACTION_GET_GAME_HOME_INDEX";
			result = parseHomeEssential(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_GAME_HOME_MORE:
			method = "ACTION_GET_GAME_HOME_MORE";
			result = parseHomeMore(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_GAME_HOME_CATEGORY:
			method = "ACTION_GET_GAME_HOME_CATEGORY";
			result = parseCategory(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_GAME_HOME_RANK:
			method = "ACTION_GET_GAME_HOME_RANK";
			result = parseHomeMore(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_GAME_HOME_NEW:
			method = "ACTION_GET_GAME_HOME_NEW";
			result = parseHomeMore(context, responseStr);
			break;

		// 搜索
		case MarketAPI.ACTION_GET_SEARCH_INDEX:
			method = "ACTION_GET_SEARCH_INDEX";
			result = parseSearchIndex(context, responseStr);
			break;

		// 升级接口
		case MarketAPI.ACTION_GET_APP_UPDATE:
			// Of the three POST actions, this one is parsed into its own entity; comment posting
			// and reporting both decode into MsgEntity.
			method = "ACTION_GET_APP_UPDATE";
			result = parseUpdate(context, responseStr);
			break;

		// 精品专题分页
		case MarketAPI.ACTION_GET_SPECIAL_MORE:
			method = "ACTION_GET_SPECIAL_MORE";
			result = parseHomeMore(context, responseStr);
			break;
		// 热门分类
		case MarketAPI.ACTION_GET_CATEGORY_MORE:
			method = "ACTION_GET_CATEGORY_MORE";
			result = parseHomeMore(context, responseStr);
			break;

		// 资讯分页
		case MarketAPI.ACTION_GET_INFO_MORE:
			method = "ACTION_GET_INFO_MORE";
			result = parseInfo(context, responseStr);
			break;

		// 搜索主页
		case MarketAPI.ACTION_GET_SEARCH_HOME:
			method = "ACTION_GET_SEARCH_HOME";
			result = parseSearchHome(context, responseStr);
			break;
		case MarketAPI.ACTION_GET_SEARCH_LIST:
			method = "ACTION_GET_SEARCH_LIST";
			result = parseHomeMore(context, responseStr);
			break;
		// 搜索 keyword的提示
		case MarketAPI.ACTION_GET_SEARCH_HINT:
			method = "ACTION_GET_SEARCH_HINT";
			result = parseKeyword(context, responseStr);
			break;

		// 发布评论
		case MarketAPI.ACTION_POST_COMMENT_ADD:
			method = "ACTION_POST_COMMENT_ADD";
			result = parseResult(context, responseStr);
			break;

		// 获取评论列表
		case MarketAPI.ACTION_GET_COMMENT_LIST:
			method = "ACTION_GET_COMMENT_LIST";
			result = parseComment(context, responseStr);
			break;
		// 举报
		case MarketAPI.ACTION_POST_REPORT_ADD:
			method = "ACTION_POST_REPORT_ADD";
			result = parseResult(context, responseStr);
			break;
		}

		// method is used only in this log line; the text logged for a result comes from that
		// entity's own toString.
		if (result != null) {
			Logger.d(method + "'s Response is : " + result.toString());
		} else {
			Logger.d(method + "'s Response is null");
		}
		return result;
	}

	/**
	 * Mutates the given models in place and returns nothing. Session data is read again on every
	 * call, so a response holding several lists reads it once per list.
	 */
	public static void getInstallAppsFlag(Context context,
			List<SimpleAppModel> installApps) {
		Session session = Session.get(context);
		ArrayList<String> installedApps = session.getInstalledApps();
		HashMap<String, DownloadInfo> downloaded = new HashMap<String, DownloadInfo>();
		HashMap<String, DownloadInfo> downloading = new HashMap<String, DownloadInfo>();
		HashMap<String, DownloadInfo> downloadstop = new HashMap<String, DownloadInfo>();
		HashMap<String, SimpleAppModel> updateApps = session
				.getUpdateList();
		downloaded.clear();
		downloading.clear();

		List<DownloadInfo> downLoadList = session.getDownloadManager()
				.getDownloadInfoList();
		// Download states are bucketed by package name. If two entries share a package name, the
		// later one in the list replaces the earlier in its bucket. States other than SUCCESS,
		// CANCELLED, FAILURE and LOADING are not recorded.
		for (DownloadInfo downloadInfo : downLoadList) {
			if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
				downloaded.put(downloadInfo.getPackageName(), downloadInfo);
			} else if (downloadInfo.getState() == HttpHandler.State.CANCELLED
					|| downloadInfo.getState() == HttpHandler.State.FAILURE) {
				// FAILURE joins CANCELLED in this bucket, so the loop below marks a failed
				// download as CANCELLED.
				downloadstop.put(downloadInfo.getPackageName(), downloadInfo);
			} else if (downloadInfo.getState() == HttpHandler.State.LOADING) {
				downloading.put(downloadInfo.getPackageName(), downloadInfo);
			}
		}

		// Download matches are checked in the order finished, stopped, loading. A model with no
		// match keeps whatever did and httpState it already had.
		for (SimpleAppModel simpleAppModel : installApps) {
			if (downloaded.containsKey(simpleAppModel.getApp_bid())) {
				DownloadInfo info = downloaded.get(simpleAppModel.getApp_bid());
				simpleAppModel.setDid(info.getId());
				simpleAppModel.setHttpState(HttpHandler.State.SUCCESS);
			} else if (downloadstop.containsKey(simpleAppModel.getApp_bid())) {
				DownloadInfo info = downloadstop.get(simpleAppModel.getApp_bid());
				simpleAppModel.setDid(info.getId());
				simpleAppModel.setHttpState(HttpHandler.State.CANCELLED);
			} else if (downloading.containsKey(simpleAppModel.getApp_bid())) {
				DownloadInfo info = downloading.get(simpleAppModel.getApp_bid());
				simpleAppModel.setDid(info.getId());
				simpleAppModel.setHttpState(HttpHandler.State.LOADING);
			} 
			// Install state is always rewritten, and the update check runs after it. For example,
			// an app whose bid is both in installedApps and in updateApps is first set to
			// STATUS_INSTALLED, then overwritten with STATUS_UPDATE.
			if (installedApps.contains(simpleAppModel.getApp_bid())) {
				simpleAppModel.setState(Constants.STATUS_INSTALLED);
			}else {
				simpleAppModel.setState(Constants.STATUS_NORMAL);
			} 
			if (updateApps.containsKey(simpleAppModel.getApp_bid())) {
				simpleAppModel.setState(Constants.STATUS_UPDATE);
			}
		}
	}

	/**
	 * Any exception after decoding discards the whole entity by resetting response to null. One
	 * example is a null relates list reaching the loop in getInstallAppsFlag.
	 */
	private static AppDetailEntity parseAppDetail(Context context, String result) {
		AppDetailEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result, AppDetailEntity.class);
				getInstallAppsFlag(context, response.getRelates());
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * Flags apps, games and the apps of each special in turn; a missing list at any step throws,
	 * and the catch returns null for the whole page.
	 */
	private static HomeIndexEntity parseHomeRecommend(Context context,
			String result) {
		HomeIndexEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result, HomeIndexEntity.class);
				List<SimpleAppModel> apps = response.getApps();
				getInstallAppsFlag(context, apps);
				apps = response.getGames();
				getInstallAppsFlag(context, apps);
				List<SimpleSpecialModel> slist = response.getSpecials();
				for (SimpleSpecialModel simpleSpecialModel : slist) {
					apps = simpleSpecialModel.getApps();
					getInstallAppsFlag(context, apps);
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	private static AppIndexEntity parseHomeEssential(Context context,
			String result) {
		AppIndexEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result, AppIndexEntity.class);
				getInstallAppsFlag(context, response.getApps());
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * Each special's own app list is flagged, so the specials list and every nested app list must
	 * be present or the page parses to null.
	 */
	private static SimpleSpecialListEntity parseHomeSpecial(Context context,
			String result) {
		SimpleSpecialListEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result,
						SimpleSpecialListEntity.class);
				for (SimpleSpecialModel simpleSpecialModel : response
						.getSpecials()) {
					getInstallAppsFlag(context, simpleSpecialModel.getApps());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * No app lists are flagged here. If parseObject throws, response is never assigned, so null
	 * comes back without an explicit reset.
	 */
	private static SimpleInfoCateListEntity parseHomeInfo(Context context,
			String result) {
		SimpleInfoCateListEntity response = null;
		try {
			if (result != null)
				response = JSON.parseObject(result,
						SimpleInfoCateListEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private static SimpleInfoListEntity parseInfo(Context context, String result) {
		SimpleInfoListEntity response = null;
		try {
			if (result != null)
				response = JSON.parseObject(result, SimpleInfoListEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Shared by most paged list actions, including rank, new, search list and category pages; only
	 * the top-level apps list gets install and download flags.
	 */
	private static SimpleAppListEntity parseHomeMore(Context context,
			String result) {
		SimpleAppListEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result, SimpleAppListEntity.class);
				getInstallAppsFlag(context, response.getApps());
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * Apps are flagged per category, so each category needs its nested app list or the whole
	 * result becomes null.
	 */
	private static SimpleCategoryListEntity parseCategory(Context context,
			String result) {
		SimpleCategoryListEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result,
						SimpleCategoryListEntity.class);
				List<SimpleCategoryModel> list = response.getCategorys();
				for (SimpleCategoryModel model : list) {
					getInstallAppsFlag(context, model.getApps());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * Both the hot list and the keyword list are lists of SimpleAppModel, and each gets install
	 * and download flags.
	 */
	private static SearchIndexEntity parseSearchIndex(Context context,
			String result) {
		SearchIndexEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result, SearchIndexEntity.class);
				getInstallAppsFlag(context, response.getHots());
				getInstallAppsFlag(context, response.getKeywords());
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * Flags apps, then games; an exception on games discards the already flagged apps along with
	 * the entity.
	 */
	private static SearchHomeEntity parseSearchHome(Context context,
			String result) {
		SearchHomeEntity response = null;
		if (result != null) {
			try {
				response = JSON.parseObject(result, SearchHomeEntity.class);
				List<SimpleAppModel> apps = response.getApps();
				getInstallAppsFlag(context, apps);
				apps = response.getGames();
				getInstallAppsFlag(context, apps);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		}
		return response;
	}

	/**
	 * Used for both search keywords and search hints, so both bodies decode into
	 * SimpleKeywordEntity; no app flags are set.
	 */
	private static SimpleKeywordEntity parseKeyword(Context context,
			String result) {
		SimpleKeywordEntity response = null;
		try {
			if (result != null)
				response = JSON
						.parseObject(result, SimpleKeywordEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Besides null, an empty body is also rejected here and returns null without calling the
	 * parser; a decode failure leaves response null.
	 */
	private static UpdateEntity parseUpdate(Context context, String result) {
		UpdateEntity response = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			System.err.println("---------------------------------" + result);
			try {
				response = JSON.parseObject(result, UpdateEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Comment lists carry no app models, so nothing is flagged; a decode failure leaves response
	 * null.
	 */
	private static CommentListEntity parseComment(Context context, String result) {
		CommentListEntity response = null;
		try {
			if (result != null)
				response = JSON
						.parseObject(result, CommentListEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Shared by comment posting and reporting, so both replies must decode as MsgEntity; a decode
	 * failure leaves response null.
	 */
	private static MsgEntity parseResult(Context context, String result) {
		MsgEntity response = null;
		try {
			if (result != null)
				response = JSON.parseObject(result, MsgEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private static HashMap<String, Object> parseProductList(Context context,
			String responseStr, boolean onlyInstalled) {
		return null;
	}
}
