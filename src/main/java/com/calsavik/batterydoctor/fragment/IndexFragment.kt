/*
 * Runs the app's home screen. Once the view exists it fills a menu grid, shows the battery level
 * and estimated time left, loads whitelist links and IP-based weather, requests a banner ad, and
 * subscribes to RxBus and EventBus events. updateIntegralUI works out the task indicators from
 * user and task state on a worker thread, then posts visibility changes and totals to the main
 * thread. Pulsing animators are tracked per view in mIntegralViews. Views are found through
 * findCachedView, whose id-to-view cache is emptied in onDestroyView. EventBus registration in
 * onCreate pairs with unregistration in onDestroy, and RxBus subscriptions made in onViewCreated
 * are disposed before re-subscribing and again in onDestroy.
 */
package com.calsavik.batterydoctor.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.rxbus.RxBus
import com.app.modelintegral.event.RefreshTaskStatus
import com.app.modelintegral.IntegralManager
import com.core.baselibrary.util.Logger
import com.core.baselibrary.util.ThreadUtils
import com.core.baselibrary.util.TimeUtils
import com.calsavik.batterydoctor.R
import com.calsavik.adhouse.AdManager
import com.calsavik.adhouse.listener.AdListener
import com.calsavik.adhouse.model.AdViewData
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.SafeClearMemoryActivity
import com.calsavik.batterydoctor.activity.SettingActivity
import com.calsavik.batterydoctor.activity.SoftwareManagerActivity
import com.calsavik.batterydoctor.activity.StandByTimeActivity
import com.calsavik.batterydoctor.activity.SysInfoActivity
import com.calsavik.batterydoctor.activity.WebViewActivity
import com.calsavik.batterydoctor.adapter.HomeMenuAdapter
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter
import com.calsavik.batterydoctor.alarm.AlarmScheduler
import com.calsavik.batterydoctor.model.WhitelistItem
import com.calsavik.batterydoctor.data.WeatherData
import com.calsavik.batterydoctor.dialog.CommonDialog2
import com.calsavik.batterydoctor.helper.checkPermissions
import com.calsavik.batterydoctor.helper.getBatteryCapacity
import com.calsavik.batterydoctor.helper.showResourceToast
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.BatteryHelper
import com.calsavik.batterydoctor.manager.GaManager
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.config.WhitelistContract
import com.calsavik.batterydoctor.config.WhitelistLoader
import com.calsavik.batterydoctor.config.WeatherLoader
import com.calsavik.batterydoctor.manager.DeviceInfoHelper
import app.weather.mvp.contract.WeatherContract
import com.calsavik.batterydoctor.rx.event.AppStateChangedEvent
import com.calsavik.batterydoctor.rx.event.IntegralUpdateEvent
import com.calsavik.batterydoctor.util.ActivityUtils
import com.calsavik.batterydoctor.util.EventTracker
import com.calsavik.batterydoctor.widget.BatterWaveView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Future
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home screen: battery wave and level, the feature menu grid, task indicators with point and
 * amount totals, and weather. It also receives whitelist results as a WhitelistContract.WhitelistListener.
 */
class IndexFragment : AdBaseFragment(), View.OnClickListener, WhitelistContract.WhitelistListener {


    /**
     * Root view is inflated once and kept when the view is recreated; onCreateView detaches it
     * from any previous parent before returning it.
     */
    private var mView: View? = null
    /**
     * Menu grid items, rebuilt in initView from menuDrawables and menuTexts and handed to
     * mHomeMenuAdapter.
     */
    private var mDatas: MutableList<HomeMenuAdapter.HomeMenuBean> = ArrayList()
    private var mHomeMenuAdapter: HomeMenuAdapter? = null
    /**
     * Subscription to AppStateChangedEvent; it is disposed before each new subscription and in
     * onDestroy.
     */
    private var mAppStateChangedDisposable: Disposable? = null

