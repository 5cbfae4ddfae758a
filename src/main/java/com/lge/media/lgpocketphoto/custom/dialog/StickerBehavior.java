/*
 * Sticker picker bottom sheet. It shows category tabs above a horizontally snapping RecyclerView
 * in which each page holds ten sticker slots, with a circle indicator below. setList must supply
 * the categories before setupView runs, because setupView wires the tabs from mCategoryList and
 * then loads the stored category into the pager through categorySelect. Tapping a tab highlights
 * it and reports the tab index to mDialogEventListener. Tapping a sticker reports the current
 * category and the sticker's full resource name to onSelectStickerListener.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.indicator.CircleRecyclerIndicator;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.EditItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

public class StickerBehavior extends MenuBottomSheetBehavior {
	private static final String LOG_TAG = "StickerBehavior";

	public interface onSelectStickerListener {
		/**
		 * Receives the category index and the sticker's full resource name, which is the name that
		 * still contains the "full_" prefix.
		 */
		void onSelect(int category, String resource);
	}

	Context mContext;
	LayoutInflater mInflater;

	ViewGroup mCategory;
	List<EditItem> mCategoryList;
	/**
	 * This index is shared: tab clicks, setSelect and moveSelectPosition write it, and sticker
	 * clicks read it.
	 */
	int mCategoryIndex = 0;
	onSelectStickerListener mStickerListener;

	TextView mEmptyView;

	RecyclerView mPager;
	ViewPagerAdapter mPagerAdapter;
	LinearLayoutManager mLinearLayoutManager;
	PagerSnapHelper mSnapHelper;
	CircleRecyclerIndicator mIndicator;

	public StickerBehavior(Context context, View anchor, onSelectStickerListener listener) {
		super(context, anchor);

		mContext = context;
		mStickerListener = listener;
		// The snap helper, layout manager and adapter are created once here; setupView attaches
		// them to the RecyclerView.
		mSnapHelper = new PagerSnapHelper();

		mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
		mPagerAdapter = new ViewPagerAdapter(mContext, R.layout.row_view_pager);
	}

	@Override
	public void setupView(View dialog) {
		super.setupView(dialog);

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCategory = (ViewGroup)dialog.findViewById(R.id.id_category);

		mEmptyView = (TextView)dialog.findViewById(R.id.id_empty_view);

		mPager = (RecyclerView) dialog.findViewById(R.id.id_menu_pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setLayoutManager(mLinearLayoutManager);

		// Makes flings stop on whole pages, so the first visible position equals the current page.
		mSnapHelper.attachToRecyclerView(mPager);

		mIndicator = (CircleRecyclerIndicator) dialog.findViewById(R.id.id_menu_indicator);

		mEmptyView.setVisibility(View.INVISIBLE);
		// Order matters: the tabs are wired and highlighted first, then the pager is filled for
		// the stored category index.
		categoryInit();

		categorySelect(mCategoryIndex);
	}

	private int getCurrentPagerItem() {
		LinearLayoutManager lLayout = (LinearLayoutManager)mPager.getLayoutManager();
		// Returns the page index of the first visible item, or a negative value when no item is
		// laid out.
		return lLayout.findFirstVisibleItemPosition();
	}

	private void categoryInit() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the tab's index, which categoryInit sets. The click only
				// highlights the tab and reports its index; it does not reload the pager itself.
				int container = (int) view.getTag();
				moveSelectPosition(container);
				if (mDialogEventListener != null) {
					mCategoryIndex = container;
					mDialogEventListener.onSelectItem(container);
				}
			}
		};

		for (int index = 0; index < mCategoryList.size(); index++) {
			EditItem item = mCategoryList.get(index);

			ImageView categoryImage = null;
			try {
				// Tab views are found by the generated name id_tab_<index>; if the lookup fails,
				// that tab simply stays unwired.
				categoryImage = (ImageView) mCategory.findViewById(
						Utils.getResourceId(mContext, "id", "id_tab_" + index));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (categoryImage != null) {
				categoryImage.setTag(index);
				categoryImage.setContentDescription(item.getName() + ", " + Utils.getString(R.string.deco_sticker));
				categoryImage.setOnClickListener(listener);
			}
		}

		moveSelectPosition(mCategoryIndex);
	}

	public void setList (List<EditItem> list) {
		mCategoryList = list;
	}

	public List<EditItem> getList() {
		return mCategoryList;
	}

	public void setSelect(int index) {
		// Only stores the index; it takes effect the next time setupView calls categorySelect.
		mCategoryIndex = index;
	}

	public void moveSelectPosition(int index) {
		mCategoryIndex = index;

		// Checks the six tab ids id_tab_0 to id_tab_5, whatever the list size. Exactly one tab is
		// selected when the index is between 0 and 5, and none otherwise.
		for (int catIndex = 0; catIndex < 6; catIndex++) {
			ImageView categoryImage = null;
			try {
				categoryImage = (ImageView) mCategory.findViewById(
						Utils.getResourceId(mContext, "id", "id_tab_" + catIndex));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (categoryImage != null) {
				if (mCategoryIndex == catIndex) {
					categoryImage.setSelected(true);
				}
				else {
					categoryImage.setSelected(false);
				}
			}
		}

	}

	public void categorySelect(int container) {
		Log.d(LOG_TAG, "categorySelect container: " + container);
		Log.d(LOG_TAG, "categorySelect mCategoryList: " + mCategoryList);

		moveSelectPosition(container);

		String[] data = null;
		// An index past the end of the list leaves data null, so the adapter reports zero pages.
		if (container < mCategoryList.size()) {
			EditItem item = mCategoryList.get(container);
			data = (String[]) item.getData();
		}

		mPagerAdapter.setList(data);
		mPagerAdapter.notifyDataSetChanged();

		// Removing the listener before adding it keeps exactly one registration, however many
		// times categorySelect runs.
		mPager.removeOnChildAttachStateChangeListener(mAttachStateChangeListener);
		mPager.addOnChildAttachStateChangeListener(mAttachStateChangeListener);

		// Only category 0 switches to the empty text when it has no stickers; any other category
		// keeps the pager visible.
		if (container == 0 && data.length == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mPager.setVisibility(View.INVISIBLE);
			mIndicator.setVisibility(View.INVISIBLE);
		}
		else {
			mEmptyView.setVisibility(View.INVISIBLE);
			mPager.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);

			mIndicator.setRecyclerView(mPager);
			// After a category change, the indicator starts over at page 0.
			mIndicator.setCurrentItem(0);
		}
	}

	RecyclerView.OnChildAttachStateChangeListener mAttachStateChangeListener
			= new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// sync the indicator with the first visible page after a short delay
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The position is read 500 ms after each page attaches, so it reflects where
					// scrolling settled. A negative result, meaning nothing is laid out, is
					// clamped to 0.
					int pos = mLinearLayoutManager.findFirstVisibleItemPosition();
					if (pos < 0)
						pos = 0;
					Log.d(LOG_TAG, "onChildViewAttachedToWindow: pos : " + pos);
					mIndicator.setCurrentItem(pos);
				}
			}, 500L);

		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {

		}
	};

	/**
	 * Each adapter item is one page that holds ten sticker slots, named id_photo_0 to id_photo_9
	 * inside the row layout.
	 */
	class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {
		private Context mContext;
		private int mResource;
		String[] mResData;

		public ViewPagerAdapter (Context context, int resource) {
			mContext = context;
			mResource = resource;
		}

		public void setList(String[] data) {
			mResData = data;
		}

		@Override
		public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);

			v.setTag(viewHolder);
			Log.d(LOG_TAG, "onCreateViewHolder");
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int pos) {
			if (mResData != null && mResData.length > 0) {
				viewHolder.mIndex = pos;

				final int size = 10;

				// The page index is turned into a slice of the array; for example, page 2 covers
				// indices 20 to 29.
				int startIndex = pos * size;
				int endIndex = startIndex + size;
				StringBuilder sb = new StringBuilder();
				sb.append("start: ").append(startIndex).append(", ").append("end: ").append(endIndex);
				Log.d(LOG_TAG, sb.toString());

				for (int i = 0; i < size; i++) {

					ImageView photoView = null;

					try {
						photoView = (ImageView)viewHolder.mView.findViewById(Utils.getResourceId(mContext, "id", "id_photo_" + i));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					int nPos = startIndex + i;
					if (nPos < mResData.length) {
						photoView.setVisibility(View.VISIBLE);
						try {
							String full_res_name = mResData[nPos];
							// The thumbnail drawable name is the full name with "full_" removed;
							// for example, "full_star" becomes "star". The full name is kept in
							// the tag for the click.
							String res_thumb_name = full_res_name.replace("full_", "");

							Log.d(LOG_TAG, "res_thumb_name: " + res_thumb_name + ", res_full_name: " + full_res_name);

							photoView.setImageResource(Utils.getResourceId(mContext, "drawable", res_thumb_name));
							photoView.setTag(full_res_name);
							photoView.setContentDescription(PocketPhotoDoc.getInstance().getStickerDesc(full_res_name) + ", " + Utils.getString(R.string.deco_sticker));
							photoView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (mStickerListener != null) {
										String res = (String)view.getTag();
										mStickerListener.onSelect(mCategoryIndex, res);
									}
								}
							});
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}
					else {
						// Slots past the end of the array are hidden and cleared, because a
						// recycled page may still hold images and listeners from an earlier bind.
						photoView.setVisibility(View.INVISIBLE);
						photoView.setImageResource(0); // remove image
						photoView.setOnClickListener(null);
					}
				}

			}
		}

		@Override
		public int getItemCount() {
			if (mResData == null) {
				return 0;
			}

			// The page count is the ceiling of length divided by 10: 23 stickers give 3 pages, and
			// an empty array gives 0.
			return (int)Math.ceil((float)mResData.length / 10.0f);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			View mView;
			int  mIndex;

			public ViewHolder (View v) {
				super (v);
				mView = v;
			}
		}

	}
}
