package com.evrotia.goscreenlock.theme.tetris;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;

import com.evrotia.rge.JavaService;
import com.evrotia.rge.RGE;
import com.evrotia.rge.ViewSpriteConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

public class EngineCallbackTest extends EngineTest {

    @Test
    public void unlockBroadcastsTheRequestedTarget() {
        MainView view = inflate();
        RGE.sendUnlock("com.example.OPEN", null, null);
        RGE.sendUnlock(null, "com.example", "com.example.Main");
        RGE.sendUnlock(null, "com.example", null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        // The type extra follows which target was given: an action gives 1, a package with a class
        // name gives 2, and a package alone gives 0.
        int[] types = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            Intent unlock = sent.get(i);
            assertEquals("com.evrotia.goscreenlock.unlock", unlock.getAction());
            assertEquals(app.getPackageName(), unlock.getStringExtra("theme"));
            assertEquals(types[i], unlock.getIntExtra("type", -1));
        }
        assertEquals("com.example.OPEN", sent.get(0).getStringExtra("action"));
        assertEquals("com.example.Main", sent.get(1).getStringExtra("classname"));
        assertEquals("com.example", sent.get(2).getStringExtra("pkgname"));

        // After onDestroy an unlock request sends nothing, so the count stays at three.
        view.onDestroy();
        RGE.sendUnlock("com.example.OPEN", null, null);
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void vibratesOnlyWhenQuakeIsOn() {
        MainView view = inflate();
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        view.onStart(bundle("isquake", false));
        // With isquake false the call leaves the vibrator still.
        JavaService.Vibrate();
        assertFalse(vibrator.isVibrating());

        view.onStart(bundle("isquake", true));
        JavaService.Vibrate();
        // This is a one-shot pattern: no delay, then 150 ms on, and a repeat of -1 means it does
        // not loop.
        assertArrayEquals(new long[] {0, 150}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void laidOutViewsBecomeSprites() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout group = new LinearLayout(activity);
        View first = new View(activity);
        View hidden = new View(activity);
        hidden.setVisibility(View.INVISIBLE);
        group.addView(first, 40, 30);
        group.addView(hidden, 40, 30);
        group.addView(new View(activity), 20, 10);
        activity.setContentView(group);
        // Idling the main looper runs the layout pass so the views have real sizes and positions;
        // the engineCalls call after it drops lines printed during setup.
        shadowOf(Looper.getMainLooper()).idle();
        engineCalls();

        ViewSpriteConverter.convertView(first, null, 0, 0, 7, 2);
        // The extra 64 gives a 64-pixel-wide texture for the same 40x30 view.
        ViewSpriteConverter.convertView(first, null, 0, 0, 8, 2, 64);
        // The hidden child is skipped but still takes its 40 pixels, so the third child sits at x
        // 80. The visible children are numbered 1 and 2, and the repeated call prints the same two
        // lines again.
        ViewSpriteConverter.convertViewGroup(group, group, 0, 0, false, true, 3);
        ViewSpriteConverter.convertViewGroup(group, group, 0, 0, false, true, 3);
        // A view that was never laid out has no size and prints nothing, and releaseBuffer prints
        // nothing either; only clearTexBitmap adds the last line.
        ViewSpriteConverter.convertView(new View(activity), null, 0, 0, 9, 1);
        ViewSpriteConverter.clearTexBitmap();
        ViewSpriteConverter.releaseBuffer();
        assertEquals(asList("ViewSpriteConverter.texBitmap 40x30 0.000 0.000 7 2", "ViewSpriteConverter.texBitmap 64x30 0.000 0.000 8 2",
                "ViewSpriteConverter.texBitmap 40x30 0.000 0.000 1 3", "ViewSpriteConverter.texBitmap 20x10 80.000 0.000 2 3",
                "ViewSpriteConverter.texBitmap 40x30 0.000 0.000 1 3", "ViewSpriteConverter.texBitmap 20x10 80.000 0.000 2 3",
                "ViewSpriteConverter.clearTexBitmap"), engineCalls());
    }
}
