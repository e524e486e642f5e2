package com.allario.libs.canvaschart.attrs;

/**
 * Every constant is a key in one flat ChartAttrContainer map, so each string must stay unique
 * across all nested groups. That is why a name repeated in two groups, such as
 * Hint.VERTICAL_MARGIN and Axis.VERTICAL_MARGIN, maps to different strings. The container getters
 * cast to the exact boxed type, so store Integer for values read with getInt and Boolean for
 * flags; a value of another type is ignored in favour of the default.
 */
public class ChartAttr
{
	// --------------------------------------------- Scrollbar settings :--------------------------------------------
	/**
	 * Integer dimension, view width that seeing of the time at the moment.
	 */
	public static final String SCROLL_VISIBLE_SIZE = "scroll_visible_size";
	/**
	 * Boolean value, Enable or disable horizontal scroll.
	 */
	public static final String SCROLL_ENABLE = "scroll_enable";
	
	// ------------------------------------------------- Scrollbar Slider settings :---------------------------------
	public class Slider
	{
		/**
		 * Integer dimension, radius round slider corners.
		 */
		public static final String CORNER_RADIUS = "hor_scroll_slider_corner_radius";
		
		/**
		 * Integer dimension, height horizontal scrollbar slider.
		 */
		public static final String HEIGHT = "hor_scroll_slider_height";
		
		/**
		 * Integer dimension, position horizontal slider scrollbar.
		 */
		public static final String POSITION = "hor_scroll_slider_position";

		/**
		 * Integer color.
		 * The color of the part time is not selected for viewing with the possibility of selecting elsewhere on the scroll bar.
		 */
		public static final String DISABLED_PERIOD_COLOR = "disabled_period_color";
		
		/**
		 * Integer drawable resource.
		 */
		public static final String PERIOD_SELECTOR_ICON = "period_selector_icon";
	}
	
	// ------------------------------------------------- Series Settings :------------------------------------------
	public class Serie
	{
		public static final String COLOR = "color";
		
		public static final String SELECTED_COLOR = "selected_color";
	}
	
	// ------------------------------------------------- Scale Settings :------------------------------------------
	public static final String SCALE_ENABLE = "scrale_enable";
	
	/**
	 * Integer dimension, max factor for scale.
	 */
	public static final String SCALE_MAX_FACTOR = "scrale_max_factor";
	
	/**
	 * Integer dimension, visible size of scale interval of time.
	 */
	public static final String SCALE_VISIBLE_SIZE = "scale_visible_size";

	public static final String MIN_SERIES_VALUE = "min_series_value";
	public static final String MAX_SERIES_VALUE = "max_series_value";
	
	
	// ------------------------------------------------- Hint Settings ---------------------------------------------
	
	public class Hint
	{
		public static final String VERTICAL_MARGIN = "vert_label_margin";
		
		public static final String HORIZONTAL_MARGIN = "hor_label_margin";

		public static final String BACKGROUND_COLOR = "hint_background_color";
		
		public static final String LABEL_CREATER = "hint_label_creater";
		
		public static final String STROKE_WIDTH = "hint_stroke_width";
		
		public static final String ROUND_EDGE_RADIUS = "hint_round_edge_radius";
		
		public static final String CONTENT_LAYOUT = "hint_content_layout";
		
		public static final String FOCUS_ON_TOP_POINT = "hint_focus_on_top_point";
		
		public static final String ELEVATION = "hint_elevation";
		
		public static final String ARROW_WIDTH = "hint_arrow_width";
        
        public static final String ARROW_HEIGHT = "hint_arrow_height";
	}
	
	// ------------------------------------------------- Line Settings -----------------------------------------------
	
	public class Line
	{
		public static final String LINE_WIDTH = "line_width";

		/**
		 * Size points horizontal constraints of the diagram.
		 */
		public static final String POINT_SIZE = "point_size";

        /**
         * Size selected point horizontal constraints of the diagram.
         */
        public static final String SELECTED_POINT_SIZE = "selected_point_size";
		
		public static final String IS_HIDE_POINTS = "is_hide_points";
		
		public static final String EMPTRY_COLOR = "empty_color";

		/**
		* Points offset for horizontal constraints of the chart height.
		*/
		public static final String POINT_OFFSET = "point_offset";
		
		public static final String IS_BOTTOM_FILL_ENABLE = "is_bottom_fill_enable";		
	}
	
	// ------------------------------------------------- Column Settings ---------------------------------------------
	
	public class Column
	{
		public static final String BETWEEN_TIME_OFFSET_ENABLE = "column_between_time_offset";
		
		public static final String LABEL_ENABLE = "column_label_enable";

		/**
		 * Width column.
		 */
		public static final String POINT_WIDTH = "column_width";

		/**
		* Offset for horizontal bounds of the column.
		*/
		public static final String POINT_WIDTH_OFFSET = "points_offset";
	}
	
	// ------------------------------------------------- Legend Settings ---------------------------------------------
	public class Legend
	{
		public static final String ROW_SIZE = "legend_row_size";
	}
	
	// ------------------------------------------------- Axis Settings ---------------------------------------------
	
	public static class Axis
	{
		/**
		 * Pixel gap above and below each horizontal label row, also added between stacked rows.
		 */
		public static final String VERTICAL_MARGIN = "vert_axis_label_margin";

		/**
		 * Pixel gap between the vertical labels and the plot, counted twice in the left inset; it
		 * also pads each horizontal label on both sides.
		 */
		public static final String HORIZONTAL_MARGIN = "hor_axis_label_margin";

		// Layout settings for axis
		public static final String LABEL_SIZE = "axis_label_size";
		
		/**
		 * Packed color int passed to Paint.setColor.
		 */
		public static final String LABEL_COLOR = "axis_label_color";
		
		public static final String LINE_COLOR = "axis_line_color";
		
		public static final String LINE_WIDTH = "axis_line_width";
		
		public static class Hor
		{
			public static final String LABEL_MIN_WIDTH = "hor_axis_label_min_width";
			
			// Used up to AxisX maximum line
			public static final String LABEL_MAX_LINE = "hor_axis_label_max_line";
			
			public static final String MULTI_LINE_ENABLE = "hor_axis_multiline_enable";
			
			/**
			 * When true, the engine computes LABELS_OFFSET so the horizontal labels fit the
			 * visible width.
			 */
			public static final String REDUCE_LABELS = "hor_axis_reduce_labels";
			
			/**
			 * Number of rows the horizontal labels cycle through; ignored unless MULTI_LINE_ENABLE
			 * is true and this is above 1.
			 */
			public static final String MULTI_LINE_SIZE = "hor_axis_multiline_size";
			
			/**
			 * Only every Nth horizontal label is drawn. It is used as a modulus, so it must be 1
			 * or more before drawing.
			 */
			public static final String LABELS_OFFSET = "hor_axis_labels_offset";
			
			public static final String LINE_ENABLE = "hor_axis_line_enable";
		}
		
		public static class Vert
		{
			public static final String LINE_ENABLE = "vert_axis_line_enable";
			
			/**
			 * Number of vertical labels; the range is split into count - 1 intervals, e.g. 5 gives
			 * 4. Ignored when the series collection has a min/max corrector.
			 */
			public static final String LABEL_COUNT = "vert_axis_label_count";
			
			public static final String LABEL_DECIMAL = "vert_axis_label_decimal";

			/**
			 * Null or empty means no rotated title and no width reserved for it.
			 */
			public static final String TITLE = "vert_axis_title";
		}
	}

	// -------------------------------------------------------------------------------------------------------

	public static final String DATA_OFFSET = "data_offset";
}
