/*
 * Runs one print job: it checks and previews an image, converts it to a temporary file when the
 * format needs that, passes it to the shared PrintManager, and then shows a result alert and a
 * print animation before closing. onCreate reads the intent extras and sets bReady and bJpg to
 * decide whether the file can be sent as is. It also wires the fit toggles, the copy counter and
 * the buttons, and registers one receiver for the print actions. Results come back as broadcasts,
 * and the receiver turns them into alerts through sendCompleteState or sendFailState. The
 * PrintManager singleton keeps the state flags that onKeyDown, the cancel button and the lifecycle
 * methods read, along with the static print mode and copy count. mHandler carries decode results
 * from the background loader to the main thread.
 */
package com.lge.media.lgpocketphoto.print;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.template.OutputWorker;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.pocketphoto.JNILIB;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 프린트 설정을 제어하고 프린터를 인식 및 출력, 출력 페이지 애니메이션을 설정한다.
 */
public class PrintActivity extends Activity
{

    /**
     * Action names matched by mReceiver. onCreate registers filters for seven of these plus
     * ACTION_SCREEN_OFF, so DESTROY, USB_CONNECTED, USB_DISCONNECTED, BT_DEVICE_FOUNDED and LAUNCH
     * never reach this activity's receiver.
     */
    public static final String ACTION_DESTROY                         = "com.lge.media.lgpocketphoto.print.action.DESTROY";
    public static final String ACTION_SEND_COMPLETED                  = "com.lge.media.lgpocketphoto.print.action.SEND_COMPLETED";
    public static final String ACTION_SEND_FAIL                       = "com.lge.media.lgpocketphoto.print.action.SEND_FAIL";
    public static final String ACTION_USB_CONNECTED                   = "com.lge.media.lgpocketphoto.print.action.USB_CONNECTED";
    public static final String ACTION_USB_DISCONNECTED                = "com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED";
    public static final String ACTION_BLUETOOTH_DEVICE_FOUNDED        = "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_FOUNDED";
    public static final String ACTION_BLUETOOTH_DEVICE_CONNECTED       = "com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED";
    public static final String ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL    = "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL";
    public static final String ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL    = "com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL";
    public static final String ACTION_BLUETOOTH_DEVICE_SELECT         = "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_SELECT";
    public static final String ACTION_LAUNCH                          = "com.lge.media.lgpocketphoto.print.action.LAUNCH";
    public static final String ACTION_LAUNCH_SETTING                  = "com.lge.media.lgpocketphoto.print.action.LAUNCH_SETTING";
    /**
     * This is the platform's screen-off action; the receiver only logs it.
     */
    public static final String ACTION_SCREEN_OFF                      = "android.intent.action.SCREEN_OFF";

    public static List<String> DEVICE_ADDRESS=new ArrayList<String>();
    public static List<String> DEVICE_NAME=new ArrayList<String>();

    /**
     * Display time in milliseconds for the paper jam alert; every other failure alert stays for
     * 2000 ms.
     */
    private static final int PRINT_SHOW_MESSAGE_TIME = 5000;
    private LinearLayout        mPrint_count;
    /**
     * True once mPath names a file that can be sent: either a JPEG/svc that needs no conversion,
     * or the temporary file written by convertFile. The confirm button and onResume check it
     * before printing.
     */
    public boolean bReady;
    /**
     * True only when the original JPEG is sent without conversion; the shake-triggered print in
     * onResume also requires it.
     */
    public boolean bJpg;

    BluetoothAdapter mBluetoothAdapter;
    NFCManager nfcManager;
    ArrayAdapter<String> paired_list_adapter;
    ProgressBar scan_progress;
    int paired_device_count=0;
    int select_item=0;

    // === finish program ====================================================
    boolean isDestroy = false;
    /**
     * Created in onCreate as a bright-screen lock, acquired through keepScreenOn(true) when a send
     * starts, and released in onPause and onDestroy. It stays null if onCreate returns on a
     * restored state.
     */
    protected PowerManager.WakeLock mWakeLock=null;
    // === print setting =====================================================
    private ViewSwitcher mPrintViewSwitcher;
    /**
     * Path of the file to print. It is replaced by mHiddenPath, or by the temporary file name once
     * convertFile succeeds.
     */
    private String mPath=null;
    /**
     * Passed to PrintManager with the path; after conversion it is rebuilt from the new file name.
     */
    private Uri mUri=null;
    /**
     * Target Bluetooth address. When set, send uses sendBluetooth, and printing starts on its own
     * as soon as the file is ready.
     */
    private String mMac=null;
    /**
     * When set, the preview decode and size check are skipped, mPath takes this value, and a
     * successful send finishes without the animation.
     */
    private String mHiddenPath=null;
    /**
     * Rotation in degrees for the preview. 0 means automatic: landscape bitmaps are turned 270
     * degrees.
     */
    private int mOri=0;
    /**
     * Read from the intent. onResume starts one print when the file is ready and is a JPEG, then
     * clears the flag.
     */
    public boolean mShaking=false;
    /**
     * The state alert currently on screen. The delayed runnable, onPause and onDestroy each
     * dismiss it and set it to null.
     */
    private Dialog mDialog=null;
    private View mPrintSettingView=null;
    /**
     * Set by any answer to the USB debugging prompt. onResume then checks the ADB setting again
     * and finishes if it is still off.
     */
    private boolean m_bADBset=false;

    // === print setting =====================================================
    private OutputWorker mOutput=new OutputWorker();
    /**
     * Reset to 0 whenever a device list arrives.
     */
    private int devIdx=-1;

    // === Preview ===========================================================
    private ImageView mIimageView=null;
    /**
     * Preview bitmap decoded on the background thread and shown by mHandler; recycled in
     * onDestroy.
     */
    private Bitmap mBitmap=null;

    // === Toggle Button =====================================================
    private ViewGroup mPrintToggleButton;
    /**
     * A mutually exclusive pair. The checked box is disabled so that tapping it cannot clear both.
     */
    private CheckBox mImageFull ;
    private CheckBox mPaperFull ;

