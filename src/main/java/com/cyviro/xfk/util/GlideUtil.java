package com.cyviro.xfk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cyviro.xfk.common.Define;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * 图片加载 through Glide, with its disk cache in the app's cache folder Define.GLIDE_CACHE_DIR.
 */
public class GlideUtil {
    private static final int DISK_CACHE_SIZE = 100 * 1024 * 1024;
    private static GlideUtil instance;
    private RequestManager manager;

    public static synchronized GlideUtil getInstance() {
        if (instance == null) {
            instance = new GlideUtil();
        }
        return instance;
    }

    public void loadImage(String url, ImageView iv) {
        with(iv).load(url).into(iv);
    }

    public void loadLocalFile(String filePath, ImageView iv) {
        with(iv).load(new File(filePath)).into(iv);
    }

    public void loadUri(Uri uri, ImageView iv) {
        with(iv).load(uri).into(iv);
    }

    /**
     * Shows a bitmap already in memory, after cancelling any load still bound to the view.
     */
    public void loadBitmap(Bitmap bitmap, ImageView iv) {
        Glide.clear(iv);
        iv.setImageBitmap(bitmap);
    }

    /**
     * Loads url cropped to a square and drawn as a circle.
     */
    public void loadCircleImage(String url, final ImageView iv) {
        with(iv).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(iv.getResources(), resource);
                circle.setCircular(true);
                iv.setImageDrawable(circle);
            }
        });
    }

    /**
     * One request manager for the whole app, bound to the application context like Glide's own
     * application manager: it is started at once and never paused. It is built directly because
     * Glide.with(...) needs the support-fragment library, which the app does not ship. The first
     * call also sets Glide up with the disk cache.
     */
    private synchronized RequestManager with(ImageView iv) {
        if (manager == null) {
            Context app = iv.getContext().getApplicationContext();
            if (!Glide.isSetup()) {
                Glide.setup(new GlideBuilder(app)
                        .setDiskCache(new InternalCacheDiskCacheFactory(app, Define.GLIDE_CACHE_DIR, DISK_CACHE_SIZE)));
            }
            manager = new RequestManager(app, new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return manager;
    }
}
