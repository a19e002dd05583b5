package com.weltetra.wslib

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File

/**
 * Image loading through Glide. url is anything Glide loads: a URL or path string, a Uri, a
 * File, a resource id.
 */
object GlideUtils {

    fun load(imageView: ImageView, url: Any?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /**
     * Loads into [imageView] and hands [listener] the drawable, or null when loading failed,
     * before it is shown.
     */
    fun loadListener(imageView: ImageView, url: Any?, listener: (Drawable?) -> Unit) {
        Glide.with(imageView).load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.invoke(null)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.invoke(resource)
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * Downloads [url] into Glide's disk cache and hands [listener] the cached file, or null when
     * it failed. The listener runs on the main thread.
     */
    fun download(url: Any, listener: (File?) -> Unit) {
        val start = Runnable {
            Glide.with(Utils.getApp()).asFile().load(url)
                .into(object : CustomTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        listener.invoke(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        listener.invoke(null)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // The file stays in Glide's cache; nothing is held here.
                    }
                })
        }
        // Glide starts requests on the main thread only.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run()
        } else {
            Handler(Looper.getMainLooper()).post(start)
        }
    }
}
