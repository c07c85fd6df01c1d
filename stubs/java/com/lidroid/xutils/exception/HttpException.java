// Stand-in for xUtils' HttpException: what HttpUtils reports when a request or download fails,
// with the HTTP status code when the server answered with an error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
