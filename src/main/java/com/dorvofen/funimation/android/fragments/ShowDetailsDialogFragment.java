package com.dorvofen.funimation.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.views.FunimationMoreTextView;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class ShowDetailsDialogFragment is used to display information about a given show.
 */
public class ShowDetailsDialogFragment extends DialogFragment {

    /**
     * The mode picks the layout. Show details adds stars, maturity ratings and genres; product
     * details shows only the description.
     */
    public static final String EXTRA_MODE = "mode";
    public static final int EXTRA_MODE_SHOW_DETAILS = 0;
    public static final int EXTRA_MODE_PRODUCT_DETAILS = 1;

    public static final String EXTRA_SHOW_TITLE = "show_title";
    public static final String EXTRA_SHOW_DESCRIPTION = "show_description";
    public static final String EXTRA_SHOW_STARS = "show_stars";
    public static final String EXTRA_SHOW_RATINGS = "show_ratings";
    public static final String EXTRA_SHOW_GENRES = "show_genres";

    // Layouts
    private LinearLayout mLinearLayoutStarRatings;
    private LinearLayout mLinearLayoutMaturityRatings;
    private LinearLayout mLinearLayoutShowDetailsGenre;
    private LinearLayout mLinearLayoutButtons;

    // TextViews
    private FunimationMoreTextView mTextViewShowDescription;
    private TextView mTextViewShowDetailsGenre;

