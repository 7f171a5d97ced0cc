/*
 * Shows one type of member list. onViewCreated passes the list type to both the adapter and
 * ExtensionService.getMembers. On success it copies value.list into the members list the adapter
 * holds and shows tvEmpty when nothing came back. newInstance stores the type in the arguments
 * Bundle, which Android keeps when it recreates the fragment.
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
import com.talviren.ttzclib.entity.extension.MemberResp
import com.talviren.ttzclib.module.gamek3.api.ExtensionService
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.frag_extension_list.*

/** The members of one list type (1 direct, 2 team). */
class MemberListFragment : BaseFragment() {
    // The list lives with the fragment rather than the view, so loads after view recreation reuse
    // it.
    private val members = ArrayList<MemberResp.Member>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_extension_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults to 1 when no argument was set; it is read once so the adapter and the request
        // see the same type.
        val listType = arguments?.getInt("listType") ?: 1
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = MemberListAdapter(context!!, members, listType)
        ApiClient.create(ExtensionService::class.java).getMembers(listType)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : HttpObserver<MemberResp>(context) {
                override fun onSuccess(value: MemberResp) {
                    // Cleared first so a second load does not append to the rows from the first.
                    members.clear()
                    members.addAll(value.list)
                    rvList.adapter?.notifyDataSetChanged()
                    tvEmpty.visibility = if (members.isEmpty()) View.VISIBLE else View.GONE
                }
            })
    }

    companion object {
        fun newInstance(listType: Int) = MemberListFragment().apply {
            arguments = Bundle().apply { putInt("listType", listType) }
        }
    }
}
