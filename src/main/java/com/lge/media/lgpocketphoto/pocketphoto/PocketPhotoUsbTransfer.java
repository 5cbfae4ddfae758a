/*
 * Runs a loopback TCP server on port 38400 and, once one client connects, exchanges framed command
 * packets with it to send a photo file and to read or write device settings. The AsyncTask step
 * only starts a ServerThread. That thread accepts a single socket, hands it to a ConnectedThread
 * and closes the listener. The ConnectedThread turns each response it reads into a Handler
 * message. The outer send methods forward to that thread in the order sendStatus, sendHeader,
 * sendPacket, sendEnd, sharing the outer stream, progress and cancel fields across threads.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.Utils;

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

public class PocketPhotoUsbTransfer extends AsyncTask<Void, Integer, Void> {

	/**
	 * Size of a whole data packet including its 8-byte header, so each packet carries at most
	 * 16376 file bytes.
	 */
	private static final int USB_PACKET_LENGTH = 16384;

	private ServerThread mUSBServerThread = null;
	private ConnectedThread mUSBConnetedThread = null;
	/**
	 * Opened by sendHeader over the file at mPath, and closed and cleared by init.
	 */
	private DataInputStream mUSBFileStream = null;
	/**
	 * Created by sendHeader. sendPacket and sendEnd write through it, so sendHeader must have run
	 * first.
	 */
	private DataOutputStream mUSBOutputStream;
	private Context mContext;
	/**
	 * File bytes written so far, reported together with mFileLen in each USB_SEND_PACKET progress
	 * message.
	 */
	private int mCurrentPosition = 0;
	private int mFileLen = 0;
	/**
	 * Set by cancelTransfer and read by sendPacket and sendEnd, which then send the cancel
	 * command. It is cleared by init or by a cancel status response.
	 */
	private boolean mSendCancel = false;
	private Handler mHandler;

	// When true, a successful receive end is reported as complete without checking for a pending cancel
	public static boolean sSkipCancelCheck = true;
	
	public PocketPhotoUsbTransfer(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Resets the per-transfer state so progress restarts at zero with no pending cancel. An
	 * IOException on close is only printed.
	 */
	public void init() {
		try {
			mSendCancel = false;
			mCurrentPosition = 0;
			mFileLen = 0;
			if (mUSBFileStream != null) {
				mUSBFileStream.close();
				mUSBFileStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * AsyncTask allows execute only once per instance, so a second start throws
	 * IllegalStateException.
	 */
	public void start() throws Exception {
		this.execute();
	}

	/**
	 * Closing the connected socket first makes its blocked read fail, so that thread posts
	 * USB_CONNECTION_LOST. Closing the listener then ends a blocked accept with an IOException.
	 */
	public void stop() {
		if (mUSBConnetedThread != null) {
			mUSBConnetedThread.cancel();
			mUSBConnetedThread = null;
		}
		if (mUSBServerThread != null) {
			mUSBServerThread.cancel();
			mUSBServerThread = null;
		}
	}

	/**
	 * Calls doInBackground directly on the caller's thread instead of execute. Since stop cleared
	 * mUSBServerThread, this starts a fresh ServerThread.
	 */
	public void restart() {
		stop();
		try {
			doInBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Returns true if the response starts with all bytes of the given array */

	private boolean compareBytes(byte[] byteArray, byte[] response) {
		// Only the first byteArray.length bytes of response are checked, so trailing bytes are
		// ignored and response must be at least that long.
		for (int i = 0; i < byteArray.length; i++) {
			if (byteArray[i] != response[i])
				return false;
		}
		return true;
	}

	/**
	 * Accepts exactly one client per run. A later connection needs a new ServerThread.
	 */
	public class ServerThread extends Thread {
		private ServerSocket mUSBServerSock = null;

		public ServerThread(Handler handler) {
			// The inner class has no handler field of its own, so this overwrites the outer
			// mHandler.
			mHandler = handler;
		}

		public void run() {
			if (mUSBServerSock == null) {

				try {
					// Binds to loopback only. A backlog of 0 lets the system use its default, and
					// timeout 0 makes accept wait indefinitely.
					mUSBServerSock = new ServerSocket(38400, 0, InetAddress.getByName("127.0.0.1"));
					mUSBServerSock.setSoTimeout(0);
					mHandler.obtainMessage(PocketPhotoManager.USB_SERVER_LISTENING).sendToTarget();

					if (mUSBServerSock != null && mUSBServerSock.isClosed() == false) {
						Socket accept_socket = mUSBServerSock.accept();
						DialogUtils.showToast("ServerThread mUSBServerSock accept: " + accept_socket);

						if (accept_socket != null) {
							mHandler.obtainMessage(PocketPhotoManager.USB_SOCKET_CONNECTED).sendToTarget();

							// Stored in the outer field so the facade methods and stop can reach
							// it.
							mUSBConnetedThread = new ConnectedThread(accept_socket);
							mUSBConnetedThread.start();

							// Closing the listener after the first client refuses any further
							// connections.
							if (mUSBServerSock != null && mUSBServerSock.isClosed() == false)
								mUSBServerSock.close();
							mUSBServerSock = null;
						}

					}
				} catch (IOException e) {
					// Also reached when cancel closes the listener during accept, which ends this
					// thread.
					e.printStackTrace();
					DialogUtils.showToast("ServerThread mUSBServerSock IOException");
				}
			}
		}

		public void cancel() {
			try {
				if (mUSBServerSock != null) {
					mUSBServerSock.close();
					mUSBServerSock = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class ConnectedThread extends Thread {
		private Socket mSocket;
		private InputStream mInput;
		private OutputStream mOutput;

		private String mPath;

		/**
		 * The same buffer is reused for every read, and a response is recognised only by its
		 * leading bytes.
		 */
		byte[] info_pkt = new byte[1024];

		/**
		 * If getting the streams fails, they stay null.
		 */
		public ConnectedThread(Socket socket) {
			mSocket = socket;
			try {
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// Each read is treated as one response. End of stream or an IOException leaves the
			// loop and posts USB_CONNECTION_LOST.
			while (true) {
				try {
					if (mInput.read(info_pkt) < 0) {
						break;
					}
					// The first matching prefix wins, so the order of these checks decides which
					// message is sent.
					if (compareBytes(PocketPhotoManager.USB_RESPONSE_ACK, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_SEND_PACKET).sendToTarget();
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_NACK, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, PocketPhotoManager.Error.UNKNOWN)
								.sendToTarget();
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_STATUS_CANCEL, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, PocketPhotoManager.Error.PRINT_CANCEL)
								.sendToTarget();
						// Clears the flag once the peer confirms the cancel, so the next transfer
						// is not cancelled.
						mSendCancel = false;
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_STATUS_RECEIVE_END_OK, info_pkt)) {
						// Only when sSkipCancelCheck is false is a receive end after
						// cancelTransfer reported as PRINT_CANCEL.
						if (!sSkipCancelCheck) {
							if (mSendCancel) {
								mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, PocketPhotoManager.Error.PRINT_CANCEL)
										.sendToTarget();
							} else {
								mHandler.obtainMessage(PocketPhotoManager.USB_SEND_COMPLETE).sendToTarget();
							}
						} else {
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_COMPLETE).sendToTarget();
						}
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_STATUS_RECEIVE_END_NOK, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL,
								PocketPhotoManager.Error.UNKNOWN).sendToTarget();
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_PACKET_RECEIVED, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_PACKET_RECEIVED).sendToTarget();
					} else if ((info_pkt[0] == 0x1b && info_pkt[1] == 0x01 && info_pkt[2] == 0x02 && info_pkt[3] == 0x00)
							|| (info_pkt[0] == 0x1b && info_pkt[1] == 0x01 && info_pkt[2] == 0x00 && info_pkt[3] == 0x00)) {
						// Printer status code: 0 is ready, 1..13 are reported as errors with the same code
						switch (info_pkt[8]) {
						// Status packets are matched by their four header bytes, with byte 2
						// either 0x02 or 0x00. Any byte-8 value outside 0..13, including negatives
						// since byte is signed, posts nothing.
						case 0:
							mHandler.obtainMessage(PocketPhotoManager.USB_RESPONSE_TARGET_READY_IDLE).sendToTarget();
							break;
						case 1:
							// The code travels in msg.obj as a boxed Integer, not as a
							// PocketPhotoManager.Error value.
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 1).sendToTarget();
							break;
						case 2:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 2).sendToTarget();
							break;
						case 3:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 3).sendToTarget();
							break;
						case 4:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 4).sendToTarget();
							break;
						case 5:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 5).sendToTarget();
							break;
						case 6:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 6).sendToTarget();
							break;
						case 7:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 7).sendToTarget();
							break;
						case 8:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 8).sendToTarget();
							break;
						case 9:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 9).sendToTarget();
							break;
						case 10:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 10).sendToTarget();
							break;
						case 11:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 11).sendToTarget();
							break;
						case 12:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 12).sendToTarget();
							break;
						case 13:
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, 13).sendToTarget();
							break;
						}
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_DEVICE_INFO, info_pkt)) {
						// The whole 1024-byte buffer is passed, and the next read overwrites that
						// same array.
						mHandler.obtainMessage(PocketPhotoManager.USB_RESPONSE_SET_DEVINFO_OK, info_pkt).sendToTarget();
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_SET_DEVICE_INFO_OK, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_RESPONSE_SET_DEVINFO_OK).sendToTarget();
					} else if (compareBytes(PocketPhotoManager.USB_RESPONSE_SET_DEVICE_INFO_NOK, info_pkt)) {
						mHandler.obtainMessage(PocketPhotoManager.USB_RESPONSE_SET_DEVINFO_NOK).sendToTarget();
					} else {
						// Any response not matched above is reported as a failure with UNKNOWN.
						mHandler.obtainMessage(PocketPhotoManager.USB_SEND_FAIL, PocketPhotoManager.Error.UNKNOWN)
								.sendToTarget();
					}

				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			mHandler.obtainMessage(PocketPhotoManager.USB_CONNECTION_LOST).sendToTarget();
		}

		/**
		 * Closing the socket also unblocks the read in run.
		 */
		public void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sets USB_SENDING, which blocks getDeviceInformation and setDeviceInformation. It also
		 * stores the path that sendHeader opens.
		 */
		public void sendStatus(String path) {
			try {
				PocketPhotoManager.getInstance().setManagerState(PocketPhotoManager.Status.USB_SENDING);
				mPath = path;
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
				DataOutputStream dos = new DataOutputStream(mOutput);
				dos.write(PocketPhotoManager.USB_GET_STATUS);
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends the cancel command instead of data end if cancelTransfer was called.
		 */
		public void sendEnd() {
			try {
				if (mSendCancel) {
					mUSBOutputStream.write(PocketPhotoManager.USB_PRINT_CANCEL);
					mUSBOutputStream.flush();
				} else {
					mUSBOutputStream.write(PocketPhotoManager.USB_DATA_END);
					mUSBOutputStream.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends the whole file in one call rather than one packet per acknowledgement, stopping
		 * when the file read returns -1. When every read fills the buffer, a 40000-byte file goes
		 * as payloads of 16376, 16376 and 7248, with progress 16376, 32752 and 40000 of 40000.
		 */
		public void sendPacket() {
			while (true) {

				try {
					byte[] cBuffer = new byte[USB_PACKET_LENGTH];
					if (mSendCancel) {
						mUSBOutputStream.write(PocketPhotoManager.USB_PRINT_CANCEL);
						mUSBOutputStream.flush();
					} else {
						if (mUSBFileStream != null && mUSBOutputStream != null) {
							// 8-byte packet header: command bytes followed by the payload length
							cBuffer[0] = 0x1b;
							cBuffer[1] = 0x00;
							cBuffer[2] = 0x01;
							cBuffer[3] = 0x01;
							// The payload goes after the 8-byte header. A read may return fewer
							// bytes than requested.
							int len = mUSBFileStream.read(cBuffer, 8,
									USB_PACKET_LENGTH - 8);
							if (len < 0)
								break;

							// Header bytes 4..7 hold this packet's payload length, not the file
							// length.
							byte[] len_byte = Utils.intToByteArray(len, 4);

							cBuffer[4] = len_byte[0];
							cBuffer[5] = len_byte[1];
							cBuffer[6] = len_byte[2];
							cBuffer[7] = len_byte[3];

							// Writes only the header plus the bytes actually read, so the last
							// packet is shorter.
							mUSBOutputStream.write(cBuffer, 0, len + 8);
							mUSBOutputStream.flush();
							mCurrentPosition = mCurrentPosition + len;
							mHandler.obtainMessage(PocketPhotoManager.USB_SEND_PACKET, mCurrentPosition,
									mFileLen).sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Needs mPath from sendStatus. The file length is cast to int and stored in mFileLen for
		 * progress reporting.
		 */
		public void sendHeader() {
			try {
				File file = new File(mPath);
				mFileLen = (int) file.length();
				mUSBOutputStream = new DataOutputStream(mOutput);

				byte[] len_byte = Utils.intToByteArray(mFileLen, 4);
				// Writes the length into bytes 8..11 of the shared static array in place, so the
				// value persists there for later jobs.
				System.arraycopy(len_byte, 0, PocketPhotoManager.USB_JOB_START, 8, len_byte.length);
				
				mUSBOutputStream.write(PocketPhotoManager.USB_JOB_START);
				mUSBOutputStream.flush();

				FileInputStream fileStream = new FileInputStream(file);
				mUSBFileStream = new DataInputStream(fileStream);

				// Progress 0 of mFileLen marks the start, before any packet is written.
				mHandler.obtainMessage(PocketPhotoManager.USB_SEND_PACKET, 0, mFileLen).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only writes the request. The reply arrives through run as a device-info response.
		 */
		public void getDevInfo() {
			try {
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
				DataOutputStream dos = new DataOutputStream(mOutput);
				dos.write(PocketPhotoManager.USB_GET_DEVICE_INFO);
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Packs three settings into byte 8 of the shared USB_SET_DEVICE_INFO array: auto exposure
		 * in bits 4..5, timeout code in bits 2..3 and print mode in bits 0..1.
		 */
		public void setDevInfo() {
			try {
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
				DataOutputStream dos = new DataOutputStream(mOutput);

				// Shift then mask keeps only the low two bits of the exposure value, so 1 becomes
				// 0x10 and 5 also becomes 0x10.
				byte cleaningNumber = (byte) (PocketPhotoDoc.getInstance().getPreferencesAutoExposure()<<4 & 0x30);

				// AutoTimeoff
				int AutoTimeoff = PocketPhotoDoc.getInstance().getPreferencesAutotimeOff();
				// Maps the timeout preference to codes 0..3. Any other value passes through
				// unchanged and is then masked.
				if (AutoTimeoff == PocketPhotoManager.TIMEOUT_OFF)
					AutoTimeoff = 0x00;
				else if (AutoTimeoff == PocketPhotoManager.TIMEOUT_3MIN)
					AutoTimeoff = 0x01;
				else if (AutoTimeoff == PocketPhotoManager.TIMEOUT_5MIN)
					AutoTimeoff = 0x02;
				else if (AutoTimeoff == PocketPhotoManager.TIMEOUT_10MIN)
					AutoTimeoff = 0x03;
				
				// For example, TIMEOUT_5MIN maps to 2 and becomes 0x08.
				AutoTimeoff = ((AutoTimeoff << 2) & 0x000C);
				byte AutoTimeoff_byte = (byte) AutoTimeoff;

				int PrintMode = PocketPhotoDoc.getInstance().getPreferencesPrintMode();
				byte PrintMode_byte = (byte) (PrintMode & 0x0003);

				// For example, exposure 1, five minutes and print mode 2 give 0x10 | 0x08 | 0x02 =
				// 0x1A.
				byte status = cleaningNumber;
				status |= AutoTimeoff_byte;
				status |= PrintMode_byte;
				PocketPhotoManager.USB_SET_DEVICE_INFO[8] = status;
				dos.write(PocketPhotoManager.USB_SET_DEVICE_INFO);
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only starts the server thread if none exists and returns at once. Listening and the transfer
	 * run on that thread and its ConnectedThread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		if (mUSBServerThread == null) {
			mUSBServerThread = new ServerThread(mHandler);
			mUSBServerThread.start();
		}
		return null;
	}

	/**
	 * These forwarding methods do nothing until a client has connected.
	 */
	public void sendStatus(String path) {
		if (mUSBConnetedThread != null) {
			mUSBConnetedThread.sendStatus(path);
		}
	}

	public void sendHeader() {
		if (mUSBConnetedThread != null) {
			mUSBConnetedThread.sendHeader();
		}
	}
	
	public void sendPacket() {
		if (mUSBConnetedThread != null) {
			mUSBConnetedThread.sendPacket();
		}	
	}

	public void sendEnd() {
		if (mUSBConnetedThread != null) {
			mUSBConnetedThread.sendEnd();
		}
	}
	

	/**
	 * Takes effect at the next sendPacket iteration or at sendEnd.
	 */
	public void cancelTransfer() {
		mSendCancel = true;
	}

	/**
	 * Sends the request only while USB is connected, a connection thread exists and no transfer
	 * has set USB_SENDING.
	 */
	public void getDeviceInformation() {

		if (PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)) {
			if (mUSBConnetedThread != null) {
				if (!PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_SENDING)) {
					mUSBConnetedThread.getDevInfo();
				}
			}
		}
	}

	/**
	 * Uses the same guard as getDeviceInformation, so settings are never written during a
	 * transfer.
	 */
	public void setDeviceInformation() {

		if (PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)) {
			if (mUSBConnetedThread != null) {
				if (!PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_SENDING)) {
					mUSBConnetedThread.setDevInfo();
				}
			}
		}
	}
}
