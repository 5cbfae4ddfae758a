/*
 * Builds a vertical list of QR code input options directly inside a given container view rather
 * than through a ListView adapter. The constructor inflates one row per QRCodeItem and adds them
 * in order, and later lookups take child i of the container as item i. Tapping a row toggles the
 * item's check flag and swaps its editable field for a read-only label. For text items it also
 * schedules a delayed request that focuses the field and opens the keypad, and only one such
 * request is kept pending at a time. Typing writes straight back into the item and its label,
 * capping line breaks and byte length, and each change asks the fragment to recount inputs.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.QRCodeActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.model.QRCodeItem;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.QRGeneratorFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QR Code Generator option
 */

public class QRCodeListSetter {

    private static final String LOG_TAG = "QRCodeListSetter";
    private LayoutInflater mInflater;
    private Context mContext;
    private View mMainView; 
    private List<QRCodeItem> mItems;
    private int mResource;
    private int mMemoResource;
    /**
     * Delay in milliseconds between checking a text row and the CheckDelay run that focuses its
     * field and opens the keypad.
     */
    private int CheckDelayTime = 500;
    /**
     * The one keypad request waiting in mHandler, or null; removeCheckDelayCallback cancels it
     * before a new one is posted, so a quick second tap cannot open the keypad on an earlier row.
     */
    private CheckDelay mPendingCheckDelay;
    /**
     * Created on the constructing thread, so CheckDelay runs on that thread's Looper; construct
     * this on the UI thread.
     */
    private Handler mHandler = new Handler();
    private QRGeneratorFragment mFragment;

    /**
     * context must be a QRCodeActivity, since keypad and location calls cast it, and mainView must
     * be a ViewGroup that starts empty, because rows are appended and later matched to items by
     * child index.
     */
    public QRCodeListSetter(Context context, QRGeneratorFragment fragment, View mainView, List<QRCodeItem> items) {
        mContext = context;
        mFragment = fragment;
        mResource = R.layout.row_qr_code_list;
        mMemoResource = R.layout.row_qr_code_2_line_list;
        mMainView = mainView;
        mItems = items;
        mInflater = LayoutInflater.from(context);

        for (int i = 0; i < mItems.size(); i++) { // Add all item rows to 'mMainView' at once
            View view = getView(i, null, (ViewGroup) mMainView);
            ((ViewGroup) mMainView).addView(view);
        }
    }

    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    /**
     * Returns null for a position at or past the end; a negative position still reaches List.get
     * and throws.
     */
    public Object getItem(int position) {
        if (getCount() <= position)
            return null;

        return (mItems != null) ? mItems.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public List<QRCodeItem> getList() {
        return mItems;
    }

    /**
     * Only swaps the reference; existing rows are not rebuilt until notifyDataSetChanged, which
     * reuses child i of mMainView for item i of the new list.
     */
    public void setList(List<QRCodeItem> list) {
        mItems = list;
    }

    /**
     * Cancels any pending keypad request first, so a delayed CheckDelay cannot take focus back
     * after the clear; every child's tag must be a ViewHolder set by getView.
     */
    public void allFocusClear() {
        Log.d(LOG_TAG, "allFocusClear");
        removeCheckDelayCallback();
        int childCount = ((ViewGroup) mMainView).getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewHolder holder = (ViewHolder) ((ViewGroup) mMainView).getChildAt(i).getTag();
            holder.mEdit.clearFocus();
        }
    }

    /**
     * Scans the whole list each call; for example, three items with the first and third checked
     * give 2.
     */
    public int getCheckItems() { // get checked item's count
    	int count = 0;
    	
    	for (int i = 0 ; i < mItems.size(); i++) {
    		if (mItems.get(i).isCheck()) {
    			count++;
    		}
    	}
    	return count;
    }