    /**
     * Permissions that must be granted before SafeClearMemoryActivity opens, checked both after
     * the settings screen returns and from the rationale dialog.
     */
    private var mStoragePermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    var mPhoneStatePermission = arrayOf(Manifest.permission.READ_PHONE_STATE)
    /**
     * Whitelist entries delivered by onLoaded. Index 0 backs the app_wall button and index 1 backs
     * menu position 6, so both handlers check the list size first.
     */
    private var dataList = ArrayList<WhitelistItem>()
    /**
     * Created on the first denial and reused afterwards; its texts and callback are set again each
     * time it is shown.
     */
    private var mCommonDialog: CommonDialog2? = null
    /**
     * Time in ms when the app last went to the background; 0 means no background period is
     * pending.
     */
    private var mBackgroundTime = 0L
    private var mIntegralUpdateDisposable: Disposable? = null
    /**
     * Points offered for the current battery level, from getPowerIntegral(mLevel), recomputed at
     * the start of each updateIntegralUI call.
     */
    private var mPowerIntegral = 0
    /**
     * Worker task of the latest updateIntegralUI call; it is cancelled when a new call starts, so
     * the newest computation replaces an unfinished older one.
     */
    var mUpdateIntegralFuture: Future<*>? = null

    companion object {

        /**
         * Request code used both when requesting mStoragePermission and when matching the result
         * in onRequestPermissionsResult.
         */
        var quickenRequestCode: Int = 8193
            private set
        var updateCodeB: Int = 8199
            private set
        /**
         * Request code for the app details settings screen; onActivityResult uses it to check
         * permissions again when the user comes back.
         */
        var phoneStateRequestCode: Int = 8195
            private set
        var storageRequestCode: Int = 8196
            private set
        var powerRequestCode: Int = 8197
        var clearCacheRequestCode: Int = 8194
        var writeSettingsRequestCode: Int = 8198

        fun newInstance(): IndexFragment {
            return IndexFragment()
        }

    }

    private fun startShowNews() {
        Handler().postDelayed({
        }, 500)

    }


    /**
     * Last battery percentage passed to updatePowerLeftText; getPowerIntegral turns it into
     * exchange points.
     */
    private var mLevel = 0

