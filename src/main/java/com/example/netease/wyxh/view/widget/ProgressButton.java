package com.example.netease.wyxh.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that fills the part of its width given by the progress (0..100) behind its
 * text.
 */
public class ProgressButton extends TextView {

    private final Paint mPaint = new Paint();
    private int mProgress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x5533b5e5);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or negative progress paints no fill.
        if (mProgress > 0) {
            // Example: width 200 and progress 30 fill x from 0 to 60. Progress is not capped at
            // 100.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        // The fill is drawn before the text so the text lies on top of it.
        super.onDraw(canvas);
    }
}
