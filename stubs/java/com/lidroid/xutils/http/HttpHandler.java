// Stand-in for xUtils' HttpHandler: one file download started by HttpUtils.download, run on its own
// thread. With autoResume and a partial file on disk it asks for "Range: bytes=<length>-" and
// appends (a plain 200 answer rewrites the file). Callbacks run on the main thread: onStart,
// onLoading(total file length, bytes on disk), then onSuccess, onFailure or, after cancel(),
// onCancelled. State is this modified xUtils' enum, including the app's NOINIT, INSTALL and UPDATE.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS, NOINIT, INSTALL, UPDATE
    }

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // set while an onLoading is queued on the main thread, so progress is not queued faster than
    // it is shown; the queued one reports the latest counts
    private final AtomicBoolean loadingQueued = new AtomicBoolean();

    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile long total = -1;
    private volatile long current;

    public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    /** Stops the transfer; the callback then gets onCancelled. Does nothing once it has ended. */
    public void cancel() {
        if (!finished) {
            cancelled = true;
            state = State.CANCELLED;
        }
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    @Override
    public void run() {
        post(State.STARTED, () -> callBack.onStart());
        boolean complete = false;
        HttpException error = null;
        HttpURLConnection conn = null;
        try {
            if (!cancelled) {
                File dir = target.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                long onDisk = autoResume && target.exists() ? target.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (onDisk > 0) {
                    conn.setRequestProperty("Range", "bytes=" + onDisk + "-");
                }
                int statusCode = conn.getResponseCode();
                if (statusCode >= 300) {
                    error = new HttpException(statusCode + " " + conn.getResponseMessage());
                } else {
                    if (statusCode != HttpURLConnection.HTTP_PARTIAL) {
                        onDisk = 0; // the server sent the whole file
                    }
                    long length = conn.getContentLengthLong();
                    current = onDisk;
                    total = length < 0 ? -1 : onDisk + length;
                    complete = transfer(conn.getInputStream(), new FileOutputStream(target, onDisk > 0));
                }
            }
        } catch (IOException e) {
            error = new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        finish(complete, error);
    }

    /** Copies the body to the file; true when it reached the end, false when cancelled. */
    private boolean transfer(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            postLoading();
            while (!cancelled) {
                int n = in.read(buf);
                if (cancelled) {
                    return false; // a resumed transfer may be appending to the file by now
                }
                if (n == -1) {
                    post(State.LOADING, () -> callBack.onLoading(total, current, false));
                    return true;
                }
                out.write(buf, 0, n);
                current += n;
                postLoading();
            }
            return false;
        } finally {
            out.close();
            in.close();
        }
    }

    private void postLoading() {
        if (loadingQueued.compareAndSet(false, true)) {
            post(State.LOADING, () -> {
                loadingQueued.set(false);
                callBack.onLoading(total, current, false);
            });
        }
    }

    /** Runs a progress callback on the main thread, unless the download was cancelled meanwhile. */
    private void post(State newState, Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled) {
                state = newState;
                callback.run();
            }
        });
    }

    private void finish(boolean complete, HttpException error) {
        mainHandler.post(() -> {
            finished = true;
            if (complete) {
                state = State.SUCCESS;
                callBack.onSuccess(new ResponseInfo<T>());
            } else if (cancelled) {
                state = State.CANCELLED;
                callBack.onCancelled();
            } else {
                state = State.FAILURE;
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
