/*
 * Runs a settings screen that shows the app version, checks for updates, opens a feedback screen
 * and two web pages, and logs the user out. An update check goes through UpdateChecker, whose
 * listener calls back into currentIsNew, findNewVersion or checkUpdateFail. Confirming a new
 * version first checks storage permissions. When they are granted, the APK is downloaded through
 * the bound DownloadService, which the connection stores in mDownloadService. When they are
 * refused, onRequestPermissionsResult, the grant dialog and onActivityResult resume the flow using
 * the URL kept in mUpdateUrl. A finished download is installed only if it is an APK with this
 * app's package name and the same signing certificates.
 */
package com.calsavik.batterydoctor.activity

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.view.MenuItem
import android.view.View
import com.app.modelintegral.IntegralManager
import com.core.baselibrary.util.ThreadUtils
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.config.UpdateChecker
import com.calsavik.batterydoctor.config.UpdateContract
import com.calsavik.batterydoctor.dialog.CommonDialog2
import com.calsavik.batterydoctor.dialog.UpdateDialog
import com.calsavik.batterydoctor.helper.checkPermissions
import com.calsavik.batterydoctor.helper.getAppVersionName
import com.calsavik.batterydoctor.helper.gotoMain
import com.calsavik.batterydoctor.helper.installApk
import com.calsavik.batterydoctor.helper.isApkFile
import com.calsavik.batterydoctor.helper.isNetAvailable
import com.calsavik.batterydoctor.helper.showMessageToast
import com.calsavik.batterydoctor.helper.showResourceToast
import com.calsavik.batterydoctor.manager.FilesDirManager
import com.calsavik.batterydoctor.net.download.ProgressListener
import com.calsavik.batterydoctor.service.DownloadService
import com.calsavik.batterydoctor.util.UserInfoCache
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_setting.view.*
import java.io.File

