/*
 * Feeds task-center items to a RecyclerView and handles the actions its cells raise: withdraw,
 * check-in, showing an ad, and phone-permission login. Each cell is built with this adapter as its
 * TaskActionListener and with the shared rootView. The click handlers follow one pattern. They
 * ignore taps while the loading dialog is up, run the login check on a worker thread through
 * ThreadHelper, then post UI work to the main thread, checking AdAccessChecker.canAccess again
 * before touching dialogs. Check-in keeps its pending Future in signTask so a new tap cancels the
 * older run, and the volatile agreed flag carries consent from the agreement dialog into the
 * retried call.
 */
package com.calsavik.batterydoctor.ui.task.adapter

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.modelintegral.IntegralManager
import com.calsavik.adhouse.util.AdAccessChecker
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.PhoneLoginActivity
import com.calsavik.batterydoctor.app.AppConfig
import com.calsavik.batterydoctor.fragment.IndexFragment
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.util.EventTracker
import com.calsavik.batterydoctor.dialog.LoadingHelper
import com.calsavik.batterydoctor.helper.checkPermissions
import com.calsavik.batterydoctor.manager.ToastHelper
import com.calsavik.batterydoctor.ui.task.TaskCenterFragment
import com.calsavik.batterydoctor.ui.task.adapter.cell.BaseTaskCell
import com.calsavik.batterydoctor.ui.task.adapter.cell.DefaultTaskCell
import com.calsavik.batterydoctor.ui.task.adapter.cell.HeaderTaskCell
import com.calsavik.batterydoctor.ui.task.adapter.cell.ItemTaskCell
import com.calsavik.batterydoctor.ui.task.adapter.cell.TitleTaskCell
import com.calsavik.batterydoctor.util.DialogHelper
import com.calsavik.batterydoctor.util.UserInfoCache
import com.core.baselibrary.util.ThreadUtils as ThreadHelper
import com.core.baselibrary.util.UiThreadCheck
import lib.recycler.adapter.base.entity.model.MultiTypeItem
import java.util.concurrent.Future

/**
 * Holds the item list, the login dialog created on first need, and the state of the current
 * check-in.
 */
class TaskCenterAdapter(var fragment: TaskCenterFragment, var rootView: ViewGroup) : RecyclerView.Adapter<TaskCenterAdapter.TaskSetViewHolder>(), TaskActionListener {

    /**
     * Changed only by setItems; onBindViewHolder hands each cell this whole list along with its
     * item and position.
     */
    private var items: MutableList<MultiTypeItem> = ArrayList()

    /**
     * Built once from the fragment's context and shared by every cell made in onCreateViewHolder.
     */
    private val inflater = LayoutInflater.from(fragment.context)

    /**
     * Created on the first request in requestPhonePermission and reused after that, so each
     * adapter keeps at most one login dialog.
     */
    private var loginDialog: Dialog? = null

    /**
     * Future of the latest check-in run; checkIn cancels it before submitting a new one.
     */
    private var signTask: Future<*>? = null

    /** Set by the check-in agreement dialog's enter. */
    @Volatile
    private var agreed = false

    /**
     * The permission checked before starting phone login, using
     * IndexFragment.phoneStateRequestCode.
     */
    var permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

    /**
     * If the permission is already granted, it goes straight to PhoneLoginActivity. Otherwise it
     * shows the login dialog instead.
     */
    override fun requestPhonePermission() {
        if (!AdAccessChecker.canAccess(fragment)) {
            return
        }
        val hasPermission = fragment.activity?.let {
            it.checkPermissions(
                permissions,
                IndexFragment.phoneStateRequestCode,
                false
            )
        }
        if (hasPermission!!) {
            LoadingHelper.dismiss()
            fragment.startActivity(Intent(fragment.context, PhoneLoginActivity::class.java))
        } else {
            // The dialog is built with the same request code passed to checkPermissions.
            if (loginDialog == null) {

                loginDialog = DialogHelper.createLoginDialog(fragment, IndexFragment.phoneStateRequestCode)
            }
            // Calls show only when the dialog is not already visible.
            if (loginDialog != null && loginDialog!!.isShowing) {

            } else {

                loginDialog?.show()
            }
        }
    }

