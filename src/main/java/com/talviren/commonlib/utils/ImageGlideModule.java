package com.talviren.commonlib.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Glide's generated API for the app, under the name the callers use: ImageLoadManager.with(ctx).load(url).into(view). */
@GlideModule(glideName = "ImageLoadManager")
public final class ImageGlideModule extends AppGlideModule {
}
