/*
 * Builds the task-center list shown in a RecyclerView and keeps it current. loadTasks reads task
 * state from the integral repository, or from a built-in JSON default when none exists. On a
 * background thread it sorts new-user and daily tasks into finished, open and timed-out groups and
 * frames them with header and footer items. It then hands the list to TaskCenterAdapter on the
 * main thread. While the view exists, each RefreshTaskStatus event on EventBus repeats the build,
 * and a granted phone-state permission is passed on to the adapter.
 */
package com.calsavik.batterydoctor.ui.task

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.app.modelintegral.IntegralManager
import com.app.modelintegral.data.bean.TaskInfoBean
import com.app.modelintegral.event.RefreshTaskStatus
import com.calsavik.adhouse.util.AdAccessChecker
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.fragment.AdBaseFragment
import com.calsavik.batterydoctor.fragment.IndexFragment
import com.calsavik.batterydoctor.ui.task.adapter.TaskCenterAdapter
import com.core.baselibrary.util.ThreadUtils as ThreadExecutor
import lib.taskcenter.ui.adapter.data.model.TaskItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class TaskCenterFragment : AdBaseFragment(){

    /**
     * Assigned in onViewCreated, so the list callbacks and the permission callback depend on the
     * view having been created first.
     */
    private lateinit var adapter: TaskCenterAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each RefreshTaskStatus rebuilds the list through onTaskEvent. The matching unregister is in
        // onDestroyView, as a view made again registers again.
        EventBus.getDefault().register(this)
        // The adapter gets this fragment and the root LinearLayout from fragment_task_main, which
        // onCreateView inflates.
        adapter = TaskCenterAdapter(this, requireView().findViewById<LinearLayout>(R.id.mRootView))
        requireView().findViewById<RecyclerView>(R.id.mContent).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mContent).adapter = adapter
        // Fills the list once when the view is created; later rebuilds come only from events.
        loadTasks()
    }


    /**
     * Delivered on the main thread; each event starts its own background build, and nothing
     * cancels a build still in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onTaskEvent(event: RefreshTaskStatus) {
        loadTasks()
    }

    /**
     * The finished list is laid out as: the type-2 item, the type-3 title, the finished tasks
     * (newest LastTime first), the open tasks, the timed-out tasks, then the type-4 item.
     */
    private fun loadTasks() {
        ThreadExecutor.runOnBackground(Runnable {
            val data = ArrayList<TaskItem>()
            data.add(TaskItem(2))
            // NoobTasks and DayTasks can each be null even when taskState is not; a null group is
            // skipped by its ?.let below.
            val taskState = IntegralManager.getTaskRepository().taskDescState
            var noobTasks = taskState?.NoobTasks
            var dayTasks = taskState?.DayTasks
            // no task state yet: fall back to the built-in default task list
            if (taskState == null) {
                // The default holds four daily tasks and three new-user tasks. All of them have
                // CompletedStep 0 and LastTime 0, so none can start as finished.
                val root = JSONObject("{\"DayTasks\":[{\"UnionName\":\"Checkin\",\"TaskName\":\"完成签到\",\"TaskDesc\":\"完成每日签到 格外奖励\",\"Url\":null,\"Duration\":0,\"DurationList\":null,\"Integral\":20,\"IntegralDesc\":\"+20\",\"DayTurn\":0,\"MaxTime\":1,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":2,\"ButtonName\":\"去领取\",\"Sort\":8},{\"UnionName\":\"DoubleCheckin\",\"TaskName\":\"签到翻倍积分\",\"TaskDesc\":\"签到完成后可获取双倍积分\",\"Url\":null,\"Duration\":0,\"DurationList\":null,\"Integral\":0,\"IntegralDesc\":null,\"DayTurn\":0,\"MaxTime\":1,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":0,\"ButtonName\":\"翻倍\",\"Sort\":9},{\"UnionName\":\"PowerExchange\",\"TaskName\":\"电量兑换任务\",\"TaskDesc\":null,\"Url\":null,\"Duration\":0,\"DurationList\":null,\"Integral\":0,\"IntegralDesc\":null,\"DayTurn\":0,\"MaxTime\":1,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":1,\"ButtonName\":null,\"Sort\":4},{\"UnionName\":\"WatchVideo\",\"TaskName\":\"看福利视频赚金币\",\"TaskDesc\":\"海量视频 领奖励\",\"Url\":null,\"Duration\":300,\"DurationList\":null,\"Integral\":100,\"IntegralDesc\":\"+100\",\"DayTurn\":0,\"MaxTime\":9,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":1,\"ButtonName\":\"去完成\",\"Sort\":10}],\"NoobTasks\":[{\"UnionName\":\"FirstCash\",\"TaskName\":\"完成第一笔提现奖励\",\"TaskDesc\":\"红包提现至微信\",\"Url\":null,\"Duration\":0,\"DurationList\":null,\"Integral\":100,\"IntegralDesc\":\"+100\",\"DayTurn\":0,\"MaxTime\":1,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":2,\"ButtonName\":\"去完成\",\"Sort\":11},{\"UnionName\":\"FirstLogin\",\"TaskName\":\"首次登录\",\"TaskDesc\":\"首次登录 奖励丰厚\",\"Url\":null,\"Duration\":0,\"DurationList\":null,\"Integral\":200,\"IntegralDesc\":\"+200\",\"DayTurn\":0,\"MaxTime\":1,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":2,\"ButtonName\":\"去完成\",\"Sort\":7},{\"UnionName\":\"NoobIntegral\",\"TaskName\":\"新人领积分\",\"TaskDesc\":null,\"Url\":null,\"Duration\":0,\"DurationList\":null,\"Integral\":5000,\"IntegralDesc\":\"5000\",\"DayTurn\":1,\"MaxTime\":1,\"NextTime\":0,\"LastTime\":0,\"CompletedStep\":0,\"CompletionStep\":2,\"ButtonName\":null,\"Sort\":6}]}")
                dayTasks = TaskInfoBean.parseJson(root.optJSONArray("DayTasks"))
                noobTasks = TaskInfoBean.parseJson(root.optJSONArray("NoobTasks"))

            }


           // This runs on a background thread. If the fragment has been detached by then, the list
           // is not built.
           var title = context?.getString(R.string.task_day_task_title_hint) ?: return@Runnable
            data.add(TaskItem(3, title = title))
            val listFinish = ArrayList<TaskItem>()
            val listNormal = ArrayList<TaskItem>()
            val listTimeOut = ArrayList<TaskItem>()

            // A task is handled only when isSupportedTask returns false. sumTask counts those
            // tasks, and completedTask counts the ones whose DayTurn has reached MaxTime.
            noobTasks?.let { tasks ->
                var sumTask = 0
                var completedTask = 0
                for (task in tasks) {
                    if (!IntegralManager.getTaskRepository().isSupportedTask(task)) {
                        sumTask++
                        if (task.DayTurn >= task.MaxTime) {
                            completedTask ++
                        }
                    }
                }
                // The group is added only when some counted task is still below MaxTime. For
                // example, three counted tasks with all DayTurn >= MaxTime give 3 == 3, and
                // nothing is added. No counted tasks give 0 == 0, with the same result.
                if (sumTask != completedTask) {
                    if (sumTask > 0) {
                        for (task in tasks) {
                            // A new-user task whose DayTurn has reached MaxTime with CompletedStep
                            // 0 is dropped here, before it can reach the grouping below.
                            if (task.DayTurn >= task.MaxTime && task.CompletedStep == 0) {
                                //超时了
                            }else {
                                if (!IntegralManager.getTaskRepository().isSupportedTask(task)) {
                                    // The WatchVideo task becomes item type 5, and every other
                                    // task becomes type 1. The grouping rules are the same for
                                    // both.
                                    if (task.UnionName.equals("WatchVideo")) {
                                        //激励视频任务
                                        val taskItem = TaskItem(5, bean = task)
                                        // CompletedStep 1 means finished. Otherwise, DayTurn >=
                                        // MaxTime with CompletedStep 0 means timed out, and
                                        // anything else is open. With MaxTime 9, DayTurn 9 and
                                        // CompletedStep 0 the task is timed out. With
                                        // CompletedStep 2 it stays open.
                                        if (task.CompletedStep == 1) {
                                            //已完成
                                            listFinish.add(taskItem)
                                        }else if (task.DayTurn >= task.MaxTime && task.CompletedStep == 0) {
                                            listTimeOut.add(taskItem)
                                        }else{
                                            listNormal.add(taskItem)
                                        }
                                    }else{
                                        val taskItem = TaskItem(1, bean = task)
                                        if (task.CompletedStep == 1) {
                                            //已完成
                                            listFinish.add(taskItem)
                                        }else if (task.DayTurn >= task.MaxTime && task.CompletedStep == 0) {
                                            listTimeOut.add(taskItem)
                                        }else{
                                            listNormal.add(taskItem)
                                        }

                                    }
                                }
                            }

                        }

                    }
                }
            }

            // Daily tasks are not checked against a group-wide total, so each one goes through the
            // three-way grouping.
            dayTasks?.let{tasks->

                for (task in tasks) {
                    if (!IntegralManager.getTaskRepository().isSupportedTask(task)) {
                        // Same rule as the new-user group: WatchVideo becomes type 5, and all
                        // other tasks become type 1.
                        if (task.UnionName.equals("WatchVideo")) {
                            //激励视频任务
                            val taskItem = TaskItem(5, bean = task)
                            if (task.CompletedStep == 1) {
                                //已完成
                                listFinish.add(taskItem)
                            }else if (task.DayTurn >= task.MaxTime && task.CompletedStep == 0) {
                                listTimeOut.add(taskItem)
                            }else{
                                listNormal.add(taskItem)
                            }
                        }else{
                            val taskItem = TaskItem(1, bean = task)
                            if (task.CompletedStep == 1) {
                                //已完成
                                listFinish.add(taskItem)
                            }else if (task.DayTurn >= task.MaxTime && task.CompletedStep == 0) {
                                //超时了
                                listTimeOut.add(taskItem)
                            }else{
                                listNormal.add(taskItem)
                            }

                        }
                    }
                }
            }

            // Only the finished group is reordered. The open and timed-out groups keep the
            // repository's order.
            if (listFinish.size>1){
                listFinish.sortWith(LastTimeComparator())
            }
            data.addAll(listFinish)
            data.addAll(listNormal)
            data.addAll(listTimeOut)
            // Restyles whatever item is last before the footer is added. That is the last task, or
            // the title item when no task was added.
            data.get(data.size-1).setStyle(3)

            data.add(TaskItem(4))

            // The list is built off the main thread, but the adapter is touched only here, on the
            // main thread.
            ThreadExecutor.runOnMain(Runnable {
                // If AdAccessChecker rejects the fragment, for example after it has gone away
                // during the build, the new list is not applied.
                if (!AdAccessChecker.canAccess(this@TaskCenterFragment)){
                    return@Runnable
                }
                adapter.setItems(data)
            })

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the phone-state request code from IndexFragment is handled; other codes do nothing
        // here.
        when(requestCode) {
            IndexFragment.phoneStateRequestCode -> {
                var allGranted = true
                // An empty grantResults leaves allGranted true, so requestPhonePermission still runs.
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false
                        // One denied permission is enough to skip the adapter call, so the loop
                        // stops at the first one.
                        break
                    }
                }
                if (allGranted) {
                    adapter.requestPhonePermission()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so each view lifetime has exactly one
        // registration.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached to the container here, because the fragment framework adds it
        // itself.
        return inflater.inflate(R.layout.fragment_task_main, container, false)
    }
}
