/*
 * Provides a layout whose children stay hidden until a diagonal "tear" is opened from the top-left
 * corner, then shows them through the torn region. Touches go through onTouchEvent to
 * setLastTouchPoint, which starts the tear inside a 100 by 100 corner and then moves the tear tip
 * mX along a diagonal guide line computed in onMeasure. On release, or through openTear and
 * closeTear, a Handler loop calls updateAnimation every 100 ms to push the tip open or shut and,
 * past the right edge, to shrink the rip toward the first child's size. Each onDraw rebuilds the
 * cut polygon from these shared fields, and drawChild clips the children's cached bitmaps to it,
 * while listener callbacks, a fading corner hint and a repeating tutorial share the same state.
 */
package com.dorvofen.funimation.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.util.HashCodeUtil;

import java.util.HashMap;
import java.util.Random;

/**
 * Needs at least one child: initTear, updateAnimation and onDraw size the tear from getChildAt(0).
 */
public class NinjaMenu extends DiagonalLinearLayout {
	private static final String TAG = "NinjaMenu";
	
	/**  Animation listener */
	private NinjaMenuAnimationListener mListener;

	// animation state vars / constants
	private static final double NINJA_MENU_MIN_DISTANCE_FOR_ANIM = 0.3;
	/**
	 * Milliseconds to wait after a tutorial run finishes before it starts again.
	 */
	private static final int TUTORIAL_REPEAT_DELAY = 6000;
	/**
	 * Leg length in pixels of the two triangles drawn by drawCornerHint.
	 */
	private static final int HINT_WIDTH = 15;
	/**
	 * Alpha removed from the corner hint per 50 ms step; from 255 it takes 11 steps to drop below
	 * zero, at which point it is clamped to 0.
	 */
	private static final int HINT_ALPHA_DECREMENT = 25;
	private static final int RIP_OPEN_SPEED = 250; // pixels added per animation update
	/**
	 * Pixels per second that the rip's far corners shrink once the tip passes the right edge; a
	 * 100 ms update gives 100 * 300 / 1000 = 30 pixels.
	 */
	private static final int RIP_WIDEN_TOP_SPEED = 300;
	private static final int RIP_WIDTH = 150;
	/**
	 * Pixels per 100 ms tutorial tick for the hand and for the tutorial's tear tip.
	 */
	private static final int TUTORIAL_DRAG_SPEED = 10;
	/**
	 * Where the tutorial hand bitmap starts, and where the END stage puts it back.
	 */
	private static final int TUTORIAL_HAND_START_X = 50;
	private static final int TUTORIAL_HAND_START_Y = -20;
	/**
	 * Tear lifecycle: started is set by initTear and cleared when a close finishes; complete is
	 * set once the rip has fully widened, after which touches outside the tear request a close.
	 */
	private boolean mDrawerZipStarted = false;
	private boolean mDrawerZipComplete;
	private boolean mShouldBeAnimating;
	private boolean mShouldAnimateClosed = false;
	/**
	 * Lets updateAnimation open the tear even when the tip is below the 30 percent threshold; set
	 * by openTear and the tutorial, cleared by initTear.
	 */
	private boolean mShouldForceOpen;
	private float mX, mY; // current "pen" position
	/**
	 * Set by initTear to the full view size and shrunk by updateAnimation down to the view size
	 * minus the first child's size; used as the y of the right-edge point and the x of the
	 * bottom-edge point.
	 */
	private float mRipCurrentWidth, mRipCurrentHeight; // "rip" dimensions
	/**
	 * Set just before the animation loop starts, so the first update's elapsed time is near zero.
	 */
	private long mLastTime; // timestamp of last update
	/**
	 * Limits onMenuHiding to one call per close; reset by initTear.
	 */
	private boolean mDidFireHiddingHandler;

	// view dimensions
	private int mViewWidth, mViewHeight;

	// bitmap for drawing "rip"
	private Bitmap mViewDrawingCache;

	// alpha of the corner hint
	private int mHintAlpha = 255;
	
	// corner_points	
	private Point mPointTopStart, mPointBottomStart, mPointTopEnd, mPointBottomEnd, mPointEndCorner;

	// timer for animating menu
	private Handler mViewHandler = new Handler();
	/**
	 * Only one of each loop is kept: shouldSelfAnimate and animateCornerHint remove the stored
	 * runnables before replacing them.
	 */
	private Runnable mUpdateViewRunnable;
	private Runnable mUpdateViewHintRunnable;

	// generated slope and y intercept of rip line
	private float mGuideSlope, mYIntercept;
	/**
	 * Y of the tear tip on the guide line, recomputed each onDraw and read by drawTutorialHand to
	 * place the hand.
	 */
	private float mNewY;
	
