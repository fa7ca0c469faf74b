/*
 * The page starts deleting as soon as it opens, off the main thread. It takes a snapshot of the
 * scan's file lists, deletes each file and adds up the sizes it freed. It then sets the shared
 * recently-cleaned flag and the last clean time, and shows the total on the main thread.
 */
package com.calsavik.batterydoctor.activity

import android.os.AsyncTask
import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.fragment.PhoneClearFragment
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.FileSizeFormatter
import kotlinx.android.synthetic.main.activity_safe_clear_cache.*
import kotlinx.android.synthetic.main.cleaner_toolbar.*
import java.io.File

/**
 * One-key clean: deletes the files that the cleaner page's scan found (PhoneClearFragment.junkGroups)
 * and marks the phone as recently cleaned.
 */
class SafeClearCacheActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_clear_cache)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mCleanResult.setText(R.string.cleaning)
        // Deleting many files can be slow, so it runs on a background thread rather than the main
        // thread.
        AsyncTask.execute {
            var cleaned = 0L
            // The lists are copied while holding the map's lock, so code that locks the same map
            // cannot change them during the copy. The loop below then works on the copy.
            val junk = synchronized(PhoneClearFragment.junkGroups) {
                PhoneClearFragment.junkGroups.values.flatMap { it.mChildren }
            }
            for (info in junk) {
                // Items without a path are skipped.
                val file = File(info.mPath ?: continue)
                // The size is read before deleting, because a deleted file reports length 0. Only
                // files that were actually deleted add to the total.
                val size = file.length()
                if (file.delete()) cleaned += size
            }
            PhoneClearFragment.recentlyCleaned = true
            AppPrefs.setLastPhoneQuickenTime(System.currentTimeMillis())
            runOnUiThread {
                // Any commas in the formatted size are removed before it goes into the message.
                val text = FileSizeFormatter.formatSize(this, cleaned).replace(",", "")
                mCleanResult.text = getString(R.string.clean_result, text)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
