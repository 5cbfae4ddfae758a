/*
 * Supplies the gallery pages to a ViewPager. Position 0 is the all-photos fragment and position 1
 * the album fragment. Each is created on first request and kept in a field, so getItem hands back
 * the same instance afterwards. The page count is whatever the constructor receives.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lge.media.lgpocketphoto.view.AlbumFragment;
import com.lge.media.lgpocketphoto.view.AllPhotoFragment;

public class GalleryTabAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    AlbumFragment mAlbum;
    AllPhotoFragment mAllPhoto;

    public GalleryTabAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                if(mAllPhoto == null){
                    mAllPhoto = new AllPhotoFragment();
                }
                return mAllPhoto;

            case 1:
                if(mAlbum == null){
                    mAlbum = new AlbumFragment();
                }
                return mAlbum;
            default:
                return null;
        }
    }

    /**
     * instantiateItem returns the fragment the pager already holds at that position and calls
     * getItem only when there is none.
     */
    public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
        return (Fragment) instantiateItem(viewPager, position);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }



}
