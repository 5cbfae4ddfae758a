/*
 * Shows paper entries to buy in two grids, one built from the pc389_buy_paper resource array and
 * one from normal_buy_paper, plus a country list that can be swapped in over them. initialize
 * shows the grid layer and waits for the normal grid's first pre-draw, when its width is known,
 * before it loads data and sets adapters. Three things share one index, mSelection: the country
 * names and codes, taken from the normal entries, and both grid adapters. Choosing a country
 * updates all of them and closes the list half a second later. checkFinish reports whether that
 * list is open.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.BuyPaperCountryAdapter;
import com.lge.media.lgpocketphoto.adapter.MarketGridAdapter;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BuyPaper;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class BuyPaperFragment extends BaseSettingSubFragment{
	
	private static final String LOG_TAG = "BuyPaperFragment";

	private RelativeLayout mBuyPaperLayer;
	private RelativeLayout mCountryListLayer;
	
	private GridView mNewPaperGridView;
	private GridView mNormalPaperGridView;
	private TextView mInfo;
	
	private ListView mCountryList;
	
	// 구매하려는 용지종류 이미지의 사이즈비율 
	private int NUM_COLUMNS = 0;
	/**
	 * Starts in dp; initializeData replaces it in place with the pixel value used to size the grid
	 * columns.
	 */
	private float BITMAP_PIXEL_SIZE = 90; // dp

	Map<String, BuyPaper> mBuyPaperMap = new HashMap<String,BuyPaper>();
	
	ArrayList<BuyPaper> mNewBuyPaperData = new ArrayList<BuyPaper>();
	ArrayList<BuyPaper> mNormalBuyPaperData = new ArrayList<BuyPaper>();
	
	/**
	 * Index shared by mCountryNames, mCountryCode and mNormalBuyPaperData; stays 0 unless a
	 * country code matches mLocal or the user picks one.
	 */
	int mSelection;
	Context mContext;
	String mLocal;

	String[] mCountryNames;
	String[] mCountryCode;

	MarketGridAdapter mNewMarketAdapter;
	MarketGridAdapter mNormalMarketAdapter;
	BuyPaperCountryAdapter mCountryAdapter;
	//************************************************************
	//
	// Override Method
	//
	//************************************************************
	@Override
	public void update() {
		
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreateView");
		mContext = getActivity();
		// Buy Paper Layer
		View v = inflater.inflate(R.layout.fragment_buy_paper_type, container, false);		
		mBuyPaperLayer = (RelativeLayout) v.findViewById(R.id.id_grid_layer);
		mInfo = (TextView) v.findViewById(R.id.id_info);
		mNewPaperGridView = (GridView) v.findViewById(R.id.id_new_paper_grid);
		mNormalPaperGridView = (GridView) v.findViewById(R.id.id_normal_paper_grid);
				
		// Country List Layer
		mCountryListLayer = (RelativeLayout) v.findViewById(R.id.id_list_layer);
		mCountryList = (ListView) v.findViewById(R.id.id_country_list);
		return v;
    }

	@Override
    public void initialize() {
		Log.d(LOG_TAG, "initialize");
		mBuyPaperLayer.setVisibility(View.VISIBLE);
		mCountryListLayer.setVisibility(View.INVISIBLE);
		// Before layout the grid width is 0, so column counting waits for the first pre-draw. The
		// listener removes itself so it runs once, and returns false to drop that frame so the
		// grid is drawn again with its adapters set.
		mNormalPaperGridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initializeData();
                mNormalPaperGridView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
			}
		});
	}
	
	@Override
    public void finalize() {
		
	}
	
	@Override
    public void saveResultData(Bundle data) {
		
	}
	
	@Override
    public void requestResultUpdate(Bundle data) {
		
	}
	
	//************************************************************
	//
	// Helper Method
	//
	//************************************************************
	private void initNewPaperData(Resources resources){
		TypedArray buyPaperArray = resources.obtainTypedArray(R.array.pc389_buy_paper);
		int buyPaperCount = buyPaperArray.length();
		
		mNewBuyPaperData = new ArrayList<BuyPaper>();
		
        for(int i=0; i<buyPaperCount; i++) {
            int buyPaperResId = buyPaperArray.getResourceId(i, 0);
            if(buyPaperResId > 0) {
                TypedArray taBuyPaper = resources.obtainTypedArray(buyPaperResId);
                // Entries with fewer than three items are skipped rather than passed to BuyPaper.
                if(taBuyPaper.length() > 2){
                	mNewBuyPaperData.add(new BuyPaper(taBuyPaper));
                }
                taBuyPaper.recycle();
            }
        }
        buyPaperArray.recycle();
        
        // Sorted by name ignoring case, e.g. "apple" comes before "Banana".
        Collections.sort(mNewBuyPaperData, new Comparator<BuyPaper>() {
            @Override
            public int compare(BuyPaper lhs, BuyPaper rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

	}
	
	private void initNormalPaperData(Resources resources){
		TypedArray buyPaperArray = resources.obtainTypedArray(R.array.normal_buy_paper);
		int buyPaperCount = buyPaperArray.length();
		
		mNormalBuyPaperData = new ArrayList<BuyPaper>();
		
        for(int i=0; i<buyPaperCount; i++) {
            int buyPaperResId = buyPaperArray.getResourceId(i, 0);
            if(buyPaperResId > 0) {
                TypedArray taBuyPaper = resources.obtainTypedArray(buyPaperResId);
                if(taBuyPaper.length() > 2){
                	mNormalBuyPaperData.add(new BuyPaper(taBuyPaper));
                }
                taBuyPaper.recycle();
            }
        }
        buyPaperArray.recycle();
        
        Collections.sort(mNormalBuyPaperData, new Comparator<BuyPaper>() {
            @Override
            public int compare(BuyPaper lhs, BuyPaper rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        
        // Added after sorting so this entry built from country0 always stays at index 0 and is not
        // reordered with the rest.
        mNormalBuyPaperData.add(0, new BuyPaper(resources.getStringArray(R.array.country0)));
	}

	private void initializeData(){
		// 구매하려는 용지종류 이미지들 Init
		mBuyPaperMap = new HashMap<String,BuyPaper>();
		mBuyPaperMap.clear();
		// Uppercased because setCurrentLocalState matches it with the case-sensitive
		// String.equals.
		mLocal = PocketPhotoDoc.getInstance().getCountry().toUpperCase();
		
        /*-- Grid 설정 --*/
        NUM_COLUMNS = 0;
		BITMAP_PIXEL_SIZE = Utils.dpToPx((int)BITMAP_PIXEL_SIZE);
        // Integer division drops the remainder. For example, with a 1080 px wide grid and dpToPx
        // giving 270, this is 1080 / 270 = 4 columns.
        NUM_COLUMNS = mNormalPaperGridView.getWidth() / (int)Math.ceil(BITMAP_PIXEL_SIZE);
        mNewPaperGridView.setNumColumns(NUM_COLUMNS);
        mNormalPaperGridView.setNumColumns(NUM_COLUMNS);
        
        // 인산 리소스를 읽어 들임
        Resources resources = PocketPhotoDoc.getInstance().getResources();
        initNewPaperData(resources);
        initNormalPaperData(resources);
		
		// country list data 설정
		int countrySize = mNormalBuyPaperData.size();
		mCountryNames = new String[countrySize];
		mCountryCode = new String[countrySize];
		
		for(int i=0; i < countrySize; i++){
			mCountryNames[i] = mNormalBuyPaperData.get(i).name;
			mCountryCode[i] = mNormalBuyPaperData.get(i).code;
		}
		
		// 현재 등록된 국가가 어떤것인지 확인
		setCurrentLocalState();
		// Information 설정
		mInfo.setText(mCountryNames[mSelection]);
		
		// The new-paper adapter is keyed by country code, while the normal adapter takes the
		// index, since its list is in the same order as the countries.
		mNewMarketAdapter = new MarketGridAdapter(getContext(), mNewBuyPaperData, mCountryCode[mSelection]);
		 mNormalMarketAdapter = new MarketGridAdapter(getContext(), mNormalBuyPaperData, mSelection);

		mCountryAdapter = new BuyPaperCountryAdapter(getContext(), mCountryNames, mSelection);
		mNewPaperGridView.setAdapter(mNewMarketAdapter);
		mNormalPaperGridView.setAdapter(mNormalMarketAdapter);
		mCountryList.setAdapter(mCountryAdapter);

		mCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setSelected(true);
				mSelection = position;
				mInfo.setText(mCountryNames[mSelection]);
				// 선택된 국가에 대한 mBuyPaperData 설정
				mNewMarketAdapter.setSelection(mCountryCode[mSelection]);
				mNormalMarketAdapter.setSelection(mSelection);
				mCountryAdapter.setCountrySelection(mSelection);
				
				// The 500 ms delay keeps the chosen row visible as selected before the grids
				// return. The Handler posts to the looper of the thread handling the click.
				new Handler().postDelayed(new Runnable(){
					public void run() {closeCountryList();}
				}, 500);
			}
		});
		mCountryList.setOnLongClickListener(null);
	}
	
	private void setCurrentLocalState(){
		// 현재 등록된 국가가 어떤것인지 확인
		for(int i=0; i < mCountryCode.length; i++){			
			Log.d(LOG_TAG, "mCountryCode: " + mCountryCode[i] + ", mLocal: " + mLocal );
			// The first match wins. If nothing matches, mSelection keeps its earlier value, which
			// starts at 0.
			if(mCountryCode[i].equals(mLocal)){
				mSelection = i;
				Log.d(LOG_TAG, "mSelection: " + mSelection);
				break;
			}
		}
	}

	public void closeCountryList(){
		mCountryListLayer.setVisibility(View.INVISIBLE);
		mBuyPaperLayer.setVisibility(View.VISIBLE);
		isShowCountryList = false;
	}
	/**
	 * Set by showCountryList and cleared by closeCountryList; checkFinish reads it.
	 */
	boolean isShowCountryList = false;

	/**
	 * Reverse of closeCountryList: hides the grids, shows the list and records that it is open.
	 */
	public void showCountryList(){
		isShowCountryList = true;
		mBuyPaperLayer.setVisibility(View.INVISIBLE);
		mCountryListLayer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean checkFinish(){
		// False while the country list is shown, true otherwise.
		return !isShowCountryList;
	}

}
