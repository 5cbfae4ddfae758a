/*
 * Edits one photo inside a card template and then saves or prints it. The photo can be filtered,
 * level-adjusted, given a memo text image and a QR code, or split into a collage. The inherited
 * fields hold the shared state: mData keeps the edit values and positions, mSave keeps the
 * modified flags, mOutput writes files, and mTemplate is the current template view. onCreate loads
 * the edit info, picks the card orientation from the image's aspect ratio and builds the template
 * and its memo view. Each later template swap (orientation flip, card pick, restore, collage
 * result) rebuilds the memo image in a runnable posted to the new memo view. The print button, an
 * NFC tag carrying a MAC record and a phone shake all print the same way: store the memo view's
 * image matrix, save a temp print image, then open the print screen.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.HelpActivity;
import com.lge.media.lgpocketphoto.MoveImage.DragController;
import com.lge.media.lgpocketphoto.MoveImage.DragLayer;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
import com.lge.media.lgpocketphoto.edit.PopView.OptionMenuPop;
import com.lge.media.lgpocketphoto.edit.PopView.Pop;
import com.lge.media.lgpocketphoto.edit.detailView.TextButton;
import com.lge.media.lgpocketphoto.nfc.ParsedNdefRecord;
import com.lge.media.lgpocketphoto.print.PrintManager;
import com.lge.media.lgpocketphoto.qrcode.QRsettingActivity;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;
import com.lge.media.lgpocketphoto.view.MemoFrameView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Also listens to the accelerometer for shake-to-print. The listener is registered in onResume
 * only when the preference allows it, and it is unregistered in both onPause and onDestroy.
 */
public class DetailViewActivity extends TemplateViewActivity implements SensorEventListener {
	/**
	 * Read by the close button and the back key, where true lets the screen finish without asking
	 * to save. save() sets it back to false before it writes anything.
	 */
	private Boolean isDivSave = false;
	/**
	 * Set by the QR long-click listener and cleared on each ACTION_DOWN. While it is true, the QR
	 * touch listener neither starts a drag nor opens the QR settings screen on release.
	 */
	boolean bQRlongClick = false;
	/**
	 * The text-touch counterpart of bQRlongClick: while true, moves do not start a drag and
	 * ACTION_UP does not open the memo input dialog.
	 */
	boolean bTextlongClick = false;
	private ViewGroup mBottomSet = null;
	private ViewGroup mTopSet = null;
	private DragLayer mDragLayer;
	/**
	 * dragController refers to the same instance as mDragController (assigned together in
	 * onCreate). onInit works through dragController, and onDestroy nulls both references.
	 */
	private DragController mDragController;
	private  DragController dragController;
	private DragLayer mTextDragLayer;
	private DragController mTextDragController;
	private DragController TextdragController;
	/**
	 * Holds the filtered image before any level change. Level changes use this as their base when
	 * it is non-null and mImageOrg otherwise, so filter and levels combine. filterRestore and the
	 * collage result recycle it and clear it.
	 */
	private Bitmap mFilterImage = null;
	/**
	 * True while the memo input dialog is open. onNewIntent ignores NFC intents during that time,
	 * so a tag scan cannot start printing under the dialog.
	 */
	private boolean mMemoPopEnable = false;
	/**
	 * Set from the "GiftishowQR" result extra of the QR screen. When set, the big QR box is one
	 * fifth taller, and the placement clamps leave room for the extra height.
	 */
	private boolean mGiftishowQR = false;
	/**
	 * Taken from AppUtil.isTablet before super.onCreate, then forced to false for one device model
	 * matched in Build.MODEL.
	 */
	private boolean nIsTalet = false;
	private Context mContext = null;
	private MemoFrameView mMemoFrameView = null;
	private PopPickTemplate mPop = null;
	CheckBox mPhotoCardButton_checkbox = null;
	View mPhotoCardButton = null;
	
	/**
	 * The memo view's scale captured before a card switch. It is a field so the posted runnable in
	 * showCards can apply it to the new memo view later.
	 */
	float mScale = 0;
	
	
	private SensorManager sensorManager = null;
	private Sensor accelSensor = null;
	/**
	 * Time and axis values of the last accelerometer sample used for shake detection. They are
	 * updated only when more than 100 ms have passed, so the speed compares samples at least that
	 * far apart.
	 */
	private long lastTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private float x;
	private float y;
	private float z;
	/**
	 * Stays true from a shake-triggered print until that temp save fails or the activity resumes,
	 * so one shake prints once rather than on every sample.
	 */
	private boolean mShakePrinting = false;

	public boolean bLong = false;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, shared by the text and QR touch listeners to
	 * measure how far a finger has moved.
	 */
	public int prevX = 0;
	public int prevY = 0;
	// movement in pixels before a touch is treated as a drag
	int DISTANCE = 20;

