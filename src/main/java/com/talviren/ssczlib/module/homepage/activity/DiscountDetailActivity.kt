/*
 * Loads one announcement by the id passed through start and shows its title, time, banner image
 * and HTML body. start puts the id into the "id" extra, and initViews reads it back, using 0 when
 * the extra is absent. The response fills the text views, a Glide-style banner load that uses the
 * shared request options, and the WebView body.
 */
package com.talviren.ssczlib.module.homepage.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ImageLoadManager
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.AppApi
import com.talviren.ssczlib.entity.DiscountDetail
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_discount_detail.*

/**
 * Description: 活动内容界面
 */
class DiscountDetailActivity : BaseActivity() {
    // Placeholder and error images are both transparent, so a missing or failed banner leaves an
    // empty area instead of an icon.
    private val options = RequestOptions()
            .placeholder(android.R.color.transparent)
            .error(android.R.color.transparent)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .dontAnimate()

    companion object {
        fun start(context: Context, id: Int) {
            val intent = Intent(context, DiscountDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_discount_detail)
        initViews()
    }

    private fun initViews() {
        // Without an "id" extra the request is made for id 0.
        val id = intent.getIntExtra("id", 0)

        RetrofitClient.createService(AppApi::class.java)
                .getAnnouncement(id)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<DiscountDetail>(this) {
                    override fun onData(value: DiscountDetail) {
                        val bean = value.announcement
                        tvBannerTitle.text = bean.title
                        tvBannerTime.text = bean.at
                        val imgUrl = when {
                            bean.img.startsWith("//") -> "http:${bean.img}"
                            bean.img.startsWith("/") -> "http://web.demo-host.example${bean.img}"
                            else -> bean.img
                        }
                        ImageLoadManager.with(this@DiscountDetailActivity)
                                .load(imgUrl)
                                .apply(options)
                                .into(ivBanner)
                        // With a null base URL, relative links or images inside the detail HTML
                        // have no base to resolve against. The body is read as UTF-8 HTML.
                        wbContent.loadDataWithBaseURL(null,
                                bean.detail,
                                "text/html",
                                "utf-8",
                                null)
                    }

                })
    }
}
