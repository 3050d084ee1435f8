// Stands in for xUtils 2.x (not served anywhere): loads an image (http URL or file path) on a background thread,
// decodes it with BitmapFactory and reports to the callback on the main thread. No caching.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private int loadFailedImageId;
    private boolean paused;
    /** The last uri asked for each view: a recycled view shows only its latest image. */
    private final Map<View, String> latestUri = new WeakHashMap<View, String>();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImageId = resId;
        return this;
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        synchronized (latestUri) {
            latestUri.put(container, uri);
        }
        runOnMain(mainHandler, () -> callBack.onPreLoad(container, uri, config));
        EXECUTOR.execute(() -> {
            waitWhilePaused();
            final Bitmap bitmap = load(uri);
            mainHandler.post(() -> {
                synchronized (latestUri) {
                    if (uri != latestUri.get(container)) {
                        return;
                    }
                    latestUri.remove(container);
                }
                if (bitmap != null) {
                    callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                } else {
                    callBack.onLoadFailed(container, uri, loadFailedDrawable());
                }
            });
        });
    }

    public void pauseTasks() {
        synchronized (latestUri) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (latestUri) {
            paused = false;
            latestUri.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (latestUri) {
            while (paused) {
                try {
                    latestUri.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static void runOnMain(Handler mainHandler, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static Bitmap load(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            InputStream in;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return null;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            byte[] data = HttpUtils.readAll(in);
            // Here the image is decoded at full size, whereas xUtils 2.x decodes it scaled down to
            // a maximum size taken from its display config.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }

    private Drawable loadFailedDrawable() {
        return loadFailedImageId == 0 ? null : context.getResources().getDrawable(loadFailedImageId);
    }
}
