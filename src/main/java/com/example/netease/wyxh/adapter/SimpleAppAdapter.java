/*
 * Binds a list of app entries to rows that show name, install count, size and summary, plus an
 * open, install or download button that shows progress. Each row view and its ViewHolder are built
 * once per position and kept in lmap, and the holder is also kept in hmap under the app's bid so
 * that download events can find it. Progress reaches a holder by two routes: a
 * DownloadRequestCallBack it observes directly, and DataChanger notifying the adapter, which then
 * links the holder to a download it was not yet following. A holder index of -1 means no download
 * is linked to the row.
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
import com.example.netease.wyxh.activity.FavActivity;
import com.example.netease.wyxh.downloader.BaseDownloadHolder;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.ConfigCache;
import com.example.netease.wyxh.util.ImageUtils;
import com.example.netease.wyxh.util.MarketUtils;
import com.example.netease.wyxh.util.NetworkUtils;
import com.example.netease.wyxh.view.widget.ProgressButton;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SimpleAppAdapter extends BaseAdapter implements Observer {
	/**
	 * Backing list read directly by getCount and getItem, and emptied in place by Clear.
	 */
	List<SimpleAppModel> apps;
	private LayoutInflater inflater;
	/**
	 * Row views keyed by list position; once a position has a view, getView returns that same view
	 * and never uses convertView.
	 */
	HashMap<Integer, View> lmap;
	/**
	 * Holders keyed by app bid; update looks them up by a DownloadInfo's package name.
	 */
	HashMap<String, ViewHolder> hmap;
	private DownloadManager downloadManager;
	Context context;
	/**
	 * Static and reassigned by each new adapter, so the static ViewHolder can read the
	 * installed-app list in updateUI.
	 */
	private static Session session;

	public SimpleAppAdapter(Context context, List<SimpleAppModel> apps) {
		super();
		this.apps = apps;
		this.context = context;
		lmap = new HashMap<Integer, View>();
		hmap = new HashMap<String, ViewHolder>();
		inflater = LayoutInflater.from(context);
		session = Session.get(context);
		downloadManager = session.getDownloadManager();
		// java.util.Observable keeps an observer only once, so adding it again in
		// registerDataSetObserver does not make a duplicate.
		DataChanger.getInstance().addObserver(this);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * Empties the list and both caches, so every position inflates a fresh row on its next
	 * getView; it does not call notifyDataSetChanged.
	 */
	public void Clear() {
		apps.clear();
		lmap.clear();
		hmap.clear();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemClickListener implements View.OnClickListener {
		SimpleAppModel simpleAppModel;
		ViewHolder holder;

		public ItemClickListener(SimpleAppModel simpleAppModel, ViewHolder holder) {
			this.simpleAppModel = simpleAppModel;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Outside edit mode, the detail screen gets the row's download id and state along with
			// the app, and nothing happens without a network.
			if (!FavActivity.mIsEditState) {
				if (NetworkUtils.isNetworkAvailable()) {
					Intent intent = new Intent(context, AppDetailActivity_.class);
					intent.putExtra("app", simpleAppModel);
					intent.putExtra("index", holder.index);
					intent.putExtra("state", holder.state);
					context.startActivity(intent);
				}
			} else {
				// In edit mode a tap toggles the app in delApps and sets the checkbox image to
				// match, the same image getView derives from delApps when it rebuilds the row.
				if (FavActivity.delApps.contains(simpleAppModel)) {
					FavActivity.delApps.remove(simpleAppModel);
					holder.favEditImg.setImageResource(R.drawable.edit_unselected);
				} else {
					FavActivity.delApps.add(simpleAppModel);
					holder.favEditImg.setImageResource(R.drawable.edit_selected);
				}
			}
		}
	}

	/**
	 * The callback is observed by the holder, so each download event ends in ViewHolder.refresh.
	 * The id returned by addNewDownload goes into holder.index, which links the row, and the
	 * DownloadInfo stored with setDownloadInfo is what refresh reads. On a DbException the trace
	 * is printed and the holder keeps its old index.
	 */
	private void downloadApk(ViewHolder holder, SimpleAppModel simpleAppModel) {
		String target = ConfigCache.getDownloadPath(simpleAppModel);
		try {
			DownloadRequestCallBack requestCallBack = new DownloadRequestCallBack();
			requestCallBack.addObserver(holder);
			holder.index = downloadManager.addNewDownload(simpleAppModel.getApp_durl(), simpleAppModel.getApp_name(), target, simpleAppModel.getApp_id(),
					simpleAppModel.getApp_bid(), simpleAppModel.getApp_icon(), true, true, requestCallBack);
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(holder.index);
			holder.setDownloadInfo(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SimpleAppModel simpleAppModel = apps.get(position);
		View view = null;
		final ViewHolder holder;
		// A position is built only on its first visit; after that the view and holder come back
		// from lmap and the view's tag.
		if (lmap.get(position) == null) {

			view = inflater.inflate(R.layout.soft_item_view, parent, false);

			holder = new ViewHolder();
			holder.soft_logo = (ImageView) view.findViewById(R.id.soft_logo);
			holder.soft_name = (TextView) view.findViewById(R.id.soft_name);
			holder.soft_count = (TextView) view.findViewById(R.id.soft_count);
			holder.soft_size = (TextView) view.findViewById(R.id.soft_size);
			holder.soft_info = (TextView) view.findViewById(R.id.soft_info);
			holder.soft_openbtn = (TextView) view.findViewById(R.id.soft_openbtn);
			holder.soft_installbtn = (TextView) view.findViewById(R.id.soft_installbtn);
			holder.soft_downbtn = (ProgressButton) view.findViewById(R.id.soft_downbtn);
			holder.downbtn_layout = view.findViewById(R.id.downbtn_layout);
			holder.favEditImgLine = view.findViewById(R.id.favEditImgLine);
			holder.favEditImg = (ImageView) view.findViewById(R.id.favEditImg);
			holder.favEditImg.setTag("fav_" + simpleAppModel.getApp_id());

			lmap.put(position, view);
			view.setTag(holder);
			view.setOnClickListener(new ItemClickListener(simpleAppModel, holder));

			downloadManager.addBaseDownloadHolder(simpleAppModel.getApp_bid(), holder);
			// Open button: it launches the app if MarketUtils finds the package; otherwise, as
			// when it carries the update label, it swaps itself for the download button and starts
			// a fresh download.
			holder.soft_openbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
					// Looks up the download by holder.index; if that package is already present it
					// is opened, otherwise the downloaded APK is installed.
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
					// A non-negative index means a download exists, so the button works as a
					// toggle. WAITING, STARTED and LOADING stop it and reset the button to the
					// resume label at 0%. FAILURE and CANCELLED resume it with a new callback
					// observed by the holder. Any other state, SUCCESS included, does nothing.
					// With no download linked, a press starts one.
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
						}
					} else {
						downloadApk(holder, simpleAppModel);
					}
				}
			});

			holder.soft_name.setText(simpleAppModel.getApp_name());
			holder.soft_count.setText(MarketUtils.conversionInstallNumber(context, simpleAppModel.getApp_down()));
			holder.soft_size.setText(simpleAppModel.getApp_size());
			holder.soft_info.setText(simpleAppModel.getApp_seo_title());

			// The model's stored download state sets the starting buttons. LOADING, CANCELLED and
			// SUCCESS copy the model's did into holder.index, so the buttons act on that existing
			// download.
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

			// 10: installed with an update available, 11: installed
			switch (simpleAppModel.getState()) {
				case Constants.STATUS_UPDATE:
					holder.soft_downbtn.setVisibility(View.GONE);
					holder.soft_installbtn.setVisibility(View.GONE);
					holder.soft_openbtn.setVisibility(View.VISIBLE);
					holder.soft_openbtn.setText(R.string.download_update);
					holder.state = simpleAppModel.getHttpState();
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

			// The icon is fetched only when the model has a URL; otherwise the layout's default
			// image stays.
			if (simpleAppModel.getApp_icon() != null) {
				ImageUtils.download(context, simpleAppModel.getApp_icon(), holder.soft_logo);
			}

			// Stored last, after the row is fully set up, so a DataChanger event for this bid
			// finds a ready holder.
			hmap.put(simpleAppModel.getApp_bid(), holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		// This runs on every getView, cached or not, so switching edit mode shows or hides the
		// checkboxes. Each rebuild shows a checkbox as selected while its app is in
		// FavActivity.delApps.
		if (FavActivity.mIsEditState) {
			holder.downbtn_layout.setVisibility(View.GONE);
			holder.favEditImg.setVisibility(View.VISIBLE);
			holder.favEditImg.setImageResource(FavActivity.delApps.contains(simpleAppModel) ? R.drawable.edit_selected : R.drawable.edit_unselected);
		} else {
			holder.favEditImg.setVisibility(View.GONE);
			holder.downbtn_layout.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Row views plus the row's link to a download: index is the download id (-1 for none), state
	 * is the last known download or install state, and uistate is the last install event from
	 * updateUI.
	 */
	static class ViewHolder extends BaseDownloadHolder {
		ImageView soft_logo;
		TextView soft_name;
		TextView soft_count;
		TextView soft_size;
		TextView soft_info;
		TextView soft_openbtn;
		TextView soft_installbtn;
		ProgressButton soft_downbtn;
		long index = -1;
		HttpHandler.State state = HttpHandler.State.NOINIT;
		View downbtn_layout;
		ImageView favEditImg;
		View favEditImgLine;
		BaseDownloadHolder.UpdateState uistate = BaseDownloadHolder.UpdateState.NORMAL;

		public ViewHolder() {
		}

		@Override
		public void refresh() {
			// Does nothing until the row is linked and has a DownloadInfo; every redraw reads the
			// state fresh from that info.
			if (index != -1 && downloadInfo != null) {
				state = downloadInfo.getState();
				switch (state) {
					case WAITING:
					case STARTED:
					case LOADING: {
						int percent = 0;
						// This guards against division by zero while the length is still unknown.
						// For example, 300 of 1200 bytes gives 25%.
						if (downloadInfo.getFileLength() > 0) {
							percent = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
						}
						soft_downbtn.setProgress(percent);
						soft_downbtn.setText(percent + "%");
						break;
					}
					case FAILURE:
						soft_downbtn.setProgress(0);
						soft_downbtn.setText(R.string.download_error);
						break;
					case CANCELLED:
						soft_downbtn.setText(R.string.download_resume);
						break;
					case SUCCESS:
						// A SUCCESS arriving after updateUI has reported INSTALL leaves the open
						// button showing instead of putting back the install button.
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
		public void updateUI(BaseDownloadHolder.UpdateState state, String packageName) {
			// Stored so refresh can tell whether the app has already been reported installed.
			uistate = state;
			switch (state) {
				case INSTALL:
					this.state = HttpHandler.State.INSTALL;
					soft_downbtn.setVisibility(View.GONE);
					soft_installbtn.setVisibility(View.GONE);
					soft_openbtn.setText(R.string.download_open);
					soft_openbtn.setVisibility(View.VISIBLE);
					break;
				case REMOVE:
				case UNINSTALL: {
					// The row resets only if the session's installed-app list no longer holds the
					// package. Setting index back to -1 makes the next download press start a new
					// download and lets update link the row again.
					ArrayList<String> mInstallApps = session.getInstalledApps();
					if (!mInstallApps.contains(packageName)) {
						index = -1;
						this.state = HttpHandler.State.NOINIT;
						soft_downbtn.setText(R.string.download_down);
						soft_downbtn.setProgress(0);
						soft_downbtn.setVisibility(View.VISIBLE);
						soft_installbtn.setVisibility(View.GONE);
						soft_openbtn.setVisibility(View.GONE);
					}
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			// Ignores its arguments and redraws from the DownloadInfo held by the holder.
			refresh();
		}
	}

	/**
	 * A list showing this adapter registers with it (again when the list is attached to its window),
	 * and from then on the adapter follows downloads through DataChanger.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		DataChanger.getInstance().addObserver(this);
	}

	/**
	 * A list lets go of this adapter when it takes another or leaves its window (its screen is
	 * destroyed), and then DataChanger lets go of it too.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		DataChanger.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification data must be a DownloadInfo; null is ignored.
		DownloadInfo mDownloadInfo = (DownloadInfo) data;
		if (mDownloadInfo != null) {
			ViewHolder holder = hmap.get(mDownloadInfo.getPackageName());
			// Only an unlinked row adopts the download, so a row already following one is left
			// alone; for example, a download started from the detail screen gets its id attached
			// here.
			if (holder != null && holder.index == -1) {
				holder.index = mDownloadInfo.getId();
				holder.update(mDownloadInfo);
				// Makes the holder observe the handler's callback, creating a
				// DownloadRequestCallBack as the base callback if there is none, so later progress
				// reaches the holder directly. The cast requires the handler's callback to be a
				// DownloadManager.ManagerCallBack.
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
