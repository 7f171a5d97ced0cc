package com.talviren.commonlib.weight.refreshview

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.talviren.commonlib.R

/**
 * Pull-to-refresh list: a RecyclerView that asks for the next page at its end, and a text shown while the
 * list is empty. setRefreshing(true) also starts [OnLoadListener.onRefresh].
 */
class CustomRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    interface OnLoadListener {
        fun onRefresh()
        fun onLoadMore()
    }

    val recyclerView = RecyclerView(context)
    private val emptyView = TextView(context)
    private var loadListener: OnLoadListener? = null
    private var loadingMore = false
    private var hasMore = true
    var isLoadMoreEnable = true

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        emptyView.gravity = Gravity.CENTER
        emptyView.setTextColor(resources.getColor(R.color.c_text_hint))
        emptyView.setText(R.string.c_no_data)
        emptyView.visibility = View.GONE
        val content = FrameLayout(context)
        content.addView(recyclerView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        content.addView(emptyView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setColorSchemeResources(R.color.c_accent)
        // A swipe starts a refresh only when the list is at its top. Without this, the
        // RecyclerView wrapped in the FrameLayout is not treated as the scrolling child.
        setOnChildScrollUpCallback { _, _ -> recyclerView.canScrollVertically(-1) }
        setOnRefreshListener { startRefresh() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // The next page is requested only on a downward scroll that reaches the end, and
                // only once per page. loadingMore stays set until loadMoreComplete, setNoMoreData,
                // loadMoreFailed, stopRefresh or a new refresh clears it.
                if (dy > 0 && isLoadMoreEnable && hasMore && !loadingMore && !isRefreshing && !view.canScrollVertically(1)) {
                    loadingMore = true
                    loadListener?.onLoadMore()
                }
            }
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
        // The empty text follows the item count on full and range changes. Item changes and moves
        // alone do not update it.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = updateEmptyView()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
        })
    }

    fun getAdapter(): RecyclerView.Adapter<*>? = recyclerView.adapter

    fun setEmptyView(text: String) {
        emptyView.text = text
    }

    fun setOnLoadListener(listener: OnLoadListener) {
        loadListener = listener
    }

    override fun setRefreshing(refreshing: Boolean) {
        // This is read before super, which turns isRefreshing on. Only an off-to-on change starts
        // a refresh, so repeated setRefreshing(true) calls onRefresh once.
        val start = refreshing && !isRefreshing
        super.setRefreshing(refreshing)
        if (start) startRefresh()
    }

    /** The last page came in and there are more. */
    fun loadMoreComplete() {
        loadingMore = false
        hasMore = true
        updateEmptyView()
    }

    /** The last page was the end: no more load-more requests until the next refresh. */
    fun setNoMoreData() {
        loadingMore = false
        hasMore = false
        updateEmptyView()
    }

    /** The next page failed; scrolling to the end asks again. */
    fun loadMoreFailed() {
        loadingMore = false
    }

    /** Ends the refresh (and any load-more) and shows the empty text if there is nothing to show. */
    fun stopRefresh() {
        super.setRefreshing(false)
        loadingMore = false
        updateEmptyView()
    }

    /**
     * Swipes and setRefreshing(true) both come here. Paging is reset so that load-more works again
     * after setNoMoreData.
     */
    private fun startRefresh() {
        hasMore = true
        loadingMore = false
        loadListener?.onRefresh()
    }

    private fun updateEmptyView() {
        emptyView.visibility = if ((recyclerView.adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
    }
}
