/*
 * Lists each country's paper shops and opens the tapped shop's address in a viewer app. onCreate
 * walks a resource array of per-country arrays and fills two parallel lists: row titles for the
 * ListView and URLs in mUrls. Because both lists are filled in the same loop, a row's position is
 * also its index in mUrls. NFC handling runs only while the screen is in front, and the view tree
 * is recycled on destroy.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lge.media.lgpocketphoto.model.BuyPaper;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "Buy paper" tab of the old settings screens: the paper shops of each country; a tap opens the
 * shop's page in the browser.
 */
public class BuyPaperActivity extends Activity {
    private static final String LOG_TAG = "BuyPaperActivity";

    NFCManager mNfcManager;
    /**
     * Filled only in onCreate, in step with the row titles, so mUrls.get(position) is the URL of
     * the tapped row.
     */
    final List<String> mUrls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_paper);
        mNfcManager = new NFCManager(this);
        // Marks the third tab as checked and sets the caption; see HelpActivity.setupTopTab for
        // tab switching.
        HelpActivity.setupTopTab(this, R.id.idRaidobutton_type3, R.string.desc_setting_buy_paper_title);

        List<String> titles = new ArrayList<String>();
        Resources resources = getResources();
        TypedArray countries = resources.obtainTypedArray(R.array.normal_buy_paper);
        for (int i = 0; i < countries.length(); i++) {
            TypedArray country = resources.obtainTypedArray(countries.getResourceId(i, 0));
            // Only country arrays with more than two entries are used; shorter ones add no rows
            // but are still recycled below.
            if (country.length() > 2) {
                BuyPaper paper = new BuyPaper(country);
                for (BuyPaper.Market market : paper.marketList) {
                    // A country with two markets yields two rows, such as "Country - Shop A" and
                    // "Country - Shop B", each paired with that market's URL.
                    titles.add(paper.name + " - " + market.name);
                    mUrls.add(market.url);
                }
            }
            // Every obtained TypedArray is recycled once read, the outer one after the loop.
            country.recycle();
        }
        countries.recycle();

        ListView list = (ListView) findViewById(R.id.idList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(LOG_TAG, "shop " + mUrls.get(position));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrls.get(position))));
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app handles ACTION_VIEW for the URL; the tap is
                    // then only logged.
                    Log.d(LOG_TAG, "no browser");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled here and disabled in onPause, so NFC is handled only while this screen is in the
        // foreground.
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
}
