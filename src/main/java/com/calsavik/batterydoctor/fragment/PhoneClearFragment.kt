/*
 * Runs a junk-file scan each time the fragment resumes and shows the running total, and opens the
 * cleaning, power-saving, acceleration and virus screens from its buttons. show() calls
 * resetState() to put four empty groups into the shared junkGroups map, then scanClearCache()
 * starts two scan tasks. Their onItemFound callbacks add items and sizes to those groups and post
 * a delayed calculateSize() refresh. Each task's onFinish sets one of two @Volatile flags, and
 * checkScanFinish() acts only once both are set. Buttons that need permissions go through a
 * dialog, possibly the system settings page, and then onActivityResult, which starts the requested
 * screen.
 */
package com.calsavik.batterydoctor.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.core.baselibrary.util.ThreadUtils
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity
import com.calsavik.batterydoctor.activity.SafeClearCacheActivity
import com.calsavik.batterydoctor.activity.SafeClearMemoryActivity
import com.calsavik.batterydoctor.activity.SafeClearVirusActivity
import com.calsavik.batterydoctor.callback.CacheScanTask
import com.calsavik.batterydoctor.callback.JunkCallback
import com.calsavik.batterydoctor.callback.JunkFileScanTask
import com.calsavik.batterydoctor.data.JunkGroup
import com.calsavik.batterydoctor.data.JunkInfo
import com.calsavik.batterydoctor.dialog.CommonDialog2
import com.calsavik.batterydoctor.helper.checkPermissions
import com.calsavik.batterydoctor.helper.showResourceToast
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.FileSizeFormatter
import com.calsavik.batterydoctor.util.ActivityUtils
import com.calsavik.batterydoctor.util.EventTracker
import com.calsavik.batterydoctor.widget.TopWaveView
import java.util.Collections

class PhoneClearFragment : AdBaseFragment(), View.OnClickListener {

    /**
     * The inflated view is kept here so that later onCreateView calls return the same view instead
     * of inflating a new one.
     */
    private var mView : View ? = null
    companion object {
        /**
         * Lives in the companion object, so every instance shares it. While it is true, show()
         * displays the finished state instead of scanning, until 20 minutes after
         * AppPrefs.getLastPhoneQuickenTime().
         */
        var recentlyCleaned = false
        /**
         * Keyed by the JunkGroup.GROUP_* constants and refilled by resetState(). calculateSize()
         * uses !! on all four keys, so resetState() must run before any refresh. The synchronized
         * wrapper covers only map get/put, not the lists inside each group.
         */
        var junkGroups: MutableMap<Int, JunkGroup> = Collections.synchronizedMap(HashMap<Int, JunkGroup>())
        /**
         * Holds a number and a unit joined by a comma, because calculateSize() splits on "," and
         * reads both parts.
         */
        var cacheSizeText = ""
        fun newInstance() = PhoneClearFragment()
    }

    private fun initView() {
       // For this one channel value, the top clear area is hidden and the tip view is shown
       // instead.
       if (AppPrefs.getChannel()=="zjvivo"){
           requireView().findViewById<FrameLayout>(R.id.topClearView).visibility = View.GONE
           requireView().findViewById<View>(R.id.tipView).visibility = View.VISIBLE

       }
    }

