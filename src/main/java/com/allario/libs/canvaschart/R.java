package com.allario.libs.canvaschart;

public final class R {
    public static final class attr {
        public static final int chart_view_style = 0x7f010027;
        public static final int type = 0x7f010028;
        public static final int max_serie_value = 0x7f010029;
        public static final int min_serie_value = 0x7f01002a;
        public static final int scroll_enable = 0x7f01002b;
        public static final int visible_scroll_size = 0x7f01002c;
        public static final int scale_enable = 0x7f01002d;
        public static final int visible_scale_size = 0x7f01002e;
        public static final int scale_max_factor = 0x7f01002f;
        public static final int data_offset = 0x7f010030;
        public static final int axis_label_color = 0x7f010031;
        public static final int axis_label_size = 0x7f010032;
        public static final int axis_line_color = 0x7f010033;
        public static final int axis_line_width = 0x7f010034;
        public static final int axis_v_margin = 0x7f010035;
        public static final int axis_h_margin = 0x7f010036;
        public static final int axis_h_reduce_labels = 0x7f010037;
        public static final int axis_h_label_min_width = 0x7f010038;
        public static final int axis_h_label_max_lines = 0x7f010039;
        public static final int axis_h_multi_line_enable = 0x7f01003a;
        public static final int axis_h_multi_line_size = 0x7f01003b;
        public static final int axis_h_line_enable = 0x7f01003c;
        public static final int axis_h_label_offset = 0x7f01003d;
        public static final int axis_v_line_enable = 0x7f01003e;
        public static final int axis_v_label_count = 0x7f01003f;
        public static final int axis_v_label_decimal = 0x7f010040;
        public static final int axis_v_title = 0x7f010041;
        public static final int legend_raw_size = 0x7f010042;
        public static final int column_point_width = 0x7f010043;
        public static final int column_point_offset = 0x7f010044;
        public static final int column_time_offset_enable = 0x7f010045;
        public static final int column_label_enable = 0x7f010046;
        public static final int line_point_size = 0x7f010047;
        public static final int line_point_offset = 0x7f010048;
        public static final int empty_color = 0x7f010049;
        public static final int line_selected_point_size = 0x7f01004a;
        public static final int line_width = 0x7f01004b;
        public static final int hide_points = 0x7f01004c;
        public static final int bottom_fill = 0x7f01004d;
        public static final int focus_on_top_hint_point = 0x7f01004e;
        public static final int hint_arrow_width = 0x7f01004f;
        public static final int hint_arrow_height = 0x7f010050;
        public static final int hint_round_edge_radius = 0x7f010051;
        public static final int hint_h_margin = 0x7f010052;
        public static final int hint_v_margin = 0x7f010053;
        public static final int hint_stroke_width = 0x7f010054;
        public static final int hint_background_color = 0x7f010055;
        public static final int hint_content_layout = 0x7f010056;
        public static final int hint_elevation = 0x7f010057;
        public static final int slider_height = 0x7f010058;
        public static final int slider_round_edge_radius = 0x7f010059;
        public static final int slider_position = 0x7f01005a;
        public static final int period_selector_icon = 0x7f01005b;
        public static final int dissabled_period_background_color = 0x7f01005c;
    }
    public static final class drawable {
        public static final int slider_background = 0x7f020157;
    }
    public static final class id {
        public static final int chart_component_main_view = 0x7f0d0005;
        public static final int chart_component_slider_view = 0x7f0d0006;
        public static final int column = 0x7f0d0021;
        public static final int column_slider = 0x7f0d0022;
        public static final int line = 0x7f0d0023;
        public static final int line_slider = 0x7f0d0024;
        public static final int bottom = 0x7f0d0025;
        public static final int top = 0x7f0d0026;
    }
    public static final class layout {
        public static final int chart_hint = 0x7f040025;
    }
    public static final class style {
        public static final int BaseChartViewStyle = 0x7f0900bd;
    }
    public static final class styleable {
        public static final int ChartTheme_chart_view_style = 0;
        public static final int ChartView_type = 0;
        public static final int ChartView_max_serie_value = 1;
        public static final int ChartView_min_serie_value = 2;
        public static final int ChartView_scroll_enable = 3;
        public static final int ChartView_visible_scroll_size = 4;
        public static final int ChartView_scale_enable = 5;
        public static final int ChartView_visible_scale_size = 6;
        public static final int ChartView_scale_max_factor = 7;
        public static final int ChartView_data_offset = 8;

        public static final int ChartView_axis_label_color = 9;
        public static final int ChartView_axis_label_size = 10;
        public static final int ChartView_axis_line_color = 11;
        public static final int ChartView_axis_line_width = 12;
        public static final int ChartView_axis_v_margin = 13;
        public static final int ChartView_axis_h_margin = 14;
        public static final int ChartView_axis_h_reduce_labels = 15;
        public static final int ChartView_axis_h_label_min_width = 16;
        public static final int ChartView_axis_h_label_max_lines = 17;
        public static final int ChartView_axis_h_multi_line_enable = 18;
        public static final int ChartView_axis_h_multi_line_size = 19;
        public static final int ChartView_axis_h_line_enable = 20;
        public static final int ChartView_axis_h_label_offset = 21;
        public static final int ChartView_axis_v_line_enable = 22;
        public static final int ChartView_axis_v_label_count = 23;
        public static final int ChartView_axis_v_label_decimal = 24;
        public static final int ChartView_axis_v_title = 25;
        public static final int ChartView_legend_raw_size = 26;
        public static final int ChartView_column_point_width = 27;
        public static final int ChartView_column_point_offset = 28;
        public static final int ChartView_column_time_offset_enable = 29;
        public static final int ChartView_column_label_enable = 30;
        public static final int ChartView_line_point_size = 31;
        public static final int ChartView_line_point_offset = 32;
        public static final int ChartView_empty_color = 33;
        public static final int ChartView_line_selected_point_size = 34;
        public static final int ChartView_line_width = 35;
        public static final int ChartView_hide_points = 36;
        public static final int ChartView_bottom_fill = 37;
        public static final int ChartView_focus_on_top_hint_point = 38;
        public static final int ChartView_hint_arrow_width = 39;
        public static final int ChartView_hint_arrow_height = 40;
        public static final int ChartView_hint_round_edge_radius = 41;
        public static final int ChartView_hint_h_margin = 42;
        public static final int ChartView_hint_v_margin = 43;
        public static final int ChartView_hint_stroke_width = 44;
        public static final int ChartView_hint_background_color = 45;
        public static final int ChartView_hint_content_layout = 46;
        public static final int ChartView_hint_elevation = 47;
        public static final int ChartView_slider_height = 48;
        public static final int ChartView_slider_round_edge_radius = 49;
        public static final int ChartView_slider_position = 50;
        public static final int ChartView_period_selector_icon = 51;
        public static final int ChartView_dissabled_period_background_color = 52;
        public static final int[] ChartTheme = {
        	0x7f010027
        };
        public static final int[] ChartView = {
        	0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
        	0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
        	0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
        	0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
        	0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
        	0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
        	0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
        	0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047,
        	0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b,
        	0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f,
        	0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053,
        	0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057,
        	0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b,
        	0x7f01005c
        };
    }
}
