package com.calsavik.batterydoctor.callback;

import com.calsavik.batterydoctor.data.AppData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the start and the result of loading a list of AppData.
 */
public interface AppDataCallback {
    /**
     * call on start.
     */
    void onStart();

    /**
     * call on loaded.
     *
     * @param ourAppList loaded data
     */
    void onLoaded(@NotNull List<AppData> ourAppList);

}
