/*
 * Shows a popup window beside an anchor point, with a small arrow image pointing back at that
 * point. showImplementation finds the anchor center and clamps it into the screen, sizes the
 * window and picks the anchor side to open on by testing which screen triangle holds the anchor.
 * It then centers the window on the anchor along that side and shifts it back inside the screen.
 * After the first layout, the listener lines up one arrow with the anchor, or reopens the window
 * at a corner when no side arrow can reach. The fields anchorCenter, windowSize and readyRect
 * carry state from showImplementation to the listener, so a show must run before the listener
 * fires.
 */
package com.allario.libs.popup;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

public class ArrowPopup extends AbstractPopup {

	/**
	 * Anchor center in screen pixels, clamped into the screen by putAnchorInScreen before any
	 * placement math reads it.
	 */
	private Point anchorCenter;
	/**
	 * Set by showArrow: the arrow's margin from its end of the edge.
	 */
	private int margin;
	/**
	 * Computed on the first show only; later shows reuse it.
	 */
	private Point windowSize;
	private View anchor;
	/**
	 * Placement computed by showImplementation and read back by the layout listener to know which
	 * side to put the arrow on.
	 */
	private RectInfo readyRect;
	private int topPanel;
	private boolean isOutsideTouchable;
	/**
	 * Side of the anchor on which the window is placed; the arrow goes on the window's opposite
	 * edge.
	 */
	public static enum Sides{LEFT, RIGHT, TOP, BOTTOM;
		
		/**
		 * Every constant has a case, so the result is never null.
		 */
		public Sides toOpposite() {
			Sides res = null;
			switch (this) {
			case TOP:
				res = Sides.BOTTOM;
				break;

			case BOTTOM:
				res =  Sides.TOP;
				break;

			case LEFT:
				res = Sides.RIGHT;
				break;
				
			case RIGHT:
				res = Sides.LEFT;
				break;
			}
			return res;
		}
	};
	
	/**
	 * Arrow image slots in the popup layout: two per edge, named edge_end, plus four corner
	 * arrows.
	 */
	public static enum ArrowSide{LEFT_top, LEFT_bottom, TOP_left, TOP_right, RIGHT_top,
		RIGTH_bottom, BOTTOM_left, BOTTOM_right, 
		CORNER_top_left, CORNER_top_right, CORNER_bottom_left, CORNER_bottom_right}
	
	/**
	 * Holds the region on one side of the anchor and then, after centerWindowInMaxRectNearCurrent,
	 * the final window rect; delta receives the shift applied by moveInScreen.
	 */
	private class RectInfo {
		public Rect rect;
		public Sides side;
		public Point delta;
		public RectInfo(Rect rect, Sides side, Point delta) {
			this.rect = rect;
			this.side = side;
			this.delta = delta;
		}
	}
	
	private Map<ArrowSide, ImageView> arrows = new HashMap<ArrowPopup.ArrowSide, ImageView>();
	
	public ArrowPopup(Context context, ContentInterface contentCreator, boolean isOutsideTouchable) {
		super(context, contentCreator);
		
		// Each ArrowSide is mapped to its ImageView in the inflated layout, so the layout must
		// define all twelve ids or the later casts and calls fail.
		arrows.put(ArrowSide.LEFT_top, (ImageView) popupView.findViewById(R.id.left_top_arrow));
		arrows.put(ArrowSide.LEFT_bottom, (ImageView) popupView.findViewById(R.id.left_bottom_arrow));
		arrows.put(ArrowSide.RIGHT_top, (ImageView) popupView.findViewById(R.id.right_top_arrow));
		arrows.put(ArrowSide.RIGTH_bottom, (ImageView) popupView.findViewById(R.id.right_bottom_arrow));
		arrows.put(ArrowSide.TOP_left, (ImageView) popupView.findViewById(R.id.top_left_arrow));
		arrows.put(ArrowSide.TOP_right, (ImageView) popupView.findViewById(R.id.top_right_arrow));
		arrows.put(ArrowSide.BOTTOM_left, (ImageView) popupView.findViewById(R.id.bottom_left_arrow));
		arrows.put(ArrowSide.BOTTOM_right, (ImageView) popupView.findViewById(R.id.bottom_right_arrow));
		arrows.put(ArrowSide.CORNER_top_left, (ImageView) popupView.findViewById(R.id.topleft_arrow));
		arrows.put(ArrowSide.CORNER_top_right, (ImageView) popupView.findViewById(R.id.topright_arrow));
		arrows.put(ArrowSide.CORNER_bottom_left, (ImageView) popupView.findViewById(R.id.bottomleft_arrow));
		arrows.put(ArrowSide.CORNER_bottom_right, (ImageView) popupView.findViewById(R.id.bottomright_arrow));
		
		// All arrows start hidden so only the one chosen after layout becomes visible.
		for(Map.Entry<ArrowSide, ImageView> entry : arrows.entrySet()) {
			entry.getValue().setVisibility(View.INVISIBLE);
		}
		
		this.isOutsideTouchable = isOutsideTouchable;
	}


