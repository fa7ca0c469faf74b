package com.calsavik.batterydoctor.callback;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a package list load; the index given to onIconLoaded is a position in the list passed to
 * onLoaded.
 */
public interface PackageInfoCallback {
    /**
     * call on onLoaded
     *
     * @param ourAppList loaded data
     */
    void onLoaded(@NotNull List<? extends PackageInfo> ourAppList);

    /**
     * call on start.
     */
    void onStart();

    /**
     * call on every drawable icon loaded
     *
     * @param index index of item in this list.
     * @param icon  drawable icon
     */
    void onIconLoaded(int index, @NotNull Drawable icon);

}
