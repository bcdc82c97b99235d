/*
 * Shows a filter panel for either the show list or a video list. It reads the current rating,
 * genre, language and quality settings from the application object and the API, lets the user
 * change each one through a SpinnerDialogFragment picker, and writes them back only when
 * saveFilters runs. The mode argument decides which settings are read and written and which rows
 * are visible. Picker choices are kept as indexes into the string arrays loaded in onCreateView,
 * so saveFilters depends on onCreateView having run first. Each choice, and the final save, also
 * sends analytics events, and saveFilters ends by notifying the listener and dismissing.
 */
package com.dorvofen.funimation.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.api.FunimationAPI.Quality;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;
import com.dorvofen.pocketshare.PocketShareSession.Bucket;

import java.util.HashMap;

public class FilterDialogFragment extends DialogFragment {

	/**
	 * Callback fired by saveFilters after the new values are stored and before dismiss, so the
	 * host can reload with the new filters.
	 */
	public interface FilterChangedListener {
		public void onFiltersChanged();
	}

	private static final String TAG = "FilterDialogFragment";
	/**
	 * Argument key for the int mode; with no arguments or no such key, getFilterMode yields
	 * EXTRA_MODE_SHOWS (0).
	 */
	public static final String EXTRA_MODE = "filter_mode";
	public static final String EXTRA_FILTER_RATING = "filter_rating";
	public static final String EXTRA_FILTER_GENRE = "filter_genre";
	public static final String EXTRA_FILTER_LANGUAGE = "filter_lang";
	public static final String EXTRA_FILTER_SHOW = "filter_show_list";
	public static final String EXTRA_TITLE = "title";

	public static final int EXTRA_MODE_SHOWS = 0;
	public static final int EXTRA_MODE_VIDEOS = 1;

	/**
	 * Modes at or above this value (clips 300, trailers 400) hide the language row in
	 * onCreateView, while videos (1) keeps it.
	 */
	public static final int EXTRA_MODE_CLIPS = 300;
	public static final int EXTRA_MODE_TRAILERS = 400;

	public static final String EXTRA_FILTER_QUALITY_HD_ONLY = "filter_hd_only";
	public static final String EXTRA_FILTER_VIDEO_QUALITY = "filter_quality";

	/**
	 * These three labels must match entries of R.array.video_qualities case-insensitively, because
	 * they are how the Quality enum is turned into a picker index and back again.
	 */
	private static final String QUALITY_ALL = "All";
	private static final String QUALITY_SD = "SD Quality";
	private static final String QUALITY_HD = "HD Quality";

	private static final String TAG_SPINNER_DIALOG = "spinner_dialog";

	public static final int FILTER_ALL_SHOWS = 0;
	public static final int FILTER_MY_SHOWS = 1;
	public static final int FILTER_MOST_RECENT = 3;
	public static final int FILTER_MOST_POPULAR = 4;

	private TextView mTextViewLanguage;
	private TextView mTextViewGenre;
	private TextView mTextViewRating;

	private LinearLayout mLinearLayoutVideoQuality;
	private TextView mTextViewVideoQuality;
	private TextView mTextViewShowsHDOnly;

	private TextView mTextViewTitle;
	private TextView mTextViewDone;
	private LinearLayout mLinearLayoutLanguage;
	private LinearLayout mLinearLayoutTitle;

	private String[] mPossibleRatings;
	private String[] mPossibleGenres;
	private String[] mPossibleLanguages;
	private String[] mPossibleVideoQualities;

	/**
	 * Indexes into the matching mPossible* arrays; they start at 0 and stay there when a stored
	 * value matches no array entry.
	 */
	private int mUserLanguage;
	private int mUserQuality;

	protected int mUserRating = 0;
	protected int mUserGenre = 0;

	private FilterChangedListener mListener;

	/**
	 * Pending HD-only choice for shows mode; the fake checkbox toggles it, saveFilters stores it,
	 * and it is forced false for non-subscribers.
	 */
	protected boolean mUserHDOnly = false;