    /**
     * Recomputes the four task indicators and the point and amount totals. With no user info, all
     * four slots are set to 1. Otherwise each incomplete daily task whose UnionName matches sets
     * its slot to 1 when LastTime + Duration*1000 is at or before now. Example: LastTime 1000000
     * and Duration 60 give 1060000, so at now 1070000 the slot is 1. Slots start at 0, so a task
     * that is missing keeps its view hidden.
     */
    private fun updateIntegralUI() {
        mUpdateIntegralFuture?.let {
            if (!it.isCancelled) {
                mUpdateIntegralFuture?.cancel(true)
            }
        }
        // Evaluated on the calling thread before the worker starts, so the worker uses the points
        // for mLevel as it was at call time.
        mPowerIntegral = getPowerIntegral(mLevel)
        mUpdateIntegralFuture = ThreadUtils.runOnThread(Runnable {
            // Earliest future availability time among incomplete tasks, in ms; Long.MAX_VALUE
            // means no task is waiting.
            var countDown = Long.MAX_VALUE
            val mSpeciesOne = findCachedView(R.id.mSpeciesOne) as TextView?
            val mSpeciesTwo = findCachedView(R.id.mSpeciesTwo) as TextView?
            val mSpeciesThree = findCachedView(R.id.mSpeciesThree) as TextView?
            val mSpeciesFourContainer = findCachedView(R.id.mSpeciesFourContainer) as LinearLayout?

            val viewList = listOf(mSpeciesOne, mSpeciesTwo, mSpeciesThree, mSpeciesFourContainer)
            // One slot per view, in viewList order: 1 shows and pulses the view, 0 hides it.
            val stateList: MutableList<Int> = mutableListOf(0, 0, 0, 0)
            val info = IntegralManager.getUserRepository().userInfo
            if (info == null) {
                stateList[0] = 1
                stateList[1] = 1
                stateList[2] = 1
                stateList[3] = 1
            } else {
                // Without task state the worker returns here, so neither the totals nor the
                // indicators are refreshed.
                val desc = IntegralManager.getTaskRepository().taskDescState ?: return@Runnable
                val taskGroup = desc.DayTasks
                val curTime = TimeUtils.currentDate()

                taskGroup.forEach {
                    if (it.CompletedStep < it.CompletionStep) {
                        // A LastTime of 0 adds no countdown; the Math.min below keeps only the
                        // soonest time still in the future.
                        if(it.LastTime!=0L){
                            val nextUseTime = it.LastTime + (it.Duration*1000)
                            if(nextUseTime>curTime.time){
                                countDown = Math.min(countDown,nextUseTime)
                            }
                        }
                        when (it.UnionName) {
                            "RandomFirst" -> {
                                if (it.LastTime + (it.Duration * 1000) <= curTime.time) {
                                    stateList[0] = 1
                                } else {
                                    stateList[0] = 0
                                }
                            }

                            "RandomSecond" -> {
                                if (it.LastTime + (it.Duration * 1000) <= curTime.time) {
                                    stateList[1] = 1
                                } else {
                                    stateList[1] = 0
                                }
                            }

                            "RandomThird" -> {
                                if (it.LastTime + (it.Duration * 1000) <= curTime.time) {
                                    stateList[2] = 1
                                } else {
                                    stateList[2] = 0
                                }
                            }
                            "PowerExchange" -> {
                                // At a level under 20 mPowerIntegral is 0, so slot 3 keeps its
                                // initial 0 and the exchange indicator stays hidden.
                                if (mPowerIntegral > 0) {
                                    // TaskDesc holds comma-separated point values. If the current
                                    // offer is one of them, slot 3 becomes 0. Example: TaskDesc
                                    // "100,200" with 200 points hides the indicator, while 350
                                    // points shows it.
                                    mPowersIntegral = it.TaskDesc?.split(",")
                                    if (mPowersIntegral?.contains(mPowerIntegral.toString()) == true) {
                                        stateList[3] = 0
                                    } else {
                                        stateList[3] = 1
                                    }
                                }

                            }
                        }
                    }
                }
                // Wake up again one minute after the earliest pending task becomes available
                if(countDown!= Long.MAX_VALUE&&countDown>System.currentTimeMillis()){
                    AlarmScheduler.scheduleIntervalAlarm(countDown+1000*60)
                }
            }

            // UI work is posted to the main thread; the fragment may already be gone by then,
            // hence the liveness check first.
            ThreadUtils.runOnMain(Runnable {

                if (!ActivityUtils.isFragmentAlive(this)) {
                    return@Runnable
                }
                val mMoneyAmount = findCachedView(R.id.mMoneyAmount) as TextView
                // With no user info the amount shows "0" and the points show 0.
                mMoneyAmount.text = info?.Amount ?: "0"

                val mIntegralAmount = findCachedView(R.id.mIntegralAmount) as TextView
                mIntegralAmount.text = (info?.Integral ?: 0).toString()
                stateList.indices
                        .forEach {
                            if (stateList[it] == 1) {
                                // Every entry in viewList is force-unwrapped, so all four ids must
                                // exist in the layout.
                                viewList[it]!!.visibility = View.VISIBLE
                                animateView(viewList[it]!!)
                            } else {
                                viewList[it]!!.visibility = View.GONE
                                stopGoldAnim(viewList[it]!!)

                            }
                        }
                // The exchange value is written only when the container is visible and the offer
                // is above 0; otherwise the previous text stays.
                if ((findCachedView(R.id.mSpeciesFourContainer) as LinearLayout).visibility == View.VISIBLE && mPowerIntegral > 0) {
                    (findCachedView(R.id.mSpeciesFour) as TextView).text = mPowerIntegral.toString()
                }

            })
        })
    }

    /**
     * Running pulse animator per view. animateView uses it to avoid starting a second animator on
     * the same view, and stopGoldAnim uses it to cancel.
     */
    private val mIntegralViews = mutableMapOf<View, ValueAnimator>()

