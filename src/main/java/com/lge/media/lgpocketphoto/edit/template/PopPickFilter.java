/*
 * Shows a bottom popup holding a horizontal strip of 21 filter check boxes, keeps exactly one of
 * them checked, and tells a listener which filter was tapped, and it also renders each filter onto
 * a bitmap through a static function. The constructor inflates the layout, and show() then
 * configures and opens the window, tags each button with its filter name, restores the previous
 * choice by that tag, and scrolls it to the middle. A tap moves the check mark and calls
 * FilterPopListener.onFilterClick with the new tag and the old box, and the listener can call
 * requestFilter(false, oldCheck) to put the old choice back. getFilterImage chains pixel filters
 * over an int array, blends texture layers with Canvas transfer modes or the overlay() function,
 * and adds frames with overlayMark(). Filters that decode drawables read the static context, which
 * is set only in the constructor, so one popup must have been built before such a filter is
 * rendered.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow.OnDismissListener;

import com.jabistudio.androidjhlabs.filter.ContrastFilter;
import com.jabistudio.androidjhlabs.filter.GaussianFilter;
import com.jabistudio.androidjhlabs.filter.HSBAdjustFilter;
import com.jabistudio.androidjhlabs.filter.OpacityFilter;
import com.jabistudio.androidjhlabs.filter.RGBAdjustFilter;
import com.jabistudio.androidjhlabs.filter.SharpenFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.PopView.PopView;

/**
 * Each instance owns one popup view tree and its current selection, while the rendering code is
 * static and shares only the context field with instances.
 */
public class PopPickFilter extends PopView {


	/**
	 * Working pixel buffer shared by every getFilterImage call; each filter branch reassigns it
	 * from the input bitmap first, so no pixels carry over from one call to the next.
	 */
	static int[] src = null;
	static int[] src2 = null;
	/**
	 * These filter fields are created, used once and set back to null inside a single branch, so
	 * they hold nothing between calls.
	 */
	static HSBAdjustFilter HSBfilter;
	static RGBAdjustFilter RGBfilter;
	static ContrastFilter contrastfilter;
	static GaussianFilter gaussianfilter;
	static OpacityFilter Opacityfilter;
	static SharpenFilter sharpenfilter;
	
	private LayoutInflater inflater;

	/**
	 * Replaced by every constructor call, so it holds the context of the most recently built
	 * popup; getFilterImage uses it to decode its overlay drawables and would fail with a
	 * NullPointerException before any popup exists.
	 */
	private static Context context;

	private View root;
	/**
	 * The check box that is checked right now. It stays null until show() runs, so requestFilter
	 * or a click handler must not run before that.
	 */
	private CheckBox mCurrent = null;
	/**
	 * Button for the unfiltered image, found by show() as the first entry of the strip; a second
	 * tap on the selected filter falls back to this box.
	 */
	private CheckBox mOrgCheck = null;
	/**
	 * The only public tag, so callers can test for it; getFilterImage returns the input bitmap
	 * unchanged for this name.
	 */
	public static final String Type_ORIGINAL = "original";

	/**
	 * Button ids in strip order. Entry i pairs with mFilterTag[i], and
	 * setHorizontalScrollPositioning expects child i of the table row to be that same button, so
	 * the two arrays must keep the same length and order as the layout.
	 */
	private int mResId[] = {
			R.id.f_b_0,
			R.id.f_b_1,
			R.id.f_b_2,
			R.id.f_b_3,
			R.id.f_b_4,
			R.id.f_b_5,
			R.id.f_b_6,
			R.id.f_b_7,
			R.id.f_b_8,
			R.id.f_b_9,
			R.id.f_b_10,
			R.id.f_b_11,
			R.id.f_b_12,
			R.id.f_b_13,
			R.id.f_b_14,
			R.id.f_b_15,
			R.id.f_b_16,
			R.id.f_b_17,
			R.id.f_b_18,
			R.id.f_b_19,
			R.id.f_b_20
			};

	/**
	 * Tag assigned to each button in mResId order. The private constants it names are declared
	 * further down, but as static constants they are set before this instance initializer runs.
	 */
	private String mFilterTag[] = {
			Type_ORIGINAL,
			Type_SHARPEN,
			Type_AUTO_CONTRAST,
			Type_VINTAGE,
			Type_B_W,
			Type_CROSS_PROCESS,
			Type_WARM_YELLOW,
			Type_SHINY,
			Type_SHINY_BLACK,
			Type_FADE,
			Type_LOMO_ART,
			Type_DARKEN,
			Type_CYANOTYPE,
			Type_TOY,
			Type_RETRO,
			Type_RAINBOW,
			Type_COLORIZE,
			Type_SCRATCH,
			Type_PAPER,
			Type_SKETCH,
			Type_HEART
			};

	/**
	 * Builds the popup content once; the window stays hidden until show() is called.
	 */
	public PopPickFilter(View anchor) {
		super(anchor);

		// Overwrites the shared static context for every instance and for getFilterImage.
		context = anchor.getContext();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the view is attached only when setContentView hands it to
		// the window.
		root = (ViewGroup) inflater.inflate(R.layout.detail_filter_popup, null);

		// Fade animation for the first attach; show() replaces it with a slide-in before each
		// display.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade);
		root.setAnimation(anim);
		setContentView(root);
	}
	
	/**
	 * Called back by a listener that could not apply the chosen filter. With bOK false the check
	 * mark moves back from the new box to oldCheck, and with true nothing changes. oldCheck must
	 * not be null; the click handler always passes the box that was checked before the tap.
	 */
	public void requestFilter(boolean bOK, CheckBox oldCheck) {
		if (!bOK)	{
			mCurrent.setChecked(false);
			mCurrent = oldCheck;
			mCurrent.setChecked(true);
		}
	}

