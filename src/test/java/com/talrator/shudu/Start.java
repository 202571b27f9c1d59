package com.talrator.shudu;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;

/** Starts the game (mvn test -Dtest=Start), lets it draw for a second and saves the screen to target/screen.png. */
public class Start extends Game {
    @Test
    public void start() throws Exception {
        Thread.sleep(1000);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            ScreenShadow.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
