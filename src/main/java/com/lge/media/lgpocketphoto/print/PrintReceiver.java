/*
 * Reacts to system and app broadcasts by driving the shared PrintManager singleton. A Bluetooth
 * device-found action forwards the paired flag. USB state, mass-storage, boot, launch and destroy
 * actions start or stop the USB server, or set or clear USB_PLUGGED. Several actions share the
 * plug sequences in onPlug and onUnPlug, and some branches act only below given API levels.
 */
package com.lge.media.lgpocketphoto.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.util.AppUtil;

public class PrintReceiver extends BroadcastReceiver {

	private void onPlug(Context context) {

		// Skips when the manager is already USB_CONNECTED, so a repeated plug broadcast does not
		// restart the server; the state is set before the server starts.
		if (!PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				PrintManager.getInstance(context).setManagerState(PrintManager.PrintStatus.USB_PLUGGED);
				PrintManager.getInstance(context).startUSBServer();
			}
		}
	}

	private void onUnPlug(Context context)
	{
		// The connection is stopped before the plugged flag is cleared.
		PrintManager.getInstance(context).stopUSBConnection();
		PrintManager.getInstance(context).unsetManagerState(PrintManager.PrintStatus.USB_PLUGGED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// App actions are matched ignoring case, while USB_STATE and BOOT_COMPLETED need an exact
		// match.
		if (action.equalsIgnoreCase("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_FOUNDED")) {

			boolean bPaired = intent.getBooleanExtra("paired_device", false); 
			PrintManager.getInstance().blueToothSend(bPaired);

		}
		else if (action.equals("android.hardware.usb.action.USB_STATE")) {
			// A missing "connected" extra defaults to false, so it is treated as an unplug.
			boolean bPlugged = intent.getBooleanExtra("connected", false);
			if (bPlugged) {
				onPlug(context);
				if (AppUtil.bMemLog)
					Toast.makeText(context, "USB_STATE ON", Toast.LENGTH_SHORT).show();
			}
			else {
				onUnPlug(context);
				if (AppUtil.bMemLog)
					Toast.makeText(context, "USB_STATE OFF", Toast.LENGTH_SHORT).show();
			}
		}

		else if (action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				PrintManager.getInstance(context).startUSBServer();
			}
		}
		else if (action.equalsIgnoreCase("com.lge.media.lgpocketphoto.print.action.LAUNCH"))
		{
			// LAUNCH starts the server on any API level, unlike the boot branch.
			PrintManager.getInstance(context).startUSBServer();
		}
		else if (action.equalsIgnoreCase("com.lge.media.lgpocketphoto.print.action.DESTROY"))
		{
			PrintManager.getInstance().stopUSBConnection();
		}
		else if (action.equalsIgnoreCase("android.intent.action.UMS_CONNECTED"))
		{
			onPlug(context);
			if (AppUtil.bMemLog) Toast.makeText(context, "CABLE PLUGGED", Toast.LENGTH_SHORT).show();
		}
		else if (action.equalsIgnoreCase("android.intent.action.UMS_DISCONNECTED")) {
			// On ICE_CREAM_SANDWICH_MR1 and later, this action does nothing.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				onUnPlug(context);
				if (AppUtil.bMemLog) Toast.makeText(context, "CABLE UNPLUGGED", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
