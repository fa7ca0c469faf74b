/*
 * Entry point for the integral module. It hands out one shared ActiveRepository, UserRepository
 * and TaskRepository, each held weakly and rebuilt on demand. It also pulls server error messages
 * out of JSON replies and wipes stored login state. reset clears the config store and the cached
 * token, user info and task description. It then posts a ValueHolder event on the UI thread so
 * listeners reload their data.
 */
package com.app.modelintegral

import com.app.modelintegral.active.ActiveRepository
import com.app.modelintegral.user.UserRepository
import com.app.modelintegral.state.ValueHolder
import com.app.modelintegral.task.TaskRepository
import com.core.baselibrary.util.AppState
import com.core.baselibrary.util.ThreadUtils
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object IntegralManager {

    /**
     * Weak references: a repository nobody holds can be collected and then rebuilt, dropping its
     * cached token and user info until they are reloaded from the user config store.
     */
    private var taskRepositoryRef: WeakReference<TaskRepository>? = null
    private var userRepositoryRef: WeakReference<UserRepository>? = null
    private var activeRepositoryRef: WeakReference<ActiveRepository>? = null

    @Synchronized
    fun getActiveRepository(): ActiveRepository {
        // Returns the live instance if the weak reference still holds one; otherwise it builds a
        // new instance and stores a reference to it. @Synchronized stops two threads from building
        // separate instances at the same moment. The other two getters follow the same pattern.
        return activeRepositoryRef?.get() ?: let {
            val temp = ActiveRepository()
            activeRepositoryRef = WeakReference(temp)
            temp
        }
    }

    /**
     * Returns msg only when code is "-99999". Any other code, blank input or JSON that throws
     * while parsing gives null. For example, {"code":"-99999","msg":"x"} gives "x", and
     * {"code":"0","msg":"x"} gives null.
     */
    fun parseErrorMessage(result: String?): String? {
        if (result.isNullOrBlank()) {
            return null
        }

        try {
            val jsonObject = JSONObject(result)
            val code = AppState.getJsonString("code", jsonObject)
            val msg = AppState.getJsonString("msg", jsonObject)
            return when (code) {
                "-99999" -> msg
                else -> null
            }
        } catch (e: Exception) {
            return null
        }
    }

    @Synchronized
    fun getUserRepository(): UserRepository {
        return userRepositoryRef?.get() ?: let {
            val temp = UserRepository()
            userRepositoryRef = WeakReference(temp)
            temp
        }
    }

    @Synchronized
    fun getTaskRepository(): TaskRepository {
        return taskRepositoryRef?.get() ?: let {
            val temp = TaskRepository()
            taskRepositoryRef = WeakReference(temp)
            temp
        }
    }

    /**
     * The store is cleared first so that, once the cached fields below are nulled, the lazy
     * getters find nothing to reload from it.
     */
    fun reset() {
        //清空数据
        AppState.clearUserConfigs()
        //清空用户信息
        getUserRepository().userInfo = null
        //清空用户token
        getUserRepository().userToken = null
        //清空任务描述数据
        getTaskRepository().taskDescState = null
        //发送数据重载通知
        ThreadUtils.runOnUiThread(PostEventRunnable)
    }

    /**
     * A single stateless object, so every reset hands the same Runnable to the UI thread.
     */
    private object PostEventRunnable : Runnable {
        override fun run() {
            EventBus.getDefault().post(ValueHolder())
        }
    }
}
