/*
 * Shows the details of one show, picked by the "nid" intent extra. onCreate binds the views and
 * starts ShowLoader, which fetches the Show through FunimationAPI off the main thread.
 * onLoadFinished then fills in the banner, description, rating images and buttons, and stores the
 * result in mShow. mShow stays null until that load succeeds, and the click handlers, search and
 * options menu all check it first. Subscribing opens ShowSubscribeDialogFragment, whose callbacks
 * dismiss it and rebuild the menu. Unsubscribing shows a progress dialog and runs UnsubscribeTask,
 * whose onUnsubscribed callback dismisses that dialog and rebuilds the menu.
 */
package com.dorvofen.funimation.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.fragments.FunimationProgressDialog;
import com.dorvofen.funimation.android.fragments.ShowSubscribeDialogFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.tasks.UnsubscribeTask;
import com.dorvofen.funimation.android.util.FunimationGenericLoader;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.funimation.android.views.BannerimageView;
import com.dorvofen.funimation.android.views.FunimationMoreTextView;
import com.dorvofen.funimation.android.views.RetireCountdownView;
import com.dorvofen.libs.cache.PhunImageCache;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.HashMap;
import java.util.List;

/**
 * This is the Show details activity.
 */
public class ShowActivity extends FunimationActivity implements LoaderManager.LoaderCallbacks<Show>,
        View.OnClickListener, ShowSubscribeDialogFragment.ShowSubscribeListener, UnsubscribeTask.UnSubscribeListener {
    
    private static final String TAG = "ShowActivity";
    
    /**
     * Both the subscribe dialog and the unsubscribe progress dialog use this one tag, so a lookup
     * by it finds whichever of them is currently attached.
     */
    private static final String DIALOG_TAG = "dialog";
    
    public static final int SHOW_DESCRIPTION_MAX_LINES = 10;

    private FunimationMoreTextView mDescription;
    private LinearLayout mLinearLayoutButtonBar;
    private LinearLayout mLinearLayoutTrailer;
    private LinearLayout mLinearLayoutBuy;
    private LinearLayout mLayoutRatings;
    private LinearLayout mNoResultsMessage;
    private ImageView mImageViewShowBanner;
    private PhunImageCache mPIC;
    /**
     * Null until onLoadFinished receives a non-null Show; onClick, onSearchRequested and
     * onPrepareOptionsMenu do nothing show-specific while it is null.
     */
    private Show mShow;
    private ScrollView mProductInfo;
    private ProgressBar mProgressBar;
    /**
     * Set by unsubscribeDialog and dismissed in onUnsubscribed, so unsubscribeDialog must run
     * before the task can report back.
     */
    private DialogFragment mUnSubDialog;
    private TextView mTextViewEpisodes;
    private TextView mTextViewMovies;
    private TextView mTextViewClips;
    private TextView mTextViewTrailers;
    private ShowSubscribeDialogFragment mShowSubscribeFrag;
    private RetireCountdownView retireView;
    int mAlerts = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_show);
        getSupportActionBar().setTitle(R.string.actionbar_title_shows);
        mImageViewShowBanner = (ImageView) findViewById(R.id.imageViewShowBanner);
        if(mImageViewShowBanner instanceof BannerimageView){
            mImageViewShowBanner = (BannerimageView)mImageViewShowBanner;
         }
 
        mDescription = (FunimationMoreTextView) findViewById(R.id.textViewShowDescription);
        mLinearLayoutButtonBar = (LinearLayout) findViewById(R.id.linearLayoutButtonBar);
        mLinearLayoutTrailer = (LinearLayout) findViewById(R.id.linearLayoutButtonTrailer);
        mLinearLayoutBuy = (LinearLayout) findViewById(R.id.linearLayoutButtonBuy);
        mTextViewEpisodes = (TextView) findViewById(R.id.textViewEpisodes);
        mTextViewMovies = (TextView) findViewById(R.id.textViewMovies);
        mTextViewClips = (TextView) findViewById(R.id.textViewClips);
        mTextViewTrailers = (TextView) findViewById(R.id.textViewTrailers);
        mLayoutRatings = (LinearLayout)findViewById(R.id.linearLayoutMaturityRatings);
        mNoResultsMessage = (LinearLayout) findViewById(R.id.noResults);
        mProductInfo = (ScrollView) findViewById(R.id.scrollViewShowInfo);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        // hide the buttons layout
        LinearLayout linearLayoutButtons = (LinearLayout) findViewById(R.id.linearLayoutButtons);
        // The buttons row starts hidden in every case; nothing later in this class makes it
        // visible again.
        linearLayoutButtons.setVisibility(View.GONE);
        
        // add listeners
        mTextViewMovies.setOnClickListener(this);
        // The trailer and buy layouts registered here match no case in onClick, so they do nothing
        // until onLoadFinished gives them their own listeners.
        mTextViewClips.setOnClickListener(this);
        mTextViewEpisodes.setOnClickListener(this);
        mTextViewTrailers.setOnClickListener(this);
        mLinearLayoutTrailer.setOnClickListener(this);
        mLinearLayoutBuy.setOnClickListener(this);

        // get the image cache
        mPIC = PhunImageCache.getSingleton();
        
        // getShowId returns -1 when the intent has no "nid", so no loader is started in that case.
        // initLoader with id 0 reuses an existing loader after recreation and delivers its last
        // result instead of fetching again.
        if(getShowId() > -1){
            getSupportLoaderManager().initLoader(0, null, this);
        }
        
        // After the activity is recreated, the fragment manager restores the dialog under
        // DIALOG_TAG, which may also be the unsubscribe progress dialog. A subscribe dialog needs
        // the new activity instance set as its listener again.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (restored instanceof ShowSubscribeDialogFragment) {
            mShowSubscribeFrag = (ShowSubscribeDialogFragment) restored;
        }
         
        if(mShowSubscribeFrag != null){
            Log.d(TAG,"frag isnt null");
            // The listener is not kept in the fragment's arguments, so it has to be set again on
            // every new activity instance.
            mShowSubscribeFrag.setListener(this);
        }
        
        retireView = (RetireCountdownView) findViewById(R.id.retire_countdown);
        // The countdown view is shown only in the paid build and only when the layout contains it.
        if(FunimationApplication.isPaidApp() && retireView != null) {
        	retireView.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    public void onResume() {
    	super.onResume();
        if (mShow != null) {
        	// Rebuilds the menu on return so the subscribe/unsubscribe item matches the current
        	// subscription state.
        	invalidateOptionsMenu();
        }
        
        if(retireView != null) {
        	retireView.update();
        }
    }
    
    @Override
    public boolean onSearchRequested() {
    	// Returns false while no show is loaded, so no search starts. Otherwise the show nid goes
    	// along as the search's app data bundle, without an initial query and not as a global
    	// search.
    	boolean flag = false;
    	if(mShow != null) {
    		Log.d(TAG, "my search requested");
    		Bundle search = new Bundle();
    	    search.putInt("nid", mShow.getNID());
    	    startSearch(null, false, search, false);
    	    flag = true;
    	}
    	return flag;
    }
    @Override
    public Loader<Show> onCreateLoader(int loaderId, Bundle args) {
        return new ShowLoader(this, getShowId());
    }

    @Override
    public void onLoadFinished(Loader<Show> loader, Show data) {
        // The spinner is hidden on both outcomes, a loaded show or a null result.
        mProgressBar.setVisibility(View.GONE);
        
        if (data != null) {
            mProductInfo.setVisibility(View.VISIBLE);
            mShow = data;
            // The default banner is shown first, and the cache callback replaces it once the real
            // image at getBannerURL loads.
            mImageViewShowBanner.setImageResource(R.drawable.default_banner);
            mPIC.loadImage(mShow.getBannerURL(), new ThumbImageCacheCallback(mImageViewShowBanner), this);

            // The menu depends on mShow, which has only now been set.
            invalidateOptionsMenu();
            
            mTextViewEpisodes.setVisibility(mShow.hasEpisodes() ? View.VISIBLE : View.GONE);
            mTextViewClips.setVisibility(mShow.hasClips() ? View.VISIBLE : View.GONE);
            mTextViewTrailers.setVisibility(mShow.hasTrailers() ? View.VISIBLE : View.GONE);

            // if free app and unsubscribed, hide the movie link
            if(!FunimationApplication.isPaidApp() && !FunimationApplication.getApi().getUser().isSubscribed()) {
            	mTextViewMovies.setVisibility(View.GONE);
            } else {
            	mTextViewMovies.setVisibility(mShow.hasMovies() ? View.VISIBLE : View.GONE);
            }
            
            //update the actionbar title to the title of the show
    		getSupportActionBar().setTitle(mShow.getTitle());
    		
    		getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, mShow.getTitle());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_event_shows),mShow.getTitle());
            PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_bucket_engage_me),params);

            String description = mShow.getDescription();
            // logic for more / less button
            final ViewTreeObserver vto = mDescription.getViewTreeObserver(); 
            // Height, scroll and Layout are only valid after a layout pass, so the more/less check
            // runs in the first global layout callback instead of right here.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@SuppressWarnings("deprecation")
				@Override
                public void onGlobalLayout() { 

                	// When the text reaches a fifth line at its visible bottom, it is marked
                	// ellipsized, and a tap expands it.
                	if(isTooLarge(mDescription, 4)) {
                		mDescription.setEllipsized(true);
                		mDescription.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Raising the line limit to Integer.MAX_VALUE and clearing the
								// ellipsis lets the full description show.
								mDescription.setMaxLines(Integer.MAX_VALUE);
								mDescription.setEllipsized(false);
								mDescription.setEllipsize(null);
								
							}
                		});
                	}
                	
                	// only needed for the first layout
                	mDescription.getViewTreeObserver().removeGlobalOnLayoutListener (this);
                } 
            }); 
            
            // The listener is registered before the text is set, so the layout pass that this text
            // triggers is the one it measures.
            mDescription.setText(Html.fromHtml(description));
            // set the rating images
            mLayoutRatings.removeAllViews();
            List<String> ratings = mShow.getMaturityRatings();
            if (ratings != null) {
	            // Comparisons ignore case. A rating that matches none of these six constants adds
	            // no image.
	            for (String rating:ratings) {
	            	
	                if(rating.equalsIgnoreCase(Show.RATING_TV_14)) {
	                	addRatingImage(R.drawable.fun003_shows_rating_tv14);
	                } else if(rating.equalsIgnoreCase(Show.RATING_TV_PG)) {
	                    addRatingImage(R.drawable.fun003_shows_rating_tvpg);
	                } else if(rating.equalsIgnoreCase(Show.RATING_TV_MA)) {
	                    addRatingImage(R.drawable.fun003_shows_rating_tvma);
	                } else if(rating.equalsIgnoreCase(Show.RATING_PG_13)) {
	                    addRatingImage(R.drawable.fun003_shows_rating_pg13);
	                } else if(rating.equalsIgnoreCase(Show.RATING_R)) {
	                    addRatingImage(R.drawable.fun003_shows_rating_r);
	                } else if(rating.equalsIgnoreCase(Show.RATING_PG)) {
	                	addRatingImage(R.drawable.fun003_shows_rating_pg);
	                }
	            }
            }
            
            // The not-rated image appears only when the list is null or empty. A list that holds
            // only unrecognised ratings therefore shows no rating image at all.
            if (ratings == null || ratings.size() == 0) {
            	addRatingImage(R.drawable.fun003_shows_rating_nr);
            }
            
            // logic for trailer button 
            if(mShow.hasTrailer()) {
            	mLinearLayoutTrailer.setVisibility(View.VISIBLE);
                // Copied into a final local so the anonymous listener can capture it.
                final int trailerNID = mShow.getTrailerNID();

	        	// This replaces the activity-wide listener set on this layout in onCreate.
	        	mLinearLayoutTrailer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowActivity.this, VideoPlayerActivity.class);
						intent.putExtra("is_tablet", isTablet());
						intent.putExtra("nid", trailerNID);
						startActivity(intent);
					}
				});
            } else {
            	mLinearLayoutTrailer.setVisibility(View.GONE);
            }

            if(!mShow.hasBuyLink()) {
            	mLinearLayoutBuy.setVisibility(View.GONE);
            } else {
            	
                // set buy button weight and 5dp left margin
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mLinearLayoutBuy.getLayoutParams();
                // The buy button gets a layout weight of 1 and a left margin of 5dp. The converted
                // pixel value is truncated to an int before it is applied as the margin.
                llp.weight = 1.0f;
                float leftMargin = getDPAsPx(5.0f);
                llp.setMargins((int)leftMargin, 0, 0, 0);
            	mLinearLayoutBuy.setLayoutParams(llp);                
                
                // The link is captured once here. The title is read from mShow when the button is
                // clicked.
                final String buyURL = mShow.getBuyLink();
            	mLinearLayoutBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FunimationApplication)getApplication()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.SHOP, "rightstuf");
						PwAnalyticsModule.addEvent(getApplication(), getString(R.string.analytics_bucket_shop), "rightstuf");
						Intent intent = new Intent(ShowActivity.this, WebActivity.class);
						intent.putExtra("url", buyURL);
						intent.putExtra("title", mShow.getTitle());
						startActivity(intent);
					}
            	});

            }
            
            // The whole bar is hidden only when there is no trailer and the UPC is null. The buy
            // link plays no part in this check.
            if (!mShow.hasTrailer() && mShow.getUPC() == null )
                mLinearLayoutButtonBar.setVisibility(View.GONE);
           
        } else {
            // A null result hides the info pane and shows the empty-state message.
            mProductInfo.setVisibility(View.GONE);
            mNoResultsMessage.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Images are appended in the order called, so they follow the order of the ratings list.
     */
    private void addRatingImage(int id) {
        ImageView image = new ImageView(this);
        image.setImageResource(id);
        mLayoutRatings.addView(image);
    }
    
    /**
     * getLineForVertical gives the zero-based line at the bottom visible pixel, scroll included.
     * With newlines = 4 and six visible lines, lastLine is 5, and 5 >= 4 returns true. A text of
     * exactly four lines gives 3 and returns false.
     */
    private boolean isTooLarge(TextView text, int newlines) { 
        // the text might be scrolled, so we check it 
        int actualHeight=text.getHeight(); 
        int scroll = text.getScrollY(); 
        Layout layout=text.getLayout(); 
        int lastLine=layout.getLineForVertical(scroll+actualHeight); 
        if(lastLine >= newlines) { 
            return true; 
        } 
        return false; 
    }
    
    @Override
    public void onLoaderReset(Loader<Show> loader) {
    }
    
    /**
     * Returns -1 when there is no intent or it has no "nid" extra; callers treat -1 as "no show".
     */
    private int getShowId() {
        int id;
        
        if(getIntent() != null && getIntent().hasExtra("nid")) {
        	id = getIntent().getIntExtra("nid", -1);
        } else {
        	id = -1;
        }
        return id;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the show has loaded.
        if(mShow != null){
            Intent intent = null;
            
            switch (v.getId()) {
                case R.id.textViewEpisodes:
                    intent = new Intent(this, EpisodesActivity.class);
                    getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Funimation Show Episodes");
                    PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "Funimation Show Episodes");
                    break;
                case R.id.textViewMovies:
                    intent = new Intent(this, MoviesActivity.class);
                    getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Funimation Show Movies");
                    PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "Funimation Show Movies");
                    break;
                case R.id.textViewClips:
                    intent = new Intent(this, ClipsActivity.class);
                    getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Funimation Show Clips");
                    PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "Funimation Show Clips");
                    break;
                case R.id.textViewTrailers:
                    intent = new Intent(this, TrailersActivity.class);
                    getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Funimation Show Trailers");
                    PwAnalyticsModule.addEvent(this, getString(R.string.analytics_bucket_engage_me), "Funimation Show Trailers");
                    break;
            }
            
            // Stays null for any view id without a case, such as the trailer and buy layouts, so
            // nothing starts for those.
            if(intent != null){
                // The child screen gets the nid from the launching intent, not from
                // mShow.getNID().
                intent.putExtra("nid", getShowId());
                intent.putExtra("title", mShow.getTitle());
                startActivity(intent);
            }
        }
        
    }

    private void notifyAddToMyShows(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle b = new Bundle();
        // The dialog receives the loaded show as a Parcelable argument, so this needs mShow to be
        // set.
        b.putParcelable("show", mShow);
        mShowSubscribeFrag = new ShowSubscribeDialogFragment();
        mShowSubscribeFrag.setArguments(b);
        mShowSubscribeFrag.setListener(this);
        // show() commits the transaction and attaches the dialog under DIALOG_TAG.
        mShowSubscribeFrag.show(ft, DIALOG_TAG);
        
    }

    private void unsubscribeDialog(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG );
        
        // Any dialog already under the tag is removed in the same transaction, so the progress
        // dialog takes its place.
        if (prev != null) {
            ft.remove(prev);
        }
        
        mUnSubDialog = FunimationProgressDialog.getInstance(getString(R.string.unsubscribing));
        // It cannot be cancelled, so it stays up until onUnsubscribed dismisses it.
        mUnSubDialog.setCancelable(false);
        mUnSubDialog.show(ft, DIALOG_TAG);
    }
    
    private void dismissShowSubscribeFrag(){
        // Looks the dialog up by tag instead of trusting the field, so after recreation it gets
        // the instance that is actually attached.
        mShowSubscribeFrag = (ShowSubscribeDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        mShowSubscribeFrag.dismiss();
        
    }
    @Override
    public void onDialogCancel() {
        Log.d(TAG,"onDialogCancel");
        // The dialog is dismissed and the menu rebuilt, the same as on a finished subscribe.
        dismissShowSubscribeFrag();
        invalidateOptionsMenu();
    }

    @Override
    public void onDialogFinishedSubscribe() {
        Log.d(TAG,"onDialogFinished");
        dismissShowSubscribeFrag();
        invalidateOptionsMenu();
    }

    @Override
    public void onUnsubscribed() {
        Log.d(TAG,"onUnsubscribed");
        // Closes the progress dialog opened by unsubscribeDialog, then refreshes the menu so
        // Subscribe shows again.
        mUnSubDialog.dismiss();
        invalidateOptionsMenu();
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.show_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean flag = false;
        
        // Both items are hidden first, so at most one of them becomes visible below.
        menu.findItem(R.id.subscribe).setVisible(false);
        menu.findItem(R.id.unsubscribe).setVisible(false);
        
        //if you are anon you can't get show options
        if(!FunimationApplication.getApi().getUser().isAnonymous() && mShow != null){
            flag = true;
            // Shows Unsubscribe when the API reports a subscription to this nid, and Subscribe
            // otherwise.
            if(FunimationApplication.getApi().isSubscribedToShow(mShow.getNID()))
                menu.findItem(R.id.unsubscribe).setVisible(true);
            else
            	menu.findItem(R.id.subscribe).setVisible(true);
        }else{
            flag = super.onPrepareOptionsMenu(menu);
        }
        
        return flag;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean flag = false;
		Log.d(TAG, "onOptionsItemSelected");
		
		// Subscribe and unsubscribe are handled here; every other item goes to the superclass.
		switch(item.getItemId()) {
		
		case R.id.subscribe:
			flag = true;
			notifyAddToMyShows();
			break;
        case R.id.unsubscribe:
        	flag = true;
        	unsubscribeFromShow();
            break;
		default:
			flag = super.onOptionsItemSelected(item);
		
		}
		
		return flag;
	}
	
	private void unsubscribeFromShow() {
		
        // The progress dialog is shown before the task starts, so mUnSubDialog is set by the time
        // onUnsubscribed runs.
        unsubscribeDialog();
        Bundle b = new Bundle();
        b.putInt("logout", 2);
        b.putInt("shownid", mShow.getNID());
        b.putBoolean("autoremoveshow", true);
        int[] sids = new int[1];
        sids[0] = mShow.getNID();
        // This reuses the "shownid" key, so the int put earlier is replaced and the bundle carries
        // the one-element array.
        b.putIntArray("shownid", sids);
        
        // The task gets this activity, which implements its UnSubscribeListener.
        UnsubscribeTask u = new UnsubscribeTask(this);
        u.execute(b);
        
    }

	
    /**
     * Static nested, so it holds no implicit reference to the activity across configuration
     * changes.
     */
    static class ShowLoader extends FunimationGenericLoader<Show> {
        private static final String TAG = "ShowsLoader";
        private int mId = 0;
        
        public ShowLoader(Context context, int id) {
            super(context, null);
            mId = id;
        }

        @Override
        public Show loadInBackground() {
            Log.d(TAG, "loadInBackground " +mId);
            // Uses the application context, not the loader's context, to get the API instance,
            // then fetches the show by the id given at construction.
            return FunimationAPI.getInstance(getContext().getApplicationContext()).getShowById(mId);
        }

    }  
}
