// Stand-in for xUtils' ResponseInfo: the outcome handed to RequestCallBack.onSuccess (for a
// download, the written file) and the HTTP status code.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
