/*
 * Shows the TaskItem's title as the row's whole content, so the item_task_title layout's root must
 * itself be a TextView.
 */
package com.calsavik.batterydoctor.ui.task.adapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ui.task.adapter.TaskActionListener
import lib.recycler.adapter.base.entity.model.MultiTypeItem
import lib.taskcenter.ui.adapter.data.model.TaskItem

/** A section title. */
class TitleTaskCell(inflater: LayoutInflater, parent: ViewGroup, listener: TaskActionListener, rootView: ViewGroup) :
    BaseTaskCell(inflater, parent, listener, rootView, R.layout.item_task_title) {

    /**
     * Either cast throws ClassCastException: when the root is not a TextView or when the item is
     * not a TaskItem.
     */
    override fun bind(item: MultiTypeItem, position: Int, items: List<MultiTypeItem>) {
        (getContentView() as TextView).text = (item as TaskItem).title
    }
}