	/**
	 * Runs the placement steps in a fixed order: the anchor must be clamped before getMax tests
	 * it, and the window must be shown before the listener can measure arrow positions.
	 */
	protected void showImplementation(View anchor, int topPanel, Point anchorCenter) {
		
		this.topPanel = topPanel;
		
		this.anchor = anchor;
		windowSize = windowSize == null ? getWindowSize() : windowSize;
		// An explicit center from the caller wins over the anchor view's own center.
		this.anchorCenter = anchorCenter == null ? getAnchorCenter(anchor) : anchorCenter;
		
		putAnchorInScreen();
				
		final RectInfo res = getMax();
		
		this.readyRect = centerWindowInMaxRectNearCurrent(res);
		
		Rect window = readyRect.rect;
		
		createPopupWindow(anchor, window);
		
		final ViewTreeObserver observer = popupView.getViewTreeObserver();
		
		// Arrow positions on screen are only known once the popup is laid out, so arrow placement
		// waits for the global layout callback.
		observer.addOnGlobalLayoutListener(listener);
	}

	/**
	 * Clamped into [0, screenSize). Rect.contains excludes the right and bottom edges, so a
	 * center at screenSize would match no quadrant in getCorner.
	 */
	private void putAnchorInScreen() {
		anchorCenter.x = Math.max(0, Math.min(screenSize.x-1, anchorCenter.x));
		anchorCenter.y = Math.max(0, Math.min(screenSize.y-1, anchorCenter.y));
	}

