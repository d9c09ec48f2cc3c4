/*
 * Loads images into ImageViews through the Universal-Image-Loader singleton, which must already be
 * configured before load is called. A single lazily created ImageHelper forwards each request to
 * the library. When the caller passes a listener, an anonymous ImageLoadingListener relays the
 * four loading events to the caller's ImageListener. On the way it turns the library's FailReason
 * into a plain string, so callers never handle library types.
 */
package com.privoto.plugin.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载，封装 Universal-Image-Loader（GBSDKManager.init 中初始化）
 */
public class ImageHelper {

    /**
     * Created on the first getInstance call. The null check is repeated inside the lock so that
     * two threads passing the first check together still build only one object.
     */
    private static ImageHelper instance;

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param listener 可为 null
     */
    public void load(ImageView imageView, String url, final ImageListener listener) {
        // With no listener the image is displayed without callbacks, and the adapter below is
        // never created.
        if (listener == null) {
            ImageLoader.getInstance().displayImage(url, imageView);
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The reason text is the failure type, plus ": " and the cause message when there
                // is a cause; an IO_ERROR whose cause says "timeout" becomes "IO_ERROR: timeout".
                // A null FailReason gives an empty string. A cause with no message gives
                // "IO_ERROR: null", because string concatenation prints null.
                String reason = failReason == null ? "" : String.valueOf(failReason.getType());
                if (failReason != null && failReason.getCause() != null) {
                    reason = reason + ": " + failReason.getCause().getMessage();
                }
                listener.onLoadingFailed(imageUri, view, reason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingFinished(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * Keeps library types away from callers: a failure arrives as text, and completion comes
     * through onLoadingFinished with the decoded Bitmap.
     */
    public interface ImageListener {

        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, String failReason);

        void onLoadingFinished(String imageUri, View view, Bitmap loadedImage);

        void onLoadingCancelled(String imageUri, View view);
    }
}
