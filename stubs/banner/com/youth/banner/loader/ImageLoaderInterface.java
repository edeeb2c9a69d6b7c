/* Stand-in for the unserved Banner 1.4.x library (com.youth.banner): written from this app's calls only; makes the view of one Banner page and shows an image item in it. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
