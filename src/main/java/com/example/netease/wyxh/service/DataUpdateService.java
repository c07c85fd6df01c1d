/*
 * Keeps the session's update list in step with the installed apps by sending their package names
 * and version codes through MarketAPI.getUpdateApp. A full check is queued on each onStart, and a
 * single-package check is queued when a package is added or a REQUEST_SINGLE_UPDATE broadcast
 * arrives. Both kinds of check are run by MyHandler on a private HandlerThread, with this service
 * passed as the listener for the reply. A successful reply adds the returned apps to the session
 * and broadcasts APP_UPDATE_DATADONE. A timeout either retries or sets failedOffline so that a
 * later connectivity broadcast can retry, and both of these paths share currentRetry.
 */
package com.example.netease.wyxh.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.InstalledAppInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.UpdateInfo;
import com.example.netease.wyxh.network.entity.UpdateEntity;
import com.example.netease.wyxh.util.MarketUtils;

import java.util.ArrayList;
import java.util.List;

public class DataUpdateService extends Service implements ApiAsyncTask.ApiRequestListener {

    /**
     * Message codes for MyHandler: a full check of all installed apps, or a check of one package
     * carried in the message bundle under updateData.
     */
    private static final int EVENT_REQUEST_UPDATE = 1;
    private static final int EVENT_REQUEST_INSTALL_UPDATE = 3;
    /**
     * The limit is shared by receiveError and the connectivity receiver through one counter that
     * onStart resets to 0, so at most three retries in total follow each start.
     */
    private static final int MAX_REQUEST_UPDATE_RETRY_NUM = 3;

    /**
     * Package broadcasts carry data strings such as package:com.example.app, and the receiver
     * keeps only the text after this prefix.
     */
    private static final String PACKAGE_STR = "package:";

    private NetworkStatusReceiver mNetWorkReceiver;
    private MyHandler mHandler;
    private Session session;
    private Context context;

