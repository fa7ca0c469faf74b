package com.calsavik.batterydoctor.ui.task

import lib.taskcenter.ui.adapter.data.model.TaskItem

// Orders items by the task's lastTime, newest first
class LastTimeComparator: Comparator<TaskItem> {
    override fun compare(o1: TaskItem, o2: TaskItem): Int {
        // Arguments are swapped so the larger lastTime sorts first. An item with a null bean
        // throws.
        return compareValues(o2.bean!!.LastTime,o1.bean!!.LastTime)
    }

}
