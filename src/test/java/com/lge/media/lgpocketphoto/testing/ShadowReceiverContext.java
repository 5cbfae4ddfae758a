package com.lge.media.lgpocketphoto.testing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.media.lgpocketphoto.Host;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Receivers an activity registers in its onCreate get the activity as onReceive's context, as on Android
 * (Robolectric hands receivers the sender's context; the old settings screen checks the context's type).
 * Host tells which activity is being created.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiverContext extends ShadowContextImpl {
    private static final Map<BroadcastReceiver, BroadcastReceiver> sWrappers = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(receiver, filter, 0);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        final Activity activity = Host.creating;
        if (activity == null || receiver == null) {
            return super.registerReceiver(receiver, filter, flags);
        }
        BroadcastReceiver wrapper = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(activity, intent);
            }
        };
        sWrappers.put(receiver, wrapper);
        return super.registerReceiver(wrapper, filter, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver wrapper = sWrappers.remove(receiver);
        super.unregisterReceiver(wrapper != null ? wrapper : receiver);
    }
}
