/* Stand-in for the unserved PictureSelector 2.x library (com.luck.picture.lib): written from this app's calls only; one picked picture, by its path. */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
