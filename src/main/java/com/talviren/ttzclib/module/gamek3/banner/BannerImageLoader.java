/*
 * Adapter that lets the banner library's ImageLoader draw each page through GlideHelper, using the
 * default banner drawable as both the placeholder and the error image.
 */
package com.talviren.ttzclib.module.gamek3.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talviren.ttzclib.R;
import com.talviren.ttzclib.image.GlideHelper;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadBannerImage(context, path, imageView);
    }

    public void loadBannerImage(Context context, Object path, ImageView imageView) {
        GlideHelper.loadWithResIds(context, path, imageView, R.drawable.ic_banner_default, R.drawable.ic_banner_default);
    }
}
