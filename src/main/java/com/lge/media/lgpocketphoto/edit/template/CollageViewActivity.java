/*
 * Runs a collage editor that starts with the passed image in all four slots of the default "d1"
 * template and lets the user pick another layout from a strip of check boxes. In change mode a tap
 * opens the album for a result, which is rendered through an off-screen dummy layout into the
 * chosen slot. Rotate mode turns slots instead, and a long tap starts a drag whose drop returns
 * through mLongTabDragHandler. Template events reach the activity through mDivisionListener, and
 * the complete button and Back return a saved card path only after a non-default template was
 * chosen.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.lge.media.lgpocketphoto.AlbumActivity;
import com.lge.media.lgpocketphoto.HelpActivity;
import com.lge.media.lgpocketphoto.MoveImage.DragController;
import com.lge.media.lgpocketphoto.MoveImage.DragLayer;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.PopView.OptionMenuPop;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 템플릿 선택을 한뒤 보여지는 뷰
 */
public class CollageViewActivity extends TemplateViewActivity {
	
	// 편집 모드 : 이미지 회전
	public static int COLLAGE_IMAGE_ROTATE	= 0;
	// 편집 모드 : 이미지 변경(앨범 띄우기)
	public static int COLLAGE_IMAGE_CHANGE	= 1;
	
	/**
	 * Current edit mode, switched by the rotate and rotate-complete buttons through onModeChange;
	 * onLongTab starts a drag only when this is not COLLAGE_IMAGE_ROTATE.
	 */
	int mCollageMode	= COLLAGE_IMAGE_CHANGE;
	
	/**
	 * Title bar switcher: child 0 shows the rotate button, child 1 shows the rotate-complete
	 * button while rotate mode is active.
	 */
	ViewSwitcher	mTitleBtnSwitch;
	ImageButton	mRotate;
	Button		mRotateComplete;
	
	/**
	 * Tag of the chosen template; null means the default "d1" layout is showing, which both exit
	 * paths treat as nothing to save and which makes the save and resume code refresh slot 0's
	 * matrix.
	 */
	String mTemplateName	= null;
	
	ViewGroup mBottomLayer;
	ViewGroup mTopLayer;
	
	/**
	 * Created the first time a non-default template is selected; after clearDropTarget, the drag
	 * layer found inside each new template view is added as the drop target.
	 */
	DragController mDragController;
	DragLayer mDragLayer;
	
	/**
	 * Off-screen container into which onActivityResult inflates a one-card layout to render a
	 * picked album bitmap before handing it to the template; it is emptied after each use.
	 */
	RelativeLayout mDummyBodyLayout;
	/**
	 * Slot index waiting for an album result, or -1 when none is pending.
	 */
	int mSelectDivision = -1;
	/**
	 * Keeps a second album picker from opening: cleared when a request starts, set again in
	 * onResume and whenever the album result arrives.
	 */
	private boolean isChangeEnable = true;
	
	/**
	 * Per-slot image data indexed by slot; it starts as four entries that all refer to the same
	 * Data object, so replacing one slot must store a new Data rather than change the shared one.
	 */
	ArrayList<Data>	mDataSet		= new ArrayList<Data>();
	
	/**
	 * mOrgDivCheck is the first strip box (default template) and mDivCheck the currently checked
	 * one; a tap on the checked box is redirected to the first box, so a second tap returns to the
	 * default.
	 */
	private CheckBox mOrgDivCheck	= null;
	private CheckBox mDivCheck		= null;
	
	/**
	 * Check box ids of the template strip, in the same order as mTemplateTag and as the children
	 * of the scroll row that setHorizontalScrollPositioning indexes; all three must stay aligned
	 * index for index.
	 */
	private int[] mResId = new int[] {
			R.id.d_b_1
			,R.id.d_b_2
			,R.id.d_b_3
			,R.id.d_b_4
			,R.id.d_b_5
			,R.id.d_b_6
			,R.id.d_b_7
			,R.id.d_b_8
			,R.id.d_b_9
			,R.id.d_b_10
			,R.id.d_b_11
			,R.id.d_b_12
			,R.id.d_b_13
			,R.id.d_b_14
			,R.id.d_b_15
	};
	
