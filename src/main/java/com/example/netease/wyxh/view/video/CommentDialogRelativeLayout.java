package com.example.netease.wyxh.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the report dialog's layout (dialog_report), looked up by ReportDialog.
 */
public class CommentDialogRelativeLayout extends RelativeLayout {

    /**
     * This behaves as a plain RelativeLayout.
     */
    public CommentDialogRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
