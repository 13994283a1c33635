/*
 * Queued by MainView.onPause onto the GL thread, it switches the view to render only on request.
 */
package com.evrotia.goscreenlock.theme.tetris;

import android.opengl.GLSurfaceView;

final class PauseRenderTask implements Runnable {
	private MainView view;

	PauseRenderTask(MainView v) {
		view = v;
	}

	@Override
	public final void run() {
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

}
