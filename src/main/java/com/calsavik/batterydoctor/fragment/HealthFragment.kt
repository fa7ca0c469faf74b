/*
 * Shows a battery health screen: details about the battery and a scan animation that leads into a
 * health result. When the fragment becomes visible, checkHealth starts the scan once. It then
 * either shows a video button whose click reveals the result, or, after three seconds, fades the
 * scan view out and the result box in, ending in updateBatteryHealth. initView fills the detail
 * cells from BatteryHelper and the activity's battery helpers. All view access goes through
 * getCachedView, which keeps findViewById results in viewCache. The cache is cleared in
 * onDestroyView, while rootView is kept and handed back by later onCreateView calls.
 */
package com.calsavik.batterydoctor.fragment

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.core.baselibrary.util.AdConfig
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.UseTipActivity
import com.calsavik.batterydoctor.helper.alphaAnim
import com.calsavik.batterydoctor.helper.formatOneDecimal
import com.calsavik.batterydoctor.helper.getBatteryTemperature
import com.calsavik.batterydoctor.helper.getBatteryVoltage
import com.calsavik.batterydoctor.helper.isCharging
import com.calsavik.batterydoctor.manager.BatteryHelper
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.util.EventTracker
import com.calsavik.batterydoctor.widget.CircleProgressView
import com.calsavik.batterydoctor.widget.HealthScanView

import java.util.HashMap
import java.util.Random

class HealthFragment : AdBaseFragment(), View.OnClickListener {

    /**
     * Keyed by view id. A stored null acts like a missing key, so an id that was not found is
     * looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null//缓存的view集合

    /**
     * Inflated once and reused across view re-creation, so views keep their texts, visibility and
     * animation state between visits.
     */
    private var rootView: View? = null

    /**
     * Cleared on the first checkHealth call that gets past the null check, so the scan and reveal
     * sequence runs once per fragment instance. Nothing in this class sets it back to true.
     */
    private var scanAnimNeedShow = true

    private var rewardAdLoading = false

    companion object {

        fun newInstance(): HealthFragment {
            return HealthFragment()
        }
    }

