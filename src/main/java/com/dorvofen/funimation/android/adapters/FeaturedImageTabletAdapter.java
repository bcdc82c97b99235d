/*
 * Backs a list of featured items that appears endless. getCount is Integer.MAX_VALUE, every
 * position maps into the real list by modulo, and MIDDLE gives a starting position far from both
 * ends. getView fills the title and description as upper-cased plain text taken from HTML, loads
 * the TV image through the shared PhunImageCache, and in landscape sets each row to a third of the
 * parent's height. A tap logs the title and opens the shows screen, the video player or a web
 * page, depending on the item's type.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FeaturedImage;
import com.dorvofen.libs.cache.PhunImageCache;
import com.dorvofen.pocketshare.PocketShareSession;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeaturedImageTabletAdapter extends BaseAdapter {
	
	/**
	 * Half of Integer.MAX_VALUE, which is 1073741823; MIDDLE is derived from it.
	 */
	public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
	private static final String TAG = "FeaturedImageTabletAdapter";
	private List<FeaturedImage> mImages;
	private Context mContext;
	/**
	 * For example, with 3 images 1073741823 % 3 is 0, so MIDDLE is 1073741822, and 1073741822 % 3
	 * is 2, the last index. It is computed once from the constructor's list, and setData does not
	 * change it.
	 */
	public final int MIDDLE;

	/**
	 * These views are looked up again on every getView call and hold only the row bound most
	 * recently.
	 */
	private TextView mTitle;
	private TextView mDescription;
	private ImageView mImageViewFeaturedImage;
	private PhunImageCache mDorvofenImageCache;

	public FeaturedImageTabletAdapter(Context context, List<FeaturedImage> images) {
		mContext = context;
		
		setData(images);
		
		// Position near the middle of the virtual list that maps to the last real item
		MIDDLE = (HALF_MAX_VALUE - (HALF_MAX_VALUE % images.size())) - 1;
		
		mDorvofenImageCache = PhunImageCache.getSingleton();
		
	}
	
	@Override
	public FeaturedImage getItem(int pos){
		// Uses the same modulo mapping as getRealPosition, so an empty list makes it throw.
		return mImages.get(pos % mImages.size());
	}
	
	public void setData(List<FeaturedImage> images){
		mImages = images;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	
	public int getRealCount(){
		return mImages.size();
	}
	
	public int getRealPosition(int position){
		return position % mImages.size();
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Rows are reused as they come back; only a null convertView inflates a new one.
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.item_featured_image_tablet, viewGroup, false);
			
		}
		
		final FeaturedImage featuredImage = mImages.get(getRealPosition(position));
		
		mTitle = (TextView) convertView.findViewById(R.id.textViewFeaturedImageTitle);
		mDescription = (TextView) convertView.findViewById(R.id.textViewFeaturedImageDescription);
		mImageViewFeaturedImage = (ImageView) convertView.findViewById(R.id.imageViewFeaturedImage);
		
		// Html.fromHtml drops the markup before upper-casing, so "<b>New</b> show" displays as
		// "NEW SHOW".
		mTitle.setText(Html.fromHtml(featuredImage.getTitle()).toString().toUpperCase());
		mDescription.setText(Html.fromHtml(featuredImage.getDescription()).toString().toUpperCase());
		// The URL goes in the tag, so a load still pending for the row's previous item is not drawn.
		mImageViewFeaturedImage.setTag(featuredImage.getImageTVURL());
		mDorvofenImageCache.loadImage(featuredImage.getImageTVURL(),
				new FeaturedImageCacheCallback(mImageViewFeaturedImage), mContext);
		
		if(FunimationActivity.isLandscape(mContext)){
			
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// Uses the parent's current height, so three rows fill a landscape list; the params
			// come from inflating the row against the parent.
			params.height = viewGroup.getHeight() / 3;
			convertView.setLayoutParams(params);
			
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				((FunimationApplication)mContext.getApplicationContext()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.FEATURED, featuredImage.getTitle());
				PwAnalyticsModule.addEvent((FunimationApplication)mContext.getApplicationContext(), mContext.getString(R.string.analytics_bucket_featured), featuredImage.getTitle());
				
				Intent intent = null;
				// "show" opens the shows screen with the title and EXTRA_DONT_ADD_BACKSTACK set,
				// and "link", "news" and "product" open a web page with the title and URL. Each
				// screen that opens also gets the nid, and any other type raises a toast.
				if(featuredImage.getType().equalsIgnoreCase("show")){
					
					intent = new Intent(mContext, ShowsActivity.class);
					intent.putExtra(ShowsActivity.EXTRA_DONT_ADD_BACKSTACK, true);
					intent.putExtra("title", featuredImage.getTitle());
					
				}else if(featuredImage.getType().equalsIgnoreCase("video")){
					
					intent = new Intent(mContext, VideoPlayerActivity.class);
					
				}else if(featuredImage.getType().equalsIgnoreCase("link") || featuredImage.getType().equalsIgnoreCase("news")
						|| featuredImage.getType().equalsIgnoreCase("product")){
					
			
					intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("title", featuredImage.getTitle());
					intent.putExtra("url", featuredImage.getLink());
				}
				
				if(intent != null){
					intent.putExtra("nid", featuredImage.getNID());
					mContext.startActivity(intent);
				}else{
					Toast.makeText(mContext, "Handler for type " + featuredImage.getType() + " not implemented.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * A weak reference lets a row be collected while its image loads. The bitmap is drawn with a
	 * fade only while the view's tag is null or equals the URL that finished loading, which drops
	 * results for a row that has since been bound to another item.
	 */
	public class FeaturedImageCacheCallback implements PhunImageCache.PhunImageCallback {
		  
		  private WeakReference<ImageView> mView;
		  
			public FeaturedImageCacheCallback(ImageView v){
				mView = new WeakReference<ImageView>(v);
			}

			@Override
			public void onImageLoaded(Bitmap image, String url) {
				if(mView != null){
					ImageView v = mView.get();
					if(v != null){
						Object tag = v.getTag();

			        	if(tag == null || ((tag != null) && tag.equals(url))){
							v.setImageBitmap(image);
							Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.fade);
							v.startAnimation(fadeInAnimation);
						}
					}
				}
			}
		  
	  }

}
