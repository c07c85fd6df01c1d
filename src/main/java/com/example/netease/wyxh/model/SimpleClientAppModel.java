package com.example.netease.wyxh.model;

import java.io.Serializable;

/**
 * The client-side record that SimpleAppModel can carry under "capp"; nothing in the app reads its
 * fields, so it holds none.
 */
public class SimpleClientAppModel implements Serializable {
}
