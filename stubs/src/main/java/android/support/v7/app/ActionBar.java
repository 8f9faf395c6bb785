/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar (not served by any registry): a
 * small working replacement that hands each call on to the framework's own android.app.ActionBar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Unlike appcompat, whose ActionBar is abstract and runs its own bar, this class is concrete and
 * passes each call to the framework bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        bar.setDisplayUseLogoEnabled(useLogo);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setBackgroundDrawable(Drawable d) {
        bar.setBackgroundDrawable(d);
    }

    public void setIcon(int resId) {
        bar.setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