	/**
	 * Shows a window exactly the size of the rect, at its left and top as absolute screen
	 * coordinates.
	 */
	private void createPopupWindow(View anchor, Rect window) {
		
		popupWindow = new PopupWindow(
				popupView, window.width(), window.height()
				);
		
		popupWindow.setTouchable(true);
		// Fully transparent background, so only the popup layout's own drawing is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(isOutsideTouchable);

		popupWindow.setOnDismissListener(onDismissListener);

		// If showing throws, the error is printed and swallowed, leaving popupWindow built but not
		// on screen.
		try {
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, window.left, window.top);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the content creator's size when given, else 47.5% of each screen dimension, e.g. a
	 * 1080x1920 screen gives 513x912.
	 */
	protected Point getWindowSize() {
		Point res;
		
		PopupWindowSize sizes = contentCreator.getWindowSize();
		if(sizes != null) {
			if(sizes.isMeasuring()) {
				// -2 means wrap content: measure without constraint
				int widthSpec = View.MeasureSpec.makeMeasureSpec(
						(int) sizes.getWidth(), (sizes.getWidth() == PopupWindowSize.WRAP_CONTENT ? 
								View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY)
						);
				int heightSpec = View.MeasureSpec.makeMeasureSpec(
						(int) sizes.getHeight(), (sizes.getHeight() != PopupWindowSize.WRAP_CONTENT ? 
								View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED)
						);
				
				// Measures the content with the specs above, then adds fixed extra width and
				// height from resources.
				popupContentView.measure(widthSpec, heightSpec);
				
				int width = popupContentView.getMeasuredWidth() + 
						context.getResources().getDimensionPixelSize(R.dimen.additional_popup_width);
				int height = popupContentView.getMeasuredHeight() + 
						context.getResources().getDimensionPixelSize(R.dimen.additional_popup_height);

				// A max of 0 means no cap; otherwise the measured size is limited, e.g. measured
				// width 700 with max 600 gives 600.
				res = new Point(
						Math.round(sizes.getMaxWidth() != 0.0f ? 
								Math.min(sizes.getMaxWidth(), width):
									width),
						Math.round(sizes.getMaxHeight() != 0.0f ?
								Math.min(sizes.getMaxHeight(), height) : 
									height));
			
			} else {
				res = new Point(Math.round(sizes.getWidth()), Math.round(sizes.getHeight()));
			}
		} else {
			res = new Point(
					Math.round(screenSize.x * 0.475f),
					Math.round(screenSize.y * 0.475f));
		}
		return res;
	}
	
	/**
	 * Puts one window corner on the anchor so the window opens toward the screen center; e.g.
	 * anchor (100,200) and window 300x400 with CORNER_top_left gives Rect(100,200,400,600).
	 */
	private Rect placeNearCorner(ArrowSide side) {
		
		Rect res;
		
		if(side == ArrowSide.CORNER_top_left) {
			
			res = new Rect(
					anchorCenter.x, anchorCenter.y,
					anchorCenter.x + windowSize.x, anchorCenter.y + windowSize.y
					);
			
		} else if(side == ArrowSide.CORNER_top_right) {
			
			res = new Rect(
					anchorCenter.x - windowSize.x, anchorCenter.y, 
					anchorCenter.x, anchorCenter.y + windowSize.y
					);
		
		} else if(side == ArrowSide.CORNER_bottom_left) {
			
			res = new Rect(
					anchorCenter.x, anchorCenter.y - windowSize.y, 
					anchorCenter.x + windowSize.x, anchorCenter.y
					);
		
		} else if(side == ArrowSide.CORNER_bottom_right) {
			
			res = new Rect(
					anchorCenter.x - windowSize.x, anchorCenter.y - windowSize.y,
					anchorCenter.x, anchorCenter.y
					);
		
		} else {
			res = new Rect(
					screenSize.x - windowSize.x / 2, screenSize.y - windowSize.y / 2,
					screenSize.x + windowSize.x / 2, screenSize.y + windowSize.y / 2
					);
		}
		return res;
	}
	
	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			
			// Runs once per show because the listener removes itself at the end.
			Sides side = readyRect.side;
			
			// If no side arrow fits, reopen the popup at a screen corner with a corner arrow
			if(showArrow(side.toOpposite())) {
				
				try {
					popupWindow.dismiss();
					
					// Picks the corner by the screen quadrant of the anchor, so the reopened
					// window grows toward the screen middle.
					ArrowSide corner = getCorner();
					arrows.get(corner).setVisibility(View.VISIBLE);
					
					LocalBroadcastManager.getInstance(context).registerReceiver(mHideReceiver, HIDE_FILTER);
					
					createPopupWindow(anchor, placeNearCorner(corner));
					popupView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				popupView.setVisibility(View.VISIBLE);
			}
			
			popupView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	};
	
	/**
	 * Places one of the two arrows on the given window edge so its center lines up with the
	 * anchor, and returns true when neither can, meaning the caller must fall back to a corner.
	 */
	private boolean showArrow(Sides side) {
		
		View first = getFirstArrow(side);
		View second = getSecondArrow(side);
		
		MarginLayoutParams params1 = (MarginLayoutParams) first.getLayoutParams();
		MarginLayoutParams params2 = (MarginLayoutParams) second.getLayoutParams();
		
		boolean isCorner = false;
		
		MarginLayoutParams params;
		View arrow;
		
		if(side == Sides.LEFT || side == Sides.RIGHT) {
			
			int y1 = getLocOnScreen(first).y;
			
			int height1 = first.getHeight();
			
			// How far the first arrow's center must move toward the other end to meet the anchor,
			// e.g. arrow top 500, height 40, anchor y 600 gives 80.
			int margin1 = anchorCenter.y - y1 - height1 / 2;
			
			int y2 = getLocOnScreen(second).y;
			
			int height2 = second.getHeight();
			
			// How far the second arrow's center must move back toward the first end, e.g. arrow
			// top 900, height 40, anchor y 600 gives 320, so the first arrow (80) wins.
			int margin2 = y2 - anchorCenter.y + height2 / 2;
			
			// The arrow needing the smaller shift is chosen; ties go to the second arrow.
			if(Math.abs(margin1) < Math.abs(margin2)) {
				
				params1.topMargin = margin1;
				margin = margin1;
				params = params1;
				arrow = first;

			} else {
				
				params2.bottomMargin = margin2;
				margin = margin2;
				params = params2;
				arrow = second;

			}

			// A negative margin means the anchor lies beyond the chosen arrow's end of the edge,
			// where no side arrow can point at it.
			isCorner = margin < 0 ? true : false;
			
		} else {

			int x1 = getLocOnScreen(first).x;
			
			int width1 = first.getWidth();
			
			int margin1 = anchorCenter.x - x1 - width1 / 2;
			
			int x2 = getLocOnScreen(second).x;
			
			int width2 = second.getWidth();
			
			int margin2 = x2 - anchorCenter.x + width2 / 2;
			
			if(Math.abs(margin1) < Math.abs(margin2)) {
				
				params1.leftMargin = margin1;
				margin = margin1;
				params = params1;
				arrow = first;

			} else {
				
				params2.rightMargin = margin2;
				margin = margin2;
				params = params2;
				arrow = second;

			}

			isCorner = margin < 0 ? true : false;
			
		}
		
		// The layout and visibility change is applied only for a usable side arrow; on the corner
		// path the window is reopened instead.
		if(!isCorner) {
			arrow.setLayoutParams(params);
			arrow.setVisibility(View.VISIBLE);
			arrow.invalidate();
		} 
		
		return isCorner;
		
	}
	
	/**
	 * Returns the arrow at the top or left end of the edge, whose margin is counted from that end.
	 */
	private View getFirstArrow(Sides side) {
		
		View res = null;
		
		switch (side) {
		case TOP:
			res = arrows.get(ArrowSide.TOP_left);
			break;
		case BOTTOM:
			res = arrows.get(ArrowSide.BOTTOM_left);
			break;
		case LEFT:
			res = arrows.get(ArrowSide.LEFT_top);
			break;
		case RIGHT:
			res = arrows.get(ArrowSide.RIGHT_top);
			break;
		}
		
		return res;
	}
	
	/**
	 * Returns the arrow at the bottom or right end of the edge, whose margin is counted from that
	 * end.
	 */
	private View getSecondArrow(Sides side) {
		
		View res = null;
		
		switch (side) {
		case TOP:
			res = arrows.get(ArrowSide.TOP_right);
			break;
		case BOTTOM:
			res = arrows.get(ArrowSide.BOTTOM_right);
			break;
		case LEFT:
			res = arrows.get(ArrowSide.LEFT_bottom);
			break;
		case RIGHT:
			res = arrows.get(ArrowSide.RIGTH_bottom);
			break;
		}
		
		return res;
	}
	
	private Point getLocOnScreen(View view) {
		int [] loc = new int[2];
		view.getLocationOnScreen(loc);
		return new Point(loc[0], loc[1]);
	}
	
	/**
	 * Splits the screen into four half-size quadrants. Since the anchor is clamped into [0, size),
	 * exactly one quadrant contains it when the screen size is positive.
	 */
	private ArrowSide getCorner() {
		
		ArrowSide res = null;
		
		Rect topleft = new Rect(
				0, 0, 
				screenSize.x / 2, screenSize.y / 2
				);

		Rect bottomleft = new Rect(
				0, screenSize.y / 2, 
				screenSize.x / 2, screenSize.y
				);

		Rect toprigth = new Rect(
				screenSize.x / 2, 0, 
				screenSize.x, screenSize.y /2
				);

		Rect bottomrigth = new Rect(
				screenSize.x / 2, screenSize.y / 2,
				screenSize.x, screenSize.y
				);
		
		if(topleft.contains(anchorCenter.x, anchorCenter.y)) {
			
			res = ArrowSide.CORNER_top_left;
			
		} else if(bottomleft.contains(anchorCenter.x, anchorCenter.y)) {
			
			res = ArrowSide.CORNER_bottom_left;
			
		} else if(toprigth.contains(anchorCenter.x, anchorCenter.y)) {
	
			res = ArrowSide.CORNER_top_right;
			
		} else if(bottomrigth.contains(anchorCenter.x, anchorCenter.y)) {

			res = ArrowSide.CORNER_bottom_right;

		}
		
		return res;
	} 
	
	// Chooses the side of the anchor to place the popup on, by the screen region the anchor lies in
	private RectInfo getMax() {
		
		Point center = new Point(screenSize.x / 2, screenSize.y / 2);
		
		Rect left = new Rect(
					0, 0, 
					anchorCenter.x, screenSize.y
				);
		
		Rect top  = new Rect(
					0, 0, 
					screenSize.x, anchorCenter.y
				);
		
		Rect bottom = new Rect(
					0, anchorCenter.y, 
					screenSize.x, screenSize.y
				);
		
		Rect right = new Rect(
					anchorCenter.x, 0, 
					screenSize.x, screenSize.y
				);
		
		RectInfo res;
		
		// Leg length, in pixels, of the eight corner triangles tested first; the top ones start at
		// topPanel instead of 0.
		final int delta = 200;
		
		// Triangles are tested in order and the first one holding the anchor wins. For example,
		// anchor (50, topPanel+100) misses this one but lies in the next, so the window opens to
		// its right.
		if(createPatchFromPointsAndCheck(
				new Point(0, topPanel), 
				new Point(delta, topPanel), 
				new Point(delta, topPanel + delta))) {
			
			res = new RectInfo(bottom, Sides.BOTTOM, new Point());
		
		} else if(createPatchFromPointsAndCheck(
						new Point(0, topPanel), 
						new Point(0, topPanel + delta), 
						new Point(delta, topPanel + delta))) {
			
			res = new RectInfo(right, Sides.RIGHT, new Point());
		
		} else if(createPatchFromPointsAndCheck(
							new Point(screenSize.x - delta, topPanel), 
							new Point(screenSize.x, topPanel), 
							new Point(screenSize.x - delta, topPanel + delta))) {

			res = new RectInfo(bottom, Sides.BOTTOM, new Point());	
		
		} else if(createPatchFromPointsAndCheck(
				new Point(screenSize.x, topPanel), 
				new Point(screenSize.x, topPanel + delta), 
				new Point(screenSize.x - delta, topPanel + delta))) {

			res = new RectInfo(left, Sides.LEFT, new Point());	
		
		} else if(createPatchFromPointsAndCheck(
				new Point(screenSize.x, screenSize.y - delta), 
				new Point(screenSize.x, screenSize.y), 
				new Point(screenSize.x - delta, screenSize.y - delta))) {

			res = new RectInfo(left, Sides.LEFT, new Point());	
		
		} else if(createPatchFromPointsAndCheck(
				new Point(screenSize.x, screenSize.y), 
				new Point(screenSize.x - delta, screenSize.y), 
				new Point(screenSize.x - delta, screenSize.y - delta))) {

			res = new RectInfo(top, Sides.TOP, new Point());	
		
		} else if(createPatchFromPointsAndCheck(
				new Point(delta, screenSize.y), 
				new Point(0, screenSize.y), 
				new Point(delta, screenSize.y - delta))) {

			res = new RectInfo(top, Sides.TOP, new Point());	
		
		} else if(createPatchFromPointsAndCheck(
				new Point(0, screenSize.y), 
				new Point(0, screenSize.y - delta), 
				new Point(delta, screenSize.y - delta))) {
			
			res = new RectInfo(right, Sides.RIGHT, new Point());
		
		} else if(createPatchFromPointsAndCheck(
							new Point(center.x, 0), 
							new Point(screenSize.x, 0))) {

			res = new RectInfo(bottom, Sides.BOTTOM, new Point());
		
		} else if(createPatchFromPointsAndCheck(
							new Point(screenSize.x, 0), 
							new Point(screenSize.x, center.y))) {			
			
			res = new RectInfo(left, Sides.LEFT, new Point());
		
		} else if(createPatchFromPointsAndCheck(
							new Point(screenSize.x, center.y), 
							new Point(screenSize.x, screenSize.y))) {

			res = new RectInfo(left, Sides.LEFT, new Point());
		
		} else if(createPatchFromPointsAndCheck(
							new Point(screenSize.x, screenSize.y), 
							new Point(center.x, screenSize.y))) {
			
			res = new RectInfo(top, Sides.TOP, new Point());
		
		} else if(createPatchFromPointsAndCheck(
							new Point(center.x, screenSize.y), 
							new Point(0, screenSize.y))) {	
			
			res = new RectInfo(top, Sides.TOP, new Point());
		
		} else if(createPatchFromPointsAndCheck(
				new Point(0, screenSize.y), 
				new Point(0, center.y))) {	
		
			res = new RectInfo(right, Sides.RIGHT, new Point());
		
		} else if(createPatchFromPointsAndCheck(
				new Point(0, center.y), 
				new Point(0, 0))) {	
		
			res = new RectInfo(right, Sides.RIGHT, new Point());
		
		} else if(createPatchFromPointsAndCheck(
				new Point(0, 0), 
				new Point(center.x, 0))) {	
		
			res = new RectInfo(bottom, Sides.BOTTOM, new Point());

		} else {
			// Used when no triangle contains the anchor.
			res = new RectInfo(bottom, Sides.BOTTOM, new Point());
		}
		
		return res;
	}
	
	/**
	 * Builds a closed triangular path, turns it into a Region clipped to the path's own bounds,
	 * and tests the anchor pixel against it.
	 */
	private boolean createPatchFromPointsAndCheck(Point point1, 
			Point point2, Point point3) {
		Path path = new Path();
		path.moveTo(point1.x, point1.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(point3.x, point3.y);
		path.close();
		final RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		final Region r = new Region();
		r.setPath(path, new Region((int)rectF.left, (int)rectF.top, 
				(int)rectF.right, (int)rectF.bottom));
		
		return r.contains(anchorCenter.x, anchorCenter.y);
	}
	
	/**
	 * Uses the screen center as the third vertex.
	 */
	private boolean createPatchFromPointsAndCheck(Point point1, Point point2) {
		Point center = new Point(screenSize.x / 2, screenSize.y / 2);
		return createPatchFromPointsAndCheck(point1, point2, center);
	}
	
	private Point getAnchorCenter(View view) {
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		int centerx = location[0] + view.getWidth() / 2;
		int centery = location[1] + view.getHeight() / 2;
		
		return new Point(centerx, centery);
	}
	
	/**
	 * Sizes the side region to the window and centers it on the anchor along the other axis, then
	 * pushes it inside the screen. For example, with a 1080x1920 screen, side RIGHT, anchor
	 * (100,1800) and window 513x912, it gives (100,1344,613,2256), shifted up to
	 * (100,1008,613,1920).
	 */
	private RectInfo centerWindowInMaxRectNearCurrent(RectInfo rectInfo) {
		
		Rect res = new Rect(rectInfo.rect);
		
		if(rectInfo.side == Sides.RIGHT) {
			
			res.right = res.left + windowSize.x;
			res.top = anchorCenter.y - windowSize.y / 2;
			res.bottom = anchorCenter.y + windowSize.y / 2;
			
			moveInScreen(res, screenSize, rectInfo.delta);
			
		}
		
		if(rectInfo.side == Sides.TOP) {
			
			res.top = res.bottom - windowSize.y;
			res.left = anchorCenter.x - windowSize.x / 2;
			res.right = anchorCenter.x + windowSize.x /2;
			
			moveInScreen(res, screenSize, rectInfo.delta);
		
		}
		
		if(rectInfo.side == Sides.BOTTOM) {
			
			res.bottom = res.top + windowSize.y;
			res.left = anchorCenter.x - windowSize.x / 2;
			res.right = anchorCenter.x + windowSize.x / 2;
			
			moveInScreen(res, screenSize, rectInfo.delta);
			
		}
		
		if(rectInfo.side == Sides.LEFT) {
		
			res.left = res.right - windowSize.x;
			res.top = anchorCenter.y - windowSize.y / 2;
			res.bottom = anchorCenter.y + windowSize.y / 2;

			moveInScreen(res, screenSize, rectInfo.delta);
			
		}
		
		// The same RectInfo is updated in place and returned.
		rectInfo.rect = res;
		
		return rectInfo;
	}
	
	/**
	 * Shifts the rect without resizing it. If it is larger than the screen, the right and bottom
	 * checks run last, so it ends flush with the right or bottom edge.
	 */
	private void moveInScreen(Rect res, Point screenSize, Point deltaP) {
		
		int startX = 0;
		int endX = screenSize.x;
		int startY = 0;
		int endY = screenSize.y;
		
		if(res.left < startX) {
			
			final int delta = startX - res.left;
			
			res.left += delta;
			res.right += delta;
			
			deltaP.x = delta;
			
		}
		
		if(res.right > endX) {
			
			final int delta = res.right - endX;
			
			res.left -= delta;
			res.right -= delta;
			
			deltaP.x = delta;
			
		}
		
		if(res.top < startY) {
			
			final int delta = startY - res.top;
			
			res.top += delta;
			res.bottom += delta;
			
			deltaP.y = delta;
			
		}
		
		if(res.bottom > endY) {
			
			final int delta = endY - res.bottom;
			
			res.top += delta;
			res.bottom += delta;
			
			deltaP.y = delta;
			
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.arrow_popup;
	}
	
}
