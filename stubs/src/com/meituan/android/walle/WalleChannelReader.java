package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's channel reader (Walle is not served): the package carries no channel block here,
 * so no channel is read and callers fall back to their default.
 */
public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
