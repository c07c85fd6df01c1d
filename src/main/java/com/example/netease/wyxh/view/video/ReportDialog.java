/*
 * Builds a report dialog from the dialog_report layout, with eight reason checkboxes, two text
 * fields and send and cancel buttons. The constructor creates the dialog straight away, so show,
 * dismiss and isShowing can be called right after construction. Send joins the labels of the
 * checked boxes and the two text fields into a ReportEvent, posts it on the default EventBus, then
 * closes the dialog. Cancel only closes it.
 */
package com.example.netease.wyxh.view.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.evenbus.ReportEvent;

import de.greenrobot.event.EventBus;

/**
 * 举报对话框
 */
public class ReportDialog {

    /**
     * Eight reason checkboxes; the send handler reads each box's checked state and label text in
     * this field order to build the reason string.
     */
    private CheckBox checkbox_can_not_download;
    private CheckBox checkbox_poor_quality;
    private CheckBox checkbox_malicious;
    private CheckBox checkbox_old_version;

    private CheckBox checkbox_install_failed;
    private CheckBox checkbox_sex_or_violence;
    private CheckBox checkbox_virus;
    private CheckBox checkbox_piracy;

    /**
     * Free-text fields whose contents are joined into one ReportEvent argument as other + ":" +
     * contact.
     */
    private EditText other_reason;
    private EditText contact;

    Context context;
    LayoutInflater inflater;
    Handler handler;

    /**
     * Root found inside the dialog layout; initView looks up every control under it, so the layout
     * must hold this id as a CommentDialogRelativeLayout or the cast fails.
     */
    private CommentDialogRelativeLayout contentView;
    PopupWindow.OnDismissListener onDismissListener;

    /**
     * Created once by initDialog; dismiss and show use it without a null check.
     */
    Dialog dialog;

    private Button btn_send;
    private Button btn_cancel;
    /**
     * Identifier copied into every ReportEvent this dialog posts.
     */
    int appid;

    public ReportDialog(Context context, int appid, Handler handler, PopupWindow.OnDismissListener onDismissListener) {

        super();

        this.context = context;
        this.handler = handler;
        this.onDismissListener = onDismissListener;
        this.inflater = LayoutInflater.from(context);
        this.appid = appid;
        // Runs last so that context is already assigned when initDialog builds the Dialog with it.
        initDialog();

    }

    public void dismiss() {

        dialog.dismiss();
    }

    public void initDialog() {

        // The null guard makes repeat calls do nothing, keeping the one dialog and its listeners
        // instead of building again.
        if (dialog == null) {
            dialog = new Dialog(context, 0);
            dialog.setContentView(R.layout.dialog_report);
            dialog.setTitle("举报原因");

            contentView = (CommentDialogRelativeLayout) dialog.findViewById(R.id.commentDialogRelativeLayout);

            initView(contentView);

        }
    }

    /**
     * Binds every control by id and installs both button listeners; each lookup is cast and used
     * directly, so every id must exist in the layout.
     */
    private void initView(View myDialogView) {
        checkbox_can_not_download = (CheckBox) myDialogView.findViewById(R.id.checkbox_can_not_download);
        checkbox_poor_quality = (CheckBox) myDialogView.findViewById(R.id.checkbox_poor_quality);
        checkbox_malicious = (CheckBox) myDialogView.findViewById(R.id.checkbox_malicious);
        checkbox_old_version = (CheckBox) myDialogView.findViewById(R.id.checkbox_old_version);

        checkbox_install_failed = (CheckBox) myDialogView.findViewById(R.id.checkbox_install_failed);
        checkbox_sex_or_violence = (CheckBox) myDialogView.findViewById(R.id.checkbox_sex_or_violence);
        checkbox_virus = (CheckBox) myDialogView.findViewById(R.id.checkbox_virus);
        checkbox_piracy = (CheckBox) myDialogView.findViewById(R.id.checkbox_piracy);

        other_reason = (EditText) myDialogView.findViewById(R.id.other_reason);
        contact = (EditText) myDialogView.findViewById(R.id.contact);

        btn_send = (Button) myDialogView.findViewById(R.id.btn_send);
        btn_cancel = (Button) myDialogView.findViewById(R.id.btn_cancel);

        // 取消按钮事件处理
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        // 发送按钮事件处理
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Labels are appended in field order, each followed by two spaces, and with
                // nothing checked the reason stays empty; e.g. checking only the virus and piracy
                // boxes gives virusLabel + "  " + piracyLabel + "  ", trailing spaces included.
                String reason = "";

                if (checkbox_can_not_download.isChecked()) {
                    reason += checkbox_can_not_download.getText() + "  ";
                }
                if (checkbox_poor_quality.isChecked()) {
                    reason += checkbox_poor_quality.getText() + "  ";
                }
                if (checkbox_malicious.isChecked()) {
                    reason += checkbox_malicious.getText() + "  ";
                }
                if (checkbox_old_version.isChecked()) {
                    reason += checkbox_old_version.getText() + "  ";
                }
                if (checkbox_install_failed.isChecked()) {
                    reason += checkbox_install_failed.getText() + "  ";
                }
                if (checkbox_sex_or_violence.isChecked()) {
                    reason += checkbox_sex_or_violence.getText() + "  ";
                }
                if (checkbox_virus.isChecked()) {
                    reason += checkbox_virus.getText() + "  ";
                }
                if (checkbox_piracy.isChecked()) {
                    reason += checkbox_piracy.getText() + "  ";
                }

                String other = other_reason.getText().toString();
                String mContact = contact.getText().toString();

                // UserConfig.getUser() is called twice and must return a user here; with both text
                // fields empty, the combined text argument is just ":".
                EventBus.getDefault().post(new ReportEvent(appid, UserConfig.getUser().getUid(), UserConfig.getUser()
                        .getNickname(), other + ":" + mContact, reason));
                // Closes only after the event has been posted.
                dismiss();

            }
        });
    }

    public boolean isShowing() {
        // The null check comes first, so this returns false rather than failing when no dialog
        // exists.
        return dialog != null && dialog.isShowing();

    }

    /**
     * Displays the dialog that the constructor built.
     */
    public void show(View v, String userName) {
        dialog.show();
    }

}
