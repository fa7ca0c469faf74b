/*
 * Plain list adapter with no header or footer: the row count is the list size and positions are
 * list indexes. The list is private here, so only the subclass or the caller's own reference can
 * change it. Click handlers are re-attached on every bind, and each handler reads the row's
 * current position when tapped.
 */
package com.calsavik.batterydoctor.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A RecyclerView adapter over a list of beans: subclasses make the rows (onCreate) and fill them
 * (onBind); a tap or long tap on a row reports its position and bean to the OnItemClickListener.
 */
abstract class CommonRecyclerAdapter<T>(context: Context, private val mDatas: MutableList<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener<T> {
        fun onItemClick(position: Int, data: T)
        fun onItemLongClick(position: Int, data: T)
    }

    open class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Public and mutable, for subclasses or callers that inflate row layouts.
     */
    var inflater: LayoutInflater? = LayoutInflater.from(context)
    private var mListener: OnItemClickListener<T>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        mListener = listener
    }

    abstract fun onCreate(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, bean: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreate(parent, viewType)

    override fun getItemCount(): Int = mDatas.size

    /**
     * The subclass fills the row first; the handlers then replace any that an earlier bind of this
     * recycled holder left.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBind(holder, position, mDatas[position])
        holder.itemView.setOnClickListener {
            val at = holder.adapterPosition
            // The check keeps a tap on a row that is leaving the list from indexing `mDatas[-1]`.
            if (at != RecyclerView.NO_POSITION) mListener?.onItemClick(at, mDatas[at])
        }
        holder.itemView.setOnLongClickListener {
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) mListener?.onItemLongClick(at, mDatas[at])
            // True marks the long press as handled, so the plain click handler does not also run.
            true
        }
    }
}
