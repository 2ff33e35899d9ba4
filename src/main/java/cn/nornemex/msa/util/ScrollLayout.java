/*
 * Lays its children side by side, measures each to the container's own size, and scrolls between
 * them. Touch input is split between two methods. onInterceptTouchEvent takes the gesture from a
 * child once the finger moves horizontally beyond the touch slop. onTouchEvent follows the finger
 * with scrollBy and calls snapToScreen on release. snapToScreen starts a Scroller animation and
 * records the target page in mCurScreen. computeScroll then applies each animation step, and
 * onLayout restores the scroll position from mCurScreen after every layout.
 */
package cn.nornemex.msa.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子视图占满一屏，左右滑动翻页，松手后停在最近的一页。
 */
public class ScrollLayout extends ViewGroup {
	private Scroller mScroller;
	/**
	 * Index of the page shown or being animated to. onLayout scrolls back to it on every layout
	 * pass.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	/**
	 * Set once a move passes the slop. While it is true, onInterceptTouchEvent returns true and
	 * the rest of the gesture goes to onTouchEvent.
	 */
	private boolean mDragging;

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured at exactly the container's size, whatever its own layout
			// params ask for.
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width. With width 480, the third child sits at
			// 960..1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after a relayout; otherwise a width change would leave
		// the scroll offset of the old width.
		scrollTo(mCurScreen * width, 0);
	}

	/** 翻到指定页 */
	public void snapToScreen(int whichScreen) {
		// Clamps the target to the existing pages. With no children the upper bound is -1, and max
		// turns the target into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so a 480-pixel jump takes 480 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation is over, which ends the
		// postInvalidate loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point counts; vertical moves never start a
			// drag.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		// Returning true takes the event stream away from the child, which then receives
		// ACTION_CANCEL.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// A touch during an animation stops it where it is, so the drag starts from the
				// current offset.
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger right, so that x grows, scrolls left by the same number of pixels.
			// The drag is not limited to the page range; snapToScreen clamps on release.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Avoids division by zero before the first layout, when getWidth is 0.
			int width = Math.max(getWidth(), 1);
			// Rounds to the nearest page. With width 480 and scrollX 700, (700+240)/480 gives page
			// 1; at scrollX 730, (730+240)/480 gives page 2.
			snapToScreen((getScrollX() + width / 2) / width);
			mDragging = false;
			break;
		}
		return true;
	}
}
