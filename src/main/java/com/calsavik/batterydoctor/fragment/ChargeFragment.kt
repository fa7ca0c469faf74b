/*
 * A charging screen showing the battery level, a remaining-time estimate, a three-stage charge
 * indicator and a tip popup. onCreateView inflates the layout once and reuses it.
 * onActivityCreated wires the tip button, builds the popup and draws the first state. The host
 * calls refreshChargeState or refreshBatteryView for later updates. updateChargeState picks a
 * stage from the live capacity and stores the time the battery was first seen full in AppPrefs,
 * which gives a ten-minute top-off countdown.
 */
package com.calsavik.batterydoctor.fragment

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.helper.dpToPx
import com.calsavik.batterydoctor.helper.getBatteryCapacity
import com.calsavik.batterydoctor.helper.isCharging
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.BatteryHelper
import kotlinx.android.synthetic.main.fragment_charge.*

class ChargeFragment: AdBaseFragment(), View.OnClickListener {
    // The popup is placed so its right edge lines up with the button's left edge, 20dp below the
    // button's top. The checked icon is set back by the dismiss listener.
    override fun onClick(v: View?) {
        if(v!!.id==R.id.tipBtn){
            var location = IntArray(2)
            tipBtn.getLocationOnScreen(location)
            tipPopup!!.showAtLocation(tipBtn, Gravity.NO_GRAVITY, location[0] - tipPopup!!.width, location[1] + context?.dpToPx(20f)!!)
            tipBtn.setImageResource(R.drawable.icon_tip_checked)
        }
    }
    // Built in onActivityCreated, so a tap arriving before that would fail on the !! access.
    private var tipPopup: PopupWindow ?=null


    companion object {
        fun newInstance(): ChargeFragment {
            return ChargeFragment()
        }
    }