	/**
	 * Configures the window just before it is shown, and fails fast if the content view is
	 * missing.
	 */
	@Override
	protected void preShow() {
		if (root == null)
			throw new IllegalStateException("IllegalStateException preShow.");

		onShow();
		// A background drawable is set because a PopupWindow dismisses on outside touches only
		// when it has one.
		window.setBackgroundDrawable(new BitmapDrawable());
		// Full width so the strip spans the screen, with height taken from the content.
		window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	/**
	 * v is the control that opened the popup; it is checked and made unclickable while the popup
	 * is up, and dismissal unchecks it. oldFilterName must equal one of the tag strings, otherwise
	 * findViewWithTag returns null and the setChecked call below throws.
	 */
	public void show(final CheckBox v, String oldFilterName, final FilterPopListener listener) {
		v.setChecked(true);
		v.setClickable(false);
		setOnDismissListener(new OnDismissListener() {
			
			// Only the check state is reset here; the clickable flag set above is left as it is.
			@Override
			public void onDismiss() {
				v.setChecked(false);
				
			}
		});
		
		// Must come before showAtLocation so the window has its size, focus and content when it
		// opens.
		preShow();

		// Replaces the constructor's fade animation with a slide-in from below for each display.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		root.setAnimation(anim);

		// Anchored to the bottom center of the anchor's window with no offset.
		window.showAtLocation(this.anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// One handler is shared by all 21 buttons, and the tapped button is told apart only by its
		// tag.
		OnClickListener buttonListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clicking the selected filter again falls back to the original
				if(mCurrent == v)					 {
					// For example, if vintage is checked and tapped again, oldCheck becomes the
					// vintage box, the original box gets checked, and the listener receives
					// "original".
					v = mOrgCheck;
				}
				
				// Captured before the switch so the listener can hand it back to requestFilter and
				// undo the change.
				CheckBox oldCheck = mCurrent;
				mCurrent.setChecked(false);
				mCurrent = (CheckBox)v;
				mCurrent.setChecked(true);
				
				// Keeps the newly checked button centered after every tap.
				setHorizontalScrollPositioning();
				
				
				if (listener != null) {
					// The tag is always one of the mFilterTag strings, set by the loop below.
					listener.onFilterClick(PopPickFilter.this, (String)v.getTag(), oldCheck);	
				}
				
			}
		};
		
		// Runs on every show(), so tags and the handler are simply set again; the loop bound comes
		// from mFilterTag but also indexes mResId, which is why the two arrays must match.
		for(int i=0;i<mFilterTag.length;i++) {
			View view = root.findViewById(mResId[i]);
			view.setTag(mFilterTag[i]);
			view.setOnClickListener(buttonListener);
			// Index 0 holds Type_ORIGINAL, so this is the button for the unfiltered image.
			if(i==0) mOrgCheck = (CheckBox) view;
			
		}
		
		// Must follow the tagging loop, because the lookup finds the button only by the tag just
		// assigned.
		mCurrent = (CheckBox) root.findViewWithTag(oldFilterName);
		mCurrent.setChecked(true);
		
		
		setHorizontalScrollPositioning();
		
		
	}
	
	/**
	 * Runs later as a posted message on the calling thread's looper instead of inline, so the
	 * popup gets a chance to lay out and the button positions are non-zero when read.
	 */
	private void setHorizontalScrollPositioning() {
		
		// scroll so that the selected filter button is centered
		Handler mScroll = new Handler();
		mScroll.post(new Runnable() {
			
			@Override
			public void run() {
				// Looked up on every run rather than cached; both ids must exist in the popup
				// layout.
				HorizontalScrollView	scrView = (HorizontalScrollView)root.findViewById(R.id.filterPopHorizontalScroll1);
				ViewGroup scrollLayout = (ViewGroup)scrView.findViewById(R.id.idTableRow);
				View selectView=null;
				
		        // Maps the checked box's id to its index and takes the row child at that index. If
		        // the id is not in mResId, selectView stays null and the reads below throw.
		        for(int i=0;i<mResId.length;i++) {
		        	if(mCurrent.getId()==mResId[i]) {
		        		selectView  = scrollLayout.getChildAt(i);
		        		break;
		        	}
		        }
				

				// Shifts the scroll so the button's center meets the viewport's center. Example:
				// scrollX 100 and width 720 give center 460; a button at left 900 and width 120
				// has its center at 960, so xoff is 500 and the new scrollX of 600 puts 960 in the
				// middle.
				int center = scrView.getScrollX()+scrView.getWidth()/2;
				int viewLeft = selectView.getLeft();
				int viewWidth = selectView.getWidth();
				int xoff = (viewWidth/2 + viewLeft) - center; 
			   
				// HorizontalScrollView clamps the scroll to its content, so buttons near either
				// end of the strip stop short of the center.
				scrView.scrollBy(xoff,0);

				
			}
		});
	}

	
	/**
	 * Filter names used both as button tags and as the keys getFilterImage compares against;
	 * changing one string changes both sides at once.
	 */
	private static final String Type_AUTO_CONTRAST = "auto_contrast";
	private static final String Type_B_W = "b_w";
	private static final String Type_SHARPEN = "sharpen";
    private static final String Type_VINTAGE = "vintage";
    private static final String Type_CROSS_PROCESS = "cross_process";
    private static final String Type_FADE = "fade";
    private static final String Type_WARM_YELLOW = "warm_yellow";
    private static final String Type_SHINY = "shiny";
    private static final String Type_SHINY_BLACK = "shiny_black";
    private static final String Type_LOMO_ART = "lomo_art";
    private static final String Type_DARKEN = "darken";
    private static final String Type_CYANOTYPE = "cyanotype";
    private static final String Type_TOY = "toy";
    private static final String Type_RETRO = "retro";
	private static final String Type_RAINBOW = "rainbow";
	private static final String Type_COLORIZE = "colorize";
	private static final String Type_SCRATCH = "scratch";
    private static final String Type_PAPER = "paper";
    private static final String Type_SKETCH = "sketch";
    private static final String Type_HEART = "heart";
	
