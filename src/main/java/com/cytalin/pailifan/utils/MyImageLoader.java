/*
 * Loads remote images into ImageViews through Universal Image Loader, with one preset of display
 * options per method. Every method shows the given resource while loading and when the url is
 * empty or the load fails. loaderImages, listLoaderImages, listLoaderImage and cornerLoaderImage
 * fade a loaded image in over 500 ms, once per url for the life of the process, by recording each
 * url in a shared synchronized list. ImageLoader must be initialised with a configuration before
 * any of these methods run.
 */
package com.cytalin.pailifan.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyImageLoader {
    private static MyImageLoader instance;
    private Activity activity;
    // 存放已经显示过的图片对应的url
    private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Synchronized lazy creation, so every caller gets the same instance.
     */
    public static synchronized MyImageLoader instance() {
        if (instance == null) {
            instance = new MyImageLoader();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Resets the view before loading, scales to the view's exact size, decodes as RGB_565 (2 bytes
     * per pixel instead of 4), and caches in memory and on disc. The 300 ms fade applies to every
     * display, and on a url's first completion the 500 ms fade runs as well.
     */
    public void loaderImages(String urlString, ImageView imageView, int imagerRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imagerRes)
                .showImageForEmptyUri(imagerRes).showImageOnFail(imagerRes)
                .resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(300)) // 300渐渐显示
                .build();
        ImageLoader.getInstance().displayImage(urlString, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out of memory clears both caches so that later loads start empty; other failure
                // types change nothing, since the fail image is already set in the options.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiscCache();
                        break;

                    case UNKNOWN:
                        break;
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                judgeFirstLoader(imageUri, view, loadedImage);
            }
        });
    }

    /**
     * Uses the no-argument cache switches and the default scale type, and has no listener, so
     * images appear without either fade.
     */
    public void pubuLoaderImages(String urlString, ImageView imageView, int imagerRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imagerRes)
                .showImageForEmptyUri(imagerRes).showImageOnFail(imagerRes)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(urlString, imageView, options);
    }

    /**
     * Same as loaderImages except that the view is not reset and failures get no special handling;
     * the first-display fade comes from the shared listener.
     */
    public void listLoaderImages(String urlString, ImageView imageView, int imagerRes) {
        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imagerRes)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(imagerRes).showImageOnFail(imagerRes)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(300)) // 300渐渐显示
                .build();
        ImageLoader
                .getInstance()
                .displayImage(urlString, imageView, options, animateFirstListener);
    }

    /**
     * Decodes at full size with scale type NONE and caches nothing, so each call downloads again,
     * though the first-display fade still happens once per url.
     */
    public void listLoaderImage(String urlString, ImageView imageView, int imagerRes) {
        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imagerRes)
                .imageScaleType(ImageScaleType.NONE)
                .showImageForEmptyUri(imagerRes).showImageOnFail(imagerRes)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisc(false).displayer(new FadeInBitmapDisplayer(300)) // 300渐渐显示
                .build();
        ImageLoader
                .getInstance()
                .displayImage(urlString, imageView, options, animateFirstListener);
    }

    /**
     * The rounded displayer uses a corner radius of 100 pixels; caching is on in memory and on
     * disc.
     */
    public void cornerLoaderImage(String urlString, ImageView imageView, int imagerRes) {
        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        // 使用RoundedBitmapDisplayer设置圆角图片
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imagerRes)
                .imageScaleType(ImageScaleType.NONE)
                .showImageForEmptyUri(imagerRes).showImageOnFail(imagerRes)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc(true)
                .build();
        ImageLoader.getInstance()
                .displayImage(urlString, imageView, options, animateFirstListener);
    }

    // 图片第一次显示时渐显
    private static void judgeFirstLoader(final String imageUri, View view, final Bitmap loadedImage) {
        // A failed or empty load passes null, and nothing is recorded for it.
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            // Linear search through every url shown so far; the list is private to this class and
            // nothing here removes entries, so it grows with each new url.
            boolean firstDisplay = !displayedImages.contains(imageUri);// 是否第一次加载的图片
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    /**
     * Static, so a listener does not hold a reference to a MyImageLoader instance.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {// 加载完成
            judgeFirstLoader(imageUri, view, loadedImage); // 判断第一次显示
        }
    }
}
