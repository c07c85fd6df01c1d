/*
 * Holds a list of SimpleUserModel and an int status, both package-private with no accessors.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleUserModel;

import java.util.List;

public class CategoryUserListEntity {
    List<SimpleUserModel> users;
    int status;
}
