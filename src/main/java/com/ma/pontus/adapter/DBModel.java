package com.ma.pontus.adapter;

/**
 * A file shown by ListDBAdapter: its name and its full path.
 */
public class DBModel {
    private String mName;
    private String mPath;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
