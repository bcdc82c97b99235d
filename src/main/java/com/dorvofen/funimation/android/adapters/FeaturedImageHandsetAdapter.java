/*
 * Feeds a ViewPager with featured-image pages that loop. getCount starts one past the number of
 * images and grows as pages near the end are built, and positions beyond the list wrap by modulo.
 * Each page loads its image through the shared PhunImageCache. When tapped, a page logs its title
 * to PocketShare and analytics and opens a show, the video player or a web page, chosen by the
 * image's type. Pages are added to and removed from the pager directly, and no pager state is
 * saved.
 */
package com.dorvofen.funimation.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FeaturedImage;
import com.dorvofen.libs.cache.PhunImageCache;
import com.dorvofen.pocketshare.PocketShareSession;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeaturedImageHandsetAdapter extends PagerAdapter {
	private static final String TAG = "FeaturedImageHandsetAdapter";
	private List<FeaturedImage> mImages;
	private PhunImageCache mPIC;
	private Context mContext;

	
	/**
	 * The page count reported to the pager. setData sets it to the list size plus one, and
	 * instantiateItem raises it by one each time it builds a page at or past the last index.
	 */
	private int mFakeCount = 0;
	
	public FeaturedImageHandsetAdapter(Context context, List<FeaturedImage> images) {
		mContext = context;
		setData(images);
		mPIC = PhunImageCache.getSingleton();
	}
	
	public FeaturedImage getItem(int pos){
		return mImages.get(getRealPosition(pos));
	}
	
	/**
	 * Maps a pager position into the list; with 3 images, position 7 gives 1. The list must not be
	 * empty, since modulo by zero throws.
	 */
	public int getRealPosition(int position){
		return position % mImages.size();
	}
	
	/**
	 * Also resets the page count, so new data starts with one page beyond its images.
	 */
	public void setData(List<FeaturedImage> images){
		mImages = images;
		mFakeCount = mImages.size() +1;
	}

	@Override
	public int getCount() {
		return mFakeCount;
	}
	
	public int getRealCount(){
		return mImages.size();
	}
	
	  @Override
	  public Object instantiateItem(View collection, int position) {
		  
		  LayoutInflater layoutInflater =
		      (LayoutInflater)mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  
		  
		  
		  final RelativeLayout featured_image_layout =
			(RelativeLayout)layoutInflater.inflate(R.layout.item_featured_image,null);
		  
		  // Wrap around and grow the page count so the pager keeps scrolling
		  if(position >= mImages.size() - 1){
			  // With 3 images, page 2 stays at index 2 and the count goes from 4 to 5; page 3
			  // becomes index 0 and the count reaches 6, so the pager has a further page to move
			  // to.
			  position = position % mImages.size();
			  mFakeCount++;
		  }
		  
		  ImageView image=(ImageView)featured_image_layout.findViewById(R.id.featured_image);
		  
		  final FeaturedImage fImage = mImages.get(position);

		  // The freshly inflated image view has no tag set here, so the callback takes its
		  // null-tag branch and draws whatever bitmap arrives.
		  mPIC.loadImage(fImage.getImageURL(), new FeaturedImageCacheCallback(image), mContext);
		  
		  featured_image_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				((FunimationApplication)mContext.getApplicationContext()).getPocketShareSession().pageEvent(PocketShareSession.Bucket.FEATURED, fImage.getTitle());
				PwAnalyticsModule.addEvent((FunimationApplication)mContext.getApplicationContext(), mContext.getString(R.string.analytics_bucket_featured), fImage.getTitle());
				
				Intent activityToLaunch = null;
				
				// Type matching ignores case. "link", "product" and "news" open a web page with
				// the title and URL, "show" and "video" receive only the nid added below, and any
				// other type shows a toast instead.
				if(fImage.getType().equalsIgnoreCase("show")){
					activityToLaunch = new Intent(mContext, ShowActivity.class);
				}else if(fImage.getType().equalsIgnoreCase("video")){
					activityToLaunch = new Intent(mContext, VideoPlayerActivity.class);
				}else if(fImage.getType().equalsIgnoreCase("link") || fImage.getType().equalsIgnoreCase("product")){
					
					
					activityToLaunch = new Intent(mContext, WebActivity.class);
					activityToLaunch.putExtra("title", fImage.getTitle());
					activityToLaunch.putExtra("url", fImage.getLink());
					
				}else if(fImage.getType().equalsIgnoreCase("news")){
					activityToLaunch = new Intent(mContext, WebActivity.class);
					activityToLaunch.putExtra("title", fImage.getTitle());
					activityToLaunch.putExtra("url", fImage.getLink());
				}
				
				
				if(activityToLaunch != null){
					activityToLaunch.putExtra("nid", fImage.getNID());
					mContext.startActivity(activityToLaunch);
				}else{
					Toast.makeText(mContext, "Handler for type " + fImage.getType() + " not implemented.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		  
		  
		  ((ViewPager) collection).addView(featured_image_layout,0);

		  return featured_image_layout;
	    }
	  
	  
	  
	  /**
	   * Holds the image view weakly so a pending load does not keep a destroyed page alive. It
	   * draws the bitmap and fades it in only if the view still exists and its tag is null or
	   * equals the loaded URL.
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

	  

	  @Override
	  public void destroyItem(View collection, int position, Object view) {
	    ((ViewPager) collection).removeView((RelativeLayout) view);
	  }

	  @Override
	  public void finishUpdate(View arg0) {}

	 

	  @Override
	  public boolean isViewFromObject(View view, Object object) {
	    // Pages are the RelativeLayouts returned by instantiateItem, so comparing identity is
	    // enough.
	    return view == ((RelativeLayout) object);
	  }

	  @Override
	  public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	  @Override
	  public Parcelable saveState() {
	    // Returning null means nothing about the pages survives a state save.
	    return null;
	  }

	  @Override
	  public void startUpdate(View arg0) {}

}
