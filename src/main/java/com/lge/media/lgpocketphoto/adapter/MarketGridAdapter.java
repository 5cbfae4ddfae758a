/*
 * A grid adapter that shows the markets of one BuyPaper entry, which is chosen by list index or by
 * its code, as image cells. Whichever setSelection runs copies that entry's marketList into
 * mMarketList through setList and refreshes the grid. getView binds each market's drawable to a
 * recycled cell and stores the market URL in the cell's ViewHolder. The shared click listener
 * reads that URL back from the tag and opens it with an ACTION_VIEW intent.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.model.BuyPaper;
import com.lge.media.lgpocketphoto.model.BuyPaper.Market;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;

public class MarketGridAdapter extends BaseAdapter {
	private static final String LOG_TAG = "MarketGridAdapter";
	
	Context mContext;
	ArrayList<BuyPaper> mList;
	int mViewResourceId;
	LayoutInflater mInflater;
	/**
	 * Private copy of the selected entry's markets; setList clears it and refills it, so it is
	 * never null and is not the same object as any BuyPaper list.
	 */
	ArrayList<Market> mMarketList = new ArrayList<>();
	int mSelection = 0;
	String mSelectionCountry = null;

	public MarketGridAdapter(Context context, ArrayList<BuyPaper> list,
			int Selection) {
		this.mContext = context;
		this.mList = list;
		this.mSelection = Selection;
		mViewResourceId = R.layout.row_buy_paper_grid;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setSelection(this.mSelection);
	}

	public MarketGridAdapter(Context context, ArrayList<BuyPaper> list,
			String marketName) {
		this.mContext = context;
		this.mList = list;
		this.mSelectionCountry = marketName;
		mViewResourceId = R.layout.row_buy_paper_grid;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setSelection(this.mSelectionCountry);
	}

	@Override
	public int getCount() {
		return mMarketList == null ? 0 : mMarketList.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		return mMarketList == null ? null : mMarketList.get(pos);
	}

	/**
	 * If pos is out of range or points at a null entry, mMarketList keeps its previous contents
	 * and only mSelection changes.
	 */
	public void setSelection(int pos) {
		mSelection = pos;
		if (mList != null) {
			if (mList.size() > mSelection && mList.get(mSelection) != null) {
				setList(mList.get(mSelection).marketList);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Selects the first entry whose code equals marketName; if none matches, the grid is emptied
	 * and mSelection keeps its old value.
	 */
	public void setSelection(String marketName) {
		ArrayList<Market> tempMarketList = new ArrayList<>();
		tempMarketList.clear();
		mSelectionCountry = marketName;
		if (mList != null) {
			if (mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					BuyPaper bp = mList.get(i);
					if (bp.code.equals(mSelectionCountry)) {
						mSelection = i;
						tempMarketList = bp.marketList;
						break;
					}
				}
			}
		}

		setList(tempMarketList);
		Log.d(LOG_TAG, "setSelection mMarketList size: " + tempMarketList.size());
		
		notifyDataSetChanged();
	}

	public void setList(ArrayList<Market> list) {
		// Clearing first means a null list leaves the grid empty rather than showing stale
		// markets.
		mMarketList.clear();
		if (list != null) {
			mMarketList.addAll(list);
		}
	}
	
	/**
	 * Returns 0 when the name cannot be resolved; setBackgroundResource(0) then removes the cell's
	 * background instead of failing.
	 */
	private int getResIdByName(String name) {
		int resId = 0;

		try {
			resId = Utils.getResourceId(mContext, "drawable", name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return resId;
	}
	
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view is the row root whose tag getView set to its ViewHolder, so mUrl is
			// the URL of the market last bound to that cell.
			ViewHolder holder = (ViewHolder)v.getTag();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(holder.mUrl));
			mContext.startActivity(i);
		}
	};

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Market market = null;

		if (convertView == null) {
			convertView = mInflater.inflate(mViewResourceId, null);
			holder = new ViewHolder();
			holder.mView = convertView;
			holder.mImageView = (ImageView) convertView.findViewById(R.id.id_photo);
			holder.mUrl = null;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An out-of-range pos is swallowed here and the unbound cell is returned as is.
		try {
			if (mMarketList != null) {
				market = mMarketList.get(pos);
			}
		} catch (Exception ignored) {
		}

		if (market == null) {
			return convertView;
		}
		holder.mView.setOnClickListener(mClickListener);
		holder.mView.setContentDescription(
				market.name + ", " + Utils.getString(R.string.desc_setting_buy_paper_market));

		try {
			// mUrl doubles as a cache key: a recycled cell already showing this market's URL skips
			// reloading the drawable.
			if (holder.mUrl == null || !holder.mUrl.equals(market.url)) {
				holder.mUrl = market.url;
				holder.mImageView.setBackgroundResource(getResIdByName(market.drawable));
			}
		} catch (Exception ignored) {
		}
		
		return convertView;
	}

	class ViewHolder {
		View mView;
		ImageView mImageView = null;
		String mUrl = null;
	}
}
