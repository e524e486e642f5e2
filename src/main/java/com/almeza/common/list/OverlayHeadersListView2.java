package com.almeza.common.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.almeza.edstats.App;

/**
 * ListView that keeps the current section's header pinned over its top, pushed up by the next
 * section, and draws an IndexScroller index bar on its right edge.
 */
public class OverlayHeadersListView2 extends ListView {

	/**
	 * Header states: 0 gone, 1 visible at the top, 2 pushed up by the last row of the section.
	 */
	public interface OverlayHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	private OverlayHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private IndexScroller mScroller;
	private boolean mIndexBarEnabled;

	public OverlayHeadersListView2(Context context) {
		super(context);
	}

	public OverlayHeadersListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof OverlayHeaderAdapter ? (OverlayHeaderAdapter) adapter : null;
		if (mScroller != null) {
			mScroller.setAdapter(adapter);
			sizeScroller();
		}
	}

	/**
	 * The bar is created on first enable, with the adapter set at that time.
	 */
	public void setEnabledIndexBar(boolean enabled) {
		if (enabled && mScroller == null) {
			mScroller = new IndexScroller(getContext(), this, App.TYPEFACE);
			sizeScroller();
		}
		mIndexBarEnabled = enabled;
		invalidate();
	}

	/**
	 * The scroller computes its section heights from the list size and its sections, so it is
	 * sized again whenever either changes after the first layout.
	 */
	private void sizeScroller() {
		if (getWidth() > 0) {
			mScroller.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
			case 0:
				mHeaderViewVisible = false;
				break;
			case 1:
				mAdapter.configurePinnedHeader(mHeaderView, position);
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				mHeaderViewVisible = true;
				break;
			case 2:
				// setOnScrollListener reports a scroll before the first layout, when there are no rows.
				int bottom = getChildCount() > 0 ? getChildAt(0).getBottom() : mHeaderViewHeight;
				int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
				mAdapter.configurePinnedHeader(mHeaderView, position);
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				mHeaderViewVisible = true;
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null) {
			mScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mIndexBarEnabled && mScroller != null) {
			mScroller.draw(canvas);
		}
	}

	/**
	 * The index bar gets each touch first, so rows under it do not take the touches it uses.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIndexBarEnabled && mScroller != null && mScroller.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
