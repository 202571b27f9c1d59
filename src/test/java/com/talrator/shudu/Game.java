package com.talrator.shudu;

import android.view.ViewGroup;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part: starts MainActivity, creates the surface once the view is laid out, ends the loop after. */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
    MainActivity activity;
    MySurfaceView view;

    @Before
    public void launch() {
        MySurfaceView.level_num = 1;
        MySurfaceView.flag_reset = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MySurfaceView drops its attributes, so view3d is reached as the child of FrameL.
        view = (MySurfaceView) ((ViewGroup) activity.findViewById(R.id.FrameL)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        view.draw();
    }

    @After
    public void end() {
        view.surfaceDestroyed(view.getHolder());
    }
}
