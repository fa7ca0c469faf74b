package lib.taskcenter.ui.adapter.data.model

import com.app.modelintegral.data.bean.TaskInfoBean
import lib.recycler.adapter.base.entity.model.MultiTypeItem

/**
 * One row of the task centre: 1 a task, 2 the points and check-in header, 3 a section title,
 * 4 the list's end, 5 a rewarded-video task.
 */
class TaskItem(private val type: Int, val title: String? = null, val bean: TaskInfoBean? = null) : MultiTypeItem {
    /** 3 marks the last row of the list, drawn without its divider. */
    private var style = 0

    fun setStyle(style: Int) {
        this.style = style
    }

    fun getStyle(): Int = style

    override fun getItemType(): Int = type
}
