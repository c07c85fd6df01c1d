package com.example.netease.wyxh.view.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.evenbus.CommentEvent;
import com.example.netease.wyxh.util.Util;

import de.greenrobot.event.EventBus;

/**
 * 写评论弹窗 (layout pop_comment_add), shown at the bottom of the detail page: text of at most 140
 * characters, like or dislike, send posts a CommentEvent for the app on the EventBus and closes,
 * cancel closes. The handler is not used: the comment goes out through the EventBus.
 */
public class CommentDialog {

    private static final int MAX_LENGTH = 140;

    private final Activity activity;
    private final int appid;
    private final int type;
    private final PopupWindow popupWindow;

    private final EditText contentEdit;
    private final TextView txtCount;
    private final View likeLayout;
    private final View dislikeLayout;
    private final TextView likeButton;
    private final TextView dislikeButton;

    /** 1 like, -1 dislike, 0 none; sent with the comment. */
    private int islike = 0;

    public CommentDialog(Activity activity, int appid, Handler handler, PopupWindow.OnDismissListener onDismissListener, int type) {
        this.activity = activity;
        this.appid = appid;
        this.type = type;

        // The popup is built once and reused by show and dismiss, so the text and vote stay
        // between showings.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_comment_add, null);
        // Passing focusable true lets the EditText take keyboard input and lets the back key reach
        // the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or the back key close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // INPUT_METHOD_NEEDED together with ADJUST_RESIZE keeps the popup above the keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The listener runs on every dismiss: send, cancel, an outside touch or the back key.
        popupWindow.setOnDismissListener(onDismissListener);

        contentEdit = (EditText) view.findViewById(R.id.contentEdit);
        txtCount = (TextView) view.findViewById(R.id.txtCount);
        likeLayout = view.findViewById(R.id.like_layout);
        dislikeLayout = view.findViewById(R.id.dislike_layout);
        likeButton = (TextView) view.findViewById(R.id.like_button);
        dislikeButton = (TextView) view.findViewById(R.id.dislike_button);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Characters left; red from zero on.
                int left = MAX_LENGTH - s.length();
                // The count goes negative past 140, e.g. 150 characters shows -10.
                txtCount.setText(String.valueOf(left));
                txtCount.setTextColor(left > 0 ? 0xff888888 : 0xffff0000);
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLike(1);
            }
        });
        dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLike(-1);
            }
        });
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /** Marks like (1) or dislike (-1): its box highlighted and its icon filled, the other's cleared. */
    private void setLike(int vote) {
        // A second tap on the same choice keeps it, so islike never goes back to 0 here.
        islike = vote;
        likeLayout.setBackgroundColor(vote == 1 ? 0xffeeeeee : Color.TRANSPARENT);
        dislikeLayout.setBackgroundColor(vote == -1 ? 0xffeeeeee : Color.TRANSPARENT);
        likeButton.setCompoundDrawablesWithIntrinsicBounds(
                vote == 1 ? R.drawable.ic_liked_big : R.drawable.ic_like_big, 0, 0, 0);
        dislikeButton.setCompoundDrawablesWithIntrinsicBounds(
                vote == -1 ? R.drawable.ic_disliked_big : R.drawable.ic_dislike_big, 0, 0, 0);
    }

    /** Refuses empty text and text over 140; otherwise posts the comment and closes. */
    private void send() {
        String content = contentEdit.getText().toString();
        // The length counts chars, just like the counter, so both agree on the 140 limit.
        if (content.length() > MAX_LENGTH) {
            Util.showTips(R.string.video_detail_comment_over);
        } else if (content.length() <= 0) {
            Util.showTips(R.string.video_detail_comment_none);
        } else {
            // islike is 0 when neither like nor dislike was picked.
            EventBus.getDefault().post(new CommentEvent(type, content, appid, islike));
            // Only a posted comment closes the popup. Refused text keeps it open with a tip.
            dismiss();
        }
    }

    /** Both arguments are ignored; the popup opens at the bottom of the activity's window. */
    public void show(View v, String userName) {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Focus on the text box lets the keyboard come up under INPUT_METHOD_NEEDED.
        contentEdit.requestFocus();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