	// 첫 번째 항목(null)은 기본 템플릿(d1)으로 되돌림
	private String mTemplateTag[] = new String[] {
			null
			,"d2"
			,"d3"
			,"d4"
			,"d5"
			,"d6"
			,"d7"
			,"d8"
			,"d9"
			,"d10"
			,"d11"
			,"d12"
			,"d13"
			,"d14"
			,"d15"
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// With the default layout, the template's current image matrix is copied into mData and
		// slot 0 so the pan and zoom go into the saved state along with the edit info.
		if (mTemplateName == null) {
			mData.mMatrix	= mTemplate.getImageMatrix();
			mDataSet.set(0, mData);
		}
		mTemplate.saveEditInfo(outState);
		//이미지 수정 여부
		mSave.mIsModify		= IsModify();
		outState.putBoolean("s.mIsModify", mSave.mIsModify);
		outState.putBoolean("s.mIsImageEdit", mSave.mIsImageEdit);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isChangeEnable = true;
		
		// Runs 100 ms after resume on the main thread; the isDestroy check and the caught
		// exception cover the activity being torn down in the meantime.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isDestroy) return;
				
				try {
					if (mTemplateName == null) {
						// Refreshes both mData and the saved-state matrix from the default
						// template so a later save or exit uses its current position.
						mData.mMatrix = mSave.mMatrix = mTemplate.getImageMatrix();
						mDataSet.set(0, mData);
					}
				}
				catch (NullPointerException e)
				{
					//화면 Destroy 시 null exception 무시
				}
			}
		}, 100);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The source image file named by the "image_data" extra is deleted only when the activity
		// is really finishing; on a configuration change it is kept because onCreate decodes it
		// again.
		if (isFinishing()) {
			new File(getIntent().getStringExtra("image_data")).delete();
		}
		
		mRotateComplete	= null;
		mRotate = null;
		mTemplateName = null;
		if (mDragController != null) {
			mDragController.clearDropTarget();
			mDragLayer = null;
		}
		if (mDataSet != null)
		{
			// Recycles each bitmap field of each Data and nulls it; since one Data can fill
			// several slots, its fields are already null on later passes and the checks skip them.
			for (int i=0; i<mDataSet.size(); i++) {
				Data d = mDataSet.get(i);

				if (d.mImageOrg != null) {
					d.mImageOrg.recycle();
					d.mImageOrg = null;
				}
				if (d.mImage != null) {
					d.mImage.recycle();
					d.mImage = null;
				}
				if (d.mDivisionImageShow != null) {
					d.mDivisionImageShow.recycle();
					d.mDivisionImageShow = null;
				}
				if (d.mDivisionImageSave != null) {
					d.mDivisionImageSave.recycle();
					d.mDivisionImageSave = null;
				}
			}
			mDataSet.clear();
		}
		mSelectDivision = -1;
		mOrgDivCheck = null;
		mDivCheck = null;
		mBottomLayer = null;
		mTopLayer = null;
		mRotateComplete = null;
		mRotate = null;
		mTitleBtnSwitch = null;
		mDummyBodyLayout = null;
		
		// Recycles drawables across the whole window's view tree before asking for a garbage
		// collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_collage_view);
        
        nfcManager	= new NFCManager(this);
        
        if (savedInstanceState != null) {
        	//화면 회전 복원 전달 데이터 복원정보
        	mSave.mIsModify		= savedInstanceState.getBoolean("s.mIsModify");
        	mSave.mIsImageEdit	= savedInstanceState.getBoolean("s.mIsImageEdit");
        }

        Intent intent = getIntent();
        intent.getExtras();
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        
    	mBottomLayer = (ViewGroup) findViewById(R.id.bottomLayer);
    	mTopLayer = (ViewGroup) findViewById(R.id.topLayer);
        
    	// Only on the display sizes listed here does a touch on the template area toggle the top
    	// and bottom button layers; returning false lets the touch still reach the template.
    	if ((deviceWidth == 1024 && deviceHeight == 768) 
    			|| (deviceWidth == 768 && deviceHeight == 1024) 
    			|| (deviceWidth <= 480 && deviceHeight <= 800)
    			|| (deviceWidth == 768 && deviceHeight == 1184)
    			|| (deviceWidth == 1184 && deviceHeight == 768)
    			|| (deviceWidth == 1080 && deviceHeight == 1776)
    			|| (deviceWidth == 540 && deviceHeight == 888) ) {
            findViewById(R.id.idTemplateArea).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setButtonSetVisible();
					return false;
				}
			});
		}
        
        mTitleBtnSwitch	= (ViewSwitcher) findViewById(R.id.idTitleBtnSwitch);
        mTitleBtnSwitch.setDisplayedChild(0);
        mRotateComplete	= (Button) findViewById(R.id.idRotateComplete);
        
        // Leaving rotate mode unlocks the template strip, shows the complete button again,
        // switches the title back to the rotate button and puts the template back into change
        // mode.
        mRotateComplete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setTemplateScrollViewEnable(true);
				
				findViewById(R.id.idComplete).setVisibility(View.VISIBLE);
				mTitleBtnSwitch.setDisplayedChild(0);
				mDivisionListener.onModeChange(COLLAGE_IMAGE_CHANGE);
			}
		});
        
        mRotate	= (ImageButton) findViewById(R.id.idRotate);
        // Entering rotate mode locks the template strip and hides the complete button, so neither
        // the layout nor the exit can change while slots are being rotated.
        mRotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setTemplateScrollViewEnable(false);
				
				findViewById(R.id.idComplete).setVisibility(View.INVISIBLE);
				mTitleBtnSwitch.setDisplayedChild(1);
				mDivisionListener.onModeChange(COLLAGE_IMAGE_ROTATE);
			}
		});
        
        // Same exit flow as Back in onKeyDown: with a non-default template it asks whether to
        // save; a null tag or any button other than positive cancels, while positive renders the
        // card and saves it to a temp file.
        findViewById(R.id.idComplete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.e("CollageViewActivity", "mTemplateName: " + mTemplateName);
				
				if (mTemplateName != null) {
					AlertWorker.showAlertYesNo(CollageViewActivity.this, R.string.activity_collage_save
							, R.string.dialog_ok, R.string.dialog_cancel
							, new AlertWorker.OnAlertListener() {
								public void onClick(Object tag) {
									if (tag == null) {
										setResult(RESULT_COLLAGE_CANCLE, null);
										finish();
									}
									else {
										if ((Integer)tag == Dialog.BUTTON_POSITIVE) {
											Bitmap bmp = mTemplate.getCardImage();
											// Only a non-null saved path ends the activity with
											// RESULT_OK, the path and the template name; when the
											// path is null no result is set and the screen stays
											// open.
											mOutput.saveTemp(CollageViewActivity.this, bmp, R.string.activity_collage_working_tempsave, new OutputWorker.OnOutputListener() {
												
												@Override
												public void onOutput(String path) {
													if (path != null) {
														Intent intent = new Intent();
														intent.putExtra("image_data", path);
														intent.putExtra("template_name", mTemplateName);
														setResult(RESULT_OK, intent);
														finish();
													}
												}
											});
										}
										else {
											setResult(RESULT_COLLAGE_CANCLE, null);
											finish();
										}
									}
								}
							});
				}
				else {
					setResult(RESULT_COLLAGE_CANCLE, null);
					finish();
				}
			}
		});
		
		mData		= new Data();
		// When decoding fails the activity finishes without setting a result.
		if( initPreviewImage(getIntent().getStringExtra("image_data")) == true)
        {
			//0번째 Data 설정.
			mCardVert = (mData.mDivisionImageShow.getWidth() <= mData.mDivisionImageShow.getHeight());
			Log.e("CollageViewActivity", "mCardVert: " + mCardVert);
        	
			mDataSet.clear();
			// The same Data is added four times so every slot of the default template starts with
			// the passed image.
			for (int i=0; i<4; i++) mDataSet.add(mData);
			// The matrix is held across createTemplate and written back afterwards, so mData keeps
			// it; it is applied to the template only when non-null.
			Matrix mat = mData.mMatrix;
			mTemplate	= TemplateBase.createTemplate("d1", CollageViewActivity.this, mDataSet, mDivisionListener);
			mData.mMatrix = mat;
			if (mat != null) mTemplate.setImageMatrix(mat);
			
			// Passes the saved bundle, which is null on a first start, so the template can restore
			// its edit state after recreation.
			mTemplate.setEditInfo(savedInstanceState);
    		
    		mBodyLayout = (RelativeLayout)findViewById(R.id.idBody);
    		mDummyBodyLayout = (RelativeLayout)findViewById(R.id.idDummyBody);
    		
    		mTemplateName = null;
    		setTemplate(mTemplate);
    		
    		// Rotation is unavailable on the default layout; selectTemplate enables it only for
    		// the other templates.
    		mRotateComplete.setEnabled(false);
    		mRotate.setEnabled(false);
    		
    		// Passing the null template name makes setSelectTemplateLayer check the first box.
    		setSelectTemplateLayer(mTemplateName, new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// A tap on the already checked box acts on the first box instead, whose null
					// tag makes selectTemplate restore the default layout.
					if (mDivCheck == view) {
						view = mOrgDivCheck;
					}
					
					mDivCheck.setChecked(false);
					mDivCheck = (CheckBox) view;
					mDivCheck.setChecked(true);
					
					setHorizontalScrollPositioning();
					selectTemplate((String) view.getTag());
				}
			});
    		
    		updateSaveInfo();
    		
    		if (savedInstanceState != null)
    		{
    			//화면 회전 복원 전달 데이터 복원

    			//이미지 수정 여부
    			mSave.mIsModify     = savedInstanceState.getBoolean("s.mIsModify");
    			mSave.mIsImageEdit  = savedInstanceState.getBoolean("s.mIsImageEdit");
    		}
        }
		else
		{
			//이미지 사용불가능
			this.finish();
		}
    }
	
	/**
	 * Decodes the file once and stores that same bitmap in all four image fields of mData; returns
	 * false, leaving mData untouched, when decoding gives null or runs out of memory.
	 */
	private boolean initPreviewImage(String imagePath) {
		boolean bResult = false;
		
		 Bitmap decodedImage = null;
	        try
	        {
	        	decodedImage = decodeFile(imagePath);
	        	if(decodedImage == null)
	        	{
	        		return bResult;
	            }
	        }
	        catch(OutOfMemoryError e) {
	        	return bResult;
	        }
	        
	        mData.mImageOrg = decodedImage;
			mData.mImage = decodedImage;
			mData.mDivisionImageShow = decodedImage;
			mData.mDivisionImageSave = decodedImage;
			
			// the source file stays until the screen finishes: a recreate decodes it again
			bResult = true;
			
			return bResult;
	}
	
	/**
	 * Subsamples so the image's longer side roughly matches the display's shorter side: a
	 * bounds-only pass reads the size, then the integer ratio becomes inSampleSize. For example a
	 * 4000x3000 image on a 1080x1920 display gives 4000/1080 = 3; BitmapFactory treats values
	 * below 1 as 1, so smaller images decode at full size.
	 */
	private Bitmap decodeFile(String path) {
    	int base = 0, nBaseResolution = 0;
    	int nWidth = 0, nHeight = 0;

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    DisplayMetrics nDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(nDisplayMetrics);
	    
	    if(nDisplayMetrics.widthPixels > nDisplayMetrics.heightPixels) {
	    	base = nDisplayMetrics.heightPixels;
	    }
	    else {
	    	base = nDisplayMetrics.widthPixels;
	    }
	    
	    System.gc();
	    BitmapFactory.decodeFile(path, options);
	    
	    nWidth = options.outWidth;
	    nHeight = options.outHeight;
	    
	    if(nWidth > nHeight) {
	    	nBaseResolution = nWidth;
	    }
	    else {
	    	nBaseResolution = nHeight;
	    }
	    
	    int sampleSize = (base == 0) ? 0 : nBaseResolution/base;
	    
	    options.inSampleSize = sampleSize;
	    options.inJustDecodeBounds = false;
	    System.gc();
	    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	    
	    return bitmap;
	}

	/**
	 * Redraws the top and bottom button layers after a template update.
	 */
	private void displayUpdate() {
		mBottomLayer.invalidate();
		mTopLayer.invalidate();
	}
	
	/**
	 * Enables or disables every strip box and dims the strip to half alpha when disabled; the
	 * touch listener consumes scroll touches only while disabled, so the strip cannot scroll in
	 * rotate mode.
	 */
	private void setTemplateScrollViewEnable(final boolean enable) {
		RelativeLayout nDivView 	= (RelativeLayout) findViewById(R.id.devision_layer);
		
		for (int i=0; i<mResId.length; i++) {
			View checkBox = nDivView.findViewById(mResId[i]);
			checkBox.setEnabled(enable);
		}
		
		HorizontalScrollView scrView = (HorizontalScrollView) nDivView.findViewById(R.id.divisionPopHorizontalScroll1);
		AppUtil.setAlpha(scrView, enable ? 1.0f : 0.5f);
		scrView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return (!enable);
			}
		});
	}
	
	/**
	 * Tags each strip box with its template name from mTemplateTag and attaches the shared
	 * listener, then checks the box whose tag matches oldTemplateName, falling back to the first
	 * box when none matches.
	 */
	private void setSelectTemplateLayer(String oldTemplateName, View.OnClickListener listener) {
		RelativeLayout nDivView 	= (RelativeLayout) findViewById(R.id.devision_layer);
		for (int i=0; i<mResId.length; i++) {
			View view = nDivView.findViewById(mResId[i]);
			view.setTag(mTemplateTag[i]);
			view.setOnClickListener(listener);
			if (i == 0) {
				mOrgDivCheck = (CheckBox) view;
			}
		}
		
		mDivCheck = (CheckBox) nDivView.findViewWithTag(oldTemplateName);
		if (mDivCheck == null) {
			mDivCheck = (CheckBox) nDivView.findViewById(R.id.d_b_1);
		}
		mDivCheck.setChecked(true);
		
		setHorizontalScrollPositioning();
	}
	
	private void setHorizontalScrollPositioning() {
		// Posted to the main thread queue so it runs after the current work; it scrolls the strip
		// by the gap between the checked box's centre and the visible centre. For example, scrollX
		// 0, width 600, a box at left 700 with width 100 gives 750 - 300 = 450 pixels right.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout nDivView 	= (RelativeLayout) findViewById(R.id.devision_layer);
				HorizontalScrollView scrView = (HorizontalScrollView) nDivView.findViewById(R.id.divisionPopHorizontalScroll1);
				
				ViewGroup scrollLayout = (ViewGroup) scrView.findViewById(R.id.idTableRow);
				View selectView = null;
				for (int i=0; i<mResId.length; i++) {
					if (mDivCheck.getId() == mResId[i]) {
						selectView = scrollLayout.getChildAt(i);
						break;
					}
				}
				
				int center 		= scrView.getScrollX() + (scrView.getWidth() / 2);	
				int viewLeft 	= selectView.getLeft();
				int viewWidth	= selectView.getWidth();
				int xoff 		= ((viewWidth / 2) + viewLeft) - center;
				scrView.scrollBy(xoff,0);
			}
		});
	}
	/**
	 * Swaps the displayed template after recycling the old view's drawables: a null name rebuilds
	 * the default "d1" layout, turns rotation off and drops drag support, while any other name
	 * builds that template from the same mDataSet, enables rotation and hooks its drag layer to
	 * the shared controller.
	 */
	private void selectTemplate(String newName) {
		if (mTemplate != null) {
			RecycleUtils.recursiveRecycle(mTemplate);
		}
		
		if (newName == null) {
			mTemplate = null;
			TemplateBase newTemplate	= TemplateBase.createTemplate("d1", CollageViewActivity.this, mDataSet, mDivisionListener);
			mTemplateName = null;
			setTemplate(newTemplate);
			mTitleBtnSwitch.setDisplayedChild(0);
			mRotateComplete.setEnabled(false);
			mRotate.setEnabled(false);
			
			if (mDragController != null) {
				mDragController.clearDropTarget();
				mDragLayer = null;
			}
		}
		else {
			// Selecting the template that is already shown does nothing further.
			if (mTemplate.getName().equals(newName)) return;
			
			TemplateBase newTemplate	= TemplateBase.createTemplate(newName, CollageViewActivity.this, mDataSet, mDivisionListener);
			mTemplateName = newName;
			mTitleBtnSwitch.setDisplayedChild(0);
			mRotateComplete.setEnabled(true);
			mRotate.setEnabled(true);
			
			setTemplate(newTemplate);
			
			if (mDragController == null) {
				mDragController	= new DragController(this);
			}
			
			// Removes the previous template's drop target so only the new drag layer receives
			// drops.
			mDragController.clearDropTarget();
			
			mDragLayer = (DragLayer) newTemplate.findViewById(R.id.drag_layer);
			mDragLayer.setHandler(mLongTabDragHandler);
			mDragLayer.setDragController(mDragController);
			mDragLayer.setTemplateBase(newTemplate);

			mDragController.addDropTarget(mDragLayer);
			displayUpdate();
		}
		
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same save-or-cancel dialog as the complete button and always consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (mTemplateName != null) {
				AlertWorker.showAlertYesNo(this, R.string.activity_collage_save
						, R.string.dialog_ok, R.string.dialog_cancel
						, new AlertWorker.OnAlertListener() {
							public void onClick(Object tag) {
								if (tag == null) {
									setResult(RESULT_COLLAGE_CANCLE, null);
									finish();
								}
								else {
									if ((Integer)tag == Dialog.BUTTON_POSITIVE) {
										Bitmap bmp = mTemplate.getCardImage();
										mOutput.saveTemp(CollageViewActivity.this, bmp, R.string.activity_collage_working_tempsave, new OutputWorker.OnOutputListener() {
											
											@Override
											public void onOutput(String path) {
												if (path != null) {
													Intent intent = new Intent();
													intent.putExtra("image_data", path);
													intent.putExtra("template_name", mTemplateName);
													setResult(RESULT_OK, intent);
													finish();
												}
											}
										});
									}
									else {
										setResult(RESULT_COLLAGE_CANCLE, null);
										finish();
									}
								}
							}
						});
			}
			else {
				setResult(RESULT_COLLAGE_CANCLE, null);
				finish();
			}
			
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			OptionMenuPop menuPop = new OptionMenuPop(this);
			menuPop.show(menuPop, R.drawable.button_album_help, 0, new OptionMenuPop.MenuPopListener() {
				@Override
				public void onMenuClick(Object obj) {
					switch ((Integer) obj) {
						case R.drawable.button_album_help:
							HelpActivity.showHelp(CollageViewActivity.this);
							break;
					}
				}
			});
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 화면 버튼 Visible 설정
	 */
	public void setButtonSetVisible()
	{
		// Toggles the top and bottom layers together; states other than visible or invisible are
		// left unchanged.
		if (mBottomLayer != null) {
			switch (mBottomLayer.getVisibility()) {
			case View.VISIBLE:
				mBottomLayer.setVisibility(View.INVISIBLE);
				mTopLayer.setVisibility(View.INVISIBLE);
				break;
				
			case View.INVISIBLE:
				mBottomLayer.setVisibility(View.VISIBLE);
				mTopLayer.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	

	/**
	 * Receives messages from the drag layer; only what 4 is handled, passing arg1 and arg2 to the
	 * template's onCollageImageDrop.
	 */
	public Handler	mLongTabDragHandler	= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 4:
				mTemplate.onCollageImageDrop(msg.arg1, msg.arg2);
				break;
			}
		}
	};
	
	/**
	 * Callbacks from a template back into this activity; mDivisionListener is the implementation
	 * used here.
	 */
	public static abstract class OnDivisionListener {
		/**
		 * 모드 변환이 있을경우
		 * @param mode
		 */
		public abstract void onModeChange(int mode);
		/**
		 * collage mode에 대한 이벤트
		 * @param mode 편집 모드
		 * @param idx 수행중인 ImageView 인덱스
		 * @param maxLimit 선택 가능한 이미지 수
		 */
		public abstract void onModeEvent(int mode, int idx, int maxLimit);
		/**
		 * Image 교환 이벤트
		 * @param idx1 변경할 index
		 * @param idx2 변경할 index
		 */
		public abstract void onDataSetChange(int idx1, int idx2);
		/**
		 * LongTab
		 * @param idx
		 */
		public abstract void onLongTab(int idx);
		/**
		 * Image 변환에 따른 update
		 */
		public abstract void onDisplayUpdate();
	}

	OnDivisionListener mDivisionListener = new OnDivisionListener() {

		@Override
		public void onModeChange(int mode) {
			mCollageMode	= mode;
			mTemplate.setDivisionModeChange(mode);
		}

		@Override
		public void onDisplayUpdate() {
			mTemplate.onDisplayUpdate();
			displayUpdate();
		}

		@Override
		public void onModeEvent(int mode, int idx, int maxLimit) {
			Log.e("CollageViewActivity", "mode: " + mode + ", index: " + idx  + ", total: " + maxLimit);
			
			if (mode == COLLAGE_IMAGE_ROTATE) {
				mTemplate.divisionRotation(idx);
			}
			else if (mode == COLLAGE_IMAGE_CHANGE && isChangeEnable) {
				isChangeEnable = false;
				mSelectDivision = idx;
				
				Intent intent = new Intent(CollageViewActivity.this, AlbumActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("back", CollageViewActivity.class);
				intent.putExtra("viewType", AlbumActivity.VIEW_TYPE_QUICK_COLLAGE_MULTI_SEL);
				intent.putExtra("limit", maxLimit);
				startActivityForResult(intent, RESULT_ALBUM_LOAD_IMAGE);
			}
		}

		@Override
		public void onLongTab(int idx) {
			// Dragging is not started while rotate mode is active.
			if (mCollageMode != COLLAGE_IMAGE_ROTATE) {
				mTemplate.onDragMode(idx, mTemplate, mDragController, mDragLayer);
			}
		}

		@Override
		public void onDataSetChange(int idx1, int idx2) {
			// Swaps two slots' Data and shows each image in the other slot, e.g. swapping 0 and 2
			// puts slot 2's image into slot 0.
			Data d1 = mDataSet.get(idx1);
			Data d2 = mDataSet.get(idx2);
			
			mDataSet.set(idx1, d2);
			mDataSet.set(idx2, d1);
			
			mTemplate.setDivisionChangeImage(idx1, d2.mDivisionImageShow);
			mTemplate.setDivisionChangeImage(idx2, d1.mDivisionImageShow);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == RESULT_ALBUM_LOAD_IMAGE) {
			// Reset for any result code, including cancel, so the next slot tap can open the album
			// again.
			isChangeEnable = true;
			 
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
            	String picturePath = (String) bundle.get("path");
            	int orientation = (Integer) bundle.get("orientation");
            	
            	// Scales the picked image using its stored orientation; a null result is reported
            	// with the memory-limit toast and the slot stays as it was.
            	final Bitmap bitmap = ImageDBManager.getScaledBitmap(picturePath, AppUtil.getMinImageSize(), orientation);
            	if (bitmap == null) {
            		AlertWorker.showAlertToast(CollageViewActivity.this, R.string.activity_dday_msg_memorylimit, null);
            	} else {
            		// A landscape bitmap gets the horizontal one-card layout, anything else the
            		// vertical one.
            		int resource = R.layout.template_d1_v;
            		if (bitmap.getWidth() > bitmap.getHeight()) {
            			resource = R.layout.template_d1_h;
            		}

            		Log.e("CollageViewActivity", "bitmap.getWidth(): " + bitmap.getWidth() + ", bitmap.getHeight(): " + bitmap.getHeight());
            		
            		LayoutInflater nInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            		// Inflated without attaching and then added, so the card view tagged "card1"
            		// can be found inside the dummy layout.
            		View tempView = nInflater.inflate(resource, mDummyBodyLayout, false);
            		mDummyBodyLayout.addView(tempView);
            		
            		final DummyImageView imageView = (DummyImageView) mDummyBodyLayout.findViewWithTag("card1");
            		imageView.setImageBitmap(bitmap);
            		imageView.invalidate();
            		
            		Handler mHandler = new Handler();
            		// After 50 ms the template renders the slot image from the dummy layout; both
            		// branches then recycle the temporary bitmap, empty the dummy layout and reset
            		// the pending slot to -1.
            		mHandler.postDelayed(new Runnable() {
            			@Override
            			public void run() {
            				Bitmap decodeBitmap = mTemplate.getLoadImageTemplateDecode(mDummyBodyLayout, bitmap);
            				if (decodeBitmap == null) {
            					AlertWorker.showAlertToast(CollageViewActivity.this, R.string.activity_dday_msg_memorylimit, null);
            					((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
            					mDummyBodyLayout.removeAllViews();
            					mSelectDivision = -1;
            					System.gc();
            				}
            				else {
            					
            					// Replacing slot 0 also updates the card orientation flag from the
            					// new picture, e.g. 1200x900 gives false.
            					if (mSelectDivision == 0) {
            						mCardVert = (bitmap.getWidth() <= bitmap.getHeight());
            					}
            					
            					// A new Data is stored rather than changing the old one, because
            					// several slots may share the same Data object.
            					Data d = new Data();
        						
        						d.mImageOrg = decodeBitmap;
        						d.mImage = decodeBitmap;
        						d.mDivisionImageShow = decodeBitmap;
        						d.mDivisionImageSave = decodeBitmap;
        						
            					mDataSet.set(mSelectDivision, d);
            					mTemplate.setDivisionChangeImage(mSelectDivision, d.mDivisionImageShow);
            					((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
            					mDummyBodyLayout.removeAllViews();
            					mSelectDivision = -1;
            					System.gc();
            				}
            			}
            		}, 50);
            	}
			}
		}
	}
}
