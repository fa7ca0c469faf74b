/*
 * The main activity builds one tab per entry in pages, and select makes each page the first time
 * its tab is tapped. It then switches pages by hiding and showing them, so each page keeps its
 * state. It binds to KingBatteryService in onCreate and unbinds in onDestroy; while bound, the
 * service's callbacks reach only the pages already made. A weak reference in the companion lets
 * static calls from elsewhere reach the live activity without keeping a destroyed one in memory.
 */
package com.calsavik.batterydoctor.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.fragment.ChargeFragment
import com.calsavik.batterydoctor.fragment.HealthFragment
import com.calsavik.batterydoctor.fragment.IndexFragment
import com.calsavik.batterydoctor.helper.getBatteryCapacity
import com.calsavik.batterydoctor.fragment.NewsPageFragment
import com.calsavik.batterydoctor.fragment.PhoneClearFragment
import com.calsavik.batterydoctor.helper.isCharging
import com.calsavik.batterydoctor.manager.GaManager
import com.calsavik.batterydoctor.service.KingBatteryService
import com.calsavik.batterydoctor.ui.task.TaskCenterFragment
import kotlinx.android.synthetic.main.activity_main.*
import java.lang.ref.WeakReference
import java.util.Calendar

/** The launcher: a bar of tabs, one for each of the app's pages. */
class MainActivity : BaseActivity(), KingBatteryService.ChargeCallback {

    /** The pages in tab order: the tab's title and how the page is made. */
    private val pages: List<Pair<Int, () -> Fragment>> = listOf(
            R.string.tab_home to { IndexFragment.newInstance() },
            R.string.tab_charge to { ChargeFragment.newInstance() },
            R.string.tab_health to { HealthFragment.newInstance() },
            R.string.tab_cleaner to { PhoneClearFragment.newInstance() },
            R.string.tab_news to { NewsPageFragment() },
            R.string.task_tab_title to { TaskCenterFragment() },
    )
    /**
     * Each slot holds the page at the same index of pages, or null until that tab is first
     * selected.
     */
    private val fragments = arrayOfNulls<Fragment>(pages.size)
    /**
     * A value of -1 means no page is shown yet. fragments.getOrNull(-1) is null, so the first
     * select has nothing to hide.
     */
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is held weakly, so the companion's static calls do nothing once it is gone.
        instance = WeakReference(this)
        setContentView(R.layout.activity_main)
        GaManager.bindToActivity(this)
        // Each tab gets weight 1f with width 0, so the tabs share the bar equally. Its click
        // selects the page at the same index.
        pages.forEachIndexed { index, page ->
            main_tabs.addView(TextView(this).apply {
                setText(page.first)
                gravity = Gravity.CENTER
                setOnClickListener { select(index) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // Opens the home page at launch.
        if (pages.isNotEmpty()) select(0)
        // BIND_AUTO_CREATE starts the service if it is not running. batteryConnection hands this
        // activity to the service as its callback.
        bindService(Intent(this, KingBatteryService::class.java), batteryConnection, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // The unbind matches the bind in onCreate and runs before super.onDestroy.
        unbindService(batteryConnection)
        super.onDestroy()
    }

    /** Hands the battery service's calls on to the pages. */
    private val batteryConnection = object : ServiceConnection {
        // If the binder is not a BatteryBinder, no callback is attached and the pages get no
        // battery updates.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as? KingBatteryService.BatteryBinder)?.attachCallback(this@MainActivity)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * Pages not yet made are null slots, so the casts skip them. Each page that exists refreshes
     * only its own part.
     */
    override fun onBatteryChanged() {
        fragments.forEach {
            (it as? ChargeFragment)?.refreshChargeState()
            (it as? HealthFragment)?.updateChargeState(isCharging())
            (it as? IndexFragment)?.updatePowerLeftText(getBatteryCapacity())
        }
    }

    /** Called from the service's polling thread when it has measured a new health value. */
    override fun onLevelChanged() {
        runOnUiThread { fragments.forEach { (it as? HealthFragment)?.updateBatteryHealth(false) } }
    }

    /** Shows page [index], making it the first time. */
    fun select(index: Int) {
        // Tapping the tab already shown does nothing.
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        // The current page is hidden, not removed, so its views and state stay.
        fragments.getOrNull(current)?.let { transaction.hide(it) }
        val fragment = fragments[index]
        if (fragment == null) {
            // The page is made and added to main_container on its first visit; later visits show
            // the same instance.
            fragments[index] = pages[index].second().also { transaction.add(R.id.main_container, it) }
        } else {
            transaction.show(fragment)
        }
        // commitNow runs the transaction at once, so the page is attached before userVisibleHint
        // is set below.
        transaction.commitNow()
        fragments[index]?.userVisibleHint = true
        // Only the selected tab takes the selected colour; all the others are reset.
        for (i in 0 until main_tabs.childCount) {
            (main_tabs.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(this,
                if (i == index) R.color.tab_text_selected else R.color.tab_text))
        }
        // current is updated last, so the hide step above used the old page.
        current = index
    }

    /** Results of permission requests that a page made through this activity go on to the pages. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every page that exists gets every result, so each page must check the requestCode
        // itself.
        fragments.forEach { it?.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    companion object {
        private var instance: WeakReference<MainActivity>? = null

        /** Called when the app goes to the background: the home page's wave stops until the page resumes. */
        @JvmStatic
        fun onEnterBackground() {
            // Only the home page's animation is paused, and only if that page has been made.
            instance?.get()?.fragments?.forEach { (it as? IndexFragment)?.pauseAnim() }
        }

        /** Shows the daily tip on the main screen, when it is up. */
        @JvmStatic
        fun showMainTip() {
            // Nothing is shown if the activity is gone or finishing.
            val activity = instance?.get()?.takeUnless { it.isFinishing } ?: return
            val tips = activity.resources.getStringArray(R.array.battery_use_tips)
            // The tip changes once a day. For example, day 40 of the year with 12 tips gives 40 %
            // 12 = 4, the fifth tip.
            Toast.makeText(activity, tips[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % tips.size], Toast.LENGTH_LONG).show()
        }
    }
}