    /**
     * A visible loading dialog means other work is still running, so the tap is ignored. The login
     * check runs on a worker thread, and dialogs are posted back to the UI thread.
     */
    override fun onWithdrawClick() {

        if (LoadingHelper.isShowing()) {

            return
        }
        ThreadHelper.execute {
            if (ensureLoggedIn()) {
                // ensureLoggedIn has already posted the login flow; here only the login-entry
                // statistic for the withdraw button is logged.
                ThreadHelper.runOnUiThread(WithdrawClickRunnable)
                return@execute
            }
            ThreadHelper.runOnUiThread {
                //校验用户状态 判断
                if (!AdAccessChecker.canAccess(fragment)) {
                    return@runOnUiThread
                }
                EventTracker.trackEvent(
                    "任务统计",
                    "提现按钮"
                )
                val withdrawProgressDialog = DialogHelper.showWithdrawDialog(fragment.context)
                withdrawProgressDialog.show()
            }
        }
    }

    /**
     * 确保已登录
     * @return 是否引导了登录
     */
    override fun ensureLoggedIn(): Boolean {
        UiThreadCheck.check()
        // Two checks in order: a cached user with a non-blank uid, then a user stored in
        // IntegralManager's repository. If either fails, the login flow is posted to the UI thread
        // and the method returns true.
        val model = UserInfoCache.INSTANCE.currentUser
        // A null user, a null uid, an empty uid and an all-whitespace uid all count as logged out.
        if (model == null || model.uid.isNullOrBlank()) {

            // The login flow is posted because checkIn, onWithdrawClick and showAd call this from
            // worker threads, while permission requests and dialogs need the UI thread.
            ThreadHelper.runOnUiThread {
                if (!AdAccessChecker.canAccess(fragment)) {
                    return@runOnUiThread
                }
                LoadingHelper.dismiss()
                requestPhonePermission()
            }
            // True means login guidance has started, so the caller drops its own action.
            return true
        }
        //校验设备的用户账号是否存在
        if (IntegralManager.getUserRepository().userInfo == null) {
            // A local uid with no repository user leads to the same login flow as a missing uid.
            ThreadHelper.runOnUiThread {
                if (!AdAccessChecker.canAccess(fragment)) {
                    return@runOnUiThread
                }
                LoadingHelper.dismiss()
                requestPhonePermission()
            }
            return true
        }
        // Both checks passed, so the caller may go on.
        return false
    }

