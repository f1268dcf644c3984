package com.evnonex.instapipposter;

/**
 * Plain holder with no validation. Any field may be null until it is set.
 */
public class ImageInfo {
    private  String url;
    private  String path;
    private  String label;



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
