package com.talrator.shudu;

/*
 * Stand-in for the device's screen: a Robolectric shadow of SurfaceView. Its holder hands out a
 * Canvas over a Bitmap of the view's size, and keeps the last frame posted in frame.
 */

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
    public static volatile Bitmap frame;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private Bitmap bitmap;

        @Override
        public Canvas lockCanvas() {
            bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = bitmap;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
