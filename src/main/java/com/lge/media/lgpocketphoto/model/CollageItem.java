/*
 * Describes one collage template by its index. The constructor builds thumbnail, frame and layout
 * resource names from fixed prefixes plus the index. getBoxCount and getCollageEdgeType give the
 * number of photo boxes and a per-box list of edge values. Index 1 is a special case: the shared
 * default layout and no frame. For indexes above 11, the layout name also depends on which device
 * PocketPhotoDoc reports as connected. getLayoutResID resolves both ids again on every call, so
 * the result follows the current device.
 */
package com.lge.media.lgpocketphoto.model;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;

import java.util.ArrayList;
import java.util.List;

public class CollageItem extends BaseFrameItem {
    private static final String FRAME_PREFIX = "template_d";
    private static final String LAYOUT_PREFIX = "template_division_";
    private static final String DIVISION_PREFIX = "btn_collage_";

    private static final String PAPER_SUFFIX = "_21x35";

    /**
     * Resource ids resolved from names. mFrameRes stays 0 for index 1. getLayoutResID rewrites
     * both mFrameRes and mLayoutRes each time it runs.
     */
    private int mThumbRes = 0;
    private int mFrameRes = 0;
    private int mLayoutRes = 0;

    private String mDesc;
    /**
     * Template number chosen by the caller. It selects the resource names, the box count and the
     * edge table.
     */
    private int mIndex = 0;

    public static final int EDGE_DEFAULT = 0;

    public static final int EDGE_SET_10 = 1;

    public CollageItem(Context context, int index, String desc) {
        super(context);
        mIndex = index;
        mThumbRes = getDrawableId(DIVISION_PREFIX + index);
        if(index != 1) {
            	String frameStr = FRAME_PREFIX + index;
            	Log.d("CollageItem", "mFrameRes str: " + frameStr);
            	mFrameRes = getLayoutId(frameStr);
            String layoutStr = LAYOUT_PREFIX + index;
            // Example: index 13 with a connected device of the matching type resolves
            // template_division_13_21x35. With no device connected, or a device of another type,
            // it resolves template_division_13.
            if (index > 11) {
                DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                // model type 11 uses the 2.1x3.5 paper layouts
                if (deviceModel != null && deviceModel.getDeviceModelType() == DataParseHelper.TYPE_PC389) {
                    layoutStr+=PAPER_SUFFIX;
                }
            }
            mLayoutRes = getLayoutId(layoutStr);
        } else {
        	// Index 1 keeps a frame id of 0 and uses the fixed template_default layout instead of
        	// an index-based name.
        	mFrameRes = 0;
        	mLayoutRes = getLayoutId("template_default");
        }
        mDesc = desc;
    }

    @Override
    public int getThumbResID() {
        return mThumbRes;
    }

    @Override
    public int getFrameResID(int boxCnt) {
        return mFrameRes;
    }

    /**
     * Repeats the constructor's resolution at call time, so a device connected or changed after
     * construction decides the paper suffix. It also overwrites mFrameRes, which getFrameResID
     * then returns.
     */
    public int getLayoutResID() {
    	if(mIndex != 1) {
	    	String frameStr = FRAME_PREFIX + mIndex;
	    	Log.d("CollageItem", "mFrameRes str: " + frameStr);
	    	mFrameRes = getLayoutId(frameStr);
	    	String layoutStr = LAYOUT_PREFIX + mIndex;
            if (mIndex > 11) {
                DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                if (deviceModel != null && deviceModel.getDeviceModelType() == DataParseHelper.TYPE_PC389) {
                	layoutStr+=PAPER_SUFFIX;
                }
            }
	        mLayoutRes = getLayoutId(layoutStr);
    	} else {
    		mFrameRes = 0;
    		mLayoutRes = getLayoutId("template_default");
    	}
    	return mLayoutRes;
    }

    @Override
    public String getDesc() {
        return mDesc;
    }

    /**
     * Number of photo boxes for each template index. An index outside the listed cases, such as 0
     * or 16, falls through to 1.
     */
    public int getBoxCount() {
        switch (mIndex) {
            case 1:
            case 12:
                return 1;
            case 2:
            case 3:
            case 4:
            case 13:
            case 14:
                return 2;
            case 5:
            case 6:
            case 7:
            case 8:
                return 3;
            case 9:
            case 10:
            case 11:
            case 15:
                return 4;
        }
        return 1;
    }

    /**
     * Builds one Rect per box for the given edge mode, with values in left, top, right, bottom
     * order. EDGE_DEFAULT gives all zeros. An edgeType other than the two constants gives an empty
     * list.
     */
    public List<Rect> getCollageEdgeType(int edgeType) {
        List<Rect> rectList = new ArrayList<>();
        rectList.clear();
        
        if(edgeType == EDGE_DEFAULT) {
        	for(int i = 0; i < getBoxCount() ; i++){
        		rectList.add(new Rect(0, 0, 0, 0));
        	}
        } else if(edgeType == EDGE_SET_10) {
        	// Index 1 and indexes above 11 have no table of edge values, so they get zero Rects,
        	// as many as getBoxCount returns.
        	if(mIndex == 1 || mIndex > 11){
        		for(int i = 0; i < getBoxCount() ; i++){
            		rectList.add(new Rect(0, 0, 0, 0));
            	}
        	} else {
        		// Each case adds exactly getBoxCount() entries. For index 2 the list is
        		// (10,10,10,5) then (10,5,10,10), so the first box's bottom and the second box's
        		// top are 5 and every other edge is 10. Indexes below 1 reach default and give an
        		// empty list.
        		switch (mIndex) {
                case 2:
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 10));
                	break;
                case 3:
                	rectList.add(new Rect(10, 10, 5, 10));
                	rectList.add(new Rect(5, 10, 10, 10));
                	break;
                case 4:
                	rectList.add(new Rect(10, 10, 10, 10));
                	rectList.add(new Rect(10, 10, 10, 10));
                	break;
                case 5:
                	rectList.add(new Rect(10, 10, 5, 10));
                	rectList.add(new Rect(5, 10, 10, 5));
                	rectList.add(new Rect(5, 5, 10, 10));
                	break;
                case 6:
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 10));
                	break;
                case 7:
                	rectList.add(new Rect(10, 10, 5, 10));
                	rectList.add(new Rect(5, 10, 5, 10));
                	rectList.add(new Rect(5, 10, 10, 10));
                	break;
                case 8:
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 10));
                	break;
                case 9:
                	rectList.add(new Rect(10, 10, 5, 5));
                	rectList.add(new Rect(5, 10, 10, 5));
                	rectList.add(new Rect(10, 5, 5, 10));
                	rectList.add(new Rect(5, 5, 10, 10));
                	break;
                case 10:
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 5, 5, 10));
                	rectList.add(new Rect(5, 5, 10, 10));
                	break;
                case 11:
                	rectList.add(new Rect(10, 10, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 5));
                	rectList.add(new Rect(10, 5, 10, 10));
                	break;
                default:
                	break;
        		}
        	}
        }

        return rectList;
    }
}
