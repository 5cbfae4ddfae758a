/*
 * Lets the user type or edit a text sticker's text and sends it back to the calling screen.
 * onCreate sets up the toolbar and status bar, then initialize fills the field from the starting
 * intent. The toolbar's home button cancels. The first menu item returns the typed text through
 * sendResultAndFinish.
 */
package com.lge.media.lgpocketphoto;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;

/**
 * Text entry screen for the editor's text stickers; returns the typed text.
 */
public class InputTextActivity extends PocketPhotoBaseActivity {
    private static final String LOG_TAG = "InputTextActivity";
    private EditText mInput;
    private int mOrientation;

    @Override
    public void onFragmentLoad() {

    }

    @Override
    protected void onLoaderUpdate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text_main);
        setSupportActionBar((ViewGroup) findViewById(R.id.toolBarLayer), new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect(int id) {
                if (id == R.id.id_home) {
                    // Home leaves with RESULT_CANCELED and no data, so the caller keeps its old
                    // text.
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (id == R.id.id_menu_0) {
                    sendResultAndFinish();
                }
            }
        });
        setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));
        updateAppPos(this);
        initialize();
    }

    protected void initialize() {
        Intent intent = getIntent();
        // The orientation extra defaults to 0 and is only logged here.
        mOrientation = intent.getIntExtra(Define.INPUT_ORIENTATION, 0);
        Log.d(LOG_TAG, "initialize orientation: " + mOrientation);
        mInput = (EditText) findViewById(R.id.id_input);
        mInput.setHint(intent.getStringExtra(Define.INPUT_HINT));
        String text = intent.getStringExtra(Define.INPUT_TEXT);
        if (text != null) {
            mInput.setText(text);
            // The cursor is placed at the end of existing text, so typing continues after it.
            mInput.setSelection(text.length());
        }
    }

    protected void update() {

    }

    private void sendResultAndFinish() {
        Intent intent = new Intent();
        // The text is returned even when empty. An empty field gives an empty string, not null.
        intent.putExtra(Define.RESULT_CMD_INPUT_TEXT, mInput.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
