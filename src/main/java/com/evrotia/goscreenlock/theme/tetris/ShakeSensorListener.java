/*
 * Turns accelerometer readings into two RGE inputs, keeping all its state in MainView's
 * package-visible fields. Each event forwards X/Y tilt when either axis moved more than
 * MainView.SHAKE_THRESHOLD since the previous event. When more than 100 ms have passed since the
 * last check, it measures shake speed against a reference reading and reports values above 800.
 */
package com.evrotia.goscreenlock.theme.tetris;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evrotia.rge.RGE;

final class ShakeSensorListener implements SensorEventListener {
	private MainView view;

	ShakeSensorListener(MainView v) {
		view = v;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		view.accelX = event.values[SensorManager.DATA_X];
		view.accelY = event.values[SensorManager.DATA_Y];
		view.accelZ = event.values[SensorManager.DATA_Z];

		// 没有shake就滑动吧
		if (Math.abs(view.accelX - view.lastAccelX) > MainView.SHAKE_THRESHOLD
				|| Math.abs(view.accelY - view.lastAccelY) > MainView.SHAKE_THRESHOLD) {
			RGE.onSensorChanged(view.accelX, view.accelY);
		}

		view.lastAccelX = view.accelX;
		view.lastAccelY = view.accelY;

		// SensorEvent timestamps are nanoseconds, so this is milliseconds; the first event only
		// records the reference reading.
		long currentTime = event.timestamp / 1000000;
		if (view.lastShakeTime == 0) {
			// first time
			view.lastShakeTime = currentTime;
			view.shakeRefX = view.accelX;
			view.shakeRefY = view.accelY;
			view.shakeRefZ = view.accelZ;
		} else {
			long duration = currentTime - view.lastShakeTime;

			if (duration > 100) {
				view.lastShakeTime = currentTime;
				// Sum of the absolute axis changes per millisecond, times 10000: changes of 2, 3
				// and 5 over 110 ms give 10/110*10000 ≈ 909, above 800, so it is sent. The
				// reference moves on either way.
				float speed = (Math.abs(view.accelX - view.shakeRefX)
						+ Math.abs(view.accelY - view.shakeRefY) + Math
						.abs(view.accelZ - view.shakeRefZ))
						/ duration * 10000;
				if (speed > 800) {
					RGE.onShake(speed);
				}
				view.shakeRefX = view.accelX;
				view.shakeRefY = view.accelY;
				view.shakeRefZ = view.accelZ;
			}
		}
	}
}
