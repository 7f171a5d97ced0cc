/*
 * Shows one image enlarged in a ZoomImageView, loaded from the "img" string extra that start()
 * puts in the intent. The screen closes when the view reports a click outside the image.
 */
package com.talviren.ssczlib.module.chongzhi.activity

import android.content.Context
import android.content.Intent
import com.talviren.ssczlib.R
import com.talviren.ssczlib.module.chongzhi.customview.ZoomImageView
import com.talviren.ssczlib.session.image.ImageLoader

/**
 * 显示充值大图界面
 */

class ShowBigImgActivity : CZBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.s_activity_show_big_img
    }

    override fun initViews() {
        val img = intent.getStringExtra("img")

        val rechargeShowBigimg = findViewById<ZoomImageView>(R.id.iv_recharge_show_bigimg)
        rechargeShowBigimg.setOnClickOutListner(object : ZoomImageView.OnClickOutListener {
            override fun onClickOut() {
                finish()
            }
        })
        ImageLoader.load(this@ShowBigImgActivity, img, rechargeShowBigimg)
    }

    companion object {
        /**
         * img may be null; it is passed through to ImageLoader unchanged.
         */
        fun start(context: Context, img: String?) {
            val intent = Intent(context, ShowBigImgActivity::class.java)
            intent.putExtra("img", img)
            context.startActivity(intent)
        }
    }
}
