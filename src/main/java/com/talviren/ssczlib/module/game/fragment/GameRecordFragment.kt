/*
 * Shows a tab with a single action, which opens the betting-record screen; there is no state and
 * no request.
 */
package com.talviren.ssczlib.module.game.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.module.usercenter.activity.BettingRecordActivity
import kotlinx.android.synthetic.main.s_fragment_game_record.*

/**
 * Game-record tab: opens the betting records.
 */
class GameRecordFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.s_fragment_game_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view's own context starts the record screen.
        ViewClickUtils.click(tvBettingRecord) { BettingRecordActivity.start(view.context) }
    }
}
