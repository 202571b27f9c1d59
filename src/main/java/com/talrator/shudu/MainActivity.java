/*
 * Shows the activity_main layout and steers MySurfaceView only through its static fields. button1
 * copies the number in editText1 into level_num and raises flag_reset. button2 raises flag_reset
 * alone, so the current level starts again.
 */
package com.talrator.shudu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final EditText level = findViewById(R.id.editText1);
        /*选择关卡*/
        findViewById(R.id.button1).setOnClickListener(v -> {
            // An empty field leaves both level_num and flag_reset untouched.
            if (level.length() > 0) {
                MySurfaceView.level_num = Integer.parseInt(level.getText().toString());
                MySurfaceView.flag_reset = true;
            }
        });
        /*重来*/
        findViewById(R.id.button2).setOnClickListener(v -> MySurfaceView.flag_reset = true);
    }
}