    /**
     * Starts the pulse once per view; calling again while that view is animating does nothing.
     */
    private fun animateView(view: View) {
        if (!mIntegralViews.containsKey(view)) {
            val va = ValueAnimator.ofFloat(0.9f, 1.0f, 0.9f)
            va.addUpdateListener {
                view.scaleX = it.animatedValue as Float
                view.scaleY = it.animatedValue as Float
            }
            va.duration = 1000
            va.interpolator = LinearInterpolator()
            // The pulse (scale 0.9 → 1.0 → 0.9 every second) runs until stopGoldAnim cancels it.
            va.repeatCount = ValueAnimator.INFINITE

            va.start()
            mIntegralViews[view] = va
        }
    }

    /**
     * Cancels the pulse, restores full scale and forgets the view; a view without an animator is
     * left as it is.
     */
    private fun stopGoldAnim(view: View) {
        if (mIntegralViews.containsKey(view)) {
            mIntegralViews[view]?.cancel()
            view.scaleX = 1.0f
            view.scaleY = 1.0f
            mIntegralViews.remove(view)
        }
    }

    /**
     * Point values parsed from the PowerExchange task's TaskDesc on the worker thread.
     */
    var mPowersIntegral: List<String>? = null

    /**
     * Id-to-view cache behind findCachedView; created on first use and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Maps a battery percentage to exchange points by band. Example: 45 gives 200 and 89 gives
     * 350; anything below 20 or above 100 gives 0.
     */
    private fun getPowerIntegral(level: Int): Int {
        return when (level) {
            in 20..39 -> 100
            in 40..49 -> 200
            in 50..69 -> 250
            in 70..89 -> 350
            in 90..100 -> 500
            else -> 0
        }
    }