	/**
	 * A tap on the memo text opens the input dialog on release. Moving outside a box of 20 px on
	 * each side of the down point starts a drag instead. For example, down at x=100: a move to 119
	 * stays a tap, while 120 fails the strict < test and starts a drag.
	 */
	View.OnTouchListener mTextTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					prevX = (int) event.getRawX();
					prevY = (int) event.getRawY();
					bTextlongClick = false;
					break;
				case MotionEvent.ACTION_UP:
					// Clears the drag controller's long flag on every release so that the next
					// gesture starts fresh.
					mTextDragController.bLong = false;
					if (!bTextlongClick) {
						showDetailInput();
					}
					break;
				case MotionEvent.ACTION_MOVE: {
					int rawX = (int) event.getRawX();
					int rawY = (int) event.getRawY();
					// Movement is measured in raw screen coordinates, so scrolling or moving the
					// view does not count as finger movement.
					if ((rawX > prevX - DISTANCE && rawX < prevX + DISTANCE
							&& rawY > prevY - DISTANCE && rawY < prevY + DISTANCE) || bTextlongClick) {
						break;
					}
					// The text drag uses layer mode 3 while the QR listener uses mode 1. The
					// template is handed over on each drag because the template can be replaced at
					// any time.
					mTextDragLayer.setMode(3);
					mTextDragLayer.setTemplateBase(mTemplate);
					// The controller gets the current raw point as its start, so the drag
					// continues from where the finger is and not from the down point.
					mTextDragController.prevX = rawX;
					mTextDragController.prevY = rawY;
					mTextDragController.bLong = true;
					mTextDragController.startDrag(v, mTextDragLayer, v, DragController.DRAG_ACTION_MOVE);
					break;
				}
				default:
					break;
			}
			v.invalidate();
			// Returning false leaves the event to the view's own handling, so long-click listeners
			// on the same view still fire.
			return false;
		}
	};

	/**
	 * Handles taps and drags on both the QR image and the QR insert button. A short tap opens the
	 * QR settings screen, and moving past DISTANCE drags the view in drag-layer mode 1.
	 */
	View.OnTouchListener mQrCodeTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					prevX = (int) event.getRawX();
					prevY = (int) event.getRawY();
					bQRlongClick = false;
					break;
				case MotionEvent.ACTION_UP:
					if (!bQRlongClick) {
						showQRActivity();
					}
					break;
				case MotionEvent.ACTION_MOVE: {
					int rawX = (int) event.getRawX();
					int rawY = (int) event.getRawY();
					if ((rawX > prevX - DISTANCE && rawX < prevX + DISTANCE
							&& rawY > prevY - DISTANCE && rawY < prevY + DISTANCE) || bQRlongClick) {
						break;
					}
					mDragLayer.setMode(1);
					mDragLayer.setTemplateBase(mTemplate);
					mDragController.startDrag(v, mDragLayer, v, DragController.DRAG_ACTION_MOVE);
					break;
				}
				default:
					break;
			}
			v.invalidate();
			// Not consuming the event lets the QR long-click listener run; it sets bQRlongClick,
			// which suppresses the tap action here.
			return false;
		}
	};

	/**
	 * A long press sets the flag that blocks the tap action and opens the hide popup. If it is
	 * confirmed, the QR is removed from mData, the template and every QR record in the output
	 * (format, bytes, info, database entry). The insert button then shrinks back to wrap_content
	 * and returns to its default position.
	 */
	View.OnLongClickListener mQrCodeLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			bQRlongClick = true;
			Pop.hidePopup(v, 0, new Pop.OnPopupListener() {
				@Override
				public void onEvent(String eventName, Bundle eventData) {
					mData.mQRsize = 0;
					mData.mQRshow = false;
					mData.mQRcode = null;
					mTemplate.setQRcodeHide();
					mOutput.setQRFormatInit();
					mOutput.setQRImageByteArrayInit();
					mOutput.setQRInfoInit();
					mOutput.setQRInitDB();
					View dummyQRCode = mTemplate.findViewById(R.id.qrcodeinsButton);
					// onInit and the QR result may have sized the insert button to the QR box, so
					// its layout params are set back to WRAP_CONTENT before it is placed again.
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dummyQRCode.getLayoutParams();
					param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					dummyQRCode.setLayoutParams(param);
					qrPositionRestore();
				}
			}, 0);
			return true;
		}
	};

	/**
	 * A listener that deliberately does nothing, for views that need a click listener without any
	 * effect.
	 */
	View.OnClickListener mEmptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Runs when a template is created with this listener. It connects the image view and the QR
	 * views, sizes and clamps the QR box, attaches the QR touch and long-click listeners, and
	 * makes the template's drag layer the single drop target.
	 */
	TemplateBase.OnTemplateListener mTemplateListener = new TemplateBase.OnTemplateListener() {
		@Override
		public void onInit(TemplateBase template) {
			TouchImageView viewImage = (TouchImageView) template.findViewById(R.id.idDrawImage);
			template.setImageView(viewImage);
			if (mData.mImage != null) {
				template.setImageBitmap(mData.mImage);
			}
			// QR sizes depend on orientation. They are read again here because onInit also runs
			// after an orientation flip or a card change.
			if (mCardVert) {
				QR_DP_SIZE_SMAIL = getResources().getDimensionPixelSize(R.dimen.template_vertical_qr_s_size);
				QR_DP_SIZE_BIG = getResources().getDimensionPixelSize(R.dimen.template_vertical_qr_b_size);
			} else {
				QR_DP_SIZE_SMAIL = getResources().getDimensionPixelSize(R.dimen.template_horizontal_qr_s_size);
				QR_DP_SIZE_BIG = getResources().getDimensionPixelSize(R.dimen.template_horizontal_qr_b_size);
			}
			ImageView viewQRCode = (ImageView) template.findViewById(R.id.qrcodeImage);
			if (viewQRCode != null) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewQRCode.getLayoutParams();
				Button viewQRCodeIns = (Button) template.findViewById(R.id.qrcodeinsButton);
				template.setQrcodeView(viewQRCode, viewQRCodeIns);
				// mQRsize 0 means small and 1 means big. Going big moves the margins up and left
				// by the size difference, so the bottom-right corner stays put. For example, with
				// sizes 60 and 90, a left margin of 200 becomes 170.
				if (mData.mQRsize == 0) {
					param.height = (int) QR_DP_SIZE_SMAIL;
					param.width = (int) QR_DP_SIZE_SMAIL;
				} else {
					param.height = (int) QR_DP_SIZE_BIG;
					if (mGiftishowQR) {
						// The big box becomes one fifth taller. For example, a big size of 90
						// gives a height of 108.
						param.height = (int) (param.height + QR_DP_SIZE_BIG / 5.0f);
					}
					param.width = (int) QR_DP_SIZE_BIG;
					param.leftMargin = (int) (param.leftMargin - (QR_DP_SIZE_BIG - QR_DP_SIZE_SMAIL));
					param.topMargin = (int) (param.topMargin - (QR_DP_SIZE_BIG - QR_DP_SIZE_SMAIL));
				}
				// A saved position overrides the computed margins. Coordinates of -1, set by
				// frameVertChange and the collage result, mean no saved position, so the defaults
				// stay.
				if (mData.mQR_X >= 0 && mData.mQR_Y >= 0) {
					param.leftMargin = mData.mQR_X;
					param.topMargin = mData.mQR_Y;
				}

				// The usable area is the template size minus the template gap and 15 more pixels.
				// The clamps below only pull the box back left or up so its far edge fits. For
				// example, with tW=500 and a small size of 60, a left margin of 460 becomes 440.
				int gap = getResources().getDimensionPixelSize(R.dimen.template_gap);
				int extraGap = 15;

				int tW;
				int tH;

				if (mCardVert) {
					tW = (int) getResources().getDimension(R.dimen.template_vertical_width) - gap - extraGap;
					tH = (int) getResources().getDimension(R.dimen.template_vertical_height) - gap - extraGap;
				} else {
					tW = (int) getResources().getDimension(R.dimen.template_horizontal_width) - gap - extraGap;
					tH = (int) getResources().getDimension(R.dimen.template_horizontal_height) - gap - extraGap;
				}
				if (mData.mQRsize == 0) {
					if (param.leftMargin + QR_DP_SIZE_SMAIL > tW) {
						param.leftMargin = (int) (tW - QR_DP_SIZE_SMAIL);
					}
					if (param.topMargin + QR_DP_SIZE_SMAIL > tH) {
						param.topMargin = (int) (tH - QR_DP_SIZE_SMAIL);
					}
				} else {
					if (param.leftMargin + QR_DP_SIZE_BIG > tW) {
						param.leftMargin = (int) (tW - QR_DP_SIZE_BIG);
					}
					if (mGiftishowQR) {
						if (param.topMargin + QR_DP_SIZE_BIG + QR_DP_SIZE_BIG / 5.0f > tH) {
							param.topMargin = (int) (tH - (QR_DP_SIZE_BIG + QR_DP_SIZE_BIG / 5.0f));
						}
					} else if (param.topMargin + QR_DP_SIZE_BIG > tH) {
						param.topMargin = (int) (tH - QR_DP_SIZE_BIG);
					}
				}

				viewQRCode.setLayoutParams(param);
				viewQRCode.setImageBitmap(mData.mQRcode);
				viewQRCode.setAdjustViewBounds(true);
				// Only one of the QR image and the insert button is visible at a time, depending
				// on mQRshow.
				viewQRCode.setVisibility(mData.mQRshow ? View.VISIBLE : View.INVISIBLE);
				viewQRCode.setOnLongClickListener(mQrCodeLongClickListener);
				viewQRCode.setOnTouchListener(mQrCodeTouchListener);
				viewQRCodeIns.setOnTouchListener(mQrCodeTouchListener);
				viewQRCodeIns.setVisibility(mData.mQRshow ? View.INVISIBLE : View.VISIBLE);

				// Clears the old drop targets first, because a rebuilt template brings a new drag
				// layer and the old layer would otherwise stay registered.
				dragController.clearDropTarget();
				mDragLayer = (DragLayer) template.findViewById(R.id.drag_layer);
				// The drag layer gets mHandler so it can report new positions as messages, which
				// mHandler stores in mData.
				mDragLayer.setHandler(mHandler);
				mDragLayer.setDragController(dragController);
				mDragLayer.setTemplateBase(template);
				dragController.addDropTarget(mDragLayer);
			}
		}
	};

	/**
	 * When an NFC tag carries a "MAC" record, the current edit is printed to that address. This is
	 * skipped while the memo dialog is open, when the intent comes from the print screen, or while
	 * the printer is connected over USB or sending over Bluetooth.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!mMemoPopEnable) {
			String callActivity = intent.getStringExtra("callActivity");
			if (callActivity == null || !callActivity.equals("print")) {

				HashMap<String, ParsedNdefRecord> mediaCardRecords = nfcManager.readNFC(intent);
				if (mediaCardRecords != null) {
					Collection<ParsedNdefRecord> coll = mediaCardRecords.values();
					coll.iterator();

					if (mediaCardRecords.get("MAC") != null) {
						MAC = mediaCardRecords.get("MAC").toString();
						if (!PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED)
								&& !PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.BLUETOOTH_SENDING)) {
							// Stores the memo view's image matrix in mData before rendering the
							// print image, in the same order as the print button and the shake
							// path.
							mData.mImageMatrix = mMemoFrameView.getImageViewMatrix();
							Bitmap bmp = mTemplate.getPrintImage();
							mOutput.saveTemp(this, bmp, R.string.activity_detail_working_tempsave,
									new OutputWorker.OnOutputListener() {
										@Override
										public void onOutput(String fileName) {
											if (fileName == null) {
												AlertWorker.showAlertOK(DetailViewActivity.this,
														R.string.activity_detail_msg_print_fail, null);
											} else {
												AlbumWorker.setUpdateFlag(true);
												// The temp file name and the tag's MAC go to the
												// print screen. A null file name means the temp save
												// failed, and only an alert is shown.
												ImageDBManager.showPrint(DetailViewActivity.this, fileName, MAC, true);
											}
										}
									});

						}
					}
				}
			}
		}
	}

	/**
	 * Finishes the first-run setup 100 ms after resume and registers the shake listener when the
	 * preference is on.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		new Handler().postDelayed(new Runnable() {
			Pop guidPop;
			Pop memoPop;
			Pop proPop;

			public void run() {

				// isDestroy guards the delayed work, because the activity may be destroyed before
				// the 100 ms pass.
				if (!isDestroy) {
					try{
						// Records the template's current matrix as both the current and the saved
						// value, but only for an unedited image that is not a division.
						if (!mSave.mIsImageEdit && mData.mDivisionName == null) {
							mData.mMatrix = mSave.mMatrix = mTemplate.getImageMatrix();
						}
						// Once mIsStart is true, the close button and the back key decide by
						// calling IsModify() instead of reading the stored mIsModify flag.
						mSave.mIsStart = true;

						if (AppUtil.isGlobal()) {
							Locale loc = getResources().getConfiguration().locale;
							loc.getDisplayLanguage();
							SharedPreferences myPreferences = AppUtil.getPreferences();
							myPreferences.edit();
						}

						// Shows the three guide popups. Dismissing the profile or memo popup also
						// dismisses the others, and each reference is set to null after its
						// dismiss so it is dismissed at most once.
						if (AppUtil.isDetailStart()) {
							guidPop = Pop.guidePopup(mBodyLayout, mCardVert);
							proPop = Pop.profilePopup(mBodyLayout, mCardVert);
							memoPop = Pop.memoPopup(mBodyLayout, mCardVert);

							if (proPop != null) {
								proPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										if (guidPop != null) {
											guidPop.dismiss();
											guidPop = null;
										}
										if (memoPop != null) {
											memoPop.dismiss();
											memoPop = null;
										}
									}
								});
							}

							if (memoPop != null) {
								memoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										if (guidPop != null) {
											guidPop.dismiss();
											guidPop = null;
										}
										if (proPop != null) {
											proPop.dismiss();
											proPop = null;
										}
									}
								});
							}
						}
					} catch (NullPointerException ignore) {

					}
				}
			}
		}, 100);
		
		// Cleared on every resume, so coming back from the print screen allows another shake
		// print.
		mShakePrinting = false;
		if (accelSensor != null) {
			// Shake printing is off unless the "ShakeActionEnable" preference is true. accelSensor
			// stays null when onCreate finished early.
			SharedPreferences settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
			boolean isShakingEnable = settings.getBoolean("ShakeActionEnable", false);
			if (isShakingEnable) {
				sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
			}
			
		}
	}

	/**
	 * Writes the edit state for recreation. The "a.mCardVert", "s.mIsModify" and "s.mIsImageEdit"
	 * keys are read back in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A division image keeps the matrix it already has. Otherwise the template's live matrix
		// is stored before the edit info is written.
		if (mData.mDivisionName == null) {
			mData.mMatrix = mTemplate.getImageMatrix();
		}
		mOutput.saveEditInfo(mData, outState);
		mTemplate.saveEditInfo(outState);
		outState.putBoolean("a.mCardVert", mCardVert);
		// mIsModify is refreshed here so that a recreated activity, which starts with mIsStart
		// false, can still decide from this stored flag.
		mSave.mIsModify = IsModify();
		outState.putBoolean("s.mIsModify", mSave.mIsModify);
		outState.putBoolean("s.mIsImageEdit", mSave.mIsImageEdit);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets up controllers and buttons, loads the edit info, chooses the orientation, builds the
	 * template and memo view, and gets the accelerometer. If the edit info cannot be loaded or
	 * there is no image, it finishes early.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		nIsTalet = AppUtil.isTablet(this);
		if (Build.MODEL.toLowerCase().contains("lg-f300")) {
			nIsTalet = false;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_view);
		this.mContext = this;

		if (savedInstanceState != null) {
			mSave.mIsModify = savedInstanceState.getBoolean("s.mIsModify");
			mSave.mIsImageEdit = savedInstanceState.getBoolean("s.mIsImageEdit");
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Separate drag controllers move the QR code and the memo text.
		mDragController = new DragController(this);
		dragController = mDragController;
		mTextDragController = new DragController(this);
		TextdragController = mTextDragController;
		// Each creation starts without a QR bitmap. The QR is also hidden when the auto-QR setting
		// is off.
		mData.mQRcode = null;
		if (!new SettingActivity.AutoQRWorker().isUse()) {
			mData.mQRshow = false;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;

		// Only on screens of exactly 240x320, 320x480 or 768x1024 pixels does tapping the template
		// toggle the button bars. Elsewhere mBottomSet stays null and setButtonSetVisible does
		// nothing.
		if ((deviceWidth == 240 && deviceHeight == 320) || (deviceWidth == 320 && deviceHeight == 480)
				|| (deviceWidth == 768 && deviceHeight == 1024)) {
			mBottomSet = (ViewGroup) findViewById(R.id.bottomButtons);
			mTopSet = (ViewGroup) findViewById(R.id.topButtons);

			findViewById(R.id.idTemplateArea).setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							setButtonSetVisible();
							return false;
						}
					});

		}

		ImageButton restoreBtn = (ImageButton) findViewById(R.id.idRestore);

		ImageButton frameVert = (ImageButton) findViewById(R.id.idFrame);

		ImageButton rotateBtn = (ImageButton) findViewById(R.id.idRotate);

		// Each option button holds a CheckBox with id idCheck, which the popups use as their
		// checked state. All of them start unchecked.
		final View viewFilter = findViewById(R.id.filterButton);
		final CheckBox viewFilter_checkbox = (CheckBox) viewFilter.findViewById(R.id.idCheck);
		viewFilter_checkbox.setChecked(false);
		final View levelBtn = findViewById(R.id.levelButton);
		final CheckBox levelBtn_checkbox = (CheckBox) levelBtn.findViewById(R.id.idCheck);
		levelBtn_checkbox.setChecked(false);
		final View photoDivisionButton = findViewById(R.id.photoDivisionButton);
		final CheckBox photoDivisionButton_checkbox = (CheckBox) photoDivisionButton.findViewById(R.id.idCheck);
		photoDivisionButton_checkbox.setChecked(false);
		mPhotoCardButton = findViewById(R.id.photoCardButton);
		mPhotoCardButton_checkbox = (CheckBox) mPhotoCardButton.findViewById(R.id.idCheck);
		mPhotoCardButton_checkbox.setChecked(false);

		// Finishes at once when nothing has changed. Otherwise it asks whether to save. The
		// question is the save-as text for an edited image or a division. AlertWorker reports the
		// OK button as tag -1, and any other tag or null finishes without saving.
		findViewById(R.id.idClose).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before onResume's delayed setup has run, mIsStart is false and only the
						// stored mIsModify flag counts. After it, IsModify() is asked directly.
						if (!mSave.mIsStart) {
							if (!mSave.mIsModify) {
								finish();
								return;
							}
						} else {
							if (!IsModify() || isDivSave == true) {
								finish();
								return;
							}
						}

						int msgId;
						if (mSave.mIsImageEdit) {
							msgId = R.string.activity_detail_msg_quit_saveas;
						} else {
							msgId = R.string.activity_detail_msg_quit_save;
						}
						if (mData.mDivisionName != null) {
							msgId = R.string.activity_detail_msg_quit_saveas;
						}

						AlertWorker.showAlertYesNo(DetailViewActivity.this, msgId, R.string.dialog_ok,
								R.string.dialog_cancel, new AlertWorker.OnAlertListener() {
									@Override
									public void onClick(Object tag) {
										if (tag == null) {
											finish();
										} else {
											if ((Integer) tag == -1) {
												save(new OutputWorker.OnOutputListener() {
													@Override
													public void onOutput(String fileName) {
														// On a failed save, a Quit/Retry dialog appears.
														// Retry (tag 0) saves again with this same listener,
														// so repeated failures bring the dialog back. Quit
														// (-1) or any other choice finishes.
														if (fileName == null) {
															final OutputWorker.OnOutputListener listener = this;
															AlertWorker.showAlertYesNo(DetailViewActivity.this,
																	R.string.activity_detail_msg_save_fail,
																	R.string.dialog_quit, R.string.dialog_retry,
																	new AlertWorker.OnAlertListener() {
																		@Override
																		public void onClick(Object tag) {
																			if (tag == null) {
																				finish();
																			} else {
																				int resultValue = (Integer) tag;
																				if (resultValue == -1) {
																					finish();
																				} else if (resultValue == 0) {
																					if (mSave.mIsImageEdit) {
																						mData.mImageMatrix = mMemoFrameView.getImageViewMatrix();
																						mOutput.saveAs(
																								DetailViewActivity.this,
																								mTemplate.getSaveImage(),
																								null, listener);
																					} else {
																						mOutput.save(
																								DetailViewActivity.this,
																								mData.getSaveInfo(),
																								listener);
																					}
																				} else {
																					finish();
																				}
																			}
																		}
																	});
														} else {
															// On success, the save info is refreshed, the album
															// is flagged for update, and the activity finishes
															// once the toast is done.
															updateSaveInfo();
															AlbumWorker.setUpdateFlag(true);
															AlertWorker.showAlertToast(DetailViewActivity.this,
																	R.string.activity_detail_msg_save_ok,
																	new AlertWorker.OnAlertListener() {
																		@Override
																		public void onClick(Object tag) {
																			finish();
																		}
																	});
														}
													}
												});
											} else {
												finish();
											}
										}
									}
								});
					}
				});

		// Resets the template, filter, levels, QR position and card, and flips back to the
		// original orientation if it changed. filterRestore runs before colorLevelRestore, so the
		// levels fall back to mImageOrg and not to a filtered image.
		restoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTemplate != null) {
					mTemplate.restore();
				    filterRestore();
				    colorLevelRestore();
				    qrPositionRestore();
					photoCardRestore();
					if(mOrgCardVert != mCardVert)
						frameVertChange();
				}
			}
		});

		frameVert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frameVertChange();
			}
		});

		rotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTemplate != null) {
					mTemplate.rotation();
				}
			}
		});

		// Stores the image matrix, saves a temp print image and opens the print screen. A null
		// file name shows the print-failure alert.
		findViewById(R.id.printButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mData.mImageMatrix = mMemoFrameView.getImageViewMatrix();
				mOutput.saveTemp(DetailViewActivity.this, mTemplate.getPrintImage(),
						R.string.activity_detail_working_tempsave, new OutputWorker.OnOutputListener() {
							@Override
							public void onOutput(String fileName) {
								if (fileName == null) {
									AlertWorker.showAlertOK(DetailViewActivity.this,
											R.string.activity_detail_msg_print_fail, null);
								} else {
									AlbumWorker.setUpdateFlag(true);
									ImageDBManager.showPrint(DetailViewActivity.this, fileName, true, false);
								}
							}
						});
			}
		});

		if (viewFilter != null) {
			viewFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the filter picker with the current filter name. A choice is processed
					// under a progress dialog: onData builds the images and onPost applies them.
					final PopPickFilter pop = new PopPickFilter(v);
					String oldFilterName = mData.mFilterName;
					pop.show(viewFilter_checkbox, oldFilterName, new PopPickFilter.FilterPopListener() {
								@Override
								public void onFilterClick(final PopPickFilter filterPop, final String newName,
										final CheckBox oldCheck) {
									new ProgressAsyncTask().run(DetailViewActivity.this, AppUtil
											.getString(R.string.activity_detail_working_filter),
											new ProgressAsyncTask.OnTaskListener() {
												boolean bOK = true;
												Bitmap mResultImage = null;

												@Override
												public void onData(Intent data) {
													try {
														if (!isDestroy) {
															// Picking the filter already in use only confirms
															// the popup and recomputes nothing.
															if (newName.equals(mData.mFilterName)) {
																filterPop.requestFilter(true, oldCheck);
																bOK = true;
															} else {
																try {
																	System.gc();
																	// The new filter is applied to the original image
																	// and the current levels on top of it, so a filter
																	// change keeps the level settings. mFilterImage
																	// keeps the filter-only result for later level
																	// changes.
																	mFilterImage = PopPickFilter.getFilterImage(newName, mData.mImageOrg);
																	mResultImage = PopPickLevel.getLevelChangeImage(mFilterImage, mData.mLuminosity,
																									mData.mContrast,
																									mData.mSaturation);
																} catch (Exception ignored) {
																}
																// bOK is false when the filter or level step threw
																// or returned null. onPost then shows the
																// memory-limit toast and tells the popup to revert
																// its selection.
																bOK = (mResultImage != null);
															}
														}
													} catch (NullPointerException ignore) {
													}
												}

												@Override
												public void onPost(Intent data) {
													try {
														if (!isDestroy) {
															if (mResultImage != null) {
																mData.mImage = mResultImage;
																mResultImage = null;
																System.gc();
																mData.mFilterName = newName;
																mTemplate.changeImage(mData.mImage);
																filterPop.requestFilter(true,
																		oldCheck);
															} else if (!bOK) {
																AlertWorker.showAlertToast(
																		DetailViewActivity.this,
																		R.string.activity_dday_msg_memorylimit,
																		new AlertWorker.OnAlertListener() {
																			@Override
																			public void onClick(
																					Object tag) {
																				filterPop.requestFilter(
																						false,
																						oldCheck);
																			}
																		});
															}
														}
													} catch (NullPointerException ignore) {

													}
												}
											});
								}
							});
				}
			});
		}

		if (levelBtn != null) {
			levelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the level picker with the three current values. Each change rebuilds
					// the image from the filter-only base with all three values, not from the last
					// adjusted image, so changes do not add up.
					final PopPickLevel pop = new PopPickLevel(v);
					int oldL = mData.mLuminosity;
					int oldC = mData.mContrast;
					int oldS = mData.mSaturation;
					pop.show(levelBtn_checkbox, oldL, oldC, oldS, new PopPickLevel.LevelPopListener() {
								@Override
								public void onLevelChange(String filter, int level) {
									if (filter.equals("luminosity")) {
										mData.mLuminosity = level;
									} else if (filter.equals("contrast")) {
										mData.mContrast = level;
									} else if (filter.equals("saturation")) {
										mData.mSaturation = level;
									}

									Bitmap mLevelImage = PopPickLevel.getLevelChangeImage(
											(mFilterImage == null) ? mData.mImageOrg : mFilterImage, mData.mLuminosity,
											mData.mContrast, mData.mSaturation);

									mData.mImage = mLevelImage;
									mTemplate.changeImage(mData.mImage);
								}

								@Override
								public void onLevelReset() {
									colorLevelRestore();
								}

								@Override
								public void onLevelAib() {
									// While the compare action is held, the unadjusted base image
									// and the original label are shown. onLevelAibClear puts back
									// mData.mImage.
									findViewById(R.id.idOrgLabel).setVisibility(View.VISIBLE);
									mTemplate.changeImage((mFilterImage == null) ? mData.mImageOrg : mFilterImage);
								}

								@Override
								public void onLevelAibClear() {
									findViewById(R.id.idOrgLabel).setVisibility(View.INVISIBLE);
									mTemplate.changeImage(mData.mImage);
								}
							});

				}
			});
		}

		if (photoDivisionButton != null) {
			photoDivisionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The collage source is written to a temp file and passed to the collage
					// screen. onActivityResult handles the result, and nothing happens when the
					// temp save fails.
					Bitmap bmp = mTemplate.getCollageImage();
					mOutput.saveTemp(DetailViewActivity.this, bmp, R.string.activity_collage_prepair_tempsave,
							new OutputWorker.OnOutputListener() {
								@Override
								public void onOutput(String fileName) {
									if (fileName != null) {
										showCollage(fileName);
									}
								}
							});
				}
			});
		}

		if (mPhotoCardButton != null) {
			mPhotoCardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Reopens the card picker with the letter layout when the last picker was the
					// letter one, and with the photo layout otherwise.
					if(mPop != null && mPop.isLetter){
						mPop = new PopPickTemplate(v,R.layout.detail_letter_popup);
						mPop.isLetter = true;
					}
					else{
						mPop = new PopPickTemplate(v,R.layout.detail_photo_popup);
					}
					
					showCards();

				}
			});
		}

		// If the edit info cannot be loaded or there is no image, the activity finishes and the
		// rest is skipped. sensorManager and accelSensor then stay null, which onResume and
		// onPause check.
		if (!mOutput.setEditInfo(mData, extras, savedInstanceState)) {
			finish();
		} else if (mData.mImage == null) {
			finish();
		} else {
			
			
			Log.e("TemplateViewActivity__", "mData.mImage.getWidth(): " + mData.mImage.getWidth() + ", mData.mImage.getHeight(): " + mData.mImage.getHeight());
			if (savedInstanceState == null) {
				// Portrait or square images use the vertical card: 3000x4000 and 3000x3000 are
				// vertical, 4000x3000 is horizontal. A recreated activity uses the saved choice
				// instead.
				mCardVert = mData.mImage.getWidth() <= mData.mImage.getHeight();
			} else {
				mCardVert = savedInstanceState.getBoolean("a.mCardVert");
			}
			
			// restore compares against this value to flip back when the user has changed the
			// orientation.
			mOrgCardVert = mCardVert;
			if(mCardVert){
				QR_DP_SIZE_SMAIL = getResources().getDimensionPixelSize(R.dimen.template_vertical_qr_s_size);
				QR_DP_SIZE_BIG = getResources().getDimensionPixelSize(R.dimen.template_vertical_qr_b_size);
			}else{
				QR_DP_SIZE_SMAIL = getResources().getDimensionPixelSize(R.dimen.template_horizontal_qr_s_size);
				QR_DP_SIZE_BIG = getResources().getDimensionPixelSize(R.dimen.template_horizontal_qr_b_size);
			}
			
			viewFilter_checkbox.setChecked(false);
			levelBtn_checkbox.setChecked(false);
			mPhotoCardButton_checkbox.setChecked(false);
			photoDivisionButton_checkbox.setChecked(false);

			// A division image gets its own template with a null listener, so mTemplateListener's
			// QR and drag setup is not attached. Most editing controls are disabled.
			if (mData.mDivisionName != null) {
				mOutput.clearFile();
				restoreBtn.setEnabled(false);
				frameVert.setEnabled(false);
				rotateBtn.setEnabled(false);
				viewFilter.setEnabled(false);
				viewFilter_checkbox.setEnabled(false);
				levelBtn.setEnabled(false);
				levelBtn_checkbox.setEnabled(false);
				mPhotoCardButton.setEnabled(false);
				mPhotoCardButton_checkbox.setEnabled(false);
				mTemplate = TemplateBase.createTemplate(mData.mDivisionName, this, mData, null);
			} else {
				// mData.mMatrix is put back after createTemplate, so the restored matrix is kept
				// through template creation and then applied.
				Matrix mat = mData.mMatrix;
				mTemplate = TemplateBase.createTemplate(mData.mCardName, this, mData, mTemplateListener);
				mData.mMatrix = mat;
				if (mat != null) {
					mTemplate.setImageMatrix(mat);
				}
			}
			mTemplate.setEditInfo(savedInstanceState);
			mBodyLayout = (RelativeLayout) findViewById(R.id.idBody);
			mBodyLayout.removeAllViews();
			mBodyLayout.addView(mTemplate);
			
			updateSaveInfo();
			// The restored modified flags are applied again after updateSaveInfo, so the saved
			// values are the ones in effect.
			if (savedInstanceState != null) {
				mSave.mIsModify = savedInstanceState.getBoolean("s.mIsModify");
				mSave.mIsImageEdit = savedInstanceState.getBoolean("s.mIsImageEdit");
			}
			
			
			// The memo view starts with the placeholder image at the default position for the
			// current orientation.
			mMemoFrameView = (MemoFrameView) mTemplate.findViewById(R.id.idMemoTextView);
			mMemoFrameView.setDetailViewActivity(this);
			mMemoFrameView.setTextImage(makeDefaultMemoImage());
			initMemoPosition();
			
	        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}
	
	/**
	 * Places the memo view at the default text-layer margins for the current orientation.
	 */
	private void initMemoPosition() {
		int initXpos;
		int initYpos;
		
		if(mCardVert){
			initXpos = (int) getResources().getDimension(R.dimen.template_vertical_view_text_layer_left_margin);
			initYpos = (int) getResources().getDimension(R.dimen.template_vertical_view_text_layer_top_margin);
		}else{
			initXpos = (int) getResources().getDimension(R.dimen.template_horizontal_view_text_layer_left_margin);
			initYpos = (int) getResources().getDimension(R.dimen.template_horizontal_view_text_layer_top_margin);
		}
		mMemoFrameView.setInitPosition(initXpos, initYpos);
	}
	
	/**
	 * Draws the placeholder memo image: the add-memo icon at the origin, the date text, and the
	 * default short text below it. The width is the date width plus a 7 dp gap on each side, but
	 * at least the short text's width. For example, at density 2 the gap is 14, so a 100 px date
	 * gives 128.
	 */
	private Bitmap makeDefaultMemoImage() {
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect bounds = new Rect();
		
		paint.setTextSize(AppUtil.getDimenPixel(R.dimen.template_text_layer_date_textsize));

		String date = mOutput.getDateText();
		paint.getTextBounds(date, 0, date.length(), bounds);

		int extraGap = (int) (7 * getResources().getDisplayMetrics().density);
		int width = (int) paint.measureText(date) + extraGap * 2;
		// The date baseline is placed one text height plus the gap below the top.
		int nDatePositionY = bounds.bottom - bounds.top + extraGap;
		// bounds.bottom is how far the text reaches below the baseline, so the height covers the
		// descent, one text height and a gap above and below.
		int height = bounds.bottom + bounds.height() + extraGap * 2;
		
		//Short Contents
		String memo = AppUtil.getString(R.string.activity_detail_default_shorttext);
		paint.setTextSize(AppUtil.getDimenPixel(R.dimen.template_text_layer_memo_textsize));
		paint.getTextBounds(memo, 0, memo.length(), bounds);
		
		int shortTxtWidth = (int) paint.measureText(memo);
		int shortTxthdight = bounds.bottom - bounds.top;
		
		
		// The short text adds its own height and descent. A further 2 dp of line spacing is added
		// next.
		height += (bounds.bottom + bounds.height());
		
		int lineTicknessExtra = (int) (2 * getResources().getDisplayMetrics().density);
		
		height = height + lineTicknessExtra;
		
		if(width < shortTxtWidth)
			width = shortTxtWidth;
		 
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.memo_add_n), 0, 0, paint);
		
		//draw Date
		paint.setColor(Color.parseColor("#4d4d4d"));
		
		paint.setTextSize(AppUtil.getDimenPixel(R.dimen.template_text_layer_date_textsize));
		canvas.drawText(date, extraGap, nDatePositionY, paint);
		
		//draw Short Text
		paint.setColor(Color.parseColor("#333333"));
		
		paint.setTextSize(AppUtil.getDimenPixel(R.dimen.template_text_layer_memo_textsize));
		// The short text's baseline sits its own height plus the 2 dp spacing below the date
		// baseline.
		canvas.drawText(memo, extraGap, nDatePositionY + shortTxthdight  + lineTicknessExtra, paint);
		

		
		return bmp;
	}

	/**
	 * Touches that no child view consumed clear the memo selection. Returning true keeps the rest
	 * of the gesture in this handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMemoFrameView.releaseSelecting();

		return true;
	}
	
	/**
	 * Opens the memo dialog. A result Bundle supplies the date, memo text, the two show flags and
	 * the color, and a null tag (cancel) only clears the selection.
	 */
	public void showDetailInput() {
		mMemoPopEnable = true;
		
		AlertWorker.showAlertDetailInputText(DetailViewActivity.this, mData, new AlertWorker.OnAlertListener() {
			@Override
			public void onClick(Object tag) {
				mMemoPopEnable = false;
				mMemoFrameView.releaseSelecting();
				if (tag != null) {
					Bundle newData = (Bundle) tag;
					mData.putDateText(newData.getString("date"));
					mData.putShortText(newData.getString("memo"));
					mData.mDateShow = newData.getBoolean("dateShow");
					mData.mShortShow = newData.getBoolean("memoShow");
					// The text layer counts as shown when either the date or the memo is shown.
					mData.mTextShow = mData.mDateShow || mData.mShortShow;
					mData.setTextColor(newData.getInt("textColor"));

					Bitmap bmp = null;
					float oldInitScale = mMemoFrameView.getInitScale();
					if(mData.mTextShow){
						// makeMemoImage changes the memo view's initial scale (0.5, 1.0 or 0.1),
						// which is why the old value was read first.
						bmp = makeMemoImage();
						mMemoFrameView.setTextImage(bmp);
					}
					else{
						mMemoFrameView.setInit(true);
						mMemoFrameView.setTextImage(makeDefaultMemoImage());
						initMemoPosition();
					}
					
					// mMemoBitmap becomes null when neither the date nor the memo is shown.
					mData.mMemoBitmap = bmp;
					
					// A memo view still in its initial state is fitted again. One the user has
					// already scaled is converted from the old initial scale, so its on-screen
					// size is kept.
					if (mMemoFrameView.isInit()) {
						if(mData.mTextShow)
							mMemoFrameView.initAndAdjust(1);
					} else {
						mMemoFrameView.setConversionScale(oldInitScale);
					}
				}
			}
		});
	}

	/**
	 * Puts the memo view and the text fields back to defaults: placeholder image, initial state,
	 * nothing shown, no short text, black text, default position.
	 */
	public void initializeMemo() {

		mMemoFrameView = (MemoFrameView) mTemplate.findViewById(R.id.idMemoTextView);
		mMemoFrameView.setDetailViewActivity(this);
		mMemoFrameView.setTextImage(makeDefaultMemoImage());
		mMemoFrameView.setInit(true);
		mMemoFrameView.releaseSelecting();

		mData.mDateShow = false;
		mData.mShortShow = false;
		mData.putShortText(null);
		mData.setTextColor(Color.BLACK);
		initMemoPosition();
	}

	/**
	 * REORDER_TO_FRONT reuses a collage screen already in the task. The result arrives in
	 * onActivityResult as RESULT_COLLAGE_GENERATED.
	 */
	void showCollage(String path) {
		Intent intent = new Intent(this, CollageViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("image_data", path);
		intent.putExtra("imagePath", mOutput.mOrgPath);
		intent.putExtra("index", mOutput.mOrgIndex);
		startActivityForResult(intent, RESULT_COLLAGE_GENERATED);
	}

	void showQRActivity() {
		Intent intent = new Intent(this, QRsettingActivity.class);
		// Bitmaps go to the QR screen through its static fields, not as intent extras.
		// onActivityResult recycles them when the screen returns.
		QRsettingActivity.mShareImage = mTemplate.getPicture();
		QRsettingActivity.mOrgQRImage = mOutput.getQRImage();
		intent.putExtra("img_id", String.valueOf(mOutput.getOrgId()));
		intent.putExtra("img_index", mOutput.getOrgIndex());
		intent.putExtra("img_memo", mOutput.getDisplayShortText());
		intent.putExtra("load_mode", "edit");
		intent.putExtra("img_id", String.valueOf(mOutput.getOrgId()));
		intent.putExtra("img_memo", mOutput.getDisplayShortText());
		intent.putExtra("facebook_url", mOutput.getFaceBookUrl());
		intent.putExtra("QRstream", mOutput.getQRInfo());
		intent.putExtra("QRformat", mOutput.getQRFormat());

		startActivityForResult(intent, RESULT_QR_GENERATED);

	}

	/**
	 * Flips the orientation and builds a fresh template for the same card. Matrix and positions
	 * are cleared (-1) so onInit uses defaults, and the memo image is rebuilt afterwards.
	 */
	void frameVertChange() {

		mCardVert = !mCardVert;
		mTemplate = null;
		mData.mMatrix = null;
		mData.mText_Y = mData.mQR_X = mData.mQR_Y = mData.mDDay_X = mData.mDDay_Y = -1;
		TemplateBase newTemplate = TemplateBase.createTemplate(mData.mCardName, this, mData, mTemplateListener);
		setTemplate(newTemplate);
		mMemoFrameView = (MemoFrameView) newTemplate.findViewById(R.id.idMemoTextView);
		mMemoFrameView.setDetailViewActivity(this);
		// Posted so it runs once the new memo view is attached, when the getWidth/getHeight checks
		// in makeMemoImage see real sizes.
		mMemoFrameView.post(new Runnable() {
			@Override
			public void run() {
				if(!mData.mDateShow && !mData.mShortShow){
					mMemoFrameView.setTextImage(makeDefaultMemoImage());
					initMemoPosition();
				}
				else{
					Bitmap bmp = makeMemoImage();
					mData.mMemoBitmap = bmp;
					mMemoFrameView.setTextImage(bmp);
					mMemoFrameView.setInit(true);
					initMemoPosition();
					mMemoFrameView.initAndAdjust(1);
				}
			}
		});
	}

	/**
	 * Returns to the unfiltered original and recycles the filter-only bitmap. It does nothing when
	 * the filter is already "original"; mFilterName must not be null.
	 */
	void filterRestore() {
		if (!mData.mFilterName.equals("original")) {
			mData.mFilterName = "original";
			mData.mImage = mData.mImageOrg;
			if (mFilterImage != null) {
				mFilterImage.recycle();
			}
			mFilterImage = null;
			mTemplate.changeImage(mData.mImage);
			System.gc();
		}
	}

	/**
	 * On the default card "t0", only the memo position is reset, and the memo is fitted again if
	 * the user changed it. Any other card is replaced by "t0", and its memo image is rebuilt after
	 * the new view is attached.
	 */
	void photoCardRestore() {

		if (mData.mCardName.equals("t0")) {
			initMemoPosition();
			if(!mMemoFrameView.isInit()){
				mMemoFrameView.initAndAdjust(1);
			}
		} else {
			mOutput.clearFile();
			mData.mCardName = "t0";
			setTemplate(TemplateBase.createTemplate("t0", this, mData, mTemplateListener));
			mMemoFrameView = (MemoFrameView) mTemplate.findViewById(R.id.idMemoTextView);
			mMemoFrameView.setDetailViewActivity(this);
			mMemoFrameView.post(new Runnable() {
				@Override
				public void run() {
					if(!mData.mDateShow && !mData.mShortShow){
						mMemoFrameView.setTextImage(makeDefaultMemoImage());
						initMemoPosition();
					}
					else{
						Bitmap bmp = makeMemoImage();
						mData.mMemoBitmap = bmp;
						mMemoFrameView.setTextImage(bmp);
						mMemoFrameView.setInit(true);
						initMemoPosition();
						mMemoFrameView.initAndAdjust(1);
					}				
				}
			});
			System.gc();
		}
	}

	/**
	 * 10 is the value this file uses as the reset level for luminosity, contrast and saturation.
	 * When any differs, all three are reset and the filter-only image, or the original, is shown.
	 */
	void colorLevelRestore() {
		if (mData.mLuminosity != 10
				|| mData.mContrast != 10 || mData.mSaturation != 10) {
			mData.mLuminosity = mData.mContrast = mData.mSaturation = 10;
			mData.mImage = (mFilterImage == null) ? mData.mImageOrg : mFilterImage;
			mTemplate.changeImage(mData.mImage);
		}
	}

	/**
	 * A shown text layer goes back to its original stored coordinates. A hidden one goes to the
	 * orientation's default margins. The visible and the dummy text layers get the same margins.
	 */
	void memoPositionRestore() {
		ViewGroup viewText = (ViewGroup) mTemplate.findViewById(R.id.idTextLayout);
		ViewGroup dummyText = (ViewGroup) mTemplate.findViewById(R.id.idIC_TextLayout);
		if ( mData.mTextShow)  {
			mData.mText_X = mOrgText_X;
			mData.mText_Y = mOrgText_Y;
		}
		else{
			if(mCardVert){
				mData.mText_X = (int) getResources().getDimension(R.dimen.template_vertical_view_text_layer_left_margin);
				mData.mText_Y = (int) getResources().getDimension(R.dimen.template_vertical_view_text_layer_top_margin);
			}
			else{
				mData.mText_X = (int) getResources().getDimension(R.dimen.template_horizontal_view_text_layer_left_margin);
				mData.mText_Y = (int) getResources().getDimension(R.dimen.template_horizontal_view_text_layer_top_margin);
			}
		}
		
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewText.getLayoutParams();
		param.leftMargin = mData.mText_X;
		param.topMargin = mData.mText_Y;
		viewText.setLayoutParams(param);
		
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) dummyText.getLayoutParams();
		param1.leftMargin = mData.mText_X;
		param1.topMargin = mData.mText_Y;
		dummyText.setLayoutParams(param1);
		
		
		
	}

	/**
	 * A shown QR goes back to its original stored coordinates, clamped into the usable area. A
	 * hidden QR goes to the orientation's default margins. The QR image and the insert button get
	 * the same margins.
	 */
	void qrPositionRestore() {
		ImageView viewQRCode = (ImageView) mTemplate.findViewById(R.id.qrcodeImage);
		Button dummyQRCode = (Button) mTemplate.findViewById(R.id.qrcodeinsButton);
		
		if (mData.mQRshow ) {
			mData.mQR_X = mOrgQR_X;
			mData.mQR_Y = mOrgQR_Y;
		}
		else{
			if(mCardVert){
				mData.mQR_X = (int) getResources().getDimension(R.dimen.template_vertical_view_qr_layer_left_margin);
				mData.mQR_Y = (int) getResources().getDimension(R.dimen.template_vertical_view_qr_layer_top_margin);
			}
			else{
				mData.mQR_X = (int) getResources().getDimension(R.dimen.template_horizontal_view_qr_layer_left_margin);
				mData.mQR_Y = (int) getResources().getDimension(R.dimen.template_horizontal_view_qr_layer_top_margin);
			}
		}
		
		
		if(mData.mQRshow){
			int gap = getResources().getDimensionPixelSize(R.dimen.template_gap);
			int extraGap = 15;
			
			int tW;
			int tH;
			
			if(mCardVert){
				tW = (int)getResources().getDimension(R.dimen.template_vertical_width) -gap -extraGap;
				tH = (int)getResources().getDimension(R.dimen.template_vertical_height)- gap -extraGap;
			}
			else{
				tW = (int)getResources().getDimension(R.dimen.template_horizontal_width) -gap -extraGap;
				tH = (int)getResources().getDimension(R.dimen.template_horizontal_height)-gap -extraGap;
			}
			// Same clamp as in onInit. For the big Giftishow box, the top is pulled 32 px higher
			// than for a plain big box.
			if(mData.mQRsize ==0){
				if(mData.mQR_X + QR_DP_SIZE_SMAIL > tW){
					mData.mQR_X  = (int) (tW - QR_DP_SIZE_SMAIL);
				}
				if(mData.mQR_Y + QR_DP_SIZE_SMAIL > tH){
					mData.mQR_Y  = (int) (tH - QR_DP_SIZE_SMAIL);
				}
			}
			else{
				if(mData.mQR_X + QR_DP_SIZE_BIG > tW){
					mData.mQR_X  = (int) (tW - QR_DP_SIZE_BIG);
				}
				if(mData.mQR_Y + QR_DP_SIZE_BIG > tH){
					if(mGiftishowQR){
						mData.mQR_Y = (int) (tH - QR_DP_SIZE_BIG) - 32;
					}
					else{
						mData.mQR_Y = (int) (tH - QR_DP_SIZE_BIG);
					}
				}
			}
		}
		
		

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewQRCode.getLayoutParams();
		param.leftMargin = mData.mQR_X;
		param.topMargin = mData.mQR_Y;
		viewQRCode.setLayoutParams(param);
		
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) dummyQRCode.getLayoutParams();
		param1.leftMargin = mData.mQR_X;
		param1.topMargin = mData.mQR_Y;
		dummyQRCode.setLayoutParams(param1);
		

	}

	/**
	 * Handles the QR screen and the collage screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_QR_GENERATED) {

			// The bitmaps lent to the QR screen are recycled whatever the result. The old QR image
			// is kept when the QR screen returns the same bitmap.
			if (QRsettingActivity.mShareImage != null) {
				QRsettingActivity.mShareImage.recycle();
				QRsettingActivity.mShareImage = null;
			}

			if (QRsettingActivity.mOrgQRImage != null && QRsettingActivity.mOrgQRImage != QRsettingActivity.getQRBitmp()) {
				QRsettingActivity.mOrgQRImage.recycle();
				QRsettingActivity.mOrgQRImage = null;
			}

			if (resultCode == RESULT_OK) {
				ImageView viewQRCode = (ImageView) mTemplate.findViewById(R.id.qrcodeImage);
				if (viewQRCode != null) {

					// Any "GiftishowQR" value containing "true" in any case turns on the taller
					// big box. A missing extra turns it off.
					String isGifitshowQR = data.getStringExtra("GiftishowQR");
					mGiftishowQR = false;
					if(isGifitshowQR != null){
						if(isGifitshowQR.toLowerCase().contains("true"))
							mGiftishowQR = true;
					}
					
					final Bitmap qrCode = QRsettingActivity.getQRBitmp();
					String size = data.getStringExtra("Size");
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewQRCode.getLayoutParams();
					Log.e("DetailViewActivity", "qrCode0: " + qrCode);
					// A "Small" result after a big QR moves the box down and right by the size
					// difference. Going big moves it up and left, but not past 0, so the
					// bottom-right corner stays where it was.
					if (size.equals("Small")) {
						if (mData.mQRsize == 1) {
							param.leftMargin += (QR_DP_SIZE_BIG - QR_DP_SIZE_SMAIL);
							param.topMargin += (QR_DP_SIZE_BIG - QR_DP_SIZE_SMAIL);
						}
						mData.mQRsize = 0;
						param.height = (int) QR_DP_SIZE_SMAIL;
						param.width =  (int) QR_DP_SIZE_SMAIL;

					} else {
						if (mData.mQRsize == 0) {
							param.leftMargin -= (QR_DP_SIZE_BIG - QR_DP_SIZE_SMAIL);
							param.topMargin -= (QR_DP_SIZE_BIG - QR_DP_SIZE_SMAIL);
							if (param.leftMargin < 0) param.leftMargin = 0;
							if (param.topMargin < 0) param.topMargin = 0;
						}
						mData.mQRsize = 1;
						param.height = (int) QR_DP_SIZE_BIG;
						// A Giftishow QR in the big size is one fifth taller in either
						// orientation.
						if(mGiftishowQR && mCardVert)
							param.height = (int) (param.height + (QR_DP_SIZE_BIG/5));
						param.width =  (int) QR_DP_SIZE_BIG;
						
						if(mGiftishowQR && !mCardVert)
							param.height = (int) (param.height + (QR_DP_SIZE_BIG/5));
						
					}
					
					// Same bounds clamp as in onInit, so the resized box stays inside the template
					// minus the gaps.
					int gap = getResources().getDimensionPixelSize(R.dimen.template_gap);
					int extraGap = 15;
					
					int tW;
					int tH;
					
					if(mCardVert){
						tW = (int)getResources().getDimension(R.dimen.template_vertical_width) -gap -extraGap;
						tH = (int)getResources().getDimension(R.dimen.template_vertical_height)- gap -extraGap;
					}
					else{
						tW = (int)getResources().getDimension(R.dimen.template_horizontal_width) -gap -extraGap;
						tH = (int)getResources().getDimension(R.dimen.template_horizontal_height)-gap -extraGap;
					}
					if(mData.mQRsize ==0){
						if(param.leftMargin + QR_DP_SIZE_SMAIL > tW){
							param.leftMargin  = (int) (tW - QR_DP_SIZE_SMAIL);
						}
						if(param.topMargin + QR_DP_SIZE_SMAIL > tH){
							param.topMargin  = (int) (tH - QR_DP_SIZE_SMAIL);
						}
					}
					else{
						if(param.leftMargin + QR_DP_SIZE_BIG > tW){
							param.leftMargin  = (int) (tW - QR_DP_SIZE_BIG);
						}
						if(mGiftishowQR){
							if(param.topMargin + QR_DP_SIZE_BIG +(QR_DP_SIZE_BIG/5) > tH){
								param.topMargin = (int) (tH - (QR_DP_SIZE_BIG +(QR_DP_SIZE_BIG/5)));
							}
						}
						else{
							if(param.topMargin + QR_DP_SIZE_BIG > tH){
								param.topMargin = (int) (tH - QR_DP_SIZE_BIG);
							}
						}
					}
					
					viewQRCode.setLayoutParams(param);
					viewQRCode.setImageBitmap(qrCode);
					viewQRCode.setAdjustViewBounds(true);

					// The output record keeps the new QR's format, data stream and bitmap for
					// saving.
					mOutput.putQR(data.getStringExtra("QRformat"),
							data.getStringExtra("QRstream"), qrCode);
					mData.mQRshow = true;
					mData.mQRcode = qrCode;
					viewQRCode.setVisibility(View.VISIBLE);
					mTemplate.findViewById(R.id.qrcodeinsButton).setVisibility(View.INVISIBLE);
				}
			} else if (resultCode == RESULT_QR_CHECK_NONE) {
				
				mData.mQRshow = false;
				mData.mQRcode = null;
				((ImageView) mTemplate.findViewById(R.id.qrcodeImage)).setVisibility(View.INVISIBLE);
				mTemplate.findViewById(R.id.qrcodeinsButton).setVisibility(View.VISIBLE);
				
				mOutput.setQRFormatInit();
				mOutput.setQRImageByteArrayInit();
				mOutput.setQRInfoInit();
				mOutput.setQRInitDB();
				
				if(!mData.mQRshow){
					View dummyQRCode = mTemplate.findViewById(R.id.qrcodeinsButton);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dummyQRCode.getLayoutParams();
					param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					dummyQRCode.setLayoutParams(param);
					
					qrPositionRestore();
				}

			}
		} else if (requestCode == RESULT_COLLAGE_GENERATED) {
			// Loads the collage result scaled to the app's minimum image size and deletes the temp
			// file. A null bitmap leaves the current edit unchanged.
			if (resultCode == RESULT_OK) {
				String tempPath = data.getStringExtra("image_data");
				Bitmap bitmap = ImageDBManager.getScaledBitmap(tempPath, AppUtil.getMinImageSize(), 0);
				
				try {
					new File(tempPath).delete();
					if (bitmap == null) {
						return;
					}
				} catch (OutOfMemoryError e) {
					return;
				}
				
				// The collage becomes both the current and the original image and is treated as a
				// division from now on. Orientation, QR sizes, positions, filter, levels, card and
				// matrix all start over on template "t0".
				mData.mImage = bitmap;
				
				mData.mImageOrg = bitmap;
				mData.mDivisionName = data.getStringExtra("template_name");
				
				Log.e("DetailViewActivity", "mData.mImage.getWidth: " + mData.mImage.getWidth() + ", mData.mImage: " + mData.mImage.getHeight());
				mCardVert = mData.mImage.getWidth() > mData.mImage.getHeight() ? false : true;
				mOrgCardVert = mCardVert;
				
				Log.e("DetailViewActivity", "mOrgCardVert: " + mOrgCardVert + ", mCardVert: " + mCardVert);
				
				if(mCardVert){
					QR_DP_SIZE_SMAIL = getResources().getDimensionPixelSize(R.dimen.template_vertical_qr_s_size);
					QR_DP_SIZE_BIG = getResources().getDimensionPixelSize(R.dimen.template_vertical_qr_b_size);
				}
				else{
					QR_DP_SIZE_SMAIL = getResources().getDimensionPixelSize(R.dimen.template_horizontal_qr_s_size);
					QR_DP_SIZE_BIG = getResources().getDimensionPixelSize(R.dimen.template_horizontal_qr_b_size);
				}
				
				mData.mText_X =-1; mData.mText_Y = -1;
				mData.mQR_X =-1; mData.mQR_Y = -1;
				mData.mDDay_X =-1; mData.mDDay_Y = -1;
				
				if (mFilterImage != null) {
					mFilterImage.recycle();
					mFilterImage = null;
					System.gc();
				}
				
				mData.mFilterName = "original";
				mData.mCardName = "t0";
				mData.mLuminosity = mData.mContrast = mData.mSaturation = 10;
				mData.mMatrix = null;
				mTemplate = null;
				setTemplate(TemplateBase.createTemplate("t0", this, mData,
						mTemplateListener));
				Log.e("DetailViewActivity", "mData.mMatrix: " + mData.mMatrix);
				
				mMemoFrameView = (MemoFrameView) mTemplate.findViewById(R.id.idMemoTextView);
				mMemoFrameView.setDetailViewActivity(this);
				mMemoFrameView.post(new Runnable() {
					@Override
					public void run() {
						if(!mData.mDateShow && !mData.mShortShow){
							mMemoFrameView.setTextImage(makeDefaultMemoImage());
							initMemoPosition();
						}
						else{
							Bitmap bmp = makeMemoImage();
							mData.mMemoBitmap = bmp;
							mMemoFrameView.setTextImage(bmp);
							mMemoFrameView.setInit(true);
							mMemoFrameView.initAndAdjust(1);
						}
					}
				});
				
				
				// After 100 ms the new template's matrix is stored in mData, as onResume does for
				// a freshly opened image.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {try{
						if(mData!=null && mTemplate!=null){
							mData.mMatrix = mTemplate.getImageMatrix();
							Log.e("DetailViewActivity", "mData.mMatrix: " + mData.mMatrix);
						}
						} catch (NullPointerException ignore) {}
						}
					}
				}, 100);
				
				
			} else {
				int cancel = RESULT_COLLAGE_CANCLE;
			}
		}
	}

	/**
	 * Returns true when a save was started and false when nothing is modified, in which case the
	 * listener is not called. An edited image is rendered and saved as a new file; otherwise only
	 * the edit info is saved.
	 */
	boolean save(final OutputWorker.OnOutputListener listener) {
		isDivSave = false;
		// isModify가 true일 때에만 저장한다.
		if (IsModify()) {
			if (mSave.mIsImageEdit) {
				AlbumWorker.setModiefyImage(true);
				mData.mImageMatrix = mMemoFrameView.getImageViewMatrix();
				mOutput.saveAs(DetailViewActivity.this, mTemplate.getSaveImage(), null, listener);
				AlertWorker.showAlertToast(DetailViewActivity.this, R.string.activity_detail_msg_saveas, null);
			} else {
				mOutput.save(DetailViewActivity.this, mData.getSaveInfo(), listener);
			}
			return true;
		}
		return false;
	}

	/**
	 * Back follows the same rules as the close button, but saves through save(). Menu opens a
	 * popup with a help entry and still passes the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mSave.mIsStart) {
				if (!mSave.mIsModify) {
					finish();
					return true;
				}
			} else {
				if (!IsModify() || isDivSave == true) {
					finish();
					return true;
				}
			}

			final OutputWorker.OnOutputListener listener = new OutputWorker.OnOutputListener() {
				@Override
				public void onOutput(String fileName) {
					if (fileName == null) {
						final OutputWorker.OnOutputListener listener = this;
						AlertWorker.showAlertYesNo(DetailViewActivity.this, R.string.activity_detail_msg_save_fail,
								R.string.dialog_quit, R.string.dialog_retry, new AlertWorker.OnAlertListener() {
									@Override
									public void onClick(Object tag) {
										if (tag == null) {
											finish();
										} else {
											int resultValue = (Integer) tag;
											if (resultValue == -1) {
												finish();
											} else if (resultValue == 0) {
												if (mSave.mIsImageEdit) {
													mData.mImageMatrix = mMemoFrameView.getImageViewMatrix();
													mOutput.saveAs(DetailViewActivity.this, mTemplate.getSaveImage(),
															null, listener);
												} else {
													mOutput.save(DetailViewActivity.this, mData.getSaveInfo(), listener);
												}
											} else {
												finish();
											}
										}
									}
								});
					} else {
						updateSaveInfo();
						AlbumWorker.setUpdateFlag(true);
						AlertWorker.showAlertToast(DetailViewActivity.this, R.string.activity_detail_msg_save_ok,
								new AlertWorker.OnAlertListener() {
									@Override
									public void onClick(Object tag) {
										finish();
									}
								});
					}
				}
			};

			int msgId;
			if (mSave.mIsImageEdit) {
				msgId = R.string.activity_detail_msg_quit_saveas;
			} else {
				msgId = R.string.activity_detail_msg_quit_save;
			}

			if (mData.mDivisionName != null) {
				msgId = R.string.activity_detail_msg_quit_saveas;
			}

			AlertWorker.showAlertYesNo(DetailViewActivity.this, msgId,
					R.string.dialog_ok, R.string.dialog_cancel, new AlertWorker.OnAlertListener() {
						@Override
						public void onClick(Object tag) {
							if (tag == null) {
								finish();
							} else {
								if ((Integer) tag == -1) {
									save(listener);
								} else {
									finish();
								}
							}
						}
					});
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				OptionMenuPop menuPop = new OptionMenuPop(this);
				menuPop.show(menuPop, R.drawable.button_album_help, 0, new OptionMenuPop.MenuPopListener() {
					@Override
					public void onMenuClick(Object obj) {
						switch ((Integer) obj) {
							case R.drawable.button_album_help:
								HelpActivity.showHelp(DetailViewActivity.this);
								break;
						}
					}
				});
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Toggles the top and bottom button bars together. Nothing happens when the bars were not
	 * found or when the bottom bar is GONE.
	 */
	public void setButtonSetVisible() {
		if (mBottomSet != null) {
			switch (mBottomSet.getVisibility()) {
				case View.VISIBLE:
					mBottomSet.setVisibility(View.INVISIBLE);
					mTopSet.setVisibility(View.INVISIBLE);
					break;
				case View.INVISIBLE:
					mBottomSet.setVisibility(View.VISIBLE);
					mTopSet.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	/**
	 * After 10 ms the text block is measured and its margins are clamped inside the template minus
	 * the gap on every side. Changed margins go to both text layers and are reported to mHandler
	 * as message 1.
	 */
	public void setTextPosition(final TemplateBase template) {
		final ViewGroup group = (ViewGroup) template.findViewById(R.id.idDrawFrame);
		final ViewGroup viewTextLayer = (ViewGroup) template.findViewById(R.id.idTextLayout);
		final ViewGroup dymmyTextLayer = (ViewGroup) template.findViewById(R.id.idIC_TextLayout);
		final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewTextLayer.getLayoutParams();
		final RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) dymmyTextLayer.getLayoutParams();
		final TextButton viewText = (TextButton) viewTextLayer.findViewById(R.id.idShortText);
		final TextView viewDate = (TextView) viewTextLayer.findViewById(R.id.date_detail);

		Handler UiUpdateHandler = new Handler();
		UiUpdateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int left = param.leftMargin;
					int top = param.topMargin;

					int shortWidth = 0;
					int shortHeight = 0;

					int dateWidth = (int) viewDate.getPaint().measureText(viewDate.getText().toString());
					int dateHeight = viewDate.getHeight();

					int txtWidth = (int) viewText.getPaint().measureText(viewText.getText().toString());
					int txtHeight = viewText.getHeight2();

					// The block is as wide as its widest shown line and as tall as the shown lines
					// together. With nothing shown it is 0 by 0.
					if (mData.mDateShow && mData.mShortShow) {
						shortWidth = Math.max(txtWidth, dateWidth);
						shortHeight = txtHeight + dateHeight;
					} else if (!mData.mDateShow && mData.mShortShow) {
						shortWidth = txtWidth;
						shortHeight = txtHeight;
					} else if (mData.mDateShow && !mData.mShortShow) {
						shortWidth = dateWidth;
						shortHeight = dateHeight;
					}

					int dWidth;
					int dHeight;
					int r;
					int b;
					int s;

					if (mCardVert) {
						dWidth = (int) getResources().getDimension(R.dimen.template_vertical_width);
						dHeight = (int) getResources().getDimension(R.dimen.template_vertical_height);
						s = getResources().getDimensionPixelSize(R.dimen.template_gap);
						b = dHeight - s;
						r = dWidth - s;
						// The top is clamped last, so a block taller than the area ends up at the
						// gap. For example, with height 600 and gap 20, the bottom limit is 580
						// and a 120 px block at top 500 moves to 460.
						if (top + shortHeight > b) {
							top = b - shortHeight;
						}
						if (top < s) {
							top = s;
						}
						if (left + shortWidth > r) {
							left = r - shortWidth;
						}
						if (left < s) {
							left = s;
						}

					} else {
						dWidth = (int) getResources().getDimension(R.dimen.template_horizontal_width);
						dHeight = (int) getResources().getDimension(R.dimen.template_horizontal_height);
						s = getResources().getDimensionPixelSize(R.dimen.template_gap);
						b = dHeight - s;
						r = dWidth - s;
						if (top + shortHeight > b) {
							top = b - shortHeight;
						}
						if (top < s) {
							top = s;
						}
						if (left + shortWidth > r) {
							left = r - shortWidth;
						}
						if (left < s) {
							left = s;
						}

					}

					if (left != param.leftMargin || top != param.topMargin) {
						param.alignWithParent = true;
						param.leftMargin = left;
						param.topMargin = top;
						
						param2.alignWithParent = true;
						param2.leftMargin = left;
						param2.topMargin = top;
						
						viewTextLayer.setLayoutParams(param);
						dymmyTextLayer.setLayoutParams(param2);
						
						// Message 1 carries the clamped left and top as arg1 and arg2, which
						// mHandler stores as the text position.
						mHandler.obtainMessage(1, left, top).sendToTarget();
					}

					if (!mData.mTextShow) {
						mTemplate.setTextLayerHide();
						initMemoPosition();
					} else {
						mTemplate.setTextLayerShow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 10);
	}

	/**
	 * Stores positions sent by the drag layers or by setTextPosition: what 1 is the text, 2 the QR
	 * code and 3 the D-day element, with x in arg1 and y in arg2.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mData.mText_X = msg.arg1;
				mData.mText_Y = msg.arg2;
				break;

			case 2:
				mData.mQR_X = msg.arg1;	mData.mQR_Y = msg.arg2;
				break;

			case 3:
				mData.mDDay_X = msg.arg1; mData.mDDay_Y = msg.arg2;
				break;
			}
		}
	};

	/**
	 * Drops the drag and filter references and unregisters the shake listener, which onPause has
	 * usually already done.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mDragController = null;
		mDragLayer = null;
		dragController = null;
		mTextDragController = null;
		mTextDragLayer = null;
		TextdragController = null;
		mFilterImage = null;
		
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		
		System.gc();
	}

	/**
	 * Shows the card picker. Picking a different card carries the memo view's image matrix, angle
	 * and scale over to the new template's memo view, clears the output file and installs the new
	 * template. A failure shows the memory-limit toast and reverts the popup.
	 */
	private void showCards(){
		mPop.show(mPhotoCardButton_checkbox, mData.mCardName, new PopPickTemplate.TemplatePopListener() {
					@Override
					public void onTemplateClick(final PopPickTemplate templatePop, final String newName,
							final CheckBox oldCheck) {
						if (!mTemplate.getName().equals(newName)) {
							try {
								Matrix imageMatrix = mMemoFrameView.getImageViewMatrix();
								mScale = mMemoFrameView.getScale();
								float angle = mMemoFrameView.getAngle();									
								TemplateBase newTemplate = TemplateBase.createTemplate(newName,
										DetailViewActivity.this, mData, mTemplateListener);
								
								mMemoFrameView = (MemoFrameView) newTemplate.findViewById(R.id.idMemoTextView);
								mMemoFrameView.setDetailViewActivity(DetailViewActivity.this);
								 
								mMemoFrameView.setImageViewMatrix(imageMatrix);
								mMemoFrameView.setAngle(angle);
								mMemoFrameView.post(new Runnable() {
									@Override
									public void run() {
										if(!mData.mDateShow && !mData.mShortShow){
											mMemoFrameView.setTextImage(makeDefaultMemoImage());
										}
										else{
											Bitmap bmp = makeMemoImage();
											mData.mMemoBitmap = bmp;
											mMemoFrameView.setTextImage(bmp);
											// Keeps the user's scale instead of fitting the
											// rebuilt memo again.
											mMemoFrameView.setInit(false);
											mMemoFrameView.setScale(mScale);

										}
									}
								});
								mOutput.clearFile();
								mData.mCardName = newName;
								setTemplate(newTemplate);
							} catch (Exception ex) {
								ex.printStackTrace();
								AlertWorker.showAlertToast(DetailViewActivity.this,
										R.string.activity_dday_msg_memorylimit, new AlertWorker.OnAlertListener() {
											@Override
											public void onClick(Object tag) {
												templatePop.requestFilter(false, oldCheck);
											}
										});
							}
							System.gc();
						}
					}
				});
		
		// The change listener lets the picker switch between the photo and letter layouts.
		mPop.setOnChangeListener(mChangeListener);
	}
	
	/**
	 * Closes the current picker, opens the other layout (photo or letter) and shows it again.
	 */
	PopPickTemplate.TemplateChangeListener mChangeListener = new PopPickTemplate.TemplateChangeListener() {
		
		@Override
		public void onChange(String newName) {
			mPop.dismiss();
			
			if(mPop.isLetter){
				mPop = new PopPickTemplate(mPhotoCardButton,R.layout.detail_photo_popup);
				mPop.isLetter = false;
			}
			else{
				mPop = new PopPickTemplate(mPhotoCardButton,R.layout.detail_letter_popup);
				mPop.isLetter = true;
			}
			
			Log.d("Quill", "CardName: " +mData.mCardName);
			showCards();
		}
	};
	
	/**
	 * Renders the shown date and memo lines to a bitmap in the stored color. Returns null when
	 * there are no lines to draw.
	 */
	private Bitmap makeMemoImage() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		Log.d("Quill", "Density: " +getResources().getDisplayMetrics().density);
		
		paint.setColor(mData.getTextColor());

		int imageWidth = 0;

		int extraGap = (int) (4 * getResources().getDisplayMetrics().density);

		ArrayList<Rect> boundList = new ArrayList<Rect>();
		ArrayList<String> memoLines = new ArrayList<String>();

		int totalStringLength = 0;
		
		int mYposGap = 0;

		// The date is one line. The memo is split at each '\n', and a final empty segment is
		// dropped, so "a\nb\n" gives two lines.
		if (mData.mDateShow) {
			Rect bounds = new Rect();
			String memo = mData.getDateText();
			totalStringLength += memo.length();
			memoLines.add(memo);

		}
		if (mData.mShortShow) {

			String memo = mData.getShortText();
			totalStringLength += memo.length();
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < memo.length(); i++) {
				char temp = memo.charAt(i);
				if (temp == '\n') {
					memoLines.add(sb.toString());
					sb.delete(0, sb.length());
				} else
					sb.append(temp);
			}

			if (sb.length() != 0)
				memoLines.add(sb.toString());
		}

		// Texts under 200 characters are drawn at twice the size, and the view's initial scale is
		// set to 0.5 to match. For example, text size 12 at density 2 becomes 48 px.
		if(totalStringLength < 200){
			paint.setTextSize(mData.getTextSize() * getResources().getDisplayMetrics().density *2 );
			mMemoFrameView.setInitScale(0.5f);
		}
		else{
			paint.setTextSize(mData.getTextSize() * getResources().getDisplayMetrics().density);
			mMemoFrameView.setInitScale(1.0f);
		}
		
		for(int i = 0; i < memoLines.size(); i++){
			
			String line = memoLines.get(i);
			Rect bound = new Rect();
			
			// An empty line is measured with sample text so it still gets a height. It does not
			// affect the width.
			if(line.length() == 0)
				paint.getTextBounds("abc", 0, 3, bound);
			else{
				paint.getTextBounds(line, 0,line.length(), bound);
				int temp = (int) paint.measureText(line);
				if (temp > imageWidth)
					imageWidth = temp;
			}
			
			boundList.add(bound);
		}
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float txtH = fm.descent - fm.ascent;
		
		Bitmap bmp = null;

		imageWidth += extraGap * 2;
		// The height is the line count times the font's ascent-to-descent height, and the width is
		// the widest line plus a 4 dp gap on each side.
		int imageHeight = (int) (memoLines.size() * txtH);
		// small text is re-rendered at a larger size and scaled down by the view
		if(imageWidth < mMemoFrameView.getWidth()/3 && imageHeight < mMemoFrameView.getHeight() /3 && (!mData.mDateShow || mData.mShortShow)){
			paint.setTextSize(mData.getTextSize() * getResources().getDisplayMetrics().density * 10);
			memoLines.clear();
			boundList.clear();
			
			if (mData.mDateShow) {
				Rect bounds = new Rect();
				String memo = mData.getDateText();
				memoLines.add(memo);

			}
			if (mData.mShortShow) {

				String memo = mData.getShortText();
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < memo.length(); i++) {
					char temp = memo.charAt(i);
					if (temp == '\n') {
						memoLines.add(sb.toString());
						sb.delete(0, sb.length());
					} else
						sb.append(temp);
				}

				if (sb.length() != 0)
					memoLines.add(sb.toString());
			}
			
			for(int i = 0; i < memoLines.size(); i++){
				String line = memoLines.get(i);
				Rect bound = new Rect();
				
				if(line.length() == 0)
					paint.getTextBounds("abc", 0, 3, bound);
				else{
					paint.getTextBounds(line, 0,line.length(), bound);
					int temp = (int) paint.measureText(line);
					if (temp > imageWidth)
						imageWidth = temp;
				}
				
				boundList.add(bound);
			}
			
			fm = paint.getFontMetrics();
			txtH = fm.descent - fm.ascent;
			imageWidth += extraGap * 2;
			imageHeight = (int) (memoLines.size() * txtH);
			
			mMemoFrameView.setInitScale(0.1f);
		}
		
		// A short image gets twice the icon size of extra height, split evenly above and below the
		// text.
		if (memoLines.size() != 0) {
			
			if(imageHeight < mMemoFrameView.getIconSize()){
				mYposGap = mMemoFrameView.getIconSize() *2;
				imageHeight += mYposGap;
			}
			
			bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bmp);

			for (int i = 0; i < memoLines.size(); i++) {
				
				// Each line is centred vertically in its line height when its bounds are taller.
				// Otherwise it starts at the top of that line.
				float yoff = ((boundList.get(i).height() - txtH) / 2.0f);
				if (yoff < 0)
					yoff = 0;
				
				float posY = yoff - fm.ascent + i * txtH;
				String memo = memoLines.get(i);
				
				posY += mYposGap/2;

				canvas.drawText(memo, extraGap, posY, paint);
			}
		}
		
		return bmp;
	}

	/**
	 * Every sample more than 100 ms after the last used one gives speed = |change in x+y+z| /
	 * elapsed ms * 10000. For example, a change of 30 over 120 ms gives 2500, which is over 2400
	 * and starts a print.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentTime = System.currentTimeMillis();
			long gapOfTime = (currentTime - lastTime);
			if (gapOfTime > 100) {
				lastTime = currentTime;
				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];
				float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gapOfTime * 10000;
				
				if (speed > 2400 && !mShakePrinting) {
					Log.d("Quill", "It's shaking");
					mShakePrinting = true;
					// Prints as the print button does. mShakePrinting blocks further shake prints
					// until this save fails or the activity resumes.
					mData.mImageMatrix = mMemoFrameView.getImageViewMatrix();
					mOutput.saveTemp(this, mTemplate.getPrintImage(),
							R.string.activity_detail_working_tempsave, new OutputWorker.OnOutputListener() {
								@Override
								public void onOutput(String fileName) {
									if (fileName == null) {
										mShakePrinting = false;
										AlertWorker.showAlertOK(DetailViewActivity.this,
												R.string.activity_detail_msg_print_fail, null);
									} else {
										AlbumWorker.setUpdateFlag(true);
										ImageDBManager.showPrint(DetailViewActivity.this, fileName, true, true);
									}
								}
							});
				}
				// The last values are updated on every used sample, whether or not it triggered a
				// print.
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Stops accelerometer updates while the screen is hidden. onResume registers again when the
	 * preference allows it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}
}
