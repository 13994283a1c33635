package com.evrotia.goscreenlock.theme.tetris;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shared setup: the host's inflation of the lock screen, and the engine stand-in's lines read from System.out. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
    final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    /**
     * Captured at construction, before captureEngine swaps the stream, so restoreConsole can put
     * the real console back.
     */
    private final PrintStream console = System.out;

    @Before
    public void captureEngine() {
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(engine, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    /** The engine calls since the last read. */
    List<String> engineCalls() {
        String lines = engine.toString();
        // Resetting means each call returns only the lines printed since the previous call.
        engine.reset();
        // Splitting an empty string would give one empty line, hence the explicit empty list.
        return lines.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(lines.split("\n"));
    }

    /** Inflates the theme's layout with an accelerometer present and lays it out at 480x800, as the host does. */
    MainView inflate() {
        // The sensor is registered before inflation so it is present from the view's construction
        // on.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainView view = (MainView) LayoutInflater.from(app).inflate(R.layout.lockscreen, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** A host bundle from key, value pairs (int, boolean or String values). */
    static Bundle bundle(Object... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            // An odd number of arguments fails with an index error on the last key, and a key that
            // is not a String fails this cast.
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            // Any other value, including null, goes through putString; a non-String such as a Long
            // fails that cast.
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, (String) value);
        }
        return bundle;
    }
}
