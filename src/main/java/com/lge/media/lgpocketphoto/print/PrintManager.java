/*
 * Runs print jobs from a singleton that sends an image file to a printer either over a loopback
 * TCP socket (the USB path) or through BluetoothFileTransfer, and reports results to the app by
 * broadcast intents and toasts. ServerThread accepts one local connection and hands it to
 * ConnectedThread, whose reader turns each incoming packet into a message code posted to mHandler.
 * The handler drives the USB exchange one step per message: a status request, a ready reply that
 * triggers the job header, an ACK that starts the data packets, one packet per received-packet
 * reply, and an end marker after the last byte. The PrintStatus bit flags in mMangerState,
 * together with mSendCancel, mCurrentPosition and mFileLen, are the state shared between the
 * handler, the socket threads and the public entry points.
 */
package com.lge.media.lgpocketphoto.print;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
import com.lge.media.lgpocketphoto.bluetooth.BluetoothFileTransfer;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * One process-wide instance is reached through getInstance; its fields are read and written both
 * from the handler and from the socket threads.
 */
public class PrintManager {

	/**
	 * Created lazily on the first getInstance call of either form and never replaced afterwards.
	 */
	private static PrintManager INSTANCE;

	/**
	 * Codes 0 to 11 are the ones the reader posts when a status reply carries the same value in
	 * byte 8. For example, byte 8 = 0x03 is posted as USB_RESPONSE_TARGET_EMPTY.
	 */
	public static final int USB_RESPONSE_TARGET_READY_IDLE 				= 0;
	public static final int USB_RESPONSE_TARGET_BUSY 					= 1;
	public static final int USB_RESPONSE_TARGET_JAM						= 2;
	public static final int USB_RESPONSE_TARGET_EMPTY					= 3;
	public static final int USB_RESPONSE_TARGET_WRONG_PAPER				= 4;
	public static final int USB_RESPONSE_TARGET_DATA_ERROR				= 5;
	public static final int USB_RESPONSE_TARGET_COVER_OPEN				= 6;
	public static final int USB_RESPONSE_TARGET_SYSTEM_ERROR 			= 7;
	public static final int USB_RESPONSE_TARGET_BATTERY_LOW				= 8;
	public static final int USB_RESPONSE_TARGET_BATTERY_FAULT			= 9;
	public static final int USB_RESPONSE_TARGET_HIGH_TEMPERATURE		= 10;
	public static final int USB_RESPONSE_TARGET_LOW_TEMPERATURE			= 11;

	/**
	 * Posted for status byte 0x0c. The code is 22, not 12, because 12 is already
	 * USB_RESPONSE_SET_DEVINFO_OK.
	 */
	public static final int USB_RESPONSE_TARGET_COOLING_MODE			= 22;

	/**
	 * Message codes for mHandler that do not come from status byte 8. UNSUPPORTED_IMAGE_FORMAT,
	 * EXCESS_FILE_SIZE_LIMIT and EXCESS_MEMORY_OVER are not posted anywhere in this class.
	 */
	public static final int USB_RESPONSE_SET_DEVINFO_OK					= 12;
	public static final int USB_RESPONSE_SET_DEVINFO_NOK				= 13;
	public static final int USB_UNKNOWN_RESPONSE						= 14;
	public static final int UNSUPPORTED_IMAGE_FORMAT					= 15;
	public static final int EXCESS_FILE_SIZE_LIMIT						= 16;
	public static final int PRINT_SEND_CANCEL							= 17;
	public static final int EXCESS_MEMORY_OVER							= 18;

	public static final int USB_SEND_COMPLETE							= 20;
	public static final int USB_SEND_FAIL								= 21;
	public static final int USB_SERVER_LISTENING						= 30;
	public static final int USB_SOCKET_CONNECTED						= 31;
	public static final int USB_CONNECTION_LOST							= 32;
	public static final int USB_CONNECT_EXCEPTION						= 33;
	public static final int USB_SEND_PACKET								= 40;
	public static final int USB_PACKET_RECEIVED							= 41;

	public static final int BLUETOOTH_SOCKET_CONNECTED					= 50;
	public static final int BLUETOOTH_SOCKET_CONNECT_FAIL				= 51;
	public static final int BLUETOOTH_SEND_FIRST_PACKET					= 61;
	public static final int BLUETOOTH_SEND_PACKET						= 60;
	public static final int BLUETOOTH_SEND_COMPLETE						= 62;
	public static final int BLUETOOTH_SEND_FAIL 						= 63;

	public static final int JOB_CANCEL									= 70;

	/**
	 * Whole size of one USB data packet: an 8-byte header plus up to 16376 file bytes.
	 */
	private final static int USB_PACKET_LENGTH							= 16384;
	/**
	 * While true, a receive-end-OK reply is always reported as complete, and the completion
	 * broadcast carries no bCanceled extra.
	 */
	public static boolean sSkipCancelCheck												= true;

	/**
	 * Device settings packed into byte 8 by setDevInfo. After a successful set, mAutoTime and
	 * mPrintMode are saved to preferences.
	 */
	public static int mAutoTime = 0;
	public static int mPrintMode = 0;
	public static int mAutoExposure = 0;
	public static int mTempPrintMode = 0;
	public static int mMultiple = 0;