	/**
	 * Ensures onMenuReady is sent once, on the first measure after a listener is set.
	 */
	private boolean mMenuReadyEventFired = false;
	
	// "tutorial" mode stuff
	private boolean mTutorialMode = false;
	private Runnable mUpdateViewTutorialRunnable;
	private float mTutorialHandX = TUTORIAL_HAND_START_X;
	private float mTutorialHandY = TUTORIAL_HAND_START_Y;
	private Bitmap mHandBitmap;
	private Bitmap mHandBitmapTouch;
	private boolean mTutorialShouldDrawGlow = false;
	private boolean mTutorialShouldDrawHand = false;
	protected long touchDownTime, mLastTutorialTime;
	/**
	 * Stages run in declared order, at most one step per tutorial tick; END loops back to START.
	 */
	public enum TutorialStage {
		START, TOUCH_DOWN, START_TEAR, ANIMATE_OPEN, HANG_OUT, ANIMATE_CLOSED, TOUCH_UP, END
	}
	private TutorialStage mTutorialCurrentStage = TutorialStage.START;
	/**
	 * Runs the tutorial as a self-posting runnable on mViewHandler: it moves the hand, then drives
	 * mX directly to open the tear to a third of the width and close it again, without starting
	 * the updateAnimation loop.
	 */
	public void startTutorial() {
		Log.d(TAG, "startTutorial");
		mTutorialMode = true;

		mUpdateViewTutorialRunnable = new Runnable() {
			@Override
			public void run() {
				boolean shouldLoop = true;
				long now = System.currentTimeMillis();
				// Once stopTutorialAnimation clears the mode, a pending tick returns without
				// reposting, which ends the loop.
				if (!mTutorialMode) return;
				int timeElapsedSinceLastUpdate;
				// Before any tick has recorded a time nothing moves; the tick only records now and
				// reposts.
				if (mLastTutorialTime != 0) {
					timeElapsedSinceLastUpdate = (int) (now - mLastTutorialTime);
					switch (mTutorialCurrentStage) {
					case START:
						mTutorialShouldDrawHand = true;
						// Integer arithmetic: a 100 ms tick gives 100 * 10 * 10 / 1000 = 10
						// pixels, so the hand takes about seven ticks to travel the 70 pixels from
						// -20 to 50.
						float handIncr = timeElapsedSinceLastUpdate * TUTORIAL_DRAG_SPEED * 10 / 1000;
						Log.d(TAG, "handIncr : "+handIncr);
						mTutorialHandY += handIncr;
						if (mTutorialHandY >= TUTORIAL_HAND_START_Y + 70) {
							mTutorialCurrentStage = TutorialStage.TOUCH_DOWN;
							touchDownTime = now;
						}
						break;
					case TOUCH_DOWN:
						mTutorialShouldDrawGlow = true;
						// The touch glow is held for one second before the tear begins.
						if (now - touchDownTime >= 1000) {
							mTutorialCurrentStage = TutorialStage.START_TEAR;
						}
						break;
					case START_TEAR:
						mTutorialCurrentStage = TutorialStage.ANIMATE_OPEN;
						// The tip starts 30 pixels right of the hand, and drawTutorialHand then
						// places the hand 30 pixels left of the tip, so the two stay together.
						mX = mTutorialHandX + 30;
						initTear();
						mShouldBeAnimating = true;
						// Same flags that openTear sets, but no animation loop is started here, so
						// only the following stages move mX.
						mShouldForceOpen = true;
						break;
					case ANIMATE_OPEN:
						mX+=TUTORIAL_DRAG_SPEED;
						// With a 900 pixel wide view the tip turns back at 300, moving 10 pixels
						// per tick.
						if (mX >= mViewWidth / 3) {
							mTutorialCurrentStage = TutorialStage.ANIMATE_CLOSED;
						}
						break;
					case ANIMATE_CLOSED:
						mX-=TUTORIAL_DRAG_SPEED;
						// Clears the same flags that a finished close clears, so onDraw goes back
						// to the corner hint.
						if (mX <= 0) {
							mDrawerZipStarted = false;
							mShouldBeAnimating = false;
							mShouldAnimateClosed = false;
							mDrawerZipComplete = false;
							mTutorialCurrentStage = TutorialStage.TOUCH_UP;
						}
						break;
					case TOUCH_UP:
						mTutorialHandY -= TUTORIAL_DRAG_SPEED;
						// Moves the hand up until its y is at most 20, then ends the run.
						if (mTutorialHandY <= TUTORIAL_HAND_START_Y + 40) {
							mTutorialCurrentStage = TutorialStage.END;
							Log.d(TAG, "got here");
						}
						break;
					case END:
						Log.d(TAG, "Stage: END");
						mTutorialShouldDrawGlow = false;
						shouldLoop = false;
						mTutorialShouldDrawHand = false;
						mTutorialCurrentStage = TutorialStage.START;
						mTutorialHandY = TUTORIAL_HAND_START_Y;
						mTutorialHandX = TUTORIAL_HAND_START_X;
						// Schedules the next run and sets the last time 6 seconds ahead, so the
						// first START tick of that run measures elapsed time from its own start
						// instead of including the wait.
						mViewHandler.postDelayed(mUpdateViewTutorialRunnable, TUTORIAL_REPEAT_DELAY);
						mLastTutorialTime = now + TUTORIAL_REPEAT_DELAY;
						break;
					default:
						break;
					}
					// Redraws on every timed tick so the hand and the tear follow their new
					// positions.
					invalidate();
				}
				if (shouldLoop) {
					mLastTutorialTime = now;
					Log.d(TAG, "Going to loop");
					// Ticks every 100 ms; skipped on END, which has already scheduled the next
					// run.
					mViewHandler.postDelayed(mUpdateViewTutorialRunnable, 100);
				}
			}
		};
		mViewHandler.postDelayed(mUpdateViewTutorialRunnable, 0);
	}
	
