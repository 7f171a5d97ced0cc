package com.talviren.ttzclib.module.gamek3.home

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talviren.commonlib.base.BaseFragment

/** The trend tab; the lobby opens customer service in its place. */
class TrendFragment : BaseFragment() {
    /**
     * The tab is only a centered label built in code. No layout is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        TextView(context).apply {
            gravity = Gravity.CENTER
            text = "走势"
        }
}
