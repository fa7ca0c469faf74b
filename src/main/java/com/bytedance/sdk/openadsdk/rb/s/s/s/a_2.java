/*
 * Exposes a RewardAdPlayAgainController as a Bridge. Code 122101 reads an int type from slot 0 and
 * a Bridge from slot 1. It wraps that Bridge in the Callback adapter, so the controller's answer
 * goes back through code 123101. Every call returns null.
 */
package com.bytedance.sdk.openadsdk.rb.s.s.s;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import sdk.bridge.proto.values.builder.common.ValueSetBuilder;

public class a_2 implements Bridge {

    private final TTRewardVideoAd.RewardAdPlayAgainController a;
    private ValueSet s;

    public a_2(TTRewardVideoAd.RewardAdPlayAgainController controller) {
        this.a = controller;
        this.s = ValueSetBuilder.EMPTY_VALUES;
    }

    @Override
    public <T> T call(int method, ValueSet args, Class<T> valueType) {
        if (a == null) {
            return null;
        }
        if (method == 122101) {
            int type = args.intValue(0);
            com.bytedance.sdk.openadsdk.r.s.s.s.s.s callback = new com.bytedance.sdk.openadsdk.r.s.s.s.s.s(
                    args.objectValue(1, Bridge.class));
            a.getPlayAgainCondition(type, callback);
        }
        // Runs for every code, including 122101, but only when the controller is non-null.
        s(method, args, valueType);
        return null;
    }

    @Override
    public ValueSet values() {
        return this.s;
    }


    protected void s(int method, ValueSet args, Class valueType) {

    }

}
