// Stand-in for xUtils' HttpUtils: sendSync runs one API request over HttpURLConnection (query
// string parameters appended to the URL, POST body parameters form-encoded in UTF-8); download
// fetches a file on a background thread, resuming a partial file (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        String query = params == null ? "" : params.getQueryString();
        String requestUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = (params == null ? "" : params.getBodyString()).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return new ResponseStream(conn, requestUrl);
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /**
     * Downloads url into target on a background thread. autoRename is accepted but the file keeps
     * the target name the caller chose.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callBack);
        new Thread(handler, "xUtils download").start();
        return handler;
    }
}
