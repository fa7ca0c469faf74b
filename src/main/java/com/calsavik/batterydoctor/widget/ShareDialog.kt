/*
 * Shows a full-width dialog at the bottom of the screen with a three-column grid of share targets,
 * built from two parallel arrays. Tapping a cell maps its position to a share medium, passes the
 * bean's file and bitmap to doShare, then dismisses the dialog. doShare builds a ShareAction whose
 * listener shows a toast on success or error and does nothing on cancel or start.
 */
package com.calsavik.batterydoctor.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.ShareBoardAdapter
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter
import com.calsavik.batterydoctor.h.dp2px
import com.calsavik.batterydoctor.h.getScreenWidth
import com.calsavik.batterydoctor.h.showToast
import kotlinx.android.synthetic.main.dialog_share.*

import java.io.File

class ShareDialog(private val context: AppCompatActivity, val shareBean: ShareBean) : Dialog(context,R.style.commonDialog) {
    private var mShareBoardAdapter: ShareBoardAdapter? = null
    private var mDatas = mutableListOf<ShareBoardBean>()
    /**
     * Parallel to textIds: index i gives the icon and label of grid cell i, and that same index is
     * the position checked in onItemClick, so reordering one without the other and the when
     * branches mislabels targets.
     */
    private val drawableResIds = intArrayOf(R.drawable.icon_share_wx_circle,R.drawable.icon_share_wx,R.drawable.icon_share_qq)
    /**
     * Must be at least as long as drawableResIds, because the loop in onCreate indexes it over
     * drawableResIds' range.
     */
    private val textIds= arrayOf(R.string.friendCircle,R.string.weChatFriend,R.string.qq)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        // These window changes follow setContentView; the width is set to the full screen width
        // and written back through attributes so the dialog spans the bottom edge.
        window.setWindowAnimations(R.style.dialogAnim)
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = getScreenWidth(context)
        window.attributes = params
        (0 until drawableResIds.size).map {
            // Builds one bean per icon; for example, index 1 pairs icon_share_wx with the
            // weChatFriend string.
            ShareBoardBean(drawableResIds[it],context.resources.getString(textIds[it]))
        }.forEach {
            mDatas.add(it)
        }
        // Three columns with vertical scrolling turned off, so the three cells sit in one fixed
        // row.
        val layoutManager = object : GridLayoutManager(context,3){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        shareList.layoutManager = layoutManager
        // Item spacing is 10 dp, converted to pixels for the current screen.
        shareList.addItemDecoration(DefaultItemDecoration(dp2px(context, 10)))
        mShareBoardAdapter = ShareBoardAdapter(context, mDatas)
        shareList.adapter = mShareBoardAdapter
        mShareBoardAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.ItemClickListener<ShareBoardBean> {
            override fun onItemLongClick(position: Int, data: ShareBoardBean) {}
            // The tapped position alone selects the share medium; long clicks do nothing.
            override fun onItemClick(position: Int, data: ShareBoardBean) {
                when(position){
                    0 ->{
                        doShare(context, SHARE_MEDIA.WEIXIN_CIRCLE,shareBean.imageBitmap, shareBean.file)
                    }
                    1 ->{
                        doShare(context, SHARE_MEDIA.WEIXIN,shareBean.imageBitmap, shareBean.file)
                    }
                    2 ->{
                        doShare(context, SHARE_MEDIA.QQ,shareBean.imageBitmap, shareBean.file)
                    }
                    else -> return
                }
                // Reached only for positions 0 to 2; any other position returns early without
                // dismissing.
                dismiss()
            }
        })

    }

    /**
     * mActivity is passed to ShareAction, UMImage and the toasts, and share_media selects the
     * target platform.
     */
    fun doShare(mActivity:Activity, share_media:SHARE_MEDIA, bitmap: Bitmap?, file: File?){
        val shareAction = ShareAction(mActivity).setPlatform(share_media).setCallback(object : UMShareListener {

            // Success and error each show a localized toast; cancel and start give no feedback.
            override fun onResult(share_media: SHARE_MEDIA) {
                val text = mActivity.resources.getString(R.string.shareSuccess)
                showToast(mActivity, text)
            }
            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                val text = mActivity.resources.getString(R.string.shareFail)
                showToast(mActivity, text)
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
            }

            override fun onStart(share_media: SHARE_MEDIA) {
            }
        })
        // The file takes priority: the bitmap is used only when file is null, so a bean that has
        // both shares the file.
        if(file!=null){
            shareAction.withMedia(UMImage(mActivity, file)).share()
        }else{
            shareAction.withMedia(UMImage(mActivity, bitmap)).share()
        }

    }
}
