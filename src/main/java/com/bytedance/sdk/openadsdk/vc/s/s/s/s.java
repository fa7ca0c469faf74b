/*
 * Exposes a DislikeInteractionCallback as a Bridge. Codes 244101 and 244103 call onShow and
 * onCancel. Code 244102 unpacks an int position, a String value and a boolean from slots 0 to 2
 * for onSelected. Every call returns null.
 */
package com.bytedance.sdk.openadsdk.vc.s.s.s;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdDislike;

import sdk.bridge.proto.values.builder.common.ValueSetBuilder;

public class s implements Bridge {

    private final TTAdDislike.DislikeInteractionCallback a;
    private ValueSet s;

    public s(TTAdDislike.DislikeInteractionCallback callback) {
        this.a = callback;
        this.s = ValueSetBuilder.EMPTY_VALUES;
    }

    @Override
    public <T> T call(int method, ValueSet args, Class<T> valueType) {
        // With a null callback nothing is dispatched and the s hook is skipped.
        if (a == null) {
            return null;
        }
        switch (method) {
            case 244101:
                this.a.onShow();
                break;
            case 244102:
                int position = args.intValue(0);
                String value = args.objectValue(1, String.class);
                boolean enforce = args.booleanValue(2);
                this.a.onSelected(position, value, enforce);
                break;
            case 244103:
                this.a.onCancel();
                break;
            default:
                break;
        }
        // Runs after each dispatch, unknown codes included.
        s(method, args, valueType);
        return null;
    }

    @Override
    public ValueSet values() {
        return this.s;
    }


    protected void s(int method, ValueSet args, Class valueType){}
}
