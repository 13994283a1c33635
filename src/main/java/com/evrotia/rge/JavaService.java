/*
 * Vibrates the device briefly when MainView.isQuake is set, using a context stored earlier through
 * setContext.
 */
package com.evrotia.rge;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.evrotia.goscreenlock.theme.tetris.MainView;

public class JavaService {
	
	private static Context context;
	
	public static void Vibrate()
	{
		if (MainView.isQuake) {
			try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Starts at once, vibrates for 150 ms, and -1 means the pattern does not repeat.
                long[] pattern = {0, 150};
                vibrator.vibrate(pattern, -1);
			} catch (Throwable e) {
				Log.e("Vibrator error", " in showCancelDefaultLauncher");
                return;
            }
		}
	} 
	
	public static void setContext(Context c)
	{
		context = c;
	}
}
