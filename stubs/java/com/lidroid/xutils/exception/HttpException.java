// Stand-in for xUtils' HttpException: what HttpUtils reports when a request or download fails,
// with the HTTP status when the server answered with an error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
