// Stands in for xUtils 2.x (not served anywhere): BitmapUtils.display reports through these, on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Before the load starts. */
    public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    /** drawable is the configured load-failed image, or null. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
