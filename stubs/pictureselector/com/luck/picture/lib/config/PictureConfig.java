/* Stand-in for the unserved PictureSelector 2.x library (com.luck.picture.lib): written from this app's calls only; the request code and selection modes the app uses. */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