	private Paint mRipFillPaint = new Paint(); 
	private Paint mRipPaint;
	private Paint mTearPaint, mShadowPaint;
	private Paint mHintPaint;
	private Paint mHintTearPaint;
	
	/**
	 * Listener interface 
	 */
	public interface NinjaMenuAnimationListener {
		void onMenuHidden();
		void onMenuHiding();
		void onMenuShown();
		void onMenuStarted();
		void onMenuReady();
	}
	
	/**
	 * Constructor for laying out views from XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public NinjaMenu(Context context, AttributeSet attrs) {
		// Paints: black fill for the cut polygon, a grey stroke for the straight rip lines, and
		// fills for the jagged edge and its shadow, whose gradients are set on each draw in
		// drawRandomTearPath.
		super(context, attrs);

		mRipFillPaint.setStyle(Paint.Style.FILL);
		mRipFillPaint.setColor(Color.BLACK);
		
		mRipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRipPaint.setColor(Color.parseColor("#353535"));
		mRipPaint.setStyle(Paint.Style.STROKE);
		mRipPaint.setStrokeWidth(2);
		
		mTearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTearPaint.setStyle(Paint.Style.FILL);
		mTearPaint.setColor(Color.WHITE);
		mTearPaint.setStrokeWidth(2);
		
		mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadowPaint.setStyle(Paint.Style.FILL);
		mShadowPaint.setColor(Color.WHITE);
		mShadowPaint.setStrokeWidth(2);
		
		mHintPaint = new Paint();
		mHintPaint.setStyle(Paint.Style.FILL);
		
		mHintTearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHintTearPaint.setStyle(Paint.Style.FILL);
		
		// Only the three moving points are allocated here; the two start points are created in
		// initTear from the first child's measured size.
		mPointTopEnd = new Point();	
		mPointBottomEnd = new Point();	
		mPointEndCorner = new Point();	
	}
	
	/**
	 * Helper to set "prepare" views for animating (setting visibility to INVISIBLE).
	 * 
	 * @param v
	 */
	private void prepareView(View v) {
		v.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hide added child views, so we can animate them in later.
	 */
	@Override
	public void addView(View child) {
		// Children start INVISIBLE and are made VISIBLE by initTear; all four addView overloads do
		// the same.
		super.addView(child);
		prepareView(child);
	}
	
	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		prepareView(child);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		prepareView(child);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		prepareView(child);
	}
	
	/**
	 * Routes a touch position: inside the corner it restarts the tear, while a tear is being
	 * dragged it moves the tip, and when the menu is fully open a touch outside the tear polygon
	 * requests a close that ACTION_UP then starts.
	 */
	public void setLastTouchPoint(float x, float y) {
		// A down or move inside this corner calls initTear again each time, so dragging moves the
		// tip only once the finger leaves the corner.
		if (x <= 100 && y <= 100) {
			initTear();
		} else if (mDrawerZipStarted && !mDrawerZipComplete) {
			Log.v(TAG, "manually animating from touch.");
			mX = x;
			mY = y;
		} else if (mDrawerZipComplete && !contains(new Point(x, y))) {
			Log.v(TAG, "touch when menu is closed, should animate out");
			mShouldAnimateClosed = true;
		}
	}
	
