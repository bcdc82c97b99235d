/*
 * Shows one product's details in a frameless dialog: thumbnail, title, show, type and date,
 * maturity rating, episode range and HTML description, plus up to three action buttons (trailer,
 * buy, reminder). The arguments carry a parcelable product and may carry a "meta" string, a "nid"
 * int and the load-required flag. With that flag, a ProductLoader fetches the product and
 * onLoadFinished fills the views; without it, setupDialog runs at once from the argument product.
 * Opening the dialog and each button press send an event to both the PocketShareSession and
 * PwAnalyticsModule. The reminder button adds or removes a FunimationAlert in ReminderManager.
 */
package com.dorvofen.funimation.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.ScheduleActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.TabletShowActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.loaders.ProductLoader;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.util.ThumbImageCacheCallback;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.libs.cache.PhunImageCache;
import com.dorvofen.pocketshare.PocketShareSession;

import java.util.HashMap;

public class ProductDetailsDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Product> {
	/**
	 * Argument key for the parcelable Product that the views show and that supplies the reminder
	 * meta JSON.
	 */
	public static final String EXTRA_PRODUCT = "product";
	/**
	 * Only the presence of this argument key matters; its value is never read.
	 */
	public static final String EXTRA_LOAD_REQUIRED = "load_required";
	private ProgressBar mProgressBar;
	private ScrollView mScrollViewProductInfo;
	private ImageView mImageViewThumb;
	private LinearLayout mLinearLayoutTrailer, mLinearLayoutBuy, mLinearLayoutReminder, mLinearLayoutNoResults;
	private TextView mTextViewBuy, mTextViewTrailer, mTextViewReminder, mTextViewTitle, mTextViewShowName, mTextViewReleaseDate, mTextViewMaturity, mTextViewEpisodeRange, mTextViewProductDescription;
	private final String TAG = "ProductDetailsDialogFragment";
	private Product mProduct;
	/**
	 * JSON meta text from the "meta" argument, used for the reminder only when no parcelable
	 * product was passed.
	 */
	private String mProductMeta;
	public ProductDetailsDialogFragment() {
		super();
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DetailsDialogFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView");

		View v = inflater.inflate(R.layout.fragment_dialog_product_details, null, false);

		//Cache all views for later use
		mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		mScrollViewProductInfo = (ScrollView)v.findViewById(R.id.productInfo);
		mImageViewThumb = (ImageView)v.findViewById(R.id.imageViewThumb);
		mLinearLayoutTrailer = (LinearLayout)v.findViewById(R.id.linearlayoutButtonTrailer);
		mLinearLayoutBuy = (LinearLayout)v.findViewById(R.id.linearlayoutButtonBuy);
		mLinearLayoutReminder = (LinearLayout)v.findViewById(R.id.linearlayoutButtonReminder);
		mTextViewBuy = (TextView)v.findViewById(R.id.textViewBuy);
		mTextViewTrailer = (TextView)v.findViewById(R.id.textViewTrailer);
		mTextViewReminder = (TextView)v.findViewById(R.id.textViewReminder);
		mTextViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
		mTextViewShowName = (TextView)v.findViewById(R.id.textViewShowName);
		mTextViewReleaseDate = (TextView)v.findViewById(R.id.textViewReleaseDate);
		mTextViewMaturity = (TextView)v.findViewById(R.id.textViewMaturity);
		mTextViewEpisodeRange = (TextView)v.findViewById(R.id.textViewEpisodeRange);
		mTextViewProductDescription = (TextView)v.findViewById(R.id.textViewProductDescription);
		mLinearLayoutNoResults = (LinearLayout)v.findViewById(R.id.noResults);
		// This must be read before the loader starts, because initLoader calls onCreateLoader
		// right away and that reads mProduct; it is null when only a "nid" was passed.
		mProduct = getArguments().getParcelable(EXTRA_PRODUCT);

		//Setup
		if(getDialog() != null){
			getDialog().setCanceledOnTouchOutside(true);
			// The event text depends on the host: "Schedules <Product Detail>" from
			// ScheduleActivity, "Shows <More Product>" from any other activity, which the cast
			// assumes is a FunimationActivity.
			if(getActivity() instanceof ScheduleActivity){
				((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Schedules <Product Detail><"+(mProduct != null ? mProduct.getTitle(): "")+">");
				HashMap<String,String> params = new HashMap<String,String>();
				params.put(getString(R.string.analytics_event_product), "Schedules <Product Detail><"+(mProduct != null ? mProduct.getTitle(): "")+">");
				PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me), params);

			}else{
				((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Shows <More Product><"+(mProduct != null ? mProduct.getTitle(): "")+">");
				HashMap<String,String> params = new HashMap<String,String>();
				params.put(getString(R.string.analytics_event_product), "Shows <More Product><"+(mProduct != null ? mProduct.getTitle(): "")+">");
				PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me), params);
			}
		}

		//Check to see if we passed a meta tag
		if(getArguments().containsKey("meta"))
			mProductMeta = getArguments().getString("meta");

		// With the flag, the views stay in their layout state (spinner showing) until
		// onLoadFinished; without it, mProduct must be non-null because setupDialog dereferences
		// it.
		if(getArguments().containsKey(EXTRA_LOAD_REQUIRED)){
			//Handle a load request
			getLoaderManager().initLoader(0, null, this);
		}else{
			//Setup the dialog without doing a load
			setupDialog(mProduct);
		}

		return v;
	}

