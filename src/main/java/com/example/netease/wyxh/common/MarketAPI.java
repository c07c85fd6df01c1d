/*
 * Builds and starts the network requests of a market client: each public static method fills a
 * fresh xUtils RequestParams with the values its endpoint expects, then hands it to a new
 * ApiAsyncTask together with an action number and the caller's listener, and starts that task with
 * execute(). The action numbers are the ACTION_ constants, whose values run from 0 to 29 in the
 * same order as the thirty addresses in API_URLS, so a number and an address share a position. The
 * methods keep no state of their own and return as soon as the task is started; nothing in them
 * requires one call to come before another. Comment, report, product-detail and update calls put
 * their values in the request body; the other calls that send values use the query string.
 */
package com.example.netease.wyxh.common;

import android.content.Context;

import com.example.netease.wyxh.common.ApiAsyncTask.ApiRequestListener;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.evenbus.CommentEvent;
import com.example.netease.wyxh.evenbus.ReportEvent;
import com.lidroid.xutils.http.RequestParams;

/**
 * Holds no instance state; every member is static, so callers use it without creating an object.
 */
public class MarketAPI {
    /**
     * API_HOST_JAVA and every entry of API_URLS are built from this root by string concatenation
     * at class load, so changing it moves every endpoint at once.
     */
    public static final String API_BASE_URL = "http://api.market.example/";
    public static final String API_HOST_JAVA = API_BASE_URL + "v3/api/";
    /**
     * The position in this array is the action number: entry 0 is the app detail address for
     * ACTION_GET_APP_DETAIL = 0, and entry 29 is the report address for ACTION_POST_REPORT_ADD =
     * 29. Inserting or removing an entry shifts every later address away from its constant, so
     * this list and the constants must be edited together. It is package-private, so only code in
     * this package reads it.
     */
    static final String[] API_URLS = new String[] { API_HOST_JAVA + "app.php?m=Detail",
            API_HOST_JAVA + "getRecommendProducts",
            API_HOST_JAVA + "getProductDetail", API_HOST_JAVA + "hindex.php?m=Home",
            API_HOST_JAVA + "search.php?m=keywords", // 4
            API_HOST_JAVA + "hindex.php?m=More", API_HOST_JAVA + "special.php?m=Home",
            API_HOST_JAVA + "info.php?m=Home",
            API_HOST_JAVA + "essential.php?m=Home", API_HOST_JAVA + "app.php?m=Home",
            API_HOST_JAVA + "app.php?m=More", API_HOST_JAVA + "app.php?m=Category",
            API_HOST_JAVA + "app.php?m=More", API_HOST_JAVA + "app.php?m=New", API_HOST_JAVA + "game.php?m=Home",
            API_HOST_JAVA + "game.php?m=More",
            API_HOST_JAVA + "game.php?m=Category", API_HOST_JAVA + "game.php?m=More", API_HOST_JAVA + "game.php?m=New",
            API_HOST_JAVA + "sindex.php?m=Home", API_HOST_JAVA + "update.php?m=Home",
            API_HOST_JAVA + "special.php?m=More", API_HOST_JAVA + "category.php?m=More", API_HOST_JAVA + "info.php?m=More",
            API_HOST_JAVA + "search.php?m=Home", API_HOST_JAVA + "search.php?m=searchlist",
            API_HOST_JAVA + "search.php?m=hots", API_HOST_JAVA + "comment.php?m=add", API_HOST_JAVA + "comment.php?m=list",
            API_HOST_JAVA + "jubao.php?m=add" };

    /**
     * The values are indexes into API_URLS and do not follow declaration order:
     * ACTION_GET_APP_DETAIL is 0 though it is declared third. Each value from 0 to 29 appears
     * exactly once.
     */
    public static final int ACTION_GET_RECOMMEND_PRODUCTS = 1;
    public static final int ACTION_GET_PRODUCT_DETAIL = 2;
    public static final int ACTION_GET_APP_DETAIL = 0;
    public static final int ACTION_GET_HOME_RECOMMEND = 3;