	public FilterDialogFragment() {
		super();
		// setStyle has to run before the dialog is created, so it is called in the constructor.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DetailsDialogFragment);
	}

	public void setListener(FilterChangedListener listener) {
		mListener = listener;
	}

	protected int mSelectedUserRating = 0;
	protected int mSelectedUserGenre = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_filter_dialogfragment,
				null, false);

		mTextViewRating = (TextView) v.findViewById(R.id.textViewTVRating);
		mTextViewGenre = (TextView) v.findViewById(R.id.textViewGenre);
		mTextViewLanguage = (TextView) v.findViewById(R.id.textViewLanguage);

		mLinearLayoutLanguage = (LinearLayout) v
				.findViewById(R.id.linearLayoutLanguage);

		// Clips and trailers (mode >= 300) have no language filter, so both the label and its row
		// are removed.
		if (getFilterMode() >= EXTRA_MODE_CLIPS) {
			mTextViewLanguage.setVisibility(View.GONE);
			mLinearLayoutLanguage.setVisibility(View.GONE);
		}

		mLinearLayoutVideoQuality = (LinearLayout) v
				.findViewById(R.id.linearLayoutVideoQuality);
		mTextViewVideoQuality = (TextView) v
				.findViewById(R.id.textViewVideoQuality);

		mTextViewShowsHDOnly = (TextView) v.findViewById(R.id.textViewHDOnly);

		mTextViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
		mTextViewDone = (TextView) v.findViewById(R.id.textViewDone);
		mLinearLayoutTitle = (LinearLayout) v
				.findViewById(R.id.linearLayoutTitle);

		// getDialog() is null when the fragment is embedded in a layout rather than shown as a
		// dialog; the Done button is wired only in dialog form, so an embedded host has to call
		// saveFilters itself.
		if (getDialog() != null) {
			// we are in a popup window, enable the popup title and done button
			mLinearLayoutTitle.setVisibility(View.VISIBLE);

			mTextViewDone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveFilters();
				}

			});

			if (getArguments() != null
					&& getArguments().containsKey(EXTRA_TITLE)) {
				mTextViewTitle.setText(getArguments().getString(EXTRA_TITLE));
			}
		}

		// These arrays are the index space for every m*User* field, and the pickers are fed the
		// same array resources, so a picker position maps straight to an entry here.
		mPossibleRatings = getResources().getStringArray(R.array.ratings);
		mPossibleGenres = getResources().getStringArray(R.array.genres);
		mPossibleLanguages = getResources().getStringArray(R.array.languages);
		mPossibleVideoQualities = getResources().getStringArray(
				R.array.video_qualities);

		String prefRating;
		String prefGenre;
		String prefLanguage = null;
		// Defaults for shows mode: prefLanguage stays null, which equalsIgnoreCase never matches,
		// so mUserLanguage keeps 0.
		boolean prefQualityHDOnly = true;
		String prefVideoQualityString = "";

		// Any unknown mode value falls into the shows branch through default.
		switch (getFilterMode()) {
		case EXTRA_MODE_CLIPS:
		case EXTRA_MODE_VIDEOS:
		case EXTRA_MODE_TRAILERS:

			// Video modes read the video setting set, including language, from the application
			// object.
			prefRating = ((FunimationApplication) getActivity()
					.getApplicationContext()).getFilterVideosMaturity();
			prefGenre = ((FunimationApplication) getActivity()
					.getApplicationContext()).getFilterVideosGenre();
			prefLanguage = ((FunimationApplication) getActivity()
					.getApplicationContext()).getFilterVideosLanguage();

			Quality prefVideoQuality = FunimationApplication.getApi()
					.getUserVideoQuality();
			// Example: Quality.HD becomes "HD Quality", and any value other than ALL or HD becomes
			// "SD Quality", which saveFilters maps back to SD.
			switch (prefVideoQuality) {
			case ALL:
				prefVideoQualityString = QUALITY_ALL;
				break;
			case HD:
				prefVideoQualityString = QUALITY_HD;
				break;
			default:
				prefVideoQualityString = QUALITY_SD;
				break;
			}

			mLinearLayoutVideoQuality.setVisibility(View.VISIBLE);

			((FunimationActivity) getActivity()).getPocketShareSession()
					.pageEvent(Bucket.ENGAGE, "Videos Filter");
			PwAnalyticsModule.addEvent(getActivity(),
					getString(R.string.analytics_bucket_engage_me),
					"Videos Filter");
			break;
		case EXTRA_MODE_SHOWS:
		default:
			prefRating = ((FunimationApplication) getActivity()
					.getApplicationContext()).getFilterShowMaturity();
			prefGenre = ((FunimationApplication) getActivity()
					.getApplicationContext()).getFilterShowGenre();
			
			prefQualityHDOnly = FunimationApplication.getApi().shouldShowHDShowsOnly();

			// Shows mode hides the language row and shows the HD-only checkbox instead.
			mLinearLayoutLanguage.setVisibility(View.GONE);
			mTextViewShowsHDOnly.setVisibility(View.VISIBLE);

			((FunimationActivity) getActivity()).getPocketShareSession()
					.pageEvent(Bucket.ENGAGE, "Shows Filter");
			PwAnalyticsModule.addEvent(getActivity(),
					getString(R.string.analytics_bucket_engage_me),
					"Shows Filter");
			break;
		}

		mTextViewRating.setText(prefRating);
		// A linear, case-insensitive search turns the stored label into a picker index. The first
		// match wins, and the label is shown as stored even when nothing matches.
		for (int x = 0; x < mPossibleRatings.length; ++x) {
			if (mPossibleRatings[x].equalsIgnoreCase(prefRating)) {
				mUserRating = x;
				break;
			}
		}

		mTextViewGenre.setText(prefGenre);
		for (int x = 0; x < mPossibleGenres.length; ++x) {
			if (mPossibleGenres[x].equalsIgnoreCase(prefGenre)) {
				mUserGenre = x;
				break;
			}
		}

		mTextViewLanguage.setText(prefLanguage);
		for (int x = 0; x < mPossibleLanguages.length; ++x) {
			if (mPossibleLanguages[x].equalsIgnoreCase(prefLanguage)) {
				mUserLanguage = x;
				break;
			}
		}

		mTextViewVideoQuality.setText(prefVideoQualityString);
		for (int x = 0; x < mPossibleVideoQualities.length; ++x) {
			if (mPossibleVideoQualities[x]
					.equalsIgnoreCase(prefVideoQualityString)) {
				mUserQuality = x;
				break;
			}
		}

		// The checkbox is drawn from the loaded value before any click can toggle it.
		mUserHDOnly = prefQualityHDOnly;
		setupHDFakeCheckbox(mUserHDOnly);

		mTextViewShowsHDOnly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the local flag and its icon change here; the API setting is written in
				// saveFilters. Analytics fire only when the box is checked, not when it is
				// unchecked.
				mUserHDOnly = !mUserHDOnly;

				if (mUserHDOnly) {
					((FunimationActivity) getActivity()).getPocketShareSession()
							.pageEvent(Bucket.ENGAGE, "Checked HD Shows Only");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(
							FilterDialogFragment.this
									.getString(R.string.analytics_event_filters),
							"Checked HD Shows Only");
					PwAnalyticsModule
							.addEventWithParameters(
									FilterDialogFragment.this.getActivity(),
									FilterDialogFragment.this
											.getString(R.string.analytics_bucket_engage_me),
									params);
				}

				setupHDFakeCheckbox(mUserHDOnly);
			}
		});

		mTextViewRating.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each picker is a new SpinnerDialogFragment shown under the same tag. A choice
				// updates the label and the index at once, but nothing is stored until
				// saveFilters.
				SpinnerDialogFragment sdf = new SpinnerDialogFragment();

				sdf.setListener(new SpinnerDialogFragment.ChoiceListener() {
					@Override
					public void onChoiceSelected(int whichButton) {
						// whichButton indexes R.array.ratings, the same array mPossibleRatings was
						// loaded from, so the label and the index stay aligned.
						mTextViewRating.setText(mPossibleRatings[whichButton]);
						mUserRating = whichButton;
						((FunimationActivity) getActivity()).getPocketShareSession()
								.pageEvent(Bucket.ENGAGE, "Videos Filter <TV Rating><" + mPossibleRatings[whichButton] + ">");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(FilterDialogFragment.this
										.getString(R.string.analytics_video_filters), "Videos Filter <TV Rating><" + mPossibleRatings[whichButton] + ">");
						PwAnalyticsModule
								.addEventWithParameters(
										FilterDialogFragment.this.getActivity(),
										FilterDialogFragment.this
												.getString(R.string.analytics_bucket_engage_me),
										params);
					}
					
				});

				sdf.setTitle(getString(R.string.filter_tv_rating));
				sdf.setItems(R.array.ratings);
				sdf.setCheckedItem(mUserRating);
				sdf.show(getFragmentManager(), TAG_SPINNER_DIALOG);
			}
		});

		mTextViewGenre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SpinnerDialogFragment sdf = new SpinnerDialogFragment();
				sdf.setListener(new SpinnerDialogFragment.ChoiceListener() {

					@Override
					public void onChoiceSelected(int whichButton) {
						mTextViewGenre.setText(mPossibleGenres[whichButton]);
						mUserGenre = whichButton;
						((FunimationActivity) getActivity()).getPocketShareSession()
								.pageEvent(Bucket.ENGAGE, "Videos Filter <Genre><" + mPossibleGenres[whichButton] + ">");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(FilterDialogFragment.this
										.getString(R.string.analytics_video_filters), "Videos Filter <Genre><" + mPossibleGenres[whichButton] + ">");
						PwAnalyticsModule
								.addEventWithParameters(
										FilterDialogFragment.this.getActivity(),
										FilterDialogFragment.this
												.getString(R.string.analytics_bucket_engage_me),
										params);
					}
					
				});
				sdf.setTitle(getString(R.string.filter_genre));
				sdf.setItems(R.array.genres);
				sdf.setCheckedItem(mUserGenre);
				sdf.show(getFragmentManager(), TAG_SPINNER_DIALOG);
			}
		});

		mTextViewLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SpinnerDialogFragment sdf = new SpinnerDialogFragment();
				sdf.setListener(new SpinnerDialogFragment.ChoiceListener() {

					@Override
					public void onChoiceSelected(int whichButton) {
						mTextViewLanguage
								.setText(mPossibleLanguages[whichButton]);
						mUserLanguage = whichButton;
						((FunimationActivity) getActivity()).getPocketShareSession()
								.pageEvent(Bucket.ENGAGE, "Videos Filter <Language><" + mPossibleLanguages[whichButton] + ">");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(FilterDialogFragment.this
										.getString(R.string.analytics_video_filters), "Videos Filter <Language><" + mPossibleLanguages[whichButton] + ">");
						PwAnalyticsModule
								.addEventWithParameters(
										FilterDialogFragment.this.getActivity(),
										FilterDialogFragment.this
												.getString(R.string.analytics_bucket_engage_me),
										params);
					}
					
				});

				sdf.setTitle(getString(R.string.filter_language));
				sdf.setItems(R.array.languages);
				sdf.setCheckedItem(mUserLanguage);
				sdf.show(getFragmentManager(), TAG_SPINNER_DIALOG);

			}
		});

		// Picking a quality changes only the label and mUserQuality; the Quality enum is derived
		// from the label later, in saveFilters.
		mTextViewVideoQuality.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SpinnerDialogFragment sdf = new SpinnerDialogFragment();
				sdf.setListener(new SpinnerDialogFragment.ChoiceListener() {

					@Override
					public void onChoiceSelected(int whichButton) {
								   	mTextViewVideoQuality
								    .setText(mPossibleVideoQualities[whichButton]);
								    mUserQuality = whichButton;
								    ((FunimationActivity) getActivity()).getPocketShareSession()
								    		.pageEvent(Bucket.ENGAGE, "Videos Filter <Quality><" + mPossibleVideoQualities[whichButton] + ">");
								    HashMap<String, String> params = new HashMap<String, String>();
								    params.put(FilterDialogFragment.this
													.getString(R.string.analytics_video_filters), "Videos Filter <Quality><" + mPossibleVideoQualities[whichButton] + ">");
								    PwAnalyticsModule
												.addEventWithParameters(
														FilterDialogFragment.this.getActivity(),
														FilterDialogFragment.this
																.getString(R.string.analytics_bucket_engage_me),
														params);
					}
					
				});

				sdf.setTitle(getString(R.string.filter_video_quality));
				sdf.setItems(R.array.video_qualities);
				sdf.setCheckedItem(mUserQuality);
				sdf.show(getFragmentManager(), TAG_SPINNER_DIALOG);
			}});
		
			// This runs after the checkbox was drawn and the listeners were set, so it overrides
			// the loaded HD-only value: non-subscribers and devices below API 11 get false and see
			// neither the HD checkbox nor the quality row. In video modes, saveFilters then writes
			// back the quality that was loaded above.
			if (!(FunimationApplication.getApi().getUser()
					.isSubscribed()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// hide unnecessary options
				Log.d(TAG, "user is not a subscriber or device doesnt support HLS.");

				mUserHDOnly = false;
				mTextViewShowsHDOnly.setVisibility(View.GONE);
				mLinearLayoutVideoQuality.setVisibility(View.GONE);

			}

			return v;
	}

	/**
	 * Fakes a checkbox by setting the right-hand compound drawable (argument order left, top,
	 * right, bottom) to a checked or an empty image; invalidate makes a click redraw at once.
	 */
	public void setupHDFakeCheckbox(boolean prefQualityHDOnly) {
		mTextViewShowsHDOnly.setCompoundDrawablesWithIntrinsicBounds(
				null, //left
				null,
						getResources().getDrawable(prefQualityHDOnly ? R.drawable.fun003_shows_checkbox_checked
										: R.drawable.fun003_shows_checkbox_empty),
												null); //bottom

		mTextViewShowsHDOnly.invalidate();
	}

	/**
	 * getInt returns 0, which is EXTRA_MODE_SHOWS, when the key is missing, so both no arguments
	 * and no mode mean shows.
	 */
	private int getFilterMode() {
		return getArguments() != null ? getArguments().getInt(EXTRA_MODE) : EXTRA_MODE_SHOWS;
	}

	public void saveFilters() {
		// Needs onCreateView to have run, since the index fields point into arrays loaded there.
		String userRating = mPossibleRatings[mUserRating];
		String userGenre = mPossibleGenres[mUserGenre];
		String userLanguage = mPossibleLanguages[mUserLanguage];

		String userQualityStr = mPossibleVideoQualities[mUserQuality];
		Quality userQuality;
		// Reverse of the mapping in onCreateView: "All" gives ALL, "SD Quality" gives SD, and any
		// other label, such as "HD Quality", gives HD.
		if (userQualityStr.equalsIgnoreCase(QUALITY_ALL)) {
			userQuality = Quality.ALL;
		} else if (userQualityStr.equalsIgnoreCase(QUALITY_SD)) {
			userQuality = Quality.SD;
		} else {
			userQuality = Quality.HD;
		}
		
		((FunimationApplication) getActivity().getApplicationContext()).getPocketShareSession()
				.pageEvent(Bucket.ENGAGE, "filter: " + userRating);
		((FunimationApplication) getActivity().getApplicationContext()).getPocketShareSession()
				.pageEvent(Bucket.ENGAGE, "filter: " + userGenre);
		((FunimationApplication) getActivity().getApplicationContext()).getPocketShareSession()
				.pageEvent(Bucket.ENGAGE, "language: " + userLanguage);

		// Each event gets its own map because each carries a single value under the same filters
		// key.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(this.getString(R.string.analytics_event_filters), "filter: " + userRating);
		PwAnalyticsModule.addEventWithParameters(this.getActivity(),
				this.getString(R.string.analytics_bucket_engage_me), params);
		HashMap<String, String> params2 = new HashMap<String, String>();
		params2.put(this.getString(R.string.analytics_event_filters), "filter: " + userGenre);
		PwAnalyticsModule.addEventWithParameters(this.getActivity(),
				this.getString(R.string.analytics_bucket_engage_me), params2);
		HashMap<String, String> params3 = new HashMap<String, String>();
		params3.put(this.getString(R.string.analytics_event_filters), "language: " + userLanguage);
		PwAnalyticsModule.addEventWithParameters(this.getActivity(),
				this.getString(R.string.analytics_bucket_engage_me), params3);
		
		// Writes to the same setting set that onCreateView read for this mode, so reopening in
		// that mode shows the saved values.
		switch (getFilterMode()) {
		case EXTRA_MODE_CLIPS:
		case EXTRA_MODE_VIDEOS:
		case EXTRA_MODE_TRAILERS:
			((FunimationApplication) getActivity().getApplicationContext())
					.setFilterVideosGenre(userGenre);
			((FunimationApplication) getActivity().getApplicationContext())
					.setFilterVideosMaturity(userRating);
			((FunimationApplication) getActivity().getApplicationContext())
					.setFilterVideosLanguage(userLanguage);
			FunimationApplication.getApi().setUserVideoQuality(userQuality);

			((FunimationApplication) getActivity().getApplicationContext()).getPocketShareSession()
					.pageEvent(Bucket.ENGAGE, "quality: " + userQualityStr);
			HashMap<String, String> params4 = new HashMap<String, String>();
			params4.put(this.getString(R.string.analytics_video_filters), 
					"quality: " + userQualityStr);
			PwAnalyticsModule.addEventWithParameters(this.getActivity(),
					this.getString(R.string.analytics_bucket_engage_me), params4);
			break;
		case EXTRA_MODE_SHOWS:
		default:
			((FunimationApplication) getActivity().getApplicationContext())
					.setFilterShowGenre(userGenre);
			((FunimationApplication) getActivity().getApplicationContext())
					.setFilterShowMaturity(userRating);
			((FunimationApplication) getActivity().getApplicationContext())
					.setFilterShowLanguage(userLanguage);
			
			// The HD-only flag is written only in shows mode; video modes store the Quality enum
			// instead.
			FunimationApplication.getApi().setShouldShowHDShowsOnly(mUserHDOnly);

			((FunimationApplication) getActivity().getApplicationContext()).getPocketShareSession()
					.pageEvent(Bucket.ENGAGE, "quality: " + ((mUserHDOnly) ? "HD Quality Only" : "All Qualities"));
			HashMap<String, String> params5 = new HashMap<String, String>();
			params5.put(this.getString(R.string.analytics_video_filters), 
					"quality: " + ((mUserHDOnly) ? "HD Quality Only" : "All Qualities"));
			PwAnalyticsModule.addEventWithParameters(this.getActivity(),
					this.getString(R.string.analytics_bucket_engage_me), params5);
			break;
		}

		// The listener is optional; with none set, the values are still stored and the fragment
		// still dismisses.
		if (mListener != null) {
			mListener.onFiltersChanged();
		}

		this.dismiss();
	}
}
