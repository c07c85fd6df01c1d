// Stand-in for xUtils' RequestParams: the parameters of one API request. Query string parameters
// go on the URL; body parameters are sent form-encoded (UTF-8) by a POST.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    /** The query string parameters as "a=1&b=2" (empty when there are none). */
    public String getQueryString() {
        return encode(queryStringParams);
    }

    /** The body parameters as an application/x-www-form-urlencoded body. */
    public String getBodyString() {
        return encode(bodyParams);
    }

    private static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