    /**
     * Counts the retries made since the last onStart; both receiveError and
     * onNetworkStatusReceiver raise it.
     */
    private int currentRetry;
    /**
     * Static, so a new service instance in the same process keeps the value; initLastUpdateTime
     * reloads it from preferences only while it is still 0.
     */
    private static long lastUpdateTime = 0;
    /**
     * Never reassigned, so a connected mobile network is enough to trigger a retry whenever wifi
     * is not connected.
     */
    private boolean isMobileUpdate=true;
    /**
     * Set by receiveError when a timeout happens with no network and cleared only by onStart; the
     * connectivity receiver retries only while it is set.
     */
    private boolean failedOffline;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the Context for the session, the preferences and the API
        // calls.
        this.context = this;
        session=Session.get(context);
        initData();
        registerAllReceiver();
        // The handler is built here; onStart, which posts to it, is called by the system only
        // after onCreate returns.
        initHandler();
    }

    private void initData() {
        initLastUpdateTime();
    }

    private void initLastUpdateTime() {
        // A value of 0 means the time has not been loaded in this process; the preferences also
        // return 0 when no time was ever stored.
        if (lastUpdateTime == 0) {
            SharedPreferences mSharedPreferences = this.getSharedPreferences("com.example.netease.wyxh_temp",
                    Context.MODE_PRIVATE);
            lastUpdateTime = mSharedPreferences.getLong("last_update_time", 0);
        }
    }

    private void registerAllReceiver() {
        mNetWorkReceiver = new NetworkStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One receiver handles both connectivity changes and explicit single-update requests, and
        // onReceive tells them apart by action.
        intentFilter.addAction("com.example.netease.wyxh.REQUEST_SINGLE_UPDATE");
        registerReceiver(mNetWorkReceiver, intentFilter);
        IntentFilter intentFilterAdd = new IntentFilter();
        intentFilterAdd.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilterAdd.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, and a filter without this data scheme would
        // match none of them.
        intentFilterAdd.addDataScheme("package");
        registerReceiver(mPackageStatusReceiver, intentFilterAdd);
    }

    private void initHandler() {
        // Each request starts on this thread, so the installed-app scan in initRequestUpdateList
        // runs off the main thread.
        HandlerThread mHandlerThread = new HandlerThread("UpdateServiceHandler");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
    }

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes are ignored. A single-package message needs a bundle with a non-null
            // updateData array, and without one it is dropped.
            switch (msg.what) {
                case EVENT_REQUEST_UPDATE:
                    requestUpdateData();
                    break;
                case EVENT_REQUEST_INSTALL_UPDATE:
                	Bundle bundle = msg.getData();
                	if(bundle != null){
                		String[] data = bundle.getStringArray("updateData");
                		if(data != null){
                			requestInstallUpdate(data);
                		}
                	}
                	break;
            }
        }
    }

    /**
     * The timestamp is written right after the request is sent, not when the reply arrives. The
     * retry counter is cleared only by onStart, so retries through here keep counting.
     */
    private void requestUpdateData() {
        requestData();
        writeLastUpdateTime();
    }
    
    /**
     * Maps each installed app to an UpdateInfo that holds only its package name and version code.
     * Returns null rather than an empty list when the installed list is null or empty.
     */
    private List<UpdateInfo> initRequestUpdateList(Context context) {
    	List<InstalledAppInfo> installAppList = MarketUtils.getInstalledApps(context);
    	List<UpdateInfo> updateInfos = null;
    	if(installAppList != null && installAppList.size() > 0) {
    		updateInfos = new ArrayList<UpdateInfo>();
    		for(int i = 0; i < installAppList.size(); i++) {
    			InstalledAppInfo installedAppInfo = installAppList.get(i);
    			UpdateInfo updateInfo = new UpdateInfo();
    			updateInfo.setPackagename(installedAppInfo.getPkgName());
    			updateInfo.setVersioncode(installedAppInfo.getVersionCode());
    			updateInfos.add(updateInfo);
    		}
    	}
    	System.out.println("=============initRequestUpdateList:"+(updateInfos == null ? 0 : updateInfos.size()));
    	return updateInfos;
    }

    private void receiveError() {
        // With a network the request is re-sent up to MAX_REQUEST_UPDATE_RETRY_NUM times; without
        // one, failedOffline lets a later connectivity broadcast take over.
        if (MarketUtils.isNetworkAvailable(this)) {
            if (currentRetry < MAX_REQUEST_UPDATE_RETRY_NUM) {
                // The counter is raised before the request is sent, so with a limit of 3 it goes
                // 1, 2, 3 and a fourth timeout stops the retries.
                ++currentRetry;
                requestUpdateData();
            }
        }else {
        	failedOffline = true;
        }
    }

    private void requestData() {
    	// Sends the whole installed-app list in one call, and the reply comes back to this
    	// service's onSuccess or onError.
    	List<UpdateInfo> list = initRequestUpdateList(context);
        String updates = JSON.toJSONString(list);
        MarketAPI.getUpdateApp(context,this, updates);
    }

    /**
     * Adds every returned app to the session. If the update list then holds more entries than
     * there are non-system installed apps, the loop below asks the map to remove the key Integer 0,
     * which is never a key, so nothing is removed. The done broadcast is sent only when the reply
     * holds at least one app.
     */
    private void receiveData(UpdateEntity updateEntity) {
    	List<SimpleAppModel> updateList = updateEntity.getApps();
    	if(updateList != null && updateList.size() > 0){
    		for (SimpleAppModel simpleAppModel : updateList) {
                session.addUpdate(simpleAppModel);
            }
    		List<PackageInfo> apps = MarketUtils.getInstalledPackages(this);
    		   // A null package list gives a count of 0, so the loop is skipped and every entry in
    		   // the update list counts as excess.
    		   int count=apps==null?0:apps.size();
    		   int userAppCount=0;
    	        // Counts apps that are neither system apps nor updated system apps; with 120
    	        // installed packages of which 90 carry either flag, userAppCount is 30.
    	        for (int i = 0; i < count; i++) {
    	            // 判断系统/非系统软件
    	         if ((apps.get(i).applicationInfo.flags&android.content.pm.ApplicationInfo.FLAG_SYSTEM)==0
    	                 &&(apps.get(i).applicationInfo.flags&android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0) {
    	                userAppCount++;
    	            } 
    	        }
    	        // The count reads the live session map; the removals below never change its size.
    	        int excessCount=session.getUpdateList().size()-userAppCount;
    	        // For example, 35 update entries against 30 user apps give an excessCount of 5, so
    	        // the loop runs five times.
    	        if(excessCount>0){
    	        	System.out.println("count:" + count +", num:"+session.getUpdateList().size());
    	        	for(int i=0;i<excessCount;i++){
    	        		 if(i<session.getUpdateList().size()){
    	        			 // The map's keys are Strings, so the key Integer 0 is never found and
    	        			 // nothing is removed.
    	        			 session.getUpdateList().remove(Integer.valueOf(0));
    	        		 }
    	        	}
    	        }        
    		// Sent only after every returned app has been added to the session.
    		Intent intent = new Intent("com.example.netease.wyxh.APP_UPDATE_DATADONE");
            sendBroadcast(intent);
    	}
       
    }

    private void writeLastUpdateTime() {
        // The static field is updated as well, so a later instance in this process skips the
        // reload from preferences.
        lastUpdateTime = System.currentTimeMillis();
        SharedPreferences mSharedPreferences = getSharedPreferences(
                "com.example.netease.wyxh_temp", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putLong("last_update_time", lastUpdateTime);
        // commit writes synchronously on the handler thread, and its boolean result is ignored.
        mEditor.commit();

    }
    
    private void requestInstallUpdate(String[] data){
    	List<UpdateInfo> list = new ArrayList<UpdateInfo>();
    	// Only a two-element array of package name and version code is used; any other length
    	// sends an empty list. A second element that is not a decimal integer makes
    	// Integer.valueOf throw NumberFormatException on the handler thread.
    	if(data.length == 2){
    		UpdateInfo updateInfo = new UpdateInfo();
    		updateInfo.setPackagename(data[0]);
    		updateInfo.setVersioncode(Integer.valueOf(data[1]));
    		list.add(updateInfo);
    	}
        String updates = JSON.toJSONString(list);
        // This reply comes back through the same onSuccess as a full request, so it is handled by
        // receiveData, not receiveOneData.
        MarketAPI.getUpdateApp(context,this, updates);
    	
    }
    
    
    /**
     * Adds only the first returned app and broadcasts SINGLE_UPDATE_DONE with an empty extras
     * bundle; a null or empty reply adds nothing and sends nothing.
     */
    private void receiveOneData(UpdateEntity updateEntity) {
    	List<SimpleAppModel> updateList = updateEntity.getApps();
    	if(updateList != null && updateList.size() > 0){
    		session.addUpdate(updateList.get(0));
    		System.out.println("broadcast single update!");
    		Intent intent = new Intent("com.example.netease.wyxh.SINGLE_UPDATE_DONE");
    		Bundle bundle = new Bundle();
			intent.putExtras(bundle);
	        sendBroadcast(intent);
    	}
    }
	
	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start clears the offline flag and the retry counter and queues a full update check.
        failedOffline = false;
        currentRetry = 0;
        mHandler.sendEmptyMessage(EVENT_REQUEST_UPDATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("data service ondestroy!");
        unregisterAllReceiver();
        // Pending full-update messages are removed; the HandlerThread ends with what it holds.
        removeAllMessage();
        // Looper.quit discards any messages still queued, such as single-package checks, without
        // running them.
        mHandler.getLooper().quit();
    }

    private void unregisterAllReceiver() {
        // Both receivers are registered in onCreate, so each one is registered when this runs.
        unregisterReceiver(mNetWorkReceiver);
        unregisterReceiver(mPackageStatusReceiver);
    }

    private void removeAllMessage() {
        if (mHandler != null && mHandler.hasMessages(EVENT_REQUEST_UPDATE)) {
            mHandler.removeMessages(EVENT_REQUEST_UPDATE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start the service but cannot bind to it.
        return null;
    }

    private class NetworkStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                onNetworkStatusReceiver(context);
            }
            else if("com.example.netease.wyxh.REQUEST_SINGLE_UPDATE".equals(intent.getAction())){
            	Bundle bundle = intent.getExtras();
            	if(bundle != null){
            		Bundle requestBundle = new Bundle();
            		// Only the updateData array is copied into a new bundle. If the sender's
            		// extras lack that key, the message carries a null array and handleMessage
            		// drops it.
            		requestBundle.putStringArray("updateData", bundle.getStringArray("updateData"));
        			Message msg = mHandler.obtainMessage();
        			msg.what = EVENT_REQUEST_INSTALL_UPDATE;
        			msg.setData(requestBundle);
        			mHandler.sendMessage(msg);
            	}
            }
            
        }

    }

    private void onNetworkStatusReceiver(Context context) {
        // Retries on connectivity change only if the update list is still empty, retries remain,
        // and an earlier attempt failed offline.
        if (session.getUpdateList().isEmpty() && currentRetry < MAX_REQUEST_UPDATE_RETRY_NUM&&failedOffline) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Wifi is checked first, so mobile is used only when wifi is not both available and
            // connected.
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo returns null for a type the device lacks (no mobile radio, no wifi).
            if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
                ++currentRetry;
                System.out.println("wifi request update!");
                // failedOffline stays set after this retry, so each later connectivity broadcast
                // can queue another check until currentRetry reaches 3 or the update list has
                // entries.
                mHandler.sendEmptyMessage(EVENT_REQUEST_UPDATE);
            } else if (isMobileUpdate && mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnected()) {
                ++currentRetry;
                System.out.println("mobile request update!");
                mHandler.sendEmptyMessage(EVENT_REQUEST_UPDATE);
            }
        }
    }
    
   private BroadcastReceiver mPackageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = "";
            // For data package:com.example.app, indexOf finds the prefix at 0 and the substring
            // starts at 8, which leaves com.example.app. If the prefix were absent, indexOf would
            // return -1 and the substring would start at 7.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                packageName = intent.getDataString();
                //安装App成功
                packageName = packageName.substring(packageName.indexOf(
                        PACKAGE_STR)
                        + PACKAGE_STR.length());
                // ACTION_PACKAGE_ADDED is also sent when an app is reinstalled over itself, so an
                // updated app gets a fresh check as well.
                onAppInstallReceiver(context, packageName);
            }else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                //删除App成功
                packageName = intent.getDataString();
                packageName = packageName.substring(packageName.indexOf(
                        PACKAGE_STR)
                        + PACKAGE_STR.length());
                onAppRemoveReceiver(context, packageName);
            }
        }
    };

    private void onAppInstallReceiver(Context context, String packageName) {
    	
    	int versionCode = MarketUtils.getInstalledAppVersionCodeByPackageName(context, packageName);
    	// A version code of -1 queues nothing. Any other value is sent as a decimal string, in the
    	// same updateData bundle shape that the REQUEST_SINGLE_UPDATE broadcast uses.
    	if(versionCode != -1){
    		Bundle bundle = new Bundle();
    		String[] data = new String[]{packageName, String.valueOf(versionCode)};
    		bundle.putStringArray("updateData", data);
            Message msg = mHandler.obtainMessage();
            msg.what = EVENT_REQUEST_INSTALL_UPDATE;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
    	}
    }

    private void onAppRemoveReceiver(Context context, String packageName) {

    }
    
    @Override
	public void onSuccess(int method, Object obj) {
		// obj is cast to UpdateEntity without a check, so the API layer must supply that type for
		// this action; other method codes are ignored.
		switch (method) {
		case MarketAPI.ACTION_GET_APP_UPDATE:
			receiveData((UpdateEntity)obj);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int method, int statusCode) {
		switch (method) {
		case MarketAPI.ACTION_GET_APP_UPDATE:
			// 600: network error
			if(statusCode==ApiAsyncTask.TIMEOUT_ERROR){
				receiveError();
			}
			break;
		default:
			break;
		}
	}
    
    
}
