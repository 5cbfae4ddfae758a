/*
 * Lays out up to four DivisionTouchImageView children over polygon regions and routes touches and
 * drag-drops to them by colour. Callers first supply the region polygons, the listener and one
 * bitmap slot per region; the first layout with a non-zero size then gives each child its own
 * polygon, its origin and its bitmap. The first draw after that paints each polygon in its own
 * colour into an offscreen bitmap. Touch events and drop points are matched to a region by reading
 * the colour under that point in this bitmap.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.media.lgpocketphoto.MoveImage.DragController;
import com.lge.media.lgpocketphoto.MoveImage.DragLayer;
import com.lge.media.lgpocketphoto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TemplateFrameView extends RelativeLayout{

	private final static String TAG = "DrawFrameView";
	private final static boolean D=true;

	private boolean isInit = false;
	private Bitmap mDummyBitmap;
	private CollageViewActivity.OnDivisionListener mListener;
	private float mDisplayScale = 0;
	/**
	 * One polygon per region, in parent coordinates; index i is painted with mAreaColor[i] and
	 * read by init for child i.
	 */
	private ArrayList<ArrayList<PointF>> mPointSet;
	/**
	 * Bitmap per region in the same order as the children; a slot holding null keeps the later
	 * positions aligned.
	 */
	private List<WeakReference<Bitmap>> bitmapList;

	private int[] mImageSet = { R.drawable.buy_arab_aido, R.drawable.buy_china_jd };
	/**
	 * Hit-map colours, equal to Color.RED, YELLOW, GREEN and BLUE, so the switches in
	 * onCollageImageDrop and dispatchTouchEvent can match the pixels read back; this caps the
	 * regions at four.
	 */
	private int[] mAreaColor = { 0xffff0000, 0xffffff00, 0xff00ff00, 0xff0000ff};

	DivisionTouchImageView mSelectView;		// 터치한 곳

	int mSelectIndex = -1;
	/**
	 * One-based region index of the dragged view, compared with the one-based drop index; -1 when
	 * no drag is active.
	 */
	int mDragSelectViewIndex = -1;

	TemplateBase mTemplate;
	DragController mDragController;
	DragLayer mDragLayer;

	/**
	 * While true, moves restart the drag instead of being forwarded to the selected child.
	 */
	boolean mIsDragMode = false;

	public TemplateFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TemplateFrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TemplateFrameView(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// isInit is set inside init only once the size is non-zero, so init runs again on later
		// layouts until it sees a real size.
		if(!isInit) {
			init();
		}
	}

	/**
	 * Any exception, such as the bitmap already being null, is swallowed, so repeated calls do
	 * nothing.
	 */
	public void onDestory(){
		try {
			mDummyBitmap.recycle();
			mDummyBitmap = null;
		}catch(Exception e){}
	}

	/**
	 * Drags the view picked by the last ACTION_DOWN; that view is both the dragged view and the
	 * drag info.
	 */
	public void setDragMode(int index, TemplateBase target, DragController dragController, DragLayer dragLayer) {
		mIsDragMode = true;
		mDragSelectViewIndex = index;
		mTemplate = target;
		mDragController = dragController;
		mDragLayer = dragLayer;
		DivisionTouchImageView dragInfo = mSelectView;
		mDragLayer.setMode(DragLayer.MOVE_COLLAGE);
		mDragLayer.setTemplateBase(mTemplate);
		mDragController.startDrag(mSelectView, mDragLayer, dragInfo, DragController.DRAG_ACTION_COLLAGE);
	}

	public void onCollageImageDrop(int x, int y) {
		if(mIsDragMode) {
			mIsDragMode = false;
			if(D)Log.e(TAG,"onCollageImageDrop x: " + x + ", y: " + y);
			// Both coordinates negative means the drop landed outside this view, so the dragged
			// child is only made visible again.
			if(x < 0 && y < 0) {	// out
				// restore view set
				if (mSelectView != null) {
					mSelectView.setVisibility(View.VISIBLE);
				}
				mSelectView = null;
				mDragSelectViewIndex = -1;
			} else {
				// getPixel throws if x or y lies outside the hit-map, so other drops must stay
				// inside its bounds.
				int color = mDummyBitmap.getPixel(x, y);
				int dropIndex = -1;
				switch (color) {
				case Color.RED:
					if(D)Log.e(TAG, "onCollageImageDrop RED");
					dropIndex = 1;
					break;
				case Color.YELLOW:
					if(D)Log.e(TAG, "onCollageImageDrop YELLOW");
					dropIndex = 2;
					break;
				case Color.GREEN:
					if(D)Log.e(TAG, "onCollageImageDrop GREEN");
					dropIndex = 3;
					break;
				case Color.BLUE:
					if(D)Log.e(TAG, "onCollageImageDrop BLUE");
					dropIndex = 4;
					break;
				}
				// Indices are passed zero-based: dragging region 1 onto a yellow pixel gives
				// dropIndex 2 and onDataSetChange(0, 1).
				if (dropIndex != mDragSelectViewIndex) {
					mListener.onDataSetChange(mDragSelectViewIndex - 1, dropIndex - 1);
				}

				// restore view set
				if (mSelectView != null) {
					mSelectView.setVisibility(View.VISIBLE);
				}
				mSelectView = null;
				mDragSelectViewIndex = -1;
			}
		}
	}

	/**
	 * Polygons and listener must already be set when the size first becomes non-zero, because
	 * isInit is set before this check and onLayout won't call init again. If both are set,
	 * bitmapList must be non-null too, since its size is read below.
	 */
	public void init()
	{
		if(D)Log.i(TAG,"*** init :" + isInit);
		int _width = getWidth();
		int _height = getHeight();
		if(D)Log.e(TAG, "width: " + _width + ", height: " + _height);
		if( _width == 0 || _height == 0) {
			return;
		}
		mDisplayScale = getContext().getResources().getDisplayMetrics().density;
		if(D)Log.e(TAG, "scale: " + mDisplayScale);
		if(D)Log.e(TAG,  "dip width: " + (int)(_width/mDisplayScale) + ", dip height: " + (int)(_height/mDisplayScale));

		isInit = true;
		int total = getChildCount();
		if(D)Log.e(TAG, "total: " + total);
		if(mPointSet == null || mListener == null) {
			return;
		}
		for(int i = 0; i<total; i++)
		{
			View view = getChildAt(i);
			if(view instanceof DivisionTouchImageView)
			{
				DivisionTouchImageView tView = ((DivisionTouchImageView)view);
				final int l = tView.getLeft();
				final int t = tView.getTop();
				final int r = tView.getRight();
				final int b = tView.getBottom();
				final String tag = tView.getTag().toString();
				// The region index is the last character of the view tag, so a tag ending in "3"
				// gives 3; only one digit is read.
				final int tagIndex = Integer.parseInt(tag.substring(tag.length() - 1));
				if(D)Log.e(TAG, "tagIndex: " + tagIndex);
				Object[] obj={tagIndex, new Point(l,t)};
				tView.setTag(R.id.tag_division_id, obj);
				tView.setOnLayoutListener(mListener);
				if(D)Log.e(TAG, "id: " + tView);
				// Child i takes polygon i, so children and polygons must share order. Each point
				// is shifted to child-local coordinates: (120, 80) with left 100 and top 50
				// becomes (20, 30).
				ArrayList<PointF> nPoint = mPointSet.get(i);
				ArrayList<PointF> nUpdatePoint = new ArrayList<PointF>();
				for(int j = 0; j < nPoint.size(); j++) {
					float x = nPoint.get(j).x - l;
					float y = nPoint.get(j).y - t;
					nUpdatePoint.add(new PointF(x, y));
				}
				tView.setLayoutUpdateArea(nUpdatePoint);
				if(bitmapList.size()-1 >= i) {
					Bitmap bitmap = bitmapList.get(i).get();
					if(bitmap != null) {
						tView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// The hit-map is built once, after init, at canvas size; clearData or onDestory must null
		// it before it is rebuilt.
		if(isInit && mDummyBitmap == null)
		{
			if(D)Log.e(TAG, "onDraw");
			mDummyBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mDummyBitmap);
			paint.setStyle(Paint.Style.FILL);
			Path path = new Path();
			if(mPointSet != null && mPointSet.size() > 0) {
				final int count = mPointSet.size();
				for(int i = 0; i< count; i++) {
					ArrayList<PointF> point = mPointSet.get(i);
					if(D)Log.e(TAG, "point.size(): " + point.size());
					c.save();
					paint.setColor(mAreaColor[i]);
					path.reset();
					for(int j=0; j< point.size(); j++) {
						if(j == 0) {
							path.moveTo(point.get(0).x, point.get(0).y);
						} else {
							path.lineTo(point.get(j).x, point.get(j).y);
						}
					}
					// Ends the path back at the first vertex so the filled polygon is closed.
					path.lineTo(point.get(0).x, point.get(0).y);
					c.drawPath(path, paint);
					c.restore();
				}
			}
		}
		super.onDraw(canvas);
	}

	public void setOnLayoutListener(CollageViewActivity.OnDivisionListener listener) {
		mListener = listener;
	}

	/**
	 * Function : setCollageUpdatePointer
	 * - 전체 영역에 대한 포인터를 셋팅한다.
	 */
	public void setCollageUpdatePointer(ArrayList<ArrayList<PointF>> set) {
		// Copies the outer and inner lists but shares the PointF objects; init makes new points,
		// so the caller's points are not changed.
		mPointSet = new ArrayList<ArrayList<PointF>>();
		for(int i=0; i < set.size(); i++) {
			ArrayList<PointF> point = new ArrayList<PointF>();
			for(int j = 0; j < set.get(i).size(); j++) {
				point.add(set.get(i).get(j));
			}
			mPointSet.add(point);
		}
		if(D)Log.e(TAG, "setCollageUpdatePointer: " + mPointSet.size());
	}

	/**
	 * Function : setCollageUpdateImageSet
	 * - default collage 사진을 받는다.
	 */
	public void setCollageUpdateImageSet(int[] img) {
		mImageSet = img;
	}

	/**
	 * Function : clearData
	 * - 공유된 데이터를 초기화 한다.
	 */
	public void clearData() {
		if(mDummyBitmap != null) {
			mDummyBitmap.recycle();
			mDummyBitmap = null;
		}
		if(mPointSet != null) {
			mPointSet.clear();
			mPointSet = null;
		}
		if(bitmapList != null) {
			for(int i = 0; i < bitmapList.size(); i++) {
				Bitmap bitmap = bitmapList.get(i).get();
				if(bitmap != null) {
					bitmap.recycle();
				}
			}
			bitmapList.clear();
			bitmapList = null;
			System.gc();
		}
		int total = getChildCount();
		// Each child's drawable must be a BitmapDrawable or the cast throws.
		for(int i = 0; i < total; i++) {
			View view = getChildAt(i);
			if(view instanceof DivisionTouchImageView) {
				DivisionTouchImageView tView = ((DivisionTouchImageView)view);
				((BitmapDrawable) tView.getDrawable()).getBitmap().recycle();
			}
		}
		mListener = null;
		mSelectView = null;
		mTemplate = null;
		mDragController = null;
		mDragLayer = null;
	}

	/**
	 * Function : addCollageImageSet
	 * - 현재 마지막에 추가한다.
	 */
	public void addCollageImageSet(Bitmap bitmap) {
		if(bitmapList == null) {
			bitmapList = new ArrayList<WeakReference<Bitmap>>();
			bitmapList.clear();
		}
		// A null bitmap still takes a slot, so index i keeps matching region i.
		if(bitmap != null) {
			bitmapList.add(new WeakReference<Bitmap>(bitmap));
		} else {
			bitmapList.add(new WeakReference<Bitmap>(null));
		}
	}

	/**
	 * Function : setCollageImageSet
	 * - 현재 해당 index에 set.
	 */
	public void setCollageImageSet(int index, Bitmap bitmap) {
		// Does nothing before the first addCollageImageSet; index must already exist or
		// ArrayList.set throws.
		if(bitmapList != null) {
			if(bitmap != null) {
				bitmapList.set(index, new WeakReference<Bitmap>(bitmap));
			} else {
				bitmapList.set(index, new WeakReference<Bitmap>(null));
			}
		}
	}

	public void setImageChange(DivisionTouchImageView tView, int i) {
		if(bitmapList.size()-1 >= i) {
			Bitmap bitmap = bitmapList.get(i).get();
			if(bitmap != null) {
				tView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mDummyBitmap != null) {
			// Events never reach super, so children get touches only through the manual onTouch
			// calls below.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				if(D)Log.e(TAG,"ACTION_DOWN");
				final float tx = ev.getX();
				final float ty = ev.getY();
				// Picks the child by the colour under the finger; a pixel outside every polygon
				// keeps the previous selection.
				final int color = mDummyBitmap.getPixel((int)tx, (int)ty);
				switch (color) {
				case Color.RED:
					if(D)Log.e(TAG, "RED");
					mSelectView = (DivisionTouchImageView)getChildAt(0);
					break;
				case Color.YELLOW:
					if(D)Log.e(TAG, "YELLOW");
					mSelectView = (DivisionTouchImageView)getChildAt(1);
					break;
				case Color.GREEN:
					if(D)Log.e(TAG, "GREEN");
					mSelectView = (DivisionTouchImageView)getChildAt(2);
					break;
				case Color.BLUE:
					if(D)Log.e(TAG, "BLUE");
					mSelectView = (DivisionTouchImageView)getChildAt(3);
					break;
				}
			}
			break;

			case MotionEvent.ACTION_UP: {
				if(D)Log.e(TAG,"ACTION_UP");
				if(mSelectView != null) {
					// Element 1 of the tag array is the child's top-left corner stored by init,
					// used to move the event into child coordinates.
					Object[] obj = (Object[]) mSelectView.getTag(R.id.tag_division_id);
					final Point loc = (Point)obj[1];
					ev.setLocation(ev.getX() - loc.x, ev.getY() - loc.y);
					mSelectView.onTouch(mSelectView, ev);
				}
				// Clearing here stops the forwarding after the switch from sending the up event a
				// second time.
				mSelectView=null;
			}
			break;

			case MotionEvent.ACTION_MOVE: {
				// In drag mode each move calls startDrag again with the same arguments as
				// setDragMode.
				if(mIsDragMode) {
					DivisionTouchImageView dragInfo = mSelectView;
					mDragLayer.setMode(DragLayer.MOVE_COLLAGE);
					mDragLayer.setTemplateBase(mTemplate);
					mDragController.startDrag(mSelectView, mDragLayer, dragInfo, DragController.DRAG_ACTION_COLLAGE);
				}
			}
			break;

			default: break;
			}	//switch (ev.getAction() & MotionEvent.ACTION_MASK)

			// Down and move events reach the selected child once, in its own coordinates, only
			// when no drag is active.
			if(mSelectView != null && !mIsDragMode) {
				Object[] obj = (Object[]) mSelectView.getTag(R.id.tag_division_id);
				final Point loc = (Point)obj[1];
				ev.setLocation(ev.getX() - loc.x, ev.getY() - loc.y);
				mSelectView.onTouch(mSelectView, ev);
			}
		} // (mDummyBitmap != null)
		// Every event is consumed, even before the hit-map exists.
		return true;
	}
}
