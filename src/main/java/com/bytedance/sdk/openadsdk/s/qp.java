/*
 * Process-wide Bridge singleton that answers integer codes. Code 9 registers an EventListener, 2
 * returns the singleton and 3 returns the application context. Codes 4 to 10 go to a provider set
 * through s(a_2). Until that provider is set, those codes return null, as does any unlisted code.
 */
package com.bytedance.sdk.openadsdk.s;

import android.app.Application;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.Caller;
import com.bykv.vk.openvk.api.proto.EventListener;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;

import sdk.bridge.proto.values.builder.common.ValueSetBuilder;

public final class qp implements Bridge {

    private s qp;

    private a_2 a;

    /**
     * Volatile, so the double-checked locking in s() hands other threads a fully built instance.
     */
    private volatile static qp s;

    private qp() {
        this.qp = new s();
    }

    public static qp s() {
        if (s == null) {
            synchronized (qp.class) {
                if (s == null) {
                    s = new qp();
                }
            }

        }
        return s;
    }

    /**
     * The listener gets event id 0 from the wrapper's s() and id 1 from its a(), each with a null
     * payload.
     */
    private void s(final EventListener listener) {
        this.qp.s(new s.s_2() {
            @Override
            public void s() {
                listener.onEvent(0, null);
            }

            @Override
            public void a() {
                listener.onEvent(1, null);
            }

        });
    }

    public Application.ActivityLifecycleCallbacks a() {
        return qp;
    }

    @Override
    public <T> T call(int method, ValueSet args, Class<T> valueType) {
        switch (method) {
            case 9:
                Object listener = args.objectValue(0, Object.class);
                // Any other object in slot 0 is ignored silently.
                if (listener instanceof EventListener) {
                    this.s(((EventListener)listener));
                }
                break;
            case 2:
                return (T) s();
            case 3:
                return (T) TTAppContextHolder.getContext();
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // all of these are served by the caller registered for 4
                if (a != null) {
                    Caller caller = a.s(4);
                    if (caller != null) {
                        return caller.call(method, args, valueType);
                    }
                }
                break;
            case 10:
                if (a != null) {
                    // Here the int in slot 0 picks the Caller, and the Caller itself is returned
                    // rather than invoked.
                    return (T)a.s(args.intValue(0));
                }
                break;
        }

        return null;
    }

    public void s(a_2 provider) {
        this.a = provider;
    }

    @Override
    public ValueSet values() {
        // A new ValueSet holding int 5 under key 10000 is built on each call.
        return ValueSetBuilder.newBuilder().putInt(10000, 5).build();
    }
}