    /**
     * Wires click listeners, shows the battery text and builds the menu grid. It needs
     * menuDrawables and menuTexts filled first, because it pairs them by index.
     */
    private fun initView() {
        (findCachedView(R.id.waveView) as BatterWaveView).startAnim()


        (findCachedView(R.id.setting) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.rl_toWeather) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.app_wall) as ImageView).setOnClickListener(this)

        // The value from getBatteryCapacity is shown as the percentage level; the double-bang
        // throws when there is no host activity or the result is null.
        val batteryCapacity = activity?.getBatteryCapacity()!!
        updatePowerLeftText(batteryCapacity)

        // Clearing first keeps the grid from collecting duplicate items when the view is created
        // again.
        mDatas.clear()
        (0 until menuDrawables.size).map {
            HomeMenuAdapter.HomeMenuBean(menuDrawables[it], menuTexts[it])
        }.forEach {
            mDatas.add(it)
        }
        // Two columns, so the three menu items fill one full row and half of the next.
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.isSmoothScrollbarEnabled = true
        gridLayoutManager.isAutoMeasureEnabled = true
        (findCachedView(R.id.menuList) as RecyclerView).layoutManager = gridLayoutManager
        (findCachedView(R.id.menuList) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.menuList) as RecyclerView).isNestedScrollingEnabled = false
        mHomeMenuAdapter = HomeMenuAdapter(context!!, mDatas)
        (findCachedView(R.id.menuList) as RecyclerView).adapter = mHomeMenuAdapter
        // Positions 0 to 2 follow the order the items were added in onViewCreated. Any position
        // without its own branch returns before the transition call at the end.
        mHomeMenuAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<HomeMenuAdapter.HomeMenuBean> {
            override fun onItemClick(position: Int, data: HomeMenuAdapter.HomeMenuBean) {
                val act: Activity
                when (position) {
                /*software manager*/
                    0 -> {
                        GaManager.sendEvent("首页点击", "软件管理")
                        EventTracker.trackEvent("FunctionClicked", "功能点击", "软件管理")
                        // Position 0 needs a MainActivity host; with any other host the click does
                        // nothing.
                        act = activity as? MainActivity ?: return
                        val intent = Intent(act, SoftwareManagerActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                        act.startActivity(intent)
                    }
                /*standby time*/
                    1 -> {
                        GaManager.sendEvent("首页点击", "待机时间")
                        EventTracker.trackEvent("FunctionClicked", "功能点击", "待机时间")
                        act = activity ?: return
                        val intent = Intent(act, StandByTimeActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                        act.startActivity(intent)
                    }
                    2 -> {
                        GaManager.sendEvent("首页点击", "系统信息")
                        EventTracker.trackEvent("FunctionClicked", "功能点击", "系统信息")
                        act = activity ?: return
                        val intent = Intent(act, SysInfoActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                        act.startActivity(intent)
                    }
                    6 -> {
                        // Needs at least two whitelist entries, and entry 1 must have a non-empty
                        // url.
                        if (dataList.size <= 1) return
                                    val url = dataList[1].url
                                    if (url == "") return
                                    val bundle = Bundle()
                                    bundle.putString("url", url)
                                    act = activity ?: return
                                    val intent = Intent(act, WebViewActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                                    intent.putExtras(bundle)
                                act.startActivity(intent)

                    }
                    else -> return
                }
                // Reached only from branches that assigned act, so each launch is followed by the
                // slide transition.
                act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }

            override fun onItemLongClick(position: Int, data: HomeMenuAdapter.HomeMenuBean) {

            }
        })
        (findCachedView(R.id.mQuestionMark) as LinearLayout).setOnClickListener {
            // Opens a fixed help page in WebViewActivity, passing the address under the "url"
            // extra like the other web launches here.
            GaManager.sendEvent("首页点击", "如何赚钱")
            val bundle = Bundle()
            bundle.putString("url", "http://service.example/privacy/moneyguide")
            val act = getActivity()
            if (act != null) {
                val intent = Intent(act, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                intent.putExtras(bundle)
                act.startActivity(intent)
                act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }
        }
    }

    /**
     * Filled in onViewCreated; initView pairs each drawable with the text at the same index.
     */
    private val menuDrawables = ArrayList<Drawable>()
    private val menuTexts: ArrayList<String> = ArrayList()
    /**
     * The nullable cast turns this into a no-op while no view exists.
     */
    fun pauseAnim() {
        (findCachedView(R.id.waveView) as BatterWaveView?)?.pauseAnim()
    }

    fun resumeAnim() {
        (findCachedView(R.id.waveView) as BatterWaveView?)?.resumeAnim()
    }

    /**
     * Shows the level as percent text, passes it to the wave through setBattery, and fills the
     * time template by replacing {hour} and {min}. Example: 3 hours and 25 minutes put 3 and 25
     * into those places. activity!! throws when the fragment is detached.
     */
    fun updatePowerLeftText(level: Int) {
        (findCachedView(R.id.power_left_text) as TextView?)?.text = "$level%"
        (findCachedView(R.id.waveView) as BatterWaveView?)?.setBattery(level)
        mLevel = level
        (findCachedView(R.id.power_left_or_charge_time_text) as TextView?)?.let {
            it.text = resources.getString(R.string.power_left_time).replace("{hour}", BatteryHelper.getEstimatedHours(activity!!).toString()).replace("{min}", BatteryHelper.getEstimatedMinutes(activity!!).toString())
        }
    }

    /**
     * The date text must contain a full-width colon, or the split index throws. Example: city X
     * and "...：25℃" produce "X:25℃", and pm25 is shown after "PM2.5:".
     */
    @SuppressLint("SetTextI18n")
    fun updateWeatherData(weatherData: WeatherData) {
        // The date field carries the current temperature after a full-width colon, e.g. "...：25℃"
        val temperature = weatherData.date.split("：")[1].split("℃")[0]
        (findCachedView(R.id.weather_value) as TextView?)!!.text = "${weatherData.currentCity}:$temperature℃"
        (findCachedView(R.id.PM_value) as TextView?)!!.text = "PM2.5:${weatherData.pm25}"
    }

    /**
     * Returns the single kept root. It is first removed from its old parent, because a view can
     * have only one parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_index, null)
        }
        val parent = mView!!.parent
        if (parent is ViewGroup) {
            parent.removeView(mView)
        }
        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime rather than the view's, so refreshIntegralUI
        // keeps receiving events; onDestroy unregisters.
        EventBus.getDefault().register(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the id cache along with the view hierarchy; the next findCachedView calls fill
        // it again.
        clearViewCache()
    }

    /**
     * Back from the app settings screen, this checks mStoragePermission again through
     * checkPermissions, with false as the last argument. If the check passes it opens
     * SafeClearMemoryActivity; otherwise it shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == phoneStateRequestCode) {
            val fragmentActivity = activity
            if (fragmentActivity != null && fragmentActivity.checkPermissions(mStoragePermission, quickenRequestCode, false)) {
                val act = activity
                if(act!=null){
                    val intent = Intent(act, SafeClearMemoryActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    act.startActivity(intent)
                    act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
            } else {
                showResourceToast(R.string.get_file_storage_permission_failed)
            }

        }
    }

    /**
     * Handles the storage permission request. If every result is granted it opens
     * SafeClearMemoryActivity; an empty result array counts as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == quickenRequestCode) {
            var granted = grantResults.isNotEmpty()
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                    break
                }
            }
            if (granted) {
                val act = activity
                if(act!=null){
                    val intent = Intent(act, SafeClearMemoryActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    act.startActivity(intent)
                    act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
                return
            }

            // If any permission may still be asked for, confirming requests it again. Otherwise
            // confirming opens the app's system settings page, and the return from that page
            // arrives in onActivityResult.
            var showRationale = false
            for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                    showRationale = true
                    break
                }
            }

            if (mCommonDialog == null) {
                val title = resources.getString(R.string.needPermissionToPhoneQuickenPrompt)
                mCommonDialog = CommonDialog2(activity!!,true,title)
            }
            mCommonDialog!!.show()
            mCommonDialog!!.setMessage(resources.getString(R.string.needPermissionToPhoneQuickenPrompt))
            mCommonDialog!!.setCancelText(resources.getString(R.string.close))
            mCommonDialog!!.setConfirmText(resources.getString(R.string.doGoto))
            // The callback is set again on each denial so that it captures this call's
            // showRationale.
            mCommonDialog!!.setCallback(object : CommonDialog2.CommonDialogListener {
                override fun onCancel(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onConfirm(dialog: Dialog) {
                    if (showRationale) {
                        val act = activity
                        if(act!=null){
                            act.checkPermissions(mStoragePermission, quickenRequestCode)
                        }
                    } else {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", activity?.packageName, null)
                        startActivityForResult(intent, phoneStateRequestCode)
                    }

                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * EventBus calls this on the main thread for each posted RefreshTaskStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun refreshIntegralUI(task: RefreshTaskStatus) {
        updateIntegralUI()
    }

    override fun onResume() {
        super.onResume()
        resumeAnim()
    }

    /**
     * Disposes the subscriptions made in onViewCreated and undoes the registration made in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mAppStateChangedDisposable?.dispose()
        mIntegralUpdateDisposable?.dispose()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        super.setUserVisibleHint(isVisibleToUser)

    }

    private var whitelistLoader = WhitelistLoader(this)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = getContext() ?: return
        menuDrawables.clear()
        menuTexts.clear()
        // Getting a drawable with a theme argument needs API 21; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuDrawables.add(ctx.resources.getDrawable(R.drawable.icon_home_menu_software, null))
            menuDrawables.add(ctx.resources.getDrawable(R.drawable.icon_home_menu_standby_time, null))
            menuDrawables.add(ctx.resources.getDrawable(R.drawable.icon_home_menu_sys_info, null))
        } else {
            menuDrawables.add(ctx.resources.getDrawable(R.drawable.icon_home_menu_software))
            menuDrawables.add(ctx.resources.getDrawable(R.drawable.icon_home_menu_standby_time))
            menuDrawables.add(ctx.resources.getDrawable(R.drawable.icon_home_menu_sys_info))
        }

        menuTexts.add(ctx.resources.getString(R.string.software_manager))
        menuTexts.add(ctx.resources.getString(R.string.standby_time))
        menuTexts.add(ctx.resources.getString(R.string.system_info))
        // initView reads the menu lists filled above, so it has to come after them.
        initView()
        updateIntegralUI()
        // Results come back through onLoaded, which replaces dataList.
        whitelistLoader.fetch()
        WeatherLoader(object : WeatherContract.WeatherListener {
            override fun onStart() {}
            override fun onSuccess(data: WeatherData) {
                if (ActivityUtils.isFragmentAlive(this@IndexFragment)) updateWeatherData(data)
            }
            override fun onError(code: Int, msg: String) {}
        }).fetchWeatherByIp(DeviceInfoHelper.getLocalIpAddress(ctx) ?: "")
        // The download guide and the banner below are set up only when canShowAd allows it.
        if (!canShowAd(this)) return
        // Records the click, sets the guide order to 0, stores the current time, and then opens
        // the store page in a new task.
        findCachedView(R.id.mAppDownGuide)!!.setOnClickListener {
            EventTracker.trackEvent("daoliangdianji", "导量点击", AppPrefs.getServiceUrl())
            PrefStore.setAppDownGuideOrder(0)
            PrefStore.setAppDownGuideDate(Date().time)
            val uri = Uri.parse("market://details?id=com.example.app")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }

        // Emptied first so that a recreated view does not end up with a second banner.
        val bannerFl = findCachedView(R.id.one_fl_banner) as FrameLayout
        bannerFl.removeAllViews()
        activity?.let {
            AdManager.requestAd(AdManager.BIG_CARD, it, object : AdListener {
                override fun onAdLoaded(adView: AdViewData) {
                    // Only the first view returned is added; a null or empty result leaves the
                    // frame empty.
                    val banner = adView.getViews()?.firstOrNull() ?: return
                    bannerFl.addView(banner)
                    AdManager.getVendor(AdManager.BIG_CARD)?.render(banner)
                }

                override fun onAdClicked(view: View?) {}
            })
        }

        // Disposing first keeps a single subscription when onViewCreated runs more than once.
        mAppStateChangedDisposable?.dispose()
        mAppStateChangedDisposable = RxBus.ofType(AppStateChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    System.currentTimeMillis()
                    // Going to the background stores the time. Coming back after more than 10*1000
                    // ms with a live activity resets the time to 0 and logs.
                    if (!event.isForeground()) {
                        mBackgroundTime = System.currentTimeMillis()
                        MainActivity.onEnterBackground()
                    } else { //返回前台
                        if (ActivityUtils.isActivityAlive(activity)) {
                            if (mBackgroundTime!=0L&&System.currentTimeMillis() - mBackgroundTime > 10*1000) {
                                mBackgroundTime =0
                                Logger.log("进入前台发起请求")
                            }
                        }
                    }
                }
        // Each IntegralUpdateEvent triggers updateIntegralUI on the main thread.
        mIntegralUpdateDisposable?.dispose()
        mIntegralUpdateDisposable = RxBus.ofType(IntegralUpdateEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateIntegralUI()
                }
    }

    /**
     * Replaces the whole list; the click handlers read it only when tapped.
     */
    override fun onLoaded(list: ArrayList<WhitelistItem>) {
        dataList = list
    }


    /**
     * The first lookup of an id searches the root view and caches the result. A null result is
     * also stored, but because a null entry reads as a miss, that id is searched again next time.
     * Returns null without caching when there is no root view.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)

            viewCache!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The weather branch applies its own transition and returns; unknown ids return at once. v!!
     * throws if a null view is passed.
     */
    override fun onClick(v: View?) {
        var intent:Intent?=null
        val act = activity
        when (v!!.id) {

            R.id.setting -> {
                EventTracker.trackEvent("FunctionClicked", "功能点击", "设置")
                if (act == null) return
                intent = Intent(act, SettingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                act.startActivity(intent)
            }

            R.id.app_wall -> {//积分墙
                if (dataList.size <= 0) return

                val url = dataList[0].url
                if (url == "") return
                val bundle = Bundle()
                bundle.putString("url", url)
                if (act == null) return
                intent = Intent(act, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                intent.putExtras(bundle)
                act.startActivity(intent)
            }
            R.id.rl_toWeather -> {//天气
                val bundle = Bundle()
                bundle.putString("url", "https://weather.example/weather/")
                if (act != null) {
                    intent = Intent(act, WebViewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtras(bundle)
                    act.startActivity(intent)
                    act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
                return
            }
            else -> return
        }
        // Only the setting and app_wall branches get here, and both have already returned if act
        // was null.
        act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)

    }

}
