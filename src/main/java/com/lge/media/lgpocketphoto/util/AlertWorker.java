/*
 * Builds and shows the app's custom popup dialogs, and turns printer status packets into a
 * device-information dialog with firmware-update state. Each popup goes through showAlert, which
 * inflates a layout and creates an AlertDlg. It records the dialog in a Spptransfer static and
 * lets an OnInitListener subclass fill the view before setContentView, then shows it. Buttons
 * share the listener's mClickListener and are told apart by their tags, while the back key and
 * outside touches arrive through OnCancel and OnOutsideTouch. The device-info dialogs parse a byte
 * packet, write print settings into PrintManager statics and preferences, and call updateCheck,
 * which leaves the pending update in FILE_NAME, SUB_CMD and FILE_SIZE. The progress helpers at the
 * end build dialogs without showing them.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.AlbumActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
import com.lge.media.lgpocketphoto.bluetooth.Bulktransfer;
import com.lge.media.lgpocketphoto.bluetooth.Spptransfer;
import com.lge.media.lgpocketphoto.edit.template.DetailViewActivity;
import com.lge.media.lgpocketphoto.edit.template.TemplateViewActivity;
import com.lge.media.lgpocketphoto.print.PrintManager;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *  파 일 명 : AlertWorker.java
 * 용     도: Popup Window 제작
 */
public class AlertWorker
{
    
    /**
     * Name of the file to send for a pending update, set by updateCheck to an asset name or to
     * "tempFirmware.bin". Together with SUB_CMD and FILE_SIZE it describes one pending update.
     * interpretByte resets it to null.
     */
    public static String FILE_NAME = null;
    /**
     * Result of updateCheck, stored by interpretByte_spp. -1 means no stored firmware version, 0
     * or less means no update, and a positive value is a sum of the flags 1, 2 and 4 that
     * updateCheck assigns.
     */
    public static int UPDATE_CHECK = 0;
    /**
     * Maximum payload read from bytes 29–30 of the packet that interpretByte_spp accepts, parsed
     * as a hexadecimal number.
     */
    public static int SPP_MAXPAYLOAD = 0;
    /**
     * Sub-command that updateCheck pairs with FILE_NAME: 0x00 for the TMD asset, 0x02 for the
     * stored firmware file and 0x03 for the MICOM asset.
     */
    public static byte SUB_CMD = 0;
    /**
     * Size of the pending update file. It comes from the asset stream's available() count, or from
     * the "size_of_firmware" preference for the stored firmware.
     */
    public static int FILE_SIZE = 0;
    public static Bulktransfer mBulk = null;
    /**
     * Set by showAlertPushMessage from its argument, so code reacting to the dialog's website
     * button can read the address after the dialog closes.
     */
    public static String eventWebUrl = null;
    public static DownloadFileFromServerAsyncTask downloadTask = null;
    public static boolean isDownloadingFromServer = false;
    
    /**
     * One row of the album picker: a display name, a path, an optional thumbnail and a name. The
     * adapter looks rows up by path.
     */
    static class AlbumItem
    {
        /**
         * Text shown in the row's idText view.
         */
        String album_name;
        String album_path;
        /**
         * Thumbnail for the row; when it is null, getView shows the idTextEmpty view instead of
         * the image.
         */
        Bitmap image;
        String name;
    }
    
    /**
     * List adapter whose items are album path strings. Row content comes from mAlbumMap, and the
     * single checked row is the one whose path equals mSelectAlbumPath.
     */
    static class AlbumListAdapter<T extends String> extends ArrayAdapter<T>
    {
       /**
        * Path of the checked row. A null value leaves every row unchecked, because
        * String.equals(null) is false.
        */
       String mSelectAlbumPath = null;
       /**
        * Must be filled through setMap before the list draws. Every path in the adapter needs an
        * entry here.
        */
       Map<String, AlbumItem> mAlbumMap = null;

       /**
        * Stored by setListView for code that needs the hosting list; getView does not read it.
        */
       ListView mViewList = null;
       
       public void setMap(Map<String, AlbumItem> map)
       {
           mAlbumMap = map;
       }
       
       public void setSelect(String bucketId)
       {
           mSelectAlbumPath = bucketId;
       }
       
       public String getSelect()
       {
           return mSelectAlbumPath;
       }
       
       public void setListView(ListView viewList)
       {
    	   mViewList = viewList;
       }
       
    
        public AlbumListAdapter(Context context, int resRowId, List<T> items)
        {
            super(context, resRowId, items);
        }

        
        /**
         * Reuses convertView when the list passes one and inflates a new row otherwise. It then
         * binds the path, name, thumbnail and check state for the given position.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ImageView imgView = null;
            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated with a null parent, so the root layout parameters of the row
                // XML are not applied against the list.
                view = vi.inflate(R.layout.dialog_pick_album_body_row, null);
            }
    
            String showAlbumPath = (String) getItem(position);
            // The path is kept as the row's tag so that a click handler can tell which album the
            // row stands for.
            view.setTag(showAlbumPath);

            // If the path has no map entry, item is null and the next line throws a
            // NullPointerException.
            AlbumItem item = mAlbumMap.get(showAlbumPath);

            ((TextView) view.findViewById(R.id.idText)).setText(item.album_name);
            imgView = ((ImageView) view.findViewById(R.id.idImage));
            
            // Exactly one of the image and the empty-text placeholder is visible. INVISIBLE rather
            // than GONE keeps the row size stable whichever one shows.
            if (item.image != null)
            {
                imgView.setImageBitmap(item.image);
                view.findViewById(R.id.idTextEmpty).setVisibility(View.INVISIBLE);
                imgView.setVisibility(View.VISIBLE);
            }
            else
            {
                imgView.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.idTextEmpty).setVisibility(View.VISIBLE);
            }
            
            // A new AlbumRowClickListener is attached on every bind, holding this adapter, so it
            // works on the adapter's current selection state.
            view.setOnClickListener(new AlbumRowClickListener(this));
            ((CheckBox) view.findViewById(R.id.idCheck)).setChecked(showAlbumPath.equals(mSelectAlbumPath));
            return view;
        }
    }
    
    /**
     * Per-dialog callback base class. showAlert calls setAlert and then onInit to fill the view,
     * AlertDlg calls OnCancel after a back-key dismiss, and touches outside the content call
     * OnOutsideTouch.
     */
    public abstract static class OnInitListener
    {
	    protected View.OnClickListener mClickListener = null;
	    protected Dialog mAlert = null;
	    
	    public OnInitListener(final OnAlertListener linstener)
	    {
	        // The shared click handler is built from this listener and the caller's
	        // OnAlertListener. Subclasses attach it to each button after giving the button a
	        // distinguishing tag.
	        mClickListener = new AlertDismissListener(this, linstener);
	    }
	    
	    /**
	     * showAlert calls this before onInit, so mAlert is already set inside onInit and in every
	     * later callback.
	     */
	    void setAlert(Dialog alert)
        {
            mAlert = alert;
        }
	    
	    /**
	     * Runs before the view becomes the dialog's content, so window features and child views
	     * can still be changed here.
	     */
	    public abstract void onInit(Dialog alert, View view);

	    /**
	     * Called only after AlertDlg has dismissed itself on the back key. In the dialogs here it
	     * usually reports a cancel as onClick(null).
	     */
	    public abstract void OnCancel();
	    
	    /**
	     * Does nothing by default, so touches outside the content leave the dialog open unless a
	     * subclass overrides this.
	     */
	    public void OnOutsideTouch()
	    {
	    	
	    }
	    
	    /**
	     * Date listener slot kept on the init listener for dialogs that show a date picker.
	     */
	    DatePickerDialog.OnDateSetListener mDateSetListener = null;
    }
    
    /**
     * Dialog that takes over the back key and reports touches outside its content to the
     * OnInitListener set through setListerner.
     */
    public static class AlertDlg extends Dialog {
		
    	OnInitListener mListener;
    	/**
    	 * When false, the back key is swallowed and the dialog can only be closed by its own
    	 * buttons.
    	 */
    	boolean mIsBackKeyEnable = true;
    	
    	public AlertDlg(Context context, int theme) {
    		super(context, theme);
    	}
    	

        public void setListerner(OnInitListener linstener)
        {
        	mListener = linstener;
        }
        
