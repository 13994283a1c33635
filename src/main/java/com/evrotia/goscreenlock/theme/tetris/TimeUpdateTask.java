/*
 * Runnable posted by TimeTickReceiver that refreshes the time in RGE through MainView.updateTime.
 */
package com.evrotia.goscreenlock.theme.tetris;

final class TimeUpdateTask implements Runnable {
	private TimeTickReceiver receiver;

	TimeUpdateTask(TimeTickReceiver r) {
		receiver = r;
	}

	@Override
	public final void run() {
		receiver.view.updateTime();
	}
}
