package com.calsavik.batterydoctor.callback;

import com.calsavik.batterydoctor.data.JunkInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JunkCallback {
    /**
     * call on start.
     */
    void onStart();

    /**
     * mode may be null, and onFinishDefault passes null whenever bit 2 of its mask is set.
     */
    void onFinish(@NotNull ArrayList<JunkInfo> junkList, @Nullable Integer mode);

    void onItemFound(@NotNull JunkInfo junkInfo);

    final class JunkCallbackDefaults { //Class for the default arguments
        // Calls onFinish, passing null for mode when bit 2 of mask is set
        public static void onFinishDefault(JunkCallback callback, ArrayList junkList, Integer mode, int mask, Object superCall) {
            // A non-null superCall is rejected, so this helper only ever dispatches to the
            // callback's own onFinish.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onFinish");
            }
            // Example: mask 2 or 3 sends null, while mask 0 or 1 passes mode through unchanged.
            callback.onFinish(junkList, (mask & 2) != 0 ? null : mode);
        }
    }
}