    /**
     * Returns a new bitmap with the named effect, the input itself for Type_ORIGINAL, null for a
     * name it does not know, and null on OutOfMemoryError. Each branch copies the pixels into src,
     * runs filters that each return a new array of width*height entries, and then builds an
     * ARGB_8888 bitmap. The input is only read and is never recycled here; a null filterName
     * throws.
     */
    public static Bitmap getFilterImage(String filterName, Bitmap orgBitmap)
    {
		if (!filterName.equals(Type_ORIGINAL)) {
    		
    	 	Bitmap bmp = null;
    	 	
        	// All arrays below are width*height long, with one int per pixel in row order.
        	int width = orgBitmap.getWidth();
            int height = orgBitmap.getHeight();

            // Only OutOfMemoryError is caught, so any other exception reaches the caller.
            try {
            	// Shiny: contrast 1.09 gives the base image; the same pixels are then blurred with
            	// radius 3 and set to alpha 127 out of 255, and this layer is screened over the
            	// base to add a soft glow.
            	if (filterName.equals(Type_SHINY)) {
            		
    	    	    	    		    	    	
    	  	        src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
    	  	        contrastfilter = new ContrastFilter();
    	  	        contrastfilter.setContrast(1.09f); 
    	  	        src = contrastfilter.filter(src, width, height);
    	  	        contrastfilter = null;   
    	  	        System.gc();	    	  	       	  	       
    	  	        // The base snapshot is taken before the blur, so it stays sharp while src goes
    	  	        // on to be blurred.
    	  	        Bitmap SHINY_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
    	  	        
    	  	        gaussianfilter = new GaussianFilter();
    	  	        gaussianfilter.setRadius(3);
    	  	        src = gaussianfilter.filter(src, width, height);
    	  	        gaussianfilter = null;   
    	  	    	System.gc();
    	  	    	  	    	    
    	  	        Opacityfilter = new OpacityFilter();
    	  	        // Alpha 127 is about half of 255, so the screened glow lightens the base by
    	  	        // roughly half as much as an opaque layer would.
    	  	        Opacityfilter.setOpacity(127);
    	  	        src = Opacityfilter.filter(src, width, height);
    	  	        Opacityfilter = null;   
    	  	    	System.gc();
    	  	    	
    	  	    	
    	  	    	Bitmap Layer_SHINY=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
    	  	    	src=null;
    	  	        System.gc();
    	  	        
    	  	        // Bitmaps built from an int array are immutable and a Canvas needs a mutable
    	  	        // target, so the base is copied before drawing.
    	  	        Bitmap result_SHINY=SHINY_Bm.copy(Bitmap.Config.ARGB_8888, true);      
    	  	        SHINY_Bm.recycle();
    	  	    	System.gc();
    	  	    	
    	  	    	Paint p_SHINY = new Paint();
    	  	    	p_SHINY.setAntiAlias(true);
    	  	    	p_SHINY.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    	  	    	// Layer and target have the same size, so the shader maps pixel for pixel from
    	  	    	// the origin and CLAMP never repeats an edge.
    	  	    	p_SHINY.setShader(new BitmapShader(Layer_SHINY,TileMode.CLAMP,
    		    				TileMode.CLAMP)); 
    	  	    	
    	  	    	Canvas canvas_SHINY = new Canvas();
    	  	    	canvas_SHINY.setBitmap(result_SHINY);
    	  	    	canvas_SHINY.drawRect(0,0, result_SHINY.getWidth(), result_SHINY.getHeight(), p_SHINY);
    	  	    	
    	  	    	
    	  	    	Layer_SHINY.recycle();
    	  	    	System.gc();
    	  	        
    	  	        // The result is copied into a new bitmap for the caller.
    	  	        bmp = Bitmap.createBitmap(result_SHINY);
    	  	    return bmp;
	  	    	    		    	   
            	}
        		
        		// Shiny black: the same glow pipeline as shiny, then the result is fully
        		// desaturated into grey tones.
        		if (filterName.equals(Type_SHINY_BLACK)) {
        			
        			src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
        			contrastfilter = new ContrastFilter();
        			contrastfilter.setContrast(1.09f); 
        			src = contrastfilter.filter(src, width, height);
        			contrastfilter = null;   
        			System.gc();	    	  	       	  	       
        			Bitmap SHINY_BLACK_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			
        			gaussianfilter = new GaussianFilter();
        			gaussianfilter.setRadius(3);
        			src = gaussianfilter.filter(src, width, height);
        			gaussianfilter = null;   
        			System.gc();
        			
        			Opacityfilter = new OpacityFilter();
        			Opacityfilter.setOpacity(127);
        			src = Opacityfilter.filter(src, width, height);
        			Opacityfilter = null;   
        	  	    System.gc();
        	  	    
        	  	    Bitmap Layer_SHINY_BLACK=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        	  	    src=null;
        	  	    System.gc();
        	  	    
        	  	    Bitmap result_SHINY_BLACK=SHINY_BLACK_Bm.copy(Bitmap.Config.ARGB_8888, true);      
        	  	    SHINY_BLACK_Bm.recycle();
        	  	    System.gc();
        	  	    
        	  	    Paint p_SHINY_BLACK = new Paint();
        	  	    p_SHINY_BLACK.setAntiAlias(true);
        	  	    p_SHINY_BLACK.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        	  	    p_SHINY_BLACK.setShader(new BitmapShader(Layer_SHINY_BLACK,TileMode.CLAMP,
			    				TileMode.CLAMP)); 	  	    	
        	  	    
        	  	    Canvas canvas_SHINY_BLACK = new Canvas();
        	  	    canvas_SHINY_BLACK.setBitmap(result_SHINY_BLACK);
        	  	    canvas_SHINY_BLACK.drawRect(0,0, result_SHINY_BLACK.getWidth(), result_SHINY_BLACK.getHeight(), p_SHINY_BLACK);
        	  	    
        	  	    System.gc();
        	  	    // The composite is read back into an array because the HSB filter works on
        	  	    // pixel arrays, not on bitmaps.
        	  	    src = AndroidUtils.bitmapToIntArray(result_SHINY_BLACK);

        	  	    HSBfilter = new HSBAdjustFilter();
        	  	    // The saturation offset is added and then clamped, so -1 takes any saturation
        	  	    // to zero.
        	  	    HSBfilter.setSFactor(-1.0f);
	  	    	    src = HSBfilter.filter(src, width, height);
	  	    	    HSBfilter = null;   
	  	    	    
					result_SHINY_BLACK.recycle();
        			System.gc();
        			bmp = Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			return bmp;
	  	    	    		    	   
        		}
        		// Fade: the shiny glow pipeline, then a mild desaturation of -0.15, then the
        		// layer_normal_retro frame drawn on top.
        		if (filterName.equals(Type_FADE))	{
        	 	    	    	    		    	    	
   	  	        	src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
        			contrastfilter = new ContrastFilter();
        			contrastfilter.setContrast(1.09f); 
        			src = contrastfilter.filter(src, width, height);
        			contrastfilter = null;   
        			System.gc();	    	  	       	  	       
        			Bitmap FADE_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			
        			gaussianfilter = new GaussianFilter();
        			gaussianfilter.setRadius(3);
        			src = gaussianfilter.filter(src, width, height);
        			gaussianfilter = null;   
        			System.gc();
        	  	    	  	    	    
        			Opacityfilter = new OpacityFilter();
        			Opacityfilter.setOpacity(127);
        			src = Opacityfilter.filter(src, width, height);
        			Opacityfilter = null;   
        	  	    System.gc();
        	  	    
        	  	    Bitmap Layer_FADE=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        	  	    src=null;
        	  	    System.gc();
        	  	    
        	  	    Bitmap result_FADE=FADE_Bm.copy(Bitmap.Config.ARGB_8888, true);      
        	  	    FADE_Bm.recycle();
        	  	    System.gc();
        	  	    
        	  	    Paint p_FADE = new Paint();
        	  	    p_FADE.setAntiAlias(true);
        	  	    p_FADE.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        	  	    p_FADE.setShader(new BitmapShader(Layer_FADE,TileMode.CLAMP,
			    				TileMode.CLAMP)); 
        	  	    
        	  	    Canvas canvas_FADE = new Canvas();
        	  	    canvas_FADE.setBitmap(result_FADE);
        	  	    canvas_FADE.drawRect(0,0, result_FADE.getWidth(), result_FADE.getHeight(), p_FADE);
        	  	    
        	  	    Layer_FADE.recycle();
        	  	    System.gc();
        	  	    
        	  	    src = AndroidUtils.bitmapToIntArray(result_FADE);
        	  	    
        	  	    HSBfilter = new HSBAdjustFilter();
        	  	    HSBfilter.setSFactor(-0.15f);
    	  	    	src = HSBfilter.filter(src, width, height);
    	  	    	HSBfilter = null;
    	  	    	
   	  	    		result_FADE.recycle();
   	  	    		System.gc();
   	  	    		// overlayMark stretches the decoded frame to the image size, recycles it, and
   	  	    		// draws it over the filtered pixels.
   	  	    		bmp = Bitmap.createBitmap(overlayMark(Bitmap.createBitmap(src, width, height, Config.ARGB_8888),
   	  	    				BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_retro),0,0));

   	  	    	return bmp;
            	}
        		// Auto contrast: one pass that stretches values away from mid grey by 1.15; for
        		// example 200 becomes about 210 and 55 about 44.
        		if (filterName.equals(Type_AUTO_CONTRAST)) {
            	    	    	    		    	    	
      	  	        src = AndroidUtils.bitmapToIntArray(orgBitmap);
               		
           			contrastfilter = new ContrastFilter();
           			contrastfilter.setContrast(1.15f); 
           			src = contrastfilter.filter(src, width, height);
           			contrastfilter = null;   
           			System.gc();	    	  	       	  	       
           			Bitmap AUTO_CONTRAST_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
   	  				
   	  				// Returned directly, with no further copy.
   	  				return AUTO_CONTRAST_Bm;
   	  	    	    		    	   
            	}
        		// Warm yellow: contrast 1.09, then red scaled by 1.09 and blue by 0.85; for
        		// example a red of 200 becomes 218 and a blue of 200 becomes 170, which tints the
        		// image yellow.
        		if (filterName.equals(Type_WARM_YELLOW))	{
	        		src = AndroidUtils.bitmapToIntArray(orgBitmap);
	        		
	        		contrastfilter = new ContrastFilter();
	        		contrastfilter.setContrast(1.09f); 
	        		src = contrastfilter.filter(src, width, height);
	        		contrastfilter = null;   
	        		System.gc(); 

	        		RGBfilter = new RGBAdjustFilter();  	
	        		RGBfilter.setRFactor(0.09f);
	        		RGBfilter.setBFactor(-0.15f);
	        		src = RGBfilter.filter(src, width, height);
	        		RGBfilter = null;
	        		System.gc();
	        		
	        		bmp = Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			return bmp;
            	}
          
        		// Cross process: contrast 1.15, then red scaled by 0.91, green by 1.165 and blue
        		// by 1.09, which pushes colors toward green and blue.
        		if (filterName.equals(Type_CROSS_PROCESS)) {
	        		src = AndroidUtils.bitmapToIntArray(orgBitmap);
	        		
	        		contrastfilter = new ContrastFilter();
	        		contrastfilter.setContrast(1.15f); 
	        		src = contrastfilter.filter(src, width, height);
	        		contrastfilter = null;   
	        		System.gc(); 
        		
        			RGBfilter = new RGBAdjustFilter();  	
	        		RGBfilter.setRFactor(-0.09f);
	        		RGBfilter.setGFactor(0.165f);
	        		RGBfilter.setBFactor(0.09f);
	        		src = RGBfilter.filter(src, width, height);
	        		RGBfilter = null;
	        		System.gc();
	        		
	        		bmp = Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			return bmp;
            	}
            	// Black and white: contrast 1.09, then saturation driven to zero.
            	if (filterName.equals(Type_B_W))		{
	        		src = AndroidUtils.bitmapToIntArray(orgBitmap);
	        		
	        		contrastfilter = new ContrastFilter();
	        		contrastfilter.setContrast(1.09f); 
	        		src = contrastfilter.filter(src, width, height);
	        		contrastfilter = null;   
	        		System.gc(); 
        		
	        		HSBfilter = new HSBAdjustFilter();
	        		HSBfilter.setSFactor(-1.0f);
	        		src = HSBfilter.filter(src, width, height);
	        		HSBfilter = null;
	        		System.gc();
	        		
	        		bmp = Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			return bmp;
            	}
            	// Vintage: contrast 0.75 flattens the tones toward mid grey (200 becomes about
            	// 182), then a slight desaturation, then red and green raised 9% for a yellowed
            	// look.
            	if (filterName.equals(Type_VINTAGE)) {
	        		src = AndroidUtils.bitmapToIntArray(orgBitmap);

	        		contrastfilter = new ContrastFilter();
	        		contrastfilter.setContrast(0.75f); 
	        		src = contrastfilter.filter(src, width, height);
	        		contrastfilter = null;   
	        		System.gc(); 
        		
	        		HSBfilter = new HSBAdjustFilter();
	        		HSBfilter.setSFactor(-0.15f);
	        		src = HSBfilter.filter(src, width, height);
	        		HSBfilter = null;
	        		System.gc();
        		
	        		RGBfilter = new RGBAdjustFilter();  	
	        		RGBfilter.setRFactor(0.09f);
	        		RGBfilter.setGFactor(0.09f);
	        		src = RGBfilter.filter(src, width, height);
	        		RGBfilter = null;
	        		System.gc();
	        		
	        		bmp = Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			return bmp;
            	}
            	// Sharpen: one pass of SharpenFilter with its default settings and no other step.
            	if (filterName.equals(Type_SHARPEN))		{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		sharpenfilter = new SharpenFilter();
            		src = sharpenfilter.filter(src, width, height);
            		sharpenfilter = null;
            		System.gc();
            		
            		bmp = Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        		    return bmp;
            	}
            	// Lomo: strong contrast of 1.3, a very small desaturation, then the
            	// layer_normal_lomo frame.
            	if (filterName.equals(Type_LOMO_ART))		{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
		    		
		    		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.3f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
         		
	        		HSBfilter = new HSBAdjustFilter();
	        		HSBfilter.setSFactor(-0.03f);
	        		src = HSBfilter.filter(src, width, height);
	        		HSBfilter = null;
	        		System.gc();
         		   		
					bmp = Bitmap.createBitmap(overlayMark(Bitmap.createBitmap(src, width, height, Config.ARGB_8888),
	        				(BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_lomo)),0,0));
	    			return bmp;
            	}
            	// Darken: contrast 0.8, desaturation of -0.2 and a warm channel shift, then the
            	// image is multiplied with a copy of itself, which darkens mid tones (128 times
            	// 128 over 255 is about 64), and the lomo frame is added.
            	if (filterName.equals(Type_DARKEN))		{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
		    		
		    		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(0.8f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
         		
	        		HSBfilter = new HSBAdjustFilter();
	        		HSBfilter.setSFactor(-0.2f);
	        		src = HSBfilter.filter(src, width, height);
	        		HSBfilter = null;
	        		System.gc();
	        		
	        		RGBfilter = new RGBAdjustFilter();  	
	        		RGBfilter.setRFactor(0.25f);
	        		RGBfilter.setGFactor(0.11f);
	        		RGBfilter.setBFactor(-0.03f);
	        		src = RGBfilter.filter(src, width, height);
	        		RGBfilter = null;
	        		System.gc();
	        		
	        		Bitmap DARKEN_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
	        		
	        		// Two mutable copies are made from one immutable bitmap: the layer only feeds
	        		// the shader, and the result is drawn onto.
	        		Bitmap Layer_DARKEN=DARKEN_Bm.copy(Bitmap.Config.ARGB_8888, true);
	        		Bitmap result_DARKEN=DARKEN_Bm.copy(Bitmap.Config.ARGB_8888, true);
	        		DARKEN_Bm.recycle();
	        		
	        		src=null;
	        		System.gc();
	        		
	        		Paint p_DARKEN = new Paint();
	        		p_DARKEN.setAntiAlias(true);
	        		p_DARKEN.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	        		p_DARKEN.setShader(new BitmapShader(Layer_DARKEN,TileMode.CLAMP,
		    				TileMode.CLAMP)); 
	        		
	        		Canvas canvas_DARKEN = new Canvas();
	        		canvas_DARKEN.setBitmap(result_DARKEN);
	        		canvas_DARKEN.drawRect(0,0, result_DARKEN.getWidth(), result_DARKEN.getHeight(), p_DARKEN);
	        		
	        		System.gc();
	        		bmp = Bitmap.createBitmap(overlayMark(result_DARKEN,(BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_lomo)),0,0));
    			
	        		return bmp;
            	}
            	// Cyanotype: a blue shift, desaturation and contrast make the base. Further
            	// desaturation, a second blue shift and alpha 76 (about 30%) make a layer from
            	// those same already shifted pixels, which is drawn in DARKEN mode so each channel
            	// keeps the lower of the two values, and then the lomo frame is added.
            	if (filterName.equals(Type_CYANOTYPE))		{
					src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		RGBfilter = new RGBAdjustFilter();  	
            		RGBfilter.setRFactor(-0.30f);
            		RGBfilter.setBFactor(0.30f);
            		src = RGBfilter.filter(src, width, height);
            		RGBfilter = null;
            		System.gc();
            		
            		HSBfilter = new HSBAdjustFilter();
            		HSBfilter.setSFactor(-0.1f);
            		src = HSBfilter.filter(src, width, height);
            		HSBfilter = null;
            		System.gc();
            		
            		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.09f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc();
            		
		    		Bitmap CYANOTYPE_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		
		    		HSBfilter = new HSBAdjustFilter();
		    		HSBfilter.setSFactor(-0.2f);
		    		src = HSBfilter.filter(src, width, height);
		    		HSBfilter = null;
		    		System.gc();
		    		
		    		RGBfilter = new RGBAdjustFilter();  	
		    		RGBfilter.setRFactor(-0.3f);
		    		RGBfilter.setGFactor(0.1f);
		    		RGBfilter.setBFactor(0.3f);
		    		src = RGBfilter.filter(src, width, height);
		    		RGBfilter = null;
		    		System.gc();
            		
		    		Opacityfilter = new OpacityFilter();
            		// 76 out of 255 keeps the darkening layer faint, so it only partly pulls each
            		// channel down.
            		Opacityfilter.setOpacity(76);
            		src = Opacityfilter.filter(src, width, height);
            		Opacityfilter = null;   
            		System.gc();
            		
            		Bitmap Layer_CYANOTYPE=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		src=null;
            		System.gc();
            		
            		Bitmap result_CYANOTYPE=CYANOTYPE_Bm.copy(Bitmap.Config.ARGB_8888, true);      
            		CYANOTYPE_Bm.recycle();
            		
            		Paint p_CYANOTYPE = new Paint();
            		p_CYANOTYPE.setAntiAlias(true);
            		p_CYANOTYPE.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            		p_CYANOTYPE.setShader(new BitmapShader(Layer_CYANOTYPE,TileMode.CLAMP,
    	    				TileMode.CLAMP)); 
            		
            		Canvas canvas_CYANOTYPE = new Canvas();
            		canvas_CYANOTYPE.setBitmap(result_CYANOTYPE);
            		canvas_CYANOTYPE.drawRect(0,0, result_CYANOTYPE.getWidth(), result_CYANOTYPE.getHeight(), p_CYANOTYPE);
            		
            		Layer_CYANOTYPE.recycle();
    	    		System.gc();

            		bmp = Bitmap.createBitmap(overlayMark(result_CYANOTYPE,(BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_lomo)),0,0));
            	
            		return bmp;
            	}
            	// Toy: a slight desaturation, red and blue scaled by 0.88 and green by 1.06, then
            	// the layer_normal_toy frame.
            	if (filterName.equals(Type_TOY))		{
					src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		HSBfilter = new HSBAdjustFilter();
            		HSBfilter.setSFactor(-0.06f);
            		src = HSBfilter.filter(src, width, height);
            		HSBfilter = null;
            		System.gc();
            		
            		
	        		RGBfilter = new RGBAdjustFilter();  	
	        		RGBfilter.setRFactor(-0.12f);
	        		RGBfilter.setGFactor(0.06f);
	        		RGBfilter.setBFactor(-0.12f);
	        		src = RGBfilter.filter(src, width, height);
	        		RGBfilter = null;
	        		System.gc();

					bmp = Bitmap.createBitmap(overlayMark(Bitmap.createBitmap(src, width, height, Config.ARGB_8888),
    	        				(BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_toy)),0,0));

