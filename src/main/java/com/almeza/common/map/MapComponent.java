/*
 * Places an OpenGL map inside a parent view: it inflates the map layout, parses the topology asset
 * on a background task into a static map shared by all instances, and then builds a Renderer on a
 * GLES 2.0 surface. One constructor serves a country tab with a fixed time and no time control.
 * The other wires a TimeControlView whose range comes from the shared data times and whose changes
 * are relayed outward. The renderer calls back here for clicks and surface size changes; on a size
 * change a legend bitmap is drawn and handed back to it. Tab activation builds the surface and
 * deactivation tears it down, keeping pan and zoom for the next build.
 */
package com.almeza.common.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allario.opengl.map.CountryAndXYClickInterface;
import com.allario.opengl.map.MapCfg;
import com.allario.opengl.map.Renderer;
import com.allario.opengl.map.ScreenShotGLSurfaceView;
import com.allario.opengl.map.TopoData;
import com.allario.opengl.map.gl.MyGlUtils;
import com.allario.opengl.map.iSurfaceSizeChanged;
import com.allario.opengl.map.topo.TopoHandler;
import com.almeza.common.config.Config;
import com.almeza.common.intervals.Intervalable;
import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MapComponent implements CountryAndXYClickInterface, TimeControlView.TimeChangeInterface, iSurfaceSizeChanged{
	private ScreenShotGLSurfaceView mGLSurfaceView;
	/**
	 * Index into the Config locations; 0, the default, means no location rect is applied.
	 */
	private int mLocation;
	/**
	 * True only with the first constructor; it suppresses the legend and makes surface creation
	 * wait for tabActivated.
	 */
	private boolean mIsByCountyTab;
	private ViewGroup mSurfaceLayout;
	private TimeControlView mTimeControl;
	private Renderer mRenderer;
	private MapCfg mMapCfg;
	private CountryAndTimeClickInterface onCountryClickLisneter;
    /**
     * Pan and scale saved by tabDeactivated and applied to the next renderer that createSurface
     * builds.
     */
    private MapXYScale mCurrectXYS;
    private ViewGroup mParentView;
	private Context mContext;
    private Activity mActivity;
    private TimeControlView.TimeChangeInterface mTimeChangeInterface;
	/**
	 * Time source handed to the renderer and read on clicks: the time control, or TimeForTab for
	 * the country tab.
	 */
	private MapTimeCurrentInterface mTime;
	/**
	 * Set on the UI thread once topology parsing finishes; showMap does nothing before that.
	 */
	private AtomicBoolean mIsInit = new AtomicBoolean(false);
	/**
	 * Static, so the parsed topology is shared by every instance, keyed by the map type string
	 * from MapCfg.
	 */
	private static Map<String, TopoData>	sToposMap = new HashMap<String, TopoData>();
	/**
	 * Set when tabActivated runs before the topology is loaded, so the load task builds the
	 * surface afterward.
	 */
	private boolean mIsByCountyTabShowAfterLoad;
	private boolean mWasData;
	private static final String 			TOPO_XML = "map4.tr";

	public enum MapType {WORLD, LAC}

	private boolean busy;
	
	/**
	 * Pan offset and zoom scale as read from and restored into the Renderer.
	 */
	public static class MapXYScale {
		public PointF xy;
		public Float scale;

		public MapXYScale(PointF xy, Float scale) {
			this.xy = xy;
			this.scale = scale;
		}
	}

    /**
     * Country-tab setup: the time control is hidden, the shared data store is cleared with the
     * base color scheme, and time is fixed by TimeForTab.
     */
    public MapComponent(Activity activity,ViewGroup parentView) {
        mContext=activity;
        this.mActivity = activity;
        mMapCfg = new MapCfg(activity);
        mMapCfg.setBackGroundColor(-65794); // 0xfffefefe
        this.mParentView=parentView;
        LayoutInflater inf = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inf.inflate(R.layout.map_component, parentView , false);
        parentView.addView(root);
        mSurfaceLayout = (ViewGroup) root.findViewById(R.id.surfacelayout);
        root.findViewById(R.id.timeControlLayout).setVisibility(View.GONE);
        NumberUtil.loadUnitStrings(mContext);
        // инициализируем нужный стиль раскраски
        MapXMLObjects.getInstance().reInit(MapColorScheme.BASE_COLOR);
        mTime = new TimeForTab();
        mWasData=true;
        mIsByCountyTab = true;
        // With mIsByCountyTab set, onPostExecute builds the surface only if tabActivated has
        // already asked for it.
        new TopoLoaderTask().execute();
    }

    /**
     * Timeline setup: the background is transparent, and the time control both supplies the map
     * time and reports changes through onTimeChange.
     */
    public MapComponent(Activity activity,ViewGroup parentView, MapCfg mapCfg, TimeControlView.TimeConfigInterface timeConfig) {
        mContext=activity;
        this.mActivity = activity;
        mMapCfg = mapCfg;
        this.mParentView=parentView;
        mMapCfg.setBackGroundColor(0x00000000);

        LayoutInflater inf = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inf.inflate(R.layout.map_component, parentView , false);
        parentView.addView(root);
        mSurfaceLayout = (ViewGroup) root.findViewById(R.id.surfacelayout);
        mTimeControl = (TimeControlView) root.findViewById(R.id.timeControlLayout);
        mTimeControl.setTimeConfig(timeConfig);
        mTimeControl.setTimeListener(this);
        mTime = mTimeControl;

        NumberUtil.loadUnitStrings(mContext);

        mWasData=true;
        // The shared time set is copied before sorting so the store's own set is left as it is;
        // the range reflects only data added before this constructor runs.
        List<TimeObject> times = new ArrayList<TimeObject>(MapXMLObjects.getInstance().getAvailableTimes());
        Collections.sort(times);
        mTimeControl.setNewTimeRange(times);

        // mIsByCountyTab stays false here, so the surface is built as soon as topology parsing
        // finishes.
        new TopoLoaderTask().execute();
    }

    public TimeControlView getTimeControl() {
        return mTimeControl;
    }

    /**
     * Synchronized and skipped when the static map already holds data, so callers never parse in
     * parallel. On any exception the trace is printed and the map keeps its old contents, so a
     * later call tries again.
     */
    public static synchronized void parseTopo() {
		if (sToposMap == null || sToposMap.isEmpty()) {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			TopoHandler handler = new TopoHandler();
			try {
				SAXParser saxParser = saxParserFactory.newSAXParser();
				saxParser.parse(App.getAppContext().getAssets().open(TOPO_XML),
						handler);
				sToposMap = handler.getToposMap();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    /**
     * Portrait stacks rows of items vertically to fit the screen width; landscape adds every item
     * straight to the legend layout in its inflated orientation.
     */
    private void fillIntervals(LinearLayout legend, List<Intervalable> intervalables) {
        if(ActivityUtils.isPortrait(mContext)) {
            legend.setOrientation(LinearLayout.VERTICAL);
            legend.setGravity(Gravity.CENTER_HORIZONTAL);

            createTwoLineLegend(legend, intervalables);
        } else {
            createSingleLineLegend(legend, intervalables);
        }
    }

    private void createSingleLineLegend(LinearLayout legend, List<Intervalable> intervalables) {
        int posCount = 0;
        for (Intervalable interval : intervalables) {
            String intervalText = interval.getIntervalText();
            int intervalColor = interval.getIntervalColor();
            LinearLayout row1 = getLegendItem(intervalText, intervalColor, posCount++);
            legend.addView(row1);
        }
        // A gray no-data entry always closes the legend, after the intervals.
        LinearLayout row1 = getLegendItem(" " + mContext.getResources().getString(R.string.legend_no_data) + " ", Color.GRAY, -1);
        legend.addView(row1);
    }

    /**
     * Fills rows of three items and starts a new row after each third. For five intervals the rows
     * are [1, 2, 3] and [4, 5, no data]; with a multiple of three intervals the no-data entry
     * lands alone on a fresh row.
     */
    private void createTwoLineLegend(LinearLayout legend, List<Intervalable> intervalables) {
        int posCount = 0;
        int count=0;
        LinearLayout current = createLinearLayoutForNLineLegend();
        legend.addView(current);
        for (Intervalable interval : intervalables) {
            String intervalText = interval.getIntervalText();
            int intervalColor = interval.getIntervalColor();
            current.addView(getLegendItem(intervalText, intervalColor, posCount++));
            count++;
            if(count==3){
                count=0;
                current = createLinearLayoutForNLineLegend();
                legend.addView(current);
            }
        }
        current.addView(getLegendItem(" " + mContext.getResources().getString(R.string.legend_no_data) + " ", Color.GRAY, -1));
    }

    /**
     * Full-width horizontal row that centers its items.
     */
    private LinearLayout createLinearLayoutForNLineLegend(){
        LinearLayout res = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        res.setOrientation(LinearLayout.HORIZONTAL);
        res.setLayoutParams(params);
        res.setGravity(Gravity.CENTER_HORIZONTAL);
        return res;
    }

    /**
     * Builds a padded horizontal pair of a color swatch and bold black text, sized from dimension
     * resources.
     */
    private LinearLayout getLegendItem(String text, int color, int pos) {
        LinearLayout ll = new LinearLayout(mContext);
        LinearLayout.LayoutParams params_ll =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params_ll.gravity = Gravity.CENTER_VERTICAL;
        ll.setLayoutParams(params_ll);
        int ll_paddings = mContext.getResources().getDimensionPixelSize(R.dimen.legend_color_pict_paddings);
        ll.setPadding(ll_paddings, ll_paddings, ll_paddings, ll_paddings);
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setTypeface(App.TYPEFACE_BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.map_legend_font_size));
        LinearLayout.LayoutParams params_tv =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params_tv.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(params_tv);
        int dip1 = mContext.getResources().getDimensionPixelSize(R.dimen.dip1);
        ImageView iv = new ImageView(mContext);
        int dim = mContext.getResources().getDimensionPixelSize(R.dimen.legend_color_pict_size);
        LinearLayout.LayoutParams params_iv =
                new LinearLayout.LayoutParams(dim, dim);
        params_iv.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(params_iv);
        iv.setImageDrawable(new ColorDrawable(color));
        iv.setBackgroundResource(R.drawable.black_square);
        // The swatch padding lets the black_square background show as a frame around the color
        // fill.
        iv.setPadding(dip1, dip1, dip1, dip1);
        ll.addView(iv);
        ll.addView(tv);

        return ll;
    }

    /**
     * Attaches a new surface to the existing renderer, but only after topology loading and only
     * when no surface is held. It relies on createSurface having built mRenderer.
     */
    public void showMap() {
		if (mGLSurfaceView == null && mIsInit.get()) {
			mSurfaceLayout.removeAllViews();
			mGLSurfaceView = new ScreenShotGLSurfaceView(mContext);
			mGLSurfaceView.setEGLContextClientVersion(2);
			mGLSurfaceView.setZOrderOnTop(true);
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
			mGLSurfaceView.setRenderer(mRenderer);
			mSurfaceLayout.addView(mGLSurfaceView);

		}
	}
    
    /**
     * Drops the surface view but keeps the renderer, so showMap can attach it to a new surface;
     * the selection is cleared first so it does not reappear.
     */
    public void hideMap() {
		if (mGLSurfaceView != null) {
	        mSurfaceLayout.removeAllViews();
	        mGLSurfaceView = null;
	        mRenderer.clearSelection();
		}
	}

    public void setMapTimeChangeInterface(TimeControlView.TimeChangeInterface timeChangeInterface) {
        this.mTimeChangeInterface = timeChangeInterface;
    }
	
	/**
	 * Each call builds a fresh Renderer from the topology for the configured map type, the current
	 * location rect and the time source. This object serves as both its click and size callback.
	 * Any pan and zoom saved by tabDeactivated is then restored.
	 */
	private void createSurface() {
		if (mWasData) {
            // Without GLES 2.0 a toast is shown and the layout keeps whatever it held.
            if (MyGlUtils.detectOpenGLES20(mContext)) {
				mSurfaceLayout.removeAllViews();
				mGLSurfaceView = new ScreenShotGLSurfaceView(mContext);
				mGLSurfaceView.setEGLContextClientVersion(2);
				mGLSurfaceView.setZOrderOnTop(true);
				// Alpha bits in the config and an RGBA_8888 holder let transparent pixels of this
				// on-top surface show the window behind it.
				mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
				mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
                RectF locationRect = getCurrentLocationRect();
				mRenderer = new Renderer(mContext, sToposMap.get(mMapCfg.getMapTypeStr()), mMapCfg, mTime, this,this, mGLSurfaceView, locationRect, mIsByCountyTab);
                if (mCurrectXYS != null) {
                    mRenderer.setXYS(mCurrectXYS);
                }
				mGLSurfaceView.setRenderer(mRenderer);
				mSurfaceLayout.addView(mGLSurfaceView);

                // The renderer becomes the touch listener of the whole parent view, not only of
                // the surface.
                mParentView.setOnTouchListener(mRenderer);

            } else {
            	Toast.makeText(mActivity, "OpenGL ES 2.0 not supported on device", Toast.LENGTH_LONG).show();
            }
        }
	}

	/**
	 * Returns null for location 0, or when the lookup throws, for example for an index outside the
	 * locations array; the renderer then gets no location rect.
	 */
	public RectF getCurrentLocationRect() {
        RectF f = null;
        try {
            if (mLocation != 0) {
                f = Config.get().getLocations()[mLocation].getRect();
            }
        } catch (Exception e) {
        }
        return f;
	}

	public void setOnCountryClickLisneter(CountryAndTimeClickInterface listener) {
		this.onCountryClickLisneter = listener;
	}
	
	/**
	 * Needs the timeline constructor, because only it sets mTimeControl.
	 */
	public int getCurrentYear() {
		return mTimeControl.getCurrent().toYear();
	}
	
	public void clearCountrySelection() {
		if (mRenderer != null) {
			mRenderer.clearSelection();
		}
	}
	
	@Override
	public void onCountryXYClick(int x, int y, String ISOCode) {
		if (onCountryClickLisneter != null && mGLSurfaceView != null) {
            int year = mTime.getCurrent().toYear();
            onCountryClickLisneter.onCountryClick(ISOCode, year, new Point(x,y));

        }
	}

    @Override
    public void onEmptyClick() {
        if (onCountryClickLisneter != null) onCountryClickLisneter.onEmptyClick();
    }
    
    /**
     * Replaces the slider range with the range genRange builds from the start and end years; like
     * getCurrentYear, it needs mTimeControl.
     */
    public void setNewTimeCfg(TimeControlView.TimeConfigInterface timeCfg) {
    	mTimeControl.setNewTimeRange(TimeObject.genRange(timeCfg.getStartYear(), timeCfg.getEndYear()));
    }

    /**
     * The index is stored first so that a renderer built later picks it up too; an existing
     * renderer is moved at once.
     */
    public void moveToLocationByPosition(int pos) {
        mLocation = pos;

        onLocationChange();
        if (mRenderer != null) {
            mRenderer.applyLocation(getCurrentLocationRect());
        }
    }


    /**
     * Empty hook called before the renderer moves; a subclass can override it.
     */
    public void onLocationChange() {
    }

	@Override
	public void onTimeChange(TimeObject newTime) {
        if (mTimeChangeInterface != null) {
            mTimeChangeInterface.onTimeChange(newTime);
        }
    }

    @Override
    public void onSizeChanged(int inW, int inH) {
        if (!mIsByCountyTab && mWasData) {
            LayoutInflater lf = LayoutInflater.from(mContext);
            LinearLayout root = (LinearLayout) lf.inflate(R.layout.map_legend_layout, null);
            final LinearLayout legend = (LinearLayout) root.findViewById(R.id.legend_layout);
            fillIntervals(legend, MapXMLObjects.getInstance().getIntervals());
            int widthMeasureSpec;
            if (ActivityUtils.isPortrait(mContext)) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(inW, View.MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            int heigthMeasureSpec;
            if (ActivityUtils.isPortrait(mContext)) {
                heigthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            } else {
                heigthMeasureSpec = View.MeasureSpec.makeMeasureSpec(inH, View.MeasureSpec.EXACTLY);
            }
            root.measure(widthMeasureSpec, heigthMeasureSpec);
            int wm = root.getMeasuredWidth();
            int hm = root.getMeasuredHeight();
            // A detached view has to be measured and laid out by hand before draw can paint it.
            root.layout(0, 0, wm, hm);

            Bitmap bitmap = Bitmap.createBitmap(wm, hm, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            root.draw(c);

            if (mRenderer != null) {
                if (ActivityUtils.isPortrait(mContext)) {
                    mRenderer.insertLegendBmp(bitmap, 0, inH, inW, inH - hm);
                } else {
                    mRenderer.insertLegendBmp(bitmap, inW - wm, hm, inW, 0);
                }
            }
        }
    }

    /**
     * If this map type's topology is not loaded yet, records the request so the load task builds
     * the surface when it finishes; otherwise builds it now.
     */
    public void tabActivated() {
        TopoData topoData = sToposMap.get(mMapCfg.getMapTypeStr());
        if (topoData == null) {
        	mIsByCountyTabShowAfterLoad = true;
        } else {
        	createSurface();
        }
    }
    
    /**
     * Saves pan and zoom for the next createSurface, then pauses GL and removes the surface.
     * Exceptions are caught and ignored, so a call with no surface does nothing beyond saving pan
     * and zoom.
     */
    public void tabDeactivated() {
        try {
            if (mRenderer != null) {
                mCurrectXYS = mRenderer.getXYS();
            }
            mGLSurfaceView.onPause();
            mSurfaceLayout.removeAllViews();

        } catch(Exception e){
        }
	}
	
	/**
	 * Parses topology off the UI thread. onPostExecute runs on the UI thread, marks loading done,
	 * and builds the surface for the timeline map or for a country tab activated while loading.
	 */
	protected class TopoLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			parseTopo();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mIsInit.set(true);
			if (!mIsByCountyTab || mIsByCountyTabShowAfterLoad) {
				createSurface();
			}
			
			busy = false;
		}
	}
	
	/**
	 * Fixed time source for the country tab: it always returns the time for year 2100, whatever
	 * times the data holds.
	 */
	private class TimeForTab implements MapTimeCurrentInterface {

		@Override
		public TimeObject getCurrent() {
			return TimeObject.getForYear(2100);
		}
		
	}
}
