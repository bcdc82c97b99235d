/*
 * Hosts a NinjaMenu view, wires six navigation buttons, and defers most navigation until the
 * menu's hide animation finishes. A click stores a NinjaMenuFragmentAction in mPendingAction and
 * asks for a close. If the menu is open, it closes after a short post; if it is not, mDelayedClose
 * makes onMenuShown close it once it is shown. onMenuHidden runs the stored action once and clears
 * it. Each animation callback is forwarded to the hosting activity when that activity implements
 * NinjaMenuAnimationListener. On first run, the tutorial starts when the menu reports ready.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FeaturedImagesActivity;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.FunimationCrossPromoActivity;
import com.dorvofen.funimation.android.activity.ScheduleStreamingActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.VideosActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.views.NinjaMenu;
import com.dorvofen.funimation.android.views.NinjaMenu.NinjaMenuAnimationListener;
import com.dorvofen.phunpromo.CrossPromoConfig;
import com.dorvofen.phunpromo.CrossPromoIntent;

public final class NinjaMenuFragment extends Fragment implements NinjaMenuAnimationListener {
	private static final String TAG = "NinjaMenuFragment";
	
	/**
	 * Delay in milliseconds passed to postDelayed before closeTear runs.
	 */
	private static final int NINJA_MENU_CLOSE_DELAY = 100;

	/**
	 * Work held back until the menu reports it has fully hidden.
	 */
	public static interface NinjaMenuFragmentAction {
		public void onAction();
	}
	
	/**
	 * Set when a close is asked for while the menu is not open. onMenuShown consumes it once and
	 * resets it.
	 */
	private boolean mDelayedClose;
	/**
	 * Holds a single action: a second click before the menu hides replaces the first, so only the
	 * last one fires.
	 */
	private NinjaMenuFragmentAction mPendingAction;
	private NinjaMenu mNinjaMenu;

	public NinjaMenuFragment() {
		;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast assumes the layout's root element is a NinjaMenu.
		mNinjaMenu = (NinjaMenu)inflater.inflate(R.layout.fragment_ninja_menu, container, false);

		// set listener for animation callbacks
		mNinjaMenu.setListener(this);

		final Button buttonNavHome = (Button) mNinjaMenu.findViewById(R.id.nav_home);
		final Button buttonNavShows = (Button) mNinjaMenu.findViewById(R.id.nav_shows);
		final Button buttonNavVideos = (Button) mNinjaMenu.findViewById(R.id.nav_videos);
		final Button buttonNavNews = (Button) mNinjaMenu.findViewById(R.id.nav_news);
		final Button buttonNavSchedules = (Button) mNinjaMenu.findViewById(R.id.nav_schedules);
		final Button buttonNavSettings = (Button) mNinjaMenu.findViewById(R.id.nav_settings);
		
        // Matches the end of the activity name relative to the app package, so at most one button
        // is disabled. Only ScheduleActivity disables the schedule button here.
        String currentActivityName = getActivity().getLocalClassName();
        if (currentActivityName.endsWith("activity.FeaturedImagesActivity")) {
			disableButton(buttonNavHome);
        } else if (currentActivityName.endsWith("activity.ShowsActivity")) {
			disableButton(buttonNavShows);
        } else if (currentActivityName.endsWith("activity.NewsActivity")) {
			disableButton(buttonNavNews);
        } else if (currentActivityName.endsWith("activity.ScheduleActivity")) {
			disableButton(buttonNavSchedules);
        } else if (currentActivityName.endsWith("activity.VideosActivity")) {
			disableButton(buttonNavVideos);
        }
        
		buttonNavHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent is built inside the action, so the activity starts from onMenuHidden
				// after the tear has closed, not at the moment of the click.
				closeWithPendingAction(new NinjaMenuFragmentAction() {					
					@Override
					public void onAction() {
						Intent i = new Intent(getActivity(), FeaturedImagesActivity.class);
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        getActivity().startActivity(i);						
					}
				});
			}
		});
		
		buttonNavShows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWithPendingAction(new NinjaMenuFragmentAction() {
					@Override
					public void onAction() {
						Intent i = new Intent(getActivity(), ShowsActivity.class);
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(i);
					}
				});
			}
		});

		buttonNavVideos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWithPendingAction(new NinjaMenuFragmentAction() {
					@Override
					public void onAction() {
						Intent i = new Intent(getActivity(), VideosActivity.class);
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(i);
					}
				});
			}
		});
		
		buttonNavNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // News does not go through closeWithPendingAction. It starts at once through the
                // fragment, without waiting for the menu to close.
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("url", "http://www.streaming.example/blog");
                i.putExtra("title", getString(R.string.actionbar_title_news));
                startActivity(i);
			}
		});
		
		buttonNavSchedules.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWithPendingAction(new NinjaMenuFragmentAction() {
					@Override
					public void onAction() {
						Intent i = new Intent(getActivity(), ScheduleStreamingActivity.class);
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(i);
					}
				});
			}
		});
		
		buttonNavSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWithPendingAction(new NinjaMenuFragmentAction() {
					@Override
					public void onAction() {
						try {
							// If the hosting activity is not a FunimationActivity, the cast
							// throws, and the catch below logs the error so nothing starts.
							CrossPromoConfig config = ((FunimationActivity)getActivity()).createCrossPromoConfig();
				            config.showStartingScreen(CrossPromoConfig.StartingScreen.SETTINGS, true);
				            
				            config.showTabletByDP(352, 520, Color.DKGRAY, 3);
				            CrossPromoIntent intent = new CrossPromoIntent(getActivity(), config);
				            // setClass points the cross-promo intent at the app's own cross-promo
				            // activity, while the config travels with the intent.
				            intent.setClass(getActivity(), FunimationCrossPromoActivity.class);
				            startActivity(intent);
				        } catch (Exception e) {
				        	Log.e(TAG, "Exception occured when showing settings", e);
				        }						
					}
				});
			}
		});

		return mNinjaMenu;
	}

	/**
	 * Unlike stopTutorial, this has no null check, so it must not be called before onCreateView.
	 */
	public void startTutorial() {
		mNinjaMenu.startTutorial();
	}
	
	public void stopTutorial() {
		// Acts only on first run. The null check allows calls before the view exists.
		if (FunimationApplication.getInstance().isFirstRun()) {
			if (mNinjaMenu != null) {
				mNinjaMenu.stopTutorialAnimation();
			}
		}
	}
	
	private void disableButton(Button button) {
		button.setEnabled(false);
	}
	
	/**
	 * Always records the action first, so either close path ends in onMenuHidden running it.
	 */
	public void closeWithPendingAction(NinjaMenuFragmentAction action) {
		Log.v(TAG, "closeWithPendingAction");
		mPendingAction = action;
		if (mNinjaMenu.isOpen()) {
			closeWithDelay();
		} else {
			mDelayedClose = true;
		}
	}
	
	public boolean isOpen() {
		return mNinjaMenu.isOpen();
	}
	
	public void open() {
		mNinjaMenu.openTear();
	}
	
	public void closeImmediately() {
		mNinjaMenu.closeTear();
	}

	/**
	 * Posts closeTear to the menu view's message queue after NINJA_MENU_CLOSE_DELAY ms; the method
	 * itself returns at once.
	 */
	public void closeWithDelay() {
		mNinjaMenu.postDelayed(new Runnable() {
			public void run() {
				Log.v(TAG, "delay finished.");
				mNinjaMenu.closeTear();
			}
		}, NINJA_MENU_CLOSE_DELAY);
	}

	@Override
	public void onMenuShown() {
		Log.v(TAG, "onMenuShown");
		// Completes a close that was asked for while the menu was still opening.
		if (mDelayedClose) {
			Log.d(TAG, "closing menu after shown.");
			mDelayedClose = false;
			closeWithDelay();
		}

		try {
        	// Forwarding is optional. getActivity can be null once the fragment is detached, and a
        	// host that does not implement the listener throws a ClassCastException, which is
        	// swallowed.
        	NinjaMenuAnimationListener listener = (NinjaMenuAnimationListener)getActivity();
        	
        	if (listener != null) {
        		listener.onMenuShown();
        	}
        	
        } catch (ClassCastException e) {
		}
	}

	@Override
	public void onMenuHidden() {
		Log.v(TAG, "onMenuHidden");
		// The action runs before the activity is notified and is cleared afterwards, so each
		// stored action fires at most once.
		if (mPendingAction != null) {
			Log.v(TAG, "firing pending action");
			mPendingAction.onAction();
			mPendingAction = null;
		}

		try {
        	NinjaMenuAnimationListener listener = (NinjaMenuAnimationListener)getActivity();
        	
        	if (listener != null) {
        		listener.onMenuHidden();
        	}
        	
        } catch (ClassCastException e) {
		}
	}

	@Override
	public void onMenuHiding() {
		try {
        	NinjaMenuAnimationListener listener = (NinjaMenuAnimationListener)getActivity();
        	
        	if (listener != null) {
        		listener.onMenuHiding();
        	}
        	
        } catch (ClassCastException e) {
		}
	}

	@Override
	public void onMenuStarted() {
		try {
        	NinjaMenuAnimationListener listener = (NinjaMenuAnimationListener)getActivity();
        	
        	if (listener != null) {
        		listener.onMenuStarted();
        	}
        	
        } catch (ClassCastException e) {
		}
	}
	
	@Override
	public void onMenuReady() {
		Log.d(TAG, "onMenuReady");
		// The tutorial starts automatically only on the app's first run. startTutorial lets
		// callers start it at other times.
		if(FunimationApplication.getInstance().isFirstRun()) {
			mNinjaMenu.startTutorial();
		}
	}
}
