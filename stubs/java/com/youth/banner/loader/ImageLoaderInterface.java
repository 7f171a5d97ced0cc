// Stand-in for youth5201314 banner 1.x (com.youth.banner), which the registry does not serve.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/** Makes one page view of the banner and loads an image (path as given to setImages) into it. */
public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
