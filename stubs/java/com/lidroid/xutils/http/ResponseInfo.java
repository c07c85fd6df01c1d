// Stand-in for xUtils' ResponseInfo: what RequestCallBack.onSuccess is handed when a download has
// finished; the app reads nothing from it, so it carries nothing.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
