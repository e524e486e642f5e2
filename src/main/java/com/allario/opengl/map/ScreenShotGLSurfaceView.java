/*
 * GLSurfaceView that keeps its renderer so screenshot requests can be forwarded to it. The bitmap
 * comes back through an IGLScreen callback. setRenderer must be called before createScreenShot.
 */
package com.allario.opengl.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.almeza.edstats.R;

public class ScreenShotGLSurfaceView extends android.opengl.GLSurfaceView {


    public interface IGLScreen {
        void onBitmapDone(Bitmap bitmap);
    }

    IGLScreen iGLScreen = null;

    com.allario.opengl.map.Renderer renderer = null;

    public ScreenShotGLSurfaceView(final Context context) {
        super(context);
        // Only views built in code get this id. Views inflated from XML take their id from the
        // layout.
        setId(R.id.screenshot_gl_surface_view);
    }

    public ScreenShotGLSurfaceView(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void setRenderer(GLSurfaceView.Renderer inRenderer) {
        super.setRenderer(inRenderer);
        // The renderer must be this package's Renderer, or the cast throws ClassCastException.
        renderer = (com.allario.opengl.map.Renderer)inRenderer;
    }


    public void createScreenShot(IGLScreen inIGLScreen) {
        renderer.createScreenShot(inIGLScreen);
    }

}
