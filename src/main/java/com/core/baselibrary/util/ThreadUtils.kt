package com.core.baselibrary.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Runs work on a shared pool of worker threads, or on the main thread. */
object ThreadUtils {
    private val workers: ExecutorService = Executors.newCachedThreadPool()

    /** Runs [runnable] at once when called on the main thread, else posts it to the main thread. */
    fun runOnMain(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }

    fun runOnUiThread(runnable: Runnable) = runOnMain(runnable)

    fun runOnMainThread(runnable: Runnable) = runOnMain(runnable)

    /** Posts [runnable] to the main thread, to run [delayMillis] ms later. */
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }

    fun runOnMainDelayed(runnable: Runnable, delayMillis: Long) = postDelayed(runnable, delayMillis)

    /** Runs [runnable] on a worker thread; the Future cancels it. */
    fun runOnThread(runnable: Runnable): Future<*> = workers.submit(runnable)

    fun execute(runnable: Runnable) = workers.execute(runnable)

    fun runInBackground(runnable: Runnable) = execute(runnable)

    fun runOnBackground(runnable: Runnable) = execute(runnable)

    fun runOnWorker(runnable: Runnable) = execute(runnable)
}
