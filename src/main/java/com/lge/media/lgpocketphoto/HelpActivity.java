/*
 * Shows the help text for the screen that asked for it and builds the tab bar shared by the
 * settings, help, buy paper and manual screens. showHelp passes the caller's lower-cased class
 * name, and onCreate turns it into the string resource "help_<name>", falling back to the general
 * help text. setupTopTab is also called by BuyPaperActivity. Choosing another tab starts that
 * screen and finishes the current one, so only one tab screen stays open at a time.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

/**
 * "Help" tab of the old settings screens (Setting | Help | Buy paper | Manual). showHelp() opens it
 * from the option menus of the album and editor screens on the help page of that screen.
 */
public class HelpActivity extends Activity {
    private static final String LOG_TAG = "HelpActivity";
    static final String EXTRA_SCREEN = "help_screen";

    NFCManager mNfcManager;

    public static void showHelp(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        // The key is the caller's simple class name in lower case; for a class named FooActivity
        // the extra is "fooactivity".
        intent.putExtra(EXTRA_SCREEN, activity.getClass().getSimpleName().toLowerCase());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mNfcManager = new NFCManager(this);
        setupTopTab(this, R.id.idRaidobutton_type2, R.string.help_caption);

        // a screen's own page is the string "help_<screen>", the general help otherwise
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        // getIdentifier returns 0 when no string named "help_fooactivity" exists. A missing extra
        // also gives 0, so both cases show R.string.help_text.
        int textId = screen == null ? 0 : getResources().getIdentifier("help_" + screen, "string", getPackageName());
        ((TextView) findViewById(R.id.idHelpText)).setText(textId != 0 ? textId : R.string.help_text);
        Log.d(LOG_TAG, "help of " + screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNfcManager.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNfcManager.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }

    /**
     * Sets up the tab bar of the old settings screens: the caption, the checked tab, switching to
     * another tab's screen, and the quit button.
     */
    static void setupTopTab(final Activity activity, int checkedId, int captionRes) {
        View topViews = activity.findViewById(R.id.include_top_view);
        ((TextView) topViews.findViewById(R.id.idCaption)).setText(captionRes);
        // The fourth tab is hidden unless the "print_setting" preference is true. INVISIBLE keeps
        // its space, so the other tabs do not shift.
        if (!activity.getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("print_setting", false)) {
            topViews.findViewById(R.id.idRaidobutton_type4).setVisibility(View.INVISIBLE);
        }
        RadioGroup radioGroup = (RadioGroup) topViews.findViewById(R.id.radiogroup_setting);
        // The tab is checked before the listener is attached, so the initial check does not start
        // another screen.
        radioGroup.check(checkedId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Tabs 1 to 3 map to their screens. Any other id, including the fourth tab, opens
                // ManualActivity.
                Class<?> target = id == R.id.idRaidobutton_type1 ? SettingActivity.class
                        : id == R.id.idRaidobutton_type2 ? HelpActivity.class
                        : id == R.id.idRaidobutton_type3 ? BuyPaperActivity.class : ManualActivity.class;
                Intent intent = new Intent(activity, target);
                // Each switch passes intro_ani_disable = true to the new screen.
                intent.putExtra("intro_ani_disable", true);
                activity.startActivity(intent);
                // The current tab screen is finished after starting the next one, so going back
                // does not pass through every tab visited.
                activity.finish();
            }
        });
        // Looked up on the activity, not inside the tab bar. It is visible only while
        // AppUtil.isFirmwareUpdate() is true.
        activity.findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE);
        topViews.findViewById(R.id.idQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit closes only the current tab screen.
                activity.finish();
            }
        });
    }
}
