/*
 * Backs a list of country names in which only the row at index mSelection shows as checked.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag. setCountrySelection
 * changes the index and redraws the visible rows.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lge.media.lgpocketphoto.R;

public class BuyPaperCountryAdapter extends BaseAdapter {

    private String[] mList;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Index of the checked row. A value outside 0 to length-1 leaves every row unchecked.
     */
    int mSelection = 0;

    public BuyPaperCountryAdapter(Context context, String[] list, int selection) {
        mContext = context;
        mList = list;
        mSelection = selection;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null array gives no rows, so getView never reads from it.
        return mList == null ? 0 : mList.length;
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setCountrySelection(int selection) {
        mSelection = selection;
        // Rebinds the visible rows so the old row unchecks and the new one checks.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the row layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.row_buy_paper_country_list, null);

            holder = new ViewHolder();
            holder.mView = convertView;

            holder.mCountry = (CheckedTextView) convertView.findViewById(R.id.id_country);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mCountry.setText(mList[position]);

        // The background is set on every bind because a recycled row can be reused at any
        // position.
        holder.mView.setBackgroundResource(R.color.setting_buy_paper_list_normal_bg);
        if(mSelection == position) {
            holder.mCountry.setChecked(true);
        } else {
            holder.mCountry.setChecked(false);
        }

        return convertView;
    }

    class ViewHolder {
        View mView;
        CheckedTextView mCountry = null;
    }
}
