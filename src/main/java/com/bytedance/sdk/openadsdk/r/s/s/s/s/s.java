/*
 * Wraps a Bridge as a play-again Callback: onConditionReturn puts the Bundle in slot 0 and sends
 * code 123101, and a null origin is swapped for the empty bridge.
 */
package com.bytedance.sdk.openadsdk.r.s.s.s.s;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import sdk.bridge.proto.values.builder.common.ValueSetBuilder;

public class s implements TTRewardVideoAd.RewardAdPlayAgainController.Callback {

    private final Bridge s;

    public s(Bridge origin) {
        this.s = origin == null ? ValueSetBuilder.EMPTY_BRIDGE : origin;
    }

    @Override
    public void onConditionReturn(Bundle condition) {
        ValueSetBuilder globalBuilder = ValueSetBuilder.create(1);
        globalBuilder.putObject(0, condition);
        s.call(123101, globalBuilder.build(), Void.class);
    }
}
