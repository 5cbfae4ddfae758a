package com.lge.media.lgpocketphoto.testing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.media.lgpocketphoto.Host;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
    /**
     * Keyed by identity, so receivers with their own equals never share an entry. Each receiver
     * maps to one wrapper per registration, so registering it twice keeps both. Static, because
     * all ContextImpl shadows share it.
     */
    private static final Map<BroadcastReceiver, List<BroadcastReceiver>> sWrappers = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Goes through the flagged overload so both ways of registering get the same wrapping.
        return registerReceiver(receiver, filter, 0);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Receivers registered while no activity is being created, and null receivers, are
        // registered as they are.
        final Activity activity = Host.creating;
        if (activity == null || receiver == null) {
            return super.registerReceiver(receiver, filter, flags);
        }
        BroadcastReceiver wrapper = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // as on Android, a broadcast still queued when its receiver was unregistered is dropped
                if (sWrappers.getOrDefault(receiver, Collections.emptyList()).contains(this)) {
                    receiver.onReceive(activity, intent);
                }
            }
        };
        // Copy-on-write, so onReceive's contains check can read the list while another
        // registration adds to it.
        sWrappers.computeIfAbsent(receiver, r -> new CopyOnWriteArrayList<>()).add(wrapper);
        return super.registerReceiver(wrapper, filter, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        // Removing the whole entry drops every wrapper of the receiver at once, and makes
        // broadcasts still queued for them fail the check in onReceive.
        List<BroadcastReceiver> wrappers = sWrappers.remove(receiver);
        if (wrappers == null) {
            // A receiver that was never wrapped is unregistered as itself.
            super.unregisterReceiver(receiver);
            return;
        }
        for (BroadcastReceiver wrapper : wrappers) {
            super.unregisterReceiver(wrapper);
        }
    }
}
