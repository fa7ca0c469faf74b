package com.calsavik.batterydoctor.activity

import android.app.Activity
import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.manager.BatteryHelper
import kotlinx.android.synthetic.main.activity_one_key_power_save.*
import kotlinx.android.synthetic.main.cleaner_toolbar.*

/**
 * One-key power save: switches the screen to manual brightness at a low level (needs the
 * write-settings permission, which the cleaner page asks for first). Answers RESULT_OK once done.
 */
class OneKeyPowerSaveActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_key_power_save)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mBrightness.text = getString(R.string.screen_brightness, BatteryHelper.getScreenBrightness(this) * 100 / 255)
        mSavePowerNow.setOnClickListener {
            val level = minOf(BatteryHelper.getScreenBrightness(this), SAVING_BRIGHTNESS)
            BatteryHelper.setManualBrightnessMode(this)
            BatteryHelper.setScreenBrightness(this, level)
            mBrightness.text = getString(R.string.power_saved, level * 100 / 255)
            it.isEnabled = false
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private companion object {
        /** The brightness (0..255) power saving sets, a quarter of full. */
        const val SAVING_BRIGHTNESS = 64
    }
}
