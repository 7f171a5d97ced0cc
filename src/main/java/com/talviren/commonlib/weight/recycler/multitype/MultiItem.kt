package com.talviren.commonlib.weight.recycler.multitype

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A row of a [MultiItemAdapter]; the provider picks its layout and holder. */
interface MultiItem

interface MultiItemProvider {
    /** [viewType] is the layout id from [getItemViewType]. */
    fun createViewHolder(viewType: Int, itemView: View): ItemViewHolder<out MultiItem>

    fun getItemViewType(bean: MultiItem): Int
}

abstract class ItemViewHolder<T : MultiItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun convert(holder: RecyclerView.ViewHolder, t: T, position: Int)
}

/** Rows of several kinds: each row's view type is the layout id its provider gives, inflated as the row. */
class MultiItemAdapter(private val items: List<MultiItem>, private val provider: MultiItemProvider) :
        RecyclerView.Adapter<ItemViewHolder<out MultiItem>>() {

    /**
     * The provider's view type is also a layout resource id, because onCreateViewHolder inflates
     * it directly. It must therefore be a real layout id.
     */
    override fun getItemViewType(position: Int): Int = provider.getItemViewType(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<out MultiItem> =
            provider.createViewHolder(viewType, LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    /**
     * This cast is unchecked. The holder created for a view type must accept the item class that
     * maps to that type, or convert throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolder<out MultiItem>, position: Int) {
        (holder as ItemViewHolder<MultiItem>).convert(holder, items[position], position)
    }

    override fun getItemCount(): Int = items.size
}