	@Override
	public Loader<Product> onCreateLoader(int id, Bundle args) {
		// The product's NID wins over the "nid" argument; when neither exists, -1 goes to the
		// loader.
		int nid = -1;
		if(mProduct != null)
			nid = mProduct.getNID();
		else
			nid = getArguments().getInt("nid", -1);
		return new ProductLoader(getActivity(), nid);
	}

	@Override
	public void onLoadFinished(Loader<Product> loader, final Product data) {
		// On a null result, the spinner is hidden and the no-results panel shown, while the info
		// scroll view stays hidden.
		if(data == null){
			mProgressBar.setVisibility(View.GONE);
			mLinearLayoutNoResults.setVisibility(View.VISIBLE);
		}else{
			//Setup the dialog with the loaded data
			setupDialog(data);
		}
	}

	/**
	 * Fills every view from data and wires the buttons; data must be non-null.
	 */
	private void setupDialog(final Product data){
		//Disable progress bar and enable the view
		mProgressBar.setVisibility(View.GONE);
		mScrollViewProductInfo.setVisibility(View.VISIBLE);

		//Determine how many buttons need to be scaled to
		int numButtons = 0;
		if(data.hasBuyLink()){
			numButtons++;
		}
		if(data.hasTrailer()){
			numButtons++;
		}

		// The reminder applies only to a product that is not yet available, and only for a user
		// who is not anonymous.
		if(!data.isAvailable() && !FunimationApplication.getApi().getUser().isAnonymous()){
			numButtons++;
		}

		//Set the thumb image
		mImageViewThumb.setImageResource(R.drawable.default_product);
		PhunImageCache.getSingleton().loadImage(data.getImageURL(), new ThumbImageCacheCallback(mImageViewThumb), getActivity());

		//Handle the trailer button
		final int trailerNID = data.getTrailerNID();
		if(!data.hasTrailer()){
			//Disable the button if we don't have a trailer
			mLinearLayoutTrailer.setVisibility(View.GONE);
		}else{
			//Clicking on the button will start the video
			mLinearLayoutTrailer.setVisibility(View.VISIBLE);

			// When more than one button shares the row, the trailer label is switched to the
			// R.string.trailer text; a lone trailer button keeps its layout text.
			if(numButtons > 1){
				mTextViewTrailer.setText(R.string.trailer);
			}
			// The trailer opens VideoPlayerActivity with the trailer NID under "nid", then logs
			// "Watched Video".
			mLinearLayoutTrailer.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
					intent.putExtra("nid",trailerNID);
					getActivity().startActivity(intent);
					((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Watched Video");
					HashMap<String,String> params = new HashMap<String,String>();
					params.put(getString(R.string.analytics_event_product), "Watched Video");
					PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me), params);
				}
			});
		}

		//Handle the buy button
		if(!data.hasBuyLink()){
			mLinearLayoutBuy.setVisibility(View.GONE);
		}else{
			// When other buttons share the row, the buy button gets weight 1 and a 5dp left margin
			// so it splits the width with them.
			if(numButtons > 1){
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mLinearLayoutBuy.getLayoutParams();
				llp.weight = 1;
				float leftMargin = ((FunimationActivity)getActivity()).getDPAsPx(5);
				llp.setMargins((int)leftMargin, 0, 0, 0);
				mLinearLayoutBuy.setLayoutParams(llp);
			}
			final String buyURL = data.getBuyLink();
			mLinearLayoutBuy.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The shop event reads "Buy Featured Product" from show screens and "Buy
					// Product" elsewhere.
					if(getActivity() instanceof ShowsActivity || getActivity() instanceof TabletShowActivity){
						((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.SHOP, "Buy Featured Product <"+data.getTitle()+">");
						HashMap<String,String> params = new HashMap<String,String>();
						params.put(getString(R.string.analytics_event_product), "Buy Featured Product <"+data.getTitle()+">");
						PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_shop), params);
					}else{
						((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.SHOP, "Buy Product <"+data.getTitle()+">");
						HashMap<String,String> params = new HashMap<String,String>();
						params.put(getString(R.string.analytics_event_product), "Buy Product <"+data.getTitle()+">");
						PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_shop), params);
					}
					// The buy link opens in WebActivity with the product title as the page title.
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", buyURL);
					intent.putExtra("title", data.getTitle());
					getActivity().startActivity(intent);
				}
			});
		}

		//Handle a reminder
		if(!data.isAvailable() && !FunimationApplication.getApi().getUser().isAnonymous()){
			mLinearLayoutReminder.setVisibility(View.VISIBLE);
			// The buy label turns into the preorder text whenever the reminder applies, even if
			// the buy button itself is hidden.
			mTextViewBuy.setText(R.string.button_preorder);
			// Builds the alert from the show and title message, the product NID, the date joined
			// to the R.string.local_alert_time string, and type 1, which makes the alerts list
			// draw it with the product row layout.
			final FunimationAlert event = new FunimationAlert(data.getShow() + " - " + data.getTitle() + " is available today!", 
					data.getNID(), 
					data.getDate() + " "+getString(R.string.local_alert_time), 
					1);
			// The meta JSON is what the alerts list later parses for "title", "show title" and the
			// thumbnail URL.
			String meta = null;
			if(mProduct != null)
				meta = mProduct.getJSON().toString();
			else
				meta = mProductMeta;
			event.setMeta(meta);

			// A freshly built alert is matched against the stored ones through List.contains, so
			// FunimationAlert equality decides which label shows.
			if(ReminderManager.getReminders().contains(event))
				mTextViewReminder.setText(R.string.remove_alert);
			else
				mTextViewReminder.setText(R.string.set_alert);

			LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams ) mLinearLayoutReminder.getLayoutParams();

			// The 5dp gap is added only when a trailer button sits beside the reminder.
			if(data.hasTrailer()){
				params.leftMargin = (int)((FunimationActivity)getActivity()).getDPAsPx(5);
				mLinearLayoutReminder.setLayoutParams(params);
			}

			mLinearLayoutReminder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i(TAG,"onClick");	
					// Each click toggles: it stores the alert and logs it if absent, otherwise
					// cancels it, and the label and toast follow the new state.
					if(!ReminderManager.getReminders().contains(event)){
						ReminderManager.setReminder(event);
						Toast.makeText(getActivity(), R.string.alert_set, Toast.LENGTH_SHORT).show();
						mTextViewReminder.setText(R.string.remove_alert);
						((FunimationActivity)getActivity()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.ENGAGE, "Added a Reminder <"+data.getTitle()+">");
						HashMap<String,String> params = new HashMap<String,String>();
						params.put(getString(R.string.analytics_event_product), "Added a Reminder <"+data.getTitle()+">");
						PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_bucket_engage_me), params);
					}else{
						//Remove the alert
						ReminderManager.cancelReminder(event);
						mTextViewReminder.setText(R.string.set_alert);
						Toast.makeText(getActivity(), R.string.alert_removed, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		//Product title
		mTextViewTitle.setText(data.getTitle());

		//Show name
		mTextViewShowName.setText(data.getShow());

		//Release date
		mTextViewReleaseDate.setText(data.getType() + " - " + data.getDate());

		//Maturity
		mTextViewMaturity.setText(data.getMaturityRatings().get(0));

		//Episode range
		mTextViewEpisodeRange.setText(data.getEpisodeRange());
		// The match is case-sensitive, so only a range containing "Movie" hides the view.
		if(data.getEpisodeRange().contains("Movie"))
			mTextViewEpisodeRange.setVisibility(View.GONE);

		//Product description
		mTextViewProductDescription.setText(Html.fromHtml(data.getDescription()));
	}

	@Override
	public void onLoaderReset(Loader<Product> loader) { }

	@Override
	public void onDestroyView() {
		Log.i(TAG,"onDestroyView");
		super.onDestroyView();
	}
}