	        		return bmp;
            	}
            	// Retro: contrast 1.12 and a warm shift, then the layer_overlay_retro texture,
            	// stretched to the image size, is blended per pixel by overlay(), and the retro
            	// frame is added last.
            	if (filterName.equals(Type_RETRO))		{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.12f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
            		
            		RGBfilter = new RGBAdjustFilter();  	
            		RGBfilter.setRFactor(0.09f);
            		RGBfilter.setBFactor(-0.12f);
            		src = RGBfilter.filter(src, width, height);
            		RGBfilter = null;
            		System.gc();
            		
            		Bitmap RETRO_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		src=null;
            		System.gc();
            		
            		Bitmap Layer_RETRO=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_overlay_retro);
            		// A landscape image gets the texture turned a quarter turn (-90 here, while
            		// the other textures use +90) so its orientation matches before it is
            		// stretched to size.
            		if(width>height)	 {
            			Layer_RETRO=rotate(Layer_RETRO,-90);
            		}
            		// Stretched to exactly the image size, so the two pixel arrays below line up
            		// index for index.
            		Bitmap scale_RETRO = Bitmap.createScaledBitmap(Layer_RETRO, RETRO_Bm.getWidth(), RETRO_Bm.getHeight(), true);
            		Layer_RETRO.recycle();
            		System.gc();
            		
            		// getPixels with stride width fills each array in row order; the image is the
            		// bottom layer and the texture the top layer of the blend.
            		int[] RETRO_down_layer = new int[width * height];
    	        	RETRO_Bm.getPixels(RETRO_down_layer, 0, width, 0, 0, width, height);
    	        	int[] RETRO_up_layer = new int[width * height];
    	        	scale_RETRO.getPixels(RETRO_up_layer, 0, width, 0, 0, width, height);
    	        	RETRO_Bm.recycle();
    	        	scale_RETRO.recycle();
    	        	System.gc();
    	        
    	        	Bitmap RETRO_overlay_Bm = Bitmap.createBitmap(overlay(RETRO_down_layer,RETRO_up_layer,width,height), width, height, Config.ARGB_8888);
    	        	System.gc();
    	        	
    	        	bmp = Bitmap.createBitmap(overlayMark(RETRO_overlay_Bm,(BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_retro)),0,0));
         		
            		return bmp;
            	}
            	// Rainbow: contrast 1.15 and the layer_normal_rainbow image, turned +90 for
            	// landscape, drawn on top by overlayMark, which also stretches it to size.
            	if (filterName.equals(Type_RAINBOW)) {
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.15f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
            		
            		Bitmap Layer_RAINBOW=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_rainbow);
            		if(width > height)	{
            			Layer_RAINBOW=rotate(Layer_RAINBOW,90);
            		}
            		System.gc();
            		
            		bmp = Bitmap.createBitmap(overlayMark(Bitmap.createBitmap(src, width, height, Config.ARGB_8888),Layer_RAINBOW,0,0));
    	    			
            		return bmp;
            	}
            	// Colorize: contrast 1.15 and a per-pixel overlay() blend with the
            	// layer_overlay_colorize texture, with no frame.
            	if (filterName.equals(Type_COLORIZE)) {
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.15f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
            		
            		Bitmap COLORIZE_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		src=null;
            		System.gc();
            		
            		Bitmap Layer_COLORIZE=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_overlay_colorize);
					if(width>height) {
						Layer_COLORIZE=rotate(Layer_COLORIZE,90);
					}
					System.gc();
					
    	        	Bitmap scale_COLORIZE = Bitmap.createScaledBitmap(Layer_COLORIZE, COLORIZE_Bm.getWidth(), COLORIZE_Bm.getHeight(), true);
    	        	Layer_COLORIZE.recycle();
    	        	System.gc();
    	        
    	        	int[] COLORIZE_down_layer = new int[width * height];
    	        	COLORIZE_Bm.getPixels(COLORIZE_down_layer, 0, width, 0, 0, width, height);
    	        	int[] COLORIZE_up_layer = new int[width * height];
    	        	scale_COLORIZE.getPixels(COLORIZE_up_layer, 0, width, 0, 0, width, height);
    	        	COLORIZE_Bm.recycle();
    	        	scale_COLORIZE.recycle();
    	        	System.gc();	    	        

					bmp = Bitmap.createBitmap(overlay(COLORIZE_down_layer,COLORIZE_up_layer,width,height), width, height, Config.ARGB_8888);
		    		
            		return bmp;
            	}
            	// Scratch: a light contrast, desaturation and warm shift, then a multiply with the
            	// layer_normal_scratch texture. Multiply only darkens, so white parts of the
            	// texture leave the photo unchanged and darker marks show as scratches.
            	if (filterName.equals(Type_SCRATCH))		{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.06f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
            		
            		HSBfilter = new HSBAdjustFilter();
            		HSBfilter.setSFactor(-0.09f);
            		src = HSBfilter.filter(src, width, height);
            		HSBfilter = null;
            		System.gc();
            		
            		RGBfilter = new RGBAdjustFilter();  	
            		RGBfilter.setRFactor(0.06f);
            		RGBfilter.setBFactor(-0.06f);
            		src = RGBfilter.filter(src, width, height);
            		RGBfilter = null;
            		System.gc();
            		
            		Bitmap SCRATCH_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		src=null;
            		System.gc();
            		
            		Bitmap Layer_SCRATCH=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_normal_scratch);	    	    
            		if(width>height)	 {
            			Layer_SCRATCH=rotate(Layer_SCRATCH,90);
            		}
            		System.gc();
            		
            		Bitmap scale_SCRATCH = Bitmap.createScaledBitmap(Layer_SCRATCH, SCRATCH_Bm.getWidth(), SCRATCH_Bm.getHeight(), true);
            		Layer_SCRATCH.recycle();
            		System.gc();
            		
            		Bitmap result_SCRATCH=SCRATCH_Bm.copy(Bitmap.Config.ARGB_8888, true);      
            		SCRATCH_Bm.recycle();
            		System.gc();
            		
            		Paint p_SCRATCH = new Paint();
            		p_SCRATCH.setAntiAlias(true);
            		// Shader and transfer mode are both read only when drawRect runs, so the order
            		// in which they are set does not matter.
            		p_SCRATCH.setShader(new BitmapShader(scale_SCRATCH,TileMode.CLAMP,
    	    				TileMode.CLAMP));
            		p_SCRATCH.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            		
            		Canvas canvas_SCRATCH = new Canvas();
            		canvas_SCRATCH.setBitmap(result_SCRATCH);
            		canvas_SCRATCH.drawRect(0,0, result_SCRATCH.getWidth(), result_SCRATCH.getHeight(), p_SCRATCH);
            		scale_SCRATCH.recycle();
            		System.gc();
            		
            		bmp = Bitmap.createBitmap(result_SCRATCH);
    	    	    return bmp;
            	}
            	// Paper: a light contrast and desaturation, then a multiply with the
            	// layer_multiply_paper texture turned +90 for landscape, which darkens the photo
            	// where the paper grain is dark.
            	if (filterName.equals(Type_PAPER))	  	{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            				    		
		    		contrastfilter = new ContrastFilter();
		    		contrastfilter.setContrast(1.06f); 
		    		src = contrastfilter.filter(src, width, height);
		    		contrastfilter = null;   
		    		System.gc(); 
            		
            		HSBfilter = new HSBAdjustFilter();
            		HSBfilter.setSFactor(-0.06f);
            		src = HSBfilter.filter(src, width, height);
            		HSBfilter = null;
            		System.gc();
            		
            		Bitmap Paper_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
        			src=null;
        			System.gc();
        			
        			Bitmap Layer_Paper=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_multiply_paper);	   
    				if(width>height) {
    					Layer_Paper=rotate(Layer_Paper,90);
    				}
    				System.gc();

        			Bitmap scale_PAPER = Bitmap.createScaledBitmap(Layer_Paper, Paper_Bm.getWidth(), Paper_Bm.getHeight(), true);
        			Layer_Paper.recycle();
        			System.gc();
        						
        			Bitmap result_PAPER=Paper_Bm.copy(Bitmap.Config.ARGB_8888, true);      
        			Paper_Bm.recycle();
        			System.gc();
        			
        			Paint p_PAPER = new Paint();
        			p_PAPER.setAntiAlias(true);
        			p_PAPER.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        			p_PAPER.setShader(new BitmapShader(scale_PAPER,TileMode.CLAMP,
    	    				TileMode.CLAMP));
        						
        			Canvas canvas_PAPER = new Canvas();
        			canvas_PAPER.setBitmap(result_PAPER);
        			canvas_PAPER.drawRect(0,0, result_PAPER.getWidth(), result_PAPER.getHeight(), p_PAPER);
        			scale_PAPER.recycle();
        			System.gc();

        			bmp = Bitmap.createBitmap(result_PAPER);
        			
        			return bmp;
            	}
            	// Sketch: saturation raised slightly by 0.02, then a per-pixel overlay() with the
            	// layer_overlay_sketch texture, with no frame.
            	if (filterName.equals(Type_SKETCH))	{
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		HSBfilter = new HSBAdjustFilter();
            		HSBfilter.setSFactor(0.02f);
            		src = HSBfilter.filter(src, width, height);
            		HSBfilter = null;
            		System.gc();
            		
            		Bitmap SKETCH_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		src=null;
            		System.gc();
            		
            		Bitmap Layer_SKETCH=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_overlay_sketch);
					if(width>height) {
						Layer_SKETCH=rotate(Layer_SKETCH,90);
					}
					System.gc();
					
					Bitmap scale_SKETCH = Bitmap.createScaledBitmap(Layer_SKETCH, SKETCH_Bm.getWidth(), SKETCH_Bm.getHeight(), true);
					Layer_SKETCH.recycle();
					System.gc();
    						
					int[] SKETCH_down_layer = new int[width * height];
    				SKETCH_Bm.getPixels(SKETCH_down_layer, 0, width, 0, 0, width, height);
    				int[] SKETCH_up_layer = new int[width * height];
    				scale_SKETCH.getPixels(SKETCH_up_layer, 0, width, 0, 0, width, height);
    				SKETCH_Bm.recycle();
    				scale_SKETCH.recycle();
    				System.gc();
        			
    				bmp = Bitmap.createBitmap(overlay(SKETCH_down_layer,SKETCH_up_layer,width,height), width, height, Config.ARGB_8888);
    				
    				return bmp;
            	}
            	// Heart: a small hue and saturation change and a reduction of all three channels
            	// (red most), then the heart layer is screened over the image.
            	if (filterName.equals(Type_HEART)) {
            		src = AndroidUtils.bitmapToIntArray(orgBitmap);
            		
            		HSBfilter = new HSBAdjustFilter();  	
            		HSBfilter.setHFactor(-0.02f);
            		HSBfilter.setSFactor(0.02f);
            		src = HSBfilter.filter(src, width, height);
            		HSBfilter = null;
            		System.gc();
            		
            		RGBfilter = new RGBAdjustFilter();  	
            		RGBfilter.setRFactor(-0.18f);
            		RGBfilter.setBFactor(-0.06f);
            		RGBfilter.setGFactor(-0.09f);
            		src = RGBfilter.filter(src, width, height);
            		RGBfilter = null;
            		System.gc();
            		
            		Bitmap HEART_Bm=Bitmap.createBitmap(src, width, height, Config.ARGB_8888);
            		src=null;
            		System.gc();
            		
            		// Landscape images get their own drawable instead of a rotated copy of the
            		// portrait one.
            		Bitmap Layer_HEART;
            		if(width>height) {
            			System.gc();
            			Layer_HEART=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_screen_heart_h);
            		}
            		else {
            			System.gc();
            			Layer_HEART=BitmapFactory.decodeResource(context.getResources(), R.drawable.layer_screen_heart);	    		
            		}
            		System.gc();
            		
            		Bitmap scale_HEART = Bitmap.createScaledBitmap(Layer_HEART, HEART_Bm.getWidth(), HEART_Bm.getHeight(), true);
            		Layer_HEART.recycle();
            		System.gc();
            		
            		Bitmap result_HEART=HEART_Bm.copy(Bitmap.Config.ARGB_8888, true);      
            		HEART_Bm.recycle();
            		System.gc();
            		
            		Paint p_HEART = new Paint();
            		p_HEART.setAntiAlias(true);
            		// Screen only lightens, so black areas of the heart layer leave the photo
            		// unchanged and bright hearts show through.
            		p_HEART.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            		p_HEART.setShader(new BitmapShader(scale_HEART,TileMode.CLAMP,
    	    				TileMode.CLAMP));
            		
            		Canvas canvas_HEART = new Canvas();
            		canvas_HEART.setBitmap(result_HEART);
            		canvas_HEART.drawRect(0,0, result_HEART.getWidth(), result_HEART.getHeight(), p_HEART);
            		scale_HEART.recycle();
            		System.gc();
            		
            		bmp = Bitmap.createBitmap(result_HEART);
    	    	
    	    	
            		return bmp;
            	}
            	
            } catch ( OutOfMemoryError e ) {
            	// Bitmaps made before the failure are left to the garbage collector.
            	return null;
            }
            
            // unknown filter name
            orgBitmap = null;
        }
		// Reached for Type_ORIGINAL, which returns the input, and for a name no branch matches,
		// which returns null.
		return orgBitmap;
    }
    
    /**
     * Stretches overlayBmp to the size of baseBmp, recycles overlayBmp, and draws both onto a new
     * canvas grown by the two distances, with the base shifted by them and the overlay at the
     * origin. Every caller passes 0 and 0, so the output matches the base size. Returns null on
     * OutOfMemoryError, and baseBmp is not recycled.
     */
    private static Bitmap overlayMark(Bitmap baseBmp,Bitmap overlayBmp,int distanceLeft, int distanceTop)
    
    {
    	Bitmap bitmap=null;

    	try {

    		System.gc();
    		Bitmap sclaeBmp=Bitmap.createScaledBitmap(overlayBmp, baseBmp.getWidth(), baseBmp.getHeight(), true);
    		// The caller's overlay bitmap is consumed here; callers pass a freshly decoded
    		// drawable that they do not use again.
    		overlayBmp.recycle();
    		System.gc();
    		
    		bitmap=Bitmap.createBitmap(baseBmp.getWidth()+distanceLeft, baseBmp.getHeight()+distanceTop,baseBmp.getConfig());
    		Canvas canvas=new Canvas(bitmap);
    		// The base is drawn first so the stretched overlay ends up on top.
    		canvas.drawBitmap(baseBmp, distanceLeft, distanceTop, null);
    		canvas.drawBitmap(sclaeBmp, 0, 0, null);
    	} catch ( OutOfMemoryError e ) {
        	bitmap = null;
        }
    	
    	return bitmap;
    }
    
    /*
     * Rotates the bitmap around its center; the source bitmap is recycled
     * when a new one is created.
     */
    private static Bitmap rotate( Bitmap b, int degrees ) 
    {
    	
         // A zero angle or a null bitmap returns the argument untouched.
         if ( degrees != 0 && b != null ) {
             Matrix m = new Matrix();
             // Turning about the center with the filtering createBitmap sizes the output to the
             // rotated bounds, so a quarter turn swaps the dimensions: 600x800 becomes 800x600.
             m.setRotate( degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2 );
             try {
            	 System.gc();
                 Bitmap b2 = Bitmap.createBitmap(
                         b, 0, 0, b.getWidth(), b.getHeight(), m, true );
                 // createBitmap may hand back the same instance, so the source is recycled only
                 // when a distinct bitmap came back.
                 if ( b != b2 ) {
                     b.recycle();
                     b = b2;
                 }
             } catch ( OutOfMemoryError ex ) {
             }
         }
         // After an OutOfMemoryError the unrotated source is returned, and callers then stretch it
         // as it is.
         return b;
    }
    /**
     * Blends two same-sized pixel arrays channel by channel, with b_1 as the bottom image and b_2
     * as the texture on top. Both arrays must hold at least width*height entries.
     */
    private static int[] overlay(int[] b_1, int[] b_2, int width, int height){
    	
    	int[] result = new int[width*height];
    	// Each channel is assigned on every iteration, because the else-if test is always true
    	// whenever the first test fails.
    	int A=0, R=0, G=0, B=0;
    	for(int i=0;i<width*height;i++){
			int A_2 = (b_1[i] >> 32) & 0xff;
			// Variables ending in _2 hold the bottom layer b_1, and those ending in _1 hold the
			// top layer b_2.
			int R_2 = (b_1[i] >> 16) & 0xff;
			int G_2 = (b_1[i] >> 8) & 0xff;
			int B_2 = b_1[i] & 0xff;

			int A_1 = (b_2[i] >> 32) & 0xff;
			int R_1 = (b_2[i] >> 16) & 0xff;
			int G_1 = (b_2[i] >> 8) & 0xff;
			int B_1 = b_2[i] & 0xff;
			
			/*** OVERLAY ***/
			// per channel: multiply when the base is dark, screen when it is bright; 127 is the neutral value
			if( ( (A_1<=127 && A_2 <=127 ) || ((A_1 >=127) && (A_2 <=127)) )){
				A = A_1 * A_2 * 2 / 255;
			}
			else if(((A_1 >127&& A_2 >127) || A_1 <127 || A_2 >127)){
				A = (255 - ( ( (255-A_1) * (255 - A_2) ) ) * 2 / 255);
			}
			
			// The test reduces to the bottom value alone: at 127 or below the values are
			// multiplied and doubled, so a bottom of 100 with a top of 200 gives 40000/255 = 156.
			if( ( (R_1<=127 && R_2 <=127 ) || ((R_1 >=127) && (R_2 <=127)) )){
				R = R_1 * R_2 * 2 / 255;
			}
			else if(((R_1 >127&& R_2 >127) || R_1 <127 || R_2 >127)){
				// Above 127 the inverted values are multiplied and doubled: a bottom of 200 with a
				// top of 100 gives 255 - (155*55*2)/255 = 255 - 66 = 189.
				R = (255 - ( ( (255-R_1) * (255 - R_2) ) ) * 2 / 255);
			}

			
			if( ( (G_1<=127 && G_2 <=127 ) || ((G_1 >=127) && (G_2 <=127)) )){
				G = G_1 * G_2 * 2/ 255;
			}
			else if(((G_1 >127&& G_2 >127) || G_1 <127 || G_2 >127)){
				G = (255 - ( ( (255-G_1) * (255 - G_2) ) ) * 2 / 255);
			}
			
			if( ( (B_1<=127 && B_2 <=127 ) || ((B_1 >=127) && (B_2 <=127)) )){
				B = B_1 * B_2 * 2/ 255;
			}
			else if(((B_1 >127&& B_2 >127) || B_1 <127 || B_2 >127)){
				B = (255 - ( ( (255-B_1) * (255 - B_2) ) ) * 2 / 255);
			}
			
			result[i] = 0xff000000 | A<<32 | R << 16 | G << 8 | B;
    	}
    	return result;
    }

	/**
	 * Callback for taps in the strip; the handler gets the popup, the tapped filter's tag, and the
	 * previously checked box, so it can call requestFilter(false, oldCheck) to revert if the
	 * filter fails.
	 */
	public abstract  static class FilterPopListener {
		public abstract void onFilterClick(PopPickFilter popRatio, String type,
				CheckBox oldCheck);
	}
	
}
