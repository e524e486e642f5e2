package com.allario.libs.treerecycler;

/**
 * Resource ids used by the library
 */
public final class R {
	
	public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f08005f;

	}
	// style
	public static final class styleable {
		  public static final int[] RecyclerView={android.R.attr.orientation,R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd};
		    public static final int RecyclerView_android_orientation=0x0;
		    public static final int RecyclerView_layoutManager=0x1;
		    public static final int RecyclerView_reverseLayout=0x3;
		    public static final int RecyclerView_spanCount=0x2;
		    public static final int RecyclerView_stackFromEnd=0x4;
	}
	// elevation of draged item - required by ItemTouchHelper superclass
	public static final class id {
		 public static final int item_touch_helper_previous_elevation=0x7f0d000b;

	}
	public static final class attr {
		 public static final int layoutManager=0x7f010073;
		    public static final int reverseLayout=0x7f010075;
		    public static final int spanCount=0x7f010074;
		    public static final int stackFromEnd=0x7f010076;
	}
}