        public void setBackKeyEnable(boolean enable)
        {
        	mIsBackKeyEnable = enable;
        }

		
		/**
		 * The back key has three outcomes. When it is disabled, it is consumed and nothing
		 * happens. When a listener is set, the dialog dismisses and then calls OnCancel. In any
		 * other case, and for every other key, Dialog's default handling applies, which cancels on
		 * back.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean bRet = true;
    		if( keyCode == KeyEvent.KEYCODE_BACK )
    		{
    			// Returning true marks the key as handled, so the default cancel never runs.
    			if ( !mIsBackKeyEnable)
    			{
    				return bRet;
    			}
    			
    			if (mListener != null)
    			{
    				Log.d("----", "<--alert dismiss");
    				// The dialog is dismissed before OnCancel runs, so the callback sees a closed
    				// dialog and may open another one.
    				dismiss();
    				Log.d("----", "-->alert dismiss");
					mListener.OnCancel();
					return bRet;
    			}
    		}
    		
    		bRet = super.onKeyDown(keyCode, event);
    		
    		return bRet;
		}
		
		
		/**
		 * Dialog.onTouchEvent receives only touches that no view in the window consumed, such as
		 * taps outside the content. The listener is told before the default handling runs.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			if (mListener != null)
            	mListener.OnOutsideTouch();
			
			return super.onTouchEvent(event);
			
		}		
    	
    }
    
    // [[ Alert 계열 ...
    public abstract static class OnAlertListener
    {
        /**
         * Receives the tag of the pressed control, or null when the dialog was cancelled. The
         * tag's type depends on the dialog: Integer ids, Strings, a Dialog or an Object array.
         */
        public abstract void onClick(Object tag);
    }

    static int mYear;
    static int mMonth;
    static int mDay;
    static String newDate =null;
    static String oldDate = null;
    static String oldMemo = null;
    static String newMemo = null;

    /**
     * Ten color strings, kept in the same order as the two drawable arrays below, so that index i
     * names the same color in all three arrays.
     */
    static String[] arrColorList = new String[]
    {
        "#000000",
        "#939598",
        "#ffffff",
        "#fff200",
        "#ff7200",
        "#002eb1",
        "#62d5ff",
        "#569f00",
        "#870096",
        "#ff5870",
    };
    
    /**
     * Unselected swatch drawables, matching arrColorList by index.
     */
    static int[] arrColorListValue = new int[]
    {
        R.drawable.color_000000,
        R.drawable.color_939598,
        R.drawable.color_ffffff,
        R.drawable.color_fff200,
        R.drawable.color_ff7200,
        R.drawable.color_002eb1,
        R.drawable.color_62d5ff,
        R.drawable.color_569f00,
        R.drawable.color_870096,
        R.drawable.color_ff5870,
        
    };

    /**
     * Selected swatch drawables, matching arrColorList and arrColorListValue by index.
     */
    static int[] arrSelectedColorListValue = new int[]
    {
        R.drawable.color_000000_selected,
        R.drawable.color_939598_selected,
        R.drawable.color_ffffff_selected,
        R.drawable.color_fff200_selected,
        R.drawable.color_ff7200_selected,
        R.drawable.color_002eb1_selected,
        R.drawable.color_62d5ff_selected,
        R.drawable.color_569f00_selected,
        R.drawable.color_870096_selected,
        R.drawable.color_ff5870_selected,
        
    };
    
    static int mSelectedColor = 0;
    static LinearLayout colorList = null;
    static HashMap<String, String> fontSetList = null;
    
    static HorizontalScrollView hScroll = null;

