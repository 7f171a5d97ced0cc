package com.talviren.ssczlib.module.game.banner;

import android.content.Context;
import android.widget.ImageView;

import com.talviren.ssczlib.R;
import com.talviren.ssczlib.session.image.ImageLoader2;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader that shows the same default banner drawable for both resource arguments of
 * ImageLoader2.
 */
public class GameBannerLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadImage(context, path, imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        ImageLoader2.load(context, path, imageView, R.drawable.ic_banner_default, R.drawable.ic_banner_default);
    }
}
