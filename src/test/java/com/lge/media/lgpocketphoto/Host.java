package com.lge.media.lgpocketphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's activity manager for tests and the start: starts the app's activities as Android does,
 * keeps their stack, runs the main looper with the clock following real time (so background threads and
 * delayed messages both run), and hands results back to the activity that asked for them.
 * Intents for other apps (camera, chooser, settings) are kept in {@link #external}. Use it as a JUnit {@code @Rule}.
 */
public class Host extends org.junit.rules.ExternalResource {
    public final List<Intent> external = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    /** Told of each screen that comes to the front. */
    public java.util.function.Consumer<Activity> onShown = activity -> { };
    private final List<Entry> mStack = new ArrayList<>();

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        Intent intent;
        int requestCode;
    }

    /** A host for a new test: the app's singletons outlive a test in Robolectric's class loader, so they start over. */
    public Host() {
        resetApp();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Creating());
    }

    /** The activity whose onCreate runs: receivers it registers get it as their context (ShadowReceiverContext). */
    public static Activity creating;

    private static class Creating implements android.app.Application.ActivityLifecycleCallbacks {
        public void onActivityPreCreated(Activity a, android.os.Bundle b) { creating = a; }
        public void onActivityPostCreated(Activity a, android.os.Bundle b) { creating = null; }
        public void onActivityCreated(Activity a, android.os.Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    /** As a test rule: the activities left are destroyed at the end of the test, so nothing reaches the next one. */
    @Override
    protected void after() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            try {
                mStack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        mStack.clear();
        resetApp();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void resetApp() {
        try {
            for (String field : new String[] {"mManager", "mService", "mOppServerService", "mResultListener"}) {
                clear(com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager.class, field);
            }
            clear(com.lge.media.lgpocketphoto.document.PocketPhotoDoc.class, "mDoc");
            clear(com.lge.media.lgpocketphoto.utill.DataLoaderManager.class, "mLoader");
            java.lang.reflect.Field trans = com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService.class.getDeclaredField("mTrans");
            trans.setAccessible(true);
            if (trans.get(null) != null) {
                ((com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoTransfer) trans.get(null)).closeTransfer();
                trans.set(null, null);
            }
            com.lge.media.lgpocketphoto.utill.ProgressThreadTask.isTaskRuning = true;
            // the older screens' singletons
            clear(AlbumActivity.AlbumManager.class, "mInstance");
            clear(com.lge.media.lgpocketphoto.util.AppUtil.class, "mInstance");
            clear(com.lge.media.lgpocketphoto.util.AlbumWorker.class, "mInstance");
            clear(com.lge.media.lgpocketphoto.util.ImageDBManager.class, "mExtHelper");
            clear(com.lge.media.lgpocketphoto.util.DDayWorker.class, "mNames");
            clear(com.lge.media.lgpocketphoto.print.PrintManager.class, "INSTANCE");
            clear(com.lge.media.lgpocketphoto.sns.cyworld.CyWorldWorker.class, "mInstance");
            clear(com.lge.media.lgpocketphoto.sns.facebook.FacebookWorker.class, "mInstance");
            clear(com.lge.media.lgpocketphoto.sns.twitter.TwitterWorker.class, "mInstance");
            // FileProvider keeps the storage roots it read; each test has its own external storage folder
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public Activity start(Intent intent) {
        launch(intent, -1, null);
        drive(3000);
        return top();
    }

    /** Hands an intent to the top activity's onNewIntent, as Android does for a single-top start (e.g. an NFC tag). */
    public void newIntent(Intent intent) {
        mStack.get(mStack.size() - 1).controller.newIntent(intent);
        drive(3000);
    }

    /** The top activity is made again from its saved state, as a turn of the phone does. */
    public void recreate() {
        mStack.get(mStack.size() - 1).controller.recreate();
        drive(3000);
    }

    /** The top activity goes to the background and comes back, as the Home key and a return do. */
    public void background() {
        mStack.get(mStack.size() - 1).controller.pause().stop().restart().resume();
        drive(1000);
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("top activity is " + top + ", not " + type.getSimpleName() + "; " + log);
        }
        return (T) top;
    }

    /** The other app started for a result (e.g. the camera) finishes: the caller gets its result and comes back. */
    public void finishExternal(Intent intent, int resultCode, Intent data) {
        ActivityController<? extends Activity> caller = mStack.get(mStack.size() - 1).controller;
        caller.pause().stop();
        shadowOf(caller.get()).receiveResult(intent, resultCode, data);
        caller.restart().resume();
        drive(1000);
    }

    /** Runs the looper until nothing happens for a while, or until maxMillis have passed. */
    public void drive(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (step()) {
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 600) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Drives until the condition holds; fails after maxMillis. */
    public void until(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached; " + log);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean step() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (!mStack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            launch(started.intent, started.requestCode, mStack.isEmpty() ? null : mStack.get(mStack.size() - 1));
            changed = true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing()) {
                mStack.remove(i);
                log.add("finished " + activity.getClass().getSimpleName());
                entry.controller.pause().stop().destroy();
                if (entry.caller != null && entry.requestCode >= 0 && mStack.contains(entry.caller)) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i == mStack.size() && !mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).controller.restart().resume();
                    onShown.accept(top());
                }
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Entry caller) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            log.add("external " + intent);
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).controller.pause().stop();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.caller = caller;
        mStack.add(entry);
        log.add("started " + type.getSimpleName());
        entry.controller = Robolectric.buildActivity(type, intent).setup();
        onShown.accept(entry.controller.get());
    }
}
