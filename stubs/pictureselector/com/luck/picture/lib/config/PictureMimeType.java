/* Stand-in for the unserved PictureSelector 2.x library (com.luck.picture.lib): written from this app's calls only; the media type code for images and the http(s) path check. */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static boolean isHttp(String path) {
        return path != null && (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://"));
    }
}
