/*
 * Shows the detail screen for one app passed in through intent extras: its header, download
 * button, screenshots, related apps, description and comments. afterView fills the header from the
 * extras, creates the database and download manager that later handlers rely on, registers as a
 * DataChanger observer and asks MarketAPI for the full detail. The API answers through onSuccess,
 * which posts the result to mHandler so that receiveData fills the views on the main thread.
 * Download progress arrives through update and is filtered by package name. Favouriting,
 * commenting, reporting and login go through EventBus events that this activity both posts and
 * handles.
 */
package com.example.netease.wyxh.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.PicturesAdapter;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.adapter.SimpleCommentAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.evenbus.AppFavEvent;
import com.example.netease.wyxh.evenbus.CommentEvent;
import com.example.netease.wyxh.evenbus.ListEvent;
import com.example.netease.wyxh.evenbus.LoginSuccessEvent;
import com.example.netease.wyxh.evenbus.PopLoginChoseEvent;
import com.example.netease.wyxh.evenbus.PopLoginEvent;
import com.example.netease.wyxh.evenbus.ReportEvent;
import com.example.netease.wyxh.evenbus.UnAppFavEvent;
import com.example.netease.wyxh.model.CommentModel;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimplePictureModel;
import com.example.netease.wyxh.model.SimpleUserModel;
import com.example.netease.wyxh.network.entity.AppDetailEntity;
import com.example.netease.wyxh.network.entity.MsgEntity;
import com.example.netease.wyxh.util.ConfigCache;
import com.example.netease.wyxh.util.DetailUtil;
import com.example.netease.wyxh.util.ImageUtils;
import com.example.netease.wyxh.util.MarketUtils;
import com.example.netease.wyxh.util.PlayerUtil;
import com.example.netease.wyxh.util.PreferenceUtil;
import com.example.netease.wyxh.util.UIUtils;
import com.example.netease.wyxh.util.UmengUtil;
import com.example.netease.wyxh.util.Util;
import com.example.netease.wyxh.view.user.PopLoginDialog;
import com.example.netease.wyxh.view.video.CommentDialog;
import com.example.netease.wyxh.view.video.NoScrollGridView;
import com.example.netease.wyxh.view.video.NoScrollListView;
import com.example.netease.wyxh.view.video.ReportDialog;
import com.example.netease.wyxh.view.video.SubscribeView;
import com.example.netease.wyxh.view.widget.ProgressButton;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_app_detail)
public class AppDetailActivity extends BaseFragmentActivity implements Observer,ApiAsyncTask.ApiRequestListener{

	@ViewById(R.id.app_detail_scroll_view)
	ScrollView scrollView;

	@ViewById(R.id.no_comments)
	View noCommentView;

	@ViewById(R.id.comment_count)
	TextView commentCountTextView;
	private DisplayImageOptions avataroptions;
	/**
	 * Id of this app's record in the DownloadManager. downapp treats a value of 1 or more as an
	 * existing record. Any smaller value makes it start a new download and store the returned id
	 * here.
	 */
	@Extra("index")
	long index;
	/**
	 * Download state given by the caller. It only decides the initial look of the buttons; later
	 * changes come through update.
	 */
	@Extra("state")
	HttpHandler.State state;

	/**
	 * The app being shown. Almost every method reads it, and onNewIntent replaces it.
	 */
	@Extra("app")
	SimpleAppModel simpleAppModel;
	@ViewById(R.id.loadingBar)
	View loadingBar;
	@ViewById(R.id.detail_app_pictures)
	NoScrollGridView appPicturesGridView;
	@ViewById(R.id.detail_app_relates)
	NoScrollGridView appRelatesGridView;
	@ViewById(R.id.comment_list)
	NoScrollListView commentList;
	@ViewById(R.id.sub_content)
	View contentView;
	@ViewById(R.id.app_detail_layout)
	View appDetailLayout;
	@ViewById(R.id.soft_logo)
	ImageView logoImageView;
	@ViewById(R.id.soft_name)
	TextView appNameTextView;
	@ViewById(R.id.soft_count)
	TextView appDownTextView;
	@ViewById(R.id.soft_size)
	TextView appSizeTextView;

