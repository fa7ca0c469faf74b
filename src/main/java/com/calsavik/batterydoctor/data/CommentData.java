/*
 * Holder for the comment prompt. Besides the four texts it stores a show flag that callers set,
 * and the app's version code, read once when the object is created.
 */
package com.calsavik.batterydoctor.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calsavik.batterydoctor.app.KingApp;

/**
 * 评论提示：配置 FirstTipInfo 的四段文字；versionNumber 为创建时的应用版本号
 */
public class CommentData {
    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private boolean needShow;
    private int versionNumber;
    /** 是否已进入评论 */
    public boolean enter;

    public CommentData(String title, String content, String confirmText, String cancelText) {
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        // `getInstance()` is the Java accessor of `KingApp`'s lateinit `instance`; it throws if
        // called before `Application.onCreate` sets it.
        Context context = KingApp.getInstance();
        try {
            // Flag 0 asks for the basic package info; `versionCode` is the installed app's own
            // code.
            this.versionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve; if it does not, the version falls back
            // to 0.
            this.versionNumber = 0;
        }
    }

    public boolean getNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    /**
     * Reads the same public `enter` field that callers can also set directly.
     */
    public boolean isEnter() {
        return enter;
    }

    public int getVersionNumber() {
        return versionNumber;
    }
}
