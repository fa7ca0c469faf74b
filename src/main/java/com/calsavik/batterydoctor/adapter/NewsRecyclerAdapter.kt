/*
 * Kotlin adapter base that keeps the caller's own list as `mDatas` (no copy is made), so
 * `clearData`, `addData` and `setData` change that list in place and then redraw every row.
 * `onCreateViewHolder` asks the subclass for a holder and attaches the click and long-click
 * handlers to it once. `onBindViewHolder` turns an adapter position into a list index and passes
 * that item to the subclass. Each click looks up its item again when it happens, so it follows
 * moves and removals.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A list adapter over [mDatas] that tells a listener which item was clicked. Subclasses make and bind the
 * holders of their view types; no caller adds a header or footer, so their counts stay 0.
 */
abstract class NewsRecyclerAdapter<T>(context: Context, protected val mDatas: MutableList<T>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val mInflater: LayoutInflater? = LayoutInflater.from(context)
    private var listener: OnItemClickListener<T>? = null

    /**
     * Read-only view of the same list, not a snapshot, so later changes through the mutators show
     * up here.
     */
    val data: List<T> get() = mDatas

    open class Holder(view: View) : RecyclerView.ViewHolder(view)

    interface OnItemClickListener<T> {
        fun onItemClick(position: Int, item: T)

        fun onItemLongClick(position: Int, item: T)
    }

    companion object {
        fun getHeaderViewType(): Int = -1000

        fun getFooterViewType(): Int = -1001
    }

    fun getHeaderCount(): Int = 0

    fun getFooterCount(): Int = 0

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        this.listener = listener
    }

    fun clearData() {
        mDatas.clear()
        notifyDataSetChanged()
    }

    fun addData(list: List<T>) {
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    fun setData(list: List<T>) {
        // Passing `mDatas` itself would otherwise clear the list and then add from the emptied
        // list, leaving nothing; the same instance only triggers a redraw.
        if (list !== mDatas) {
            mDatas.clear()
            mDatas.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * With both counts at 0 this is the list size, e.g. 15 items give 15 rows.
     */
    override fun getItemCount(): Int = getHeaderCount() + mDatas.size + getFooterCount()

    abstract fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int, data: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = onCreateHolder(parent, viewType)
        // Handlers are set once per holder, not per bind, so they read `adapterPosition` at click
        // time instead of capturing a position that may be stale.
        holder.itemView.setOnClickListener {
            item(holder)?.let { listener?.onItemClick(holder.adapterPosition, it) }
        }
        holder.itemView.setOnLongClickListener {
            item(holder)?.let { listener?.onItemLongClick(holder.adapterPosition, it) }
            // Returning true consumes the long press, so no plain click fires after it.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header count is subtracted so adapter positions map back to list indexes; today it
        // is 0, so position 3 is item 3.
        onBindViewHolder(holder, position, mDatas[position - getHeaderCount()])
    }

    /**
     * While a row is being removed or laid out, `adapterPosition` is `NO_POSITION` (-1); -1 - 0
     * gives -1, `getOrNull` returns null, and the click is dropped instead of throwing.
     */
    private fun item(holder: RecyclerView.ViewHolder): T? = mDatas.getOrNull(holder.adapterPosition - getHeaderCount())
}
