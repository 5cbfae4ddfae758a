/*
 * Builds a paper-purchase entry from a flat list of strings, given either as a TypedArray or as a
 * String array. The layout is a code, a name, then a group of three strings (title, url, drawable
 * name) for each market. Both constructors count the whole groups, build a Market for each one and
 * sort the list by name, ignoring case. With fewer than five entries no full group exists, so
 * marketList stays null.
 */
package com.lge.media.lgpocketphoto.model;

import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BuyPaper {
    private static final String LOG_TAG = "BuyPaper";
    public String code;
    public String name;
    public ArrayList<Market> marketList;
    Market market;
    

    /**
     * @param array
     *      0: code
     *      1: name
     *      2: marget1 - title
     *      3: marget1 - url
     *      4: marget1 - dravable
     *      5: marget2 - title
     *      6: marget2 - url
     */
    public BuyPaper (TypedArray array) {
        this.code = array.getString(0);
        this.name = array.getString(1);
        
        Log.e(LOG_TAG, "this.code: " + code);
        Log.e(LOG_TAG, "this.name: " + name);
        
        int length = array.length();
        Log.e(LOG_TAG, "length: " + length);
        // Integer division drops a trailing partial group. For example, 9 entries give (9 - 2) / 3
        // = 2 markets, read from indexes 2-4 and 5-7, and index 8 is ignored.
        int marketLength = (length - 2) / 3;
        Log.e(LOG_TAG, "marketLength: " + marketLength);
	    
        if (marketLength > 0) {
            this.marketList = new ArrayList<>();
            
            for (int i = 0; i < marketLength; i++) {
        	// The market field is reassigned on every pass, so after the loop it refers to the
        	// last market added, taken in array order before sorting.
        	this.market = new Market();
        	this.market.name = array.getString((i * 3) + 2);
        	this.market.url = array.getString((i * 3) + 3);
        	this.market.drawable = array.getString((i * 3) + 4);
        	
        	Log.e(LOG_TAG, "market.name: " + this.market.name);
        	Log.e(LOG_TAG, "market.url: " + this.market.url);
        	Log.e(LOG_TAG, "market.drawable: " + this.market.drawable);
        	
        	this.marketList.add(this.market);
            }
            
            // compareToIgnoreCase needs a non-null name in every market, so a null title read from
            // the array throws here.
            Collections.sort(this.marketList, new Comparator<Market>() {
		    @Override
		    public int compare(Market obj1, Market obj2) {
		        return obj1.name.compareToIgnoreCase(obj2.name);
		    }
            });
        }
    }
    
    /**
     * Uses the same layout and grouping as the TypedArray constructor but indexes the array
     * directly. The array needs at least two entries, or reading data[1] throws.
     */
    public BuyPaper (String data[]) {
        this.code = data[0];
        this.name = data[1];
        
        int length = data.length;
        Log.e(LOG_TAG, "length: " + length);
        int marketLength = (length - 2) / 3;
        Log.e(LOG_TAG, "marketLength: " + marketLength);
	    
        if (marketLength > 0) {
            marketList = new ArrayList<>();
            
            for (int i = 0; i < marketLength; i++) {
        	market = new Market();
        	market.name = data[(i * 3) + 2];
        	market.url = data[(i * 3) + 3];
        	market.drawable = data[(i * 3) + 4];
        	
        	Log.e(LOG_TAG, "market.name: " + market.name);
        	Log.e(LOG_TAG, "market.url: " + market.url);
        	Log.e(LOG_TAG, "market.drawable: " + market.drawable);
        	
        	marketList.add(market);
            }
            
            Collections.sort(marketList, new Comparator<Market>() {
		    @Override
		    public int compare(Market obj1, Market obj2) {
			return obj1.name.compareToIgnoreCase(obj2.name);
		    }
            });
        }
    }
    
    /**
     * Market is an inner, non-static class, so each instance holds a reference to the BuyPaper
     * that created it.
     */
    public class Market {
        public String name;
        public String url;
        public String drawable;
        
        public Market() {        }
    }

}
