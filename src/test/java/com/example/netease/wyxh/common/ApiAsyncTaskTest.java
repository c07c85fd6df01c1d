/*
 * Tests ApiAsyncTask through MarketAPI calls: each request gets a Result listener, run waits until
 * onSuccess or onError fires, and the assertions read the action, response or error code it
 * recorded. A ProxySelector installed before each test records the URL of every connection, so
 * count shows how many requests went out for one API, and the previous selector is put back after
 * each test. Tests that edit the static sets S_GET_REQUESTS and API_NO_CACHE_MAP restore them in
 * finally blocks, so later tests see them unchanged.
 */
package com.example.netease.wyxh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.common.ApiAsyncTask.ApiRequestListener;
import com.example.netease.wyxh.network.entity.HomeIndexEntity;
import com.example.netease.wyxh.network.entity.SimpleKeywordEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ApiAsyncTaskTest extends MarketTestCase {

    /** Every URL the app's HTTP connections ask a proxy for: one per request sent. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private ProxySelector original;
    private Context context;

    @Before
    public void countRequests() {
        context = RuntimeEnvironment.getApplication();
        original = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add(uri.toString());
                // Handing each lookup to the previous selector keeps the usual routing, so
                // counting does not change where requests go.
                return original.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                original.connectFailed(uri, sa, e);
            }
        });
    }

    @After
    public void restoreProxySelector() {
        // Without this, the counting selector and its reference to this test's list would remain
        // the JVM-wide default for later tests.
        ProxySelector.setDefault(original);
    }

    @Test
    public void errorsReachOnErrorWithTheirCode() {
        // non-200: the stand-in answers 404 for an unknown app id
        Result r = run(l -> MarketAPI.getAppDetail(context, l, 999));
        assertEquals(MarketAPI.ACTION_GET_APP_DETAIL, r.action);
        assertEquals(Integer.valueOf(404), r.error);

        // an action in neither the GET nor the POST list sends nothing
        requests.clear();
        Integer action = MarketAPI.ACTION_GET_PRODUCT_DETAIL;
        // The finally block puts the action back even when the call or the wait throws, since the
        // set is static and shared with later tests.
        ApiAsyncTask.S_GET_REQUESTS.remove(action);
        try {
            r = run(l -> MarketAPI.getProductDetailWithId(context, l, 1, "1", "0"));
        } finally {
            ApiAsyncTask.S_GET_REQUESTS.add(action);
        }
        // BUSINESS_ERROR with no recorded URL shows that the task rejected the action before
        // connecting.
        assertEquals(Integer.valueOf(ApiAsyncTask.BUSINESS_ERROR), r.error);
        assertEquals(0, requests.size());

        // no network: a timeout without a request
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        r = run(l -> MarketAPI.getHomeRecommend(context, l));
        assertEquals(Integer.valueOf(ApiAsyncTask.TIMEOUT_ERROR), r.error);
        assertEquals(0, requests.size());
    }

    @Test
    public void cacheableActionIsServedFromTheCacheAndNoCacheActionAsksAgain() {
        Result first = run(l -> MarketAPI.getHomeRecommend(context, l));
        Result second = run(l -> MarketAPI.getHomeRecommend(context, l));
        assertNull(second.error);
        assertTrue(second.response instanceof HomeIndexEntity);
        // assertSame requires the second home call to deliver the very object the first produced,
        // and only one hindex.php?m=Home URL may have been requested.
        assertSame(first.response, second.response);
        assertEquals(1, count("hindex.php?m=Home"));

        run(l -> MarketAPI.getAppDetail(context, l, 1));
        Result again = run(l -> MarketAPI.getAppDetail(context, l, 1));
        assertNull(again.error);
        // Two detail calls make two app.php?m=Detail requests, so this action is fetched each time
        // rather than cached.
        assertEquals(2, count("app.php?m=Detail"));

        // a cached action asked with other parameters asks again
        Integer hints = MarketAPI.ACTION_GET_SEARCH_KEYWORDS;
        // Removing the keyword action from API_NO_CACHE_MAP makes it cacheable; the 清理 call must
        // still get 清理's own keywords and not the cached 音乐 answer.
        ApiAsyncTask.API_NO_CACHE_MAP.remove(hints);
        try {
            run(l -> MarketAPI.getSearchKeywords(context, l, "音乐"));
            Result cleaner = run(l -> MarketAPI.getSearchKeywords(context, l, "清理"));
            assertEquals("极速清理大师", ((SimpleKeywordEntity) cleaner.response).getKeywords().get(0));
        } finally {
            ApiAsyncTask.API_NO_CACHE_MAP.add(hints);
        }
    }

    private int count(String api) {
        int n = 0;
        // The list is a synchronizedList, so iterating over it needs its lock while request
        // threads may still be adding to it.
        synchronized (requests) {
            for (String url : requests) {
                n += url.contains(api) ? 1 : 0;
            }
        }
        return n;
    }

    private static Result run(Consumer<ApiRequestListener> call) {
        Result r = new Result();
        call.accept(r);
        // done is volatile and is written after action, response and error, so once this thread
        // sees done as true it also sees those values.
        waitFor(() -> r.done);
        return r;
    }

    private static class Result implements ApiRequestListener {
        volatile boolean done;
        /**
         * Stays -1 until a callback records the real action.
         */
        int action = -1;
        Object response;
        Integer error;

        @Override
        public void onSuccess(int requestAction, Object response) {
            action = requestAction;
            this.response = response;
            done = true;
        }

        @Override
        public void onError(int requestAction, int errorCode) {
            action = requestAction;
            error = errorCode;
            done = true;
        }
    }
}
