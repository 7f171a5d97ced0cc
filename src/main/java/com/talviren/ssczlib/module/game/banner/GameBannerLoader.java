package com.talviren.ssczlib.module.game.banner;

import android.content.Context;
import android.widget.ImageView;

import com.talviren.ssczlib.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader that shows the same default banner drawable for both resource arguments of
 * the session ImageLoader.
 */
public class GameBannerLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadImage(context, path, imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        com.talviren.ssczlib.session.image.ImageLoader.load(context, path, imageView, R.drawable.ic_banner_default, R.drawable.ic_banner_default);
    }
}