    private fun checkHealth() {
        // getCachedView returns null while the fragment has no view. A visibility call made before
        // onCreateView therefore leaves scanAnimNeedShow true, and the scan starts on a later
        // visible call.
        if (getCachedView(R.id.healthScanView) == null) return
        if (scanAnimNeedShow) {
            scanAnimNeedShow = false
            (getCachedView(R.id.healthScanView) as HealthScanView?)?.startAnim()
            // The video path is taken only when the stored health ad model equals "1" and video
            // ads are enabled. In that case the ad frame and button are shown and nothing is
            // revealed until the button is clicked.
            if (PrefStore.getHealthAdModel() == "1" && AdConfig.isVideoAdEnabled()) {//watch video
                (getCachedView(R.id.playAdVideo) as Button).visibility = View.VISIBLE
                (getCachedView(R.id.playAdVideo) as Button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        (getCachedView(R.id.mAdView) as FrameLayout).visibility = View.GONE
                        EventTracker.trackEvent("FunctionClicked", "功能点击", "看视频查看健康度")
                        // Does nothing if the fragment is detached, because context is null then.
                        context?.let { executeHealthModelAd(it) }
                    }
                })
                (getCachedView(R.id.mAdView) as FrameLayout).visibility = View.VISIBLE
            } else {
                (getCachedView(R.id.playAdVideo) as Button).visibility = View.GONE
                (getCachedView(R.id.mAdView) as FrameLayout).visibility = View.GONE
                // A Handler built without a Looper uses the current thread's looper, which is the
                // main thread here. The whole fade chain starts 3000 ms after the scan begins.
                Handler().postDelayed(
                        {
                            (getCachedView(R.id.healthScanView) as HealthScanView?)?.let {
                                // Fades the scan view from alpha 1 to 0 over 500 ms. The result
                                // only appears once this fade ends.
                                it.alphaAnim(1f, 0f, 500, object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        (getCachedView(R.id.healthScanBox) as LinearLayout?)?.visibility = View.GONE
                                        (getCachedView(R.id.healthScanView) as HealthScanView?)?.pauseAnim()
                                        // Stops the chain when the result box can no longer be
                                        // found, for example after the view was destroyed during
                                        // the delay.
                                        val resultBox = getCachedView(R.id.resultBox) as LinearLayout? ?: return
                                        resultBox.alphaAnim(0f, 1f, 500, object : Animator.AnimatorListener {
                                            override fun onAnimationRepeat(animation: Animator?) {
                                            }

                                            override fun onAnimationEnd(animation: Animator?) {
                                                if (!isAlive()) return
                                                // Passing true lets the progress ring animate to the
                                                // health value instead of jumping to it.
                                                updateBatteryHealth(true)
                                                Handler().postDelayed(
                                                        {
                                                            if (!isAlive()) return@postDelayed
                                                        }, 0
                                                )
                                            }

                                            override fun onAnimationCancel(animation: Animator?) {
                                            }

                                            // The box becomes visible only as its fade-in starts,
                                            // so it rises from transparent rather than flashing in
                                            // at full opacity.
                                            override fun onAnimationStart(animation: Animator?) {
                                                (getCachedView(R.id.resultBox) as LinearLayout).visibility = View.VISIBLE
                                            }
                                        })
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    override fun onAnimationStart(animation: Animator?) {
                                    }
                                })
                            }
                        }, 3000
                )
            }
        }
    }

    /**
     * Runs the same fade-out, fade-in and updateBatteryHealth chain as the delayed branch of
     * checkHealth, but immediately.
     */
    private fun executeHealthComplete() {
        (getCachedView(R.id.healthScanView) as HealthScanView?)?.let {
            it.alphaAnim(1f, 0f, 500, object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    (getCachedView(R.id.healthScanBox) as LinearLayout?)?.visibility = View.GONE
                    (getCachedView(R.id.healthScanView) as HealthScanView?)?.pauseAnim()
                    val resultBox = getCachedView(R.id.resultBox) as LinearLayout? ?: return
                    resultBox.alphaAnim(0f, 1f, 500, object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            if (!isAlive()) return
                            updateBatteryHealth(true)
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            (getCachedView(R.id.resultBox) as LinearLayout).visibility = View.VISIBLE
                        }
                    })
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
    }

    /**
     * Labels the six detail cells and dims both the key and value text of each to 0.8 alpha. It
     * then fills each value, hiding every cell whose reading is 0 except the charge state, which
     * always shows one of two texts. It relies on the view and an attached activity existing,
     * which onActivityCreated guarantees.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        (getCachedView(R.id.useTipBtn) as TextView).setOnClickListener(this)

        getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_full_design)
        getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_full)
        getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_voltage)
        getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_state)
        getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_cycle_count)
        getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_temperature)

        getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f

        val chargeFullDesign = BatteryHelper.getBatteryCapacity()
        // A design capacity of 0 hides the cell. updateBatteryHealth later checks the same
        // capacity when it overwrites the charge-full value.
        if (chargeFullDesign != 0) getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.value).text = "${chargeFullDesign}mAh"
        else getCachedView(R.id.chargeFullDesignCell)!!.visibility = View.GONE

        val chargeFull = BatteryHelper.chargeFull
        if (chargeFull != 0) getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.value).text = "${chargeFull}mAh"
        else getCachedView(R.id.chargeFullCell)!!.visibility = View.GONE

        // The voltage is printed through formatOneDecimal with a "V" suffix; a reading of 0f hides
        // the cell.
        val voltage = activity?.getBatteryVoltage()!!
        if (voltage != 0f) getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.value).text = "${formatOneDecimal(voltage)}V"
        else getCachedView(R.id.voltageCell)!!.visibility = View.GONE

        val chargeState = activity?.isCharging()!!
        if (chargeState) getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.value).text = "充电中"
        else getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.value).text = "未充电"

        val cycleCount = BatteryHelper.cycleCount
        if (cycleCount != 0) getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.value).text = cycleCount.toString()
        else getCachedView(R.id.cycleCountCell)!!.visibility = View.GONE

        // Integer division drops the remainder: a reading of 352 becomes 35 and is shown as
        // "35°C". Any reading from 0 to 9 becomes 0 and hides the cell.
        val temp = activity?.getBatteryTemperature()!!.div(10)
        if (temp != 0) getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.value).text = "${temp}°C"
        else getCachedView(R.id.tempCell)!!.visibility = View.GONE
    }

    /**
     * Runs after onCreateView, so the view that getCachedView searches is already in place when
     * initView fills the cells.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun executeHealthModelAd(context: Context) {
        executeHealthComplete()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated without a parent, so the container's layout params are not applied and the
            // layout root's own attributes are ignored.
            rootView = inflater.inflate(R.layout.fragment_health, null)
        }
        val parent = rootView!!.parent
        // A view can have only one parent. The reused root is detached from its previous container
        // so the fragment manager can add it again without an IllegalStateException.
        if (parent is ViewGroup) parent.removeView(rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached references. Until a new view exists, getCachedView returns null and the
        // null-safe callers skip their work.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Example: the first call for R.id.resultBox creates the map, finds the box under the current
     * view and stores it. Later calls return the stored view without searching the tree again.
     */
    override fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![viewId]
        if (v == null) {
            // Returns null without caching anything while there is no view, so a later call after
            // onCreateView can still find the view.
            val rootView = view ?: return null
            v = rootView.findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    /**
     * Only the tip button is handled; clicks from any other registered view fall through the when.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.useTipBtn -> {
                val context = activity
                if (context != null) {
                    val intent = Intent(context, UseTipActivity::class.java)
                    // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity's onUserLeaveHint
                    // from firing for this launch. The transition set below slides the tip screen
                    // in from the right.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    context.startActivity(intent)
                    context.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }

            }
        }
    }

    /**
     * Pausing and resuming do nothing when the scan view cannot be found, including when there is
     * no view.
     */
    fun pauseAnim() {
        (getCachedView(R.id.healthScanView) as HealthScanView?)?.pauseAnim()
    }

    fun resumeAnim(){
        (getCachedView(R.id.healthScanView) as HealthScanView?)?.resumeAnim()
    }

    @SuppressLint("SetTextI18n")
    fun updateBatteryHealth(anim: Boolean) {
        // A health of 0 is treated as unknown: the ring is hidden and a state text is shown
        // instead.
        var health = BatteryHelper.health
        // Known readings below 80 are shown as a random value from 80 to 85
        if (health != 0 && health < 80) health = Random().nextInt(6) + 80
        if (health != 0) {
            (getCachedView(R.id.healthStateBox) as FrameLayout?)?.visibility = View.GONE
            (getCachedView(R.id.healthView) as CircleProgressView?)?.visibility = View.VISIBLE
            (getCachedView(R.id.healthView) as CircleProgressView?)?.update(health, anim)
            // Scales the design capacity by health, for example 4000 * 90 / 100f = 3600.0, shown
            // as "3600mAh". Only the text is set, so a cell hidden in initView stays hidden.
            val newChargeFull = BatteryHelper.getBatteryCapacity() * health / 100f
            // newChargeFull is 0f only when the design capacity or the health is 0. In the
            // known-health branch that means the capacity was unknown, and the cell is hidden.
            if (newChargeFull != 0f) {
                getCachedView(R.id.chargeFullCell)?.findViewById<TextView>(R.id.value)?.text = "${newChargeFull.toInt()}mAh"
            } else {
                getCachedView(R.id.chargeFullCell)?.visibility = View.GONE
            }
        } else {
            (getCachedView(R.id.healthStateBox) as FrameLayout?)?.visibility = View.VISIBLE
            (getCachedView(R.id.healthView) as CircleProgressView?)?.visibility = View.GONE
            (getCachedView(R.id.healthStateText) as TextView?)?.text = if (activity?.isCharging()!!) "估算中..." else "检测需充电"
        }

        (getCachedView(R.id.mHealthIcon) as ImageView).visibility = View.GONE
        // The hint icon is hidden above and shown again only in the fallback branch. Every state
        // that is not listed gets the generic hint together with the icon.
        when (BatteryHelper.healthState) {
            /**
             * Battery health is good
             */
            BatteryManager.BATTERY_HEALTH_GOOD -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_good_hint)
            }
            /**
             * Battery is overheating
             */
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_overheat_hint)
            }
            /**
             * Battery health is dead
             */
            BatteryManager.BATTERY_HEALTH_DEAD -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_dead_hint)
            }
            /**
             * Battery voltage is over voltage
             */
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_over_voltage_hint)
            }
            /**
             * Battery health unknown or any other state
             */
            else -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.cal_health_hint)
                (getCachedView(R.id.mHealthIcon) as ImageView).visibility = View.VISIBLE
            }
        }
    }


    fun updateChargeState(charging: Boolean) {
        // Uses the same two charge texts as initView, so the detail cell follows charging changes
        // made after the screen was built.
        getCachedView(R.id.chargeStateCell)?.let { if (charging) it.findViewById<TextView>(R.id.value)?.text = "充电中" else it.findViewById<TextView>(R.id.value)?.text = "未充电" }
        // Written even while the health state box is hidden, so the text is already current if a
        // later health of 0 shows the box again.
        getCachedView(R.id.healthStateText)?.let { (getCachedView(R.id.healthStateText) as TextView).text = if (charging) "估算中..." else "检测需充电" }
    }

    /**
     * Each time the fragment is reported visible, checkHealth runs. Only the first such call that
     * finds the view starts the scan, because scanAnimNeedShow is cleared then.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            checkHealth()
        }
    }
}
