/*
 * Keeps one shared in-memory map from a URL's file name to its Bitmap, capped at 100 entries with
 * the oldest insertion evicted first. It also clears an external-storage cache folder on a
 * separate thread. The synchronized accessors all reach the map through getMemoCache and treat a
 * null result as an empty cache. clearFromMemory drops the map and the singleton, so the next
 * getInstance starts with an empty cache.
 */
package com.example.netease.wyxh.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 缓存管理<br>
 * 内存最多缓存100张图片，并把这些图片放在软引用中，如果缓存的图片已达100张，就把最早加入的一张图片从缓存中移出
 */
public class CacheManager {
    /**
     * 默认缓存数
     */
    private final static int MAX_IMAGE_IN_MEMORY = 100;

    private ArrayList<String> mNewIcons;

    private CacheManager() {
        this.mDrawableMap = new LinkedHashMap<String, Bitmap>();
        this.mDrawableCache = new SoftReference<LinkedHashMap<String, Bitmap>>(mDrawableMap);
        this.mNewIcons = new ArrayList<String>();
    }

    /**
     * 声明缓存
     */
    private LinkedHashMap<String, Bitmap> mDrawableMap;
    /**
     * 声明缓存箱
     */
    private SoftReference<LinkedHashMap<String, Bitmap>> mDrawableCache;

    private static CacheManager mInstance;

    /**
     * Creates the single instance on first call, and again after clearFromMemory has set it back
     * to null.
     */
    public static CacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new CacheManager();
        }
        return mInstance;
    }

    /**
     * Rebuilds the soft reference from mDrawableMap when it was cleared to null. Otherwise it
     * returns whatever the reference holds, which can be null, so every caller checks for null.
     */
    private LinkedHashMap<String, Bitmap> getMemoCache() {
        if (mDrawableCache == null) {
            mDrawableCache = new SoftReference<LinkedHashMap<String, Bitmap>>(mDrawableMap);
            return mDrawableMap;
        } else {
            return mDrawableCache.get();
        }
    }

    /**
     * 检查是否存在缓存
     *
     * @param url url地址
     * @return boolean true-存在 false-否
     */
    public synchronized boolean existsDrawable(String url) {
        final HashMap<String, Bitmap> memoCache = getMemoCache();
        // 软引用可能已被回收
        return memoCache != null && memoCache.containsKey(StringUtil.getFileNameFromUrl(url));
    }

    public synchronized void cacheDrawable(String url, Bitmap image) {
        if (image == null) {
            return;
        }

        final LinkedHashMap<String, Bitmap> memoCache = getMemoCache();
        if (memoCache != null) {
            // Keys are file names taken from the URL, so two URLs giving the same file name share
            // one entry.
            final String filename = StringUtil.getFileNameFromUrl(url);
            // 如果缓存数量已达上限，把缓存中第一张图片删除
            if (memoCache.size() < MAX_IMAGE_IN_MEMORY) {
                memoCache.put(filename, image);
            } else {
                // LinkedHashMap iterates in insertion order, so the first key is the earliest
                // added. For example, at 100 entries the first-ever cached image is removed and
                // the new one added, keeping the size at 100.
                Iterator<String> iterator = memoCache.keySet().iterator();
                if (iterator.hasNext()) {
                    String oldBitmapUrl = iterator.next();
                    memoCache.remove(oldBitmapUrl);
                    //  缓存新图片
                    memoCache.put(filename, image);
                }
            }
        }
    }

    /**
     * 从缓存中获取图片
     *
     * @param url url地址
     * @return Bitmap bitmap图片
     */
    public synchronized Bitmap getDrawableFromCache(String url) {
        // 缓存中的文件名不带url的"/"字符串，因此url也要处理下
        final String urlFileName = StringUtil.getFileNameFromUrl(url);

        final HashMap<String, Bitmap> memoCache = getMemoCache();
        if (memoCache == null) {
            return null;
        }
        return memoCache.get(urlFileName);
    }

    /**
     * 从程序内存中清除所有图片缓存
     */
    public void clearFromMemory() {
        if (mNewIcons != null) {
            mNewIcons.clear();
        }

        if (mDrawableMap != null) {
            mDrawableMap.clear();
            mDrawableMap = null;
        }

        // Once the map and reference are nulled, any caller still holding this object gets null
        // from getMemoCache, so its lookups find nothing and its puts are dropped.
        if (mDrawableCache != null) {
            mDrawableCache.clear();
            mDrawableCache = null;
        }

        mInstance = null;
    }

    /**
     * 从sd卡文件中清除所有图片缓存
     */
    public void clearFromFile() {
        Thread clearTask = new Thread() {
            public void run() {
                // Only direct entries of this folder are deleted. File.delete returns false for a
                // non-empty subdirectory, which is left in place, and the results are ignored.
                File cacheDirectory = new File(Environment.getExternalStorageDirectory(),
                        "/androidzs/cache/");
                if (cacheDirectory.exists()) {
                    File[] files = cacheDirectory.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        file.delete(); // 删除文件
                    }
                }
            }
        };
        // 10 is Thread.MAX_PRIORITY.
        clearTask.setPriority(10);
        clearTask.start();
    }
}
