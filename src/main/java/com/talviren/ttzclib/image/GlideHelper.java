/*
 * Static helpers that load an image path or model into an ImageView with Glide, each fixing its
 * own placeholder, error drawable and transform. Every helper uses automatic disk caching, and all
 * but loadDefaultImage turn off Glide's animation with dontAnimate. The progress and banner
 * variants attach a RequestListener so they can react once the load ends. No state is kept between
 * calls.
 */
package com.talviren.ttzclib.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talviren.ttzclib.R;

public class GlideHelper {
    /**
     * Each loader builds fresh options and starts a request into imageView through
     * ImageLoadManager.with(context).
     */
    public static void loadAvatar(Context context,String path, ImageView imageView){
        // The default head drawable covers both the pending and the failed state, and circleCrop
        // cuts the loaded result into a circle.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.uc_def_head)
                .error(R.drawable.uc_def_head)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
                .dontAnimate();
        com.talviren.commonlib.utils.ImageLoadManager.with(context).load(path).apply(options).into(imageView);
    }

    public static void loadTransparent(Context context, String path, ImageView imageView){
        // Transparent color resources as placeholder and error leave the view blank while loading
        // and after a failure, and centerCrop fills the view's bounds.
        RequestOptions options = new RequestOptions()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop().dontAnimate();
        com.talviren.commonlib.utils.ImageLoadManager.with(context).load(path).apply(options).into(imageView);
    }

    /**
     * path is an Object, so any model Glide accepts can be passed, such as a URL string or a
     * resource id.
     */
    public static void loadWithResIds(Context context, Object path, ImageView imageView, @DrawableRes int placeholder, @DrawableRes int error){
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate();
        com.talviren.commonlib.utils.ImageLoadManager.with(context).load(path).apply(options).into(imageView);
    }

    public static void loadWithProgress(Context context, Object path, ImageView imageView, View progressView){
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.verification_code_bg)
                .error(android.R.color.transparent)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate();
        // The progress view is shown before the request starts and hidden again when the request
        // either fails or succeeds.
        progressView.setVisibility(View.VISIBLE);
        com.talviren.commonlib.utils.ImageLoadManager.with(context)
                .load(path)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        // Returning false lets Glide continue its normal handling, so the error
                        // drawable is still set on failure and the image on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Unlike the other helpers, this one keeps Glide's default animation because dontAnimate is
     * not applied.
     */
    public static void loadDefaultImage(Context context, String url, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.img1)
                .error(R.drawable.img1)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        com.talviren.commonlib.utils.ImageLoadManager.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadBanner(Context context, String url, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_banner_default)
                .error(R.drawable.ic_banner_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
        com.talviren.commonlib.utils.ImageLoadManager.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if(imageView == null) {
                            return false;
                        }
                        if(imageView.getScaleType() != ImageView.ScaleType.FIT_XY){
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        // Resizes the view to twice the drawable's intrinsic size in pixels: a
                        // 360×120 drawable gives a 720×240 view, and FIT_XY stretches the image to
                        // fill it.
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = resource.getIntrinsicWidth() * 2;
                        layoutParams.height = resource.getIntrinsicHeight() * 2;
                        imageView.setLayoutParams(layoutParams);
                        // Returning false keeps Glide's normal path, so the drawable is still set
                        // into the view after the resize.
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }

    /**
     * Only an error drawable is set, so no banner default is drawn while loading, unlike
     * loadBanner.
     */
    public static void loadBannerSimple(Context context, String url, ImageView imageView){
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_banner_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
        com.talviren.commonlib.utils.ImageLoadManager.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


}
