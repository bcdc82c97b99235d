/*
 * Applies a bitmap from an image cache to an image view and fades it in. The bitmap is applied
 * only while the view's tag is unset or still equals the loaded URL, so a view reused for another
 * item keeps its newer image.
 */
package com.dorvofen.funimation.android.util;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.cache.PhunImageCache;

import java.lang.ref.WeakReference;

public class ThumbImageCacheCallback implements PhunImageCache.PhunImageCallback {

    /**
     * Held weakly so a pending load does not keep the view alive after it is discarded.
     */
    private WeakReference<ImageView> mView;

    public ThumbImageCacheCallback(ImageView v) {
        mView = new WeakReference<ImageView>(v);
    }

    @Override
    public void onImageLoaded(Bitmap image, String url) {
        if (image != null && mView != null) {
            ImageView v = mView.get();
            if (v != null) {
                Object tag = v.getTag();
                if (tag == null || (tag != null && tag.equals(url))) {
                    v.setImageBitmap(image);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(
                        v.getContext(), R.anim.fade);
                    v.startAnimation(fadeInAnimation);
                }
            }
        }
    }
}
