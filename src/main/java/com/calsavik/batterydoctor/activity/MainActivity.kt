package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.fragment.NewsPageFragment
import com.calsavik.batterydoctor.manager.GaManager
import kotlinx.android.synthetic.main.activity_main.*
import java.lang.ref.WeakReference
import java.util.Calendar

/** The launcher: a bar of tabs, one for each of the app's pages. */
class MainActivity : BaseActivity() {

    /** The pages in tab order: the tab's title and how the page is made. */
    private val pages: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.tab_news to { NewsPageFragment() },
    )
    private val fragments = arrayOfNulls<Fragment>(pages.size)
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_main)
        GaManager.bindToActivity(this)
        pages.forEachIndexed { index, page ->
            main_tabs.addView(TextView(this).apply {
                setText(page.first)
                gravity = Gravity.CENTER
                setOnClickListener { select(index) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        if (pages.isNotEmpty()) select(0)
    }

    /** Shows page [index], making it the first time. */
    fun select(index: Int) {
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        fragments.getOrNull(current)?.let { transaction.hide(it) }
        val fragment = fragments[index]
        if (fragment == null) {
            fragments[index] = pages[index].second().also { transaction.add(R.id.main_container, it) }
        } else {
            transaction.show(fragment)
        }
        transaction.commitNow()
        for (i in 0 until main_tabs.childCount) {
            (main_tabs.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(this,
                if (i == index) R.color.tab_text_selected else R.color.tab_text))
        }
        current = index
    }

    companion object {
        private var instance: WeakReference<MainActivity>? = null

        /** Called when the app goes to the background. */
        @JvmStatic
        fun onEnterBackground() {
        }

        /** Shows the daily tip on the main screen, when it is up. */
        @JvmStatic
        fun showMainTip() {
            val activity = instance?.get()?.takeUnless { it.isFinishing } ?: return
            val tips = activity.resources.getStringArray(R.array.battery_use_tips)
            Toast.makeText(activity, tips[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % tips.size], Toast.LENGTH_LONG).show()
        }
    }
}