	@ViewById(R.id.soft_downbtn)
	ProgressButton downbtnProgressButton;

	@ViewById(R.id.soft_installbtn)
	TextView installbtnTextView;

	@ViewById(R.id.soft_openbtn)
	TextView openbtnTextView;

	@ViewById(R.id.app_seo_title)
	TextView seoTitleTextView;

	@ViewById(R.id.detail_video_avatar_image)
	ImageView avatarImageView;

	@ViewById(R.id.netWorkError)
	View netWorkErrorView;

	@ViewById(R.id.detail_video_user_name)
	TextView userNameTextView;
	@ViewById(R.id.subscribe)
	SubscribeView subscribeView;
	@ViewById(R.id.profile_avatar)
	ImageView profileAvatar;
	@ViewById(R.id.soft_collect)
	ImageView favImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFull = false;
		super.onCreate(savedInstanceState);

	}

	@ViewById(R.id.game_brief)
	TextView game_brief;
	
	@ViewById(R.id.game_unfole)
	TextView game_unfole;
	
	/**
	 * Mirrors whether a favourite row exists for the app. Only showFav sets it, and fav reads it
	 * to choose which event to post.
	 */
	boolean isFav = false;
	  @AfterViews
	    public void afterView() {
		// Share handlers are registered before the share content is built. Both read
		// simpleAppModel, which the generated subclass injects before this method runs.
		addShareConfig();
		setShareContent();
			// db must exist before showFav runs just below, and before any favourite event
			// arrives.
			db = DbUtils.create(this);
			showFav();
			// downloadManager is needed later by downapp and installApp.
			downloadManager = DownloadService
					.getDownloadManager(getApplicationContext());
			// Options for round avatars, used for both the author and the logged-in user. RGB_565
			// takes 2 bytes per pixel instead of the 4 of ARGB_8888.
			avataroptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.content_detail_comment_user_default)
					.showImageForEmptyUri(R.drawable.content_detail_comment_user_default)
					.showImageOnFail(R.drawable.content_detail_comment_user_default)
					.displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			setUpProfile();
	        ImageUtils.download(this, simpleAppModel.getApp_icon(),
					logoImageView);
			appNameTextView.setText(simpleAppModel.getApp_name());
			appDownTextView.setText(MarketUtils
					.conversionInstallNumber(getApplicationContext(),
							simpleAppModel.getApp_down()));
			appSizeTextView.setText(simpleAppModel.getApp_size());
			seoTitleTextView.setText(simpleAppModel.getApp_seo_title());
			// The views here come straight from the layout, so each case only changes what differs
			// from it. For example, SUCCESS hides the progress button and shows the install text
			// instead. NOINIT and other states keep the layout's look.
			switch (state) {
			case FAILURE:
			case CANCELLED:
				downbtnProgressButton.setProgress(0);
				downbtnProgressButton.setText(R.string.download_resume);
				break;
			case SUCCESS:
				downbtnProgressButton.setVisibility(View.GONE);
				installbtnTextView.setText(R.string.download_install);
				installbtnTextView.setVisibility(View.VISIBLE);
				break;
			case INSTALL:
				downbtnProgressButton.setVisibility(View.GONE);
				installbtnTextView.setVisibility(View.GONE);
				openbtnTextView.setText(R.string.download_open);
				openbtnTextView.setVisibility(View.VISIBLE);
				break;
			case UPDATE:
				downbtnProgressButton.setText(R.string.download_update);
				break;
			default:
				break;
			}
			// The observer is registered before the request so that progress during loading is not
			// missed. back and onDestroy remove it.
			DataChanger.getInstance().addObserver(this);
			getData();
	    }
		
		/**
		 * The loading bar stays up until onSuccess leads to receiveData, or until onError hides
		 * it.
		 */
		public void getData(){
			loadingBar.setVisibility(View.VISIBLE);
			MarketAPI.getAppDetail(this, this, simpleAppModel.getApp_id());

		}

	AppDetailEntity detailEntity;
	/**
	 * Comments shown by commentAdapter. receiveData replaces the list with the server's, and a
	 * posted comment is inserted at position 0.
	 */
	List<CommentModel> comments=new ArrayList<CommentModel>();

	int page=0;
	/**
	 * Fills every part of the screen that needs the server detail, then hides the loading bar and
	 * the network error view. It runs again for each getData call.
	 */
	private void receiveData(AppDetailEntity appDetail) {
		SimpleAppAdapter simpleAppAdapter = new SimpleAppAdapter(this,
				appDetail.getRelates());
		appRelatesGridView.setAdapter(simpleAppAdapter);
		userNameTextView.setText(appDetail.getApp().getUser().getNickname());

		simpleAppAdapter.notifyDataSetChanged();
		// A detail without a picture list lays out an empty grid.
		if (appDetail.getApp().getPictures() == null)
			appDetail.getApp().setPictures(new ArrayList<SimplePictureModel>());
		List<SimplePictureModel> pictures = appDetail.getApp().getPictures();
		PicturesAdapter picturesAdapter = new PicturesAdapter(this, pictures);
		appPicturesGridView.setAdapter(picturesAdapter);

		// 判断是否是横屏图片
		int type = 1;
		if (pictures != null && pictures.size() > 0) {
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
					pictures.get(0).getPicture());
			if (bitmap != null) {
				if (bitmap.getWidth() > bitmap.getHeight()) {
					type = 2;
				} else {
					type = 1;
				}

				bitmap.recycle();
			}
		}

		int itemwidth = 160; // 内容区 - 图片的宽度
		int imagecount = appDetail.getApp().getPictures().size(); // 图片个数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// All pictures sit in one row, with the grid as wide as all columns together. Example: 3
		// landscape pictures (type 2) at density 2.0 give columnWidth 160*2*2 = 640 px and
		// gridWidth 160*3*2*2 = 1920 px.
		int gridWidth = (int) (itemwidth * imagecount * type * density);
		int columnWidth = (int) (itemwidth * type * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		appPicturesGridView.setLayoutParams(params);
		appPicturesGridView.setColumnWidth(columnWidth);
		appPicturesGridView.setStretchMode(GridView.NO_STRETCH);
		appPicturesGridView.setNumColumns(imagecount);
		appPicturesGridView.requestLayout();

		UIUtils.setTextMaybeHtml(game_brief, appDetail.getApp().getApp_desc());

		UIUtils.setTextMaybeHtml(seoTitleTextView, appDetail.getApp()
				.getApp_seo_title());

		subscribeView.setUid(appDetail.getApp().getUser().getUid());
		commentList.requestLayout();
		ImageLoader.getInstance().displayImage(
				appDetail.getApp().getUser().getAvatar(), avatarImageView,
				avataroptions);
		// The count shows only the comments included in this response. An empty list clears the
		// label.
		if (appDetail.getComments().size() > 0) {
			commentCountTextView.setText(String.format(
					getString(R.string.video_page_comment_count),
					appDetail.getComments().size()));
		} else {
			commentCountTextView.setText("");
		}

		appDetail.getComments().size();
		// Scrolls back to the top, which matters when onNewIntent reloads the screen for a
		// different app.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		netWorkErrorView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		// The list is replaced by the server's comment list. Local comments added before this
		// point are discarded when fresh detail data arrives; the adapter still showing them is
		// told, as it stays when the new list is empty.
		comments.clear();
		if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
		comments = appDetail.getComments();
		
		
		comments.size();
		// A new adapter is made for a non-empty list. Either branch below also sets the
		// no-comments view, so it always matches the new list.
		if (comments.size() > 0) {
			noCommentView.setVisibility(View.GONE);
		commentAdapter = new SimpleCommentAdapter(AppDetailActivity.this,
					comments);

			commentList.setAdapter(commentAdapter);
		} 
		if(comments==null || comments.size()==0){
			noCommentView.setVisibility(View.VISIBLE);
			
		}
	
	}

	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	 // A reused activity gets its new app from the intent. A missing index becomes -1, which
    	 // downapp treats as "no download yet". The callers put the state as the enum itself; a
    	 // missing state falls back to NOINIT, which the switch below leaves untouched.
    	 this.simpleAppModel=(SimpleAppModel) intent.getSerializableExtra("app");
    	 this.index=intent.getLongExtra("index", -1) ;
    	 this.state=intent.hasExtra("state") ? (HttpHandler.State) intent.getSerializableExtra("state") : HttpHandler.State.NOINIT;
      
         // The header is refreshed at once from the new extras. The rest of the screen waits for
         // the getData call at the end.
         ImageUtils.download(this, simpleAppModel.getApp_icon(),
					logoImageView);
			appNameTextView.setText(simpleAppModel.getApp_name());
			appDownTextView.setText(MarketUtils
					.conversionInstallNumber(getApplicationContext(),
							simpleAppModel.getApp_down()));
			appSizeTextView.setText(simpleAppModel.getApp_size());
			seoTitleTextView.setText(simpleAppModel.getApp_seo_title());
			// The buttons go back to the layout's look and then show the new app's state, as in
			// afterView.
			downbtnProgressButton.setProgress(0);
			downbtnProgressButton.setText(R.string.download_down);
			downbtnProgressButton.setVisibility(View.VISIBLE);
			installbtnTextView.setVisibility(View.GONE);
			openbtnTextView.setVisibility(View.GONE);
			switch (state) {
			case FAILURE:
			case CANCELLED:
				downbtnProgressButton.setText(R.string.download_resume);
				break;
			case SUCCESS:
				downbtnProgressButton.setVisibility(View.GONE);
				installbtnTextView.setText(R.string.download_install);
				installbtnTextView.setVisibility(View.VISIBLE);
				break;
			case INSTALL:
				downbtnProgressButton.setVisibility(View.GONE);
				openbtnTextView.setText(R.string.download_open);
				openbtnTextView.setVisibility(View.VISIBLE);
				break;
			case UPDATE:
				downbtnProgressButton.setText(R.string.download_update);
				break;
			default:
				break;
			}
		// The favourite state is read again with the new app id before the detail is fetched.
		showFav();
		getData();
    }
	@Override
	protected void onResume() {
		super.onResume();

		// 记录竖屏和横屏的尺寸
		Display disp = getWindowManager().getDefaultDisplay();
		// 创建一个DisplayMetrics对象
		DisplayMetrics outMetrics = new DisplayMetrics();
		// 将当前窗口的一些信息放在DisplayMetrics类中
		disp.getMetrics(outMetrics);
		// 获取窗口可见区域
		Rect outRect = new Rect();

		// The visible frame's top edge is the height taken by system bars above the window.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

		int left = outRect.left;
		int right = outRect.right;
		int bottom = outRect.bottom;
		int top = outRect.top;

		int screenHeight = outMetrics.heightPixels;
		int screenWidth = outMetrics.widthPixels;

		// The same height and width are stored for both orientations, in swapped order. Example:
		// for 1080x1920 px with top 75, the portrait call gets 1920, 1080 and the landscape call
		// gets 1080, 1920.
		DetailUtil.writePortScreen(0, top, 0, 0, screenHeight, screenWidth);
		DetailUtil.writeLandScreen(0, top, 0, 0, screenWidth, screenHeight);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The "video_lock" preference is reset when this screen is destroyed, and DataChanger stops
		// calling back into it however it was left.
		PreferenceUtil.setBoolean("video_lock", false);
		// Removing an observer that back already removed does nothing in java.util.Observable.
		DataChanger.getInstance().deleteObserver(this);

	}

	protected void changeConfiguration(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onEvent(LoginSuccessEvent event) {
		setUpProfile();
	}

	/**
	 * Shows the logged-in user's avatar next to the comment input. When nobody is logged in the
	 * view keeps whatever it already shows.
	 */
	private void setUpProfile() {

		SimpleUserModel user = UserConfig.getUser();
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					profileAvatar, avataroptions);
		}

	}

	private CommentDialog addDialog;

	/**
	 * A guest is not given the dialog. The posted PopLoginEvent is handled by
	 * onEvent(PopLoginEvent) below, which opens the login dialog.
	 */
	@Click(R.id.add_comment)
	public void showCommentDialog() {
		if (UserConfig.getUser() != null) {
			addDialog = new CommentDialog(this, simpleAppModel.getApp_id(), mHandler, new SoftDismiss(), 0);
			addDialog.show(null, null);
		} else {
			EventBus.getDefault().post(new PopLoginEvent());
		}
	}

	/**
	 * Routes any dismissal of the comment popup through closeCommentDialog.
	 */
	class SoftDismiss implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			closeCommentDialog();
		}

	}

	/**
	 * 关闭评论
	 */
	private void closeCommentDialog() {
		// The guard makes repeated calls harmless. Nulling the field lets the next
		// showCommentDialog build a fresh dialog.
		if (addDialog != null && addDialog.isShowing()) {
			addDialog.dismiss();
			addDialog = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent sees both the down and the up event, so this runs twice per press; the
		// guard in closeCommentDialog makes the second call a no-op. The event still goes to
		// super, so back also does its usual work.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeCommentDialog();

		}
		return super.dispatchKeyEvent(event);
	}

	private DbUtils db;
	private DownloadInfo downloadInfo;
	SimpleCommentAdapter commentAdapter;
	/**
	 * The comment is sent to the server and also shown at once as a local entry at the top. This
	 * reads the logged-in user, so it assumes a login. The server's reply reaches mHandler, whose
	 * switch has no case for it.
	 */
	public void onEvent(CommentEvent commentEvent) {
		MarketAPI.addComment(this, this, commentEvent);
		CommentModel commentModel=new CommentModel();
		commentModel.setUser(UserConfig.getUser());
		commentModel.setContent(commentEvent.getContent());
		commentModel.setUid(UserConfig.getUser().getUid());
		commentModel.setIs_like(commentEvent.getIslike());
		// A null list is replaced with a new one. Either branch ends with a new adapter bound to
		// the list holding the new comment.
		if(comments!=null){
			comments.add(0, commentModel);
			commentAdapter = new SimpleCommentAdapter(AppDetailActivity.this,
					comments);
			commentList.setAdapter(commentAdapter);
		}else{
			comments=new ArrayList<CommentModel>();
			comments.add(0, commentModel);
			commentAdapter = new SimpleCommentAdapter(AppDetailActivity.this,
					comments);
			commentList.setAdapter(commentAdapter);
		}
		if(comments.size()>0){
			noCommentView.setVisibility(View.GONE);
		} 
		comments.size();
	}

	/**
	 * Opens the app only when MarketUtils reports its package as available; otherwise the tap does
	 * nothing.
	 */
	@Click(R.id.soft_openbtn)
	public void openApp() {
		// 打开应用
		if (MarketUtils.isAvailable(this, simpleAppModel.getApp_bid())) {
			MarketUtils.openApp(this, simpleAppModel.getApp_bid());
		}
	}

	/**
	 * Installs from the download record at index, which comes from the extras or from an earlier
	 * downapp.
	 */
	@Click(R.id.soft_installbtn)
	public void installApp() {
		MarketUtils.InstallApk(AppDetailActivity.this, downloadManager.getDownloadInfo(index));
	}

	private DownloadManager downloadManager;

	/**
	 * With an existing record, an active download (WAITING, STARTED or LOADING) is stopped and the
	 * button shows resume. FAILURE or CANCELLED resumes it, and any other state does nothing.
	 * Without a record, a new download starts and its id goes into index, so the next tap takes
	 * the first branch.
	 */
	@Click(R.id.soft_downbtn)
	public void downapp() {
		if (index >= 1) {
			DownloadInfo mdownloadInfo = downloadManager
					.getDownloadInfo(index);
			switch (mdownloadInfo.getState()) {
			case WAITING:
			case STARTED:
			case LOADING:
				downbtnProgressButton.setProgress(0);
				downbtnProgressButton.setText(R.string.download_resume);
				try {
					downloadManager.stopDownload(mdownloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case FAILURE:
			case CANCELLED:
				try {
					downloadManager.resumeDownload(mdownloadInfo,
							new DownloadRequestCallBack());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			default:
				break;
			}
		} else {
			final String target = ConfigCache
					.getDownloadPath(simpleAppModel);
			try {

				// If adding fails, index keeps its old value and the next tap tries to add again.
				index = downloadManager.addNewDownload(
						simpleAppModel.getApp_durl(),
						simpleAppModel.getApp_name(), target,
						simpleAppModel.getApp_id(),
						simpleAppModel.getApp_bid(),
						simpleAppModel.getApp_icon(), true, true,
						new DownloadRequestCallBack());
			} catch (DbException e) {
				e.printStackTrace();
			}

		}

	}

	@Click(R.id.user_btn)
	public void userBtn() {
	}

	/**
	 * The current label is compared against the literal expand text. Tapping while it shows that
	 * text switches to the collapse text and allows 12 lines; otherwise the brief goes back to 3
	 * lines.
	 */
	@Click(R.id.game_unfole)
	public void toggleBrief(){
		if(game_unfole.getText().equals("更多介绍")){
			game_unfole.setText("收起");
				Message msg = new Message();
			 msg.what=12;
			 briefHandler.sendMessage(msg);
		}else{
			game_unfole.setText("更多介绍");
			 Message msg = new Message();
			 msg.what=3;
			 briefHandler.sendMessage(msg);
		}
		
	}
	
	 // msg.what 为简介显示的最大行数
	 Handler briefHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {   // handler接收到消息后就会执行此方法
		     super.handleMessage(msg);
		     game_brief.setMaxLines(msg.what);
		     game_brief.postInvalidate();
		    }
		   }; 
	/**
	 * A single shared share service. addShareConfig registers handlers on it and setShareContent
	 * sets per-platform content on it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public void onEvent(ListEvent event) {

	}
	/**
	 * The report is sent to the server. Its reply comes back through onSuccess to the
	 * ACTION_POST_REPORT_ADD case in mHandler.
	 */
	public void onEvent(ReportEvent reportEvent) {
		MarketAPI.addReport(this, this, reportEvent);
	}
	
	public void onEvent(PopLoginEvent event) {
		new PopLoginDialog(this).show();
	}
	/**
	 * Only the QQ and SINA choices start a login; any other platform is ignored.
	 */
	public void onEvent(PopLoginChoseEvent event) {
		SHARE_MEDIA media = event.getPlatform();
		if(media.equals(SHARE_MEDIA.QQ)){
			loginQQ();
		}else if(media.equals(SHARE_MEDIA.SINA)){
			loginSina();
		}

	}
	
	@Click(R.id.soft_back)
	public void back() {
		// The observer is removed before finish, so no progress update reaches a finishing screen.
		DataChanger.getInstance().deleteObserver(this);
		finish();
	}

	@Click(R.id.soft_share)
	public void share() {
		// The content is set again here, as onNewIntent may have changed the app shown.
		setShareContent();
		// The order given here is the order of the platforms in the share panel.
		mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.TWITTER,SHARE_MEDIA.SMS,SHARE_MEDIA.EMAIL);//设置平台顺序  
		 mController.openShare(this, false);
	}

	
	@Click(R.id.soft_collect)
	public void fav() {
		// The database is not changed here. The matching onEvent handler below writes it and then
		// calls showFav.
		EventBus.getDefault().post(isFav ? new UnAppFavEvent() : new AppFavEvent());
	}

	/** isFav and the favourite control follow the saved rows of the app shown. */
	private void showFav() {
		// On a DbException isFav keeps its previous value, and the icon is still set from it.
		try {
			isFav = db.findFirst(Selector.from(SimpleAppModel.class).where("app_id", "=",
					simpleAppModel.getApp_id())) != null;
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		favImageView.setImageResource(isFav ? R.drawable.detail_collect_selected
				: R.drawable.detail_collect_unselected);
	}

	@Click(R.id.soft_report)
	public void report() {
		new ReportDialog(this,simpleAppModel.getApp_id(), mHandler, null).show(null, null);
	}
	
	@Click(R.id.more)
	public void more(){
		//跳转全部评论界面
		Intent intent=new Intent(this,com.example.netease.wyxh.activity.CommentActivity_.class);
		// The comment screen gets the same app object, so it can load that app's comments.
		intent.putExtra("app",simpleAppModel);
		startActivity(intent);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);

		}

		// API results arrive here as messages built by onSuccess, with the request's action id in
		// what and the result in obj.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MarketAPI.ACTION_GET_APP_DETAIL:// 应用详情
				receiveData((AppDetailEntity)msg.obj);
				break;

			case MarketAPI.ACTION_POST_REPORT_ADD://举报
				// Only code 0 shows the completion tip; any other code is silently dropped.
				if (((MsgEntity) msg.obj).getCode() == 0) {
					PlayerUtil.showTips("举报完成");
					return;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// DataChanger reports every download, so anything that is not for this app's package is
		// ignored.
		downloadInfo = (DownloadInfo) data;
		if (downloadInfo == null
				|| !downloadInfo.getPackageName().equals(
						simpleAppModel.getApp_bid()))
			return;

		switch (downloadInfo.getState()) {

		case WAITING:
		case STARTED:
		case LOADING:
			long totalSize = 0;
			long currentSize = 0;
			int progress = 0;
			if (downloadInfo.getFileLength() > 0) {
				currentSize = downloadInfo.getProgress();
				totalSize = downloadInfo.getFileLength();
				// The product is computed in long, so large files do not overflow. Example:
				// 3,000,000 of 12,000,000 bytes gives 25, shown as 25%. With an unknown length of
				// 0 the button shows 0%.
				progress = (int) (currentSize * 100 / totalSize);
			}
			if (downbtnProgressButton != null) {
				downbtnProgressButton.setProgress(progress);
				downbtnProgressButton
						.setText(new StringBuilder().append(progress)
								.append("%").toString());
			}
			break;
		case SUCCESS:
			downbtnProgressButton.setVisibility(View.GONE);
			installbtnTextView.setText(R.string.download_install);
			installbtnTextView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * The result is posted to mHandler rather than used here, so that receiveData and the report
	 * tip run on the main thread.
	 */
	@Override
	public void onSuccess(int method, Object obj) {
		Message msg = new Message();  
        msg.what=method;  
        msg.obj=obj;  
     
	    this.mHandler.sendMessage(msg);  
	}
	@Override
	public void onError(int method,int errorCode) {
		// A failed detail request ends the loading bar and shows the network error.
		if (method == MarketAPI.ACTION_GET_APP_DETAIL) {
			loadingBar.setVisibility(View.GONE);
			netWorkErrorView.setVisibility(View.VISIBLE);
		}
	}
	/** 指定应用的分享内容，可以根据不同的分享面板平台，指定不同的分享内容*/  
    public void setShareContent(){  

        String appName = simpleAppModel.getApp_name();  
        String imageurl = simpleAppModel.getApp_icon();
        String appUrl = simpleAppModel.getApp_durl();
       
	
		// Every platform shares the same text: the app name, a space, then the download URL.
		String shareString =simpleAppModel.getApp_name()+" "+appUrl;
		
		
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,UmengUtil.QQ_APP_ID,UmengUtil.QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		// Each setShareMedia call below registers the content for one platform. Mail, SMS and
		// Twitter get only text; most of the others also get the icon and the target URL.
		mController.setShareContent(simpleAppModel.getApp_name()+" "+appUrl);
		UMImage urlImage = new UMImage(AppDetailActivity.this,simpleAppModel.getApp_icon());
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareString);
		weixinContent.setTitle(appName);
		weixinContent.setTargetUrl(appUrl);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent); 
		
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareString);
		circleMedia.setTitle(appName);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(appUrl);
		mController.setShareMedia(circleMedia); 

		UMImage qzoneUrlImage = new UMImage(AppDetailActivity.this,imageurl);
		qzoneUrlImage.setTargetUrl(imageurl);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareString);
		qzone.setTargetUrl(appUrl);
		qzone.setTitle(appName);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);


		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareString);
		qqShareContent.setTitle(appName);
		qqShareContent.setTargetUrl(appUrl);
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);
		
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(shareString);
		tencent.setTargetUrl(appUrl);
		tencent.setShareImage(urlImage);
		mController.setShareMedia(tencent);
	     //邮件
		  MailShareContent mail = new MailShareContent();
	      mail.setTitle(appName);
	      mail.setShareContent(shareString);
	      mController.setShareMedia(mail);
	        //短信
	        SmsShareContent sms = new SmsShareContent();
	        sms.setShareContent(shareString);
	      mController.setShareMedia(sms);
		
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareString);
		sinaContent.setTargetUrl(appUrl);
		sinaContent.setShareImage(urlImage);
		mController.setShareMedia(sinaContent);
		
		TwitterShareContent twitterShareContent=new TwitterShareContent();
		twitterShareContent.setShareContent(shareString);  
        mController.setShareMedia(twitterShareContent);
        	  
    }  
    /**
     * 添加各个平台
     */
	public void addShareConfig(){
		// Runs once from afterView, before setShareContent. The Sina SSO handler is set inside
		// setShareContent instead.
		addWXPlatform();
		addQQQZonePlatform();
		addEmail();
		addSMS();
	}
	/** 
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = UmengUtil.WX_APP_ID;
		String appSecret = UmengUtil.WX_APP_SEC;
		// 添加微信平台  
    	UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * 添加QQ平台
	 */
	private void addQQQZonePlatform() {
		String appId = UmengUtil.QQ_APP_ID;
		String appKey = UmengUtil.QQ_APP_KEY;
		//参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,appId,appKey);
		// The target URL comes from the app shown when afterView runs. share refreshes the share
		// content but does not register this handler again.
		qqSsoHandler.setTargetUrl(simpleAppModel.getApp_durl());
		qqSsoHandler.addToSocialSDK();
		
		//参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,appId,appKey
		);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	private void addFacebook() {
		
	}
	
	private void addSMS() {
		// 支持短信分享
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	private void addEmail() {
		// 添加email分享
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

	public void onEvent(AppFavEvent event) {
		try {
			// The app's model is saved as a row. showFav then reads it back, so isFav reflects the
			// table and not this call. On failure the favourite state is left as it was.
			db.saveBindingId(simpleAppModel);
			showFav();
			Util.showTips(R.string.fav_success);
		} catch (DbException e) {
			Util.showTips(R.string.fav_fail);
		}
	}

	public void onEvent(UnAppFavEvent event) {
		
		// The id is turned into a string for the bound argument.
		String[] arg = new String[] { simpleAppModel.getApp_id() + "" };
		try {
			// Deletes every row with this app_id, the same column showFav queries, so a successful
			// delete leaves isFav false.
			db.execNonQuery("DELETE FROM SimpleAppModel WHERE app_id = ?", arg);
			showFav();
			Util.showTips(R.string.unfav_success);
		} catch (DbException e) {
			Util.showTips(R.string.unfav_fail);
		}
	}
}
