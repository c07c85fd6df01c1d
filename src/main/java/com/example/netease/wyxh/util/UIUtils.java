package com.example.netease.wyxh.util;

import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class UIUtils {

    /**
     * This means Android 4.1 (API 16) or newer.
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Sets text as HTML (links clickable) when it holds tags or entities, else as plain text.
     */
    public static void setTextMaybeHtml(TextView view, String text) {
        if (text == null) {
            view.setText("");
        } else if ((text.contains("<") && text.contains(">")) || text.contains("&")) {
            view.setText(Html.fromHtml(text));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(text);
        }
    }
}
