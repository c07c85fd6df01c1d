// Stand-in for xUtils' HttpRequest: only its HttpMethod enum, which picks how HttpUtils.sendSync
// sends a request.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST here; xUtils' HttpMethod also has PUT, DELETE, HEAD and others.
         */
        GET, POST
    }
}
