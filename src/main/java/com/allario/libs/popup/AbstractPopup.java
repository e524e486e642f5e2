/*
 * Base for anchored popups. The constructor inflates the subclass's frame layout and has the
 * content fill its popup_container view. Each show registers a local hide receiver, refreshes the
 * content through onPreShow, then hands placement to showImplementation. The static hidePopup
 * broadcast reaches every popup whose receiver is registered, and each one dismisses its own
 * window. The dismiss listener, once attached to that window, unregisters the receiver. Subclasses
 * own popupWindow and must assign it before a hide broadcast can arrive.
 */
package com.allario.libs.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class AbstractPopup implements PopupInterface {

	private static final String BROADCAST_HIDE_POPUP = "BROADCAST_HIDE_POPUP";
	protected static final IntentFilter HIDE_FILTER = new IntentFilter(BROADCAST_HIDE_POPUP);
	
	protected Context context;
	protected ContentInterface contentCreator;
	
	protected PopupWindow popupWindow;
	
	protected View popupView;
	protected View popupContentView;
	
	protected Point screenSize;
	
	protected PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mHideReceiver);
		}
	}; 
	
	protected BroadcastReceiver mHideReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			AbstractPopup.this.hide();
		}
	};
	
	/**
	 * Requested popup size: isMeasuring is true when either side equals WRAP_CONTENT, so (300,
	 * WRAP_CONTENT) gives true and (300, 200) gives false.
	 */
	public static class PopupWindowSize {
		
		public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		private float width;
		private float height;
		/**
		 * Both maximum bounds stay 0 until set.
		 */
		private float maxWidth;
		private float maxHeight;
		
		private boolean isMeasuring;
		
		public PopupWindowSize(float width, float height) {
			this.width = width;
			this.height = height;
			
			isMeasuring = width == WRAP_CONTENT || height == WRAP_CONTENT;
		}
		
		public void setMaxWidth(float w) {
			maxWidth = w;
		}
		
		public void setMaxHeight(float h) {
			maxHeight = h;
		}
		
		public boolean isMeasuring() {
			return isMeasuring;
		}
		
		public float getMaxWidth() {
			return maxWidth;
		}
		
		public float getMaxHeight() {
			return maxHeight;
		}

		public float getWidth() {
			return width;
		}
		
		public float getHeight() {
			return height;
		}
	}
	
	public AbstractPopup (Context context, ContentInterface creator) {
		this.context = context;
		this.contentCreator = creator;
		
		// The screen size is captured once here, so it is not refreshed if the display changes
		// later.
		screenSize = getScreenSize();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// getLayout runs during construction, before subclass fields are initialized, so it must
		// not depend on them.
		this.popupView = inflater.inflate(getLayout(), null);
		ViewGroup rootView = (ViewGroup)this.popupView.findViewById(R.id.popup_container);
		this.popupContentView = creator.onInflate(rootView);
	}
	
	protected abstract int getLayout();
	
	@Override
	public void show(View anchor, int topPanel) {
		// Passes a null anchorCenter to the three-argument show.
		this.show(anchor, null, topPanel);
	}
	
	@Override
	public void show (View anchor, Point anchorCenter, int topPanel) {
		LocalBroadcastManager.getInstance(context).registerReceiver(mHideReceiver, HIDE_FILTER);
		contentCreator.onPreShow();
		
		this.showImplementation(anchor, topPanel, anchorCenter);
	}
	
	protected abstract void showImplementation(View anchor, int topPanel, Point anchorCenter);
	
	private void hide () {
		// Skipping a window that is already hidden avoids a second dismiss.
		if (popupWindow.isShowing()) {
			try{ 
				popupWindow.dismiss();
			} catch (IllegalArgumentException e) {
				// When dismiss throws, the receiver is unregistered here directly so it does not
				// stay registered.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(mHideReceiver);
			}
		}
	}
	
	@Override
	public void updateContent() {
		this.contentCreator.onPreShow();
	}
	
	@Override
	public ContentInterface getContent() {
		return contentCreator;
	}
	
	public static void hidePopup(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_HIDE_POPUP));
	}
	
	private Point getScreenSize() {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int screenW = display.getWidth();
		int screenH = display.getHeight();
		
		return new Point(screenW, screenH);
	}
}
