package com.talviren.commonlib.weight.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/** A list of [T] shown in one row layout (or one per view type); subclasses fill the rows in [convert]. */
abstract class BaseRecyclerAdapter<T>(context: Context, list: List<T>) : RecyclerView.Adapter<BaseViewHolder>() {
    protected val mContext: Context = context
    /**
     * Holds the list as given; changes to it need notify calls from the owner.
     */
    val mDatas: List<T> = list

    /** The row layout for [viewType]; by default the single [getLayoutId]. */
    protected open fun getLayoutId(viewType: Int): Int = getLayoutId()

    /**
     * Subclasses override this or getLayoutId(viewType); otherwise creating the first row throws.
     */
    protected open fun getLayoutId(): Int = throw IllegalStateException("${javaClass.name} gives no row layout")

    abstract fun convert(holder: BaseViewHolder, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(holder, mDatas[position], position)
    }

    override fun getItemCount(): Int = mDatas.size
}
