/*
 * Dialog callback that always dismisses the dialog. Only the right button goes further: it calls
 * setActive(false) on the hosting GameActivity and then starts ChongZhiActivity.
 */
package com.talviren.ssczlib.module.game.fragment

import android.content.Context
import android.content.Intent
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.commonlib.weight.dialog.DialogClickListener
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity
import com.talviren.ssczlib.module.game.activity.GameActivity

class CancelRechargeListener(private val context: Context, private val fragment: GameFragment) : DialogClickListener {
    override fun onResult(dialog: TextDialog, isLeftBtn: Boolean) {
        dialog.dismiss()
        if (!isLeftBtn) {
            (fragment.activity as GameActivity).setActive(false)
            context.startActivity(Intent(context, ChongZhiActivity::class.java))
        }
    }
}
