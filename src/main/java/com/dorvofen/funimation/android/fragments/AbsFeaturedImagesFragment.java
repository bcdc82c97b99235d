package com.dorvofen.funimation.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FeaturedImage;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.funimation.android.views.FocusedListView;

import java.util.List;

/**
 * Featured Images
 * 
 */
public abstract class AbsFeaturedImagesFragment extends Fragment implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<List<FeaturedImage>>,
        FocusedListView.OnItemFocusedListener {
    
    // - Members -----------------------------------------------------------------------------------
    
    public static final int CYCLE_TIME = 7500;
    
    /**
     * Built once in onCreate and shared by every indicator view. It is square at
     * getIndicatorSize() on both sides, and subclasses adjust it in setupIndicatorParams.
     */
    protected LinearLayout.LayoutParams mIndicatorLayoutParams;
    
    private static final String TAG = "AbsFeaturedImagesFragment";
    
    private int mColorIndicatorOn;
    private int mColorIndicatorOff;
    
    
    // - Basic / lifecycle stuff -------------------------------------------------------------------
    
    /**
     * Trigger a reload of the data in the featured image loader.
     */
    public void reloadFragment() {
        // Discards any current results under loader id 0 and starts a new FeaturedImageTaskLoader.
        getLoaderManager().restartLoader(0, null, this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before any view exists, so getIndicatorSize() and setupIndicatorParams() must not
        // depend on the fragment's views.
        mIndicatorLayoutParams = new LinearLayout.LayoutParams(getIndicatorSize(), getIndicatorSize());
        setupIndicatorParams(mIndicatorLayoutParams);
        
        mColorIndicatorOn = getResources().getColor(R.color.featured_images_indicator_on);
        mColorIndicatorOff = getResources().getColor(R.color.featured_images_indicator_off);
    }
    
    
    // - Indicator stuff ---------------------------------------------------------------------------
    
    /**
     * Sets the ON indicator *relative* to this ViewPager
     * 
     * @param position of indicator to enable
     */
    protected void setActiveIndicator(int position) {
        // Loops up to getNumIndicators(), not the child count. Missing children are skipped, and a
        // position outside the range turns every indicator off.
        for (int x = 0; x < getNumIndicators(); x++) {
            View indicator = getIndicatorGroup().getChildAt(x);
            if (indicator != null) {
                if (x == position) {
                    indicator.setBackgroundColor(mColorIndicatorOn);
                } else {
                    indicator.setBackgroundColor(mColorIndicatorOff);
                }
                indicator.invalidate();
            }
        }
    }
    
    protected void setupIndicators() {
        // Clearing first keeps repeated calls from stacking extra indicators.
        getIndicatorGroup().removeAllViews();
        
        for (int x = 0; x < getNumIndicators(); x++) {
            View newIndicator = new View(getActivity());
            // The first indicator starts on, matching page 0.
            if (x == 0) {
                newIndicator.setBackgroundColor(getResources().getColor(R.color.featured_images_indicator_on));
            } else {
                newIndicator.setBackgroundColor(getResources().getColor(R.color.featured_images_indicator_off));
            }
            
            getIndicatorGroup().addView(newIndicator, mIndicatorLayoutParams);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Noop
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Noop
    }


    // - Image Data Loader stuff -------------------------------------------------------------------

    @Override
    public Loader<List<FeaturedImage>> onCreateLoader(int id, Bundle args) {
        return new FeaturedImageTaskLoader(getActivity());
    }
    
    @Override
    public void onLoaderReset(Loader<List<FeaturedImage>> loader) {
        // Subclass cleanup runs before the indicators are removed.
        onFragmentReset();
        getIndicatorGroup().removeAllViews();
    }
    
    /**
     * Static, so the loader holds no implicit reference to the fragment and it can outlive the
     * fragment instance.
     */
    static class FeaturedImageTaskLoader extends FunimationGenericLoader<List<FeaturedImage>> {
        public FeaturedImageTaskLoader(Context context) {
            super(context, null);
        }

        @Override
        public List<FeaturedImage> loadInBackground() {
            return FunimationApplication.getApi().getFeaturedImages();
        }
    }


    /**
     * method for children to start cycling through images.
     */
    public abstract void startCycling();

    /**
     * method for children to stop cycling through images.
     */
    public abstract void stopCycling();

    /**
     * Children have to override this method and setup their IndicatorLayoutParams. -or- If an
     * indicator size is not required you can simply leave this method blank.
     */
    public abstract void setupIndicatorParams(LinearLayout.LayoutParams params);

    /**
     * Method for children to tell AbsFeaturedImagesFragment what size to make indicator images.
     */
    public abstract int getIndicatorSize();

    /**
     * Method for children to tell AbsFeaturedImagesFragment how many indicator dots to show.
     */
    public abstract int getNumIndicators();

    /**
     * Method for children to tell AbsFeaturedImagesFragment where to place indicator elements.
     */
    public abstract ViewGroup getIndicatorGroup();

    /**
     * Method for children to clean up their elements when the fragment gets reset. -or- If no extra
     * clean up is required you can simply leave this method blank.
     */
    public abstract void onFragmentReset();

}
