/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (not served by any
 * registry): a small working replacement. It is a support-v4 FragmentActivity whose
 * getSupportActionBar() wraps the framework's own action bar (null when the window has none).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }
}
