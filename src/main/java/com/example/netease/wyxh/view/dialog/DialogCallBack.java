/*
 * Single-method callback whose onClick receives one int argument from whoever invokes it.
 */
package com.example.netease.wyxh.view.dialog;

public interface DialogCallBack {

    public void onClick(int which);
}
