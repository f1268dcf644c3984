/*
 * A plain mutable holder for a package name, an icon URL and a label. It does no validation, so
 * each field stays null until its setter is called.
 */
package com.evnonex.instapipposter;

public class ImageInfo {
    private  String packageName;
    private  String iconUrl;
    private  String label;



    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
