package com.allario.libs.popup;

public final class R {
  public static final class attr {
    public static final int layoutManager = 2130772083;
    public static final int reverseLayout = 2130772085;
    public static final int spanCount = 2130772084;
    public static final int stackFromEnd = 2130772086;
  }
  public static final class dimen {
    public static final int additional_popup_height = 2131230799;
    public static final int additional_popup_width = 2131230800;
		public static final int item_touch_helper_max_drag_scroll_per_frame=2131230815;
  }
  public static final class drawable {
    public static final int popup_arrow_bottom = 2130837815;
    public static final int popup_arrow_bottomleft = 2130837816;
    public static final int popup_arrow_bottomright = 2130837817;
    public static final int popup_arrow_left = 2130837818;
    public static final int popup_arrow_right = 2130837819;
    public static final int popup_arrow_top = 2130837820;
    public static final int popup_arrow_topleft = 2130837821;
    public static final int popup_arrow_topright = 2130837822;
    public static final int popup_border = 2130837823;
  }
  public static final class id {
	public static final int item_touch_helper_previous_elevation=2131558411;
    public static final int arrow_bottom_layout = 2131558519;
    public static final int arrow_left_layout = 2131558513;
    public static final int arrow_right_layout = 2131558516;
    public static final int arrow_top_layout = 2131558510;
    public static final int bottom_left_arrow = 2131558520;
    public static final int bottom_right_arrow = 2131558521;
    public static final int bottomleft_arrow = 2131558524;
    public static final int bottomright_arrow = 2131558525;
    public static final int left_bottom_arrow = 2131558515;
    public static final int left_top_arrow = 2131558514;
    public static final int popup_container = 2131558509;
    public static final int right_bottom_arrow = 2131558518;
    public static final int right_top_arrow = 2131558517;
    public static final int top_left_arrow = 2131558511;
    public static final int top_right_arrow = 2131558512;
    public static final int topleft_arrow = 2131558522;
    public static final int topright_arrow = 2131558523;
  }
  public static final class layout {
    public static final int arrow_popup = 2130968605;
    public static final int dialog_popup = 2130968624;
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