	private Context mContext;

	/**
	 * Receives enableCancel calls and supplies the progress views. Only init or setActivity change
	 * it.
	 */
	private PrintActivity mActivity = null;

	/**
	 * Progress task created when a send starts. The handler feeds it percentages.
	 */
	private PrintProgressAsync mProgress;

	public BluetoothFileTransfer mBluetoothFileTransfer = null;

	/**
	 * Only one server socket and one connected socket exist at a time. stopUSBConnection clears
	 * both thread references.
	 */
	private 	ServerSocket			mUSBServerSock = null;
	private 	ServerThread			mUSBServerThread = null;
	private 	ConnectedThread 		mUSBConnetedThread = null;
	/**
	 * Created by sendHeader for each job. sendPacket and sendEnd write through it.
	 */
	private 	DataOutputStream 		mUSBOutputStream;
	private 	DataInputStream 		mUSBFileStream = null;
	/**
	 * Bytes of the file already sent and its total length. Progress and the choice between sending
	 * another packet and sending the end marker are both taken from these two values.
	 */
	private int							mCurrentPosition 	=	0;
	private int							mFileLen 			=	0;
	/**
	 * Set by JOB_CANCEL. Cleared when a send ends in success, failure or an error reply.
	 */
	private boolean						mSendCancel 		= false;