    public static final int ACTION_GET_SEARCH_KEYWORDS = 4;
    public static final int ACTION_GET_HOME_MORE = 5;
    public static final int ACTION_GET_HOME_MORE_FRESH_SPECIAL = 6;
    public static final int ACTION_GET_HOME_INDEX_INFO = 7; // 首页攻略类入口
    public static final int ACTION_GET_HOME_INDEX_ESSENTIAL = 8; // 首页必备按钮入口
    public static final int ACTION_GET_APP_HOME_INDEX = 9; // 应用首页
    public static final int ACTION_GET_APP_HOME_MORE = 10; // 应用首页更多
    public static final int ACTION_GET_APP_HOME_CATEGORY = 11; // 应用首页分类
    public static final int ACTION_GET_APP_HOME_RANK = 12; // 应用首页排行
    public static final int ACTION_GET_APP_HOME_NEW = 13; // 应用首页更多新上的应用
    public static final int ACTION_GET_GAME_HOME_INDEX = 14; // 游戏首页
    public static final int ACTION_GET_GAME_HOME_MORE = 15; // 游戏首页更多
    public static final int ACTION_GET_GAME_HOME_CATEGORY = 16; // 游戏首页分类
    public static final int ACTION_GET_GAME_HOME_RANK = 17; // 游戏首页排行
    public static final int ACTION_GET_GAME_HOME_NEW = 18; // 游戏首页更多新上的应用
    public static final int ACTION_GET_SEARCH_INDEX = 19;
    public static final int ACTION_GET_APP_UPDATE = 20;
    public static final int ACTION_GET_SPECIAL_MORE = 21; // 专题更多
    public static final int ACTION_GET_CATEGORY_MORE = 22; // 分类更多
    public static final int ACTION_GET_INFO_MORE = 23; // 攻略
    public static final int ACTION_GET_SEARCH_HOME = 24; // 搜索首页
    public static final int ACTION_GET_SEARCH_LIST = 25;
    public static final int ACTION_GET_SEARCH_HINT = 26;
    public static final int ACTION_POST_COMMENT_ADD = 27;
    public static final int ACTION_GET_COMMENT_LIST = 28;
    public static final int ACTION_POST_REPORT_ADD = 29;

    /**
     * Posts a comment for the app in ce, with every value in the request body rather than the URL.
     */
    public static void addComment(Context context, ApiRequestListener listener, CommentEvent ce) {
        RequestParams params = new RequestParams();
        // The app id and the like flag are turned into text with String.valueOf before sending.
        params.addBodyParameter("id", String.valueOf(ce.getAppid()));
        // type is fixed at "0" here, and getCommentList sends the same type "0" when reading the
        // list back, so the two calls stay matched.
        params.addBodyParameter("type", "0");
        params.addBodyParameter("parent_id", "0");
        params.addBodyParameter("is_like", String.valueOf(ce.getIslike()));
        params.addBodyParameter("comment", ce.getContent());
        // The poster's name is not taken from ce. It is read from the user held by UserConfig at
        // the moment of the call, so it reflects whoever is set there then.
        params.addBodyParameter("user", UserConfig.getUser().getNickname());
        // The task is started and the method returns at once; the listener is passed to the task
        // and is not called here.
        new ApiAsyncTask(context, ACTION_POST_COMMENT_ADD, listener, params).execute();
    }

