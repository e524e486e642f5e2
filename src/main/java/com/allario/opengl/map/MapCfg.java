/*
 * Drawing settings for the map: colors for borders, background, disputed borders and unavailable
 * areas, line widths, and the map type. The border, selected-border and arrow widths are read from
 * app resources in the constructor. Everything else starts at a fixed default. Only the background
 * color and map type have setters.
 */
package com.allario.opengl.map;

import android.content.Context;
import android.graphics.Color;

import com.almeza.common.map.MapColorScheme;
import com.almeza.common.map.MapComponent;
import com.almeza.edstats.R;

import java.util.List;

public class MapCfg {

    private int mNotAvailableColor1 = MapColorScheme.COUNTRY_NOT_AVAILABLE;
    private int mDisputColor1 = Color.LTGRAY;
    private int mDisputColor2 = Color.DKGRAY;
    //configurable data properties
    private int mBorderColorData = Color.WHITE;
    /**
     * Both border colors default to white, so data and no-data borders look the same unless these
     * defaults change.
     */
    private int mBorderColorNoData = Color.WHITE;
    private int mBackGroundColor = Color.WHITE;

    private float mLineWidth = 1;
    private float mArrowWidth = 5;
    private float mLineWidthSelected = 2;

    private List<Integer> mColors;

    private MapComponent.MapType mMapType = MapComponent.MapType.WORLD;


    public MapCfg(Context context){
        // getDimensionPixelSize converts to whole pixels, so these widths are integral values
        // stored as floats.
        mLineWidth =  context.getResources().getDimensionPixelSize(R.dimen.gl_map_border_normal);
        mLineWidthSelected = context.getResources().getDimensionPixelSize(R.dimen.gl_map_border_selected);
        // Read as a plain integer resource, so unlike the two widths above it is not scaled for
        // screen density.
        mArrowWidth = context.getResources().getInteger(R.integer.arrows_line_width);
    }



    public int getDisputColor1(){
        return mDisputColor1;
    }

    public int getDisputColor2(){
        return mDisputColor2;
    }

    public float getLineWidth(){
        return mLineWidth;
    }

    public float getLineWidthSelected(){
        return mLineWidthSelected;
    }

    public float getLineArrowWidth(){
        return mArrowWidth;
    }

    public int getBackGroundColor(){
        return mBackGroundColor;
    }

    public void setBackGroundColor(int color){
        mBackGroundColor = color;
    }


    public List<Integer> getColors(){
        return mColors;
    }


    public int getBorderColorData(){
        return mBorderColorData;
    }

    public int getBorderColorNoData(){
        return mBorderColorNoData;
    }

    public String getMapTypeStr(){
        // Gives the enum's toString, which is its constant name unless the enum overrides it.
        return mMapType.toString();
    }

    public void setMapType(MapComponent.MapType mapType){
        mMapType = mapType;
    }



    public int getColorNotAvaivable(){
        return mNotAvailableColor1;
    }

}
