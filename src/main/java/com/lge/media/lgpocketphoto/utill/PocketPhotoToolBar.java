/*
 * Wraps a toolbar layout supplied by the caller: setSupportToolBar looks up its home, text and
 * three icon buttons, hides them and routes their clicks here, and onClick forwards the clicked
 * view's id to the onToolBarMenuSelected listener. setSupportAction then reads the current screen
 * from PocketPhotoDoc and shows, draws and describes only the buttons that screen uses.
 * setSupportToolBar must run before the other setters because they use the views it looks up; only
 * setSupportAction checks for a missing toolbar.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.ssomai.android.scalablelayout.ScalableLayout;

public class PocketPhotoToolBar implements View.OnClickListener {
	private final static String LOG_TAG = "PocketPhotoToolBar";

    /**
     * Receives the resource id of the clicked button, one of R.id.id_home, id_menu_text,
     * id_menu_0, id_menu_1 or id_menu_2.
     */
    public interface onToolBarMenuSelected {
        public void onSelect(int id);
    }

	Context mContext = null;
	onToolBarMenuSelected mMenuListener = null;
	ViewGroup mToolBar = null;
	
	RelativeLayout mToolBarLayer;
	/**
	 * Parent layout used to rescale the text menu's font size on the buy-paper screen.
	 */
	ScalableLayout mTextLayer;
	TextView mTitle;
	ImageView mHome;
	TextView mTextMenu;
	ImageView mMenu_0;
	ImageView mMenu_1;
	ImageView mMenu_2;
	View mBottomLine;

	
	public PocketPhotoToolBar(Context context) {
		this(context, null);
	}
	
	public PocketPhotoToolBar(Context context, onToolBarMenuSelected listener) {
		mContext = context;
		mMenuListener = listener;
	}
	
	public void setOnToolBarMenuSelected(onToolBarMenuSelected listener) {
		mMenuListener = listener;
	}

	public void setSpinner(ArrayAdapter<String> spinnerAdapter, int initPosition, AdapterView.OnItemSelectedListener listener) {
	}
			
	public ViewGroup getSupportToolBar() {
		return mToolBar;
	}
	
	/**
	 * All five buttons start hidden and use this object as click listener; the title view is
	 * looked up but left as the layout sets it. Calling again with another view rebinds every
	 * field to that view.
	 */
	public void setSupportToolBar(ViewGroup view) {
		Log.d(LOG_TAG, "setSupportToolBar: view: " + view);
		mToolBar = view;
		Log.d(LOG_TAG, "setSupportToolBar: mToolBarLayer: " + mToolBarLayer);
		
		mHome = (ImageView)view.findViewById(R.id.id_home);
		mHome.setVisibility(View.GONE);

		mTextLayer = (ScalableLayout)view.findViewById(R.id.id_tool_title_layer);
		mTitle = (TextView)view.findViewById(R.id.id_title);
		
		mTextMenu = (TextView)view.findViewById(R.id.id_menu_text);
		mTextMenu.setVisibility(View.GONE);
		
		mMenu_0 = (ImageView)view.findViewById(R.id.id_menu_0);
		mMenu_0.setVisibility(View.GONE);

		mMenu_1 = (ImageView)view.findViewById(R.id.id_menu_1);
		mMenu_1.setVisibility(View.GONE);
		
		mMenu_2 = (ImageView)view.findViewById(R.id.id_menu_2);
		mMenu_2.setVisibility(View.GONE);
		
		mBottomLine = view.findViewById(R.id.id_bottom_line);
		
		mHome.setOnClickListener(this);
		mMenu_0.setOnClickListener(this);
		mMenu_1.setOnClickListener(this);
		mMenu_2.setOnClickListener(this);
		mTextMenu.setOnClickListener(this);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	/**
	 * Every button is first put back to a base state (hidden, no content description, bottom line
	 * shown, default title colours) so nothing from the previous screen survives; each case then
	 * turns on only what its screen needs. Enabled state is not part of that reset, so values set
	 * by setMenuEnabled or the photo case carry over to later screens.
	 */
	public void setSupportAction() {
		
		if (mToolBar == null)
			return;
		
		PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
		
		Log.d(LOG_TAG, "setSupportAction: view: " + appPos + ", id: " + appPos.getId());
		
		mHome.setVisibility(View.GONE);
		mMenu_0.setVisibility(View.GONE);
		mMenu_1.setVisibility(View.GONE);
		mMenu_2.setVisibility(View.GONE);
		mTextMenu.setVisibility(View.GONE);

		mHome.setContentDescription(null);
		mMenu_0.setContentDescription(null);
		mMenu_1.setContentDescription(null);
		mMenu_2.setContentDescription(null);
		mTextMenu.setContentDescription(null);
		
		mBottomLine.setVisibility(View.VISIBLE);
		mTextMenu.setTextColor(Utils.getColor(R.color.toolbar_title_default));
		mTitle.setTextColor(Utils.getColor(R.color.toolbar_title_default));
		
		// ids are the values of PocketPhotoDoc.APP_POS.getId()
		int id = appPos.getId();
		// An id with no case leaves the toolbar in the base state with no buttons shown.
		switch(id) {
			case Define.VIEW_PERMISSION_ID: {
				mBottomLine.setVisibility(View.GONE);
				mHome.setVisibility(View.VISIBLE);
				mHome.setImageResource(R.drawable.btn_close);
				break;
			}
			case Define.VIEW_PHOTO_ID: {
	            mMenu_0.setVisibility(View.VISIBLE);
	            mMenu_0.setImageResource(R.drawable.btn_gallery);
	            mMenu_0.setContentDescription(Utils.getString(R.string.desc_photo_view_gallery_btn));
	            mMenu_1.setVisibility(View.VISIBLE);
	            mMenu_1.setImageResource(R.drawable.btn_share);
	            mMenu_1.setContentDescription(Utils.getString(R.string.desc_photo_view_share_btn));
	            // Menu 2 is prepared on every photo view but shown only for PC389 models, where it
	            // is enabled only while isDeviceInfo is true; on other models it stays hidden.
	            mMenu_2.setImageResource(R.drawable.btn_photosave);
	            mMenu_2.setContentDescription(Utils.getString(R.string.desc_photo_view_download_btn));
	            if (PocketPhotoDoc.getInstance().isPC389Model()) {
	            	mMenu_2.setVisibility(View.VISIBLE);
	            	if (PocketPhotoDoc.getInstance().isDeviceInfo())
	            		mMenu_2.setEnabled(true);
	            	else mMenu_2.setEnabled(false);
	            }
	            break;
	        }
			case Define.VIEW_EDIT_ID: {
				mHome.setVisibility(View.VISIBLE);
				mHome.setImageResource(R.drawable.btn_edit_close);
				mHome.setContentDescription(Utils.getString(R.string.desc_edit_close_btn));
				// Overrides the default title colour set above, only for the edit screen.
				mTitle.setTextColor(Color.WHITE);
				mMenu_0.setVisibility(View.VISIBLE);
				mMenu_0.setImageResource(R.drawable.btn_reset);
				mMenu_0.setContentDescription(Utils.getString(R.string.desc_edit_init_btn));
				break;
			}
			case Define.VIEW_GALLERY_ID:
			case Define.VIEW_PRINT_ID: {
				mHome.setVisibility(View.VISIBLE);
	            mHome.setImageResource(R.drawable.btn_close);
	            if (id == Define.VIEW_GALLERY_ID)
	            	mHome.setContentDescription(Utils.getString(R.string.desc_gallery_close_btn));
	            else mHome.setContentDescription(Utils.getString(R.string.desc_print_close_btn));
	            break;
			}
			case Define.VIEW_GALLERY_BUCKET_ID:
			case Define.VIEW_DEVICE_INFO_ID:
			case Define.VIEW_PRINT_SETTING_ID:
			case Define.VIEW_PRINT_TYPE_ID:
			case Define.VIEW_PRINT_POWER_OFF_ID:
			case Define.VIEW_PRINT_CONNECT_MODE_ID:
			case Define.VIEW_AUTO_SAVE_MODE_ID:
			case Define.VIEW_USED_MANUAL_ID:
			case Define.VIEW_MANUAL_ID:
			case Define.VIEW_TERMS_ID:
			case Define.VIEW_OPEN_SOURCE_LICENSE_ID:
			case Define.VIEW_PRIVATE_INFO_PROTECT_ID:
			case Define.VIEW_FIRMWARE_VER_ID: {
	            mHome.setVisibility(View.VISIBLE);
	            mHome.setImageResource(R.drawable.btn_toolbar_back);
	            // The back button's description names the screen it returns to. For example,
	            // VIEW_PRINT_TYPE_ID formats desc_com_back with the print setting title and
	            // VIEW_FIRMWARE_VER_ID with the device info title. Any id in this group not tested
	            // here uses the general setting title.
	            String title;
	            if (id == Define.VIEW_GALLERY_BUCKET_ID)
	            	title = Utils.getString(R.string.desc_gallery_title);
	            else if (id == Define.VIEW_PRINT_TYPE_ID || id == Define.VIEW_PRINT_POWER_OFF_ID)
	            	title = Utils.getString(R.string.desc_setting_print_setting_title);
	            else if (id == Define.VIEW_FIRMWARE_VER_ID)
	            	title = Utils.getString(R.string.desc_setting_device_info_title);
	            else title = Utils.getString(R.string.desc_setting_title);
	            mHome.setContentDescription(Utils.getStringFormat(R.string.desc_com_back, title));
	            break;
		    }
			// The QR generator, QR map and text-input screens share one pattern: a back button
			// described with the screen it returns to, plus a finish icon on menu 0 whose
			// description differs per screen.
			case Define.VIEW_QR_GENERATOR_ID: {
				mHome.setVisibility(View.VISIBLE);
				mHome.setImageResource(R.drawable.btn_toolbar_back);
				String title = Utils.getString(R.string.desc_edit_title);
				mHome.setContentDescription(Utils.getStringFormat(R.string.desc_com_back, title));
				mMenu_0.setVisibility(View.VISIBLE);
				mMenu_0.setImageResource(R.drawable.btn_finish);
				mMenu_0.setContentDescription(Utils.getString(R.string.desc_edit_qr_create));
				break;
			}
			case Define.VIEW_QR_MAP_ID: {
				mHome.setVisibility(View.VISIBLE);
				mHome.setImageResource(R.drawable.btn_toolbar_back);
				String title = Utils.getString(R.string.desc_edit_qr_title);
				mHome.setContentDescription(Utils.getStringFormat(R.string.desc_com_back, title));
				mMenu_0.setVisibility(View.VISIBLE);
				mMenu_0.setImageResource(R.drawable.btn_finish);
				mMenu_0.setContentDescription(Utils.getString(R.string.desc_edit_qr_map_select));
				break;
			}
			case Define.VIEW_INPUT_TEXT_ID: {
				mHome.setVisibility(View.VISIBLE);
				mHome.setImageResource(R.drawable.btn_toolbar_back);
				String title = Utils.getString(R.string.desc_edit_title);
				mHome.setContentDescription(Utils.getStringFormat(R.string.desc_com_back, title));
				mMenu_0.setVisibility(View.VISIBLE);
				mMenu_0.setImageResource(R.drawable.btn_finish);
				mMenu_0.setContentDescription(Utils.getString(R.string.desc_edit_input_complete));
				break;
			}
			case Define.VIEW_DEVICE_CONNECT_ID: {
		        mHome.setVisibility(View.VISIBLE);
		        mHome.setImageResource(R.drawable.btn_close);
		        mHome.setContentDescription(Utils.getString(R.string.desc_device_connect_close_btn));
		        mMenu_0.setVisibility(View.VISIBLE);
		        mMenu_0.setImageResource(R.drawable.btn_refresh);
		        mMenu_0.setContentDescription(Utils.getString(R.string.desc_device_refresh_btn));
		        break;
		    }
			case Define.VIEW_BUY_PAPER_ID: {
	            mHome.setVisibility(View.VISIBLE);
	            mHome.setImageResource(R.drawable.btn_toolbar_back);
	            String title = Utils.getString(R.string.desc_setting_title);
	            mHome.setContentDescription(Utils.getStringFormat(R.string.desc_com_back, title));
	            mTextMenu.setVisibility(View.VISIBLE);
	            mTextMenu.setText(R.string.change_country);
	            // The text menu's font size is scaled from a base of 18 for the change_country
	            // string through FontSizeUtils.
	            mTextLayer.setScale_TextSize(mTextMenu, FontSizeUtils.getScaleFontSize(R.string.change_country, 18.0F));
	            break;
		    }
			default:
				break;
		}
	}
	
	/**
	 * Needs mToolBar set by setSupportToolBar.
	 */
	public void setActionBarColor(int color) {
		Log.d(LOG_TAG, "setSupportToolBar: mToolBarLayer: " + mToolBar);
		
		mToolBar.setBackgroundColor(color);
	}
	
    /**
     * Ids other than the five toolbar buttons are ignored here, as in setMenuVisibility and
     * setMenuDescription.
     */
    public void setMenuEnabled(int menuId, boolean enabled) {
    	switch(menuId) {
	        case R.id.id_home: mHome.setEnabled(enabled); break;
	        case R.id.id_menu_text: mTextMenu.setEnabled(enabled); break;
	        case R.id.id_menu_0: mMenu_0.setEnabled(enabled); break;
	        case R.id.id_menu_1: mMenu_1.setEnabled(enabled); break;
	        case R.id.id_menu_2: mMenu_2.setEnabled(enabled); break;
    	}
    }
	/**
	 * Visibility set here lasts only until the next setSupportAction, which hides every button
	 * again.
	 */
	public void setMenuVisibility(int menuId, int visibility) {
		switch(menuId) {
        	case R.id.id_home: mHome.setVisibility(visibility); return;
        	case R.id.id_menu_text: mTextMenu.setVisibility(visibility); return;
        	case R.id.id_menu_0:
        		mMenu_0.setVisibility(visibility);
        		break;
        	case R.id.id_menu_1: mMenu_1.setVisibility(visibility); break;
        	case R.id.id_menu_2: mMenu_2.setVisibility(visibility); break;
    	}
    }
	/**
	 * A description set here is cleared by the next setSupportAction.
	 */
	public void setMenuDescription(int menuId, String description) {
		switch(menuId) {
        	case R.id.id_home: mHome.setContentDescription(description); break;
        	case R.id.id_menu_text: mTextMenu.setContentDescription(description); break;
        	case R.id.id_menu_0: mMenu_0.setContentDescription(description); break;
        	case R.id.id_menu_1: mMenu_1.setContentDescription(description); break;
        	case R.id.id_menu_2: mMenu_2.setContentDescription(description); break;
    	}
	   	
    }
	
	/**
	 * Clicks are dropped while no listener is set; the listener tells buttons apart by view id.
	 */
	@Override
	public void onClick(View v) {
        if (mMenuListener != null) {
            mMenuListener.onSelect(v.getId());
        }
    }


}
