/*
 * Shows every download known to the shared download manager as one list with two sections: a
 * header and the unfinished rows, then a second header and the finished rows. The adapter rebuilds
 * both section lists from the manager whenever the list asks for its count, so the rows follow the
 * manager's state without separate bookkeeping. Each row holder subscribes to its download's
 * callback, so progress reports redraw the row. A package-install broadcast and a main-thread
 * handler pass removal and install events back to the holders.
 */
package com.example.netease.wyxh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.downloader.BaseDownloadHolder;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.ConfigCache;
import com.example.netease.wyxh.util.MarketUtils;
import com.example.netease.wyxh.view.widget.ProgressButton;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_downloadlist)
public class DownloadFragment extends BaseFragment {

	/**
	 * Returns the AndroidAnnotations-generated subclass, which performs the layout inflation and
	 * view injection that afterViews relies on.
	 */
	public static DownloadFragment newInstance() {
        return new DownloadFragment_();
    }
	
	/**
	 * Message codes for mHandler; handleMessage dispatches on these values.
	 */
	private static final int INIT_ADAPTER = 2;
	private static final int REMOVE_DOWNLOAD = 1;
    
	/**
	 * Serve both as the three view types (downloading header, finished header, download row) and
	 * as position offsets: KEY_2 is the one header before the unfinished rows and KEY_3 counts
	 * both headers in getCount.
	 */
	private static final int KEY_1 = 0;
	private static final int KEY_2 = 1;
	private static final int KEY_3 = 2;
	
	@ViewById(R.id.act_download_list) ListView act_download_list;
	
    /**
     * Both section lists are rebuilt by MyAdapter.initData; the fragment's list fields are shared
     * with the adapter and the tab's clear-all click.
     */
    private List<DownloadInfo> downloadFinishInfos;
    private List<DownloadInfo> downloadingInfos;
    private List<DownloadInfo> downloadInfoList;
    private DownloadManager downloadManager;
    private MyAdapter myAdapter;
    
    /**
     * Needs the adapter, which exists only once the INIT_ADAPTER message has been handled.
     */
    public void NotifyUpdate(){
    	myAdapter.notifyDataSetChanged();
    }
    
    @AfterViews
    public void afterViews(){
    	// Registered here and unregistered in onDestroy, so the receiver lives for as long as the
    	// fragment does.
    	registerAllReceiver();
        downloadFinishInfos = new ArrayList<DownloadInfo>();
        downloadingInfos = new ArrayList<DownloadInfo>();
        if (downloadManager == null) {
            downloadManager = Session.get(getContext()).getDownloadManager();
        }
        // The adapter is built through the handler instead of directly, so its construction runs
        // on a later pass of the main looper, after the view injection has completed.
        mHandler.sendEmptyMessage(INIT_ADAPTER);
    }
    
