/*
 * Shows one period's member bets in a list. onViewCreated binds an adapter to the bets list and
 * asks ExtensionService for that period's bets off the main thread. On success it refills the same
 * list in place and shows tvEmpty when the list is empty. The period travels in the arguments
 * Bundle that newInstance sets.
 */
package com.talviren.ttzclib.module.extension.member

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.extension.MemberBetting
import com.talviren.ttzclib.module.gamek3.api.ExtensionService
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.frag_extension_list.*

/** The members' bets of one period (1 today, 2 this month). */
class MemberBettingFragment : BaseFragment() {
    // The list belongs to the fragment, so it outlives view recreation in a pager; the adapter
    // holds this same list object.
    private val bets = ArrayList<MemberBetting>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_extension_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = MemberBettingAdapter(context!!, bets)
        // A missing period argument falls back to 1, and the request is dropped once the view is
        // destroyed.
        ApiClient.create(ExtensionService::class.java).getMemberBetting(arguments?.getInt("period") ?: 1)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<ArrayList<MemberBetting>>(context) {
                override fun onSuccess(value: ArrayList<MemberBetting>) {
                    // Clearing first stops a reload after view recreation from doubling the rows.
                    bets.clear()
                    bets.addAll(value)
                    rvList.adapter?.notifyDataSetChanged()
                    tvEmpty.visibility = if (bets.isEmpty()) View.VISIBLE else View.GONE
                }
            })
    }

    companion object {
        fun newInstance(period: Int) = MemberBettingFragment().apply {
            arguments = Bundle().apply { putInt("period", period) }
        }
    }
}
