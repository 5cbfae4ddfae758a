/*
 * A settings screen that shows and edits the auto-save preference held by PocketPhotoDoc.
 * initialize reads the stored value into a label and a CheckableImageButton. A click toggles the
 * button, and its checked-change listener saves the new value and updates the label. The fragment
 * observes the document from initialize until onDestroy.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.CheckableImageButton;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;

public class AutoSaveFragment extends BaseSettingSubFragment {
    private static final String LOG_TAG = "AutoSaveFragment";

    private TextView mStatus;
    private CheckableImageButton mChecker;

    public AutoSaveFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_auto_save_view, container, false);
        mStatus = (TextView)view.findViewById(R.id.id_status);
        mChecker = (CheckableImageButton)view.findViewById(R.id.id_switch);

        return view;
    }

    @Override
    public void initialize() {
        Log.d(LOG_TAG, "initialize");
        PocketPhotoDoc.getInstance().addObserver(this);

        boolean ison = PocketPhotoDoc.getInstance().getPreferencesIsAutoSaveMode();
        mStatus.setText(ison ? R.string.use : R.string.not_use);
        // The stored state is applied before the change listener is attached, so loading it does
        // not write the preference back.
        mChecker.setChecked(ison);
        mChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckableImageButton checker = (CheckableImageButton) view;
                // Toggling fires the checked-change listener below, which does the saving; the
                // click handler changes nothing else.
                checker.toggle();
            }
        });
        mChecker.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton checker, boolean isChecked) {
                // The value is saved before the label changes, so the text matches what was
                // stored.
                PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(isChecked);
                mStatus.setText(isChecked ? R.string.use : R.string.not_use);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }
    
    @Override
	public boolean checkFinish() {
		return false;
	}

    @Override
    public void finalize() {

    }
}
