package com.allario.libs.spanheadtable;

public final class R {
  public static final class attr {
    public static final int layoutManager = 2130772083;
    public static final int reverseLayout = 2130772085;
    public static final int spanCount = 2130772084;
    public static final int stackFromEnd = 2130772086;
  }
  public static final class bool {
    public static final int table_is_left_to_right = 2131165192;
  }
  public static final class color {
    public static final int table_shadow_start = 2131492947;
  }
  public static final class dimen {
    public static final int table_shadow_size = 2131230829;
		public static final int item_touch_helper_max_drag_scroll_per_frame=2131230815;
  }
  public static final class drawable {
    public static final int table_shadow_bottom = 2130837879;
    public static final int table_shadow_left = 2130837880;
    public static final int table_shadow_right = 2130837881;
	}
  public static final class id {
	public static final int item_touch_helper_previous_elevation=2131558411;
    public static final int table_cell_tag_bounds = 2131558420;
    public static final int table_cell_tag_data_position = 2131558421;
  }
	public static final class styleable{
		public static final int[]RecyclerView={16842948,2130772083,2130772084,2130772085,2130772086};
	  public static final int RecyclerView_android_orientation=0;
	  public static final int RecyclerView_layoutManager=1;
	  public static final int RecyclerView_reverseLayout=3;
	  public static final int RecyclerView_spanCount=2;
	  public static final int RecyclerView_stackFromEnd=4;
	}
}
