/*
 * An EditText subclass that keeps only the layout-inflation constructor and overrides touch
 * handling just to defer to the parent, so it behaves like a plain EditText.
 */
package com.example.netease.wyxh.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextForMeizu extends EditText {

    public EditTextForMeizu(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
