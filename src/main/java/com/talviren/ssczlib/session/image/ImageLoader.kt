/*
 * Wraps ImageLoadManager.with(context) to load any Glide model into an ImageView. One overload
 * sets placeholder and error resources. The other hides a ProgressBar once the request ends.
 */
package com.talviren.ssczlib.session.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talviren.commonlib.utils.ImageLoadManager

/** Loads pictures (URL, file, resource...) into ImageViews through Glide. */
object ImageLoader {

    @JvmStatic
    @JvmOverloads
    fun load(context: Context, url: Any?, iv: ImageView, placeholder: Int = 0, error: Int = 0) {
        // Placeholder and error are plain resource ids passed straight through to the request.
        ImageLoadManager.with(context).load(url).placeholder(placeholder).error(error).into(iv)
    }

    /** Hides [progress] when the load ends, loaded or not. */
    @JvmStatic
    fun load(context: Context, url: Any?, iv: ImageView, progress: ProgressBar) {
        // Both listener methods return false, so Glide still sets the image, or its error
        // drawable, on the target itself.
        ImageLoadManager.with(context).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // The bar is also hidden on failure, so it does not keep spinning over a broken
                // image.
                progress.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progress.visibility = View.GONE
                return false
            }
        }).into(iv)
    }
}
