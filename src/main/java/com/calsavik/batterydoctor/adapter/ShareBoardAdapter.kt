/*
 * Renders each ShareBoardBean as one row of the item_share layout, with the bean's drawable as the
 * icon and its text as the label. The base adapter's inflater creates the row, and binding
 * receives the bean for that position.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter
import com.calsavik.batterydoctor.widget.ShareBoardBean

class ShareBoardAdapter(mContext: Context, mDatas: MutableList<ShareBoardBean>) : CommonRecyclerAdapter<ShareBoardBean>(mContext, mDatas) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater()!!.inflate(R.layout.item_share, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int, data: ShareBoardBean) {
        // A null holder or item view skips binding without error.
        viewHolder?.itemView?.run {
            findViewById<ImageView>(R.id.shareToIcon)?.setImageResource(data.drawableResId)
            findViewById<TextView>(R.id.shareToText)?.setText(data.text)
        }
    }

    /**
     * Adds nothing to the base holder, because views are looked up on itemView at bind time.
     */
    inner class ViewHolder(itemview:View):CommonRecyclerAdapter.Holder(itemview) {
    }
}
