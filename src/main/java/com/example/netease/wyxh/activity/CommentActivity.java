/*
 * Shows the comments of one app passed in as an intent extra, pages them in with pull-to-refresh,
 * and lets the user write a new comment with an optional like or dislike. Loading works as on the
 * category screen: getPage calls MarketAPI, onSuccess hands the result to mHandler, which passes
 * the list to receiveData, and onError calls receiveError. Posting a comment sends a CommentEvent
 * on the default EventBus, inserts a local copy at the top of the list, and calls reset to clear
 * the vote, the text and the keyboard.
 */
package com.example.netease.wyxh.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleCommentAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.evenbus.CommentEvent;
import com.example.netease.wyxh.model.CommentModel;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.network.entity.CommentListEntity;
import com.example.netease.wyxh.util.Util;
import com.example.netease.wyxh.view.video.EditTextForMeizu;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_comment)
public class CommentActivity extends BaseFragmentActivity implements ApiAsyncTask.ApiRequestListener {

	/**
	 * Holds the vote state: 1 for like, -1 for dislike and 0 for none. It is sent with the comment
	 * in CommentEvent and set back to 0 by reset.
	 */
	private int islike = 0;

	@ViewById(R.id.dislike_layout)
	View dislike_layout;

	@ViewById(R.id.like_layout)
	View like_layout;

	@ViewById(R.id.dislike_button)
	TextView dislike_button;

	@ViewById(R.id.like_button)
	TextView like_button;

	@ViewById(R.id.text_length)
	TextView text_length;

	@ViewById(R.id.edit_comment)
	EditTextForMeizu edit;

	@ViewById(R.id.pull_list_view)
	PullToRefreshListView listView;
	@ViewById(R.id.loadingBar)
	View loadingBar;
	@ViewById(R.id.netWorkError)
	View netWorkErrorView;
	@ViewById(R.id.txt_title)
	TextView txtTitle;

	@Extra("app")
	SimpleAppModel simpleAppModel;
	SimpleCommentAdapter commentAdapter;
	List<CommentModel> comments = new ArrayList<CommentModel>();
	/**
	 * page counts from 1 and, together with appid, selects which comments each request fetches.
	 */
	int page = 1;
	int appid;