    private Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(final Message msg) {
    		super.handleMessage(msg);
    		Bundle bundle = msg.getData();
    	    List<BaseDownloadHolder> holderLst;
    	    switch(msg.what){
    		// Fans a removal out to every holder the manager has registered for the package,
    		// including holders outside this list.
    		case REMOVE_DOWNLOAD:
    				if(bundle != null){
    					holderLst = downloadManager.getBaseDownloadHolder(bundle.getString("packageName"));
    					if(holderLst.size()>0){
    						for(BaseDownloadHolder holder : holderLst){
    							holder.updateUI(BaseDownloadHolder.UpdateState.REMOVE,bundle.getString("packageName"));
    						}
    					}
    				}
    			break;
    		case INIT_ADAPTER:
    			myAdapter = new MyAdapter();
    			act_download_list.setAdapter(myAdapter);
    			break;	
    		}
    	}
    };
    
    //Append here receivers.
    private void registerAllReceiver(){
    	IntentFilter packageIntentFilter = new IntentFilter();
    	packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    	packageIntentFilter.addDataScheme("package");
    	getContext().registerReceiver(mPackageStatusReceiver, packageIntentFilter);
    }
    
    public void unregisterAllReceiver(){
    	getContext().unregisterReceiver(mPackageStatusReceiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	unregisterAllReceiver();
        super.onDestroy();
    }
    
    private class MyAdapter extends BaseAdapter{
    	
    	/**
    	 * Maps package name to the finished-row holder currently showing it, so an install
    	 * broadcast can find the matching row.
    	 */
    	HashMap<String,ViewHolder> hmap = new HashMap<String, ViewHolder>();
    	
    	/**
    	 * Image options that use the default icon while loading, for an empty URI and on failure,
    	 * cache in memory and on disk, and decode with RGB_565.
    	 */
    	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default) //resource or drawable
			.showImageForEmptyUri(R.drawable.icon_default) //resource or drawable
			.showImageOnFail(R.drawable.icon_default) //resource or drawable
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
    	
    	public MyAdapter(){
    		initData();
    	}
    	
    	/**
    	 * The manager's order is reversed by inserting at index 0, so the last entry in the
    	 * manager's list appears first in its section. Only SUCCESS counts as finished; every
    	 * other state, failures included, goes to the unfinished section.
    	 */
    	public void initData() {
            downloadInfoList = downloadManager.getDownloadInfoList();
            downloadFinishInfos.clear();
            downloadingInfos.clear();
            for (DownloadInfo downloadInfo : downloadInfoList) {
                if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
                	downloadFinishInfos.add(0, downloadInfo);
                } else {
                    downloadingInfos.add(0, downloadInfo);
                }
            }
        }
    	
    	/**
    	 * Does nothing for packages with no finished row on screen.
    	 */
    	public void getHolderUpdateUI(String packageName){
			if(hmap.containsKey(packageName)){
				hmap.get(packageName).updateUI(BaseDownloadHolder.UpdateState.OPEN, packageName);
			}
		}
    	
    	@Override
    	public int getViewTypeCount() {
    		//普通Item类型加上两个标题Item类型
    		return 3;
    	}
    	
    	@Override
    	public int getItemViewType(int position) {
    		// Example with 2 unfinished and 3 finished: position 0 is the first header, 1–2 are
    		// rows, 3 (=2+1) is the second header, and 4–6 are rows.
    		return position==KEY_1?KEY_1:(position==downloadingInfos.size()+KEY_2?KEY_2:KEY_3);
    	}
    	
    	@Override
    	public int getCount(){
    		// Re-splitting on every count keeps the section sizes used by getItemViewType and
    		// getView in line with the manager.
    		initData();  // 刷新数据
    		// Total downloads plus the two header rows, e.g. 5 downloads give 7 positions.
    		return downloadManager.getDownloadInfoListCount()+KEY_3;
    	}
    	
    	@Override  
        public Object getItem(int position) {  
            return null;  
    	};
    	
    	@Override  
        public long getItemId(int position) {  
            return position; 
          } 
    	
    	/**
    	 * The manager entry is removed first. Then the saved file is deleted, the sections are
    	 * rebuilt and the list is redrawn. Finally a REMOVE_DOWNLOAD message tells every holder
    	 * that the manager tracks for that package. A DbException is printed and leaves the rest
    	 * of the steps undone.
    	 */
    	private void removeDownload(DownloadInfo downloadInfo) {
            try {
                downloadManager.removeDownload(downloadInfo);
                File savedFile = new File(downloadInfo.getFileSavePath());
                if(savedFile.exists()){
                	savedFile.delete();
                }
                initData();
                notifyDataSetChanged();
                // Only the package name is copied into the message, because the downloadInfo may
                // no longer be tracked by the manager when the handler runs.
                Bundle mData=new Bundle();
				mData.putString("packageName", downloadInfo.getPackageName());
				Message msg = mHandler.obtainMessage();
				msg.what = REMOVE_DOWNLOAD;
				msg.setData(mData);
				mHandler.sendMessage(msg);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    	
    	@Override  
        public View getView(final int position, View convertView, ViewGroup parent) { 
    		int itemViewType = getItemViewType(position);
    		// A new view gets a freshly built holder stored as its tag; a recycled view is reused
    		// with the holder already in its tag, which is valid because recycling only hands back
    		// views of the same view type.
    		BaseDownloadHolder holder = null;
    		if(convertView==null){
    			switch(itemViewType){
    			case KEY_1:
    				convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_downloadlist_downloadingtab, null);
    				holder = new DownloadingTabHolder();
    				((DownloadingTabHolder)holder).act_downloadlist_tv_ing = (TextView)convertView.findViewById(R.id.act_downloadlist_tv_ing);
    				break;
    			case KEY_2:
    				convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_downloadlist_downloadfinishtab, null);
    				holder = new FinishTabHolder();
    				((FinishTabHolder)holder).act_download_tv_finish = (TextView)convertView.findViewById(R.id.act_download_tv_finish);
    				((FinishTabHolder)holder).act_download_tv_clean = (TextView)convertView.findViewById(R.id.act_download_tv_clean);
    				((FinishTabHolder)holder).act_download_tv_clean.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						// Walks from the last index down because each removeDownload rebuilds
    						// downloadFinishInfos without the removed entry, which leaves the
    						// lower indices pointing at the entries not yet removed.
    						int size = downloadFinishInfos.size();
    						for(int i = size-1; i>=0; i--){
    							DownloadInfo delInfo = downloadFinishInfos.get(i);
    							removeDownload(delInfo);
    						}
    					}
    				});
    				break;
    			case KEY_3:
    				convertView = View.inflate(getContext(),R.layout.download_list_view_item, null);
    				holder = new ViewHolder();
    				((ViewHolder)holder).soft_logo = (ImageView) convertView.findViewById(R.id.soft_logo);
    				((ViewHolder)holder).download_label = (TextView) convertView.findViewById(R.id.download_label);
    				((ViewHolder)holder).download_state = (TextView) convertView.findViewById(R.id.download_state);
    				((ViewHolder)holder).download_pb = (ProgressBar) convertView.findViewById(R.id.download_pb);
    				((ViewHolder)holder).download_remove_btn = (ImageButton) convertView.findViewById(R.id.download_remove_btn);
    				((ViewHolder)holder).soft_installbtn = (TextView) convertView.findViewById(R.id.soft_installbtn);
    				((ViewHolder)holder).download_stop_btn = (ProgressButton) convertView.findViewById(R.id.download_stop_btn);
    				break;
    			}
    			convertView.setTag(holder);
    		}else{
    			switch(itemViewType){
    			case KEY_1:
    				holder=(DownloadingTabHolder)convertView.getTag();
    				break;
    			case KEY_2:
    				holder=(FinishTabHolder)convertView.getTag();
    				break;
    			case KEY_3:
    				holder=(ViewHolder)convertView.getTag();
    				break;
    			}
    		}
    		switch(itemViewType){
			case KEY_1:
				((DownloadingTabHolder)holder).act_downloadlist_tv_ing.setText("进行中("+downloadingInfos.size()+")");
				break;
			case KEY_2:
				((FinishTabHolder)holder).act_download_tv_finish.setText("已完成("+downloadFinishInfos.size()+")");
				break;
			case KEY_3:
				// A reused holder drops the package it was registered under before.
				hmap.values().remove(holder);
				// Rows before the second header belong to the unfinished section. Position 1 maps
				// to index 0 because of the leading header.
				if(position < downloadingInfos.size()+1){
					//Because it is index.
					DownloadInfo downloadInfo = downloadingInfos.get(position - 1);
					holder.update(downloadInfo);
					setHolderData((ViewHolder)holder,downloadInfo,downloadManager);
		    	}else if(position >= downloadingInfos.size()+1+1){
		    		// Two positions are skipped, one for each header. With 2 unfinished rows,
		    		// position 4 maps to finished index 4-2-1-1 = 0.
		    		DownloadInfo downloadInfo = downloadFinishInfos.get(position - downloadingInfos.size() - 1 - 1);
		    		holder.update(downloadInfo);
		    		// Only finished rows are registered by package name, so an install broadcast
		    		// can flip that row to "open".
		    		hmap.put(downloadInfo.getPackageName(), (ViewHolder)holder);
		    		setHolderData((ViewHolder)holder,downloadInfo,downloadManager);
			    }
				break;
    		}
		    return convertView;
    	}
    	
    	/**
    	 * A new callback is created with this holder as an observer, the download is queued with
    	 * the manager, and the returned index is kept on the holder. The holder is then bound to
    	 * the stored DownloadInfo so its refresh can read progress. Failures of the database write
    	 * are only printed.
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
    	
    	private void setHolderData(final ViewHolder holder, final DownloadInfo downloadInfo, final DownloadManager downloadManager) {
            if (downloadInfo != null) {
            	
            	// Without an icon URL the logo is left untouched, so a recycled row may keep its
            	// previous image.
            	if(downloadInfo.getIconUrl()!=null){
            		Picasso.with(getContext())
            		.load(downloadInfo.getIconUrl())
            		.placeholder(R.drawable.icon_default)
            		.error(R.drawable.icon_default)
            		.tag(getContext())
            		.into(holder.soft_logo);
            	}
            	Session session = Session.get(getContext());
            	// A reused row may have shown a finished download; only SUCCESS swaps these below.
            	holder.download_stop_btn.setVisibility(View.VISIBLE);
            	holder.soft_installbtn.setVisibility(View.GONE);
            	holder.download_pb.setVisibility(View.VISIBLE);
            	switch (downloadInfo.getState()) {
                    case WAITING:
                        holder.download_state.setText(R.string.download_wait);
                        break;
                    case LOADING:
                    	holder.download_stop_btn.setText(R.string.download_paused);
                        break;
                    case CANCELLED:
                        holder.download_stop_btn.setText(R.string.download_resume);
                        break;  
                    case SUCCESS:
                    	holder.download_stop_btn.setVisibility(View.GONE);
						holder.soft_installbtn.setVisibility(View.VISIBLE);
						holder.download_pb.setVisibility(View.GONE);
						
                    	// For finished downloads, the installed-app list held by the session
                    	// decides whether the button reads open or install.
                    	ArrayList<String> mInstalledApps = session.getInstalledApps();
                        if (mInstalledApps.contains(downloadInfo.getPackageName())) {
                            holder.download_state.setText(R.string.download_install_done);
                            holder.soft_installbtn.setText(R.string.download_open);
                        } else {
                            holder.download_state.setText(R.string.download_wait_install);
                            holder.soft_installbtn.setText(R.string.download_install);
                        }
                        break;
                    default:
                    	holder.download_stop_btn.setText(R.string.download_paused);
                        break;
                }
            	
            	holder.download_label.setText(downloadInfo.getFileName());         	
            
            	// The stop button toggles: a cancelled or failed download is resumed and a loading
            	// one is stopped. Any other state changes nothing but still refreshes the sections
            	// and redraws the list.
            	holder.download_stop_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (downloadInfo.getState() == HttpHandler.State.CANCELLED
                                    || downloadInfo.getState() == HttpHandler.State.FAILURE) {
                                holder.download_stop_btn.setText(R.string.download_paused);
                                // The resumed transfer keeps the observers of the one it
                                // replaces, so this row goes on following it.
                                downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                            } else if (downloadInfo.getState() == HttpHandler.State.LOADING) {
                            	holder.download_stop_btn.setText(R.string.download_resume);
                                downloadManager.stopDownload(downloadInfo);
                            }
                            initData();
                            notifyDataSetChanged();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
            	
            	holder.soft_installbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the app when the package is present. Otherwise it starts the
						// installer only when the saved file still exists, and does nothing if it
						// does not.
						if(MarketUtils.isAvailable(getContext(), downloadInfo.getPackageName())){
							MarketUtils.openApp(getContext(), downloadInfo.getPackageName());
						}else{
							File file = new File(downloadInfo.getFileSavePath());
		            		if(file.exists()){  
		    					MarketUtils.InstallApk(getContext(), downloadInfo);
		            		}
						}
					}
				});
            	
            	holder.download_remove_btn.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					removeDownload(downloadInfo);
    				}
    			});
            }
            // If a transfer is running, the holder is attached as an observer of its callback,
            // creating that callback when absent, so progress reports reach update() and then
            // refresh().
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
                managerCallBack.getBaseCallBack().addObserver(holder);

            }
        }
    }
    
    /**
     * Header rows do not follow a download, so every callback here is empty.
     */
    private class DownloadingTabHolder extends BaseDownloadHolder{
    	TextView act_downloadlist_tv_ing;

		@Override
		public void refresh() {
		}

		@Override
		public void update(Observable observable, Object data) {
			
		}

		@Override
		public void updateUI(UpdateState state, String packageName) {
			
		}
    }
    
    /**
     * Header for the finished section; its clean text clears all finished downloads through the
     * listener set in getView.
     */
    private class FinishTabHolder extends BaseDownloadHolder{
    	TextView act_download_tv_finish;
		TextView act_download_tv_clean;
		
		@Override
		public void refresh() {
			
		}

		@Override
		public void update(Observable observable, Object data) {
			
		}

		@Override
		public void updateUI(UpdateState state, String packageName) {
			
		}
    }
    
    private BroadcastReceiver mPackageStatusReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The data string is the package URI of the new install, which
			// MarketUtils.convertPackageName turns into the key used by hmap.
			if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
				String packageName = MarketUtils.convertPackageName(intent.getDataString());
				myAdapter.getHolderUpdateUI(packageName);
			}
		}
	};
	
	/**
	 * Holder for one download row, and the observer through which that row's download progress
	 * arrives.
	 */
	private class ViewHolder extends BaseDownloadHolder{
		public ImageView soft_logo;
        public TextView download_label;
        public TextView download_state;
        public ProgressBar download_pb;
        public ImageButton download_remove_btn;
        public TextView soft_installbtn;
        public ProgressButton download_stop_btn;
		/**
		 * Manager index of a download started by downloadApk; -1 until then.
		 */
		long index = -1;
		
		public ViewHolder(){
		}

		@Override
		public void refresh() {
			if (downloadInfo != null) {
                if (downloadInfo.getFileLength() > 0) {
                    // Percentage from bytes: 512 of 2048 bytes gives 51200/2048 = 25. The product
                    // is computed before the division so that small fractions do not truncate to
                    // zero.
                    int progress= (int) ((downloadInfo.getProgress()*100)/downloadInfo.getFileLength());
                    // On reaching 100 the sections are rebuilt and redrawn, which lets the row
                    // move into the finished section once the state reads SUCCESS.
                    if(progress>=100){
                    	download_pb.setProgress(100);
                    	download_state.setText("等待安装");
                    	myAdapter.initData();
                    	myAdapter.notifyDataSetChanged();
                    }else{
                    	  download_pb.setProgress(progress);
                          download_state.setText(MarketUtils.sizeFormat(downloadInfo.getProgress()) + "/" + MarketUtils.sizeFormat(downloadInfo.getFileLength()));
                    }                   
                }else{
                	// An unknown or zero length leaves the bar empty and avoids dividing by zero.
                	download_pb.setProgress(0);
                }
            }
		}

		@Override
		public void update(Observable observable, Object data) {
			refresh();
		}

		@Override
		public void updateUI(UpdateState state, String packageName) {
			// Only OPEN changes the row, switching it to the installed look; other states leave it
			// as it is.
			switch(state){
			case OPEN:
	        	download_stop_btn.setVisibility(View.GONE);
				soft_installbtn.setVisibility(View.VISIBLE);
				download_pb.setVisibility(View.GONE);
				download_state.setText(R.string.download_install_done);
	            soft_installbtn.setText(R.string.download_open);
				break;
			}
		}
		
		
		
	}
}