    private fun initEvent(){
        // All four controls share this fragment as listener, and onClick tells them apart by
        // comparing the clicked view with findViewById results.
        requireView().findViewById<TextView>(R.id.tv_one_key_clear).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mSavePower).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_fast_phone).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mClearVirus).setOnClickListener(this)

    }

    /**
     * 重置变量
     */
    private fun resetState() {
        mFirstScan = false
        // Both finish flags start false, so checkScanFinish() waits for a fresh pair of onFinish
        // calls from the new scan.
        mIsSysCacheScanFinish = false
        cacheSizeText = "0,MB"
        mIsOverallScanFinish = false
        // Restores the blue colors, because calculateSize() may have switched them to orange
        // during an earlier scan and nothing else switches them back.
        view?.findViewById<TopWaveView>(R.id.mTopWave)?.gradientColor =  intArrayOf(Color.parseColor("#006DEB"), Color.parseColor("#006DEB"))

        view?.findViewById<TextView>(R.id.tv_one_key_clear)?.setTextColor(Color.parseColor("#006DEB"))
        // New group objects replace the old ones, so items and sizes from any previous scan are
        // dropped.
        val cacheGroup = JunkGroup()
        cacheGroup.mName = getString(R.string.cache_clean)
        cacheGroup.mChildren = ArrayList()
        junkGroups[JunkGroup.GROUP_CACHE] = cacheGroup
        val apkGroup = JunkGroup()
        apkGroup.mName = getString(R.string.apk_clean)
        apkGroup.mChildren = ArrayList()
        junkGroups[JunkGroup.GROUP_APK] = apkGroup
        val tmpGroup = JunkGroup()
        tmpGroup.mName = getString(R.string.tmp_clean)
        tmpGroup.mChildren = ArrayList()
        junkGroups[JunkGroup.GROUP_TMP] = tmpGroup
        val logGroup = JunkGroup()
        logGroup.mName = getString(R.string.log_clean)
        logGroup.mChildren = ArrayList()
        junkGroups[JunkGroup.GROUP_LOG] = logGroup
    }


    /**
     * 执行扫描线程垃圾
     */
    private fun scanClearCache(){
        requireView().findViewById<TextView>(R.id.mCacheState)!!.text = "正在扫描中…"
        // While the label is not "一键清理", onClick ignores the clean button, so it stays inactive
        // until checkScanFinish() restores that text.
        requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.text = "扫描中"
        requireView().findViewById<TextView>(R.id.mCacheSize)!!.text = "0MB"
        startProgress()
        //系统级别的缓存
        val cacheScanTask = CacheScanTask(object:JunkCallback {
            override fun onStart() {
            }

            override fun onFinish(junkList: ArrayList<JunkInfo>, mode: Int?) {
                // The flag is set before switching to the UI thread. checkScanFinish() then reads
                // both flags there.
                mIsSysCacheScanFinish = true
                activity?.runOnUiThread{
                    try {
                        if (ActivityUtils.isFragmentAlive(this@PhoneClearFragment)){
                            checkScanFinish()
                        }

                    }catch (e:Exception){}
                }
            }

            // Each cached item is added, and the list is sorted and then reversed, so it is kept
            // in descending order of JunkInfo's own ordering. Every item schedules its own
            // calculateSize() 300 ms later, after checking that the fragment is still alive.
            override fun onItemFound(info: JunkInfo) {
                val group = junkGroups[JunkGroup.GROUP_CACHE]
                if (group is JunkGroup) {
                    group.mChildren.add(info)
                    group.mChildren.sort()
                    group.mChildren.reverse()
                    group.mSize += info.mSize
                    ThreadUtils.postDelayed(Runnable {
                            if (!ActivityUtils.isFragmentAlive(this@PhoneClearFragment)){
                                return@Runnable
                            }
                        calculateSize()
                    } ,300)

                }
            }
        })
        cacheScanTask.execute()
        // 安装包、日志及临时文件
        val fileScanTask = JunkFileScanTask(object :JunkCallback {
            override fun onStart() {
            }

            override fun onFinish(junkList: ArrayList<JunkInfo>, mode: Int?) {
                mIsOverallScanFinish = true
                activity?.runOnUiThread{
                    try {
                        if (ActivityUtils.isFragmentAlive(this@PhoneClearFragment)){
                            checkScanFinish()
                        }

                    }catch (e:Exception){}
                }
            }

            override fun onItemFound(info: JunkInfo) {
                // Entries without children are skipped. Only the first child's path decides the
                // group, and all children then go into that group. For example, a first child
                // "x/a.apk" sends the whole entry to GROUP_APK.
                if(info.mChildren==null || info.mChildren!!.isEmpty()){
                    return
                }
                val path = info.mChildren!![0].mPath
                val type :Int
                if (path!!.endsWith(".apk")) {
                    type = JunkGroup.GROUP_APK
                } else if (path.endsWith(".log")) {
                    type = JunkGroup.GROUP_LOG
                } else if (path.endsWith(".tmp") || path.endsWith(".temp")) {
                    type = JunkGroup.GROUP_TMP
                }else type = 0
                val group = junkGroups[type]

                if (group is JunkGroup) {
                    group.mChildren.addAll(info.mChildren!!)
                    // The size added is the parent entry's mSize, not a sum over the children that
                    // were just added.
                    group.mSize += info.mSize
                    ThreadUtils.postDelayed(Runnable {
                        if (!ActivityUtils.isFragmentAlive(this@PhoneClearFragment)){
                            return@Runnable
                        }
                        calculateSize()
                    } ,300)
                }

            }
        })
        fileScanTask.execute()
    }

    /**
     * 开始加载动画
     */
    private fun startProgress(){
        // Swaps both progress drawables to the scanning animation. stopProgress() swaps them to
        // the clear_animation_rotate_circle image.
        requireView().findViewById<ProgressBar>(R.id.mScanProgress)!!.indeterminateDrawable = resources.getDrawable(R.drawable.pb_phone_clear_scan)
        requireView().findViewById<ProgressBar>(R.id.mScanProgress)!!.progressDrawable = resources.getDrawable(R.drawable.pb_phone_clear_scan)
    }

    /**
     * 停止加载动画
     */
    private fun stopProgress() {
        requireView().findViewById<ProgressBar>(R.id.mScanProgress)!!.indeterminateDrawable = resources.getDrawable(R.mipmap.clear_animation_rotate_circle)
        requireView().findViewById<ProgressBar>(R.id.mScanProgress)!!.progressDrawable = resources.getDrawable(R.mipmap.clear_animation_rotate_circle)
    }

    /**
     * 统计全部垃圾的大小并显示
     */
    private fun calculateSize() {
        // Adds the four group sizes and formats the total.
        cacheSizeText = FileSizeFormatter.formatSize(context!!,
            junkGroups[JunkGroup.GROUP_CACHE]!!.mSize +
                    junkGroups[JunkGroup.GROUP_APK]!!.mSize +
                    junkGroups[JunkGroup.GROUP_TMP]!!.mSize +
                    junkGroups[JunkGroup.GROUP_LOG]!!.mSize)
        // Above 100*1024*1024 (104,857,600), the wave and button turn orange. Once orange, they
        // stay so until resetState() runs.
        if (junkGroups[JunkGroup.GROUP_CACHE]!!.mSize +
            junkGroups[JunkGroup.GROUP_APK]!!.mSize +
            junkGroups[JunkGroup.GROUP_TMP]!!.mSize +
            junkGroups[JunkGroup.GROUP_LOG]!!.mSize > 100*1024*1024){

            requireView().findViewById<TopWaveView>(R.id.mTopWave)!!.gradientColor =  intArrayOf(Color.parseColor("#FF6829"), Color.parseColor("#FF6829"))

            requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.setTextColor(Color.parseColor("#FF6829"))

        }
        // Joins the two comma-separated parts, for example "12.5,MB" becomes "12.5MB". The text
        // must contain a comma, or index 1 throws.
        requireView().findViewById<TextView>(R.id.mCacheSize)!!.text = cacheSizeText.split(",")[0]+cacheSizeText.split(",")[1]
    }

    /**
     * 检查两项扫描是否都已结束
     */
    private fun checkScanFinish() {
        // The first of the two onFinish calls returns here without effect. Only the second one
        // passes both flag checks.
        if (mIsSysCacheScanFinish && mIsOverallScanFinish && ActivityUtils.isFragmentAlive(this)) {
            mFirstScan = false

            // Flattens the cache group so that each item is followed by its own children. For
            // example, [A(a1,a2), B] becomes [A, a1, a2, B].
            val cacheGroup = junkGroups[JunkGroup.GROUP_CACHE]
            val originals = cacheGroup!!.mChildren
            cacheGroup!!.mChildren = ArrayList()
            for (junkInfo in originals) {
                cacheGroup.mChildren?.add(junkInfo)
                if (junkInfo.mChildren != null) {
                    cacheGroup.mChildren?.addAll(junkInfo.mChildren!!)
                }
            }

            requireView().findViewById<TextView>(R.id.mCacheState)!!.text = "扫描结束"
            requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.text = "一键清理"
            scanningComplete = true
            // Stopping the gather animation is posted to the wave view, so it runs after the
            // view's pending work.
            requireView().findViewById<TopWaveView>(R.id.mTopWave).post {
                requireView().findViewById<TopWaveView>(R.id.mTopWave).stopGatherAnim()
            }
        }
    }

    /**
     * 执行一键省电
     */
    private fun executeOneClickPowerSaving() {
        activity?.let {
            // With a request code other than -1, the screen is started for a result on the
            // activity, so the result goes to the activity and not to this fragment.
            val requestCode = IndexFragment.powerRequestCode
            val intent = Intent(it, OneKeyPowerSaveActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            if (requestCode != -1) {
                it.startActivityForResult(intent, requestCode)
            } else {
                it.startActivity(intent)
            }
            it.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        }
    }

    /**
     * Marks a return from the all-files-access settings page started by the one-key clean button.
     */
    private val REQUEST_CODE_ALL_FILE_ONE_KEY_CLEAR = 1024

    /**
     * 从设置页返回后，已获得所有文件访问权限则继续执行，否则提示
     */
    fun processActivityResult(onGetPermissionSuccess: () -> Unit) {
        // Below Android R, nothing happens here: neither the callback nor the toast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onGetPermissionSuccess.invoke()
            }else {
                showResourceToast(R.string.get_file_storage_permission_failed)
            }
        }
    }




    @Volatile
    private var mIsOverallScanFinish = false
    @Volatile
    private var mIsSysCacheScanFinish = false


    /**
     * Created once, using the first tipStr passed in. Later calls reuse it and only replace its
     * message, texts and callback.
     */
    private var mRequestPermissionDialog: CommonDialog2? = null
    private var mIsScanning = false
    /**
     * Not set to true anywhere in this file. resetState() and checkScanFinish() clear it, and
     * show() returns early while it is true.
     */
    private var mFirstScan: Boolean = false


    /**
     * These runtime permissions are only checked below Android R. From R onward, all-files access
     * is checked instead.
     */
    private var mStoragePermission = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * From Android R, the settings page opens with requestCode when all-files access is missing.
     * onActivityResult then calls processActivityResult() with the matching action. Below R, a
     * denied check shows the dialog, and its confirm button calls checkPermissions again without
     * the trailing false argument.
     */
    fun checkStoragePermission(tipStr: String, requestCode: Int, onGetPermissionSuccess: () -> Unit) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onGetPermissionSuccess.invoke()
            } else {
                showRequestPermissionDialog(tipStr, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, requestCode, true) {}
            }
        } else {
            val granted = activity!!.checkPermissions(mStoragePermission, IndexFragment.storageRequestCode, false)
            if (granted) {
                onGetPermissionSuccess.invoke()
            } else {
                showRequestPermissionDialog(tipStr, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, requestCode,false) {
                    activity?.let {
                        it.checkPermissions(mStoragePermission, IndexFragment.storageRequestCode)
                    }
                }
            }
        }
    }

    /**
     * 未允许权限弹窗，跳转到系统页面授权
     */
    fun showRequestPermissionDialog(tipStr: String, action: String, requestCode: Int, goSetting: Boolean = true, callback: () -> Unit) {
        if (mRequestPermissionDialog == null) {
            mRequestPermissionDialog = CommonDialog2(activity!!, true, tipStr)
        }
        mRequestPermissionDialog!!.show()
        mRequestPermissionDialog!!.setMessage(tipStr)
        val closeText = resources.getString(R.string.close)
        mRequestPermissionDialog!!.setCancelText(closeText)
        val confirmText = resources.getString(R.string.doGoto)
        mRequestPermissionDialog!!.setConfirmText(confirmText)
        mRequestPermissionDialog!!.setCallback(object : CommonDialog2.CommonDialogListener {
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: Dialog) {
                if (goSetting) {
                    val settingIntent = Intent(action)
                    settingIntent.data = Uri.fromParts("package", activity?.packageName, null)
                    startActivityForResult(settingIntent, requestCode)
                } else {
                    callback.invoke()
                }
                dialog.dismiss()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On this request code, the cache-clean screen opens whatever resultCode says.
        if (requestCode == IndexFragment.clearCacheRequestCode) {
            executeSafeClearCache()
        }else if (requestCode == REQUEST_CODE_ALL_FILE_ONE_KEY_CLEAR) {
            processActivityResult{
                executeSafeClearCache()
            }
        }else if (requestCode == REQUEST_CODE_ALL_FILE_PHONE_ACCELERATE) {
            processActivityResult{
                executePhoneAccelerate()
            }
        } else if (requestCode == IndexFragment.writeSettingsRequestCode) {
            // On Android M and later, returning without write-settings permission shows a toast
            // and stops. Otherwise it opens the power-saving screen the same way
            // executeOneClickPowerSaving() does.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    showResourceToast(R.string.get_file_storage_permission_failed)
                    return
                }
            }
            activity?.let {
                val powerRequestCode = IndexFragment.powerRequestCode
                val intent = Intent(it, OneKeyPowerSaveActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                if (powerRequestCode != -1) {
                    it.startActivityForResult(intent, powerRequestCode)
                } else {
                    it.startActivity(intent)
                }
                it.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }
        }
    }

    fun show() {
        // 20*60*1000 is 1,200,000 ms. For example, if the last quicken was 25 minutes ago, the
        // flag is cleared and the scan branch below runs in the same call.
        if (recentlyCleaned&&System.currentTimeMillis()-AppPrefs.getLastPhoneQuickenTime() > 20*60*1000){
            recentlyCleaned = false
            mIsScanning = false
            scanningComplete = true
        }
        if (recentlyCleaned) {
            // resetState() refills the groups. The labels and colors are then overwritten with the
            // finished state.
            resetState()
            stopProgress()
            requireView().findViewById<TextView>(R.id.mCacheSize)!!.text = "真棒!"
            requireView().findViewById<TextView>(R.id.mCacheState)!!.text = "完成清理"

            requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.text = "清理已完成"
            requireView().findViewById<TopWaveView>(R.id.mTopWave)!!.gradientColor =  intArrayOf(Color.parseColor("#006DEB"), Color.parseColor("#006DEB"))
            requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.setTextColor(Color.parseColor("#006DEB"))

        } else {
            // A scan is already running, so this call does nothing. mIsScanning is cleared only in
            // the 20-minute branch above, so later resumes do not rescan until then.
            if(mIsScanning || mFirstScan ){
               return
            }
            mIsScanning = true
            resetState()
            // The gather animation start is posted to the wave view, so it runs after the view's
            // pending work.
            view?.findViewById<TopWaveView>(R.id.mTopWave)?.post {
                requireView().findViewById<TopWaveView>(R.id.mTopWave).executeGatherAnim()
            }
            scanClearCache()

        }
    }

    fun hide() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view already exists at this point, so the requireView() calls in initView() and
        // initEvent() have a view to find controls in.
        initView()
        initEvent()
    }




    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<TextView>(R.id.tv_one_key_clear) -> {

                // The clean button does nothing after a recent clean, and does nothing while its
                // label shows any text other than "一键清理".
                if (recentlyCleaned) {
                    return
                }
                if (requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.text != "一键清理") {
                    return
                }
                EventTracker.trackEvent("FunctionClicked", "功能点击", "一键清理")
                checkStoragePermission(getString(R.string.needPermissionToPhoneQuickenPrompt), REQUEST_CODE_ALL_FILE_ONE_KEY_CLEAR){executeSafeClearCache()}
            }
            requireView().findViewById<LinearLayout>(R.id.mSavePower) -> {
                EventTracker.trackEvent("FunctionClicked", "功能点击", "一键省电")
                // Power saving changes the brightness: without the write-settings permission the
                // settings page is opened first, and onActivityResult continues from there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    showRequestPermissionDialog(getString(R.string.needPermissionToWriteSettings), Settings.ACTION_MANAGE_WRITE_SETTINGS, IndexFragment.writeSettingsRequestCode) {}
                } else {
                    executeOneClickPowerSaving()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_fast_phone) -> {
                EventTracker.trackEvent("FunctionClicked", "功能点击", "手机加速")
                checkStoragePermission(getString(R.string.needPermissionToAcceleratePhone), REQUEST_CODE_ALL_FILE_PHONE_ACCELERATE){executePhoneAccelerate()}
            }
            requireView().findViewById<LinearLayout>(R.id.mClearVirus) -> {
                EventTracker.trackEvent("FunctionClicked", "功能点击", "手机杀毒")
                executeSafeClearVirus()
            }

        }
    }
    /**
     * Marks a return from the all-files-access settings page started by the acceleration button.
     */
    private val REQUEST_CODE_ALL_FILE_PHONE_ACCELERATE = 1025
    /**
     * Written in show() and checkScanFinish(), but not read in this file.
     */
    private var scanningComplete = false






    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            // Inflated with a null root, so only once per fragment instance.
            mView = inflater.inflate(R.layout.fragment_phone_clear, null)
        }
        (mView!!.parent as? ViewGroup)?.removeView(mView)
        return mView
    }
    private fun executeSafeClearVirus() {
        activity?.let {
            val intent = Intent(it, SafeClearVirusActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            it.startActivity(intent)
            it.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        }

    }
    /**
     * 执行安全清理(手机加速)
     */
    private fun executePhoneAccelerate() {

        activity?.let {
            val intent = Intent(it, SafeClearMemoryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            it.startActivity(intent)
            it.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        }
    }

    private fun executeSafeClearCache() {
        activity?.let {
            val intent = Intent(it, SafeClearCacheActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            it.startActivity(intent)
            it.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume goes through show(), which either displays the finished state, starts a
        // scan, or returns while one is running.
        show()
    }


}