    /**
     * The holder's itemView is the cell's content view, and the holder keeps the cell so
     * onBindViewHolder can bind through it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskSetViewHolder {
        var cell: BaseTaskCell
        // View types 1 and 5 both use ItemTaskCell; any unlisted type falls back to
        // DefaultTaskCell.
        when(viewType) {
            1 -> {
                cell = ItemTaskCell(inflater, parent, this,rootView)
            }
            2 -> {
                cell = HeaderTaskCell(inflater, parent, this,rootView)
            }
            3 -> {
                cell = TitleTaskCell(inflater, parent, this,rootView)
            }
            5 -> {
                cell = ItemTaskCell(inflater, parent, this,rootView)
            }
            else -> {
                cell = DefaultTaskCell(inflater, parent, this,rootView)
            }
        }
        return TaskSetViewHolder(cell)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This value picks the cell type in onCreateViewHolder; for example, an item of type 4 gets a
     * DefaultTaskCell.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    /**
     * Guards run in order: the loading dialog, access, cancelling a pending run, login, user
     * agreement. After that comes the report. The network work runs inside the submitted task.
     */
    override fun checkIn(taskId: String?, curDay: String) {
        if (LoadingHelper.isShowing()) {

            return
        }
        //校验用户状态 判断
        if (!AdAccessChecker.canAccess(fragment.context)) {
            return
        }
        // Only the newest run is kept; cancel(true) may interrupt the thread of an older run that
        // is still going.
        if (signTask != null && !signTask!!.isCancelled) {
            signTask?.cancel(true)
        }
        signTask = ThreadHelper.runOnThread submit@{
            if (ensureLoggedIn()) {
                // The login flow is already posted; this only logs the login-entry statistic for
                // check-in.
                ThreadHelper.runOnUiThread(CheckinClickRunnable)
                return@submit
            }
            // A logged-in user agrees to the check-in terms once; the dialog's enter goes on with
            // this check-in (the dialog stores the agreement only after that call).
            if (!agreed && !PrefStore.isUserAgreementHint()) {
                ThreadHelper.runOnUiThread {
                    DialogHelper.showUserAgreementDialog(fragment.context, View.OnClickListener {
                        agreed = true
                        // The retry passes through every guard again; with agreed now true, it
                        // skips the agreement branch.
                        checkIn(taskId, curDay)
                    })
                }
                return@submit
            }
            // The loading dialog appears only after the login and agreement checks pass; the early
            // exits below dismiss it.
            ThreadHelper.runOnUiThread {
                LoadingHelper.show(fragment.context)
            }

            // Read once; after a successful report, the same snapshot is used to find the daily
            // Checkin task.
            val taskState = IntegralManager.getTaskRepository().taskDescState
            // Without attendance data, check-in stops with no message.
            val attendance = taskState?.Attendance ?: run {
                ThreadHelper.runOnUiThread { LoadingHelper.dismiss() }
                return@submit
            }
            // The task name reported to the repository; if it is blank, check-in stops before
            // reporting.
            val unionName = attendance.unionName
            // Today's entry is the one whose dayCount equals dayLocation. With no match, check-in
            // stops without reporting, and the loading dialog goes away.
            val status = attendance.daysStatus!!.find { it.dayCount == attendance.dayLocation } ?: run {
                ThreadHelper.runOnUiThread { LoadingHelper.dismiss() }
                return@submit
            }
            //已签过到
            if (status.isDone) {
                ThreadHelper.runOnUiThread { LoadingHelper.dismiss() }
                return@submit
            }
            // Example: with dayLocation 3, the matched entry has dayCount 3, so the success dialog
            // receives "3".
            val dayText =status.dayCount.toString()
            if (unionName.isNullOrBlank()) {
                ThreadHelper.runOnUiThread { LoadingHelper.dismiss() }
                return@submit
            }
            // first tells whether the report succeeded. On success, second goes to the success
            // dialog; on failure, it is matched against the codes below.
            val pair = IntegralManager.getTaskRepository().reportTask(
                unionName, AppConfig.version(), AppConfig.appKey(), AppConfig.channel(), ""
            )
            //上报成功
            if (pair.first) {
                // Points are read after a successful report. Without a stored user, the success
                // dialog is not shown and the loading dialog goes away.
                val userInfo = IntegralManager.getUserRepository().userInfo ?: run {
                    ThreadHelper.runOnUiThread { LoadingHelper.dismiss() }
                    return@submit
                }
                // Shown as text in the success dialog.
                val points = userInfo.Integral
                ThreadHelper.runOnUiThread {

                    // If access fails here, the return skips both the statistic and the loading
                    // dismissal.
                    if (!AdAccessChecker.canAccess(fragment.context)) {
                        return@runOnUiThread
                    }
                    EventTracker.trackEvent(
                        "任务统计",
                        "任务页签到"
                    )
                    LoadingHelper.dismiss()
                    DialogHelper.createSignSuccessDialog(
                        fragment.context,
                        dayText,
                        pair.second,
                        points.toString()
                    ).show()
                }
                //签到完成后做自动完成一次
                val checkinTask = taskState.DayTasks.find { it.UnionName == "Checkin" }
                // Reports the daily Checkin task only when it has turns left (DayTurn below
                // MaxTime) and no step is done. For example, DayTurn 0, MaxTime 1, CompletedStep 0
                // reports once, while DayTurn 1 of 1 skips. This runs on the worker thread, so it
                // may happen before the posted dialog appears, and its result is not checked.
                if (checkinTask != null && checkinTask.DayTurn < checkinTask.MaxTime && checkinTask.CompletedStep == 0) {
                    IntegralManager.getTaskRepository().reportTask(
                        "Checkin",
                        AppConfig.version(),
                        AppConfig.appKey(),
                        AppConfig.channel(),
                        ""
                    )
                }
            }
            else {
                // The failure value is treated as a status code; any other value falls to the last
                // branch.
                when (pair.second) {
                    "401" -> {//登录过期
                        // The session is cleared on the worker thread before the toast is posted.
                        UserInfoCache.INSTANCE.logout()
                        ThreadHelper.runOnUiThread {
                            if (!AdAccessChecker.canAccess(fragment.context)) {
                                return@runOnUiThread
                            }
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(
                                R.string.integral_long_time_no_login_hint
                            )
                        }
                    }
                    "403" -> {//账户异常
                        ThreadHelper.runOnUiThread {
                            if (!AdAccessChecker.canAccess(fragment.context)) {
                                return@runOnUiThread
                            }
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(
                                R.string.integral_gold_account_exception_hint
                            )
                        }
                    }
                    "429" -> {//重复执行
                        ThreadHelper.runOnUiThread {

                            if (!AdAccessChecker.canAccess(fragment.context)) {
                                return@runOnUiThread
                            }
                            LoadingHelper.dismiss()
                            ToastHelper.showToast(
                                R.string.integral_task_repeat_execution_hint
                            )
                        }
                        (IntegralManager.getUserRepository()).fetchUserInfo(
                            AppConfig.version(),
                            AppConfig.appKey(),
                            AppConfig.channel(),false
                        )
                        // Both refreshes run on this worker thread after the toast is posted, for
                        // the repeat-execution code only.
                        IntegralManager.getTaskRepository().fetchTaskStatus(
                            AppConfig.version(),
                            AppConfig.appKey(),
                            AppConfig.channel()
                        )
                    }
                    else -> {//其他异常
                        // Parsed on the worker thread; a null or blank result falls back to the
                        // generic error string.
                        val errorMessage=IntegralManager.parseErrorMessage(pair.second)
                        ThreadHelper.runOnUiThread {
                            if (!AdAccessChecker.canAccess(fragment.context)) {
                                return@runOnUiThread
                            }
                            LoadingHelper.dismiss()
                            if(!errorMessage.isNullOrBlank()){
                                ToastHelper.showMessage(errorMessage)
                            }
                            else{
                                ToastHelper.showToast(
                                    R.string.integral_gold_get_error_hint
                                )
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores taps while loading and returns once login guidance has started. For a logged-in
     * user, the only UI step is AdAccessChecker.canAccess(fragment).
     */
    override fun showAd() {
        if (LoadingHelper.isShowing()) {

            return
        }
        ThreadHelper.execute {
            //校验用户状态 判断
            if (ensureLoggedIn()) {
                return@execute
            }
            ThreadHelper.runOnUiThread {
                AdAccessChecker.canAccess(fragment)
            }
        }
    }

    /**
     * The cell receives the whole list as well as its own item and position.
     */
    override fun onBindViewHolder(holder: TaskSetViewHolder, position: Int) {
        holder.cell.bind(items[position],position,items)
    }
    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not change it. notifyDataSetChanged then rebinds every row, and empty data leaves the list
     * empty.
     */
    fun setItems(data: List<MultiTypeItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * 创建Cell的holder
     */
    inner class TaskSetViewHolder(var cell: BaseTaskCell) : RecyclerView.ViewHolder(cell.getContentView()) {


    }
}