	// even-odd ray casting test against the current tear polygon
	private boolean contains(Point test) {
		// Even-odd test: each polygon edge crossed by a ray running right from the point toggles
		// the result, so an odd count means inside.
		boolean result = false;
		if (mTearPoints != null) {
			int i, j;
			// j trails i by one vertex, starting at the last one, so the loop visits every edge
			// including the closing one.
			for (i = 0, j = mTearPoints.length - 1; i < mTearPoints.length; j = i++) {
				// The edge must straddle the point's y, and the x where it crosses that y must lie
				// right of the point; for a square 0..10 and the point (5,5), only the edge at x =
				// 10 passes, giving inside.
				if ((mTearPoints[i].y > test.y) != (mTearPoints[j].y > test.y) && (test.x < (mTearPoints[j].x - mTearPoints[i].x) * (test.y - mTearPoints[i].y) / (mTearPoints[j].y - mTearPoints[i].y) + mTearPoints[i].x)) {
					if (result) {
						result = false;
					} else result = true;
				}
			}
			if (result) {
				Log.v(TAG, "point is inside poly");
			}
		}
		return result;
	}
	
	/**
	 * Resets all tear state for a fresh open and shows the children; called for corner touches,
	 * openTear and the tutorial.
	 */
	private void initTear() {
		mDrawerZipStarted = true;
		mDrawerZipComplete = false;
		mDidFireHiddingHandler = false;
		mShouldForceOpen = false;
		// The rip starts covering the whole view; updateAnimation only shrinks these.
		mRipCurrentHeight = mViewHeight;
		mRipCurrentWidth = mViewWidth;
		
		// New maps give each tear a new random jagged edge, which then stays fixed across frames.
		mTopGeneratedTearPoints = new HashMap<Float, Float>();
		mBottomGeneratedTearPoints = new HashMap<Float, Float>();
		if (mListener != null) mListener.onMenuStarted();
		toggleChildViews(true);
		
		// The tear's two fixed sides start at the first child's top-right and bottom-left corners.
		mPointTopStart = new Point(getChildAt(0).getMeasuredWidth(), 0);
		mPointBottomStart = new Point(0, getChildAt(0).getMeasuredHeight());
	}
	
