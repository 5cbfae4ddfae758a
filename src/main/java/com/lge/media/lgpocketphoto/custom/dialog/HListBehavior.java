/*
 * Shows a horizontal RecyclerView strip inside the bottom-sheet menu and keeps one item selected
 * and centered. setAdapter, and optionally setSelect, must come before setupView, which attaches
 * the adapter, hooks its selection callback and scrolls to the stored index. Picks from a
 * FrameStripAdapter or an ImageFilterStripAdapter follow the same rule: choosing the current item
 * again falls back to index 0. The result is highlighted, centered and forwarded to the dialog
 * listener. moveSelectPosition picks the adapter class to cast to from getType(), with TYPE_FILTER
 * meaning the filter strip.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.FrameStripAdapter;
import com.lge.media.lgpocketphoto.adapter.ImageFilterStripAdapter;
import com.lge.media.lgpocketphoto.utill.IItemSelectListener;
import com.lge.media.lgpocketphoto.utill.Utils;

public class HListBehavior extends MenuBottomSheetBehavior {
  RecyclerView mListView;
  RecyclerView.Adapter mAdapter;
  Context mContext;

  public HListBehavior(Context context, View view) {
    super(context, view);
    mContext = context;
  }

  /**
   * Index last reported as selected; starts at 0 and is compared on each pick to detect a repeat.
   */
  int mSelectIndex = 0;

  @Override
  public void setupView(final View view) {
    super.setupView(view);

    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mListView = (RecyclerView) view.findViewById(R.id.id_menu_hlist);
    mListView.setHasFixedSize(true);
    mListView.setLayoutManager(layoutManager);
    //type 114 lists get no item spacing
    if(getType() != TYPE_COLLAGE) {
      // Adds a 17 dp gap between items.
      mListView.addItemDecoration(new FrameStripAdapter.RecyclerViewDecoration(Utils.dpToPx(17)));
    }
    //adapter setting
    if (mAdapter != null) {
      mListView.setAdapter(mAdapter);
    }

    //setup adapter selection listener {FrameStripAdapter, ImageFilterStripAdapter}
    if(mAdapter instanceof FrameStripAdapter) {
      ((FrameStripAdapter) mAdapter).setSelectListener(new IItemSelectListener() {
        @Override
        public void onSelect(int idx) {
          // With item 3 selected, tapping 3 again sends 0 to the listener and stores 0; tapping 5
          // sends and stores 5.
          int index = idx;
          //이전에 선택된 항목을 다시 선택했을때
          if(mSelectIndex == index) {
            index = 0;
          }
          moveSelectPosition(index);

          if (mDialogEventListener != null) {
            mDialogEventListener.onSelectItem(index);
          }
          mSelectIndex = index;
        }
      });
    } else if(mAdapter instanceof ImageFilterStripAdapter) {
      ((ImageFilterStripAdapter) mAdapter).setSelectListener(new IItemSelectListener() {
        @Override
        public void onSelect(int idx) {
          int index = idx;
          //이전에 선택된 항목을 다시 선택했을때
          if(mSelectIndex == index) {
            index = 0;
          }
          moveSelectPosition(index);

          if (mDialogEventListener != null) {
            mDialogEventListener.onSelectItem(index);
          }
          mSelectIndex = index;
        }
      });
    }

    // Restores the highlight and scroll for the index given to setSelect before setup.
    moveSelectPosition(mSelectIndex);
  }

  @Override
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    mListView.setEnabled(enable);
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    mAdapter = adapter;
  }

  public void setSelect(int idx) {
    mSelectIndex = idx;
  }

  /**
   * Runs 100 ms later on a Handler bound to the calling thread's Looper, which gives the list time
   * to lay out so getWidth() is non-zero. The offset centers the item: a width of 1080 and an item
   * of 200 give 440, so the item spans 440–640. Any exception, such as the adapter not matching
   * the class chosen by getType(), is caught and that scroll is dropped.
   */
  public void moveSelectPosition(final int index) {
    if (mListView != null) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            int itemWidth = 0;
            if (getType() == TYPE_FILTER) {
              ImageFilterStripAdapter adapter = (ImageFilterStripAdapter)(mListView.getAdapter());
              adapter.setSelectedIndex(index);
              itemWidth = adapter.getItemWidth();
            } else {
              FrameStripAdapter adapter = (FrameStripAdapter) (mListView.getAdapter());
              adapter.setSelectedIndex(index);
              itemWidth = adapter.getItemWidth();
            }
            ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(index,
                    (mListView.getWidth() / 2) - (itemWidth / 2));
          } catch (Exception e) {
          }
        }
      }, 100);
    }
  }
}
