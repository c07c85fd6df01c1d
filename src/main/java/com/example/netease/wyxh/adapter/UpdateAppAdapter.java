/*
 * Backs a list of apps that have updates. Each row shows the app's name, install count, size,
 * update time and icon, plus a progress button that starts, pauses or resumes the app's download
 * through the session's DownloadManager. Each row is built once per position and cached in lmap.
 * Its ViewHolder is registered with the download manager under the app's package name and observes
 * its download callback, so state changes come back through refresh and updateUI. Removing an app
 * by package name shifts the cached rows up so they stay aligned with the list. Tapping a row's
 * header opens the detail screen when a network is available.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.activity.AppDetailActivity_;
import com.example.netease.wyxh.downloader.BaseDownloadHolder;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.fragment.UpdateAppFragment;
import com.example.netease.wyxh.fulaan.utils.PackageUtils;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.ConfigCache;
import com.example.netease.wyxh.util.MarketUtils;
import com.example.netease.wyxh.util.NetworkUtils;
import com.example.netease.wyxh.util.StringUtil;
import com.example.netease.wyxh.view.widget.ProgressButton;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class UpdateAppAdapter extends BaseAdapter {

	/**
	 * Holds the list passed to the constructor, not a copy, so a removal here also changes the
	 * caller's list.
	 */
	List<SimpleAppModel> apps;

	Context context;
	/**
	 * Maps each list position to the row view built for it. It is the only view cache getView
	 * uses, so its keys must stay in step with the indexes of apps.
	 */
	HashMap<Integer,View> lmap;
	private LayoutInflater inflater;

	private UpdateAppFragment mUpdateAppFragment;
	private DownloadManager downloadManager;
	private List<DownloadInfo> downloadInfoList;

	public void initData(){
	}

	/**
	 * The fragment's context feeds both the inflater and the session lookup, so the fragment
	 * should be attached when this runs.
	 */
	public UpdateAppAdapter(UpdateAppFragment updateAppFragment,
			List<SimpleAppModel> apps){
		this.apps= apps;
		mUpdateAppFragment = updateAppFragment;
		this.context = updateAppFragment.getContext();
		lmap = new HashMap<Integer, View>();
		inflater = LayoutInflater.from(context);
		downloadManager = Session.get(context).getDownloadManager();
		
	}



	/**
	 * Removes only the first app whose package name matches, moves the cached rows after it up one
	 * position with their apps, then refreshes the list. When the list has items, packageName must
	 * not be null because equals is called on it.
	 */
	public void removeAppDataByPackageName(String packageName){
		if(apps!=null&&apps.size()>0){
			for(int i=0;i<apps.size();i++){
				SimpleAppModel app =apps.get(i);
				if(app!=null&&app.getApp_bid()!=null&&packageName.equals(app.getApp_bid())){
					apps.remove(i);
					// Example: with five apps and a match at index 1, four remain after the
					// removal. The loop copies rows 2, 3 and 4 into keys 1, 2 and 3, then key 4 is
					// dropped, so the removed row's view is overwritten.
					for(int j=i;j<apps.size();j++) lmap.put(j, lmap.get(j+1));
					lmap.remove(apps.size());
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Unlike removeAppDataByPackageName, this does not check apps for null, so the list must
		// be non-null once the adapter is attached.
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when an earlier item is removed.
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		 // Every row reports itself as disabled, so the list does not handle row taps itself; only
		 // the listeners on child views react.
		 return false;
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SimpleAppModel simpleAppModel = apps.get(position);
		final ViewHolder holder ;
		View view = null;
		// A row view is inflated only the first time its position is shown, then kept in lmap and
		// returned for that position (or the one a removal above moves it to) from then on;
		// convertView is never reused, so text, icon and listeners stay bound to the model the view
		// was built with.
		if(lmap.get(position)==null){
			view = inflater.inflate(R.layout.update_item_view, parent, false);
			holder = new ViewHolder();

			holder.head=(RelativeLayout)view.findViewById(R.id.head);

			holder.soft_logo = (ImageView)view.findViewById(R.id.soft_logo);

			holder.soft_name=(TextView)view.findViewById(R.id.soft_name);
			holder.soft_count=(TextView)view.findViewById(R.id.soft_count);
			holder.soft_size=(TextView)view.findViewById(R.id.soft_size);

			holder.soft_info=(TextView)view.findViewById(R.id.soft_info);

			holder.soft_installbtn=(TextView)view.findViewById(R.id.soft_installbtn);
			holder.soft_downbtn=(ProgressButton)view.findViewById(R.id.soft_downbtn);

			holder.disc_title=(TextView)view.findViewById(R.id.disc_title);

			holder.toggle=(ImageView)view.findViewById(R.id.toggle);
			holder.disc=(TextView)view.findViewById(R.id.disc);
			holder.content_layout=(RelativeLayout)view.findViewById(R.id.content_layout);
			holder.unshow=(TextView)view.findViewById(R.id.unshow);
			holder.uninstall=(TextView)view.findViewById(R.id.uninstall);
			holder.createtime=(TextView)view.findViewById(R.id.createtime);

			// The view is cached before its listeners are attached, and its holder is stored as
			// the tag so the cached branch below can recover it.
			lmap.put(position, view);
			view.setTag(holder);

			holder.head.setOnClickListener(new ItemClickListener(simpleAppModel,holder));
			// Lets the download manager reach this row's holder by the app's package name.
			downloadManager.addBaseDownloadHolder(simpleAppModel.getApp_bid(), holder);


			// expand or collapse the description
			holder.disc_title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!holder.isExp){
						holder.disc.setMaxLines(6);
						holder.disc.postInvalidate();
						holder.content_layout.setVisibility(View.VISIBLE);
						holder.isExp = true;
						holder.toggle.setImageResource(R.drawable.ic_more_arrow_up);
					}else{              	
						holder.disc.setMaxLines(2);
						holder.disc.postInvalidate();
						holder.toggle.setTag(6);
						holder.content_layout.setVisibility(View.GONE);
						holder.isExp = false;
						holder.toggle.setImageResource(R.drawable.ic_more_arrow_down);
					}

				}
			});




			holder.soft_installbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
                       // Looks up the download by the holder's index, so this relies on a download
                       // having been started from this row.
                       DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
                       MarketUtils.InstallApk(context,downloadInfo);
				}
			});
			holder.soft_downbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// An index of 0 or more means a download was already added from this row; -1
					// is both the initial value and the value a reset returns to.
					if(holder.index>=0)
					{
						//已开启下载
						DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
						HttpHandler.State state = downloadInfo.getState();
						switch(state)
						{
						case WAITING :
						case STARTED :
						case LOADING :
							// The button is reset to show resume before the download is stopped,
							// so a failed stop still leaves the button reading resume.
							holder.soft_downbtn.setProgress(0); holder.soft_downbtn.setText(R.string.download_resume);
							try {
								downloadManager.stopDownload(downloadInfo);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							break;
						case FAILURE :
						case CANCELLED :
							// Each resume builds a fresh callback with the holder as its observer,
							// so progress reaches refresh through update. The SUCCESS and NOINIT
							// states fall through the switch and do nothing.
							try {
								DownloadRequestCallBack requestCallBack = new DownloadRequestCallBack();
								requestCallBack.addObserver(holder);
								downloadManager.resumeDownload(downloadInfo, requestCallBack);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}break;
						}
					}
					else
					{
						//未开启下载
						mUpdateAppFragment.NotifyUpdate();
						// Reaching this branch means no download exists yet for this row, so the
						// fragment is notified before the download is queued.
						String target = ConfigCache.getDownloadPath(simpleAppModel);
						try {
							DownloadRequestCallBack requestCallBack = new DownloadRequestCallBack();
							requestCallBack.addObserver(holder);

							// The returned index is kept in the holder, and the matching
							// DownloadInfo is attached so refresh has data to read. If
							// addNewDownload throws, index stays -1 and the next tap tries again.
							holder.index = downloadManager.addNewDownload(simpleAppModel.getApp_durl(), simpleAppModel.getApp_name(), target,
									simpleAppModel.getApp_id(),simpleAppModel.getApp_bid(),simpleAppModel.getApp_icon(),true, true,requestCallBack);
							DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
							holder.setDownloadInfo(downloadInfo);

						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			});
			holder.unshow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});
			holder.uninstall.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					PackageUtils.uninstall(UpdateAppAdapter.this.context,simpleAppModel.getApp_bid());
				}
			});

			holder.soft_name.setText(simpleAppModel.getApp_name());


			holder.soft_count.setText(MarketUtils.conversionInstallNumber(context,simpleAppModel.getApp_down()));
			holder.soft_size.setText(simpleAppModel.getApp_size());
			holder.soft_info.setText(simpleAppModel.getApp_seo_title());
			// Scaled by 1000L before formatting, so the product is computed in long arithmetic.
			holder.createtime.setText(StringUtil.formatTime(context, simpleAppModel.getApp_update_time()*1000L, R.string.download_update));

			// A newly built holder always has index -1, so this branch runs every time a row is
			// first built.
			if(holder.index==-1){
				holder.soft_installbtn.setText(R.string.download_install);
				holder.soft_downbtn.setText(R.string.download_update);
			}
			
			if(simpleAppModel.getApp_icon()!=null)
			Picasso.with(context).load(simpleAppModel.getApp_icon()).placeholder(R.drawable.icon_default).error(R.drawable.icon_default).tag(context).into(holder.soft_logo);

		}
		else{
			// convertView is ignored; the cached view for this position is returned unchanged.
			view =  lmap.get(position);
			holder = (ViewHolder)view.getTag();
		}

		return view;
	}

	static class ViewHolder extends BaseDownloadHolder {
		RelativeLayout head;
		ImageView soft_logo;
		TextView soft_name;
		TextView soft_count;
		TextView soft_size;
		ProgressButton soft_downbtn;
		TextView soft_info;
		TextView soft_installbtn;
		TextView disc_title;
		ImageView toggle;
		TextView disc;
		RelativeLayout content_layout;
		TextView unshow;
		TextView uninstall;
		TextView createtime;

		/**
		 * An index of -1 together with the NOINIT state means no download is attached to this row.
		 */
		long   			index     	= -1;
		HttpHandler.State	state    	= HttpHandler.State.NOINIT;
		boolean isExp = false;
		public ViewHolder(){}
		//复写 BaseDownload 的方法
		public void refresh()
		{
			if(downloadInfo != null)
			{
				state = downloadInfo.getState();
				switch(state)
				{
				case WAITING:
				case STARTED:
				case LOADING:
					int percent = 0;
					// A file length of 0 or less leaves percent at 0 and avoids dividing by zero.
					// For example, a progress of 2,500,000 out of 10,000,000 gives (2,500,000 ×
					// 100) / 10,000,000 = 25, shown as "25%".
					if(downloadInfo.getFileLength()>0)
					{
						percent = (int) ((downloadInfo.getProgress() * 100) / downloadInfo.getFileLength());
					}soft_downbtn.setProgress(percent); soft_downbtn.setText(percent+"%"); break;
				case FAILURE    : soft_downbtn.setProgress(0); soft_downbtn.setText(R.string.download_error); break;
				case CANCELLED  : soft_downbtn.setText(R.string.download_resume); break;
				// Once the download completes, the progress button is hidden and the install
				// button takes its place.
				case SUCCESS    : soft_downbtn.setVisibility(View.GONE); soft_installbtn.setText(R.string.download_install);soft_installbtn.setVisibility(View.VISIBLE); break;
				}
			}
		}
		//复写 BaseDownload 的方法
		public void updateUI(UpdateState state, String packageName)
		{
			switch(state)
			{
			case INSTALL:

				// After installation, both buttons are hidden.
				soft_downbtn.setVisibility(View.GONE);
				soft_installbtn.setVisibility(View.GONE);
				break;

			case UNINSTALL:
			case REMOVE:
				// Resetting index and state makes the next tap on the download button start a new
				// download instead of looking up the old one.
				index = -1; this.state = HttpHandler.State.NOINIT;
				soft_downbtn.setText(R.string.download_update);
				soft_downbtn.setProgress(0);
				soft_downbtn.setVisibility(View.VISIBLE);
				soft_installbtn.setVisibility(View.GONE);
				break;
			}
		}
		//复写 BaseDownload 的方法
		public void update(Observable observable, Object data) {
			// The notified value is ignored; the row re-reads the DownloadInfo attached to it.
			refresh();
		}
	}

	class ItemClickListener implements View.OnClickListener
	{
		SimpleAppModel simpleAppModel;
		ViewHolder holder;

		public ItemClickListener(SimpleAppModel simpleAppModel, ViewHolder holder)
		{
			this.simpleAppModel = simpleAppModel;
			this.holder	  = holder;
		}
		public void onClick(View v)
		{
			// Without a network the tap does nothing and shows no message.
			if(NetworkUtils.isNetworkAvailable())
			{
				Intent intent = new Intent(context, AppDetailActivity_.class);
				intent.putExtra("app", simpleAppModel);
				// The row's current download index and state travel with the app, so the detail
				// screen receives the same download state the row has.
				intent.putExtra("index", holder.index);
				intent.putExtra("state", holder.state);
				context.startActivity(intent);
			}
		}
	}

}