	private void toggleChildViews(boolean visible) {
		// Hiding uses GONE, unlike the INVISIBLE set when children are added.
		for (int x = 0; x < getChildCount(); x++) {
			getChildAt(x).setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/**
	 * Public call for opening the menu
	 */
	public void openTear() {
		// Forces the tear fully open from its start, regardless of the drag threshold.
		initTear();
		mShouldBeAnimating = true;
		mShouldForceOpen = true;
		shouldSelfAnimate();
	}
	
	/**
	 * Public call for closing menu.
	 */
	public void closeTear() {
		// Ignored unless the menu is fully open and idle, so a close can't interrupt an opening.
		if (isOpen()) {
			mShouldBeAnimating = true;
			mShouldAnimateClosed = true;
			shouldSelfAnimate();
		}
	}
	
	/**
	 * Starts internal runnable to animate menu
	 */
	private void shouldSelfAnimate() {
		// Restarts the update loop: any earlier loop is removed so two don't run at once, and a
		// pending corner-hint fade is cancelled with its alpha set to 0.
		if (mShouldBeAnimating) {
			if (mUpdateViewRunnable != null) {
				mViewHandler.removeCallbacks(mUpdateViewRunnable);
			}
			if (mUpdateViewHintRunnable != null) {
				mViewHandler.removeCallbacks(mUpdateViewHintRunnable);
				mHintAlpha = 0;
			}
			mLastTime = System.currentTimeMillis();
			mUpdateViewRunnable = new Runnable() {
				public void run() {
					Log.v(TAG, "update");
					updateAnimation();
					invalidate();
					if (mShouldBeAnimating) {
						// The loop ends itself when updateAnimation clears mShouldBeAnimating.
						mViewHandler.postDelayed(this, 100);
					}
				}
			};
			mViewHandler.post(mUpdateViewRunnable);
		}
	}
	
	/**
	 * One animation step with three cases: open, close, or nothing left to do, which stops the
	 * loop.
	 */
	private void updateAnimation() {
		long now = System.currentTimeMillis();
		if (mLastTime != 0) {
			// Elapsed time scales only the widening; the tip moves a fixed 250 pixels per call.
			int timeElapsedSinceLastUpdate = (int) (now - mLastTime);
			Log.v(TAG, "time: "+timeElapsedSinceLastUpdate);
			Log.v(TAG, "mx: "+mX);
			// Opens when forced or when the tip is at least 30 percent across: in a 1000 pixel
			// wide view a tip at 350 opens, advancing to 600, 850 and 1100, while a tip at 250
			// takes the closing branch.
			if (!mDrawerZipComplete && (mShouldBeAnimating && (mShouldForceOpen || (mX >= mViewWidth * NINJA_MENU_MIN_DISTANCE_FOR_ANIM)))) {
				if (mX <= mViewWidth) {
					mX += RIP_OPEN_SPEED;
				}
				Log.v(TAG, "animating open");
				if (mX >= mViewWidth) {
					Log.v(TAG, "start widening rip");
					// Integer math: 100 ms elapsed takes 30 pixels off both the rip height and the
					// rip width.
					float ripIncr = timeElapsedSinceLastUpdate * RIP_WIDEN_TOP_SPEED / 1000;
					Log.d(TAG, "ripIncr: "+ripIncr);
					View ninjaMenuChild = getChildAt(0);
					float newRipHeight = mRipCurrentHeight - ripIncr;
					// Clamped so the rip never shrinks past the view size minus the first child's
					// size; with a 600 pixel view and a 300 pixel child, the height stops at 300.
					if (newRipHeight > mViewHeight - ninjaMenuChild.getHeight()) 
						mRipCurrentHeight = newRipHeight;
					else
						mRipCurrentHeight = mViewHeight - ninjaMenuChild.getHeight();
					float newRipWidth =  mRipCurrentWidth - ripIncr;
					if (newRipWidth > mViewWidth - ninjaMenuChild.getWidth())
						mRipCurrentWidth = newRipWidth;
					else 
						mRipCurrentWidth = mViewWidth - ninjaMenuChild.getWidth();
					
					// Complete once both dimensions hit their limits; the next call falls to the
					// final else branch and stops the loop.
					if (mRipCurrentHeight <= mViewHeight - ninjaMenuChild.getHeight() && mRipCurrentWidth <= mViewWidth - ninjaMenuChild.getWidth()) {
						Log.v(TAG, "unzip complete");
						mDrawerZipComplete = true;
						// Listener calls are posted to the view's message queue, so they run after
						// this update rather than inside it.
						if (mListener != null) post(new Runnable() { public void run() { mListener.onMenuShown(); }});
					}
				}
			} else if (mShouldBeAnimating && (mShouldAnimateClosed || mX <= mViewWidth * NINJA_MENU_MIN_DISTANCE_FOR_ANIM)) {
				Log.v(TAG, "animate closed");
				mX -= RIP_OPEN_SPEED;
				if (!mDidFireHiddingHandler) {
					if (mListener != null) post(new Runnable() { public void run() { mListener.onMenuHiding(); }});
					mDidFireHiddingHandler = true;
				}
				// At the left edge, all tear flags reset, the children are hidden and the corner
				// hint fade restarts.
				if (mX <= 0) {
					Log.v(TAG, "close animation complete");
					mDrawerZipStarted = false;
					mShouldBeAnimating = false;
					mShouldAnimateClosed = false;
					mDrawerZipComplete = false;
					if (mListener != null) post(new Runnable() { public void run() { mListener.onMenuHidden(); }});
					// This also removes mUpdateViewRunnable, but the current tick would not repost
					// anyway, since mShouldBeAnimating is already false.
					animateCornerHint();
					toggleChildViews(false);
				}
			} else {
				Log.v(TAG, "nothing to animate.");
				mShouldBeAnimating = false;
			}
		} else {
			Log.v(TAG, "mLastTime = 0");
		}
		mLastTime = now;
	}
	
	public void setListener(NinjaMenuAnimationListener listener) {
		mListener = listener;
	}
	
	private Point[] mTearPoints;
	
	/**
	 * Builds the closed cut polygon and stores its vertices in mTearPoints for contains. Without
	 * the end points it is a triangle from the first child's two corners to the tip; with them it
	 * reaches the right and bottom edges at the rip's current size.
	 */
	private Path generateCutPathToXY(Point topStart, Point bottomStart, Point topEnd, Point bottomEnd, Point endCorner) {
		if (topEnd != null && bottomEnd != null) {
			mTearPoints = new Point[5];
		} else {
			mTearPoints = new Point[3];
		}
		int pointIndex = 0;
		mTearPoints = new Point[5];
		mTearPoints[0] = topStart;
		Path retVal = new Path();
		retVal.moveTo(topStart.x, topStart.y);
		if (topEnd != null && bottomEnd != null) {
			retVal.lineTo(topEnd.x, topEnd.y);
			mTearPoints[++pointIndex] = topEnd;
		}
		mTearPoints[++pointIndex] = endCorner;
		retVal.lineTo(endCorner.x, endCorner.y);
		if (topEnd != null && bottomEnd != null) {
			retVal.lineTo(bottomEnd.x, bottomEnd.y);
			mTearPoints[++pointIndex] = bottomEnd;
		}
		mTearPoints[++pointIndex] = bottomStart;
		retVal.lineTo(bottomStart.x, bottomStart.y);
		// Runs back through the view's top-left corner, so the region also covers the triangle
		// between that corner and the two start points.
		retVal.lineTo(0, 0);
		retVal.moveTo(topStart.x, topStart.y);
		retVal.close();
		return retVal;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "onTouchEvent");
		// Any touch ends the tutorial.
		if (mTutorialMode && mUpdateViewTutorialRunnable != null) {
			stopTutorialAnimation();
		}
		// While animating, touches are ignored, but the return value still claims the gesture if a
		// tear has started.
		if (mShouldBeAnimating) {
			return mDrawerZipStarted;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.v(TAG, "ACTION_DOWN");
			setLastTouchPoint(event.getX(), event.getY());
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.v(TAG, "ACTION_MOVE");
			setLastTouchPoint(event.getX(), event.getY());
			invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.v(TAG, "ACTION_UP");
			if (!mDrawerZipComplete || mShouldAnimateClosed) {
				mShouldBeAnimating = true;
				shouldSelfAnimate();
			}
		}

		// Returning false on ACTION_DOWN, when no tear was started, means Android won't send the
		// rest of that gesture here.
		return mDrawerZipStarted;
	}

	public void stopTutorialAnimation() {
		// Records on the application that the first run is done.
		FunimationApplication.getInstance().setFirstRunFinished();
		mTutorialMode = false;
		mViewHandler.removeCallbacks(mUpdateViewTutorialRunnable);
		toggleChildViews(false);
		// The tutorial never completes the zip, so stopping during it takes the reset branch and
		// simply redraws.
		if (isOpen()) {
			closeTear();
		} else {
			mDrawerZipStarted = false;
			mShouldBeAnimating = false;
			mShouldAnimateClosed = false;
			mDrawerZipComplete = false;
			invalidate();
		}		
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int top = child.getTop();
		int left = child.getLeft();
		Bitmap bitmap = child.getDrawingCache();
		if (bitmap == null) {
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache();
			bitmap = child.getDrawingCache();
		}
		if (mCutPath != null) {
			canvas.clipPath(mCutPath);
			canvas.drawBitmap(bitmap, left, top, null);
		}
		// Returning false tells the framework that no further invalidation is needed for this
		// child.
		return false;
	}
	
	/**
	 * Memoized random depths keyed by sample x, one map per edge, so the jagged edge doesn't
	 * change between frames.
	 */
	private HashMap<Float, Float> mTopGeneratedTearPoints;
	private HashMap<Float, Float> mBottomGeneratedTearPoints;
	private Path mCutPath;
	
	@Override
	public void onDraw(Canvas canvas) {
		// Rebuilds the tear geometry each frame from mX and the rip sizes; when no tear is active,
		// only the corner hint is drawn.
		if (mDrawerZipStarted) {
			if (mViewDrawingCache != null && !mViewDrawingCache.isRecycled() ) {
				canvas.drawColor(getContext().getResources().getColor(R.color.app_background));
				canvas.drawBitmap(mViewDrawingCache, 0, 0, null);
			}
			// The tip lies on the guide line: with a 1000 by 600 view the slope is 0.6, so mX =
			// 500 gives y = 300.
			mNewY = mGuideSlope * mX + mYIntercept;
			mPointTopEnd.x = mViewWidth;
			mPointTopEnd.y = mRipCurrentHeight;
			mPointBottomEnd.x = mRipCurrentWidth;
			mPointBottomEnd.y = mViewHeight;
			mPointEndCorner.x = mX;
			mPointEndCorner.y = mNewY;
			// Once the tip reaches the right edge, the polygon gains the right-edge and
			// bottom-edge points that widen the rip.
			if (mX >= mViewWidth) {
				mCutPath = generateCutPathToXY(mPointTopStart, mPointBottomStart, mPointTopEnd, mPointBottomEnd, mPointEndCorner);
			} else {
				mCutPath = generateCutPathToXY(mPointTopStart, mPointBottomStart, null, null, mPointEndCorner);
			}
			canvas.drawPath(mCutPath, mRipFillPaint);
			
			if (mX >= mViewWidth) {
				drawRandomTearPath(mPointTopStart, mPointTopEnd, true, mTopGeneratedTearPoints, canvas);
				drawRandomTearPath(mPointBottomStart, mPointBottomEnd, false, mBottomGeneratedTearPoints, canvas);
			} else {
				// Before the tip reaches the right edge, straight lines join the first child's
				// corners to the tip; jagged edges appear only once the tip has passed the child's
				// width.
				canvas.drawLine(getChildAt(0).getWidth(), 0, mX, mNewY, mRipPaint);
				canvas.drawLine(0, getChildAt(0).getHeight(), mX, mNewY, mRipPaint);
				if (mX >= getChildAt(0).getWidth()) {
					drawRandomTearPath(mPointTopStart, mPointEndCorner, true, mTopGeneratedTearPoints, canvas);
					drawRandomTearPath(mPointBottomStart, mPointEndCorner, false, mBottomGeneratedTearPoints, canvas);
				}
			}
		} else {
			drawCornerHint(canvas);
		}
		// Drawn last so the hand sits over the tear.
		drawTutorialHand(canvas);
	}

	/**
	 * Draws the tutorial hand and, when the glow flag is set, the glow beside it; both bitmaps are
	 * decoded on first use and then kept.
	 */
	private void drawTutorialHand(Canvas canvas) {
		if (mTutorialMode && mTutorialShouldDrawHand) {
			if (mHandBitmap == null) {
				mHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fun002_tutorial_hand);
			}
			if (mHandBitmapTouch == null) {
				mHandBitmapTouch = BitmapFactory.decodeResource(getResources(), R.drawable.fun002_tutorial_touchpoint);
			}
			// During the tear stages the hand is pinned to the tear tip, overriding its own
			// coordinates.
			if (mTutorialCurrentStage == TutorialStage.ANIMATE_OPEN || mTutorialCurrentStage == TutorialStage.ANIMATE_CLOSED) {
				mTutorialHandX = mX-30;
				mTutorialHandY = mNewY;
			}
			if (mTutorialShouldDrawGlow) {
				canvas.drawBitmap(mHandBitmapTouch, mTutorialHandX-40, mTutorialHandY-mHandBitmapTouch.getHeight()/2, null);
			}
			canvas.drawBitmap(mHandBitmap, mTutorialHandX, mTutorialHandY, null);
		}
	}
	
