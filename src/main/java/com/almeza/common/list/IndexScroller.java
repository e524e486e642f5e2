/*
 * Draws a rounded index bar along the right edge of a ListView and turns touches on it into jumps
 * to sections of the adapter's SectionIndexer. The host must forward size changes, drawing and
 * touch events. onSizeChanged creates the bar rectangle and the section height that draw, contains
 * and getSectionByPoint all read, so it has to run before the others. setAdapter, called from the
 * constructor, keeps the indexer and the section labels cut to three characters. A Handler carries
 * fade steps, while setState pins the state at shown.
 */
package com.almeza.common.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/** Index scroller at list view */
public class IndexScroller 
{
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWING = 1;
	private static final int STATE_SHOWN = 2;
	private static final int STATE_HIDING = 3;
	
	/**
	 * The paints are static, so every IndexScroller shares them, and the typeface and text sizes
	 * set by the latest constructor apply to all instances.
	 */
	private static final Paint sPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint sPreviewTextPaint;
	private static final Paint sIndexPaint;
	private static final Paint sIndexPaintForMeasure;
	private static final Paint sIndexbarPaint;
	
	private float mDensity, mScaledDensity;
	private float mAlphaRate;
	private int mState = STATE_SHOWN;
	
	private int mListViewWidth, mListViewHeight;
	
	/**
	 * -1 means no section is being touched.
	 */
	private int mCurrentSection = -1;
	
	private boolean mIsIndexing = false;
	
	private ListView mListView = null;
	private SectionIndexer mIndexer = null;
	
	private String[] mSections = null;
	
	private RectF mIndexbarRect;
	
	/**
	 * All of these are in pixels, derived from dp values in the constructor.
	 */
	private float mIndexbarWidth, mIndexbarMargin, mTopExtraMargin, mPreviewPadding, mClickExtraBorder, textRealHeigth;
	
	/**
	 * Height of one section's slot inside the bar; it is set in onSizeChanged.
	 */
	private float sectionHeight;
	  
	
	static {
        sPreviewPaint.setColor(Color.BLACK);
        sPreviewPaint.setAlpha(0x60);
        
        sPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPreviewTextPaint.setColor(Color.RED);
        sIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sIndexPaint.setColor(Color.WHITE);
        sIndexPaintForMeasure = new Paint( Paint.ANTI_ALIAS_FLAG);
        sIndexbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sIndexbarPaint.setColor(Color.BLACK);
	}

	public IndexScroller(Context context, ListView lv, Typeface typeface) 
	{
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		
		mListView = lv;
		setAdapter(mListView.getAdapter());
		
		// Sizes in dp are converted to pixels; at a density of 2, the bar is 50 px wide with 10 px
		// margins.
		mIndexbarWidth = 25 * mDensity;
		mIndexbarMargin = 5 * mDensity;
		mTopExtraMargin = 25 * mDensity;
		mPreviewPadding = 5 * mDensity;
		mClickExtraBorder = 10 * mDensity;
		
		sIndexPaintForMeasure.setTypeface(typeface);
		sIndexPaintForMeasure.setTextSize(12 * mScaledDensity);
		
		sIndexPaint.setTypeface(typeface);
		sIndexPaint.setTextSize(10 * mScaledDensity);
		
		// Index text height
		textRealHeigth = sIndexPaintForMeasure.descent() - sIndexPaintForMeasure.ascent();
	}

	public void draw(Canvas canvas)
	{
		// Color of scroller
		mAlphaRate = 1;
		sIndexbarPaint.setAlpha((int) (64 * mAlphaRate));
		canvas.drawRoundRect(mIndexbarRect, 5 * mDensity, 5 * mDensity, sIndexbarPaint);

		if (mSections != null && mSections.length > 0)
		{
			
			sIndexPaint.setAlpha((int) (0xff * mAlphaRate));
			// Step between sections that show their label
			int counter = 2;
			// Counter is 1 when the text fits in one slot, 2 when it fits in less than two slots,
			// and 3 otherwise. Example: slots of 10 px and text of 15 px give 2, so every other
			// section shows its label and the rest show a dash.
			if (textRealHeigth < sectionHeight)
				 counter = 1;
			
			if (!(textRealHeigth < 2 * sectionHeight))
			{
				counter = 3;
			}
			
			// Centers the text in its slot; this is negative when the text is taller than the
			// slot.
			float paddingTop = (sectionHeight -textRealHeigth)/2;
			
			for (int i = 0; i < mSections.length; i++)
			{
				String txt = getText(counter, i);
				float paddingLeft = (mIndexbarWidth - sIndexPaint.measureText(txt)) / 2;
				
				// Push down dashes when counter is 3
				int offset = counter == 3 ? i % counter == 1 ? Math.round(3*mScaledDensity) : 0 : 0;
				
				// drawText places text by its baseline, so the slot top plus the centering pad has
				// the negative ascent subtracted to move the baseline below the top.
				canvas.drawText(txt, mIndexbarRect.left + paddingLeft,
						mIndexbarRect.top + mIndexbarMargin + sectionHeight*i + paddingTop - sIndexPaint.ascent() + offset, sIndexPaint);
			}
		}
	}
	