	/**
	 * Request packets are written byte for byte, with two exceptions: sendHeader overwrites bytes
	 * 8 to 11 of USB_JOB_START, and setDevInfo overwrites byte 8 of USB_SET_DEVICE_INFO, each in
	 * place in the shared static array.
	 */
	private static final byte[] 		USB_GET_DEVICE_INFO									= { 0x1b, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_RESPONSE_DEVICE_INFO							= { 0x1b, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x15};
	private static final byte[] 		USB_SET_DEVICE_INFO									= { 0x1b, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_RESPONSE_SET_DEVICE_INFO_OK						= { 0x1b, 0x01, 0x00, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_RESPONSE_SET_DEVICE_INFO_NOK					= { 0x1b, 0x01, 0x00, 0x02, 0x00, 0x00, 0x00, 0x01, 0x01};
	private static final byte[] 		USB_GET_STATUS										= { 0x1b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_JOB_START										= { 0x1b, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] 		USB_DATA_END										= { 0x1b, 0x00, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_PRINT_CANCEL									= { 0x1b, 0x00, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x01};
	private static final byte[] 		USB_RESPONSE_ACK									= { 0x1b, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_RESPONSE_NACK									= { 0x1b, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01};

	/**
	 * Reply patterns. compareBytes checks only as many leading bytes of the received buffer as the
	 * pattern has, so USB_RESPONSE_PACKET_RECEIVED matches on its three bytes alone.
	 */
	private static final byte[] 		USB_RESPONSE_STATUS_RECEIVE_END_OK					= { 0x1b, 0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00};
	private static final byte[] 		USB_RESPONSE_STATUS_RECEIVE_END_NOK					= { 0x1b, 0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x01};
	private static final byte[] 		USB_RESPONSE_STATUS_CANCEL							= { 0x1b, 0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x02};
	private static final byte[] 		USB_RESPONSE_PACKET_RECEIVED						= { 0x1f, 0x1f, 0x1f};

	/**
	 * Each value is a separate bit, so several can be set at once in mMangerState. For example,
	 * USB_CONNECTED | USB_SENDING is 0x0006.
	 */
	public class PrintStatus{
		public static final int USB_DISCONNECTED = 0x0000;
		public static final int USB_PLUGGED = 0x0001;
		public static final int USB_CONNECTED = 0x0002;
		public static final int USB_SENDING = 0x0004;
		public static final int BLUETOOTH_SEARCHING = 0x0008;
		public static final int CONNECTING_PAIRED_DEVICE = 0x0010;
		public static final int CONNECTING_BT_DEVICE = 0x0020;
		public static final int BLUETOOTH_SENDING = 0x0040;
		public static final int SEND_COMPLETE = 0x0080;
	}

	/**
	 * Bit set built from PrintStatus flags. It is changed only through setManagerState and
	 * unsetManagerState.
	 */
	private int mMangerState 		= 0;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of whichever
	 * thread first built the singleton. Socket-thread events are handled there one at a time.
	 */
	private Handler mHandler 		= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The status request got a ready reply. sendHeader depends on mPath, which sendStatus
			// stored earlier.
			case USB_RESPONSE_TARGET_READY_IDLE:
				if(mUSBConnetedThread != null)
					mUSBConnetedThread.sendHeader();
				break;
			// Every error-type reply is handled alike. How it is reported depends on whether a USB
			// send is in progress.
			case USB_RESPONSE_TARGET_BUSY:
			case USB_RESPONSE_TARGET_JAM:
			case USB_RESPONSE_TARGET_EMPTY:
			case USB_RESPONSE_TARGET_WRONG_PAPER:
			case USB_RESPONSE_TARGET_DATA_ERROR:
			case USB_RESPONSE_TARGET_COVER_OPEN:
			case USB_RESPONSE_TARGET_SYSTEM_ERROR:
			case USB_RESPONSE_TARGET_BATTERY_LOW:
			case USB_RESPONSE_TARGET_BATTERY_FAULT:
			case USB_RESPONSE_TARGET_HIGH_TEMPERATURE:
			case USB_RESPONSE_TARGET_LOW_TEMPERATURE:
			case USB_RESPONSE_TARGET_COOLING_MODE:
			case USB_UNKNOWN_RESPONSE:
			case USB_SEND_FAIL:
			case PRINT_SEND_CANCEL:
				// Any pending cancel is dropped, so the next job starts without it.
				if(mSendCancel)
					mSendCancel = false;
				// With no send in progress, a toast shows the text for the code. Codes with no
				// case here leave errStr null.
				if(!(hasManagerState(PrintStatus.USB_SENDING))){
					String errStr = null;
					switch(msg.what){
					case USB_RESPONSE_TARGET_READY_IDLE:
					case USB_SEND_FAIL:
						errStr = AppUtil.getString(R.string.print_state_fail);
						break;
					case USB_RESPONSE_TARGET_BUSY:
						errStr = AppUtil.getString(R.string.print_state_busy);
						break;
					case USB_RESPONSE_TARGET_JAM:
						errStr = AppUtil.getString(R.string.print_state_jam);
						break;
					case USB_RESPONSE_TARGET_EMPTY:
						errStr = AppUtil.getString(R.string.print_state_empty);
						break;
					case USB_RESPONSE_TARGET_WRONG_PAPER:
						errStr = AppUtil.getString(R.string.print_state_wrong_paper);
						break;
					case USB_RESPONSE_TARGET_DATA_ERROR:
						errStr = AppUtil.getString(R.string.print_state_data_error);
						break;
					case USB_RESPONSE_TARGET_COVER_OPEN:
						errStr = AppUtil.getString(R.string.print_state_cover_open);
						break;
					case USB_RESPONSE_TARGET_SYSTEM_ERROR:
						errStr = AppUtil.getString(R.string.print_state_system_error);
						break;
					case USB_RESPONSE_TARGET_BATTERY_LOW:
						errStr = AppUtil.getString(R.string.print_state_low_battery);
						break;
					case USB_RESPONSE_TARGET_BATTERY_FAULT	:
						errStr = AppUtil.getString(R.string.print_state_fault_battery);
						break;
					case USB_RESPONSE_TARGET_HIGH_TEMPERATURE:
						errStr = AppUtil.getString(R.string.print_state_high_temperature);
						break;
					case USB_RESPONSE_TARGET_LOW_TEMPERATURE:
						errStr = AppUtil.getString(R.string.print_state_low_temperature);
						break;
					case USB_UNKNOWN_RESPONSE:
						errStr = AppUtil.getString(R.string.print_state_unknown);
						break;
					case UNSUPPORTED_IMAGE_FORMAT:
						errStr = AppUtil.getString(R.string.print_state_unsupported_format);
						break;
					case EXCESS_FILE_SIZE_LIMIT:
						errStr = AppUtil.getString(R.string.print_state_excess_file_size);
						break;
					case EXCESS_MEMORY_OVER:
						errStr = AppUtil.getString(R.string.print_state_memory_over);
						break;
					case USB_RESPONSE_TARGET_COOLING_MODE:
						errStr = AppUtil.getString(R.string.print_state_cooling_mode);
						break;
					default:
						break;
					}

					Toast.makeText(mContext, errStr, Toast.LENGTH_LONG).show();
				} else if(hasManagerState(PrintStatus.USB_SENDING)){
					if(AppUtil.bMemLog)Toast.makeText(mContext, "Bad response USB : " + msg.what, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("com.lge.media.lgpocketphoto.print.action.SEND_FAIL");
					intent.putExtra("error_type", msg.what);
					mContext.sendBroadcast(intent);
					getInstance().unsetManagerState(PrintStatus.USB_SENDING);
					initUSBData();
				}
				break;
			case BLUETOOTH_SEND_PACKET:
			{
				// arg1 is the amount sent and arg2 the total. For example, 8192 of 32768 gives 25.
				// The float math avoids integer division, which would give 0 until the end.
				int per = (int)(((float)msg.arg1 / (float)msg.arg2) * 100);
				if(mProgress != null)
					mProgress.setProgress(per);
				break;
			}
			// The transfer object is dropped, so the next send builds a new one.
			case BLUETOOTH_SEND_COMPLETE:
				mBluetoothFileTransfer = null;
				mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.SEND_COMPLETED"));
				getInstance().unsetManagerState(PrintStatus.BLUETOOTH_SENDING);
				break;
			case USB_SEND_COMPLETE:
			{
				Intent intent = new Intent("com.lge.media.lgpocketphoto.print.action.SEND_COMPLETED");
				// bCanceled reports whether a cancel was requested during this job. It is set only
				// when sSkipCancelCheck is false.
				if(!sSkipCancelCheck){
					intent.putExtra("bCanceled", mSendCancel);
				}
				mContext.sendBroadcast(intent);
				if(mSendCancel)
					mSendCancel = false;
				getInstance().unsetManagerState(PrintStatus.USB_SENDING);
				initUSBData();
				break;
			}
			case BLUETOOTH_SEND_FAIL:
			{
				mBluetoothFileTransfer = null;
				if(AppUtil.bMemLog)Toast.makeText(mContext, "Bad response Bluetooth : " + msg.arg1, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("com.lge.media.lgpocketphoto.print.action.SEND_FAIL");
				if(mSendCancel){
					intent.putExtra("error_type", PrintManager.PRINT_SEND_CANCEL);
					mSendCancel = false;
				} else {
					intent.putExtra("error_type", msg.arg1);
				}

				mContext.sendBroadcast(intent);
				getInstance().unsetManagerState(PrintStatus.BLUETOOTH_SENDING);
				break;
			}
			// The printer accepted the values from setDevInfo. They are persisted only now, so a
			// refused set leaves the stored preferences unchanged.
			case USB_RESPONSE_SET_DEVINFO_OK:
			{
				SharedPreferences prefs = AppUtil.getPreferences();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("autotime_off", mAutoTime);
				editor.putInt("print_mode", mPrintMode);
				editor.commit();
				
				AppUtil.createToast(mContext, R.string.device_set_success, Toast.LENGTH_SHORT);
				AppUtil.showToast();
				break;
			}
			case USB_RESPONSE_SET_DEVINFO_NOK:
				AppUtil.createToast(mContext, R.string.device_set_fail, Toast.LENGTH_SHORT);
				AppUtil.showToast();
				break;
			case USB_SERVER_LISTENING:
				if(AppUtil.bMemLog)Toast.makeText(mContext, "Server listening...", Toast.LENGTH_SHORT).show();
				break;
			// Posted by ServerThread once a client connects to the loopback server. From here on,
			// send and the device-info calls use the USB path.
			case USB_SOCKET_CONNECTED:
				AppUtil.createToast(mContext, R.string.print_state_device_adb_connect, Toast.LENGTH_SHORT);
				AppUtil.showToast();
				mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.USB_CONNECTED"));
				setManagerState(PrintStatus.USB_CONNECTED);
				break;
			// The reader saw end of stream. A running send is failed, and USB_PLUGGED is set
			// before control drops into the reset below.
			case USB_CONNECTION_LOST:
				AppUtil.createToast(mContext, R.string.print_state_device_adb_connection_lost, Toast.LENGTH_SHORT);
				AppUtil.showToast();
				mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED"));
				if(hasManagerState(PrintStatus.USB_SENDING)){
					unsetManagerState(PrintStatus.USB_SENDING);
					mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.SEND_FAIL"));
				}
				setManagerState(PrintStatus.USB_PLUGGED);
				// falls through to reset the data and restart the server
			case USB_CONNECT_EXCEPTION:
				if(AppUtil.bMemLog)Toast.makeText(mContext, "Connected exception...", Toast.LENGTH_SHORT).show();
				// After the fall-through, USB_SENDING is already clear, so only USB_CONNECTED is
				// removed. Both paths end with the data reset and a server restart.
				if(hasManagerState(PrintStatus.USB_SENDING)){
					unsetManagerState(PrintStatus.USB_SENDING);
					mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.SEND_FAIL"));
					setManagerState(PrintStatus.USB_PLUGGED);
				} else if(hasManagerState(PrintStatus.USB_CONNECTED)){
					unsetManagerState(PrintStatus.USB_CONNECTED);
					setManagerState(PrintStatus.USB_PLUGGED);
				}
				initUSBData();
				restartUSBServer();
				break;
			case USB_SEND_PACKET:
			case USB_PACKET_RECEIVED:
			{
				// Runs after an ACK to the header and after each received-packet reply. If
				// mFileLen is 0, 0f/0f is NaN and the cast gives 0.
				int per = (int)(((float)mCurrentPosition / (float)mFileLen) * 100);
				if(mProgress != null)
					mProgress.setProgress(per);
				if(mUSBConnetedThread != null){
					// Example: a 40000-byte file goes out as packets of 16376, 16376 and 7248
					// bytes. Once mCurrentPosition reaches 40000, the next reply triggers the end
					// marker.
					if(mCurrentPosition < mFileLen){
						mUSBConnetedThread.sendPacket();
					} else {
						mUSBConnetedThread.sendEnd();
					}
				}
				break;
			}
			// When arg1 is 1, the transfer is stopped and dropped here. Otherwise the activity is
			// allowed to offer cancel.
			case BLUETOOTH_SEND_FIRST_PACKET:
				if(msg.arg1 == 1){
					mBluetoothFileTransfer.stopTransfer();
					mBluetoothFileTransfer = null;
					getInstance().unsetManagerState(PrintStatus.BLUETOOTH_SENDING);
				} else {
					if(mActivity != null)
						mActivity.enableCancel();
				}
				break;
			// Whichever connecting flag was set is replaced by BLUETOOTH_SENDING.
			case BLUETOOTH_SOCKET_CONNECTED:
				mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED"));
				if(getInstance().hasManagerState(PrintStatus.CONNECTING_PAIRED_DEVICE))
					getInstance().unsetManagerState(PrintStatus.CONNECTING_PAIRED_DEVICE);
				else if(getInstance().hasManagerState(PrintStatus.CONNECTING_BT_DEVICE))
					getInstance().unsetManagerState(PrintStatus.CONNECTING_BT_DEVICE);
				setManagerState(PrintStatus.BLUETOOTH_SENDING);
				break;
			// For a paired device, a failure with arg1 == 1 clears the flag without a broadcast.
			// Only the other branch drops the transfer object.
			case BLUETOOTH_SOCKET_CONNECT_FAIL:
				if(getInstance().hasManagerState(PrintStatus.CONNECTING_PAIRED_DEVICE)){
					if(msg.arg1 != 1){
						mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL"));
					}
					getInstance().unsetManagerState(PrintStatus.CONNECTING_PAIRED_DEVICE);
				} else if(getInstance().hasManagerState(PrintStatus.CONNECTING_BT_DEVICE)){
					mBluetoothFileTransfer = null;
					mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL"));
					getInstance().unsetManagerState(PrintStatus.CONNECTING_BT_DEVICE);
				}
				break;
			// A USB send is not stopped here. The next sendPacket or sendEnd writes
			// USB_PRINT_CANCEL instead of data or the end marker. A Bluetooth send is stopped at
			// once.
			case JOB_CANCEL:
			{
				if(hasManagerState(PrintStatus.USB_SENDING)){
					mSendCancel = true;
				} else if(hasManagerState(PrintStatus.BLUETOOTH_SENDING)){
					mSendCancel = true;
					mBluetoothFileTransfer.stopTransfer();
					mBluetoothFileTransfer = null;
					getInstance().unsetManagerState(PrintStatus.BLUETOOTH_SENDING);
				}
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Closing the connected socket and the server socket ends the blocked accept and reads in the
	 * two threads. Both references are cleared so startUSBServer can create a new server thread.
	 */
	public void stopUSBConnection(){
		if(mUSBConnetedThread != null){
			mUSBConnetedThread.cancel();
			mUSBConnetedThread = null;
		}
		if(mUSBServerThread != null){
			mUSBServerThread.cancel();
			mUSBServerThread = null;
		}
	}

	/**
	 * Acts only below JELLY_BEAN_MR1. On newer SDK levels, a lost connection is not followed by a
	 * new server.
	 */
	public void restartUSBServer(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			stopUSBConnection();
			startUSBServer();
		}
	}

	/**
	 * Resets the per-job counters and closes the file being sent. A close failure is only logged,
	 * and the counters are already zero by then.
	 */
	private void initUSBData(){
		try{
			mCurrentPosition 	=	0;
			mFileLen 			=	0;
			if(mUSBFileStream != null){
				mUSBFileStream.close();
				mUSBFileStream = null;
			}
		} catch(IOException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * True when any bit of val is set, not only when all of them are.
	 */
	public boolean hasManagerState(int val){
		return (mMangerState & val) != 0;
	}

	public void unsetManagerState(int val){
		mMangerState &= ~val;
	}

	public void setManagerState(int val){
		mMangerState |= val;
	}

	/**
	 * Every call replaces mContext, so broadcasts, toasts and device-info routing follow the
	 * latest caller. mActivity changes only when that caller is a PrintActivity.
	 */
	public static PrintManager getInstance(Context context){
		if(INSTANCE == null){
			INSTANCE = new PrintManager();
		}
		INSTANCE.init(context);
		return INSTANCE;
	}

	/**
	 * Leaves mContext unchanged, so the Context form must have run at least once before anything
	 * uses the context.
	 */
	public static PrintManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new PrintManager();
		}
		return INSTANCE;
	}

	/**
	 * Always returns true. The return value is not used by getInstance.
	 */
	private boolean init(Context context){
		mContext = context;
		if(mContext instanceof PrintActivity){
			mActivity = (PrintActivity)context;
		}

		return true;
	}

	public void setActivity(PrintActivity Activity){
		mActivity = Activity;
	}

	/**
	 * Does nothing unless send or sendBluetooth has already created mBluetoothFileTransfer. A null
	 * mac keeps the address that object already has.
	 */
	public void blueToothSend(String mac, boolean bPaired){
		if(mBluetoothFileTransfer != null){
			if(mac != null)
				mBluetoothFileTransfer.setMacAddr(mac);
			mBluetoothFileTransfer.startTransfer(bPaired);

			if(mActivity != null){
				ProgressBar progress = (ProgressBar)mActivity.findViewById(R.id.idProgressBar);
				mProgress = new PrintProgressAsync(progress, (TextView)mActivity.findViewById(R.id.idSendStateProgress));
				mProgress.execute();
			}
		}
	}
	
	public void blueToothSend(boolean bPaired){
		blueToothSend(null, bPaired);
	}

	/**
	 * Builds a transfer for a known address and only runs checkBluetooth. The transfer itself
	 * starts later through blueToothSend.
	 */
	public void sendBluetooth(Uri dstUri, String mac){
		mBluetoothFileTransfer = new BluetoothFileTransfer(mContext, mac, dstUri, mHandler);
		mBluetoothFileTransfer.checkBluetooth();
	}

	/**
	 * USB is used when a connection exists. A call made while a USB send is running is ignored.
	 * Without USB, a new Bluetooth transfer replaces any earlier one.
	 */
	public void send(Uri dstUri, String path){
		if(hasManagerState(PrintStatus.USB_CONNECTED)){
			if(mUSBConnetedThread != null){
				if(!hasManagerState(PrintStatus.USB_SENDING)){
					mUSBConnetedThread.sendStatus(path);
					if(AppUtil.bMemLog)Toast.makeText(mContext, "USB TRANSFER", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			mBluetoothFileTransfer = new BluetoothFileTransfer(mContext, dstUri, mHandler);
			mBluetoothFileTransfer.checkBluetooth();
			if(AppUtil.bMemLog)Toast.makeText(mContext, "BT TRANSFER", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts a thread only when none is recorded. A finished ServerThread stays recorded until
	 * stopUSBConnection clears it.
	 */
	public void startUSBServer(){
		if(mUSBServerThread == null){
			mUSBServerThread = new ServerThread();
			mUSBServerThread.start();
		}
	}

	/**
	 * Compares the first dst.length bytes. src must be at least that long, which holds for the
	 * 1024-byte read buffer.
	 */
	private boolean compareBytes(byte[] dst, byte[] src){
		for(int i = 0; i< dst.length ; i++){
			if(dst[i] != src[i])
				return false;
		}
		return true;
	}

	/**
	 * Posts the cancel instead of setting the flag directly, so it is handled in order with the
	 * transfer messages on the handler's thread.
	 */
	public void cancel(){
		mHandler.obtainMessage(JOB_CANCEL).sendToTarget();
	}

	/**
	 * These three calls do nothing when no Bluetooth transfer object exists.
	 */
	public void cancelBT_Connecting(){
		if(mBluetoothFileTransfer != null)
			mBluetoothFileTransfer.cancelBT_Connecting();
	}

	public void cancelBT_Search(){
		if(mBluetoothFileTransfer != null)
			mBluetoothFileTransfer.cancelBT_Search();
	}

	public void startBT_Discovery(){
		if(mBluetoothFileTransfer != null)
			mBluetoothFileTransfer.startDiscovery();
	}

	//////////////            DEVICE INFORMATION

	public void getDeviceInformation(){
		// Sends the request only on an idle USB connection. The reply reaches the activity through
		// the reader's device-info branch.
		if(hasManagerState(PrintStatus.USB_CONNECTED)){
			if(mUSBConnetedThread != null){
				if(!hasManagerState(PrintStatus.USB_SENDING)){
					mUSBConnetedThread.getDevInfo();
					if(AppUtil.bMemLog)Toast.makeText(mContext, "GET DEVICE INFO", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Same guard as getDeviceInformation. The printer's OK or NOK reply is handled by mHandler.
	 */
	public void setDeviceInformation(){
		if(hasManagerState(PrintStatus.USB_CONNECTED)){
			if(mUSBConnetedThread != null){
				if(!hasManagerState(PrintStatus.USB_SENDING)){
					mUSBConnetedThread.setDevInfo();
					if(AppUtil.bMemLog)Toast.makeText(mContext, "SET DEVICE INFO", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Accepts exactly one loopback connection, passes it to a new ConnectedThread and closes the
	 * server socket, so another client needs a restart.
	 */
	public class ServerThread extends Thread{
		@Override
		public void run() {
			// If a server socket is already open, this thread exits without doing anything.
			if(mUSBServerSock == null){
				try {
					mUSBServerSock = new ServerSocket(38400, 0, InetAddress.getByName("127.0.0.1"));
					mUSBServerSock.setSoTimeout(0);
					mHandler.obtainMessage(USB_SERVER_LISTENING).sendToTarget();
					// mUSBServerThread already refers to this thread, so this call starts nothing
					// unless stopUSBConnection has cleared the field in the meantime.
					PrintManager.getInstance().startUSBServer();
					if(mUSBServerSock != null){
						if(!mUSBServerSock.isClosed()){
							// Blocks with no timeout because setSoTimeout(0) was applied. cancel
							// unblocks it by closing the socket, which lands in the catch.
							Socket mUSBSocket = mUSBServerSock.accept();
							if(mUSBSocket != null){
								mHandler.obtainMessage(USB_SOCKET_CONNECTED).sendToTarget();
								mUSBConnetedThread = new ConnectedThread(mUSBSocket);
								mUSBConnetedThread.start();
								// The socket is rechecked because cancel may have closed it and
								// set it to null while accept was running.
								if(mUSBServerSock != null){
									if(!mUSBServerSock.isClosed()){
										mUSBServerSock.close();
									}
								}
								mUSBServerSock = null;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Closing the server socket is the only way to stop a blocked accept.
		 */
		public void cancel(){
			try {
				if(mUSBServerSock != null){
					mUSBServerSock.close();
					mUSBServerSock = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Owns the accepted socket. Its run method reads replies and posts them as codes, and its send
	 * methods are called from mHandler to write requests.
	 */
	public class ConnectedThread extends Thread{
		private Socket mSocket;
		private InputStream mInput;
		private OutputStream mOutput;
		private String mPath;
		/**
		 * One read fills this buffer, and every pattern check runs against its leading bytes.
		 */
		byte[] info_pkt = new byte[1024];

		/**
		 * If the stream lookups fail, the error is only logged. sendStatus, getDevInfo and
		 * setDevInfo look the streams up again before each write.
		 */
		public ConnectedThread(Socket sock){
			mSocket = sock;
			try {
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// a read error is logged and reading starts over
			while(true){
				try {
					while(true){
						// A negative count means the peer closed the stream. The thread ends after
						// posting USB_CONNECTION_LOST, and the handler then restarts the server.
						int r = mInput.read(info_pkt);
						if(r < 0){
							//socket connect ERROR
							mHandler.obtainMessage(USB_CONNECTION_LOST).sendToTarget();
							return;
						}
						// Each read is matched against one pattern at a time, and the first match
						// decides the message. A buffer that matches nothing becomes
						// USB_UNKNOWN_RESPONSE, which the handler treats as an error.
						if(compareBytes(USB_RESPONSE_ACK, info_pkt)){
							mHandler.obtainMessage(USB_SEND_PACKET).sendToTarget();
						} else if(compareBytes(USB_RESPONSE_NACK, info_pkt)){
							mHandler.obtainMessage(USB_SEND_FAIL).sendToTarget();
						} else if(compareBytes(USB_RESPONSE_STATUS_CANCEL, info_pkt)){
							mHandler.obtainMessage(PRINT_SEND_CANCEL).sendToTarget();
						} else if(compareBytes(USB_RESPONSE_STATUS_RECEIVE_END_OK, info_pkt)){
							// When cancel checking is on, a requested cancel turns a successful
							// end into PRINT_SEND_CANCEL.
							if(!sSkipCancelCheck){
								if(mSendCancel){
									mHandler.obtainMessage(PRINT_SEND_CANCEL).sendToTarget();
								} else {
									mHandler.obtainMessage(USB_SEND_COMPLETE).sendToTarget();
								}
							} else {
								mHandler.obtainMessage(USB_SEND_COMPLETE).sendToTarget();
							}
						} else if(compareBytes(USB_RESPONSE_STATUS_RECEIVE_END_NOK, info_pkt)){
							mHandler.obtainMessage(USB_SEND_FAIL).sendToTarget();
						} else if(compareBytes(USB_RESPONSE_PACKET_RECEIVED, info_pkt)){
							mHandler.obtainMessage(USB_PACKET_RECEIVED).sendToTarget();
						} else if((info_pkt[0] == 0x1b && info_pkt[1] == 0x01 && info_pkt[2] == 0x02 && info_pkt[3] == 0x00) ||
								(info_pkt[0] == 0x1b && info_pkt[1] == 0x01 && info_pkt[2] == 0x00 && info_pkt[3] == 0x00)				
								)
						{
							// Status replies start with either of the two prefixes above and carry
							// the state in byte 8. Values above 0x0c post nothing.
							switch(info_pkt[8]){
							case 0x00:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_READY_IDLE).sendToTarget();
								break;
							case 0x01:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_BUSY).sendToTarget();
								break;
							case 0x02:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_JAM).sendToTarget();
								break;
							case 0x03:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_EMPTY).sendToTarget();
								break;
							case 0x04:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_WRONG_PAPER).sendToTarget();
								break;
							case 0x05:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_DATA_ERROR).sendToTarget();
								break;
							case 0x06:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_COVER_OPEN).sendToTarget();
								break;
							case 0x07:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_SYSTEM_ERROR).sendToTarget();
								break;
							case 0x08:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_BATTERY_LOW).sendToTarget();
								break;
							case 0x09:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_BATTERY_FAULT).sendToTarget();
								break;
							case 0x0a:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_HIGH_TEMPERATURE).sendToTarget();
								break;
							case 0x0b:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_LOW_TEMPERATURE).sendToTarget();
								break;
							case 0x0c:
								mHandler.obtainMessage(USB_RESPONSE_TARGET_COOLING_MODE).sendToTarget();
								break;
							default:
								break;
							}
						} else if(compareBytes(USB_RESPONSE_DEVICE_INFO, info_pkt)){
							// The reader's own buffer is passed as obj with what 0, but only when
							// the current context is one of these two activities. Otherwise the
							// reply is dropped.
							if(mContext instanceof SettingActivity){
								((SettingActivity)mContext).mHandler.obtainMessage(0, info_pkt).sendToTarget();
							} else if(mContext instanceof FrameViewActivity){
								((FrameViewActivity)mContext).mHandler.obtainMessage(0, info_pkt).sendToTarget();
							}
						} else if(compareBytes(USB_RESPONSE_SET_DEVICE_INFO_OK, info_pkt)){
							mHandler.obtainMessage(USB_RESPONSE_SET_DEVINFO_OK).sendToTarget();
						} else if(compareBytes(USB_RESPONSE_SET_DEVICE_INFO_NOK, info_pkt)){
							mHandler.obtainMessage(USB_RESPONSE_SET_DEVINFO_NOK).sendToTarget();
						} else {
							mHandler.obtainMessage(USB_UNKNOWN_RESPONSE).sendToTarget();
						}	

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Closing the socket makes a pending read throw. That exception is caught inside run.
		 */
		public void cancel(){
			try {
				if(mSocket != null){
					mSocket.close();
					mSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Big-endian: the most significant byte comes first. For example, 40000 (0x00009C40) gives
		 * {0x00, 0x00, 0x9C, 0x40}.
		 */
		public byte[] intToByteArray(int value){
			byte[] b = new byte[4];
			for(int i = 0 ; i < 4 ; i++){
				int offset = (b.length - 1 - i) * 8;
				b[i] = (byte)((value >>> offset) & 0xff);
			}
			return b;
		}

		/**
		 * The sending flag is set before the request goes out, so further send calls are ignored
		 * until the job ends. The path is kept for sendHeader.
		 */
		public void sendStatus(String path){
			try {
				setManagerState(PrintStatus.USB_SENDING);
				mPath = path;
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();

				DataOutputStream os	 = new DataOutputStream(mOutput);

				os.write(USB_GET_STATUS);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called once mCurrentPosition has reached mFileLen. A pending cancel replaces the end
		 * marker with the cancel packet.
		 */
		public void sendEnd(){
			try {
				if(mSendCancel){
					mUSBOutputStream.write(USB_PRINT_CANCEL);
					mUSBOutputStream.flush();
				} else {
					mUSBOutputStream.write(USB_DATA_END);
					mUSBOutputStream.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Packet layout: bytes 0 to 3 are fixed, bytes 4 to 7 hold the big-endian payload count,
		 * and the file bytes start at offset 8. Only c + 8 bytes are written, so the last packet
		 * is shorter.
		 */
		public void sendPacket(){
			byte[] filebuffer =  new byte[USB_PACKET_LENGTH];
			try{
				if(!mSendCancel){
					if(mUSBFileStream != null && mUSBOutputStream != null){
						filebuffer[0] = 0x1b;
						filebuffer[1] = 0x00;
						filebuffer[2] = 0x01;
						filebuffer[3] = 0x01;

						// Reads at most 16376 bytes. It may return fewer, and the length field
						// uses the actual count.
						int c = mUSBFileStream.read(filebuffer, 8, USB_PACKET_LENGTH - 8);

						byte[] byteLength = intToByteArray(c);
						filebuffer[4] = byteLength[0];
						filebuffer[5] = byteLength[1];
						filebuffer[6] = byteLength[2];
						filebuffer[7] = byteLength[3];

						mUSBOutputStream.write(filebuffer, 0, c + 8);
						mUSBOutputStream.flush();
						// Counts only file bytes, not the header, so progress and the end test
						// compare against the file length.
						mCurrentPosition += c;
					}
				} else {
					// A cancel is sent instead of data. The printer's reply to it comes back
					// through the reader.
					mUSBOutputStream.write(USB_PRINT_CANCEL);
					mUSBOutputStream.flush();
				}
			} catch(IOException e){
				e.printStackTrace();
			}
		}

		/**
		 * Runs after the printer reports ready. It writes the job start with the file length,
		 * opens the file for sendPacket, and starts the progress display.
		 */
		public void sendHeader(){
			try{
				File file = new File(mPath);

				// The cast keeps the low 32 bits of the length, and those same bits are both the
				// counter limit and the header value.
				mFileLen = (int) file.length();

				mUSBOutputStream = new DataOutputStream(mOutput);

				byte[] byteLength = intToByteArray(mFileLen);

				// Writes the length into bytes 8 to 11 of the shared static request array. Each
				// job overwrites the previous job's length.
				System.arraycopy(byteLength, 0, USB_JOB_START, 8, byteLength.length);

				mUSBOutputStream.write(USB_JOB_START);
				mUSBOutputStream.flush();

				// The file is opened after the header is written. The first data packet waits for
				// the printer's ACK, so the stream exists by then.
				mUSBFileStream = new DataInputStream(new FileInputStream(file));
				if(mActivity != null){
					ProgressBar progress = (ProgressBar)mActivity.findViewById(R.id.idProgressBar);
					mProgress = new PrintProgressAsync(progress, (TextView)mActivity.findViewById(R.id.idSendStateProgress));
					mProgress.execute();
				}
			} catch(IOException e){
				e.printStackTrace();
			}
		}

		/**
		 * Only writes the request. The reply is recognised by the reader and forwarded to the
		 * settings or frame activity handler.
		 */
		public void getDevInfo(){
			try {
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();

				DataOutputStream os	 = new DataOutputStream(mOutput);

				os.write(USB_GET_DEVICE_INFO);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Packs the three static settings into one byte, writes it into the shared request array
		 * and sends it.
		 */
		public void setDevInfo(){
			try {
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();

				DataOutputStream os	 = new DataOutputStream(mOutput);

				// Bits 4 and 5 hold mAutoExposure, bits 2 and 3 hold mAutoTime, and bits 0 and 1
				// hold mPrintMode. Each value is masked to two bits. For example, 1, 2 and 3 give
				// 0x10 | 0x08 | 0x03 = 0x1B, and a print mode of 5 is sent as 1.
				byte mode = (byte)((mAutoExposure << 4) & 0x30);
				mode |= (byte)((mAutoTime << 2) & 0x0C);
				mode |= (byte)(mPrintMode & 0x03);

				USB_SET_DEVICE_INFO[8] = mode;

				os.write(USB_SET_DEVICE_INFO);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