	/**
	 * Draws a 15 pixel square split along its diagonal: a black triangle at the corner and a
	 * grey-to-white gradient triangle beside it, both at mHintAlpha.
	 */
	private void drawCornerHint(Canvas canvas) {
		// Draw the fading hint in the top-left corner
		mHintPaint.setColor(Color.argb(mHintAlpha, 0, 0, 0));
		Path hintCornerPath = new Path();
		hintCornerPath.moveTo(0, 0);
		hintCornerPath.lineTo(HINT_WIDTH, 0);
		hintCornerPath.lineTo(0, HINT_WIDTH);
		hintCornerPath.close();
		canvas.drawPath(hintCornerPath, mHintPaint);
		Path hintPath = new Path();
		hintPath.moveTo(HINT_WIDTH, 0);
		hintPath.lineTo(HINT_WIDTH, HINT_WIDTH);
		hintPath.lineTo(0, HINT_WIDTH);
		hintCornerPath.close();
		LinearGradient tearGradient = new LinearGradient(HINT_WIDTH, HINT_WIDTH, 0, 0, Color.argb(mHintAlpha,33,33,33), Color.argb(mHintAlpha,255,255,255), Shader.TileMode.MIRROR);
		mHintTearPaint.setShader(tearGradient);
		canvas.drawPath(hintPath, mHintTearPaint);
	}
	
