/*
 * Binds the header in two stages. It reads the stored user and the attendance state on a
 * ThreadUtils worker, then posts to the main thread to fill points and balance, one TextView per
 * check-in day and the check-in button. Withdraw and check-in clicks go to the listener, and the
 * item, position and list are not used.
 */
package com.calsavik.batterydoctor.ui.task.adapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.app.modelintegral.IntegralManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ui.task.adapter.TaskActionListener
import com.core.baselibrary.util.ThreadUtils
import lib.recycler.adapter.base.entity.model.MultiTypeItem

/** The list's head: the user's points and balance, the withdraw button and the check-in days. */
class HeaderTaskCell(inflater: LayoutInflater, parent: ViewGroup, listener: TaskActionListener, rootView: ViewGroup) :
    BaseTaskCell(inflater, parent, listener, rootView, R.layout.item_task_header) {

    override fun bind(item: MultiTypeItem, position: Int, items: List<MultiTypeItem>) {
        // Set before the background read, so withdraw responds before the figures arrive.
        find<Button>(R.id.mTaskWithdraw).setOnClickListener { listener.onWithdrawClick() }
        // The stored user and tasks are read off the main thread.
        ThreadUtils.execute(Runnable {
            val user = IntegralManager.getUserRepository().userInfo
            val sign = IntegralManager.getTaskRepository().taskDescState?.Attendance
            // Views are only touched on the main thread, so the results are posted back there.
            ThreadUtils.runOnMain(Runnable {
                val context = getContentView().context
                find<TextView>(R.id.mTaskPoints).text =
                    context.getString(R.string.task_points_format, user?.Integral ?: 0)
                find<TextView>(R.id.mTaskMoney).text =
                    context.getString(R.string.task_money_format, user?.Amount ?: "0")
                val days = find<LinearLayout>(R.id.mTaskSignDays)
                // Cleared first so that rebinding does not append a second set of days.
                days.removeAllViews()
                // Each day gets an equal share of the width (width 0, weight 1). With no
                // attendance state the row stays empty.
                sign?.daysStatus?.forEach { day ->
                    days.addView(TextView(context).apply {
                        text = context.getString(R.string.task_sign_day_format, day.dayCount)
                        setBackgroundResource(R.drawable.bg_points_state)
                        isSelected = day.isDone
                    }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                }
                // Today is the day whose dayCount equals dayLocation. With no match the button
                // stays enabled and reads task_sign_in.
                val today = sign?.daysStatus?.find { it.dayCount == sign.dayLocation }
                val signIn = find<Button>(R.id.mTaskSignIn)
                signIn.setText(if (today?.isDone == true) R.string.task_signed else R.string.task_sign_in)
                signIn.isEnabled = today?.isDone != true
                // With no attendance state, taskId is null and curDay is the string "null",
                // because null.toString() gives "null" in Kotlin.
                signIn.setOnClickListener { listener.checkIn(sign?.unionName, sign?.dayLocation.toString()) }
            })
        })
    }
}
