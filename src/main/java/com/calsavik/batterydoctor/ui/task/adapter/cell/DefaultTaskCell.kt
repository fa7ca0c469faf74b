/*
 * A row with the item_task_default layout and no data to bind, so it can sit in the list without
 * an item of its own.
 */
package com.calsavik.batterydoctor.ui.task.adapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ui.task.adapter.TaskActionListener
import lib.recycler.adapter.base.entity.model.MultiTypeItem

/** The space that ends the list. */
class DefaultTaskCell(inflater: LayoutInflater, parent: ViewGroup, listener: TaskActionListener, rootView: ViewGroup) :
    BaseTaskCell(inflater, parent, listener, rootView, R.layout.item_task_default) {

    /**
     * Empty because the layout looks the same for every item; the item, position and list are
     * ignored.
     */
    override fun bind(item: MultiTypeItem, position: Int, items: List<MultiTypeItem>) {}
}