    /**
     * Returns the field of the first row whose EditText holds focus, or null when none does;
     * callers use it to hide the keypad from whichever field opened it.
     */
    public EditText getFocusEditText() {
        EditText editText = null;
        int childCount = ((ViewGroup) mMainView).getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewHolder holder = (ViewHolder) ((ViewGroup) mMainView).getChildAt(i).getTag();
            Log.d(LOG_TAG, "[" + i + "] EditText: " + holder.mEdit + ", focused: " + holder.mEdit.isFocused());
            if (holder.mEdit.isFocused()) {
                editText = holder.mEdit;
                break;
            }
        }
        return editText;
    }

    private void removeCheckDelayCallback() {
        if (mPendingCheckDelay != null) {
            mHandler.removeCallbacks(mPendingCheckDelay);
        }
        mPendingCheckDelay = null;
    }

    /**
     * Spoken label is the title, a comma, the typed info (or the hint when info is empty), then
     * the selected or not-selected string with no separator; e.g. title "Name", empty info, hint
     * "Enter name", unchecked gives "Name, Enter name" followed by the not-selected text.
     */
    private void setViewContentDescription(QRCodeItem item, View view) {
        String label = item.getTitle();
        String contentDescription = label;
        if (item.getInfo() != null && !item.getInfo().isEmpty() && item.getInfo().length() > 0) {
            contentDescription += ", " + item.getInfo();
        } else {
            contentDescription += ", " + item.getHint();
        }
        
        if (item.isCheck()) {
            contentDescription += Utils.getString(R.string.desc_selected);
        } else {
            contentDescription += Utils.getString(R.string.desc_not_selected);
        }

        view.setContentDescription(contentDescription);
    }

    /**
     * Deferred keypad opener posted by setSelectedChange; it keeps the item and field it was made
     * for, so it is cancelled whenever the check state changes again before it runs.
     */
    class CheckDelay implements Runnable {
        private QRCodeItem mItem = null;
        private EditText mShowKeypadEditText = null;

        public CheckDelay(QRCodeItem qrCodeItem, EditText editText) {
            mItem = qrCodeItem;
            mShowKeypadEditText = editText;
        }

        @Override
        public void run() {
            mShowKeypadEditText.requestFocus();
            // URL input (type 4) starts with a scheme prefix when empty
            if (mItem.getInputType() == QRCodeItem.INPUT_TYPE_URL
                    && (mItem.getInfo() == null || mItem.getInfo().length() == 0)) {
                // Prefilled only while the URL field is empty, so a URL already typed is kept.
                mShowKeypadEditText.setText("http://");
            }
            // Puts the cursor at the end so typing continues after existing text or the prefix.
            mShowKeypadEditText.setSelection(mShowKeypadEditText.getText().length());
            ((QRCodeActivity)mContext).showSoftInput(mShowKeypadEditText);
        }
    }

    /**
     * Applies a new check state to the row in holder: it updates the item and swaps field and
     * label for text types. For the date and location types it fills or clears info itself and
     * rebuilds all rows. It then cancels any pending keypad request and either posts a new one for
     * a checked text row or hides the keypad from the focused field, and ends by asking the
     * fragment to recount and refreshing the spoken label.
     */
    private void setSelectedChange(ViewHolder holder, boolean isChecked) {
        int position = holder.mIndex;
        Log.d(LOG_TAG, "onCheckedChanged checkIndex: " + position + ", isChecked: " + isChecked);
        // mIndex is rewritten by getView on each bind, so this is the item's position as of the
        // last rebuild.
        QRCodeItem qrCodeItem = mItems.get(position);
        qrCodeItem.setCheck(isChecked);

        Log.d(LOG_TAG, "onCheckedChanged item: " + qrCodeItem.getTitle());

        // set check image
        boolean isDisplayEditText = isDisplayEditText(qrCodeItem.getInputType());
        holder.mCheck.setSelected(qrCodeItem.isCheck());

        // set EditText, or nonEditText Type
        if (isDisplayEditText) {
            if (isChecked) {
                holder.mEdit.setVisibility(View.VISIBLE);
                holder.mConfirm.setVisibility(View.GONE);
            } else {
                holder.mEdit.setVisibility(View.GONE);
                holder.mConfirm.setVisibility(View.VISIBLE);
            }

            holder.mEdit.setTag(qrCodeItem.getInputType());
            // A disabled field cannot take focus, so an unchecked text row does not bring up the
            // keypad.
            holder.mEdit.setEnabled(isChecked);
        } else {
            // request Location Enabled if the location option (type 5) is checked
            if (qrCodeItem.getInputType() == QRCodeItem.INPUT_TYPE_GEO) {
            	((QRCodeActivity) mContext).locationEnabled(isChecked);
                if (!isChecked) {
                    // Unchecking location empties its info, so the label falls back to showing its
                    // hint.
                    qrCodeItem.setInfo("");
                }
                // Rebuilds every row so the changed info appears; getView returns the same view
                // for a reused child, so holder still belongs to the row on screen.
                notifyDataSetChanged();
            }

            // set current time (type 0)
            if (qrCodeItem.getInputType() == QRCodeItem.INPUT_TYPE_DATE) {
                if (isChecked) {
                    // Checking the date item copies its hint into info, so whatever the hint shows
                    // becomes the stored value.
                    qrCodeItem.setInfo(qrCodeItem.getHint());
                } else {
                    qrCodeItem.setInfo("");
                }
                notifyDataSetChanged();
            }
        }

        // if there was a pending keypad display request, then remove it.
        removeCheckDelayCallback();

        // set selection state of item layout
        if (isChecked) {
            holder.mEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            holder.mConfirm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            // set open keypad state
            if (isDisplayEditText) {
                // The field made visible above is focused CheckDelayTime ms later by this request,
                // unless another check change cancels it first.
                mPendingCheckDelay = new CheckDelay(qrCodeItem, holder.mEdit);
                mHandler.postDelayed(mPendingCheckDelay, CheckDelayTime);
            } else {
                EditText edit = getFocusEditText();
                if (edit != null) {
                    ((QRCodeActivity)mContext).hideSoftInput(edit);
                }
            }
        } else {
            holder.mEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.mConfirm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            EditText edit = getFocusEditText();
            if (edit != null) {
                ((QRCodeActivity)mContext).hideSoftInput(edit);
            }
        }

        mFragment.refreshInputCount();
        setViewContentDescription(qrCodeItem, holder.mView);
    }

    /**
     * Binds item position to a row view, inflating a new one when convertView is null and
     * otherwise reusing its ViewHolder. notifyDataSetChanged passes the current child at the same
     * index, so a reused view was inflated for that item's layout. Each call re-applies
     * visibility, text, input type and listeners from the item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final QRCodeItem item = mItems.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            if(item.getInputType() == QRCodeItem.INPUT_TYPE_MEMO){ // memo uses a two-line row
                convertView = mInflater.inflate(mMemoResource, parent, false);
            }else{
                convertView = mInflater.inflate(mResource, parent, false);
            }

            holder = new ViewHolder();
            holder.mView = convertView;
            holder.mTitle = (TextView) convertView.findViewById(R.id.id_title);
            holder.mCheck = (ImageView) convertView.findViewById(R.id.id_check);
            holder.mEdit = (EditText) convertView.findViewById(R.id.id_input);
            holder.mConfirm = (TextView) convertView.findViewById(R.id.id_confirm);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Refreshed on every bind so the click listener and setSelectedChange read the row's
        // current position.
        holder.mIndex = position;

        // set input type
        boolean isDisplayEditText = isDisplayEditText(item.getInputType());
        boolean isCheck = item.isCheck();
        if (isDisplayEditText) { // EditText
            if (isCheck) {
                holder.mEdit.setVisibility(View.VISIBLE);
                holder.mConfirm.setVisibility(View.GONE);
            } else {
                holder.mEdit.setVisibility(View.GONE);
                holder.mConfirm.setVisibility(View.VISIBLE);
            }

            if (item.getInputType() == QRCodeItem.INPUT_TYPE_MEMO) {
                // Memo fields wrap to two lines; the others stay single-line.
                holder.mEdit.setMaxLines(2);
            } else {
                holder.mEdit.setMaxLines(1);
            }

            holder.mEdit.setHint(item.getHint());
            // On a reused field this setText also runs watchers added by earlier binds, each
            // writing the same info back to the item.
            holder.mEdit.setText(item.getInfo());
            holder.mEdit.setEnabled(item.isCheck());
            setEditTextInputType(item.getInputType(), holder.mEdit);

            
            holder.mConfirm.setHint(item.getHint());
            holder.mConfirm.setHintTextColor(Utils.getColor(R.color.black_opacity_30));
            holder.mConfirm.setText(item.getInfo());

            // Final copy so the anonymous TextWatcher can reach this row's views.
            final ViewHolder holder2 = holder;
            holder.mEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    String info = s.toString();
                    int nNewLineCount = getNewLineCount(info);
                    // nStart..nEnd spans the character just before the cursor: typing "c" after
                    // "ab" leaves the cursor at 3, giving 2..3. A cursor at 0 gives -1,
                    // subSequence throws, and the catch leaves the text unchanged.
                    int nStart = holder2.mEdit.getSelectionStart() - 1;
                    int nEnd = holder2.mEdit.getSelectionEnd();

                    // allow at most one line break
                    try {
                        // True only when the character just typed is a line break.
                        boolean bRet = s.subSequence(nStart, nEnd).toString().contains("\n");
                        // With two or more breaks in total and the newest one just typed, that
                        // break is removed; e.g. "a\nb" plus Enter at the end counts 2 and the new
                        // break is deleted, so a second break cannot be added at the cursor.
                        if (nNewLineCount > 1 && true == bRet) {
                            s.delete(nStart, nEnd);
                        }
                    } catch (Exception e) {

                    }

                    // limit the input by its EUC-KR byte length
                    info = s.toString();
                    try {
                        // EUC-KR counts ASCII as one byte and Hangul syllables as two, so the name
                        // limit of 20 fits 20 Latin letters or 10 syllables; an eleventh syllable
                        // makes 22 bytes and is deleted.
                        int nPhonetic = info.getBytes("EUC-KR").length;
                        int maxLength = getEditTextMaxLength(item.getInputType());
                        if ( nPhonetic > maxLength)  {
                            s.delete(nStart, nEnd);
                        }
                    } catch (Exception e) {

                    }

                    // Stores the text after any deletions above, then mirrors it into the
                    // read-only label.
                    item.setInfo(s.toString());

                    mFragment.refreshInputCount();

                    holder2.mConfirm.setText(s.toString()); // keep the read-only view in sync with the input
                    setViewContentDescription(item, holder2.mView);
                }
                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start,int before, int count) {
                }
            });
        } else { // non-EditText
            holder.mEdit.setVisibility(View.GONE);
            holder.mEdit.setEnabled(false); // keypad will not appear
            holder.mConfirm.setVisibility(View.VISIBLE);
            holder.mConfirm.setHint(item.getHint());
            holder.mConfirm.setHintTextColor(Utils.getColor(R.color.black_opacity_30));
            holder.mConfirm.setText(item.getInfo());
        }

        holder.mTitle.setText(item.getTitle());
        holder.mCheck.setSelected(item.isCheck());
        // The check icon's tag holds the position as an Integer; the click handler reads
        // holder.mIndex instead.
        holder.mCheck.setTag(Integer.valueOf(position));
        holder.mCheck.setContentDescription(item.getTitle());

        // set content description
        setViewContentDescription(item, holder.mView);

        // set selection state of item layout
        if (item.isCheck()) {
            holder.mEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            holder.mConfirm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            holder.mEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.mConfirm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        // onClick
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// v is the row itself, so its tag is this row's ViewHolder and mIndex gives the
				// position at click time.
				ViewHolder holder = (ViewHolder) v.getTag();
				QRCodeItem qrCodeItem = mItems.get(holder.mIndex);
                                    
				Log.d(LOG_TAG, "holder.mView: " + holder.mView+", position: " + holder.mIndex+", title: " + qrCodeItem.getTitle());
				boolean isChecked = !(qrCodeItem.isCheck());
				boolean isDisplayEditText = isDisplayEditText(qrCodeItem.getInputType());
				// A text row about to be checked keeps the keypad alone here, since
				// setSelectedChange posts CheckDelay for it; every other tap hides the keypad from
				// the focused field.
				if (isChecked && isDisplayEditText) {
				    // keypad is shown after the check delay
				} else {
                    EditText edit = getFocusEditText();
                    if (edit != null) {
                        ((QRCodeActivity) mContext).hideSoftInput(edit);
                    }
                }

                setSelectedChange(holder, isChecked);
			}
		});

        return convertView;
    }

    /**
     * Re-binds every row in place: child i is handed to getView for reuse, then removed and the
     * result added back at index i, so row order is kept. It needs mMainView to hold one child per
     * item in list order, as the constructor leaves it.
     */
    public void notifyDataSetChanged() {
        for (int i = 0; i < mItems.size(); i++) {
            View itemView = getView(i, ((ViewGroup) mMainView).getChildAt(i), (ViewGroup) mMainView);
            ((ViewGroup) mMainView).removeViewAt(i);
            ((ViewGroup) mMainView).addView(itemView, i);
        }
    }



    /**
     * Counts '\n' characters, with null giving 0; e.g. "a\nb\n" gives 2.
     */
    public int getNewLineCount(String text){
        if(text != null) {
            int c = 0;
            StringBuffer str = new StringBuffer(text);
            for (int i = 0; i < str.length(); i++) {
                char s = str.charAt(i);
                if (s == '\n')
                    c++;
            }
            return c;
        }else{
            return 0;
        }
    }

    private void setOnlyPhoneFilter(EditText editText) {
        final Pattern pattern = Pattern.compile("^[0-9]+$"); // only 0 - 9
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                Matcher matcher = pattern.matcher(source);
                if (!matcher.matches()) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * Sets the keyboard type and a Done action for name, phone, email and URL; memo and any other
     * type keep whatever the layout or an earlier bind set.
     */
    private void setEditTextInputType(int inputType, EditText edit) {
        switch(inputType) {
        case QRCodeItem.INPUT_TYPE_NAME:
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            break;
        case QRCodeItem.INPUT_TYPE_PHONE:
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
            break;
        case QRCodeItem.INPUT_TYPE_EMAIL:
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            break;
        case QRCodeItem.INPUT_TYPE_URL:
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            break;
        }
    }

    /**
     * Byte limits compared with the EUC-KR length in the TextWatcher; date and location fall
     * through to 0, but their rows show no editable field.
     */
    private int getEditTextMaxLength(int inputType) {
        int maxLength = 0;
        switch(inputType) {
            case QRCodeItem.INPUT_TYPE_NAME:
                maxLength = 20;
                break;
            case QRCodeItem.INPUT_TYPE_PHONE:
                maxLength = 40;
                break;
            case QRCodeItem.INPUT_TYPE_EMAIL:
                maxLength = 40;
                break;
            case QRCodeItem.INPUT_TYPE_URL:
                maxLength = 80;
                break;
            case QRCodeItem.INPUT_TYPE_MEMO:
                maxLength = 80;
                break;
        }

        return maxLength;
    }

    private boolean isDisplayEditText(int inputType) {
        // current time (0) and location (5) have no text input
        return (inputType == QRCodeItem.INPUT_TYPE_DATE 
                || inputType == QRCodeItem.INPUT_TYPE_GEO) ? false : true;
    }

    /**
     * Row views found once at inflate time and kept on the row as its tag; mIndex is the only
     * field rewritten on every bind.
     */
    class ViewHolder {
        View mView;
        TextView mTitle;
        ImageView mCheck;
        EditText mEdit;
        TextView mConfirm;
        int mIndex;
    }
}