	private String getText(int counter, int i)
	{
		// With counter 3, indexes 0, 3 and 6 show labels, 1, 4 and 7 show a dash, and 2, 5 and 8
		// stay blank; with counter 1 every label shows.
		return  i % counter == 0 ? mSections[i] : i % counter == 1 ? " - " : " ";
	}


	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// setState always keeps STATE_SHOWN, so only the indexer and the hit test decide
			// whether indexing starts.
			if (mIndexer != null && mState != STATE_HIDDEN && contains(ev.getX(), ev.getY()))
			{
				setState(STATE_SHOWN);

				mIsIndexing = true;
				mCurrentSection = getSectionByPoint(ev.getY());
				// The touched section is mapped through the indexer to a list position, and the
				// list jumps there at once.
				mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing)
			{
				if (contains(ev.getX(), ev.getY()))
				{
					mCurrentSection = getSectionByPoint(ev.getY());
					mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
				}
				// While indexing, moves are consumed even outside the bar, but the section changes
				// only inside it.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsIndexing)
			{
				mIsIndexing = false;
				// Up ends indexing; the event is still not consumed, so the list sees it too.
				mCurrentSection = -1;
			}
			if (mState == STATE_SHOWN)
				setState(STATE_HIDING);
			break;
		}
		return false;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		mListViewWidth = w;
		mListViewHeight = h;
		
		// The bar spans the height minus the margins and the extra top space, and it sits
		// mIndexbarMargin in from the right edge.
		mIndexbarRect = new RectF(	w - mIndexbarMargin - mIndexbarWidth	// Left
				                 ,mIndexbarMargin + mTopExtraMargin // Top
				                 ,w - mIndexbarMargin							// Right 
				                 ,h - mIndexbarMargin);						// Bottom
		
		// mSections come from a SectionIndexer adapter; without one there is nothing to size yet. The
		// inner margins are excluded here, matching getSectionByPoint.
		if (mSections != null)
			sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin)/ mSections.length;
	}

	public void show()
	{
		if (mState == STATE_HIDDEN)
			setState(STATE_SHOWING);
		else if (mState == STATE_HIDING)
			setState(STATE_HIDING);
	}

	public void hide()
	{
		if (mState == STATE_SHOWN)
			setState(STATE_HIDING);
	}
	
	public void setAdapter(Adapter adapter)
	{
		// An adapter that is not a SectionIndexer leaves the indexer and the sections as they
		// were, which is null on the first call.
		if (adapter instanceof SectionIndexer)
		{
			mIndexer = (SectionIndexer) adapter;
			// The cast requires getSections to return a String array, which ListItemsIndexer does.
			String[] originSections = (String[]) mIndexer.getSections();
			
 			mSections = new String[originSections.length];
 			
 			for (int i=0; i < originSections.length; i++)
 			{
 				// Labels are cut to at most three characters, so "Europe" becomes "Eur" and "EU"
 				// stays as it is.
 				mSections[i] = originSections[i].substring(0, Math.min(originSections[i].length(), 3));
 			}
		}
	}

	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (mState)
			{
			case STATE_SHOWING:
				// Showing moves alpha 20% of the remaining way to 1, for example 0, 0.2, 0.36,
				// 0.49, and snaps to 1 once past 0.9; hiding takes 20% off each step and snaps to
				// 0 below 0.1.
				mAlphaRate = (float) (mAlphaRate + (1 - mAlphaRate) * 0.2);
				if (mAlphaRate > 0.9)
				{
					mAlphaRate = 1;
					setState(STATE_SHOWN);
				}

				mListView.invalidate();
				// Each step reschedules itself 10 ms later, so the fade continues until the state
				// changes.
				fade(10);
				break;
			case STATE_SHOWN:
				setState(STATE_HIDING);
				break;
			case STATE_HIDING:
				mAlphaRate = (float) (mAlphaRate - mAlphaRate * 0.2);
				if (mAlphaRate < 0.1)
				{
					mAlphaRate = 0;
					setState(STATE_HIDDEN);
				}

				mListView.invalidate();
				fade(10);
				break;
			}
		}
	};

	// The scroller always stays shown, whatever state is requested
	private void setState(int state)
	{
		mState = STATE_SHOWN;
	}

	private boolean contains(float x, float y)
	{
		// Determine if the point is in index bar region, extended by an extra border on the left
		return (x >= mIndexbarRect.left - mClickExtraBorder) 
				&& y >= mIndexbarRect.top && y <= mIndexbarRect.top + mIndexbarRect.height();
	}

	private int getSectionByPoint(float y)
	{
		if (mSections == null || mSections.length == 0)
			return 0;
		if (y < mIndexbarRect.top + mIndexbarMargin)
			return 0;
		if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin)
			return mSections.length - 1;
		
		// Example: a bar top of 30, a margin of 5 and a height of 210 give an inner span of 200;
		// with 10 sections each slot is 20 px, so y = 80 gives (80 - 30 - 5) / 20 = 2.25, which is
		// section 2. The checks above clamp y before the inner span to 0 and y from its end onward
		// to the last section.
		return (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length));
	}

	private void fade(long delay)
	{
		// Removing pending messages first keeps at most one fade step queued.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}
}