	/**
	 * Draws a jagged edge along the line from start to end, plus an offset shadow. Samples are
	 * taken every twentieth of the view width, and each is pushed away from the line by a random
	 * depth: above for the top edge, below for the bottom.
	 */
	private void drawRandomTearPath(Point start, Point end, boolean top, HashMap<Float, Float> generatedDepths, Canvas c) {
		Random rand = new Random();
		float i = 0, x2, y2, newY, newDepth, shadowDepth, shadowYInc, shadowY, shadowX;
		int maxPoints = 20;
		int maxCutDepth = 150;
		// Slope and intercept of the line through start and end; end.x must differ from start.x.
		float slope = (end.y - start.y)/(end.x - start.x);
		float yIntercept = end.y - (end.x * slope);
		
		LinearGradient tearGradient = new LinearGradient(start.x, start.y, end.x, end.y, 0xFF212121, Color.WHITE, Shader.TileMode.MIRROR);
		mTearPaint.setShader(tearGradient);
		LinearGradient shadowGradient = new LinearGradient(start.x - 200, start.y, end.x, end.y, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.MIRROR);
		mShadowPaint.setShader(shadowGradient);
		// Integer division: a 1000 pixel wide view gives 50 pixel steps.
		float regionWidth = getMeasuredWidth() / maxPoints;
		Path tearPath = new Path();
		tearPath.moveTo(start.x, start.y);
		Path shadowPath = new Path();
		shadowPath.moveTo(start.x, start.y);
		// Sampling starts at x = 0 rather than start.x, so samples left of start.x follow the
		// line's extension.
		while (i < end.x) {
			x2 = i;
			newY = (slope * x2) + yIntercept;
			shadowDepth = 0.3f;

			// The last two steps before the end use a shallow depth of 5, so the edge tapers into
			// the end point.
			if (x2 >=  (end.x - 2 * regionWidth)) {
				newDepth = 5;
			} else {
				if (generatedDepths != null && generatedDepths.containsKey(i)) {
					newDepth = generatedDepths.get(i);
				} else {
					// nextInt(150) gives 0 to 149, which is then raised to at least 10.
					newDepth = Math.max(10, rand.nextInt(maxCutDepth));
					if (generatedDepths != null) 
						generatedDepths.put(i, newDepth);
				}
			}
			// The top shadow sits a further depth * 0.1 above the edge and the bottom shadow depth
			// * 0.3 below it; with a depth of 100, that is 10 and 30 pixels.
			if (top) {
				y2 = newY - newDepth;
				shadowYInc = (newDepth * shadowDepth / 3); 
				shadowY = y2 - shadowYInc;
			} else {
				y2 = newY + newDepth;
				shadowYInc = newDepth * shadowDepth; 
				shadowY = y2 + shadowYInc;
			}
			// The shadow is shifted 15 pixels left of the edge.
			shadowX = i - 15;
			tearPath.lineTo(i, y2);
			shadowPath.lineTo(shadowX, shadowY);
			i += regionWidth;
		}
		shadowPath.lineTo(end.x, end.y);
		shadowPath.close();
		tearPath.lineTo(end.x, end.y);
		tearPath.close();
		// The shadow is drawn first so the edge paints over it.
		c.drawPath(shadowPath, mShadowPaint);
		c.drawPath(tearPath, mTearPaint);
	}
	
