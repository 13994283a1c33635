/*
 * Queued by MainView.onResume onto the GL thread, it switches the view back to continuous
 * rendering.
 */
package com.evrotia.goscreenlock.theme.tetris;

import android.opengl.GLSurfaceView;

final class ResumeRenderTask implements Runnable {
	private MainView view;

	ResumeRenderTask(MainView v) {
		view = v;
	}

	@Override
	public final void run() {
		view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}