class SettingActivity : BaseActivity(), View.OnClickListener {
   /**
    * Set only when the service connection reports the bound service; the download paths
    * dereference it with !!, so they rely on that bind having connected.
    */
   private var mDownloadService: DownloadService?=null
    /**
     * The three dialogs are created on first use and then reused for later calls.
     */
    private var mNewVersionDialog: UpdateDialog? = null
    private var mCurrentNewDialog: CommonDialog2? = null
    private var mCommonDialog: CommonDialog2? = null
    /**
     * Written by findNewVersion and read later, after the permission request or the settings
     * screen, to resume the download. While it is null or empty, a granted permission request
     * starts a fresh update check instead of a download.
     */
    private var mUpdateUrl: String? = null
    /**
     * Storage permissions needed before an update APK is downloaded.
     */
    private var mNeedsPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Each listener callback delegates straight to the matching activity method below.
     */
    private val mUpdateChecker = UpdateChecker(object : UpdateContract.UpdateListener {
        override fun onStart() = checkUpdateStart()

        override fun onNoUpdate() = currentIsNew()

        override fun onUpdateAvailable(isForce: Boolean, versionName: String, apkUrl: String, content: String) =
                findNewVersion(isForce, versionName, apkUrl, content)

        override fun onError(code: Int, msg: String) = checkUpdateFail(code, msg)
    })
    /**
     * The two request codes tell a permission result apart from a return from the system
     * app-details screen.
     */
    private val REQUEST_CODE_PERMISSIONS_NEEDED = 0x1001
    private val REQ_TOSETTING = 0x1002
    /**
     * Recomputed on every showGrantPermissionDialog call and read later by the shared dialog's
     * confirm handler.
     */
    private var needRationale = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view properties such as toolbar are touched.
        setContentView(R.layout.activity_setting)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the update checker and releases the service binding made in initData.
        mUpdateChecker.cancel()
        unbindService(mDownloadServiceConn)
    }

    private fun initData() {

        //绑定下载服务
        val intent = Intent(this, DownloadService::class.java)
        // BIND_AUTO_CREATE starts the service if needed; mDownloadService is filled in
        // asynchronously by the connection.
        bindService(intent, mDownloadServiceConn, Context.BIND_AUTO_CREATE)


        //已登录时显示退出登录
        ThreadUtils.runInBackground(Runnable {
            val userInfoBean = IntegralManager.getUserRepository().userInfo
            ThreadUtils.runOnMainThread(Runnable {

                userInfoBean?.run {
                    mLoginOut.setVisibility(View.VISIBLE)
                    mLoginOutLine.visibility = View.VISIBLE
                }
            })
        })


    }

    private fun initView() {
        currentVersionBox.key.text = resources.getString(R.string.currentVersion)
        currentVersionBox.value.text = "${getAppVersionName()}"
        // Passing null for all four drawables removes any icon from the version value.
        currentVersionBox.value.setCompoundDrawables(null, null, null, null)

        checkUpdateBox.key.text = resources.getString(R.string.checkUpdate)

        adviseBox.key.text=resources.getString(R.string.advise)

        mLoginOut.key.text="退出登录"

        mPrivacy.key.text="隐私协议"

        mUserAgreement.key.text="用户协议"

        // All five rows share this activity as their listener, and onClick dispatches on the view
        // id.
        checkUpdateBox.setOnClickListener(this)
        adviseBox.setOnClickListener(this)
        mLoginOut.setOnClickListener (this)
        mPrivacy.setOnClickListener (this)
        mUserAgreement.setOnClickListener (this)

    }

    private fun checkUpdate() {
        // Results arrive asynchronously through the listener passed to mUpdateChecker.
        mUpdateChecker.checkUpdate()
    }


    /**
     * Decides what confirming the dialog does. If any permission still warrants a rationale,
     * confirming asks again. Otherwise confirming opens the app's system details screen. For
     * example, with rationale flags [false, true] the loop stops at the second one, needRationale
     * becomes true, and confirming re-requests the permissions.
     */
    fun showGrantPermissionDialog(permissions: Array<out String>) {
        needRationale = false
        for (i in permissions.indices) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                needRationale = true
                break
            }
        }
        // The dialog and its listener are built once. The listener reads needRationale when it
        // runs, so each call's value holds.
        if (mCommonDialog == null) {
            mCommonDialog = CommonDialog2(this, true, resources.getString(R.string.needPermissionToUpdatePrompt))
            mCommonDialog!!.setCallback(object : CommonDialog2.CommonDialogListener {
                override fun onCancel(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onConfirm(dialog: Dialog) {
                    if (needRationale) {
                        checkPermissions(mNeedsPermissions, REQUEST_CODE_PERMISSIONS_NEEDED)
                    } else {
                        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        i.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(i, REQ_TOSETTING)
                    }
                    dialog.dismiss()
                }
            })
        }
        mCommonDialog!!.show()
        mCommonDialog!!.setCancelText(resources.getString(R.string.close))
        mCommonDialog!!.setConfirmText(resources.getString(R.string.doGoto))

    }


    /**
     * Confirming goes to the main screen through gotoMain; cancelling only dismisses the dialog.
     */
    fun currentIsNew() {

        if (mCurrentNewDialog == null) {
            mCurrentNewDialog = CommonDialog2(this, true, resources.getString(R.string.currentNewPrompt))
            mCurrentNewDialog!!.setCallback(object : CommonDialog2.CommonDialogListener {
                override fun onCancel(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onConfirm(dialog: Dialog) {
                    gotoMain(activity = this@SettingActivity)
                    dialog.dismiss()
                }
            })
        }
        mCurrentNewDialog!!.show()
        mCurrentNewDialog!!.setCancelText(resources.getString(R.string.close))
        mCurrentNewDialog!!.setConfirmText("Let's go")

    }

    fun checkUpdateFail(code: Int, msg: String) {
        // A toast appears only when the network is unavailable; any other failure shows nothing.
        if (!isNetAvailable()) {
            showResourceToast(R.string.net_error_tip)
        }
    }

    /**
     * mUpdateUrl is stored before the dialog is shown. The listener is set again on each call, so
     * confirming uses this call's apkUrl.
     */
    fun findNewVersion(forceUpdate: Boolean, versionName: String, apkUrl: String, content: String) {

        if (mNewVersionDialog == null) {
            mNewVersionDialog = UpdateDialog(this)
        }
        mUpdateUrl = apkUrl
        // The third argument is the negation of forceUpdate, so a forced update passes false.
        mNewVersionDialog!!.showUpdate(versionName, content, !forceUpdate)
        mNewVersionDialog!!.setListener(object : UpdateDialog.UpdateDialogListener {
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: Dialog) {
                checkPermissionAndUpdate(apkUrl)
                dialog.dismiss()
            }
        })
    }

    fun checkUpdateStart() {

    }

    private var mDownloadServiceConn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast throws if the binder is not a DownloadService.DownloadBinder.
            val binder = service as DownloadService.DownloadBinder
            mDownloadService = binder.service

        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }


    /**
     * If the first call, with false, returns true, the download starts at once. Otherwise the
     * two-argument call runs with the request code, and the answer comes back in
     * onRequestPermissionsResult.
     */
    fun checkPermissionAndUpdate(apkUrl: String) {
        if (checkPermissions(mNeedsPermissions, REQUEST_CODE_PERMISSIONS_NEEDED, false)) {
            goDownloadUpdateApk(apkUrl)
        } else {
            checkPermissions(mNeedsPermissions, REQUEST_CODE_PERMISSIONS_NEEDED)
        }
    }

    fun goDownloadUpdateApk(apkUrl: String) {
        val destFileDir = FilesDirManager.INSTANCE.cachePath
        // The nanoTime name gives each download a distinct file, for example cachePath +
        // "123456789.apk". Plain concatenation adds no separator.
        val destFileName = "${System.nanoTime()}.apk"
        val destPath = destFileDir + destFileName
        mDownloadService!!.startDownload(apkUrl, destPath, object : ProgressListener {
            override fun onStart() {
            }

            override fun onDownloading() {
                // A toast is shown on every onDownloading callback.
                showMessageToast(resources.getString(R.string.updating))
            }

            override fun onComplete(file: File) {
                // Installs only a file that passes both the APK check and the signature
                // comparison.
                if (file.isApkFile() && isSignedLikeThisApp(file)) {
                    file.installApk(this@SettingActivity)
                }
            }
        })
    }

    /**
     * Parses the downloaded archive and requires its package name to equal this app's. It then
     * compares certificate sets, ignoring order: a non-empty set equal to the installed app's
     * passes, while any differing or extra signer fails. A null at any step, or any exception,
     * returns false.
     */
    private fun isSignedLikeThisApp(file: File): Boolean {
        return try {
            val archive = packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != packageName) return false
            val downloaded = archive.signatures ?: return false
            val own = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
            downloaded.isNotEmpty() && own.toSet() == downloaded.toSet()
        } catch (e: Exception) {
            false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_PERMISSIONS_NEEDED -> {
                // all() is true for an empty array, so an interrupted request (empty grantResults)
                // is not counted as granted.
                val grantedAll = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (grantedAll) {
                    // After a grant, a known URL resumes the download; with no URL yet, the update
                    // check runs again.
                    if (mUpdateUrl.isNullOrEmpty()) {
                        checkUpdate()
                    } else {
                        goDownloadUpdateApk(mUpdateUrl!!)
                    }
                } else {
                    // A denial reopens the grant dialog with the permissions that were requested.
                    showGrantPermissionDialog(permissions)
                }
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button finishes the activity, and the super call still runs.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any resultCode and starts a new download of mUpdateUrl, with its own
        // timestamped file name.
        if (REQ_TOSETTING == requestCode) {
            val destFileDir = FilesDirManager.INSTANCE.cachePath
            val destFileName = "${System.nanoTime()}.apk"
            val destPath = destFileDir + destFileName
            mDownloadService!!.startDownload(mUpdateUrl, destPath, object : ProgressListener {
                override fun onStart() {
                }

                override fun onDownloading() {
                    showMessageToast(resources.getString(R.string.updating))
                }

                override fun onComplete(file: File) {
                    if (file.isApkFile() && isSignedLikeThisApp(file)) {
                        file.installApk(this@SettingActivity)
                    }
                }
            })
        }
    }

    override fun onClick(v: View?) {
        // Update checks and logout return early and skip the slide transition; unknown ids return
        // too. Only the three rows that start screens fall through to it.
        when (v!!.id) {
            R.id.checkUpdateBox -> {
                checkUpdate()
                return
            }
            R.id.adviseBox -> {
                val intent=Intent(this@SettingActivity,AdviseActivity::class.java)
                // REORDER_TO_FRONT brings an existing instance of the screen forward rather than
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
            R.id.mUserAgreement -> {
                //用户协议
                val bundle=Bundle()
                // WebViewActivity receives the page address in the extra under the key "url".
                bundle.putString("url","http://docs.example/terms.html")
                val intent = Intent(this@SettingActivity, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.mPrivacy -> {//隐私协议
                val bundle=Bundle()
                bundle.putString("url","http://docs.example/policy.html")
                val intent = Intent(this@SettingActivity, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.mLoginOut -> {//退出登录

                ThreadUtils.runInBackground(Runnable {
                    // Logs out first and hides the logout row only afterwards, on the main thread.
                    UserInfoCache.INSTANCE.logout()
                    ThreadUtils.runOnMainThread(Runnable {
                        mLoginOut.setVisibility(View.GONE)
                        mLoginOutLine.visibility = View.GONE
                    })
                })
                return
            }
            else -> return
        }
        // Applied only after one of the three screens has been started.
        this.overridePendingTransition(R.anim.activity_right_in,
            R.anim.activity_left_out)
    }

}