    /**
     * Sends an error report for an app. Unlike addComment, the user name and uid come from re
     * itself, not from UserConfig.
     */
    public static void addReport(Context context, ApiRequestListener listener, ReportEvent re) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("appid", String.valueOf(re.getAppid()));
        // This is fixed at "1", where the comment calls send "0".
        params.addBodyParameter("type", "1");
        params.addBodyParameter("jiucuotext", re.getMessage());
        params.addBodyParameter("uid", String.valueOf(re.getUid()));
        params.addBodyParameter("username", re.getUsername());
        params.addBodyParameter("errors", re.getErrors());
        new ApiAsyncTask(context, ACTION_POST_REPORT_ADD, listener, params).execute();
    }

    public static void submitAllInstalledApps(Context context) {
    }

    /**
     * Reads one page of comments for appid. Both numbers go into the query string as decimal text,
     * so appid 57 with startPosition 2 gives id=57 and p=2.
     */
    public static void getCommentList(Context context, ApiRequestListener listener, int appid, int startPosition) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", String.valueOf(appid));
        params.addQueryStringParameter("type", "0");
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_COMMENT_LIST, listener, params).execute();
    }

    /**
     * Like getSearchHots, getSearchHome and the other calls without parameters, this sends an
     * empty RequestParams, so the request carries only what its address in API_URLS already holds.
     */
    public static void getSearchIndex(Context context, ApiRequestListener listener) {
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, ACTION_GET_SEARCH_INDEX, listener, params).execute();
    }

    /**
     * q goes into the query string as given; no trimming or empty check happens here, so an empty
     * q is sent unchanged.
     */
    public static void getSearchKeywords(Context context, ApiRequestListener listener, String q) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("q", q);
        new ApiAsyncTask(context, ACTION_GET_SEARCH_KEYWORDS, listener, params).execute();
    }

    public static void getSearchHots(Context context, ApiRequestListener listener) {
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, ACTION_GET_SEARCH_HINT, listener, params).execute();
    }

    public static void getSearchHome(Context context, ApiRequestListener listener) {
        RequestParams params = new RequestParams();

        new ApiAsyncTask(context, ACTION_GET_SEARCH_HOME, listener, params).execute();
    }

    /**
     * Pairs the search text with the paging value p, which every paged call in this class sends
     * under the same name and in decimal form.
     */
    public static void getSearchList(Context context, ApiRequestListener listener, String q, int startPosition) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("q", q);
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_SEARCH_LIST, listener, params).execute();
    }

    /**
     * 获取首页数据
     * 
     * @param context
     * @param listener
     */
    public static void getHomeRecommend(Context context, ApiRequestListener listener) {
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, ACTION_GET_HOME_RECOMMEND, listener, params).execute();
    }

    /**
     * 获取更多的数据
     * 
     * @param context
     * @param listener
     */
    public static void getHomeMore(Context context, ApiRequestListener listener, int startPosition) {
        // The paging value is sent as p, so startPosition 3 becomes p=3.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_HOME_MORE, listener, params).execute();
    }

    /**
     * 获取各模块下更多的数据
     * 
     * @param context
     * @param listener
     */
    public static void getActionData(Context context, int action, ApiRequestListener listener, int startPosition) {
        // The caller supplies the action, so this one method serves every paged list. The number
        // is passed through unchecked and should be one of the ACTION_ constants above.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, action, listener, params).execute();
    }

    /**
     * 获取首页更多精品专题
     * 
     * @param context
     * @param listener
     */
    public static void getHomeSpecial(Context context, ApiRequestListener listener, int startPosition) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_HOME_MORE_FRESH_SPECIAL, listener, params).execute();
    }

    /**
     * 精选专题更多
     * 
     * @param context
     * @param listener
     * @param sid
     */
    public static void getSpecialMore(Context context, ApiRequestListener listener, int sid, int startPosition) {
        // sid is sent under the parameter name area_id, alongside p.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("area_id", String.valueOf(sid));
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_SPECIAL_MORE, listener, params).execute();
    }

    /**
     * 分类更多
     * 
     * @param context
     * @param listener
     * @param cid
     */
    public static void getCategoryMore(Context context, ApiRequestListener listener, int cid, int startPosition) {
        // cid is sent as cid alongside p, so cid 12 with startPosition 1 gives cid=12 and p=1.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cid", String.valueOf(cid));
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_CATEGORY_MORE, listener, params).execute();
    }

    /**
     * 首页攻略
     * 
     * @param context
     * @param listener
     */
    public static void getHomeInfo(Context context, ApiRequestListener listener) {
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, ACTION_GET_HOME_INDEX_INFO, listener, params).execute();
    }

    /**
     * 攻略更多
     * 
     * @param context
     * @param listener
     * @param cid
     */
    public static void getInfoMore(Context context, ApiRequestListener listener, int cid, int startPosition) {
        // Builds the same cid and p pair as getCategoryMore but uses the info-more action, so only
        // the action number tells the two requests apart.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cid", String.valueOf(cid));
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, ACTION_GET_INFO_MORE, listener, params).execute();
    }

    /**
     * 首页必备按钮入口
     * 
     * @param context
     * @param listener
     */
    public static void getHomeEssential(Context context, ApiRequestListener listener) {
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, ACTION_GET_HOME_INDEX_ESSENTIAL, listener, params).execute();
    }

    /**
     * 应用或者游戏的首页
     * 
     * @param context
     * @param listener
     */
    public static void getHome(Context context, int action, ApiRequestListener listener) {
        // getHome and getCategory build identical empty requests. Only the caller's action, such
        // as ACTION_GET_APP_HOME_INDEX or ACTION_GET_GAME_HOME_INDEX, tells app pages from game
        // pages.
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, action, listener, params).execute();
    }

    /**
     * 应用或者游戏更多的数据
     * 
     * @param context
     * @param listener
     */
    public static void getMore(Context context, int action, ApiRequestListener listener, int startPosition) {
        // getMore, getRank and getNew build the same request as getActionData, holding only p; the
        // caller's action number alone chooses the list.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, action, listener, params).execute();
    }

    /**
     * 应用或者游戏的分类
     * 
     * @param context
     * @param listener
     */
    public static void getCategory(Context context, int action, ApiRequestListener listener) {
        // Pass ACTION_GET_APP_HOME_CATEGORY or ACTION_GET_GAME_HOME_CATEGORY; no paging value is
        // sent.
        RequestParams params = new RequestParams();
        new ApiAsyncTask(context, action, listener, params).execute();
    }

    /**
     * 应用或者游戏的排行
     * 
     * @param context
     * @param listener
     */
    public static void getRank(Context context, int action, ApiRequestListener listener, int startPosition) {
        // Paged in the same way as getMore; pass ACTION_GET_APP_HOME_RANK or
        // ACTION_GET_GAME_HOME_RANK for the two ranking lists.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, action, listener, params).execute();
    }

    /**
     * 应用或者游戏的最新应用
     * 
     * @param context
     * @param listener
     */
    public static void getNew(Context context, int action, ApiRequestListener listener, int startPosition) {
        // Pass ACTION_GET_APP_HOME_NEW or ACTION_GET_GAME_HOME_NEW; startPosition is sent as p.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("p", String.valueOf(startPosition));
        new ApiAsyncTask(context, action, listener, params).execute();
    }

    /**
     * 获取应用详情
     * 
     * @param context
     * @param listener
     * @param aid
     *            运营app唯一id
     */
    public static void getAppDetail(Context context, ApiRequestListener listener, int aid) {
        // aid is sent as id in the query string, the same parameter name the comment calls use for
        // the app.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", String.valueOf(aid));
        new ApiAsyncTask(context, ACTION_GET_APP_DETAIL, listener, params).execute();
    }

    /**
     * 获取一个指定的应用的组合资源
     * 
     * @param context
     * @param listener
     */
    public static void getProductDetailWithId(Context context, ApiRequestListener listener, int dlVersion, String pId,
            String sourceType) {
        // Unlike getAppDetail, this call sends its values in the request body.
        RequestParams params = new RequestParams();
        // The local version number is sent as a decimal string under local_version, while pId and
        // sourceType are sent unchanged.
        params.addBodyParameter("local_version", String.valueOf(dlVersion));
        params.addBodyParameter("p_id", pId);
        params.addBodyParameter("source_type", sourceType);
        new ApiAsyncTask(context, ACTION_GET_PRODUCT_DETAIL, listener, params).execute();
    }

    public static void getUpdateApp(Context context, ApiRequestListener listener, String updates) {

        RequestParams params = new RequestParams();
        // updates is sent as a single body value exactly as the caller built it; this method does
        // not combine or encode several apps into it.
        params.addBodyParameter("updates", updates);
        new ApiAsyncTask(context, ACTION_GET_APP_UPDATE, listener, params).execute();
    }
}
