/*
 * Forwards GLSurfaceView's GL-thread callbacks to RGE: OpenGL setup when the surface is created,
 * the new size on change, and one RGE.draw per frame, as often as the current render mode asks.
 */
package com.evrotia.goscreenlock.theme.tetris;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.evrotia.rge.RGE;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class TetrisRenderer implements GLSurfaceView.Renderer {

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("Test", "onSurfaceCreated");
		RGE.initOpenGL();
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		RGE.draw();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("Test", "onSurfaceChanged");
		RGE.resize(w, h);
	}

}