    // Kept across view re-creation so the same inflated tree is returned each time.
    private var rootView: View?=null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tipBtn.setOnClickListener(this@ChargeFragment)
        // Being focusable and touchable outside, with a background drawable, lets a touch outside
        // the popup or the back key close it.
        var popupView = layoutInflater.inflate(R.layout.popup_charge_tip, null)
        tipPopup = PopupWindow(popupView, context?.dpToPx(260f)!!, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        tipPopup!!.animationStyle = R.style.tipPopupStyle
        tipPopup!!.isFocusable = true;// 设置PopupWindow可获得焦点
        tipPopup!!.isOutsideTouchable = true;// 设置PopupWindow外部可触摸
        tipPopup!!.setBackgroundDrawable(BitmapDrawable());
        tipPopup!!.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
               tipBtn.setImageResource(R.drawable.icon_tip_normal)
            }
        })
        updateChargeState(activity!!.getBatteryCapacity(), activity!!.isCharging())
    }

    // Passes charging=false and clears all three stages whatever the real charging state is, so
    // the view looks idle until updateChargeState runs again.
    fun  refreshBatteryView(){
        batteryView?.updatePowerLeft(activity!!.getBatteryCapacity(), false)
        charge_state_1?.update(false)
        charge_state_2?.update(false)
        charge_state_3?.update(false)
    }

    fun refreshChargeState(){
        activity?.let {
            updateChargeState(it.getBatteryCapacity(), it.isCharging())
        }
    }

    // The time text follows the charging argument and percent goes to the battery view. The stage
    // choice below reads isCharging() and capacity from the activity again, so it can differ from
    // the arguments.
    fun updateChargeState(percent: Int, charging: Boolean) {
        batteryView?.updatePowerLeft(percent, charging)
        val context = activity
        if (context != null) {
            if (charging) {
                leftTimeTip.text = resources.getString(R.string.charge_left_time_hint)
                leftHour.text = BatteryHelper.getRemainingHours(context).toString()
                leftMinute.text = BatteryHelper.getRemainingMinutes(context).toString()

            } else {
                leftTimeTip.text = resources.getString(R.string.power_left_time_hint)
                leftHour.text = BatteryHelper.getEstimatedHours(context).toString()
                leftMinute.text = BatteryHelper.getEstimatedMinutes(context).toString()

            }

            if (context.isCharging()) {
                var capacity = context.getBatteryCapacity()

                // The first match wins: 80 lands in stage 1, 81–99 in stage 2 and 100 or more in
                // stage 3. Stages 1 and 2 return early after showing the time box.
                if(capacity <= 80) {
                    KingApp.isFullimg = false
                    charge_state_1.update(true)
                    charge_state_2.update(false)
                    charge_state_3.update(false)
                    charge_state_1_image.setImageResource(R.drawable.icon_charge_state_1_checked)
                    charge_state_2_image.setImageResource(R.drawable.icon_charge_state_2)
                    charge_state_3_image.setImageResource(R.drawable.icon_charge_state_3)
                    leftTimeBox.visibility = View.VISIBLE
                    return

                } else if (80 <= capacity && 99 >= capacity) {
                    // Reset so that a later full reading starts the countdown again unless some
                    // other code sets the flag.
                    KingApp.isFullimg = false
                    charge_state_1.update(false)
                    charge_state_2.update(true)
                    charge_state_3.update(false)
                    charge_state_1_image.setImageResource(R.drawable.icon_charge_state_1)
                    charge_state_2_image.setImageResource(R.drawable.icon_charge_state_2_checked)
                    charge_state_3_image.setImageResource(R.drawable.icon_charge_state_3)
                    leftTimeBox.visibility = View.VISIBLE
                    return

                } else if (100 <= capacity) {
                    charge_state_1.update(false)
                    charge_state_2.update(false)
                    charge_state_3.update(true)
                    charge_state_1_image.setImageResource(R.drawable.icon_charge_state_1)
                    charge_state_2_image.setImageResource(R.drawable.icon_charge_state_2)
                    charge_state_3_image.setImageResource(R.drawable.icon_charge_state_3_checked)
                    // Zero means no full reading yet in this session. The stored time is cleared
                    // only when this method runs while not charging.
                    if(AppPrefs.getChargeStartTime()==0L){
                        AppPrefs.setChargeStartTime(System.currentTimeMillis())
                    }
                    // Whole minutes since the first full reading. For example, 4 minutes shows 0 h
                    // 6 min. After more than 10 minutes, or if isFullimg is set, the full tip
                    // shows and the time box hides.
                    val waitTime = (System.currentTimeMillis() - AppPrefs.getChargeStartTime())/1000/60
                    if(waitTime>10||KingApp.isFullimg){
                        leftTimeTip.text = resources.getString( R.string.charge_full_tip)
                        leftTimeBox.visibility = View.GONE
                        return
                    }else{
                        leftTimeTip.text = resources.getString(R.string.power_left_time_hint)
                        leftHour.text = 0.toString()
                        // This path does not return, so it reaches the visibility line below
                        // together with the not-charging path.
                        leftMinute.text = (10 - waitTime).toString()
                    }



                }

            } else {
                charge_state_1.update(false)
                charge_state_2.update(false)
                charge_state_3.update(false)
                charge_state_1_image.setImageResource(R.drawable.icon_charge_state_1)
                charge_state_2_image.setImageResource(R.drawable.icon_charge_state_2)
                charge_state_3_image.setImageResource(R.drawable.icon_charge_state_3)
                AppPrefs.setChargeStartTime(0L)
            }
            leftTimeBox.visibility = View.VISIBLE

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuse avoids inflating the layout again each time the fragment's view is re-created.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_charge, null)
        }
        // A View can have only one parent, so the cached root is detached from any old container
        // before it is returned for attachment again.
        var parent: ViewGroup? = rootView!!.getParent() as? ViewGroup
        if (parent != null) {
            parent.removeView(rootView)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
