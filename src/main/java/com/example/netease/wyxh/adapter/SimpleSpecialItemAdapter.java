/*
 * Shows a list of apps, each row with a logo, name, size and a download, install or open button.
 * getView builds each position's row once, caches it in lmap and stores its holder in hmap under
 * the app's bid. Button clicks start, stop or resume downloads through the DownloadManager. Each
 * download gets a DownloadRequestCallBack that the row's holder observes, so holder.refresh
 * redraws progress. The adapter also observes DataChanger, and links a row to a download that was
 * started elsewhere for the same package.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.activity.AppDetailActivity_;
import com.example.netease.wyxh.downloader.BaseDownloadHolder;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.ConfigCache;
import com.example.netease.wyxh.util.MarketUtils;
import com.example.netease.wyxh.util.NetworkUtils;
import com.example.netease.wyxh.view.widget.ProgressButton;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SimpleSpecialItemAdapter extends BaseAdapter implements Observer {

	/**
	 * The list is held as given; getCount, getItem and getView read it by position on every call.
	 */
	List<SimpleAppModel> apps;
	Context context;
	private LayoutInflater inflater;
	/**
	 * Row views keyed by position. Once a position has a view, later getView calls return it and
	 * ignore convertView, so each row's holder and listeners last as long as the adapter.
	 */
	HashMap<Integer, View> lmap;
	/**
	 * Holders keyed by app bid; update looks a row up here by a DownloadInfo's package name. A
	 * duplicate bid replaces the earlier holder.
	 */
	HashMap<String, ViewHolder> hmap;
	/**
	 * Static, so each new adapter reassigns it in its constructor; the static ViewHolder reads it
	 * for the installed-app list.
	 */
	private static Session session;
	private DownloadManager downloadManager;

	public SimpleSpecialItemAdapter(Context context, List<SimpleAppModel> apps) {
		this.apps = apps;
		this.context = context;
		lmap = new HashMap<Integer, View>();
		hmap = new HashMap<String, ViewHolder>();
		this.inflater = LayoutInflater.from(context);
		session = Session.get(context);
		downloadManager = session.getDownloadManager();
		// Observable.addObserver skips an observer already present, so the later call in
		// registerDataSetObserver does not register this adapter twice.
		DataChanger.getInstance().addObserver(this);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Starts a new download into the path ConfigCache gives for the model. A fresh callback is
	 * observed by the holder, the returned id becomes holder.index, and the matching DownloadInfo
	 * goes to the holder. On a DbException only the stack trace is printed, and the holder keeps
	 * whatever was set before the throw.
	 */
	private void downloadApk(ViewHolder holder, SimpleAppModel simpleAppModel) {
		String target = ConfigCache.getDownloadPath(simpleAppModel);
		try {
			DownloadRequestCallBack requestCallBack = new DownloadRequestCallBack();
			requestCallBack.addObserver(holder);
			holder.index = downloadManager.addNewDownload(simpleAppModel.getApp_durl(), simpleAppModel.getApp_name(), target,
					simpleAppModel.getApp_id(), simpleAppModel.getApp_bid(), simpleAppModel.getApp_icon(), true, true, requestCallBack);
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
			holder.setDownloadInfo(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row widgets plus download state. An index of -1 means no download is linked to the row, and
	 * getView, the button handlers and update all test for it.
	 */
	static class ViewHolder extends BaseDownloadHolder {
		ImageView soft_logo;
		TextView soft_name;
		TextView soft_size;
		TextView soft_openbtn;
		TextView soft_installbtn;
		ProgressButton soft_downbtn;
		long index = -1;
		HttpHandler.State state = HttpHandler.State.NOINIT;
		BaseDownloadHolder.UpdateState uistate = BaseDownloadHolder.UpdateState.NORMAL;

		public ViewHolder() {
		}

		@Override
		public void refresh() {
			// Redraws only when a download is linked and its info is known. The state is copied
			// from the info so later clicks and the detail screen read the current value.
			if (index != -1 && downloadInfo != null) {
				state = downloadInfo.getState();
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:

					int percent = 0;
					if (downloadInfo.getFileLength() > 0) {
						// Progress is scaled to whole percent: 2,500,000 of 10,000,000 bytes gives
						// 250,000,000 / 10,000,000 = 25. A length of zero or less keeps 0 and
						// avoids dividing by zero.
						percent = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
					}
					soft_downbtn.setProgress(percent);
					soft_downbtn.setText(percent + "%");
					break;
				case FAILURE:
					soft_downbtn.setProgress(0);
					soft_downbtn.setText(R.string.download_error);
					break;
				case CANCELLED:
					soft_downbtn.setText(R.string.download_resume);
					break;
				case SUCCESS:
					// Once updateUI has marked the app installed, a late SUCCESS must not bring
					// the install button back over the open button.
					if (uistate != BaseDownloadHolder.UpdateState.INSTALL) {
						soft_downbtn.setVisibility(View.GONE);
						soft_installbtn.setText(R.string.download_install);
						soft_installbtn.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void updateUI(BaseDownloadHolder.UpdateState updateState, String packageName) {
			// Saved before the switch so refresh can tell that the app is already installed.
			uistate = updateState;
			switch (updateState) {
			case INSTALL:
				soft_downbtn.setVisibility(View.GONE);
				soft_installbtn.setVisibility(View.GONE);
				soft_openbtn.setText(R.string.download_open);
				soft_openbtn.setVisibility(View.VISIBLE);
				break;
			case UNINSTALL:
			case REMOVE:
				ArrayList<String> mInstallApps = session.getInstalledApps();
				// Resets only when the package is really gone from the installed list. Index -1
				// lets the next download click start a fresh download and lets update link a new
				// one.
				if (!mInstallApps.contains(packageName)) {
					index = -1;
					state = HttpHandler.State.NOINIT;
					soft_downbtn.setText(R.string.download_down);
					soft_downbtn.setProgress(0);
					soft_downbtn.setVisibility(View.VISIBLE);
					soft_installbtn.setVisibility(View.GONE);
					soft_openbtn.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			refresh();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is built only the first time its position is seen; every listener below captures
		// this model and holder for good.
		final SimpleAppModel simpleAppModel = apps.get(position);
		if (lmap.get(position) == null) {
			convertView = inflater.inflate(R.layout.special_item_view, parent, false);
			holder = new ViewHolder();
			holder.soft_logo = (ImageView) convertView.findViewById(R.id.soft_logo);
			holder.soft_name = (TextView) convertView.findViewById(R.id.soft_name);
			holder.soft_size = (TextView) convertView.findViewById(R.id.soft_size);
			holder.soft_openbtn = (TextView) convertView.findViewById(R.id.soft_openbtn);
			holder.soft_installbtn = (TextView) convertView.findViewById(R.id.soft_installbtn);
			holder.soft_downbtn = (ProgressButton) convertView.findViewById(R.id.soft_downbtn);
			lmap.put(position, convertView);
			convertView.setBackgroundColor((int) (Math.random() * 900 + 100));
			convertView.setTag(holder);
			convertView.setOnClickListener(new ItemClickListener(simpleAppModel, holder));
			downloadManager.addBaseDownloadHolder(simpleAppModel.getApp_bid(), holder);

			holder.soft_openbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the bid is not an available app, the open button gives way to the
					// download button and a fresh download starts.
					if (MarketUtils.isAvailable(context, simpleAppModel.getApp_bid())) {
						MarketUtils.openApp(context, simpleAppModel.getApp_bid());
					} else {
						holder.soft_downbtn.setVisibility(View.VISIBLE);
						holder.soft_openbtn.setVisibility(View.GONE);
						downloadApk(holder, simpleAppModel);
					}
				}
			});
			holder.soft_installbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The info is read by holder.index; an app that is already present is opened
					// instead of installed again.
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
					if (MarketUtils.isAvailable(context, downloadInfo.getPackageName())) {
						MarketUtils.openApp(context, downloadInfo.getPackageName());
					} else {
						MarketUtils.InstallApk(context, downloadInfo);
					}

				}
			});
			holder.soft_downbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a linked download a click toggles it. Active states stop and show
					// resume; failed or cancelled ones resume with a new callback the holder
					// observes; other states do nothing. With no link, a new download starts.
					if (holder.index >= 0) {
						DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
						HttpHandler.State state = downloadInfo.getState();
						switch (state) {
						case WAITING:
						case STARTED:
						case LOADING:
							holder.soft_downbtn.setProgress(0);
							holder.soft_downbtn.setText(R.string.download_resume);
							try {
								downloadManager.stopDownload(downloadInfo);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							break;
						case FAILURE:
						case CANCELLED:
							try {
								DownloadRequestCallBack requestCallBack = new DownloadRequestCallBack();
								requestCallBack.addObserver(holder);
								downloadManager.resumeDownload(downloadInfo, requestCallBack);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							break;
						default:
							break;
						}
					} else {
						downloadApk(holder, simpleAppModel);
					}
				}
			});

			holder.soft_name.setText(simpleAppModel.getApp_name());
			holder.soft_size.setText(simpleAppModel.getApp_size());

			// The model's saved download state restores the row: LOADING, CANCELLED and SUCCESS
			// relink the stored download id. Since the holder was just created, index is still -1
			// in the default branch, so that branch always sets the default labels.
			switch (simpleAppModel.getHttpState()) {
			case LOADING:
				holder.index = simpleAppModel.getDid();
				holder.state = simpleAppModel.getHttpState();
				break;
			case CANCELLED:
				holder.soft_downbtn.setText(R.string.download_resume);
				holder.index = simpleAppModel.getDid();
				holder.state = simpleAppModel.getHttpState();
				break;
			case SUCCESS:
				holder.soft_downbtn.setVisibility(View.GONE);
				holder.soft_installbtn.setText(R.string.download_install);
				holder.soft_installbtn.setVisibility(View.VISIBLE);
				holder.index = simpleAppModel.getDid();
				holder.state = simpleAppModel.getHttpState();
				break;
			default:
				if (holder.index == -1) {
					holder.soft_installbtn.setText(R.string.download_install);
					holder.soft_downbtn.setText(R.string.download_down);
				}
				break;
			}

			// Runs after the download switch and overrides it. An installed app, or one with an
			// update, shows only the open button, labelled open or update. The state is set so the
			// detail screen receives it.
			switch (simpleAppModel.getState()) {
			case Constants.STATUS_UPDATE:
				holder.soft_downbtn.setVisibility(View.GONE);
				holder.soft_installbtn.setVisibility(View.GONE);
				holder.soft_openbtn.setVisibility(View.VISIBLE);
				holder.soft_openbtn.setText(R.string.download_update);
				holder.state = HttpHandler.State.UPDATE;
				break;
			case Constants.STATUS_INSTALLED:
				holder.soft_downbtn.setVisibility(View.GONE);
				holder.soft_installbtn.setVisibility(View.GONE);
				holder.soft_openbtn.setVisibility(View.VISIBLE);
				holder.soft_openbtn.setText(R.string.download_open);
				holder.state = HttpHandler.State.INSTALL;
				break;
			default:
				break;
			}

			// Picasso tags the load with the context, so requests can be paused or cancelled per
			// screen.
			if (simpleAppModel.getApp_icon() != null) {
				Picasso.with(context).load(simpleAppModel.getApp_icon()).placeholder(R.drawable.icon_default).error(R.drawable.icon_default)
						.tag(context).into(holder.soft_logo);
			}

			hmap.put(simpleAppModel.getApp_bid(), holder);
		} else {
			// The cached row is returned as is and the model at this position is not rebound, so a
			// change to apps shows only in rows not built yet.
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;

	}

	/**
	 * Opens the detail screen with the model and the row's index and state as they stand at click
	 * time. Nothing happens while the network is unavailable.
	 */
	class ItemClickListener implements View.OnClickListener {
		SimpleAppModel simpleAppModel;
		ViewHolder holder;

		public ItemClickListener(SimpleAppModel simpleAppModel, ViewHolder holder) {
			this.simpleAppModel = simpleAppModel;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkAvailable()) {
				Intent intent = new Intent(context, AppDetailActivity_.class);
				intent.putExtra("app", simpleAppModel);
				intent.putExtra("index", holder.index);
				intent.putExtra("state", holder.state);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * A grid showing this adapter registers with it (again when the grid is attached to its
	 * window), and from then on the adapter follows downloads through DataChanger.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		DataChanger.getInstance().addObserver(this);
	}

	/**
	 * A grid lets go of this adapter when it takes another or leaves its window (its row is dropped
	 * or its screen destroyed), and then DataChanger lets go of it too.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		DataChanger.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// DataChanger passes a DownloadInfo. A row is linked only while its holder has no download
		// (index -1), so a download started on another screen for the same package appears here.
		// The holder then observes the running handler's base callback, which is created if none
		// is set, so progress reaches refresh.
		DownloadInfo mDownloadInfo = (DownloadInfo) data;
		if (mDownloadInfo != null) {
			ViewHolder holder = hmap.get(mDownloadInfo.getPackageName());
			if (holder != null && holder.index == -1l) {
				holder.index = mDownloadInfo.getId();
				holder.update(mDownloadInfo);
				HttpHandler<File> handler = mDownloadInfo.getHandler();
				if (handler != null) {
					DownloadManager.ManagerCallBack requestCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
					if (requestCallBack.getBaseCallBack() == null) {
						requestCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
					requestCallBack.getBaseCallBack().addObserver(holder);
				}
			}
		}
	}

}
