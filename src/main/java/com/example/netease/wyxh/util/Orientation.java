package com.example.netease.wyxh.util;

/**
 * 两种显示模式(横屏和竖屏)
 */
public enum Orientation {

    /**
     * 横屏
     */
	LAND,
    /**
     * 竖屏
     */
	VERTICAL
}
