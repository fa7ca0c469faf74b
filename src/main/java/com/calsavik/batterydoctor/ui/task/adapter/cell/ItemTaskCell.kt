/*
 * Binds a task row from the TaskItem's bean. The texts come straight from it, the divider is
 * hidden for style 3, and the button's text and enabled state come from the done and used-up
 * checks. A click is routed on UnionName to check-in, the ad or withdraw; any other task gets a
 * login check on a worker thread.
 */
package com.calsavik.batterydoctor.ui.task.adapter.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.app.modelintegral.task.TaskRepository
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ui.task.adapter.TaskActionListener
import com.core.baselibrary.util.ThreadUtils
import lib.recycler.adapter.base.entity.model.MultiTypeItem
import lib.taskcenter.ui.adapter.data.model.TaskItem

/**
 * A task row: name, description, reward and its button. A finished or used-up task's button is off;
 * the others ask the adapter for what the task needs.
 */
class ItemTaskCell(inflater: LayoutInflater, parent: ViewGroup, listener: TaskActionListener, rootView: ViewGroup) :
    BaseTaskCell(inflater, parent, listener, rootView, R.layout.item_task_item) {

    override fun bind(item: MultiTypeItem, position: Int, items: List<MultiTypeItem>) {
        // A null bean leaves the row as it was last bound. A non-TaskItem item throws
        // ClassCastException.
        val task = (item as TaskItem).bean ?: return
        find<TextView>(R.id.mTaskName).text = task.TaskName
        find<TextView>(R.id.mTaskDesc).text = task.TaskDesc
        find<TextView>(R.id.mTaskIntegral).text = task.IntegralDesc
        find<View>(R.id.mTaskDivider).visibility = if (item.getStyle() == 3) View.GONE else View.VISIBLE
        val done = task.CompletedStep == 1
        // For example, DayTurn 3 with MaxTime 3 counts as used up. Done is tested first in the
        // when, so a task that is both reads task_done.
        val usedUp = task.DayTurn >= task.MaxTime
        val action = find<Button>(R.id.mTaskAction)
        action.text = when {
            done -> getContentView().context.getString(R.string.task_done)
            usedUp -> getContentView().context.getString(R.string.task_time_out)
            else -> task.ButtonName
        }
        action.isEnabled = !done && !usedUp
        // ensureLoggedIn runs on a worker because the listener expects it off the main thread; its
        // result is not used here.
        action.setOnClickListener {
            when (task.UnionName) {
                // Passes no task id and an empty day, unlike the header's check-in button.
                TaskRepository.CHECKIN_UNION -> listener.checkIn(null, "")
                TaskRepository.WATCH_VIDEO_UNION -> listener.showAd()
                TaskRepository.FIRST_CASH_UNION -> listener.onWithdrawClick()
                else -> ThreadUtils.execute(Runnable { listener.ensureLoggedIn() })
            }
        }
    }
}
