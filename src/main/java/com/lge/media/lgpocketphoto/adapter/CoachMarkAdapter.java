/*
 * Builds the pages of a swipeable coach-mark tutorial from an array of layout resources, one page
 * per entry. instantiateItem inflates a page, tags it with its position and fills its texts
 * according to mType. It uses HTML-formatted strings and, for several labels, a text size scaled
 * by the ScalableLayout that holds them. The most recent container is kept so refreshFocus can
 * later find a page by its tag. Skip and close buttons call back through onClick into the hosting
 * CoachMarkActivity.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.CoachMarkActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.utill.FontSizeUtils;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.ssomai.android.scalablelayout.ScalableLayout;

public class CoachMarkAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * onClick casts this to CoachMarkActivity, so any other kind of context makes a button tap
     * throw ClassCastException.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Layout resource ids, one per page; the array's length is the page count.
     */
    private int mResItems[];
    private int mType;      // 3 : photo view, 4 : edit view, 5 : print view
    /**
     * Container from the latest instantiateItem call. It is null until the first page is built,
     * and then refreshFocus returns without doing anything.
     */
    private ViewGroup mContainer;

    public CoachMarkAdapter(Context context, int type, int resItems[]) {
        mContext = context;
        mType = type;
        mResItems = resItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = mInflater;

        View view = inflater.inflate(mResItems[position], collection, false);

        mContainer = collection;
        // The position tag is what refreshFocus matches with findViewWithTag to find this page
        // again.
        view.setTag(position);

        // An unrecognised type leaves the texts as the layout defines them and attaches no button
        // listeners.
        switch (mType) {
            case Define.VIEW_COACH_MARK_PHOTO_ID:
                setPhotoViewCoachMark(view, position);

                break;

            case Define.VIEW_COACH_MARK_EDIT_ID:
                setEditViewCoachMark(view);
                break;

            case Define.VIEW_COACH_MARK_PRINT_ID:
                setPrintViewCoachMark(view);
                break;

            default:
                break;
        }

        // Added at child index 0. The view returned below is the key object that isViewFromObject
        // later compares against.
        collection.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mResItems.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own root view, so a view matches only the object instantiateItem
        // returned for it.
        return view.equals(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    // Requests focus on the skip button of the page, or the close button if there is none
    public void refreshFocus(int position) {

        View view = mContainer != null ? mContainer.findViewWithTag(position) : null;
        if (view == null)
            return;
        Button button = (Button) view.findViewById(R.id.id_skip);
        if (button == null) {
            button = (Button) view.findViewById(R.id.id_close);
        }

        if (button != null)
            button.requestFocus();
    }

    /**
     * Each photo-view page has its own layout, so which ids exist depends on position. Pages 0 to
     * 2 carry a skip button and page 3 a close button. A position above 3 gets no text or
     * listener.
     */
    private void setPhotoViewCoachMark(View root, int position) {
        TextView textView = null;
        if (position == 0) {

            ScalableLayout skipRoot = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_skip_icon);
            // Throws NullPointerException if this page's layout has no id_skip button.
            Button button = (Button) root.findViewById(R.id.id_skip);
            button.setOnClickListener(this);

            textView = (TextView) root.findViewById(R.id.id_hello);
            setHtmlText(textView, R.string.coach_mark_hello);
        } else if (position == 1) {
            ScalableLayout skipRoot = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_skip_icon);
            Button button = (Button) root.findViewById(R.id.id_skip);
            button.setOnClickListener(this);

            textView = (TextView) root.findViewById(R.id.id_gallery_icon);
            setHtmlText(textView, R.string.coach_mark_gallery_icon);
            // The size comes from FontSizeUtils for this string with 14 passed in, and the
            // enclosing ScalableLayout applies it relative to its own scaling.
            skipRoot.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_gallery_icon, 14));

            ScalableLayout content_scroll_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_center);
            textView = (TextView) root.findViewById(R.id.id_content_scroll);
            setHtmlText(textView, R.string.coach_mark_content);
            content_scroll_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_content, 14));

            ScalableLayout camera_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_camera_icon);
            textView = (TextView) root.findViewById(R.id.id_camera_icon);
            setHtmlText(textView, R.string.coach_mark_camera);
            camera_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_camera, 14));
        } else if (position == 2) {
            ScalableLayout skip_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_skip_icon);
            Button button = (Button) root.findViewById(R.id.id_skip);
            button.setOnClickListener(this);

            textView = (TextView) root.findViewById(R.id.id_film_strip_control);
            // The film-strip label keeps the size set in the layout, unlike the two icon labels
            // below.
            setHtmlText(textView, R.string.coach_mark_film_strip_control);

            ScalableLayout print_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_print_icon);
            textView = (TextView) root.findViewById(R.id.id_print_icon);
            setHtmlText(textView, R.string.coach_mark_print_icon);
            print_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_print_icon, 14));

            ScalableLayout edit_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_edit_icon);
            textView = (TextView) root.findViewById(R.id.id_edit_icon);
            setHtmlText(textView, R.string.coach_mark_edit_icon);
            edit_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_edit_icon, 14));
        } else if (position == 3) {
            ScalableLayout edit_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_photo_view_close_icon);
            Button button = (Button) root.findViewById(R.id.id_close);
            button.setOnClickListener(this);

            textView = (TextView) root.findViewById(R.id.id_option);
            // The three labels on this last page keep their layout sizes; none are scaled.
            setHtmlText(textView, R.string.coach_mark_option);


            textView = (TextView) root.findViewById(R.id.id_page_count);
            setHtmlText(textView, R.string.coach_mark_page_count);

            textView = (TextView) root.findViewById(R.id.id_printing);
            setHtmlText(textView, R.string.coach_mark_printing);
        }
    }

    /**
     * Applied to every page of the edit tutorial whatever its position, so each edit layout must
     * contain all the ids looked up here.
     */
    private void setEditViewCoachMark(View root) {
        TextView textView = null;

        ScalableLayout init_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_edit_view_close_icon);
        Button button = (Button) root.findViewById(R.id.id_close);
        button.setOnClickListener(this);

        textView = (TextView) root.findViewById(R.id.id_init_icon);
        setHtmlText(textView, R.string.coach_mark_init);
        // Scaled label sizes are set on the ScalableLayout that contains the label: init_root for
        // this one, center_root for the rest.
        init_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_init, 14));

        ScalableLayout center_root = (ScalableLayout) root.findViewById(R.id.id_coach_mark_edit_view_move_icon);
        textView = (TextView) root.findViewById(R.id.id_pinch);
        setHtmlText(textView, R.string.coach_mark_pinch);
        center_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_pinch, 14));

        textView = (TextView) root.findViewById(R.id.id_move);
        setHtmlText(textView, R.string.coach_mark_move);
        center_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_move, 14));

        textView = (TextView) root.findViewById(R.id.id_double_tab);
        // Only this edit label keeps its layout size; the others get a string-specific scaled
        // size.
        setHtmlText(textView, R.string.coach_mark_double_tab);

        textView = (TextView) root.findViewById(R.id.id_func);
        setHtmlText(textView, R.string.coach_mark_func);
        center_root.setScale_TextSize(textView, FontSizeUtils.getScaleFontSize(R.string.coach_mark_func, 14));
    }

    /**
     * Sets the same three labels as the last photo-view page, without size scaling, plus a close
     * button.
     */
    private void setPrintViewCoachMark(View root) {
        TextView textView = null;

        Button button = (Button) root.findViewById(R.id.id_close);
        button.setOnClickListener(this);

        textView = (TextView) root.findViewById(R.id.id_option);
        setHtmlText(textView, R.string.coach_mark_option);


        textView = (TextView) root.findViewById(R.id.id_page_count);
        setHtmlText(textView, R.string.coach_mark_page_count);

        textView = (TextView) root.findViewById(R.id.id_printing);
        setHtmlText(textView, R.string.coach_mark_printing);
    }

    /**
     * Resolves the string id through Utils.getString and renders its HTML markup. API 24 and later
     * use the overload that takes flags, with legacy mode; earlier versions use the one-argument
     * form.
     */
    private void setHtmlText(TextView view, int id) {
        String text = Utils.getString(id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(text));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close and skip ids are handled; any other clicked view has no effect.
        switch (id) {
            case R.id.id_close:
                ((CoachMarkActivity) mContext).coachMarkClose();
                break;
            case R.id.id_skip:
                ((CoachMarkActivity) mContext).skipCoachMark();
                break;
        }
    }
}