    /**
     * These keep the copy count between 1 and 2.
     */
    private Button mMinusBtn=null;
    private Button mPlusBtn=null;

    // === screen off ===
    private boolean isPause=false;

    /**
     * One receiver handles every registered action. It runs on the main thread, so it can change
     * views and show dialogs directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("PrintActivity", "BroadcastReceiver action: " + action);

            // A completed send that was not canceled shows the success alert, which leads on to
            // the print animation. A canceled send finishes at once without an alert.
            if (ACTION_SEND_COMPLETED.equals(action)) {

                boolean bCanceled = intent.getBooleanExtra("bCanceled", false);

                if( !bCanceled )
                {
                    sendCompleteState(true, null);
                }
                else
                {
                    finish();   // finish without alert for canceling case..
                }
            } else if( ACTION_BLUETOOTH_DEVICE_CONNECTED.equals(action) ) {

                // Removes the overlay view tagged "alert" once the device is connected.
                removeAlert();
            } else if( ACTION_LAUNCH_SETTING.equals(action) ) {

                // A positive answer opens Bluetooth settings first. Every answer ends the
                // activity, including a null tag, which means the dialog closed without a button.
                AlertWorker.showAlertYesNo(PrintActivity.this, R.string.print_bt_setting, new AlertWorker.OnAlertListener() {

                    @Override
                    public void onClick(Object tag) {

                        if( tag == null ) {
                            finish();
                        } else {
                            int button = (Integer)tag;
                            if( button == DialogInterface.BUTTON_POSITIVE ) {
                                launchBTsetting();
                                finish();
                            } else {
                                finish();
                            }
                        }

                    }
                });
            } else if(ACTION_SEND_FAIL.equals(action)) {
                // A missing extra gives 0, which sendFailState shows as the cancel message.
                int error = intent.getIntExtra("error_type", 0);
                sendFailState(error);
            } else if( ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL.equals(action) ) {
                // The alert's callback closes the activity.
                removeAlert();
                AlertWorker.showAlertToast(PrintActivity.this, R.string.print_device_connect_fail, new AlertWorker.OnAlertListener() {
                    @Override
                    public void onClick(Object tag) {
                        finish();
                    }
                });
            } else if( ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL.equals(action) ) {
                removeAlert();

                // AppUtil.checkModel picks the dialog. One variant offers the system Bluetooth
                // settings; the other offers to search again.
                if (AppUtil.checkModel() ) {
                        AlertWorker.showAlertYesNo(PrintActivity.this, R.string.print_paired_device_connect_fail_launch_setting, new AlertWorker.OnAlertListener() {

                        @Override
                        public void onClick(Object tag) {

                            if( tag == null ) {
                                finish();
                            } else {
                                int button = (Integer)tag;
                                if( button == DialogInterface.BUTTON_POSITIVE ) {
                                    launchBTsetting();
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                        }
                    });
                } else {
                    AlertWorker.showAlertYesNo(PrintActivity.this, R.string.print_paired_device_connect_fail, new AlertWorker.OnAlertListener() {

                        @Override
                        public void onClick(Object tag) {

                            if( tag == null ) {
                                finish();
                            } else {
                                int button = (Integer)tag;
                                // The retry leaves the activity open. It starts discovery if the
                                // adapter is on, and otherwise asks the transfer object to check
                                // Bluetooth.
                                if( button == DialogInterface.BUTTON_POSITIVE ) {
                                    // === Check Bluetooth On/Off ===
                                    if( PrintManager.getInstance().mBluetoothFileTransfer.mBtAdapter.getState() == BluetoothAdapter.STATE_ON ) {
                                        PrintManager.getInstance().startBT_Discovery();
                                    } else {
                                        PrintManager.getInstance().mBluetoothFileTransfer.checkBluetooth();
                                    }
                                } else {
                                    finish();   // cancel
                                }
                            }
                        }
                    });
                }

            }
            else if( action.equalsIgnoreCase(ACTION_BLUETOOTH_DEVICE_SELECT) ) {
                // dev_list and dev_name are parallel lists, so index i in both refers to the same
                // device.
                devIdx = 0;

                ArrayList<String> devList=intent.getStringArrayListExtra("dev_list");
                ArrayList<String> devName=intent.getStringArrayListExtra("dev_name");
                boolean bPair=intent.getBooleanExtra("paired_device", false);

                // For paired lists, the address saved as latest_mac is moved to index 0, because
                // only index 0 is used below. Example: [A,B,C] with C matching becomes [C,B,A],
                // and the names are swapped the same way.
                if( bPair ) {

                    Context cont = AppUtil.getContext();
                    if( cont != null ) {

                        SharedPreferences pref = cont.getSharedPreferences("preferences", Activity.MODE_PRIVATE );
                        if( pref != null ) {

                            String latest_mac = pref.getString("latest_mac", null);
                            if( latest_mac != null ) {

                                // move the most recently used device to the front
                                String temp;
                                int index;
                                for( String item : devList ) {
                                    // Each entry is uppercased before the substring test, so a
                                    // latest_mac with lowercase letters never matches.
                                    if( item.toUpperCase().contains(latest_mac) ) {

                                        // === Swap DEVICE_ADDRESS ===
                                        index = devList.indexOf(item);

                                        // The name at the found index is saved before both lists
                                        // swap it with index 0. Only set is called, never add or
                                        // remove, and the loop breaks right away, so changing
                                        // devList inside the for-each loop is allowed.
                                        temp = devName.get(index);
                                        devList.set(index, devList.get(0));
                                        devList.set(0, item);

                                        // === Swap DEVICE_NAME ===
                                        devName.set(index, devName.get(0));
                                        devName.set(0, temp);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Passing zero-length arrays makes toArray allocate arrays of the right size.
                // dev_list must hold at least one entry, because element 0 is read without a
                // check.
                String[] items_org={};
                String[] ss ={};
                items_org = devList.toArray(items_org);
                ss = devName.toArray(ss);

                // Sends to the first address, using the flag that says whether the list came from
                // paired devices.
                PrintManager.getInstance(PrintActivity.this).blueToothSend(items_org[0], bPair );
            }

            else if( action.equalsIgnoreCase( ACTION_SCREEN_OFF ) )
            {
                Log.e("PrintActivity","ACTION_SCREEN_OFF");
            }
        }
    };

    /**
     * Back does nothing while a search, connection or transfer flag is set, or while SEND_COMPLETE
     * covers the closing alert and animation. This keeps the user from leaving part way through;
     * any other key gets default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.e("PrintActivity","keyCode: " + keyCode );

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.BLUETOOTH_SEARCHING) ||
                        PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.CONNECTING_PAIRED_DEVICE) ||
                        PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.CONNECTING_BT_DEVICE) ||
                        PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_SENDING) ||
                        PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.SEND_COMPLETE) ||
                        PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.BLUETOOTH_SENDING)) {
                    // Do Nothing
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the progress panel (child 1), resets the state texts and takes the wake lock, locks
     * the settings, then sends. It is called from the confirm button, from the convertFile
     * callback when mMac is set, from onCreate for a ready JPEG with a mac or hidden path, and
     * from onResume for a shake.
     */
    public void processPrint()
    {
        ViewSwitcher printBottomSwitcher=(ViewSwitcher)findViewById(R.id.idPrintBottomSwitcher);
        printBottomSwitcher.setDisplayedChild(1);
        sendInitState();
        setPrintSettingEnable(false);
        send();
    }

