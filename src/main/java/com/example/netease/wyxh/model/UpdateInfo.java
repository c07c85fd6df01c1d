/*
 * Pairs a package name with a version code, reachable through public fields or through the
 * matching accessors; versioncode is a long here, not an int as in SimpleAppModel.
 */
package com.example.netease.wyxh.model;

public class UpdateInfo {
    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String packagename;

    public long getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(long versioncode) {
        this.versioncode = versioncode;
    }

    public long versioncode;
}
