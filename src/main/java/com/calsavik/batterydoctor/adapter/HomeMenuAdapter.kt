/*
 * Shows a list of icon-and-label menu entries as RecyclerView rows. onCreate inflates each row
 * from item_home_menu, and onBind copies one entry's drawable and text into that row's image and
 * text views.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter

class HomeMenuAdapter(
    mContext: Context, mDatas: MutableList<HomeMenuBean>
) : CommonRecyclerAdapter<HomeMenuAdapter.HomeMenuBean>(mContext, mDatas) {
    /** drawable is passed straight to setImageDrawable. */
    data class HomeMenuBean(val drawable: Drawable, val text: String)
    /**
     * Adds nothing to the base holder, so views are looked up by id on every bind.
     */
    inner class ViewHolder(view: View) : CommonRecyclerAdapter.Holder(view) {
    }
    override fun onCreate(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // inflater must be non-null here or !! throws. Passing false leaves the row unattached so
        // the RecyclerView can attach it itself.
        return ViewHolder(inflater!!.inflate(R.layout.item_home_menu, group, false))
    }
    /**
     * The safe calls skip a null holder, or a row without the image or text id, without failing.
     */
    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, bean: HomeMenuBean) {
        viewHolder?.itemView?.let {
            it.findViewById<ImageView>(R.id.image)?.setImageDrawable(bean.drawable)
        }
        viewHolder?.itemView?.let {
            it.findViewById<TextView>(R.id.text)?.text = bean.text
        }
    }
}