    /**
     * Rotates about the centre with filtering. On success the source is recycled and the new
     * bitmap returned; for example, 400x300 turned 270 degrees becomes 300x400. A degree of 0 or a
     * null bitmap returns the input unchanged, OutOfMemoryError returns the unrotated input, and
     * other runtime errors return null.
     */
    public Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError e) {
                // We have no memory to rotate. Return the original bitmap.
            }
            catch (RuntimeException e)
            {
                return null;
            }
        }
        return b;
    }

    /**
     * Runs setPreviewImage off the main thread. Results go through mHandler, which was created
     * with the activity and so handles its messages on the main thread.
     */
    private class ImageLoadAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params)
        {
            // edit_print is passed through so the handler uses FIT_XY for edited images.
            setPreviewImage( getIntent().getBooleanExtra("edit_print", false) );

            return null;
        }
    }

    /**
     * Message 3 means out of memory and message 1 means an unsupported format (decode returned
     * null). Message 2 means the preview is ready, with arg1 set to 1 for edited images. mHandler
     * is checked for null because onDestroy clears it while this task may still be running.
     */
    private void setPreviewImage(boolean bEdit)
    {
        try
        {
            mBitmap=decodeFile(mPath);
        }
        catch (OutOfMemoryError e)
        {
            if(mHandler!=null)
            {
                mHandler.obtainMessage(3).sendToTarget();
            }
            return;
        }

        if(mBitmap==null)
        {
            if(mHandler!=null)
            {
                mHandler.obtainMessage(1).sendToTarget();
            }

        }
        else
        {
            // An explicit orientation rotates by mOri. Otherwise a landscape image such as
            // 4000x3000 is turned 270 degrees to 3000x4000, so the preview is portrait.
            if(mOri!=0)
            {
                mBitmap=rotate(mBitmap, mOri );
            }
            else
            {
                int width  = mBitmap.getWidth();
                int height = mBitmap.getHeight();
                if( width > height )
                    mBitmap=rotate(mBitmap, 270 );
            }
            if(mHandler!=null)
            {
                mHandler.obtainMessage(2, bEdit ? 1:0, 0 ).sendToTarget();
            }
         }
    }

    /**
     * Decodes in two passes. The first reads only the bounds; the second decodes scaled down by
     * the image's longest side divided by the display's shortest side, using integer division.
     */
    private Bitmap decodeFile( String filePath )
    {
        // 1,2. Option 생성하고 outwidth/ outheight
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        // 3. Display Size 계산하기
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Example: on a 1080x1920 display the base is 1080, so a 4000x3000 image gets 4000/1080 =
        // 3. The decoder rounds this down to a power of two, giving 2.
        int base_resolution = (dm.widthPixels>dm.heightPixels) ? dm.heightPixels:dm.widthPixels;

        // Asks for a collection before each decode pass to leave as much heap as possible for the
        // large allocation.
        System.gc();
        BitmapFactory.decodeFile(mPath, options);

        // 4. Density 계산하기
        int outWidht = options.outWidth;
        int outHeight = options.outHeight;
        int out_resolution = (outWidht>outHeight) ? outWidht:outHeight;
        // The ternary avoids dividing by zero. A result of 0 or 1, for example an image smaller
        // than the display, decodes at full size.
        options.inSampleSize = (base_resolution==0) ? 0 : out_resolution/base_resolution;

        options.inJustDecodeBounds = false;
        System.gc();

        // 5. decodeFile() call!
        return BitmapFactory.decodeFile(mPath, options);
    }

    /**
     * Message codes: 0 means the file is too large, 1 an unsupported format, 2 the preview is
     * ready, and 3 memory ran out. Codes 0, 1 and 3 end in a failure alert and then finish.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what==0)
            {
                sendFailState(PrintManager.EXCESS_FILE_SIZE_LIMIT);
            }
            else if(msg.what==1)
            {
                sendFailState(PrintManager.UNSUPPORTED_IMAGE_FORMAT);
            }
            else if(msg.what==2)
            {
                // The scale type follows the saved print_mode: 0 uses CENTER_CROP (paper fit) and
                // 1 uses FIT_CENTER (image fit), the same mapping the toggle listener uses. Edited
                // images use FIT_XY, and any other mode keeps the layout's scale type.
                int print_mode=0;
                Context cont = AppUtil.getContext();
                if( cont != null ) {
                    SharedPreferences pref = cont.getSharedPreferences("preferences", Activity.MODE_PRIVATE );
                    if( pref != null ) {
                        print_mode = pref.getInt("print_mode",0);
                    }
                }

                if(msg.arg1 == 1)
                {
                    mIimageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else if(print_mode==0)
                {
                    mIimageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else if(print_mode==1)
                {
                    mIimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                mIimageView.setImageBitmap(mBitmap);
            }
            else if(msg.what==3)
            {
                sendFailState( PrintManager.EXCESS_MEMORY_OVER );
            }
        }
    };


    /**
     * mMac is tested first, so a Bluetooth address wins even when a hidden path is set. A hidden
     * path is sent with a null URI; a normal file is sent with both its URI and path.
     */
    private void send()
    {
        if(mMac!=null)
        {
            PrintManager.getInstance(this).sendBluetooth( mUri, mMac);
        }
        else if(mHiddenPath!=null)
        {
            PrintManager.getInstance(this).send(null, mPath);
        }
        else
        {
            PrintManager.getInstance(this).send( mUri, mPath );
        }
    }

    /**
     * Acquires the wake lock, clears the state line, enables cancel, and sets the progress line to
     * the progress string formatted with 0.
     */
    void sendInitState()
    {
        // === keep screen on ===
        keepScreenOn(true);

        TextView tv = (TextView)findViewById(R.id.idSendState);
        tv.setText(null);

        Button btn = (Button)findViewById(R.id.idCancel);
        btn.setEnabled(true);

        tv = (TextView)findViewById(R.id.idSendStateProgress);
        tv.setText(AppUtil.getString(R.string.print_state_progress, 0));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimenPixel(R.dimen.progress_popup_item_font));
    }

    /**
     * Shows the connect-failure message for 2 s. Because bSuccess is false, the alert then clears
     * SEND_COMPLETE and finishes.
     */
    private void deviceConnectFail()
    {
        int nPopupTime = 2000;
        ViewGroup v = (ViewGroup)getLayoutInflater().inflate(R.layout.dialog_print_abnormal, null);
        TextView tf = (TextView)v.findViewById(R.id.idText);
        String errorMessage=getString(R.string.print_state_connect_fail);
        tf.setText(errorMessage);

        showPrintStateAlert(v, false, nPopupTime);
    }

    /**
     * Maps an error code to a message and shows the abnormal layout. A code not listed leaves the
     * message null, so the alert text is empty. bSuccess is false, so after the delay the activity
     * finishes.
     */
    void sendFailState(int error)
    {
        int nPopupTime = 2000;

        String errorMessage=null;
        switch(error)
        {
        // 0 is the default when the broadcast carries no error_type, and it is shown as a cancel.
        case 0:
        case PrintManager.PRINT_SEND_CANCEL:
            errorMessage=getString(R.string.print_state_cancel);
            break;

        case PrintManager.USB_RESPONSE_TARGET_BUSY:
            errorMessage=getString(R.string.print_state_busy);
            break;

        case PrintManager.USB_RESPONSE_TARGET_JAM:
            // A paper jam keeps its alert up for 5 s instead of 2 s.
            nPopupTime = PRINT_SHOW_MESSAGE_TIME;
            errorMessage=getString(R.string.print_state_jam);
            break;

        case PrintManager.USB_RESPONSE_TARGET_EMPTY:
            errorMessage=getString(R.string.print_state_empty);
            break;

        case PrintManager.USB_RESPONSE_TARGET_WRONG_PAPER:
            errorMessage=getString(R.string.print_state_wrong_paper);
            break;

        case PrintManager.USB_RESPONSE_TARGET_DATA_ERROR:
            errorMessage=getString(R.string.print_state_data_error);

            break;
        case PrintManager.USB_RESPONSE_TARGET_COVER_OPEN:
            errorMessage=getString(R.string.print_state_cover_open);
            break;

        case PrintManager.USB_RESPONSE_TARGET_SYSTEM_ERROR:
            errorMessage=getString(R.string.print_state_system_error);
            break;

        case PrintManager.USB_RESPONSE_TARGET_BATTERY_LOW:
            errorMessage=getString(R.string.print_state_low_battery);
            break;

        case PrintManager.USB_RESPONSE_TARGET_BATTERY_FAULT:
            errorMessage=getString(R.string.print_state_fault_battery);
            break;

        case PrintManager.USB_RESPONSE_TARGET_HIGH_TEMPERATURE:
            errorMessage=AppUtil.getString(R.string.print_state_high_temperature);
            break;

        case PrintManager.USB_RESPONSE_TARGET_LOW_TEMPERATURE:
            errorMessage=AppUtil.getString(R.string.print_state_low_temperature);
            break;


        case PrintManager.UNSUPPORTED_IMAGE_FORMAT:
            errorMessage=getString(R.string.print_state_unsupported_format);
            break;

        case PrintManager.EXCESS_FILE_SIZE_LIMIT:
            errorMessage=getString(R.string.print_state_excess_file_size);
            break;

        case PrintManager.USB_SEND_FAIL:
            errorMessage=getString(R.string.print_state_fail);
            break;

        case PrintManager.USB_UNKNOWN_RESPONSE:
            errorMessage=getString(R.string.print_state_unknown);
            break;

        case PrintManager.EXCESS_MEMORY_OVER:
            errorMessage=AppUtil.getString(R.string.print_state_memory_over);
            break;

        case PrintManager.USB_RESPONSE_TARGET_COOLING_MODE:
            errorMessage=AppUtil.getString(R.string.print_state_cooling_mode);
            break;
        }

        // The progress line shows the cancel string for every error, while the alert carries the
        // specific message.
        TextView tf =(TextView)findViewById( R.id.idSendStateProgress );
        tf.setText(R.string.print_state_cancel);
        tf.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimenPixel(R.dimen.progress_popup_item_font));

        Button btn = (Button)findViewById( R.id.idCancel );
        btn.setEnabled(false);

        ViewGroup v = (ViewGroup)getLayoutInflater().inflate(R.layout.dialog_print_abnormal, null);
        showPrintStateAlertWrapper(v, false, errorMessage,nPopupTime);

        Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(1000);
    }

    /**
     * Shows the completion layout for 2 s and vibrates for 1 s. When bSuccess is true and there is
     * no hidden path, the print animation follows.
     */
    void sendCompleteState(boolean bSuccess, String message)
    {
        Button btn = (Button)findViewById( R.id.idCancel );
        btn.setEnabled(false);

        ViewGroup v = (ViewGroup)getLayoutInflater().inflate(R.layout.dialog_print_complete, null);

        showPrintStateAlert(v, bSuccess, 2000);

        // === Vibration ===
        Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(1000);
    }

    private void showPrintStateAlert(View v, final boolean bSuccess, int time) {

        // SEND_COMPLETE is set next, so the back key is ignored until the delayed step clears it.
        mDialog=new AlertWorker.AlertDlg(this, R.style.Theme_Dialog);
        mDialog.setContentView(v);
        mDialog.show();

        // === change status to dismiss start ===
        PrintManager.getInstance().setManagerState(PrintManager.PrintStatus.SEND_COMPLETE);

        // After time ms the dialog is dismissed. On success with no hidden path, startDevicePrint
        // takes over and keeps SEND_COMPLETE until the animation ends; otherwise the flag is
        // cleared and the activity finishes.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // onDestroy sets isDestroy first, so a runnable that fires after teardown touches
                // neither the views nor finish.
                if( !isDestroy )
                {
                    try {
                        if(mDialog!=null)
                        {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (bSuccess && (mHiddenPath == null) )
                        {
                            startDevicePrint();
                        }
                        else
                        {
                            // === change status to dismiss finish ===
                            PrintManager.getInstance().unsetManagerState(PrintManager.PrintStatus.SEND_COMPLETE);
                            finish();
                        }
                    } catch(NullPointerException e) {
                        // === Dialog is destroyed! ====
                        PrintManager.getInstance().unsetManagerState(PrintManager.PrintStatus.SEND_COMPLETE);
                    }
                }
            }
        }, time );
    }

    /**
     * Shows the animation page (child 1) and clears the image so the AnimationDrawable background
     * shows. After 5 s it stops the animation, clears SEND_COMPLETE and finishes.
     */
    private void startDevicePrint()
    {
        if(mPrintViewSwitcher!=null)
        {
            mPrintViewSwitcher.setDisplayedChild(1);
            ImageView printAniView = (ImageView) mPrintViewSwitcher.findViewById(R.id.imageView1);
            printAniView.setImageBitmap(null);
            // The layout must give imageView1 an animation-list background, or this cast throws.
            final AnimationDrawable mailAnimation= (AnimationDrawable) printAniView.getBackground();

            // start is posted to the view's queue so it runs after the view is attached and laid
            // out.
            printAniView.post(new Runnable() {
                @Override
                public void run() {
                    if(mailAnimation!=null)
                    {
                        mailAnimation.start();
                    }
                }
            });

            Handler printHandler = new Handler();
            printHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( !isDestroy )
                    {
                        if( mailAnimation != null && mailAnimation.isRunning() )
                            mailAnimation.stop();

                        // === change status to dismiss finish ===
                        PrintManager.getInstance().unsetManagerState(PrintManager.PrintStatus.SEND_COMPLETE);
                        finish();
                    }
                }
            }, 5000);
        }
    }


    /**
     * Puts the message into the layout's idText view before showing the alert.
     */
    private void showPrintStateAlertWrapper(View v, boolean bSuccess, String val, int time)
    {
        // === input message..
        TextView tf = (TextView)v.findViewById(R.id.idText);
        tf.setText(val);

        showPrintStateAlert(v, bSuccess, time);
    }

    /**
     * Opens the system Bluetooth settings screen using its action string.
     */
    public void launchBTsetting()
    {
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        startActivity(intent);
    }
     /**
      * Cancel is disabled after each cancel request so it cannot be sent twice.
      */
     public void disableCancel()
    {
        Button btn = (Button)findViewById( R.id.idCancel );

        btn.setEnabled(false);
    }

    public void enableCancel()
    {
        Button btn = (Button)findViewById( R.id.idCancel );
        btn.setEnabled(true);
    }

    /**
     * Removes the child tagged "alert" from idLayout and clears any colour filter on the preview
     * image. Nothing happens if no such child is present.
     */
    void removeAlert()
    {
        RelativeLayout v = (RelativeLayout)findViewById(R.id.idLayout);
        if( v != null )
        {
            LinearLayout alert = (LinearLayout) v.findViewWithTag("alert");
            if( alert != null )
            {
                v.removeView(alert);

                ImageView normalView = (ImageView)findViewById(R.id.idImage);
                normalView.clearColorFilter();
            }
        }
    }


    /**
     * Decodes a scaled bitmap and saves it with OutputWorker.saveTemp. On success mPath and mUri
     * point to the temporary file and bReady becomes true. A null decode returns quietly, which
     * leaves bReady false, so confirm does nothing.
     */
    public void convertFile()
    {
        Bitmap bitmap = null;
        try {
            bitmap = decodeFile(mPath);
            if(bitmap==null)
            {
                return;
            }
        }
        catch (OutOfMemoryError e)
        {
            mHandler.obtainMessage(3).sendToTarget();
            return;
        }

        // A final copy lets the callback recycle the bitmap after saveTemp has finished with it.
        final Bitmap recycleBitmap=bitmap;

        mOutput.saveTemp(this, bitmap, R.string.activity_detail_working_tempsave, new OutputWorker.OnOutputListener() {

            @Override
            public void onOutput(String fileName) {

                recycleBitmap.recycle();
                // A null file name means the save failed; the OK alert closes the activity.
                if (fileName == null)
                {
                    AlertWorker.showAlertOK(PrintActivity.this, R.string.activity_detail_msg_save_fail, new AlertWorker.OnAlertListener() {

                        @Override
                        public void onClick(Object tag) {
                            finish();
                        }
                    });
                }
                else
                {
                    bReady=true;
                    mPath=fileName;
                    mUri = Uri.fromFile(new File(fileName));

                    // Only a Bluetooth target prints on its own here; other cases wait for the
                    // confirm button.
                    if(mMac!=null)
                    {
                        processPrint();
                    }
                }
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers with PrintManager so it can reach this activity. onPause clears this and
        // onResume sets it again.
        PrintManager.getInstance().setActivity(this);

        // A saved "pause" flag means the system recreated the activity, and the job is not
        // resumed. An interrupted Bluetooth send has its flag cleared and the adapter turned off,
        // then the activity finishes. isPause makes onDestroy skip unregistering, because this
        // instance never registered.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("pause"))
        {
            isPause=true;

            if(savedInstanceState.getBoolean("bluetooth"))
            {
                PrintManager.getInstance().unsetManagerState(PrintManager.PrintStatus.BLUETOOTH_SENDING);
                BluetoothAdapter bluetooth_adapter = null;

                bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth_adapter != null)
                    bluetooth_adapter.disable();
            }
            finish();
            return;
        }

        PowerManager power_manager = (PowerManager) getSystemService(POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on a little longer after release, so it does not go
        // dark the moment a send ends.
        mWakeLock = power_manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");

        setContentView(R.layout.activity_print_view);
        nfcManager=new NFCManager(this);

        // Asks for a 32-bit window with dithering to render the preview.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        // The extras are image_data, img_uri, mac, shaking, hidden_path and orientations. At least
        // one of image_data or hidden_path must be present.
        mPath=getIntent().getStringExtra("image_data");
        mUri=getIntent().getParcelableExtra("img_uri");
        mMac=getIntent().getStringExtra("mac");

        mShaking = getIntent().getBooleanExtra("shaking",false);

        mHiddenPath=getIntent().getStringExtra("hidden_path");

        mOri=getIntent().getIntExtra("orientations", 0 );

        mPrintViewSwitcher=(ViewSwitcher)findViewById(R.id.idPrintViewSwitcher);

        mIimageView = (ImageView) findViewById(R.id.idImage);

        // With no path, the memory failure alert is shown and setup stops before the buttons and
        // receivers are wired. onDestroy's unregister then throws IllegalArgumentException, which
        // it catches.
        if(mPath==null && mHiddenPath==null)
        {
            if(mHandler!=null)
            {
                mHandler.obtainMessage(3).sendToTarget();
            }
            return;
        }

        if(mHiddenPath==null)
        {
            File file=new File(mPath);
            if(file==null)
            {
                if(mHandler!=null)
                {
                    mHandler.obtainMessage(3).sendToTarget();
                }
                return;
            }
            // Size in whole megabytes using integer division: a 10.5 MB file gives 10 and is
            // rejected, while 9.99 MB gives 9 and passes.
            long mega_size=file.length()/1048576;
            if(mega_size>=10)
            {
                if(mHandler!=null)
                {
                    mHandler.obtainMessage(0).sendToTarget();
                }
                return;
            }

            // The preview decode runs only for normal paths; a hidden path shows no preview.
            new ImageLoadAsync().execute();
        }
        else
        {
          	mPath=mHiddenPath;
        }
        // Text after the last dot. With no dot, lastIndexOf returns -1 and the whole path is used.
        String ext=mPath.substring(mPath.lastIndexOf(".")+1);

        // Prompts for USB debugging only when the USB-plugged flag is set and ADB is off.
        checkADB_Enable();

        if(ext.toLowerCase().contains("jpg") || ext.toLowerCase().contains("jpeg") || ext.toLowerCase().contains("svc"))
        {
        	JNILIB mJNILIB=new JNILIB();
            // A result of -3 sends the file through convertFile. Any other result treats it as
            // printable as is.
            if(mJNILIB.isProgressive(mPath)==-3)
            {
                bReady=false;
                bJpg=false;
                convertFile();
            }
            else
            {
            	bReady=true;
                bJpg=true;
                // Prints at once only for a Bluetooth target or a hidden path; otherwise it waits
                // for confirm.
                if(mMac!=null|| mHiddenPath!=null)
                {
                    processPrint();
                }
            }
        }
        else
        {
            // Any extension other than jpg, jpeg or svc is converted.
            bReady=false;
            convertFile();
        }

        mPrintSettingView = findViewById(R.id.idPrintSetting);

        boolean isEditPrint = getIntent().getBooleanExtra("edit_print", false);

        // Init Toggle Button
        mPrintToggleButton = (ViewGroup) findViewById(R.id.idPrintToggleButton);

        // Checking one box unchecks the other and disables itself. It also stores the mode in
        // PrintManager.mTempPrintMode (1 means FIT_CENTER, 0 means CENTER_CROP) and updates the
        // preview. The nested setChecked(false) calls re-enter this listener with isChecked false
        // and are ignored.
        final CompoundButton.OnCheckedChangeListener nToggleCheckListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch( buttonView.getId() ) {
                    case R.id.idImageFull :
                        if( isChecked ) {
                            mImageFull.setChecked(true);
                            mPaperFull.setChecked(false);
                            mImageFull.setEnabled(false);
                            mPaperFull.setEnabled(true);
                             PrintManager.mTempPrintMode=1;
                            mIimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        break;
                    case R.id.idPaperFull :
                        if( isChecked ) {
                            mImageFull.setChecked(false);
                            mPaperFull.setChecked(true);
                            mImageFull.setEnabled(true);
                            mPaperFull.setEnabled(false);
                            PrintManager.mTempPrintMode=0;
                            mIimageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        break;
                }
            }
        };

        mImageFull = (CheckBox) mPrintToggleButton.findViewById(R.id.idImageFull);
        mPaperFull = (CheckBox) mPrintToggleButton.findViewById(R.id.idPaperFull);
        mImageFull.setOnCheckedChangeListener(nToggleCheckListener);
        mPaperFull.setOnCheckedChangeListener(nToggleCheckListener);


        // Edited prints hide the fit toggle.
        if( isEditPrint ) {
            mPrintToggleButton.setVisibility(View.INVISIBLE);
        }
       // === Print Setting ===
       boolean print_setting = false;
       SharedPreferences pref = getSharedPreferences("preferences", Activity.MODE_PRIVATE );
       if (pref != null) {
            print_setting = pref.getBoolean("print_setting", false);
       }

       // When print_setting is off, both the toggle and the copy counter are hidden.
       if(print_setting == false) {
           mPrintToggleButton.setVisibility(View.INVISIBLE);
           mPrint_count = (LinearLayout) findViewById(R.id.idPrintCount);
           mPrint_count.setVisibility(View.INVISIBLE);
       }

        // Setting the checks fires the listener, which disables the checked box and applies the
        // matching scale type. A mode other than 0 or 1 leaves both boxes as the layout sets them.
        PrintManager.mTempPrintMode=AppUtil.getPrintMode();
        if(PrintManager.mTempPrintMode == 1) {
            mImageFull.setChecked(true);
            mPaperFull.setChecked(false);
        } else if(PrintManager.mTempPrintMode==0) {
            mImageFull.setChecked(false);
            mPaperFull.setChecked(true);
        }
        // The copy count resets to 1 on each launch, so minus starts disabled.
        PrintManager.mMultiple=1;

        mMinusBtn = (Button)findViewById(R.id.idMinus);
        mMinusBtn.setEnabled(false);
        mPlusBtn =(Button)findViewById(R.id.idPlus);

        mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from idCount's text, so that text must hold an integer.
                // Example: "2" minus one gives 1, which disables minus and enables plus.
                String str =((TextView)findViewById(R.id.idCount)).getText().toString();
                int count=Integer.parseInt(str);
                count--;
                if (count <= 1) {
                    count = 1;
                    mMinusBtn.setEnabled(false);
                }
                if(count < 2) mPlusBtn.setEnabled(true);
                ((TextView)findViewById(R.id.idCount)).setText(Integer.toString(count));
                PrintManager.mMultiple = count;

            }
        });
        mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "1" plus one gives 2, which enables minus; 2 is the limit, so plus is
                // disabled.
                String str =((TextView)findViewById(R.id.idCount)).getText().toString();
                int count=Integer.parseInt(str);
                count++;
                if (count > 1) {
                    mMinusBtn.setEnabled(true);
                }
                if (count >= 2) {
                    count = 2;
                    mPlusBtn.setEnabled(false);
                }
                ((TextView)findViewById(R.id.idCount)).setText(Integer.toString(count));
                PrintManager.mMultiple = count;

            }
        });

        // Confirm does nothing until bReady is true.
        Button btnConfirm = (Button)findViewById(R.id.idConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do print
                if(bReady)
                {
                    processPrint();
                }
            }
        });

        Button btnFailConfirm = (Button)findViewById(R.id.idFailConfirm);
        btnFailConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish activity
                finish();
            }
        });

        // Numeric state flags choose the cancel path. 8 cancels the search; 16 or 32 cancel
        // connecting; 4 or 64 cancel the transfer and unlock the settings. With none of these set,
        // the activity just closes.
        Button btnCancel = (Button)findViewById(R.id.idCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel printing

                if( PrintManager.getInstance().hasManagerState( 8 ) ) {
                    Log.e("PrintActivity","Cancel case 1");
                    PrintManager.getInstance().cancelBT_Search();
                    disableCancel();
                } else if ( PrintManager.getInstance().hasManagerState( 16 ) ||
                            PrintManager.getInstance().hasManagerState( 32 ) ) {
                    Log.e("PrintActivity","Cancel case 2");
                    PrintManager.getInstance().cancelBT_Connecting();
                    disableCancel();
                } else if ( PrintManager.getInstance().hasManagerState( 4 ) ||
                            PrintManager.getInstance().hasManagerState( 64 ) ) {
                    Log.e("PrintActivity","Cancel case 3");
                    PrintManager.getInstance().cancel();
                    disableCancel();
                    setPrintSettingEnable(true);
                } else {
                    finish();
                }
            }
        });

        // === Receiver Setting ===
        IntentFilter intentFilter = new IntentFilter(PrintActivity.ACTION_SEND_COMPLETED);
        // Every filter registers the same mReceiver, one action per filter.
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_BLUETOOTH_DEVICE_CONNECTED);
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_LAUNCH_SETTING);
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_SEND_FAIL);
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_BLUETOOTH_DEVICE_SELECT);
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL);
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL);
        registerAppReceiver(intentFilter);

        intentFilter = new IntentFilter(PrintActivity.ACTION_SCREEN_OFF);
        registerAppReceiver(intentFilter);

    }

    /**
     * From API 33 a flag argument is available. RECEIVER_NOT_EXPORTED keeps other apps from
     * delivering these actions to the receiver.
     */
    private void registerAppReceiver(IntentFilter intentFilter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Returns true only when it changes the lock's state. The isHeld checks keep acquire and
     * release paired, because the lock counts references by default and is acquired without a
     * timeout.
     */
    public boolean keepScreenOn(boolean bEnable)
    {
        if(bEnable)
        {
            if(mWakeLock != null && !mWakeLock.isHeld())
            {
                mWakeLock.acquire();
                return true;
            }
        }
        else
        {
            if(mWakeLock != null && mWakeLock.isHeld())
            {
                mWakeLock.release();
                return true;
            }
        }

        return false;
    }

    /**
     * Disabling dims the settings panel to 40% opacity. Both fit toggles and both count buttons
     * are set to the same enabled state.
     */
    public void setPrintSettingEnable( boolean enable )
    {
        CheckBox imgFitToggle   = (CheckBox)findViewById(R.id.idImageFull);
        CheckBox paperFitToggle = (CheckBox)findViewById(R.id.idPaperFull);

        Button plusBtn = (Button)findViewById(R.id.idPlus);
        Button minusBtn = (Button)findViewById(R.id.idMinus);

        float alpha = 0.4f;

        if( enable )
            alpha = 1.0f;

        AppUtil.setAlpha(findViewById(R.id.idPrintSetting), alpha);

        imgFitToggle.setEnabled(enable);
        paperFitToggle.setEnabled(enable);
        minusBtn.setEnabled(enable);
        plusBtn.setEnabled(enable);
    }

    /**
     * Any answer sets m_bADBset. A positive answer opens the developer settings screen by explicit
     * class name; any other answer, including a null tag, finishes.
     */
    private void checkADB_Enable() {
        if( PrintManager.getInstance(this).hasManagerState(PrintManager.PrintStatus.USB_PLUGGED) ) {
          if (getADBstate() <= 0) {
              if(AppUtil.bMemLog)
            Toast.makeText(this, "ADB DISABLED", Toast.LENGTH_SHORT).show();
              AlertWorker.showAlertYesNo(this, R.string.print_check_usb_debugging, new AlertWorker.OnAlertListener() {

                  @Override
                  public void onClick(Object tag) {

                      m_bADBset = true;

                      if (tag == null) {
                          finish();
                      } else {
                          int button = (Integer) tag;
                          if (button != DialogInterface.BUTTON_POSITIVE) {
                              finish();
                          } else {

                              Intent intent = new Intent();
                              intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings");
                              startActivity(intent);
                          }
                      }
                  }

              });
          }
        }
    }

    /**
     * Reads adb_enabled from the secure settings table, and falls back to Settings.Secure.getInt
     * with a default of 0 when no row comes back. The cursor is closed on both paths.
     */
    private int getADBstate() {

        Cursor c = getContentResolver().query(Uri.parse("content://settings/secure"),
                new String[] { Settings.Secure.VALUE },
                Settings.Secure.NAME + "=?", new String[] { Settings.Global.ADB_ENABLED }, null);
        int value;
        if (c != null && c.moveToFirst()) {
            value = c.getInt(0);
        } else {
            value = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        }
        if (c != null) {
            c.close();
        }

        return value;

    }
    /**
     * Later getIntent calls, such as the edit_print read in ImageLoadAsync, see the new extras.
     * onCreate does not run again, so the paths are not reread.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.e("PrintActivity","onDestroy");
        // Set before anything else so the pending delayed runnables skip their work.
        isDestroy = true;
        super.onDestroy();

        keepScreenOn(false);

        if( mDialog != null ) {
            mDialog.dismiss();
            mDialog = null;
        }

        // isPause marks an instance that returned early on a restored state and never registered
        // the receiver.
        if( !isPause && mReceiver != null ) {
            try {
                unregisterReceiver(mReceiver);
            } catch( IllegalArgumentException e ) {/*ignore*/}

        }


        mIimageView=null;

        if(mBitmap!=null) {
            mBitmap.recycle();
        }
        mBitmap=null;
        mPrintSettingView=null;
        mPrintToggleButton=null;
        mPaperFull=null;
        mImageFull=null;
        nfcManager = null;
        mPrintViewSwitcher =null;
        mPath=null;
        mUri=null;
        mMac=null;
        mHiddenPath=null;
        mOutput=null;
        mIimageView=null;
        // The background loader checks mHandler for null, so a decode that finishes after this
        // point posts nothing.
        mHandler=null;

        // Releases the drawables held by the view tree once all direct references are dropped.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onPause()
    {
        Log.e("PrintActivity","onPause");
        super.onPause();

        if(nfcManager!=null) {
            nfcManager.disable();
        }

        // Dismissing here leaves mDialog null, so a pending alert runnable skips the dismiss but
        // still clears state and finishes or animates.
        if( mDialog != null ) {
            mDialog.dismiss();
            mDialog = null;
        }

        keepScreenOn(false);

        // Detaches from PrintManager while the activity is in the background; onResume attaches it
        // again.
        PrintManager.getInstance().setActivity(null);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // "pause" tells a recreated instance to finish at once. onCreate reads only the bluetooth
        // flag; the usb flag is saved as well.
        outState.putBoolean("pause", true);
        outState.putBoolean("usb", PrintManager.getInstance(this).hasManagerState(PrintManager.PrintStatus.USB_SENDING));
        outState.putBoolean("bluetooth", PrintManager.getInstance(this).hasManagerState(PrintManager.PrintStatus.BLUETOOTH_SENDING));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume()
    {
        Log.e("PrintActivity","onResume");
        super.onResume();

        PrintManager.getInstance().setActivity(this);
        nfcManager.enable();

        // After returning from the debugging prompt, the activity finishes if ADB is still off.
        if( PrintManager.getInstance(this).hasManagerState(PrintManager.PrintStatus.USB_PLUGGED) && m_bADBset) {
            if(AppUtil.bMemLog)
            Toast.makeText(this, "ADB ENABLED", Toast.LENGTH_SHORT).show();
            m_bADBset = false;

            if( getADBstate() <= 0 ) {
                finish();
            }
        }

        // onPause released the wake lock, so it is taken again while a transfer is still running.
        if( PrintManager.getInstance(this).hasManagerState(PrintManager.PrintStatus.USB_SENDING) ||
            PrintManager.getInstance(this).hasManagerState(PrintManager.PrintStatus.BLUETOOTH_SENDING) )   {
            keepScreenOn(true);
        }
        // Starts one shake-triggered print, then clears the flag so a later resume does not repeat
        // it.
        if( mShaking && bReady && bJpg) {
             processPrint();
             mShaking = false;
        }
    }
}
