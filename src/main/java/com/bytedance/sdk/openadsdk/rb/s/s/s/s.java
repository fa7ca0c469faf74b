/*
 * Exposes a RewardAdInteractionListener as a Bridge. Each code from 121101 to 121108 maps to one
 * listener method, and call() unpacks that method's arguments from the ValueSet by slot index.
 * Unknown codes do nothing. Every call returns null.
 */
package com.bytedance.sdk.openadsdk.rb.s.s.s;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import sdk.bridge.proto.values.builder.common.ValueSetBuilder;

public class s implements Bridge {

    private final TTRewardVideoAd.RewardAdInteractionListener a;
    private ValueSet s;

    public s(TTRewardVideoAd.RewardAdInteractionListener listener) {
        this.a = listener;
        this.s = ValueSetBuilder.EMPTY_VALUES;
    }

    @Override
    public <T> T call(int method, ValueSet args, Class<T> valueType) {
        // A null listener returns before dispatch, so the s hook is not called either.
        if (a == null) {
            return null;
        }
        switch (method) {
            case 121101:
                a.onAdShow();
                break;
            case 121102:
                a.onAdVideoBarClick();
                break;
            case 121103:
                a.onAdClose();
                break;
            case 121104:
                a.onVideoComplete();
                break;
            case 121105:
                a.onVideoError();
                break;
            case 121106:
                // Slots run in the listener's parameter order: 0 verified flag, 1 amount, 2 name,
                // 3 error code, 4 error message.
                boolean rewardVerify = args.booleanValue(0);
                int rewardAmount = args.intValue(1);
                String rewardName = args.objectValue(2, String.class);
                int errCodeVerify = args.intValue(3);
                String errMsgVerify = args.objectValue(4, String.class);

                a.onRewardVerify(rewardVerify, rewardAmount, rewardName, errCodeVerify, errMsgVerify);
                break;
            case 121107:
                // Slot 0 arrived flag, slot 1 reward type, slot 2 extra Bundle.
                boolean rewardArrived = args.booleanValue(0);
                int rewardType = args.intValue(1);
                Bundle extraInfo = args.objectValue(2, Bundle.class);

                a.onRewardArrived(rewardArrived, rewardType, extraInfo);
                break;
            case 121108:
                a.onSkippedVideo();
                break;
            default:
                break;
        }
        // Called after each dispatch, unknown codes included, so a subclass sees every code.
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