	/**
	 * True only when the menu is fully open and no animation loop is flagged as running.
	 */
	public boolean isOpen() {
		return (mDrawerZipComplete && !mShouldBeAnimating);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the delayed hint fade whenever the view is attached.
		animateCornerHint();
	}
	
	/**
	 * Shows the corner hint at full opacity, then after 5 s fades it by 25 every 50 ms; any
	 * running open or close loop is cancelled first.
	 */
	private void animateCornerHint() {
		if (mUpdateViewRunnable != null) {
			mViewHandler.removeCallbacks(mUpdateViewRunnable);
		}
		if (mUpdateViewHintRunnable != null) {
			mViewHandler.removeCallbacks(mUpdateViewHintRunnable);
		}
		mHintAlpha = 255;
		mUpdateViewHintRunnable = new Runnable() {
			public void run() {
				mHintAlpha -= HINT_ALPHA_DECREMENT;
				invalidate();
				if (mHintAlpha >= 0) {
					mViewHandler.postDelayed(this, 50);
				} else {
					mHintAlpha = 0;
				}
			}
		};
		mViewHandler.postDelayed(mUpdateViewHintRunnable, 5000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = getMeasuredWidth();
		mViewHeight = getMeasuredHeight();
		// The intercept works out to zero, so the tip runs along the diagonal from the top-left
		// corner to the bottom-right corner.
		mGuideSlope = ((float)mViewHeight) / mViewWidth;
		mYIntercept = mViewHeight - (mGuideSlope * mViewWidth); 
		if (mListener != null && !mMenuReadyEventFired) {
			mListener.onMenuReady();
			mMenuReadyEventFired = true;
		}
	}
	
	/**
	 * Simple point class
	 *
	 */
	public class Point {
	    /**
	     * Package-visible and mutable; onDraw updates the three shared end points in place each
	     * frame.
	     */
	    float x, y;
		
		public Point() {
			this(0, 0);
		}
		
		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Equal only to another Point whose coordinates compare exactly equal as floats.
		 */
		public boolean equals( Object aThat ) {
			boolean result = false;
			if ( aThat instanceof Point ) {
				Point that = (Point)aThat;
				if (this.x == that.x && this.y == that.y) {
					result = true;
				} else result = false;
			}
			return result;
		}

		/**
		 * Computes the hash from 23, x and y on the first call and caches it; if the computed
		 * value is 0, it is recomputed on the next call.
		 */
		public int hashCode() {
			if ( fHashCode == 0 ) {
				int result = 23;
				result = HashCodeUtil.hash( result, x );
				result = HashCodeUtil.hash( result, y );
				fHashCode = result;
			}
			return fHashCode;
		}
		
		private int fHashCode;
	}
}