	@AfterViews
	public void afterView() {

		// commentAdapter starts over the comments list. receiveData changes that list in place and
		// then notifies the adapter.
		commentAdapter = new SimpleCommentAdapter(this, comments);
		listView.setAdapter(commentAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getPage();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				getPage();
			}
		});
		txtTitle.setText(simpleAppModel.getApp_name());
		appid = simpleAppModel.getApp_id();
		getPage();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // appid is replaced and the new app's comments load from page 1, which replaces the rows.
        page = 1;
        simpleAppModel = (SimpleAppModel) intent.getSerializableExtra("app");
        txtTitle.setText(simpleAppModel.getApp_name());
        appid = simpleAppModel.getApp_id();
        getPage();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getPage() {

		MarketAPI.getCommentList(this, this,appid,  page);
	}

	public void receiveError() {
		// A failed pull-up moves the page back, so the next pull-up asks for it again.
		if (page > 1) page--;
		getFinish();
	}

	/**
	 * Appends without checking page, so the new rows go after the existing ones even for page 1.
	 */
	public void receiveComments(CommentListEntity commentListEntity) {
		comments.addAll(commentListEntity.getComments());
		commentAdapter.notifyDataSetChanged();
		listView.requestLayout();
		if (commentListEntity
				.getComments() != null)
			commentListEntity.getComments().size();
	}

	public void receiveCommentError() {
	}

	public void getFinish() {
		loadingBar.setVisibility(View.GONE);
		netWorkErrorView.setVisibility(View.GONE);
		listView.onRefreshComplete();
	}

	public void receiveData(List<CommentModel> results) {
		getFinish();
		if (results != null && results.size() > 0) {
			// Page 1 means a fresh load, so old rows are dropped before the new ones are added. An
			// empty reply on a later page moves page back, as receiveError does.
			if (page == 1) {
				comments.clear();
			}
			comments.addAll(results);
			commentAdapter.notifyDataSetChanged();
		} else if (page > 1) {
			page--;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Click
	public void like_layout() {
		// Runs only when the vote is not already like. A second tap on like leaves it set, and
		// only reset returns it to 0.
		if (islike < 1) {
			dislike_layout.setBackgroundColor(Color.TRANSPARENT);
			like_layout.setBackgroundColor(0xffeeeeee);
			islike = 1;
			// setCompoundDrawables draws with the bounds the drawable already has, so each icon's
			// bounds are first set to its minimum size, or the icon would not show.
			Drawable like_icon = getResources().getDrawable(
					R.drawable.ic_liked_big);
			like_icon.setBounds(0, 0, like_icon.getMinimumWidth(),
					like_icon.getMinimumHeight());
			like_button.setCompoundDrawables(like_icon, null, null, null);

			Drawable dislike_icon = getResources().getDrawable(
					R.drawable.ic_dislike_big);
			dislike_icon.setBounds(0, 0, dislike_icon.getMinimumWidth(),
					dislike_icon.getMinimumHeight());
			dislike_button.setCompoundDrawables(dislike_icon, null, null, null);
		}

	}

	@Click
	public void dislike_layout() {

		// Mirrors like_layout: from 0 or 1 the vote switches to -1, highlighting dislike and
		// restoring the plain like icon.
		if (islike > -1) {
			like_layout.setBackgroundColor(Color.TRANSPARENT);
			dislike_layout.setBackgroundColor(0xffeeeeee);
			islike = -1;
			Drawable like_icon = getResources().getDrawable(
					R.drawable.ic_like_big);
			like_icon.setBounds(0, 0, like_icon.getMinimumWidth(),
					like_icon.getMinimumHeight());
			like_button.setCompoundDrawables(like_icon, null, null, null);

			Drawable dislike_icon = getResources().getDrawable(
					R.drawable.ic_disliked_big);
			dislike_icon.setBounds(0, 0, dislike_icon.getMinimumWidth(),
					dislike_icon.getMinimumHeight());
			dislike_button.setCompoundDrawables(dislike_icon, null, null, null);
		}

	}

	private void reset() {
		like_layout.setBackgroundColor(Color.TRANSPARENT);
		dislike_layout.setBackgroundColor(Color.TRANSPARENT);
		islike = 0;
		Drawable like_icon = getResources().getDrawable(R.drawable.ic_like_big);
		like_icon.setBounds(0, 0, like_icon.getMinimumWidth(),
				like_icon.getMinimumHeight());
		like_button.setCompoundDrawables(like_icon, null, null, null);

		Drawable dislike_icon = getResources().getDrawable(
				R.drawable.ic_dislike_big);
		dislike_icon.setBounds(0, 0, dislike_icon.getMinimumWidth(),
				dislike_icon.getMinimumHeight());
		dislike_button.setCompoundDrawables(dislike_icon, null, null, null);

		// Clearing the text fires edit_comment, which sets the counter back to 140.
		edit.setText("");

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method manager reports an active view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}

	}

	@TextChange
	public void edit_comment() {
		// Shows how many of 140 characters are left, so 150 typed shows -10. The counter also
		// turns red at exactly 140, because 140 - 140 is not greater than 0.
		text_length.setText((140 - edit.length()) + "");
		if (140 - edit.length() > 0) {
			text_length.setTextColor(0xff888888);
		} else {
			text_length.setTextColor(0xffff0000);
		}
	}

	@Click
	public void btn_comment() {
		String content = edit.getText().toString();
		// Exactly 140 characters passes this check. A text of 141 or more characters, or an empty
		// one, shows a tip and posts nothing.
		if (content.length() > 140) {
			Util.showTips(R.string.video_detail_comment_over);
		} else if (content.length() <= 0) {
			Util.showTips(R.string.video_detail_comment_none);
		} else {
			// The event takes the text, appid and islike now, before reset clears the text and
			// sets islike back to 0.
			CommentEvent commentEvent = new CommentEvent(0, content, appid, islike);
			EventBus.getDefault().post(commentEvent);
			// Show the posted comment at the top of the list
			CommentModel commentModel = new CommentModel();
			commentModel.setUser(UserConfig.getUser());
			commentModel.setContent(commentEvent.getContent());
			commentModel.setUid(UserConfig.getUser().getUid());
			commentModel.setIs_like(commentEvent.getIslike());
			if (comments != null) {
				// A new adapter is set over the same list so that the inserted row appears at the
				// top.
				comments.add(0, commentModel);
				commentAdapter = new SimpleCommentAdapter(this, comments);
				listView.setAdapter(commentAdapter);
			} else {
				comments = new ArrayList<CommentModel>();
				comments.add(0, commentModel);
				commentAdapter = new SimpleCommentAdapter(this, comments);
				listView.setAdapter(commentAdapter);
			}
			reset();
		}
	}

	@Click(R.id.back)
	public void back() {
		finish();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only the comment list response is handled, and other codes fall through to default.
			case MarketAPI.ACTION_GET_COMMENT_LIST:

				CommentListEntity result = (CommentListEntity) msg.obj;

				receiveData(result.getComments());

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onSuccess(int method, Object obj) {
		// Posting to mHandler moves the list update to the thread that created the activity rather
		// than the callback's thread.
		Message msg = new Message();
		msg.what = method;
		msg.obj = obj;
		mHandler.sendMessage(msg);

	}

	@Override
	public void onError(int method, int statusCode) {
		switch (method) {
		case MarketAPI.ACTION_GET_COMMENT_LIST:
			// As on the category screen, every error code clears the loading and refresh state.
			receiveError();
			break;
		default:
			break;
		}

	}
}
