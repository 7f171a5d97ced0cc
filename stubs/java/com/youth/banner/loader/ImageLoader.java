// Stand-in for youth5201314 banner 1.x (com.youth.banner), which the registry does not serve.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loader whose pages are plain ImageViews; subclasses only load the image. */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
