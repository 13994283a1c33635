package com.evrotia.goscreenlock.theme.tetris;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): plays the host lock-screen app's part, which is not in this project, and prints what it
 * does beside the engine stand-in's lines. No test: it asserts nothing and runs only by name.
 */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver prints the extras of every unlock broadcast the engine sends while the view
        // is alive.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("host: unlock broadcast " + intent.getExtras());
            }
        }, new IntentFilter("com.evrotia.goscreenlock.unlock"));

        System.out.println("host: inflating R.layout.lockscreen at 480x800");
        MainView view = (MainView) LayoutInflater.from(app).inflate(R.layout.lockscreen, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);

        // The launch bundle carries the counters (call 1, sms 2), the battery state and level, the
        // date display settings and lockbg 0, which selects the bundled background.
        Bundle launch = EngineTest.bundle("isquake", true, "call", 1, "sms", 2, "batterystate", 1, "batterylevel", 75,
                "isdisplaydate", true, "dateformat", "default", "lockbg", 0);
        System.out.println("host: onStart " + launch);
        view.onStart(launch);
        System.out.println("host: onResume");
        view.onResume();

        long now = SystemClock.uptimeMillis();
        System.out.println("host: touch down and up at 240,600");
        // Down and up at the same point 80 ms apart make a tap that MainView scales to 240/480 =
        // 0.5 and 600/800 = 0.75.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 600, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 240, 600, 0));

        // sms goes from 2 at launch to 3, a changed counter that the view passes on to the engine.
        Bundle sms = EngineTest.bundle("type", "sms", "param", 3);
        System.out.println("host: onMonitor " + sms);
        view.onMonitor(sms);
        System.out.println("host: onPause");
        view.onPause();
        System.out.println("host: onDestroy");
        view.onDestroy();
    }
}
