/*
 * Shows up to three ranking entries passed to the fragment as a serializable list. newInstance
 * stores the list in the arguments under "list", and onViewCreated reads it back to fill three
 * fixed rows of TextViews with user id, win amount and lottery name. Entries past the third are
 * ignored, and rows without an entry keep whatever the layout holds.
 */
package com.talviren.ssczlib.module.game.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talviren.commonlib.base.BaseFragment
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.HomeRankResponse

class RankFragment : BaseFragment() {

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated with no parent, so the view is returned unattached for the fragment to place.
        return inflater.inflate(R.layout.s_fragment_rank, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments nothing is filled in. With arguments, a "list" entry is required,
        // because the non-null cast fails on a missing key.
        arguments?.let {
            val list = it.getSerializable("list") as ArrayList<*>
            // Each row is filled only if its index exists, so a two-entry list fills rows 1 and 2
            // and leaves row 3 untouched.
            if (list.isNotEmpty()){
                (list[0] as HomeRankResponse.RanksBean).let {
                    view.findViewById<TextView>(R.id.tv_1_1).text = it.userid
                    // The money value is placed between a fixed prefix and suffix; no formatting
                    // is applied to it.
                    view.findViewById<TextView>(R.id.tv_1_2).text = "中奖 ${it.money}元"
                    view.findViewById<TextView>(R.id.tv_1_3).text = it.lottery_name
                }
            }

            if (list.size > 1){
                (list[1] as HomeRankResponse.RanksBean).let {
                    view.findViewById<TextView>(R.id.tv_2_1).text = it.userid
                    view.findViewById<TextView>(R.id.tv_2_2).text = "中奖 ${it.money}元"
                    view.findViewById<TextView>(R.id.tv_2_3).text = it.lottery_name
                }
            }

            if (list.size > 2){
                (list[2] as HomeRankResponse.RanksBean).let {
                    view.findViewById<TextView>(R.id.tv_3_1).text = it.userid
                    view.findViewById<TextView>(R.id.tv_3_2).text = "中奖 ${it.money}元"
                    view.findViewById<TextView>(R.id.tv_3_3).text = it.lottery_name
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory{

        /**
         * The "list" key must match the one read in onViewCreated, and the list must hold
         * RanksBean items for the casts there to succeed.
         */
        fun newInstance(list: ArrayList<HomeRankResponse.RanksBean>): BaseFragment {
            val rankFragment = RankFragment()

            val bundle = Bundle().apply {
                putSerializable("list", list)
            }

            rankFragment.arguments = bundle

            return rankFragment
        }
    }
}
