package com.evrotia.goscreenlock.theme.tetris;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MainViewTest extends EngineTest {

    @Test
    public void inflatingTheLayoutHandsTheApkToTheEngine() {
        inflate();
        assertEquals(asList("RGE.setApkPath " + app.getApplicationInfo().sourceDir, "RGE.onCreate", "RGE.setLaunchNormally false"),
                engineCalls());

        // With the package gone the view can no longer find its assets, and the constructor
        // throws.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        RuntimeException e = assertThrows(RuntimeException.class, () -> new MainView(app, true, 16, 0));
        assertEquals("Unable to locate assets, aborting...", e.getMessage());
    }

    @Test
    public void onStartPushesAllCountersAndSetsTheBackground() {
        MainView view = inflate();
        engineCalls();
        view.onStart(bundle("call", 2, "sms", 3, "batterystate", 1, "batterylevel", 80, "lockbg", 0));
        // Counter indices are 0 calls, 1 messages, 2 battery state and 3 battery level.
        assertEquals(asList("RGE.updateInfo 0 2", "RGE.updateInfo 1 3", "RGE.updateInfo 2 1", "RGE.updateInfo 3 80"), engineCalls());
        assertEquals(R.drawable.bg, shadowOf(view.getBackground()).getCreatedFromResId());

        // lockbg 0 selects R.drawable.bg, and any other value, here 5, clears the background.
        view.onStart(bundle("lockbg", 5));
        assertNull(view.getBackground());
        engineCalls();
        // A null bundle pushes nothing.
        view.onStart(null);
        assertEquals(Collections.emptyList(), engineCalls());
    }

    @Test
    public void onMonitorPushesChangedCounters() {
        MainView view = inflate();
        view.onStart(bundle("sms", 3));
        engineCalls();
        // sms 3 equals the launch value and pushes nothing, while 4 does. The repeated call value
        // is pushed both times, and the wifi type is ignored.
        view.onMonitor(bundle("type", "sms", "param", 3));
        view.onMonitor(bundle("type", "sms", "param", 4));
        view.onMonitor(bundle("type", "call", "param", 1));
        view.onMonitor(bundle("type", "call", "param", 1));
        view.onMonitor(bundle("type", "batterystate", "param", 2));
        view.onMonitor(bundle("type", "batterylevel", "param", 50));
        view.onMonitor(bundle("type", "wifi", "param", 1));
        assertEquals(asList("RGE.updateInfo 1 4", "RGE.updateInfo 0 1", "RGE.updateInfo 0 1", "RGE.updateInfo 2 2",
                "RGE.updateInfo 3 50"), engineCalls());
    }

    @Test
    public void resumeAndPauseSwitchClockSensorAndRendering() throws InterruptedException {
        MainView view = inflate();
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // Pausing before any resume is allowed; its lines are dropped with the others.
        view.onPause();
        view.onStart(bundle("batterystate", 1));
        engineCalls();

        view.onResume();
        List<String> calls = engineCalls();
        // Resume first pushes the time, then resumes the engine with the charging state:
        // batterystate 1 gives true and 0 gives false.
        assertTrue(calls.toString(), calls.get(0).startsWith("RGE.updateTime "));
        assertEquals("RGE.onResume true", calls.get(1));
        assertEquals(1, sensors.getListeners().size());

        view.onPause();
        assertEquals(asList("RGE.onPause"), engineCalls());
        assertEquals(0, sensors.getListeners().size());
        // The render mode is changed off the test thread, so it is polled. Paused means render
        // when dirty, and resumed while not charging means continuous.
        awaitRenderMode(view, GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        view.onStart(bundle("batterystate", 0));
        view.onResume();
        assertTrue(engineCalls().contains("RGE.onResume false"));
        awaitRenderMode(view, GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        view.onDestroy();
        assertEquals(asList("RGE.onDestroy"), engineCalls());
    }

    private static void awaitRenderMode(MainView view, int mode) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds, before asserting.
        for (int i = 0; i < 500 && view.getRenderMode() != mode; i++) {
            Thread.sleep(10);
        }
        assertEquals(mode, view.getRenderMode());
    }

    @Test
    public void timeTickPushesTheClockWhileResumed() {
        MainView view = inflate();
        // Forcing 24-hour time makes the expected time hour times 100 plus minute, so 21:07 gives
        // 2107.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        view.onStart(bundle("isdisplaydate", true, "dateformat", "default"));
        view.onResume();
        engineCalls();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling delivers the tick broadcast to the view's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        assertEquals(asList(String.format("RGE.updateTime true %tF %d 1 true %d", now,
                now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE), now.get(Calendar.DAY_OF_WEEK))), engineCalls());

        view.onPause();
        engineCalls();
        // Once paused, the view no longer reacts to ticks.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), engineCalls());
    }

    @Test
    public void touchIsNormalisedAndMasked() {
        MainView view = inflate();
        engineCalls();
        // Coordinates are divided by the 480x800 size: 120/480 = 0.25 and 600/800 = 0.75.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 600, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, 200, 0));
        // The pointer-down's index bits are masked off, leaving action 5, ACTION_POINTER_DOWN.
        assertEquals(asList("RGE.onTouch 0 0.250 0.750", "RGE.onTouch 5 0.500 0.250"), engineCalls());
    }

    @Test
    public void accelerometerGivesTiltAndSampledShake() {
        MainView view = inflate();
        view.onResume();
        engineCalls();
        SensorManager manager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each sample is x, y, z and a time in ms, which is converted to ns for the event
        // timestamp.
        float[][] samples = {{0, 0, 0, 1000}, {0.5f, 0.1f, 0, 1050}, {0.5f, 0.1f, 1, 1200}, {0.6f, 0.2f, 21, 1320},
                {0.6f, 0.2f, -20, 1350}};
        for (float[] s : samples) {
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {s[0], s[1], s[2]})
                    .setTimestamp((long) s[3] * 1000000).build());
        }
        // The shake value 1683.333 matches the change in x+y+z between the 1200 and 1320 ms
        // samples, 21.8 − 1.6 = 20.2, over 120 ms, times 10000. The sample 30 ms later adds no
        // line.
        assertEquals(asList("RGE.onSensorChanged 0.500 0.100", "RGE.onShake 1683.333"), engineCalls());
    }

    @Test
    public void rendererReachesTheEngineAndAnInvalidSurfaceFails() {
        MainView view = inflate();
        engineCalls();
        // The private renderer is read by reflection, and its callbacks are called directly on the
        // test thread.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        assertEquals(asList("RGE.initOpenGL", "RGE.resize 480 800", "RGE.draw"), engineCalls());

        // Every SurfaceHolder method answers with an already released Surface, so creating the
        // window surface fails.
        SurfaceHolder invalid = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    Surface released = new Surface();
                    released.release();
                    return released;
                });
        RuntimeException e = assertThrows(RuntimeException.class, () -> view.surfaceCreated(invalid));
        assertEquals("Unable to CreateWindowSurface", e.getMessage());
    }
}
