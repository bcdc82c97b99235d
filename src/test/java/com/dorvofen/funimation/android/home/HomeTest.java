/*
 * Tests the home screen on handset and tablet layouts with real draw traversals on. Screens start
 * with the server's featured images and are checked through the views a user sees, the intents
 * they start, and time advanced on the main looper's clock. The adapters are also tested alone
 * with hand-made FeaturedImage objects, to pin down their page counts and what each image type
 * opens.
 */
package com.dorvofen.funimation.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FeaturedImagesActivity;
import com.dorvofen.funimation.android.activity.FunimationCrossPromoActivity;
import com.dorvofen.funimation.android.activity.ScheduleStreamingActivity;
import com.dorvofen.funimation.android.activity.ShowActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.activity.VideoPlayerActivity;
import com.dorvofen.funimation.android.activity.VideosActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.activity.WeveMovedActivity;
import com.dorvofen.funimation.android.adapters.FeaturedImageHandsetAdapter;
import com.dorvofen.funimation.android.adapters.FeaturedImageTabletAdapter;
import com.dorvofen.funimation.android.fragments.AbsFeaturedImagesFragment;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.FeaturedImage;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The home screen's featured images, the drawer and ninja menus, and the pages they open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestCase {
	@Before
	public void drawViews() {
		// The drawer hides its content when its slide animation ends, which only a real draw reports.
		ShadowView.setUseRealDrawTraversals(true);
	}

	@After
	public void stopDrawingViews() {
		// The setting is static, so it is switched off after each test to keep it out of later
		// tests in the same run.
		ShadowView.setUseRealDrawTraversals(false);
	}

	/** The home screen of a new user, once its featured images are in; the expiry check's screen is dropped. */
	private static FeaturedImagesActivity startHome() throws Exception {
		FeaturedImagesActivity home = Robolectric.buildActivity(FeaturedImagesActivity.class).setup().get();
		// The progress bar going away marks the images as loaded. Taking the expiry check's intent
		// off means later reads see only what the test itself starts.
		waitFor(() -> home.findViewById(R.id.progressBarFeaturedImages).getVisibility() == View.GONE);
		assertEquals(WeveMovedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		return home;
	}

	/** Runs the main looper's clock with the wall clock, which the ninja menu animates by, until the condition holds. */
	private static void runUntil(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds of 100 ms, about ten seconds on both clocks, before the final assertion
		// fails with the condition still false.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	private static String started(Activity activity) {
		// Consumes one started intent and throws a NullPointerException when nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static FeaturedImage image(String type, int nid, String link) throws Exception {
		// Builds an image from JSON with only these fields, using the type string as its title, so
		// no server is involved.
		return new FeaturedImage(new JSONObject().put("type", type).put("nid", nid).put("link", link).put("title", type));
	}

	@Test
	public void handsetPagerCyclesAndOpensTheTappedShow() throws Exception {
		FeaturedImagesActivity home = startHome();
		TextView title = (TextView) home.findViewById(R.id.featured_image_title);
		assertEquals("LANTERNS OF ELDORIA", title.getText().toString());
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.indicators)).getChildCount());

		ViewPager pager = (ViewPager) home.findViewById(R.id.featuredImagePager);
		// The page whose left edge is at 0 is the one on screen; tapping it opens the current
		// image's show, nid 106 here.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == 0)
				pager.getChildAt(i).performClick();
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(106, show.getIntExtra("nid", 0));

		// One cycle time on the looper's clock moves the pager to the next image, which changes
		// the title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AbsFeaturedImagesFragment.CYCLE_TIME));
		assertEquals("WATCH EPISODE 1 FREE", title.getText().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletListStartsOnTheLastImageCyclesAndOpensTheTappedOne() throws Exception {
		FeaturedImagesActivity home = startHome();
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.indicators)).getChildCount());
		ListView list = (ListView) home.findViewById(R.id.listView);
		// The tablet list starts on the last image, so row 0 shows it. After a cycle, row 0 shows
		// the first image, the same first title the handset pager shows.
		View top = list.getChildAt(0);
		assertEquals("WIND RIDER SAGA DUB CAST", ((TextView) top.findViewById(R.id.textViewFeaturedImageTitle)).getText().toString());
		top.performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("pages/news-1"));

		// The first touch ends the ninja menu's tutorial, which holds the cycling while it tears.
		home.getSupportFragmentManager().findFragmentByTag("ninja").getView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		assertFalse(FunimationApplication.getInstance().isFirstRun());
		// A cycle time plus a second of clock is allowed for the list to move on by one image once
		// the tutorial has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AbsFeaturedImagesFragment.CYCLE_TIME + 1000));
		top = list.getChildAt(0);
		assertEquals("LANTERNS OF ELDORIA", ((TextView) top.findViewById(R.id.textViewFeaturedImageTitle)).getText().toString());
	}

	@Test
	public void drawerShowsOnFirstRunAndEachButtonOpensItsScreen() throws Exception {
		FeaturedImagesActivity home = startHome();
		View content = home.findViewById(R.id.navFragContent);
		assertEquals(View.VISIBLE, content.getVisibility());
		// The home button is disabled while the home screen itself is showing.
		assertFalse(home.findViewById(R.id.nav_home).isEnabled());
		// On first run the drawer starts open; four seconds of clock let it close, after which its
		// content is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, content.getVisibility());

		home.findViewById(R.id.testHandle).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		int[] buttons = { R.id.nav_shows, R.id.nav_videos, R.id.nav_schedule, R.id.nav_settings };
		Class<?>[] screens = { ShowsActivity.class, VideosActivity.class, ScheduleStreamingActivity.class, FunimationCrossPromoActivity.class };
		// Each button's intent is read right after its click, so the buttons and screens arrays
		// must stay in the same order.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(home));
		}

		home.findViewById(R.id.nav_news).performClick();
		WebActivity news = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The news button opens WebActivity titled News, whose WebView loads a URL ending in
		// /blog.
		assertEquals("News", news.getSupportActionBar().getTitle());
		assertTrue(shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/blog"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void ninjaMenuTearsOpenFromTheCornerAndStartsTheChosenScreenOnceClosed() throws Exception {
		FeaturedImagesActivity home = startHome();
		assertFalse(home.findViewById(R.id.nav_home).isEnabled());
		// The drag that the tutorial shows: from the top left corner past a third of the width.
		View menu = home.getSupportFragmentManager().findFragmentByTag("ninja").getView();
		// The centre is used as the drag's end because it is past a third of the width whatever
		// the screen size.
		int x = menu.getWidth() / 2, y = menu.getHeight() / 2;
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		runUntil(home::isNinjaMenuOpen);

		home.findViewById(R.id.nav_shows).performClick();
		// While the menu is open, a choice starts nothing at once; the activity starts only once
		// the menu has closed, so the wait checks both.
		assertNull(shadowOf(home).getNextStartedActivity());
		runUntil(() -> !home.isNinjaMenuOpen() && shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ShowsActivity.class.getName(), started(home));
	}

	@Test
	public void featuredAdaptersLoopOverTheRealImages() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<FeaturedImage> images = Arrays.asList(image("show", 1, ""), image("show", 2, ""));
		FeaturedImageHandsetAdapter handset = new FeaturedImageHandsetAdapter(activity, images);
		ViewPager pager = new ViewPager(activity);
		// Two images give three pages at first: one page past the last to swipe into.
		assertEquals(3, handset.getCount());
		handset.instantiateItem(pager, 0);
		assertEquals(3, handset.getCount());
		// The last image's page, and every page past it, adds one more page to swipe into.
		handset.instantiateItem(pager, 1);
		handset.instantiateItem(pager, 2);
		assertEquals(5, handset.getCount());
		// Page 2 wraps back to the first image, the same object and not a copy.
		assertSame(images.get(0), handset.getItem(2));

		FeaturedImageTabletAdapter tablet = new FeaturedImageTabletAdapter(activity, images);
		// The tablet adapter reports Integer.MAX_VALUE rows and maps MIDDLE to the last of the two
		// images and MIDDLE + 1 to the first. A list started near MIDDLE can therefore scroll a
		// long way either way.
		assertEquals(Integer.MAX_VALUE, tablet.getCount());
		assertSame(images.get(1), tablet.getItem(tablet.MIDDLE));
		assertSame(images.get(0), tablet.getItem(tablet.MIDDLE + 1));
	}

	@Test
	public void aTapOpensWhatTheImageTypeSays() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<FeaturedImage> images = Arrays.asList(image("show", 106, ""), image("video", 1001, ""),
				image("link", 0, "http://a/sale"), image("product", 503, "http://a/shop"), image("news", 0, "http://a/news"),
				image("poll", 0, ""));
		FeaturedImageHandsetAdapter handset = new FeaturedImageHandsetAdapter(activity, images);
		ViewPager pager = new ViewPager(activity);
		Class<?>[] screens = { ShowActivity.class, VideoPlayerActivity.class, WebActivity.class, WebActivity.class, WebActivity.class };
		// show and video images carry their nid and no url. link, product and news all open
		// WebActivity with the image's link as url, and their nid is passed as well.
		for (int i = 0; i < screens.length; i++) {
			((View) handset.instantiateItem(pager, i)).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(images.get(i).getNID(), intent.getIntExtra("nid", -1));
			assertEquals(i < 2 ? null : images.get(i).getLink(), intent.getStringExtra("url"));
		}
		((View) handset.instantiateItem(pager, 5)).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Handler for type poll not implemented.", ShadowToast.getTextOfLatestToast());

		// The tablet list opens a show on the shows screen, there without a back stack entry.
		new FeaturedImageTabletAdapter(activity, images).getView(0, null, new ListView(activity)).performClick();
		Intent shows = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowsActivity.class.getName(), shows.getComponent().getClassName());
		assertEquals(106, shows.getIntExtra("nid", 0));
		assertTrue(shows.getBooleanExtra(ShowsActivity.EXTRA_DONT_ADD_BACKSTACK, false));
	}

	@Test
	public void backClosesAnOpenMenuBeforeLeaving() throws Exception {
		// Past the first run: no drawer shown at once, no tutorial in the ninja menu.
		FunimationApplication.getInstance().setFirstRunFinished();
		Intent intent = new Intent().putExtra(WebActivity.EXTRA_URL, "http://a/page");
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		page.findViewById(R.id.testHandle).performClick();
		// The first back press closes the open drawer and keeps the page; the second one finishes
		// it.
		page.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(page.isFinishing());
		assertEquals(View.GONE, page.findViewById(R.id.navFragContent).getVisibility());
		page.onBackPressed();
		assertTrue(page.isFinishing());

		// Qualifiers set here apply only to activities built after this call, so the tablet page
		// is built with the sw600dp layout.
		RuntimeEnvironment.setQualifiers("sw600dp");
		WebActivity tabletPage = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// On the tablet the home item opens the ninja menu, and back closes it before it finishes
		// the page.
		shadowOf(tabletPage).clickMenuItem(android.R.id.home);
		runUntil(tabletPage::isNinjaMenuOpen);
		tabletPage.onBackPressed();
		assertFalse(tabletPage.isFinishing());
		assertFalse(tabletPage.isNinjaMenuOpen());
		tabletPage.onBackPressed();
		assertTrue(tabletPage.isFinishing());
	}
}
