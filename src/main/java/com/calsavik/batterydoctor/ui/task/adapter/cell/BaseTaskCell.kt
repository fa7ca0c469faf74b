/*
 * Subclasses get one row view each: the constructor inflates the layout once and keeps it, the
 * adapter shows getContentView and calls bind per item, and bind fills children found with find
 * and forwards clicks to listener.
 */
package com.calsavik.batterydoctor.ui.task.adapter.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calsavik.batterydoctor.ui.task.adapter.TaskActionListener
import lib.recycler.adapter.base.entity.model.MultiTypeItem

/** One kind of task-centre row: inflates its layout under [parent] and binds items to it. */
abstract class BaseTaskCell(
    inflater: LayoutInflater,
    parent: ViewGroup,
    protected val listener: TaskActionListener,
    protected val rootView: ViewGroup,
    layoutId: Int
) {
    private val contentView: View = inflater.inflate(layoutId, parent, false)

    fun getContentView(): View = contentView

    /**
     * The !! throws NullPointerException when the id is not in this cell's layout.
     */
    protected fun <T : View> find(id: Int): T = contentView.findViewById<T>(id)!!

    abstract fun bind(item: MultiTypeItem, position: Int, items: List<MultiTypeItem>)
}