    /**
     * Shared builder for the popups. It inflates the layout, creates the AlertDlg, runs the init
     * listener, installs the view and shows the dialog. This overload keeps the back key enabled
     * and stores the dialog in Spptransfer.previous_alert.
     */
    protected static void showAlert(Activity activity, int dialog_theme, int dialog_resId, OnInitListener linstener)
    {
        // LayoutInflater 객체 얻음
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(dialog_resId, null);
        
        final AlertDlg alert = new AlertDlg(activity, dialog_theme);
        // Overwrites any dialog stored before. showDeviceUpdate's handler dismisses whatever this
        // field holds when id is 2.
        Spptransfer.previous_alert = alert;
        alert.setListerner(linstener);
        alert.setBackKeyEnable(true);
        
        // With a null listener the dialog still shows the raw layout, but back and outside touches
        // then fall back to the default Dialog behaviour.
        if (linstener != null)
        {
            linstener.setAlert(alert);
            // The view is filled before setContentView on purpose. This lets onInit call
            // requestWindowFeature, which Android accepts only before content is set.
            linstener.onInit(alert, view);
        }
        alert.setContentView(view);
        
        // Only layouts that contain idBackLayout report touches on that area as outside touches.
        final View viewBack = view.findViewById(R.id.idBackLayout);
        if (viewBack != null)
        {
        	viewBack.setOnTouchListener(new View.OnTouchListener()
        	{
				
				
				public boolean onTouch(View v, MotionEvent event) {
					if (linstener != null)
						linstener.OnOutsideTouch();
					// Returning false lets the touch continue to normal handling, so the listener
					// only observes it.
					return false;
				}
			});
        }
        
        // swallow clicks on the dialog body
        view.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
			}
		});
        
        // Shown only after all wiring is done, so no callback can fire on a half-built dialog.
        alert.show();
    }
    
    
    /**
     * Same as the other showAlert, except that the back key follows isBackKey and the dialog is
     * stored in Spptransfer.alert instead of previous_alert.
     */
    protected static void showAlert(Activity activity, int dialog_theme, int dialog_resId, boolean isBackKey, OnInitListener linstener)
    {
        // LayoutInflater 객체 얻음
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(dialog_resId, null);
        
        final AlertDlg alert = new AlertDlg(activity, dialog_theme);
        // The device update dialog is opened through this overload, so Spptransfer.alert ends up
        // holding that dialog.
        Spptransfer.alert = alert;
        alert.setListerner(linstener);
        alert.setBackKeyEnable(isBackKey);
		
        if (linstener != null)
        {
            linstener.setAlert(alert);
            linstener.onInit(alert, view);
        }
        alert.setContentView(view);
        
        final View viewBack = view.findViewById(R.id.idBackLayout);
        if (viewBack != null)
        {
        	viewBack.setOnTouchListener(new View.OnTouchListener()
        	{
				
				
				public boolean onTouch(View v, MotionEvent event) {
					if (linstener != null)
						linstener.OnOutsideTouch();
					return false;
				}
			});
        }
        
        // swallow clicks on the dialog body
        view.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
			}
		});
        
        alert.show();
    }
    
    /**
     * Share target picker. The option views are tagged with their own view ids, so the
     * OnAlertListener receives an Integer id for the chosen option.
     */
    public static void showAlertPickShare(final Activity activity, final OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert2, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
            
   		
                View child_view = LayoutInflater.from(activity).inflate(R.layout.dialog_pick_share_body, null);
                
                LinearLayout body_view = (LinearLayout) view.findViewById(R.id.idBody);
                body_view.addView(child_view);
                
                // getDisplayLanguage returns the language name in the default locale. The test
                // below therefore matches only when that name is written in Korean.
                Locale loc = activity.getResources().getConfiguration().locale;
                String locStr = loc.getDisplayLanguage();
                
                ((TextView) view.findViewById(R.id.idCaption)).setText(R.string.alert_caption_pick_share);
                View vItem = child_view.findViewById(R.id.idFacebook);
                // The view id doubles as the tag, so the listener can compare it with R.id
                // constants.
                vItem.setTag(vItem.getId());
                vItem.setOnClickListener(mClickListener);
                
                
                // Facebook 항목은 한국어일 때만 보임
                if (!locStr.toLowerCase().contains("한국어"))
                {
                   vItem.setVisibility(View.GONE);
                }
                
                vItem = child_view.findViewById(R.id.idMore);
                vItem.setTag(vItem.getId());
                vItem.setOnClickListener(mClickListener);
               
            }

            // The back key reaches the caller as onClick(null), separate from the view-id tags of
            // the items.
            public void OnCancel()
            {
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }
    
    /**
     * Variant of the share picker for the edit screen. It wires idFacebook and idTwitter, hides
     * idTwitter outside a Korean display language, and always hides idMore.
     */
    public static void showAlertPickShare_edit(final Activity activity, final OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert2, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
             
                View child_view = LayoutInflater.from(activity).inflate(R.layout.dialog_pick_share_body, null);
                
                LinearLayout body_view = (LinearLayout) view.findViewById(R.id.idBody);
                body_view.addView(child_view);
                
                Locale loc = activity.getResources().getConfiguration().locale;
                String locStr = loc.getDisplayLanguage();
                
                ((TextView) view.findViewById(R.id.idCaption)).setText(R.string.alert_caption_pick_share);
                
                View vItem = child_view.findViewById(R.id.idFacebook);
                vItem.setTag(vItem.getId());
                vItem.setOnClickListener(mClickListener);


                vItem = child_view.findViewById(R.id.idTwitter);
                vItem.setTag(vItem.getId());
                vItem.setOnClickListener(mClickListener);
                
                // vItem now refers to idTwitter, so this check hides that item and leaves
                // idFacebook visible.
                if (!locStr.toLowerCase().contains("한국어"))
                {
                   vItem.setVisibility(View.GONE);
                }
                
                vItem = child_view.findViewById(R.id.idMore);
                vItem.setTag(vItem.getId());
                vItem.setOnClickListener(mClickListener);
                // The idMore item is wired to the click handler and then hidden straight away.
                vItem.setVisibility(View.GONE);
      
            }

            public void OnCancel()
            {
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }

    /**
     * Returns false without showing anything when there is no other album to move to. Example:
     * buckets ["/a"] with albumPath "/a" has size 1 and contains the current path, so the result
     * is false. For ["/a", "/b"] it shows the picker and returns true.
     */
    public static boolean showAlertPickAlbum(final Activity activity, final int resIdOk, final String albumPath, final OnAlertListener listerner)
    {
        List<String> bucketPaths = AlbumActivity.AlbumManager.getMyBucketPaths();
        if (bucketPaths == null || bucketPaths.size() == 0 || (bucketPaths.size() == 1 && bucketPaths.contains(albumPath)))
        {
            return false;
        }
        
        // The listener is passed both to the base class, which builds mClickListener, and as a
        // separate argument to PickAlbumInitListener.
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert2,
                new PickAlbumInitListener(listerner, activity, bucketPaths, albumPath, resIdOk, listerner));
        return true;
    }

    /**
     * Single-button message dialog with the default OK text.
     */
    public static void showAlertOK(Activity activity, int resMsgId, OnAlertListener listerner)
    {
        showAlertOK(activity, resMsgId, R.string.dialog_ok, listerner);
    }

    /**
     * Reads max bytes from offset as a big-endian unsigned number. Example: {0x00,0x00,0x01,0x2C}
     * with max 4 gives 0x01<<8 + 0x2C = 256 + 44 = 300. With max 4 and a first byte of 0x80 or
     * more the result is negative, and with max above 4 the shifts exceed 31 bits.
     */
    public static int byteArrayToInt(byte[] b, int max, int offset)
    {
       int value = 0;
       for (int i = 0; i < max; i++) {
          int shift = (max - 1 - i) * 8;
          // Masking with 0xFF stops a negative byte from sign-extending into the higher bits.
          value += (b[i + offset] & 0x000000FF) << shift;
       }
       return value;
    }
    
    
    /**
     * Decodes the packet layout used by the first device-info dialog and fills its views. Byte 8
     * holds the battery level, bytes 9–12 the print count, 13–18 the MAC address, 19 the error
     * code, 20–27 the firmware text and 28 the packed settings. The array must hold at least 29
     * bytes.
     */
    protected static void interpretByte(final Activity activity, byte [] bytes, Button updateBtn, TextView versionInfo,
            ImageView battery1, ImageView battery2, ImageView battery3, ImageView battery4, ImageView battery5, TextView printCountTxt,
            TextView macAddrTxt, TextView errStatusTxt, TextView versionTxt, TextView tmdTxt, RadioGroup printModeRadio, RadioGroup autoTimeRadio, TextView printCountDes, String loc)
    {

		// The level is read unsigned, 0–255, and drives the bar images further down.
		int battery = bytes[8] & 0xFF;
        byte[] byte_print_count = new byte[4];
        System.arraycopy(bytes, 9, byte_print_count, 0, 4);
		// Big-endian four-byte count. Example: 00 00 00 2A gives 42.
		int print_counts = byteArrayToInt(byte_print_count, 4, 0);        
		
		byte[] byte_macAddr = new byte[6];
        System.arraycopy(bytes, 13, byte_macAddr, 0, 6);
		int mac_addr_0 = byte_macAddr[0] & 0xFF;        
		int mac_addr_1 = byte_macAddr[1] & 0xFF;
		int mac_addr_2 = byte_macAddr[2] & 0xFF;
		int mac_addr_3 = byte_macAddr[3] & 0xFF;
		int mac_addr_4 = byte_macAddr[4] & 0xFF;
		int mac_addr_5 = byte_macAddr[5] & 0xFF;
		// Each byte becomes two uppercase hex digits joined by colons. Example: 0x0A,0x1B,...
		// gives "0A:1B:...".
		String macStr = new String (
                    String.format("%02x", mac_addr_0).toUpperCase() + ":" + 
                    String.format("%02x", mac_addr_1).toUpperCase() + ":" +
                    String.format("%02x", mac_addr_2).toUpperCase() + ":" +
                    String.format("%02x", mac_addr_3).toUpperCase() + ":" +
                    String.format("%02x", mac_addr_4).toUpperCase() + ":" +
                    String.format("%02x", mac_addr_5).toUpperCase()
                );
		
		// Error code 0 means available. Any value other than 0–12 falls to the unknown-state
		// string.
		int err_code = bytes[19] & 0xFF;
		String errStr = null;
		      
		switch(err_code){
			case 0 :
				errStr = AppUtil.getString(R.string.device_status_available);
				break;
			case 1 :
				errStr = AppUtil.getString(R.string.print_state_busy);
				break;
			case 2 :
				errStr = AppUtil.getString(R.string.print_state_jam);
				break;
			case 3 :
				errStr = AppUtil.getString(R.string.print_state_empty);
				break;
			case 4 :
				errStr = AppUtil.getString(R.string.print_state_wrong_paper);
				break;
			case 5 :
				errStr = AppUtil.getString(R.string.print_state_data_error);
				break;
			case 6 :
				errStr = AppUtil.getString(R.string.print_state_cover_open);
				break;
			case 7 :
				errStr = AppUtil.getString(R.string.print_state_system_error);
				break;
			case 8 :
				errStr = AppUtil.getString(R.string.print_state_low_battery);
				break;
			case 9 :
				errStr = AppUtil.getString(R.string.print_state_fault_battery);
				break;
			case 10 :
				errStr = AppUtil.getString(R.string.print_state_high_temperature);
				break;
			case 11 :
				errStr = AppUtil.getString(R.string.print_state_low_temperature);
				break;
			case 12 :
				errStr = AppUtil.getString(R.string.print_state_cooling_mode);
				break;
			default :
				errStr = AppUtil.getString(R.string.print_state_unknown);
				break;
		}
		
		// Only the first line of a multi-line status string goes into errStatusTxt.
		String[] test = errStr.split("\n");

        byte[] FW_ver = new byte[8];
		System.arraycopy(bytes, 20, FW_ver, 0, 8);
		// The eight firmware bytes are decoded as text in the platform default charset, not as
		// numbers.
		String version = "F/W v" + new String (new String (FW_ver)); 
		
		byte[] TMD_ver = new byte[3];
		System.arraycopy(bytes, 23, TMD_ver, 0, 3);
        
		String tmd_ver = new String (
                    String.format("%d", TMD_ver[0]).toUpperCase() + "." + 
                    String.format("%d", TMD_ver[1]).toUpperCase() + "." +
                    String.format("%d", TMD_ver[2]).toUpperCase()
                ); 
		
		// Byte 28 packs three settings: bits 4–5 hold auto exposure, bits 2–3 the auto-off time
		// and bits 0–1 the print mode. Example: 0x1D gives (0x10>>>4)=1, (0x0C>>>2)=3 and 0x01=1.
		int autoExposure = (bytes[28] & 0x30) >>> 4;
		int autoTimeOff = (bytes[28] & 0x0C) >>> 2;
		int printMode = bytes[28] & 0x03;
		PrintManager.mAutoTime = autoTimeOff;
		PrintManager.mPrintMode = printMode;
		PrintManager.mAutoExposure = autoExposure;
		
		// commit() writes the preferences synchronously, so later readers of these keys see the
		// device values at once.
		SharedPreferences.Editor edit = AppUtil.getPreferences().edit();
		edit.putInt("autotime_off", autoTimeOff);
		edit.putInt("print_mode", printMode);
		edit.putInt("auto_exposure", autoExposure);
		edit.commit();

		// Values 0–3 select one of four radio buttons. No other value is possible after the
		// two-bit mask.
		if(autoTimeOff == 0x00){
			autoTimeRadio.check(R.id.autoTimeOff_off);
		} else if (autoTimeOff == 0x01){
			autoTimeRadio.check(R.id.autoTimeOff_1);
		} else if (autoTimeOff == 0x02){
			autoTimeRadio.check(R.id.autoTimeOff_2);			
        } else if (autoTimeOff == 0x03){
            autoTimeRadio.check(R.id.autoTimeOff_3);          
        }
		

		// A print mode of 2 or 3 leaves the group unchanged.
		if(printMode == 0x00){
			printModeRadio.check(R.id.idPaperFull);
		} else if (printMode == 0x01){
			printModeRadio.check(R.id.idImageFull);
		} 
		
		// The manager's auto exposure becomes 1 after the device value was already stored in
		// preferences. The preference keeps the device value and the manager uses 1.
		PrintManager.mAutoExposure =  0x01;

		// The listeners are installed only after the check() calls above, so restoring the device
		// state does not fire them. Only user changes write PrintManager.mAutoTime.
		autoTimeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId){
				if(checkedId == R.id.autoTimeOff_off){
					PrintManager.mAutoTime = 0;
				} else if (checkedId == R.id.autoTimeOff_1){
					PrintManager.mAutoTime = 1;
				} else if (checkedId == R.id.autoTimeOff_2){
					PrintManager.mAutoTime = 2;
                } else if (checkedId == R.id.autoTimeOff_3){
                    PrintManager.mAutoTime = 3;
                } 
			}		
			
		});
		
		printModeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.idPaperFull){
					PrintManager.mPrintMode = 0;
				} else if (checkedId == R.id.idImageFull){
					PrintManager.mPrintMode = 1;
				}
				// The chosen mode is also handed to AppUtil, not just kept in the PrintManager
				// static.
				AppUtil.setPrintMode(PrintManager.mPrintMode);
				
			}
		});
        
        // Five bars from 100 up, four from 80–99, three from 60–79, two from 40–59 and one from
        // 20–39. Below 20 no image is changed. Example: 65 lights bars 1–3.
        if(battery >= 100){
            battery1.setImageResource(R.drawable.setting_battery_on);
            battery2.setImageResource(R.drawable.setting_battery_on);
            battery3.setImageResource(R.drawable.setting_battery_on);
            battery4.setImageResource(R.drawable.setting_battery_on);
            battery5.setImageResource(R.drawable.setting_battery_on);
        } else if(battery > 79 && battery < 100){
            battery1.setImageResource(R.drawable.setting_battery_on);
            battery2.setImageResource(R.drawable.setting_battery_on);
            battery3.setImageResource(R.drawable.setting_battery_on);
            battery4.setImageResource(R.drawable.setting_battery_on);
        } else if(battery>59 && battery < 80){
            battery1.setImageResource(R.drawable.setting_battery_on);
            battery2.setImageResource(R.drawable.setting_battery_on);
            battery3.setImageResource(R.drawable.setting_battery_on);        
        } else if(battery>39 && battery < 60){
            battery1.setImageResource(R.drawable.setting_battery_on);
            battery2.setImageResource(R.drawable.setting_battery_on);           
        } else if(battery>19 && battery < 40){
            battery1.setImageResource(R.drawable.setting_battery_on);
        }       
        
		printCountTxt.setText(AppUtil.getString(R.string.device_info_print_count2, print_counts));
		// For Kazakh or Russian display languages both count labels shrink to 12 so that the
		// longer text fits.
		if(loc.toLowerCase().contains("kazakh") || loc.toLowerCase().contains(
		"русский")){
            printCountTxt.setTextSize(12);
            printCountDes.setTextSize(12);
		}
		
		macAddrTxt.setText(macStr);
		errStatusTxt.setText(test[0]);
		versionTxt.setText(version);
		tmdTxt.setText("TMD v0.0.0");
		
		
		FILE_NAME = null;
		
		// With FILE_NAME null, the update button and version info are hidden, the firmware string
		// moves into tmdTxt and versionTxt is cleared.
		if(FILE_NAME == null){
			updateBtn.setVisibility(View.GONE);
			versionInfo.setText(R.string.device_lastest_version);
			tmdTxt.setText(version);
			versionTxt.setText("");			
			versionInfo.setVisibility(View.GONE);
		} 
		else
        {
            if (FILE_NAME.contains(".jpg"))
                versionTxt.setTextColor(Color.RED);
            
            if (FILE_NAME.contains("TMD"))
                tmdTxt.setTextColor(Color.RED);
            
            updateBtn.setVisibility(View.VISIBLE);
            versionInfo.setText(R.string.device_previous_version);
            versionInfo.setTextColor(Color.RED);
        }
		
		// Any non-zero error code turns the status text red.
		if(err_code != 0x00){
			errStatusTxt.setTextColor(Color.RED);
		} 

		
		// Id 2 makes showDeviceUpdate's handler dismiss Spptransfer.previous_alert when the update
		// dialog reports a result.
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) 
			{
				showDeviceUpdate(activity, 2);
			}
		});
		
    }
    
    /**
     * Decodes the packet layout of the second device-info dialog and does nothing unless the
     * header matches. After the header, byte 7 is the error code, 8–9 the count, 10 the print
     * mode, 11 the battery, 12 auto exposure and 13 the auto-off time. Bytes 14–19 hold the MAC
     * address, 20–22 firmware, 23–25 TMD, 26–28 MICOM and 29–30 the maximum payload, so at least
     * 31 bytes are needed.
     */
    protected static void interpretByte_spp(final Activity activity, byte [] bytes, Button updateBtn, TextView versionInfo,
            ImageView battery1, ImageView battery2, ImageView battery3, ImageView battery4, ImageView battery5, TextView printCountTxt,
            TextView macAddrTxt, TextView errStatusTxt, TextView versionTxt, TextView tmdTxt, RadioGroup printModeRadio, RadioGroup autoTimeRadio
            , TextView printCountDes, String loc)
    {
        
        // The screen width and height in pixels choose text sizes further down.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        // Bytes 0, 1, 2 and 4 must match fixed values. Byte 3 is not checked.
        if (bytes[0] == 0x55 && bytes[1] == 0x55 && bytes[2] == 0x01 && bytes[4] == 0x03)
        {
            
            int err_code = bytes[7] & 0xFF;
            String errStr = null;
                  
            switch(err_code){
                case 0 :
                    errStr = AppUtil.getString(R.string.device_status_available);
                    break;
                case 1 :
                    errStr = AppUtil.getString(R.string.print_state_busy);
                    break;
                case 2 :
                    errStr = AppUtil.getString(R.string.print_state_jam);
                    break;
                case 3 :
                    errStr = AppUtil.getString(R.string.print_state_empty);
                    break;
                case 4 :
                    errStr = AppUtil.getString(R.string.print_state_wrong_paper);
                    break;
                case 5 :
                    errStr = AppUtil.getString(R.string.print_state_data_error);
                    break;
                case 6 :
                    errStr = AppUtil.getString(R.string.print_state_cover_open);
                    break;
                case 7 :
                    errStr = AppUtil.getString(R.string.print_state_system_error);
                    break;
                case 8 :
                    errStr = AppUtil.getString(R.string.print_state_low_battery);
                    break;
                case 9 :
                    errStr = AppUtil.getString(R.string.print_state_fault_battery);
                    break;
                case 10 :
                    errStr = AppUtil.getString(R.string.print_state_high_temperature);
                    break;
                case 11 :
                    errStr = AppUtil.getString(R.string.print_state_low_temperature);
                    break;
                case 12 :
                    errStr = AppUtil.getString(R.string.print_state_cooling_mode);
                    break;
                default :
                    errStr = AppUtil.getString(R.string.print_state_unknown);
                    break;
            }
            
            String[] test = errStr.split("\n");
            
            byte[] byte_print_count = new byte[2];
            System.arraycopy(bytes, 8, byte_print_count, 0, 2);
            // Two-byte big-endian count. Example: 0x01,0x2C gives 300.
            int print_counts = byteArrayToInt(byte_print_count, 2, 0); 
            
            int printMode = bytes[10] & 0xFF;  
            int battery = bytes[11] & 0xFF;
            int autoExposure = bytes[12] & 0xFF;
            // This byte is not masked, so values of 0x80 and above are negative and match no
            // auto-off button.
            int autoTimeOff = bytes[13];
            
            byte[] byte_macAddr = new byte[6];
            System.arraycopy(bytes, 14, byte_macAddr, 0, 6);
            int mac_addr_0 = byte_macAddr[0] & 0xFF;        
            int mac_addr_1 = byte_macAddr[1] & 0xFF;
            int mac_addr_2 = byte_macAddr[2] & 0xFF;
            int mac_addr_3 = byte_macAddr[3] & 0xFF;
            int mac_addr_4 = byte_macAddr[4] & 0xFF;
            int mac_addr_5 = byte_macAddr[5] & 0xFF;
            String macStr = new String (
                        String.format("%02x", mac_addr_0).toUpperCase() + ":" + 
                        String.format("%02x", mac_addr_1).toUpperCase() + ":" +
                        String.format("%02x", mac_addr_2).toUpperCase() + ":" +
                        String.format("%02x", mac_addr_3).toUpperCase() + ":" +
                        String.format("%02x", mac_addr_4).toUpperCase() + ":" +
                        String.format("%02x", mac_addr_5).toUpperCase()
                    );
    
            byte[] FW_ver = new byte[3];
            System.arraycopy(bytes, 20, FW_ver, 0, 3);
            // Each version byte prints as a signed decimal. Example: {1,2,3} gives "F/W v1.2.3".
            String version = "F/W v" + new String (
                           String.format("%d", FW_ver[0]).toUpperCase() + "." + 
                           String.format("%d", FW_ver[1]).toUpperCase() + "." +
                           String.format("%d", FW_ver[2]).toUpperCase()
                        ); 

            byte[] TMD_ver = new byte[3];
            System.arraycopy(bytes, 23, TMD_ver, 0, 3);
            String tmd_ver = "TMD v" + new String (
                           String.format("%d", TMD_ver[0]).toUpperCase() + "." + 
                           String.format("%d", TMD_ver[1]).toUpperCase() + "." +
                           String.format("%d", TMD_ver[2]).toUpperCase()
                        ); 
            
            byte[] MICOM_ver = new byte[3];
            System.arraycopy(bytes, 26, MICOM_ver, 0, 3);
            // MICOM bytes are printed as two hex digits each. Example: {0x01,0x0A,0x02} gives
            // "Micom v01.0A.02".
            String micomVersion = "Micom v" + new String (
                           String.format("%02x", MICOM_ver[0]).toUpperCase() + "." + 
                           String.format("%02x", MICOM_ver[1]).toUpperCase() + "." + 
                           String.format("%02x", MICOM_ver[2]).toUpperCase()
                        );
            
            byte[] SPP_maxpayload = new byte[2];
            System.arraycopy(bytes, 29, SPP_maxpayload, 0, 2);
            // The first byte is written without padding and the second with two digits, and the
            // text is parsed as hex. Example: 0x01,0xF4 gives "1F4", which is 500, and 0x04,0x00
            // gives "400", which is 1024.
            String spp_maxpayload = new String (
                           String.format("%x", SPP_maxpayload[0]).toUpperCase() + 
                           String.format("%02x", SPP_maxpayload[1]).toUpperCase()
                        ); 
            
            SPP_MAXPAYLOAD = Integer.parseInt(String.valueOf(Long.parseLong(spp_maxpayload, 16)));
      
            PrintManager.mAutoTime = autoTimeOff;
            PrintManager.mPrintMode = printMode;
            PrintManager.mAutoExposure = autoExposure;
            
            SharedPreferences.Editor edit = AppUtil.getPreferences().edit();
            edit.putInt("autotime_off", autoTimeOff);
            edit.putInt("print_mode", printMode);
            edit.putInt("auto_exposure", autoExposure);
            edit.commit();
    
            // Here the auto-off field is compared against 0, 4, 8 and 12, that is 0–3 shifted left
            // by two. Any other value leaves the group unchanged.
            if(autoTimeOff == 0x00){
                autoTimeRadio.check(R.id.autoTimeOff_off);
            } else if (autoTimeOff == 0x04){
                autoTimeRadio.check(R.id.autoTimeOff_1);
            } else if (autoTimeOff == 0x08){
                autoTimeRadio.check(R.id.autoTimeOff_2);          
            } else if (autoTimeOff == 0x0C){
                autoTimeRadio.check(R.id.autoTimeOff_3);          
            } 
            
    
            if(printMode == 0x00){
                printModeRadio.check(R.id.idPaperFull);
            } else if (printMode == 0x01){
                printModeRadio.check(R.id.idImageFull);
            } 
            
            // The manager's auto exposure becomes 0 after the device value was saved in
            // preferences.
            PrintManager.mAutoExposure =  0x00;
    
            // The listener writes the same 0, 4, 8 and 12 values that were read, so the settings
            // keep the packet's encoding.
            autoTimeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                public void onCheckedChanged(RadioGroup group, int checkedId){
                    if(checkedId == R.id.autoTimeOff_off){
                        PrintManager.mAutoTime = 0;
                    } else if (checkedId == R.id.autoTimeOff_1){
                        PrintManager.mAutoTime = 4;
                    } else if (checkedId == R.id.autoTimeOff_2){
                        PrintManager.mAutoTime = 8;
                    } else if (checkedId == R.id.autoTimeOff_3){
                        PrintManager.mAutoTime = 12;
                    } 
                }       
                
            });
            
            printModeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                
                
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == R.id.idPaperFull){
                        PrintManager.mPrintMode = 0;
                    } else if (checkedId == R.id.idImageFull){
                        PrintManager.mPrintMode = 1;
                    }
                    AppUtil.setPrintMode(PrintManager.mPrintMode);
                    
                }
            });
            
            // These thresholds differ from interpretByte: five bars from 80 up, four from 70–79,
            // three from 60–69, two from 40–59 and one from 20–39.
            if(battery >= 80){
                battery1.setImageResource(R.drawable.setting_battery_on);
                battery2.setImageResource(R.drawable.setting_battery_on);
                battery3.setImageResource(R.drawable.setting_battery_on);
                battery4.setImageResource(R.drawable.setting_battery_on);
                battery5.setImageResource(R.drawable.setting_battery_on);
            } else if(battery > 69 && battery < 80){
                battery1.setImageResource(R.drawable.setting_battery_on);
                battery2.setImageResource(R.drawable.setting_battery_on);
                battery3.setImageResource(R.drawable.setting_battery_on);
                battery4.setImageResource(R.drawable.setting_battery_on);
            } else if(battery>59 && battery < 70){
                battery1.setImageResource(R.drawable.setting_battery_on);
                battery2.setImageResource(R.drawable.setting_battery_on);
                battery3.setImageResource(R.drawable.setting_battery_on);        
            } else if(battery>39 && battery < 60){
                battery1.setImageResource(R.drawable.setting_battery_on);
                battery2.setImageResource(R.drawable.setting_battery_on);           
            } else if(battery>19 && battery < 40){
                battery1.setImageResource(R.drawable.setting_battery_on);
            }       
            
            printCountTxt.setText(AppUtil.getString(R.string.device_info_print_count2, print_counts));
            if(loc.toLowerCase().contains("kazakh") || loc.toLowerCase().contains("русский")){
                printCountTxt.setTextSize(12);
                printCountDes.setTextSize(12);
            }
            
            macAddrTxt.setText(macStr);
            errStatusTxt.setText(test[0]);
            versionTxt.setText(version);
            tmdTxt.setText(tmd_ver);
            
            
            // A null MICOM argument makes updateCheck leave its MICOM loop at the first matching
            // asset. From this caller the result is therefore -1, 0, 1 or 2.
            UPDATE_CHECK = updateCheck(activity, FW_ver, TMD_ver, null);
    
   
             // With no update the button is disabled, dimmed to half opacity and marked in
             // preferences through "nolook_check".
             if(UPDATE_CHECK <= 0)
            {
                 updateBtn.setEnabled(false);
                 updateBtn.setClickable(false);
                 updateBtn.setFocusable(false);

            	AppUtil.setFirmwareUpdate(false);
                versionInfo.setText(R.string.device_lastest_version);

                AppUtil.setAlpha(updateBtn, 0.5f);

                AppUtil.setFirmwareUpdate(false);
                
                edit.putBoolean("nolook_check", true);
                edit.commit();
                
                // -1 means the printer model is set but no firmware version is stored, so the text
                // asks the user to check the network instead.
                if (UPDATE_CHECK == -1){        	
                
                versionInfo.setTextColor(Color.RED);
                versionInfo.setText(R.string.check_network_status);            
                }
            } 
            else
            {
                // Bit 0 means a newer stored firmware and turns both version texts red. Bit 1
                // means a newer TMD asset and turns only tmdTxt red.
                AppUtil.setFirmwareUpdate(true);
                
                if ((UPDATE_CHECK & 1) == 1)
                {
                    
                    
                    versionTxt.setTextColor(Color.RED);
                    tmdTxt.setTextColor(Color.RED);
                    
               
                   
                }
                if (((UPDATE_CHECK >> 1) & 1) == 1)
                {
                	
                    
                    tmdTxt.setTextColor(Color.RED);
      
                }
                
                updateBtn.setVisibility(View.VISIBLE);
                versionInfo.setText(R.string.device_previous_version);
                versionInfo.setTextColor(Color.RED);  
                
                // On 1080-pixel-wide screens the longer update notice shrinks to 12.
                if(deviceWidth == 1080)
                        versionInfo.setTextSize(12);
                
            }
            
            if(err_code != 0x00){
                errStatusTxt.setTextColor(Color.RED);
            } 
            
            // Text sizes are matched to a few exact screen sizes. A width of 480 or less applies
            // first, then 540, then 600x800, then 720x1184, and then any other 720 width.
            if(deviceWidth <= 480)
            {
            	versionTxt.setTextSize(11);
            	tmdTxt.setTextSize(11);
            	versionInfo.setTextSize(11);
            }
            
            else if(deviceWidth == 540)
            {
            	versionTxt.setTextSize(14);
            	tmdTxt.setTextSize(14);
            	versionInfo.setTextSize(12);
            }
            
            else if(deviceWidth == 600 && deviceHeight == 800)
            {
            	versionTxt.setTextSize(13);
            	tmdTxt.setTextSize(13);
            	versionInfo.setTextSize(11);
            }
            
            else if(deviceWidth == 720 && deviceHeight == 1184)
            {
            	versionTxt.setTextSize(12);
            	tmdTxt.setTextSize(12);
            	versionInfo.setTextSize(11);
            }
            
            else if(deviceWidth == 720)
            {
            	versionTxt.setTextSize(14);
            	tmdTxt.setTextSize(14);
            	versionInfo.setTextSize(12);
            }   
            
            // Spanish, Portuguese and Russian display languages shrink the notice to 10, after the
            // width-based sizes.
            if(loc.toLowerCase().contains("español") || loc.toLowerCase().contains("português") || loc.toLowerCase().contains("русский"))
            {
            	versionInfo.setTextSize(10);
            }
    
            // The cast requires the host activity to be a SettingActivity. Id 1 routes the update
            // dialog's results through the SPP cancel and failure branches.
            updateBtn.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) 
                {
                	((SettingActivity)activity).keepScreenOn(true);
                	showDeviceUpdate(activity, 1);  
                }
            });
        }
    }
    
    /**
     * Compares device versions with bundled assets or the stored firmware version and records the
     * first file to send in FILE_NAME, SUB_CMD and FILE_SIZE. It returns -1 when a printer model
     * is set but no firmware version is stored. Otherwise the result is 0 or a sum of flags: 1 for
     * the stored firmware, 2 for the TMD asset and 4 for the MICOM asset.
     */
    public static int updateCheck(Activity activity, byte [] fw_version, byte [] tmd_version, byte [] micom_version){
        String [] mList = null;
        int retValue = 0;
        int embedded_version = 0;
        int set_version = 0;
        AssetManager mAsset = activity.getResources().getAssets();
        
        String tmd_ver, micom_ver;
        
        SharedPreferences myPreferences = AppUtil.getPreferences();
        String printerModel = myPreferences.getString("printer_model", "");    
        
        try {
           // Lists the root of the APK's assets. An IOException is only printed and leaves mList
           // null.
           mList = mAsset.list("");
        } catch (IOException e1) {            
           e1.printStackTrace();
        }
        
        // An empty "printer_model" preference selects the asset-based TMD check, and any other
        // value selects the stored-firmware check.
        if(printerModel.length() == 0)
        {
           try {
               for(String name : mList){
                  // A TMD asset is considered only when the device's first firmware byte is 1 or
                  // less.
                  if(name.contains("TMD") && fw_version[0] <= 1){
                      if(name.charAt(13) == '1'){
                          // The asset name must have '1' at index 13 and digits at indices 16–18.
                          // If those characters are not digits, Integer.parseInt throws a
                          // NumberFormatException, which this catch does not handle.
                          String temp_version = name.substring(16, 19);  
                          embedded_version = Integer.parseInt(temp_version);
                          
                          if(tmd_version == null)
                              return retValue;
                          // The three TMD bytes are joined as decimals without separators.
                          // Example: {1,0,3} gives 103, so an asset version of 105 means an
                          // update.
                          tmd_ver = new String (
                                   String.format("%d", tmd_version[0]).toUpperCase() + 
                                   String.format("%d", tmd_version[1]).toUpperCase() + 
                                   String.format("%d", tmd_version[2]).toUpperCase()
                                   ); 
                          set_version = Integer.parseInt(tmd_ver);
                          
                          if(embedded_version > set_version){
                              if(retValue != 1)
                              {
                                  FILE_NAME = name;
                                  SUB_CMD = 0x00;
                                  // The stream's available() count becomes FILE_SIZE, and result 2
                                  // ends the search at the first newer asset.
                                  FILE_SIZE = mAsset.open(name).available();
                                  retValue = 2;
                                  break;
                              }
                          } 
                      }
                  }
               }
           } catch (IOException e) {            
              e.printStackTrace();
           }
        }
        else{
            // Without a stored firmware version nothing can be compared, so the method returns -1
            // before the MICOM check.
            String fwVersion = myPreferences.getString("firmware_version", "");
            if(fwVersion.length() == 0)
                return -1;
            
            embedded_version = Integer.parseInt(fwVersion);
            
            if(fw_version == null)
                return 0;
            
            // The bytes are joined as signed decimal text. Example: {1,2,3} gives "123", which is
            // 123, and the stored value "125" is greater, so the result is 1.
            set_version = Integer.parseInt(new String (Byte.toString(fw_version[0]) + Byte.toString(fw_version[1]) + Byte.toString(fw_version[2])));
            
            if(embedded_version > set_version)
            {
                // The stored firmware is sent under a fixed name, with its size taken from the
                // "size_of_firmware" preference, defaulting to 0.
                FILE_NAME = "tempFirmware.bin";
                SUB_CMD = 0x02;
                FILE_SIZE = myPreferences.getInt("size_of_firmware", 0);
                retValue = 1;
            }
            
        }
       
       
       // Runs after both branches, except when they returned early. It checks the first asset
       // whose name contains "MICOM".
       for(String name : mList){
          if(name.contains("MICOM")){
              // Characters 12–17 of the asset name are parsed as a decimal version.
              String temp_version = name.substring(12, 18);
              embedded_version = Integer.parseInt(temp_version);
                            
              if(micom_version == null)
                  break;
              
              // The MICOM bytes are written as two-digit hex and then parsed as decimal. Example:
              // {0x01,0x02,0x03} gives "010203", which is 10203.
              micom_ver = new String (
                      String.format("%02x", micom_version[0]).toUpperCase() + 
                      String.format("%02x", micom_version[1]).toUpperCase() + 
                      String.format("%02x", micom_version[2]).toUpperCase()
                      ); 
              set_version = Integer.parseInt(micom_ver);
              
              if(embedded_version > set_version)
              {
                  // When no earlier update was found, the MICOM file becomes the pending file and
                  // the result is 4.
                  if(retValue == 0)
                  {
                      FILE_NAME = name;
                      SUB_CMD = 0x03;
                      try {
                         FILE_SIZE = mAsset.open(name).available();
                      } catch (IOException e) {
                         e.printStackTrace();
                      }
                      retValue = 4;                  
                      break;
                  }
                  else
                  {
                      // When an earlier update exists, only flag 4 is added, so 1 becomes 5 and 2
                      // becomes 6, while FILE_NAME still names the earlier file.
                      retValue  = retValue + 4;
                      break;
                  }
              }
          }
       }
        
        return retValue;
     }
    
    /**
     * Device-info dialog for the packet layout read by interpretByte. The setting button is tagged
     * -1 and goes through the shared click handler.
     */
    public static void showAlertOK(final Activity activity, final byte [] bytes, int resOKId, OnAlertListener listerner)
    {
        showAlert(activity, R.style.FloatingDialog, R.layout.dialog_alert_dev_info, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
                Locale loc = view.getResources().getConfiguration().locale;
                String locStr = loc.getDisplayLanguage();
                SharedPreferences myPreferences = AppUtil.getPreferences();
                // When the preference is missing or empty, the heading shows a fixed default model
                // name.
                String printerModel = myPreferences.getString("printer_model", "PocketPhoto");
                if(printerModel == null || printerModel.length() == 0)
                    printerModel = "PocketPhoto";
                ((TextView) view.findViewById(R.id.idModelName)).setText(printerModel);
                interpretByte( activity, bytes,
                        (Button)view.findViewById(R.id.idUpdateBtn), (TextView)view.findViewById(R.id.idVersionInfo),
                        (ImageView)view.findViewById(R.id.idBattery1), (ImageView)view.findViewById(R.id.idBattery2), (ImageView)view.findViewById(R.id.idBattery3), (ImageView)view.findViewById(R.id.idBattery4), (ImageView)view.findViewById(R.id.idBattery5),
                        (TextView)view.findViewById(R.id.idPrintCount), (TextView)view.findViewById(R.id.idMacAddr), (TextView)view.findViewById(R.id.idErrStatus),
                        (TextView)view.findViewById(R.id.idFW_Version), (TextView)view.findViewById((R.id.idTMD_Version)), (RadioGroup) view.findViewById((R.id.idPrintToggleButton))
                        , (RadioGroup) view.findViewById((R.id.autoTimeOff)), (TextView) view.findViewById(R.id.printcounttext), locStr);
                
               ImageButton okSetting = ((ImageButton)view.findViewById(R.id.idSettingDevice));
                okSetting.setTag(-1);
                okSetting.setOnClickListener(mClickListener);
                // The "off" auto-off option is shown only when none of the three model flags is
                // set in preferences. Otherwise it stays INVISIBLE, keeping the radio row layout.
                boolean isPD251 = myPreferences.getBoolean("is_pd251",false);
                boolean isPD261 = myPreferences.getBoolean("is_pd261",false);
                boolean isPD269 = myPreferences.getBoolean("is_pd269",false);
                
                RadioButton rb = (RadioButton)view.findViewById(R.id.autoTimeOff_off);
                if(!isPD251 && !isPD261 && !isPD269)
                {
                    rb.setVisibility(View.VISIBLE);
                }
                else
                {
                    rb.setVisibility(View.INVISIBLE);
                }
                
            }

            // On back, device information is refreshed through PrintManager when it reports the
            // USB_CONNECTED state, and then the caller gets onClick(null).
            public void OnCancel()
            {
                
                // Setting 화면 release
                if(PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED) == true)
                {
                    PrintManager.getInstance((SettingActivity)activity).setDeviceInformation();
                }              
              
                
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }
    
    
    /**
     * Device-info dialog for the SPP packet layout. It shares the layout and wiring of the other
     * bytes overload but decodes with interpretByte_spp.
     */
    public static void showAlertOK(final Activity activity, int resMsgId, final byte [] bytes, int resOKId, OnAlertListener listerner)
    {
        showAlert(activity, R.style.FloatingDialog, R.layout.dialog_alert_dev_info, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
                Locale loc = view.getResources().getConfiguration().locale;
                String locStr = loc.getDisplayLanguage();
                SharedPreferences myPreferences = AppUtil.getPreferences();
                String printerModel = myPreferences.getString("printer_model", "PocketPhoto");
                if(printerModel == null || printerModel.length() == 0)
                    printerModel = "PocketPhoto";
                ((TextView) view.findViewById(R.id.idModelName)).setText(printerModel);
                interpretByte_spp( activity, bytes,
                        (Button)view.findViewById(R.id.idUpdateBtn), (TextView)view.findViewById(R.id.idVersionInfo),
                        (ImageView)view.findViewById(R.id.idBattery1), (ImageView)view.findViewById(R.id.idBattery2), (ImageView)view.findViewById(R.id.idBattery3), (ImageView)view.findViewById(R.id.idBattery4), (ImageView)view.findViewById(R.id.idBattery5),
                        (TextView)view.findViewById(R.id.idPrintCount), (TextView)view.findViewById(R.id.idMacAddr), (TextView)view.findViewById(R.id.idErrStatus),
                        (TextView)view.findViewById(R.id.idFW_Version), (TextView)view.findViewById((R.id.idTMD_Version)), (RadioGroup) view.findViewById((R.id.idPrintToggleButton))
                        , (RadioGroup) view.findViewById((R.id.autoTimeOff)), (TextView) view.findViewById(R.id.printcounttext), locStr);
                
                ImageButton okSetting = ((ImageButton)view.findViewById(R.id.idSettingDevice));
                okSetting.setTag(-1);
                okSetting.setOnClickListener(mClickListener);
                boolean isPD251 = myPreferences.getBoolean("is_pd251",false);
                boolean isPD261 = myPreferences.getBoolean("is_pd261",false);
                boolean isPD269 = myPreferences.getBoolean("is_pd269",false);
                
                RadioButton rb = (RadioButton)view.findViewById(R.id.autoTimeOff_off);
                if(!isPD251 && !isPD261 && !isPD269)
                {
                    rb.setVisibility(View.VISIBLE);
                }
                else
                {
                    rb.setVisibility(View.INVISIBLE);
                }
            }

            // On back, this ends the SPP session, restores the setting screen's widgets and then
            // reports onClick(null). The host activity must be a SettingActivity and hold the
            // idRaidobutton_type4, idSettingNew and idDevInfo views.
            public void OnCancel()
            {
                
               ((SettingActivity)activity).mtrans.EndSppSession();
               boolean print_setting = false;
               // Reads the "preferences" file directly rather than through AppUtil.getPreferences.
               SharedPreferences pref = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);                 
               if (pref != null  )
               {
                   print_setting = pref.getBoolean("print_setting", false);
               }
               if(!print_setting)
               {
                   RadioButton manual = ((RadioButton)activity.findViewById(R.id.idRaidobutton_type4));
                   manual.setVisibility(View.INVISIBLE);
               }
               else
               {
                   RadioButton manual = ((RadioButton)activity.findViewById(R.id.idRaidobutton_type4));
                   manual.setVisibility(View.VISIBLE);
               }
               
               // The update badge and the device-info button colour both follow the update flag
               // that interpretByte_spp set. Without an update the button text is opaque black.
               activity.findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE);
               
               Button btnTest = (Button)activity.findViewById(R.id.idDevInfo);
               if(AppUtil.isFirmwareUpdate()){
               	btnTest.setTextColor(0xFFDB0D5B);
               }
               else
               {
               	btnTest.setTextColor(0xFF000000);
               }
                
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }

    /**
     * Single-button message dialog. OK is tagged -1, and the cancel button is hidden and given a
     * null tag.
     */
    public static void showAlertOK(final Activity activity, int resMsgId, final int resOKId, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
                TextView tempTxt = ((TextView) view.findViewById(R.id.idMessage));
				tempTxt.setText(resMsgId);
				
				Button okBtn = ((Button) view.findViewById(R.id.idOK));
				okBtn.setText(resOKId);
				okBtn.setTag(-1);
				okBtn.setOnClickListener(mClickListener);
				
				Button noBtn = ((Button) view.findViewById(R.id.idCancel));
				noBtn.setTag(null);
				noBtn.setVisibility(View.GONE);
				
				

            }

            public void OnCancel()
            {
                
                
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }
    
    
    /**
     * Opens the update dialog with a default handler. Id 0 clears FrameViewActivity.bUpdate, id 1
     * belongs to the SPP setting screen and id 2 to interpretByte's dialog.
     */
    public static void showDeviceUpdate(Activity activity, final int id)
    {
        showDeviceUpdate(activity, id, new OnAlertListener()
        {
            public void onClick(Object tag)
            {
            	Log.d("Tovan", "onClick: tag = "+ tag + " id == " + id);
                // A null tag means the dialog was cancelled. For id 1 this sets Spptransfer.cancel
                // and releases keep-screen-on, which requires the activity to be a
                // SettingActivity.
                if (tag == null)
                {
                	if( id == 0)
                		FrameViewActivity.bUpdate = false;
                	else if( id == 1)
                	{
                		Spptransfer.cancel = true;
                		((SettingActivity)activity).keepScreenOn(false);		
                	}
                   	
                }
                else
                {
                    
                	// For id 2 the earlier dialog stored in previous_alert is dismissed. For id 1
                	// the tag must be the Dialog to close, shown after a failure toast.
                	if( id == 2)
                	{
                		 if (Spptransfer.previous_alert != null)
                     	Spptransfer.previous_alert.dismiss();
                		 
                		 ((SettingActivity)activity).keepScreenOn(false);
                	}
                
                	else if( id == 1)
                	{
                		AppUtil.showToast(activity, R.string.device_update_fail, Toast.LENGTH_LONG);
                		Dialog dlg = (Dialog)tag;
                    	dlg.dismiss();
                	}
                	else
                	{
                		// For other ids the tag must be an Object array holding an Integer and a
                		// Boolean. Only the -1 tag with id 0 marks an update and opens
                		// SettingActivity.
                		Object[] obj = (Object[])tag;
                		int tag_ = (Integer)obj[0];
                		if( tag_ == -1 && id == 0)
                		{
                			boolean isChecked = (Boolean)obj[1];
                			Log.e("DeviceUpdate", "isChecked: " + isChecked);
                			FrameViewActivity.bUpdate = false;
                			AppUtil.setFirmwareUpdate(true);
                			Intent intent = new Intent();
                			intent.setClass(activity, SettingActivity.class);
                			activity.startActivity(intent);
                		}
                	}
                }
            }
        });
    }
    
    /**
     * Uses the showAlert overload with the back key disabled, so the update dialog can only be
     * closed from its own controls.
     */
    public static void showDeviceUpdate(final Activity activity, final int id, final OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert1, false,
                new DeviceUpdateInitListener(listerner, activity, id, listerner));
    }
            
    // [[ Toast 계열 ...
    public static void showAlertToast(final Activity activity, String str, OnAlertListener listerner)
    {
        // Defaults the display time to 2000, passed on as the delay to the init listener.
        showAlertToast(activity, str, 2000, listerner);
    }
    
    public static void showAlertToast(final Activity activity, final int resMsgId, OnAlertListener listerner)
    {
        showAlertToast(activity, resMsgId, 2000, listerner);
    }

    /**
     * Text-message variant. ToastTextInitListener receives the message and the delay.
     */
    public static void showAlertToast(final Activity activity, final String str, final long delay, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert,
                new ToastTextInitListener(listerner, str, delay, listerner));
    }

    /**
     * Resource-message variant of the same timed dialog.
     */
    public static void showAlertToast(final Activity activity, final int resMsgId, final long delay, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert,
                new ToastResInitListener(listerner, resMsgId, delay, listerner));

    }
    // ]]

    public static void showAlertYesNo(Activity activity, int resMsgId, OnAlertListener listerner)
    {
        // Two-button confirm dialog with the default OK and cancel texts.
        showAlertYesNo(activity, resMsgId, R.string.dialog_ok, R.string.dialog_cancel, listerner);
    }
    
    
    public static void showAlertStringYesNo(final Activity activity, final String resMsg, OnAlertListener listerner)
    {
        showAlertStringYesNo(activity, resMsg, R.string.dialog_ok, R.string.dialog_cancel, listerner);
    }
    
    /**
     * Same as showAlertYesNo but with a ready string. The yes button is tagged -1, no is tagged 0,
     * and back reports null.
     */
    public static void showAlertStringYesNo(final Activity activity, final String resMsg, final int resYesId, final int resNoId, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
                TextView tempTxt = ((TextView) view.findViewById(R.id.idMessage));
				tempTxt.setText(resMsg);
				
				Button okBtn = ((Button) view.findViewById(R.id.idOK));
				okBtn.setText(resYesId);
				okBtn.setTag(-1);
				okBtn.setOnClickListener(mClickListener);
				
				Button noBtn = ((Button) view.findViewById(R.id.idCancel));
				noBtn.setText(resNoId);
				noBtn.setTag(0);
				noBtn.setOnClickListener(mClickListener);
                
            }

            public void OnCancel()
            {
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }

    /**
     * Confirm dialog with custom texts. The tags -1 and 0 tell the buttons apart, and the back key
     * arrives as onClick(null).
     */
    public static void showAlertYesNo(Activity activity, final int resMsgId, final int resYesId, final int resNoId, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
                TextView tempTxt = ((TextView) view.findViewById(R.id.idMessage));
				tempTxt.setText(resMsgId);
				
				Button okBtn = ((Button) view.findViewById(R.id.idOK));
				okBtn.setText(resYesId);
				okBtn.setTag(-1);
				okBtn.setOnClickListener(mClickListener);
				
				Button noBtn = ((Button) view.findViewById(R.id.idCancel));
				noBtn.setText(resNoId);
				noBtn.setTag(0);
				noBtn.setOnClickListener(mClickListener);
				
         
                
            }

            public void OnCancel()
            {
            
                if (listerner != null)
                    listerner.onClick(null);
            }
        });

    }

    /**
     * Notification dialog built entirely by NotificationInitListener.
     */
    public static void showAlertInfomation(Activity activity, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_notification,
                new NotificationInitListener(listerner, listerner));
    }
    
    /**
     * Push message dialog with an optional image. OK is tagged -1 and the website button 0, and
     * the website button is hidden unless isWebEvent is true.
     */
    public static void showAlertPushMessage(Activity activity, final String pushMessage, final String imageUrl, final boolean isWebEvent, String eventWebUrl, OnAlertListener listerner)
    {
        // Stored before the dialog opens, so the handler for the website button can read it later.
        AlertWorker.eventWebUrl = eventWebUrl;
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert_push, new OnInitListener(listerner)
        {
            public void onInit(Dialog alert, View view)
            {
                ((TextView) view.findViewById(R.id.idMessage)).setText(pushMessage);
                ImageView imageView = (ImageView)view.findViewById(R.id.idImage);
                
                Bitmap image = null;
                try
                {
                    // The image is fetched and decoded inside onInit, before the dialog shows, on
                    // the calling thread. Any caught failure leaves image null and the image view
                    // unchanged.
                    image = BitmapFactory.decodeStream((InputStream)new URL(imageUrl).getContent());
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
                
                ScrollView textScroll = (ScrollView)view.findViewById(R.id.idTextScroll);
                int textHeight = textScroll.getHeight();
                
                if (image != null)
                {
                    imageView.setImageBitmap(image);
                    
                }
                
                Button okBtn = (Button) view.findViewById(R.id.idOK);
                okBtn.setText(R.string.dialog_ok);
                okBtn.setTag(-1);
                okBtn.setOnClickListener(mClickListener);
                
                Button noBtn = (Button) view.findViewById(R.id.idCancel);
                noBtn.setText(R.string.move_to_website);
                noBtn.setTag(0);
                
                noBtn.setOnClickListener(mClickListener);
                
                if (!isWebEvent)
                    noBtn.setVisibility(View.GONE);
                
                ((TextView)view.findViewById(R.id.idTitle)).setText(R.string.notification);
            }

            public void OnCancel()
            {
                if (listerner != null)
                    listerner.onClick(null);
            }
        });
    }

    /**
     * Translucent picker that switches between the date view and the map view. The current view's
     * checkbox is checked and disabled, and the other one is tagged "date" or "map".
     */
    public static void showAlertPickView(Activity activity, final String viewType, OnAlertListener listerner)
    {
        showAlert(activity, android.R.style.Theme_Translucent, 
                R.layout.dialog_pick_view,
                new OnInitListener(listerner)
                {
                    public void OnCancel()
                    {
                        if (listerner != null)
                            listerner.onClick(null);
                    }

                    // A touch outside closes the picker and reports it as a cancel, onClick(null).
                    public void OnOutsideTouch()
                    {
                    	mAlert.dismiss();
                    	OnCancel();
                    }

                    public void onInit(Dialog alert, View view)
                    {
                        // This must run before setContentView, which is why showAlert calls onInit
                        // first.
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        CheckBox viewButton = (CheckBox) view.findViewById(R.id.idDate);
                        // Any viewType other than "date" or "map" leaves both boxes unchecked and
                        // clickable.
                        boolean bChecked = viewType.equals("date");
                        viewButton.setChecked(bChecked);
                        if (!bChecked)
                        {
                            viewButton.setTag("date");
                            viewButton.setOnClickListener(mClickListener);
                        }
                        else viewButton.setEnabled(false);

                        viewButton = (CheckBox) view.findViewById(R.id.idMap);
                        bChecked = viewType.equals("map");
                        viewButton.setChecked(bChecked);
                        if (!bChecked)
                        {
                            viewButton.setTag("map");
                            viewButton.setOnClickListener(mClickListener);
                        }
                        else viewButton.setEnabled(false);
                    }

                });
    }

    /**
     * Album info dialog built by AlbumInfoInitListener from the album's current path.
     */
    public static void showAlertAlbumInfo(Activity activity, final String oldPath, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert1,
                new AlbumInfoInitListener(listerner, activity, oldPath, listerner));
    }

    /**
     * Text entry dialog prefilled with sText, built by InputTextInitListener.
     */
    public static void showAlertInputText(final Activity activity, final String sText, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert1,
                new InputTextInitListener(listerner, activity, sText, listerner));

    }
    
    /**
     * D-day setting dialog for the given name and photo time, built by DDaySettingInitListener.
     */
    public static void showDDaySetting(Activity activity, final String nameDDay, final long photoDay, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog, R.layout.dialog_alert1,
                new DDaySettingInitListener(listerner, listerner, activity, nameDDay, photoDay));

    }
    
    /**
     * Returns an unshown horizontal progress dialog, and the caller must call show(). The message
     * and cancelable arguments are not applied here.
     */
    public static ProgressDialog showProgressHorizontal(Context context, String message, boolean isCancelable){
    	ProgressDialog alert  = new ProgressDialog(context, R.style.NewDialog);
    	alert.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	return alert;
    }
    
    /**
     * Builds, without showing, a spinner with an optional message in a floating dialog.
     * Cancelation follows isCancelable, and cancelListener is called when the dialog is cancelled.
     */
    public static Dialog showDimmedProgressAlert(Context context, String message, boolean isCancelable,DialogInterface.OnCancelListener cancelListener)
    {
    	Dialog alert = new Dialog(context, R.style.FloatingDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation (LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        
        ProgressBar viewProg = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        layout.addView(viewProg, new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT));
        if (message != null) {
            TextView textView = new TextView(context);
            textView.setText(message);
            // The message view gets the idMessage id so the caller can find it and update the text
            // later.
            textView.setId(R.id.idMessage);
            textView.setGravity(Gravity.CENTER);

            layout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        alert.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        alert.setCancelable(isCancelable);
        alert.setOnCancelListener(cancelListener);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the spinner undimmed.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return alert;
    }
    
    /**
     * Like showDimmedProgressAlert but with the standard dialog theme, the default dimming, a
     * dimension-based text size and no cancel listener. It also returns the dialog unshown.
     */
    public static Dialog showProgressAlert(Context context, String message, boolean isCancelable)
    {
        Dialog alert = new Dialog(context, R.style.Theme_Dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation (LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        
        ProgressBar viewProg = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        layout.addView(viewProg, new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT));
        if (message != null) {
            TextView textView = new TextView(context);
            textView.setText(message);
            textView.setId(R.id.idMessage);
            textView.setGravity(Gravity.CENTER);
            // The pixel size from AppUtil is passed to setTextSize, which reads it in scaled-pixel
            // units.
            textView.setTextSize(AppUtil.getDimenPixel(R.dimen.progress_popup_item_font));
            

            layout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        alert.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        alert.setCancelable(isCancelable);
        
        
        return alert;
    }
    
    /**
     * Text entry dialog for QR content, with caption, description, initial text and a maximum
     * length, built by QRInputTextInitListener.
     */
    public static void showQRInputText(final Activity activity, 
                                       final String initText, 
                                       final String description, 
                                       final String caption, 
                                       final int maxlength, 
                                       OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_TranslucentDialog, R.layout.dialog_alert1,
                new QRInputTextInitListener(listerner, activity, caption, maxlength, description, initText, listerner));

    }
    
    /**
     * Template text and date dialog for a DetailViewActivity, using a dialog style of its own and
     * built by TemplateDateInitListener from the template data.
     */
    public static void showAlertDetailInputText(final DetailViewActivity activity, final TemplateViewActivity.Data info, OnAlertListener listerner)
    {
        showAlert(activity, R.style.Theme_Dialog_BackgroundNotColse, R.layout.dialog_alert1,
                new TemplateDateInitListener(listerner, activity, info, listerner));
    }
    
}
