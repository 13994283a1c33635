/*
 * Handles the time broadcasts MainView registers by posting a TimeUpdateTask to the view's
 * handler, so updateTime runs on that thread.
 */
package com.evrotia.goscreenlock.theme.tetris;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeTickReceiver extends BroadcastReceiver {
	final MainView view;

	TimeTickReceiver(MainView v) {
		view = v;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		view.handler.post(new TimeUpdateTask(this));
	}
}