    public ShowDetailsDialogFragment() {
        super();
        // Set in the constructor so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DetailsDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_show_details, null, false);

        // getDialog() is null when the fragment is embedded rather than shown as a dialog.
        // Touch-outside dismissal and analytics apply only in the dialog case.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);

            ((FunimationActivity) getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE,
                    "Shows <More Story><" + getArguments().getString(EXTRA_SHOW_TITLE) + ">");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_event_shows), "Shows <More Story><" + getArguments().getString(EXTRA_SHOW_TITLE) + ">");
            PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me),
                    params);
        }

        // Get references to Layout LinearLayouts
        mLinearLayoutButtons = (LinearLayout) v.findViewById(R.id.linearLayoutButtons);
        mTextViewShowDescription = (FunimationMoreTextView) v.findViewById(R.id.textViewShowDescription);
        mLinearLayoutMaturityRatings = (LinearLayout) v.findViewById(R.id.linearLayoutMaturityRatings);
        mLinearLayoutStarRatings = (LinearLayout) v.findViewById(R.id.linearLayoutStarRatings);

        // Setup our display
        mLinearLayoutButtons.setVisibility(View.GONE);
        mTextViewShowDescription.setMaxLines(20);
        mTextViewShowDescription.setText(Html.fromHtml(getArguments().getString(EXTRA_SHOW_DESCRIPTION)));

        // With no mode argument, show details is assumed.
        if (getArguments().getInt(EXTRA_MODE, ShowDetailsDialogFragment.EXTRA_MODE_SHOW_DETAILS) == ShowDetailsDialogFragment.EXTRA_MODE_SHOW_DETAILS) {

            // With no star value, 0 is used, which gives five empty stars.
            setupShowStarRating(getArguments().getDouble(EXTRA_SHOW_STARS, 0));
            setupShowMaturityRatings(getArguments().getStringArrayList(EXTRA_SHOW_RATINGS));

            String genres = getArguments().getString(EXTRA_SHOW_GENRES);
            if (genres != null) {
                // The genre views are looked up only after this view is made visible. If no genres
                // string is passed, the genre section stays hidden.
                View stubGenres = v.findViewById(R.id.viewStubGenre);
                stubGenres.setVisibility(View.VISIBLE);

                mLinearLayoutShowDetailsGenre = (LinearLayout) v.findViewById(R.id.linearLayoutShowDetailsGenre);
                mTextViewShowDetailsGenre = (TextView) v.findViewById(R.id.textViewShowDetailsGenre);
                mLinearLayoutShowDetailsGenre.setVisibility(View.VISIBLE);
                mTextViewShowDetailsGenre.setText(genres);
            }
        }

        return v;
    }

    /**
     * Display the ratings for a show in image form.
     *
     * @param ratings
     */
    private void setupShowMaturityRatings(ArrayList<String> ratings) {

        // we have a rating, figure out which one we need and display it
        if (ratings != null) {
            // Each recognised rating adds one image, in list order, matched case-insensitively.
            // Unrecognised strings add nothing.
            for (String rating : ratings) {

                if (rating.equalsIgnoreCase(Show.RATING_TV_14)) {
                    addRatingImage(R.drawable.fun003_shows_rating_tv14);
                }
                else if (rating.equalsIgnoreCase(Show.RATING_TV_PG)) {
                    addRatingImage(R.drawable.fun003_shows_rating_tvpg);
                }
                else if (rating.equalsIgnoreCase(Show.RATING_TV_MA)) {
                    addRatingImage(R.drawable.fun003_shows_rating_tvma);
                }
                else if (rating.equalsIgnoreCase(Show.RATING_PG_13)) {
                    addRatingImage(R.drawable.fun003_shows_rating_pg13);
                }
                else if (rating.equalsIgnoreCase(Show.RATING_R)) {
                    addRatingImage(R.drawable.fun003_shows_rating_r);
                }
                else if (rating.equalsIgnoreCase(Show.RATING_PG)) {
                    addRatingImage(R.drawable.fun003_shows_rating_pg);
                }
            }
        }

        // nothing. display null image
        if ((ratings == null) || (ratings.size() == 0)) {
            // The placeholder appears only for a null or empty list. A list holding only
            // unrecognised ratings shows no image.
            addRatingImage(R.drawable.fun003_shows_rating_nr);
        }
    }

    /**
     * Display the quantity of star ratings for a show.
     *
     * @param starRating
     */
    private void setupShowStarRating(double starRating) {
        // divide to get the number of full marks
        int newStarRating = (int) (starRating / 1000);

        // remove the full marks from the rating. this leaves us a number between 0-1 which tells us whether we need a half mark.
        double starFraction = (starRating / 1000) - newStarRating;

        // The rating is in thousandths of a star. For example, 3500 gives 3 full stars, then a
        // half star for the 0.5 remainder, then 1 empty star, five in total. At 5000 or above,
        // only full stars are drawn, one per thousand.
        for (int i = 0; i < newStarRating; i++) {
            addFullStarImage();
        }

        // if we have 5 full stars we don't need have to display any half stars or any empty ones
        if (newStarRating < 5) {

            // some ratings allow for one half star. we want to display this first.
            int diff = 5 - newStarRating;

            // Any nonzero remainder gives a half star, so 3100 draws the same as 3500.
            if (starFraction > 0) {
                addHalfStarImage();
                diff--;
            }

            // if there is space still left, put the empty stars in to fill rest.
            for (int x = 0; x < diff; x++) {
                addEmptyStarImage();
            }
        }
    }

    /**
     * Adds a maturity rating image to the ratings layout.
     *
     * @param id the image id
     */
    private void addRatingImage(int id) {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(id);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 5 is a left margin in pixels, which spaces out adjacent rating images.
        params.setMargins(5, 0, 0, 0);

        mLinearLayoutMaturityRatings.addView(image, params);
    }

    /**
     * Adds a full star image to the star ratings layout.
     */
    private void addFullStarImage() {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(R.drawable.fun003_shows_star_full);

        // Stars are appended in call order, so full stars come first, then the half, then the
        // empty ones.
        mLinearLayoutStarRatings.addView(image);
    }

    /**
     * Adds an half star image to the star ratings layout.
     */
    private void addHalfStarImage() {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(R.drawable.fun003_shows_star_half);

        mLinearLayoutStarRatings.addView(image);
    }

    /**
     * Adds an empty star image to the star ratings layout.
     */
    private void addEmptyStarImage() {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(R.drawable.fun003_shows_star_empty);

        mLinearLayoutStarRatings.addView(image);
    }
}
