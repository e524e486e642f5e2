/*
 * Draws a map of areas with OpenGL ES 2.0 and turns touch gestures into pan, zoom and area
 * selection. The constructor copies topology and config data. onSurfaceChanged computes the base
 * scale and orthographic bounds, initialises the GL helpers and the font, then starts a LoaderTask
 * that builds fill, border, hit-test and disputed-border objects in the background and finally
 * sets mReadyToDraw. onDrawFrame rebuilds the map matrix every frame from mCurrentPos and
 * mCurrentScale, which the gesture listeners, applyLocation and setXYS change. Taps are mapped
 * back into topology coordinates and tested against Region objects to pick an area code, while
 * legend bitmaps and screenshot requests are stored in fields and consumed on the next frame.
 */
package com.allario.opengl.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.allario.opengl.map.gl.GLTexture;
import com.allario.opengl.map.gl.GLTriangle;
import com.allario.opengl.map.gl.GlArrow;
import com.allario.opengl.map.gl.GlLine;
import com.allario.opengl.map.gl.GlLineDisput;
import com.allario.opengl.map.gl.MyGlUtils;
import com.allario.opengl.map.topo.DisputBorder;
import com.allario.opengl.map.topo.MapArea;
import com.allario.opengl.map.topo.MyRegion;
import com.allario.opengl.map.topo.Shape;
import com.allario.opengl.text.GLText;
import com.almeza.common.config.Config;
import com.almeza.common.map.MapColorScheme;
import com.almeza.common.map.MapComponent;
import com.almeza.common.map.MapTimeCurrentInterface;
import com.almeza.common.map.MapXMLObjects;
import com.almeza.common.util.Logg;
import com.almeza.edstats.R;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer, View.OnTouchListener {
    /**
     * onScale clamps mCurrentScale to the range MIN_ZOOM to MAX_ZOOM, and double-tap or long press
     * resets it to 1.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 100f;
    private static final int MAX_TEXT_SIZE = 100;

    /**
     * Map projection, rebuilt every frame; mMatrixScreen is a pixel-space projection used only for
     * the legend.
     */
    private float[] mMatrix = new float[16];
    private float[] mMatrixScreen = new float[16];
    private PointF mScreenSize;
    /**
     * Screen pixels per topology unit at zoom 1, the smaller of the width and height ratios, so
     * the whole map fits.
     */
    private float mInitScale = 1f;

	private PointF mTransInitial;

    private float[] mBackColor = new float[4];
    private PointF mTopoSize;
    private float mCurrentScale = 1f;

	private RectF mLocationRect;

	private MapTimeCurrentInterface mTime;

    /**
     * Pan offset in topology units, applied inside the scale; checkScrollConstraints keeps it
     * within limits that depend on the zoom.
     */
    private PointF mCurrentPos;
    private PointF mTopoShift;

	private List<MapArea> mAreasList;
	private Map<String, MapArea> mAreasMap;

	private List<DisputBorder> mDisputableBorders;
	private float mDisputedLineSize;

	private iSurfaceSizeChanged mSurfChangeListener;

	/**
	 * Written once by LoaderTask on a background thread and read by tap detection.
	 */
	private volatile List<MyRegion> mRegions;

	private CountryAndXYClickInterface mCountryClick;

	private GLText glText;
	private int fpsCount;
	private long savedtime;
    private OnFPSChange mFPSListener;
    /**
     * Code of the selected area, whose borders get the selected line width; an empty string means
     * no selection.
     */
    private String mSelected = "";
    private MapCfg mMapCfg;
    private Set<String> mAvailableCodes;
    /**
     * Starts false so the first frame removes the parent view's background; clearInitialRenderHack
     * skips that step.
     */
    private boolean initialRenderHack;

	private Context mContext;
	private View mParentView;

	private List<GLTriangle> mTriangles;
	private List<GlLine> mLines;
	private List<GlLineDisput> mDisputBorders;
	private TextureData mLegendData;
	private GLTexture mLegendTexture;
	/**
	 * When true, every area is filled with BASE_COLOR instead of its data colour.
	 */
	private boolean mCoutrySelect;
	private float[] mNoAvailableColorArray = new float[4];
	private float[] mCountrySelectColor = new float[4];
	private List<DrawMapArea> mDrawList;

	private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector simpleGestureDetector;
	private boolean mReadyToDraw;
	/**
	 * Orthographic bounds from onSurfaceChanged, with top holding the larger y value.
	 */
	private RectF mRageForOrto;

	public Renderer(Context context, TopoData topoData, MapCfg mapCfg, MapTimeCurrentInterface time,
                    CountryAndXYClickInterface countryClick, iSurfaceSizeChanged surfChangeListener,
                    View parentView, RectF rect, boolean coutrySelect) {
		mContext = context;
		mAreasMap = topoData.getAreasMap();
		mParentView = parentView;
		mCoutrySelect = coutrySelect;
		mAreasList = new ArrayList<MapArea>(mAreasMap.values());
		mDisputableBorders = topoData.getDisputableBorders();
		mTopoSize = new PointF(topoData.getSize());
        mTopoShift = new PointF(topoData.getTopoShift());
		mTime = time;
		mLocationRect = rect;
		mSurfChangeListener = surfChangeListener;
		// Disputed-line thickness scales with the map, e.g. a 1400 by 700 topology gives 700 / 700
		// = 1 unit.
		mDisputedLineSize = Math.min(mTopoSize.x, mTopoSize.y) / 700f;

		if (context instanceof OnFPSChange) mFPSListener = (OnFPSChange) context;

		this.mCountryClick = countryClick;
		this.mMapCfg = mapCfg;
        this.mCurrentPos = new PointF(0,0);
        scaleGestureDetector = new ScaleGestureDetector(context,
                new MyScaleGestureListener());
        simpleGestureDetector = new GestureDetector(context, new MySimpleGestureListener());
        simpleGestureDetector.setIsLongpressEnabled(true);
        MyGlUtils.initColorArray(mBackColor, mapCfg.getBackGroundColor());
        // Only codes in this set can be selected by a tap.
        mAvailableCodes = new HashSet<String>(Config.get().getCodeSet("ONLY_COUNTRIES"));
		MyGlUtils.initColorArray(mNoAvailableColorArray, mapCfg.getColorNotAvaivable());
		MyGlUtils.initColorArray(mCountrySelectColor,MapColorScheme.BASE_COLOR);
        // One thread object is reused for every tap.
        thr = new DetectClickOnRegionThread();
    }

    private void detectClickingOnRegion(float x, float y) {
        if (mRegions != null) {
			// Converts the tap from screen pixels to topology units around the view centre.
			// Example: a 1000 by 500 screen, mInitScale 0.5, zoom 2, tap at (750, 250) gives dx =
			// 250 / 0.5 / 2 = 250, dy = 0.
			float dx = (x - mScreenSize.x / 2f) / mInitScale / mCurrentScale;
			float dy = (y - mScreenSize.y / 2f) / mInitScale / mCurrentScale;

			float tx = -mCurrentPos.x + dx;
			float ty = -mCurrentPos.y + dy;

            // Adding half the topology size and the shift undoes the matrix chain, giving raw
            // point coordinates that match the integer regions; with a 2000 by 1000 topology, no
            // shift and no pan, the tap above becomes (1250, 500).
            int ix = Math.round(mTopoSize.x / 2.0f + tx + mTopoShift.x);
            int iy = Math.round(mTopoSize.y / 2.0f + ty + mTopoShift.y);
            String temp = "";
            // The loader sets mRegions only once it is filled, on a background thread, and never
            // changes it afterwards, so it is read without a copy. The first region containing the
            // point wins, so regions of drawn shapes take priority over click-only shapes.
            for (MyRegion reg: mRegions) {
                if (reg.getRegion().contains(ix, iy)) {
                    temp = reg.getCode();
                    break;
                }
            }
            // Whether no region contains the point or its code is missing from mAvailableCodes,
            // mSelected ends empty and onEmptyClick is reported.
            boolean clear = true;
            if (mAvailableCodes != null && mAvailableCodes.contains(temp)) {
                mSelected = temp;
                clear = false;
                if (mSelected.length() > 0 && mCountryClick != null) mCountryClick.onCountryXYClick((int)x,(int) y, mSelected);
                else if (mCountryClick != null) mCountryClick.onEmptyClick();
            }

            if (clear) {
                mSelected = "";
                if (mCountryClick != null) mCountryClick.onEmptyClick();
            }
        }
    }

	public void clearInitialRenderHack() {
		initialRenderHack = true;
	}

	@Override
	public void onDrawFrame(GL10 unused) {

		// onDrawFrame runs on the GL thread, so the background change is posted to the view's UI
		// thread, which also drops the view reference.
		if (!initialRenderHack) {
			initialRenderHack = true;
			if (mParentView != null) {
				mParentView.post(new Runnable() {
					@Override
					public void run() {
						mParentView.setBackgroundResource(0);
						mParentView = null;
					}
				});
			}
		}

		long time = System.currentTimeMillis();
		countFPS(time);

		// Alpha blending lets fills and lines with translucent colours mix with what is already
		// drawn.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glClearColor(mBackColor[0], mBackColor[1], mBackColor[2], mBackColor[3]);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		loadTextureLegend();



        if (mReadyToDraw) {

            // Pan and zoom are read once into locals so every draw call of this frame shares them.
            final float transX = mCurrentPos.x;
            final float transY = mCurrentPos.y;
            final float mScale = mCurrentScale;

			// The range is passed as bottom then top, so larger y values appear lower on screen,
			// the same direction as touch y.
			Matrix.orthoM(mMatrix, 0, mRageForOrto.left, mRageForOrto.right, mRageForOrto.top, mRageForOrto.bottom, -1f, 1f);

			// Net effect: a point p is drawn at shift + scale * (p - size / 2 - shift + pos), so
			// the view centre shows p = size / 2 + shift - pos.
			Matrix.translateM(mMatrix, 0, mTopoShift.x, mTopoShift.y, 0);
			Matrix.scaleM(mMatrix, 0, mScale, mScale, 1);
			Matrix.translateM(mMatrix, 0, mTransInitial.x - mTopoShift.x, mTransInitial.y - mTopoShift.y, 0);
            Matrix.translateM(mMatrix, 0, transX, transY, 0);

			boolean isLEL = false;

			if (mDrawList != null)
            {
				float[] mColor = null;
                List<GLTriangle> triangles;

				// Fills are drawn in a first pass so the borders of the second pass lie over every
				// neighbouring fill.
				for(int i = 0; i < mDrawList.size(); i++){

					mColor = MapXMLObjects.getInstance().getGLColorForCountryOnMap(mDrawList.get(i).getId(), mTime.getCurrent());
					if (mCoutrySelect){
						mColor = mCountrySelectColor;
					}
					if (isLEL){
						if (mAvailableCodes != null && !mAvailableCodes.contains(mDrawList.get(i).getId())){
							mColor = mNoAvailableColorArray;
						}
					}

					triangles = mDrawList.get(i).getTriangles();
					for (int y = 0; y < triangles.size(); y++){
						triangles.get(y).draw(mMatrix, mColor);
					}
				}

				float lw;

				for(int i = 0; i <  mDrawList.size(); i++) {

					List<GlLine> lines = mDrawList.get(i).getLines();

					// The selected area gets the selected width, and is_data tells each line
					// whether the area has data at the current time; each GlLine was built with
					// both a data and a no-data border colour.
					if (mDrawList.get(i).getId().equals(mSelected)) lw = mMapCfg.getLineWidthSelected();
					else lw = mMapCfg.getLineWidth();
					boolean is_data = MapXMLObjects.getInstance().isData(mDrawList.get(i).getId(), mTime.getCurrent());
					for (int y = 0; y < lines.size(); y++) {
						lines.get(y).draw(mMatrix, lw, is_data);
					}
				}
			}


			if (mDisputBorders != null)
            {
                for(int i = 0; i < mDisputBorders.size(); i++){
                    mDisputBorders.get(i).draw(mMatrix, mMapCfg.getLineWidth());
                }
            }




			// The field is copied to a local because hideLegend can clear it between the check and
			// the call.
			GLTexture legendTexture = mLegendTexture;
			if (legendTexture != null){
				legendTexture.draw(mMatrixScreen);
			}

		}

		// The capture happens after all drawing of this frame, and clearing the request yields one
		// bitmap per createScreenShot call.
		if (iGLScreenShot != null){
			savePixels();
			iGLScreenShot = null;
		}
        GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * insertLegendBmp only stores the bitmap; the texture is built here on the renderer thread,
	 * and clearing mLegendData builds it once.
	 */
	private void loadTextureLegend() {
		TextureData data = mLegendData;
		if (data != null){
			Bitmap bmp = data.bmp;
			mLegendData = null;
			mLegendTexture = new GLTexture(bmp, data.x1,data.y1,data.x2,data.y2);
		}
	}

	public void clearSelection() {
		mSelected = "";
	}

	public void createScreenShot(ScreenShotGLSurfaceView.IGLScreen igls) {
		iGLScreenShot = igls;
	}

	ScreenShotGLSurfaceView.IGLScreen iGLScreenShot = null;

	/**
	 * Reads the whole framebuffer into an ARGB_8888 bitmap and passes it to the requester.
	 */
	private void savePixels(){
		if (iGLScreenShot != null){
			int w = (int) mScreenSize.x;
			int h = (int) mScreenSize.y;
			int b[]=new int[w*h];
			int bt[]=new int[w*h];
			IntBuffer ib = IntBuffer.wrap(b);
			ib.position(0);
			GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            // swap red and blue channels and flip vertically
            for(int i=0; i<h; i++) {
                for(int j=0; j<w; j++) {
                    // RGBA bytes read as a little-endian int give 0xAABBGGRR; swapping bits 0 to 7
                    // with bits 16 to 23 gives 0xAARRGGBB, and writing row i to row h - i - 1
                    // turns GL's bottom-up rows into top-down rows.
                    int pix=b[i*w+j];
                    int pb=(pix>>16)&0xff;
                    int pr=(pix<<16)&0x00ff0000;
                    int pix1=(pix&0xff00ff00) | pr | pb;
					bt[(h-i-1)*w+j]=pix1;
                }
            }
			Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
			iGLScreenShot.onBitmapDone(sb);
		}
	}

	/**
	 * The first call only stores the time; once more than 5000 ms have passed, fps = frames * 1000
	 * / delta, e.g. 300 frames in 6000 ms gives 50, and the window restarts.
	 */
	private void countFPS(long time) {
		++fpsCount;
		if (savedtime != 0) {
			double delta = (time - savedtime);
			if (delta > 5000) {
				float fps = (float) ((1000 / delta) * fpsCount);
				Logg.d(" FPS = " + Float.toString(fps));
            	if (mFPSListener != null) mFPSListener.onFPSChange(fps);
				savedtime = time;
				fpsCount = 0;
			}
		} else {
			savedtime = time;
		}
	}

	/**
	 * Null resets pan and zoom. Otherwise the pan is the offset from the topology centre to the
	 * rectangle centre, and the zoom is the larger one at which the rectangle still fits both
	 * ways. Example: screen 1000 by 500, mInitScale 0.5, rect 400 by 100 gives scaleX 5 and scaleY
	 * 10, so zoom 5. mScreenSize must already be set.
	 */
	public void applyLocation(RectF rect) {

        if (rect == null){
            mCurrentPos.set(0f,0f);
            mCurrentScale =  1f;
        } else {

            float cx = (rect.right + rect.left) / 2f;
            float cy = (rect.top + rect.bottom) / 2f;

            float ctx = (mTopoSize.x / 2f);
            float cty = (mTopoSize.y / 2f);

            float scaleX = mScreenSize.x / rect.width() / mInitScale;
            float scaleY = mScreenSize.y / rect.height() / mInitScale;

            float scale = Math.min(scaleX, scaleY);

            mCurrentPos.set(ctx - cx, cty - cy);
            mCurrentScale = scale;

            checkScrollConstraints();
        }
	}

	/**
	 * Every size change reinitialises the GL helpers, recomputes the projections and font, and
	 * starts a new LoaderTask that rebuilds all geometry.
	 */
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

        GlArrow.initGl();
        GLTriangle.initGl();
        GlLine.initGl();
        GlLineDisput.initGl();
		GLTexture.initGl();

        mScreenSize = new PointF(width, height);

		mInitScale = calcScale(mScreenSize);

		// Extra topology units added on each side so the projection matches the screen's aspect
		// ratio. Example: screen 1000 by 500 and topology 2000 by 800 give scale 0.5, hpanx 0 and
		// hpany 100.
		float hpanx = (mScreenSize.x / mInitScale - mTopoSize.x) / 2f;
		float hpany = (mScreenSize.y / mInitScale - mTopoSize.y) / 2f;

		float orto_x_s = - mTopoSize.x / 2f - hpanx;
		float orto_y_s =   mTopoSize.y / 2f + hpany;
		float orto_x_e =   mTopoSize.x / 2f + hpanx;
		float orto_y_e = - mTopoSize.y / 2f - hpany;

		orto_x_s += mTopoShift.x;
		orto_y_s += mTopoShift.y;
		orto_x_e += mTopoShift.x;
		orto_y_e += mTopoShift.y;

		mRageForOrto = new RectF(orto_x_s,orto_y_s,orto_x_e,orto_y_e);
		mTransInitial = new PointF( -mTopoSize.x / 2f, -mTopoSize.y / 2f);

        Matrix.orthoM(mMatrixScreen, 0, 0, width, height, 0, -1, 1);

        // font load
        int font_size = Math.round(mContext.getResources().getDimensionPixelSize(R.dimen.gl_text_size) / mInitScale);

        font_size = Math.min(MAX_TEXT_SIZE,font_size);

        int k = Math.round(0.1f * font_size);

        glText = new GLText(mContext.getAssets());
        glText.load(null, font_size, k, k); // set size + padding

		mSurfChangeListener.onSizeChanged(width, height);

		LoaderTask loader = new LoaderTask();
		loader.execute();

	}

	/**
	 * Builds a hit-test region from points start up to end - 1 as a closed polygon. The path's
	 * bounds, truncated to ints, serve as the clip that Region.setPath needs, and the region is
	 * tagged with the area id.
	 */
	private MyRegion initRegion(String id, List<PointF> points, int start,
                                int end) {
        Region region = new Region();
        RectF bounds = new RectF();
        Path p = new Path();
        PointF temp = points.get(start);
        p.moveTo(temp.x, temp.y);
        for (int i = start + 1; i < end; i++) {
            temp = points.get(i);
            p.lineTo(temp.x, temp.y);
        }
        p.close();
        p.computeBounds(bounds, true);

        Region clipReg = new Region((int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom);
        region.setPath(p, clipReg);


        return new MyRegion(id, region);
    }

	/**
	 * Taking the smaller ratio makes the whole topology fit on screen.
	 */
	private float calcScale(PointF src) {
		float scale_x = src.x / mTopoSize.x;
		float scale_y = src.y / mTopoSize.y;
        return Math.min(scale_x, scale_y);
    }



	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

	}



	private DetectClickOnRegionThread thr;

	/**
	 * Both detectors see every event. If one throws, it is replaced by a fresh one, which drops
	 * its gesture state. The event is always consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        try {
            simpleGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            simpleGestureDetector = new GestureDetector(mContext, new MySimpleGestureListener());
            simpleGestureDetector.setIsLongpressEnabled(true);
        }

        try {
            this.scaleGestureDetector.onTouchEvent(event);
        } catch (Throwable exc) {
            scaleGestureDetector = new ScaleGestureDetector(mContext,
                    new MyScaleGestureListener());
        }


		return true;
	}

	/**
	 * limit = size * (zoom - 1) / (2 * zoom). Example: width 2000 at zoom 2 gives 500, and at zoom
	 * 1 gives 0, so no pan is possible at full view.
	 */
	private void checkScrollConstraints() {

		float xLimit = (( mTopoSize.x * mCurrentScale) - mTopoSize.x) / (2f * mCurrentScale);
		float yLimit = (( mTopoSize.y * mCurrentScale) - mTopoSize.y) / (2f * mCurrentScale);

		if (mCurrentPos.x > xLimit) mCurrentPos.x = xLimit;
		else if (mCurrentPos.x < - xLimit) mCurrentPos.x = - xLimit;

		if (mCurrentPos.y > yLimit) mCurrentPos.y = yLimit;
		else if (mCurrentPos.y < - yLimit) mCurrentPos.y = - yLimit;

	}

    public MapComponent.MapXYScale getXYS() {
        return  new MapComponent.MapXYScale(mCurrentPos,mCurrentScale);
    }

    /**
     * Ignored unless both parts are present; the values are used as given and are only clamped on
     * the next pan, zoom or applyLocation.
     */
    public void setXYS(MapComponent.MapXYScale currect) {
        if (currect.xy != null && currect.scale != null) {
            mCurrentPos = currect.xy;
            mCurrentScale = currect.scale;
        }
    }

    /**
     * Holds the tap event for detectClickingOnRegion.
     */
    private class DetectClickOnRegionThread extends Thread {

        public MotionEvent event = null;

        public void setEvent(MotionEvent e) {
            event = e;
        }

        @Override
        public void run() {
            detectClickingOnRegion(event.getX(), event.getY());
            }
    }


    /**
     * Builds all drawable and hit-test objects in the background and publishes them to fields at
     * the end, setting mReadyToDraw last, after the initial location.
     */
    private class LoaderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // First pass: one GLTriangle per shape, grouped per area in a DrawMapArea; tmpMap lets
            // the next pass find each area's entry by id.
            mTriangles =  new ArrayList<GLTriangle>(500);
			Map<String,DrawMapArea> tmpMap = new HashMap<String,DrawMapArea>();
			List<DrawMapArea> tmpList = new ArrayList<DrawMapArea>();
            for(MapArea area : mAreasList){
				DrawMapArea draw = new DrawMapArea(area.getId());
				tmpMap.put(draw.getId(), draw);
				tmpList.add(draw);
                List<Shape> shapes = area.getShapes();
                for (Shape shape: shapes) {
                    GLTriangle tr = new GLTriangle(shape.getPoints(), shape.getIndexes());
					mTriangles.add(tr);
					draw.addTriangle(tr);
                }
            }

            mLines = new ArrayList<GlLine>();
            List<MyRegion> tmpRegions = new ArrayList<MyRegion>();
            for(MapArea area : mAreasList){
				DrawMapArea draw = tmpMap.get(area.getId());
                List<Shape> shapes = area.getShapes();
                for (Shape shape: shapes) {
                    // Each borders entry is the end index of one ring, and the next ring starts
                    // there. For example [5, 12] gives rings 0 to 4 and 5 to 11, each yielding a
                    // region and a GlLine. The indices are shorts.
                    short start = 0;
                    List<Short> borders = shape.getBorders();
                    for (short end: borders) {
                        tmpRegions.add(initRegion(area.getId(), shape.getPoints(), start, end));
                        GlLine glLine = new GlLine(shape.getPoints(), start, end, mMapCfg.getBorderColorData(),mMapCfg.getBorderColorNoData());
                        mLines.add(glLine);
						draw.addLines(glLine);
                        start = end;
                    }
                }
            }
            // Click-only shapes add hit regions but no fills or lines.
            for(MapArea area : mAreasList){
                List<Shape> shapes = area.getClickShapes();
                for (Shape shape: shapes) {
                    short start = 0;
                    List<Short> borders = shape.getBorders();
                    for (short end: borders) {
                        tmpRegions.add(initRegion(area.getId(), shape.getPoints(), start, end));
                        start = end;
                    }
                }
            }

            // Each disputed border is split into even and odd point lists, drawn as two strips in
            // alternating colours with the line size from the constructor.
            List<GlLineDisput> tmpDisput =  new ArrayList<GlLineDisput>(50);
            if (mDisputableBorders != null) {
                for(DisputBorder border: mDisputableBorders){
                    DisputBorderHelper.DrawResult dr = DisputBorderHelper.getAllPointsForDisputBorders(border.getPoints(),mDisputedLineSize);
                    List<PointF> evenPoints = dr.evenPoints;
                    List<PointF> oddPoints = dr.oddPoints;

                    GlLineDisput glLineStripped = new GlLineDisput(evenPoints, mMapCfg.getDisputColor1());
                    GlLineDisput glLineStripped2 = new GlLineDisput(oddPoints, mMapCfg.getDisputColor2());
                    tmpDisput.add(glLineStripped);
                    tmpDisput.add(glLineStripped2);
                }
            }
			mDrawList = tmpList;
			mRegions = tmpRegions;
            mDisputBorders = tmpDisput;
            if (mLocationRect != null){
                Renderer.this.applyLocation(mLocationRect);
            }

			mReadyToDraw = true;

            return null;
        }
    }

	// from here change zoom
	private class MyScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * The new zoom is clamped, then the pan moves by the focus offset times (1 - newZoom /
		 * oldZoom). Example: zoom 1 to 2, mInitScale 0.5, focus 250 px right of centre gives dx
		 * 500 and a pan change of -500. Every scale step also reports an empty click.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float tempscale = mCurrentScale;
			tempscale *= detector.getScaleFactor();
			tempscale = Math.max(MIN_ZOOM, Math.min(tempscale, MAX_ZOOM));
			float dx = (detector.getFocusX() - mScreenSize.x / 2f) / mCurrentScale / mInitScale;
			float dy = (detector.getFocusY() - mScreenSize.y / 2f) / mCurrentScale / mInitScale;
			float trx = dx * (1 - (tempscale / mCurrentScale));
			float try_ = dy * (1 - (tempscale / mCurrentScale));
			mCurrentPos.set(mCurrentPos.x + trx, mCurrentPos.y + try_);
			mCurrentScale = tempscale;
			checkScrollConstraints();
			if (mCountryClick != null) mCountryClick.onEmptyClick();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private class MySimpleGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Double tap clears the callback state and resets to full view.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
            if (mCountryClick != null) mCountryClick.onEmptyClick();
            mCurrentScale = 1f;
            mCurrentPos.set(0,0);
			return true;
		}

        /**
         * join returns once the thread is not running, and run() is then called directly, so the
         * hit test and its callbacks happen on the thread that delivers the tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            thr.setEvent(e);
            try {
                thr.join();
            } catch (InterruptedException e1) {
            }
            thr.run();
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Long press resets to full view without reporting an empty click.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            mCurrentScale = 1f;
            mCurrentPos.set(0,0);
        }

        /**
         * The scroll distances are the previous position minus the current one, in pixels, so they
         * are subtracted after conversion to topology units. Example: a 100 px drag to the right
         * at zoom 2 and mInitScale 0.5 adds 100 to x. Scrolling also clears the selection.
         */
        @Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
            mSelected = "";
            float cscale = mCurrentScale;
			float x = mCurrentPos.x;
			float y = mCurrentPos.y;
            x -= distanceX / cscale/ mInitScale;
            y -= distanceY / cscale/ mInitScale;
			mCurrentPos.set(x,y);
			checkScrollConstraints();
			if (mCountryClick != null) mCountryClick.onEmptyClick();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * A newer bitmap replaces one not yet consumed, and the texture is built on the next frame.
	 */
	public void insertLegendBmp(Bitmap bmp, int x1, int y1, int x2, int y2) {
		mLegendData = new TextureData(bmp,x1,y1,x2,y2);
	}

	/**
	 * Drops the current texture; a bitmap still pending in mLegendData appears again on the next
	 * frame.
	 */
	public void hideLegend() {
		mLegendTexture = null;
	}

	/**
	 * Holds a legend bitmap and its corner coordinates until the renderer thread turns them into a
	 * texture.
	 */
	private static class TextureData {
		private Bitmap bmp;
		private int x1;
		private int y1;
		private int x2;
		private int y2;

		public TextureData(Bitmap bmp, int x1, int y1, int x2, int y2){
			this.bmp = bmp;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;

		}
	}



}
