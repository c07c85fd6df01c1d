/*
 * Shows one download's file name, state and percentage, taking the entry from the shared download
 * manager at the index in the "position" extra, and keeps the display current. Once the views are
 * bound, afterView reads the entry, then registers a watcher with the DataChanger singleton; each
 * notification makes the watcher re-read the same index and repaint. Remove deletes the entry and
 * unregisters the watcher. Stop either halts an active download or resumes a failed or cancelled
 * one.
 */
package com.sylelin.testxutils;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.BaseFragmentActivity;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.downloader.Watcher;
import com.example.netease.wyxh.model.DownloadInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.download_list_view_item)
public class ListViewItemActivity extends BaseFragmentActivity {
    private DownloadInfo downloadInfo;
    /**
     * Stays -1 until afterView parses the position extra; both afterView and the watcher look the
     * download up by this index.
     */
    private int index = -1;

    @ViewById(R.id.download_state)
    TextView state;
    @ViewById(R.id.download_label)
    TextView label;
    @ViewById(R.id.download_pb)
    ProgressBar progressBar;
    @ViewById(R.id.download_remove_btn)
    ImageButton removeBtn;
    private DownloadManager downloadManager;

    @AfterViews
    public void afterView() {
        downloadManager = DownloadService.getDownloadManager(this);

        Bundle bundle = getIntent().getExtras();
        // The value goes through String.valueOf, so an Integer or a numeric String both parse; a
        // missing key becomes "null" and parseInt throws.
        index = Integer.parseInt(String.valueOf(bundle.get("position")));
        downloadInfo = downloadManager.getDownloadInfo(index);

        if (label != null) {
            label.setText(downloadInfo.getFileName());
        }
        if (state != null) {
            state.setText(downloadInfo.getState().name());
        }
        if (progressBar != null) {
            // Integer percentage: progress 512 of length 2048 gives 512*100/2048 = 25, while a
            // zero length shows 0 instead of dividing by zero.
            progressBar.setProgress((int) (downloadInfo.getFileLength() == 0 ? 0 : downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
        }

        // Registered last, so the watcher cannot run before downloadManager and index are set.
        DataChanger.getInstance().addObserver(watcher);
    }

    /**
     * Repeats afterView's refresh and ignores the notification payload.
     */
    private Watcher watcher = new Watcher() {
        @Override
        public void notifyDownloadDataChange(Object data) {
            // Looks up by position on every change, so it assumes the entry still sits at that
            // index.
            downloadInfo = downloadManager.getDownloadInfo(index);
            if (label != null) {
                label.setText(downloadInfo.getFileName());
            }
            if (state != null) {
                state.setText(downloadInfo.getState().name());
            }
            if (progressBar != null) {
                progressBar.setProgress((int) (downloadInfo.getFileLength() == 0 ? 0 : downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
            }
        }
    };

    @Override
    public void onDestroy() {
        // the singleton would keep the watcher, and with it this screen, after it closes
        DataChanger.getInstance().deleteObserver(watcher);
        super.onDestroy();
    }

    @Click(R.id.download_remove_btn)
    public void remove() {
        // Does nothing if no entry was loaded; on a database error the watcher stays registered
        // and the bar keeps its value.
        if (downloadInfo != null) {
            try {
                downloadManager.removeDownload(downloadInfo);
                // the index no longer names this download: stop re-reading it on each change
                DataChanger.getInstance().deleteObserver(watcher);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    @Click(R.id.download_stop_btn)
    public void stop() {
        if (downloadInfo != null) {
            // A state not listed here leaves the download untouched.
            switch (downloadInfo.getState()) {
                case WAITING:
                case STARTED:
                case LOADING:
                    try {
                        downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;
                // Failed or cancelled downloads restart through resumeDownload, so the same button
                // both stops and resumes.
                case FAILURE:
                case CANCELLED:
                    try {
                        downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    return;
            }
        }
    }
}
