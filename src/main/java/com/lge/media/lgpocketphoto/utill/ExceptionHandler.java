/*
 * Handles uncaught exceptions by scheduling a relaunch of PocketPhotoActivity and then ending the
 * process. The relaunch intent carries the extra "crash" set to true, along with flags that clear
 * the old task. An AlarmManager fires it 100 ms later, after the held activity has been sent back
 * and finished and the process killed.
 */
package com.lge.media.lgpocketphoto.utill;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lge.media.lgpocketphoto.PocketPhotoActivity;
import com.lge.media.lgpocketphoto.PocketPhotoApplication;

/**
 *   목 적 :처리되지 않은 예외 발생 시 앱을 종료하고 다시 시작한다.
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Activity mActivity;

    public ExceptionHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        exception.printStackTrace();

        Intent intent = new Intent(mActivity, PocketPhotoActivity.class);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                PocketPhotoApplication.Instance().getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) PocketPhotoApplication.Instance().getBaseContext()
                .getSystemService(Context.ALARM_SERVICE);

        // The alarm must be set before killProcess, since nothing after that call runs; RTC does
        // not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

        mActivity.moveTaskToBack(true);
        mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
