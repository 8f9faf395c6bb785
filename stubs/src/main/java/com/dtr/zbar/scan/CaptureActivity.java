/*
 * Stand-in for the zbar scanner's com.dtr.zbar.scan.CaptureActivity (not served by any registry).
 * There is no camera scanner here: the screen shows that and closes with RESULT_CANCELED when left.
 */
package com.dtr.zbar.scan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Scanner not available");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
