/*
 * Adds resource loading and one-time init to the keyboard view. The constructor loads the
 * disabled-key drawable, and onFinishInflate runs init once, before the parent's handling. build()
 * covers views created in code, which never receive onFinishInflate from an inflater, by calling
 * it directly.
 */
package com.galteren.android.core.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.galteren.android.core.R;

public final class EcKeyboardView_
    extends EcKeyboardView
{
    /**
     * Keeps a second onFinishInflate call from running init again.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    public EcKeyboardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static EcKeyboardView build(Context context, AttributeSet attrs) {
        EcKeyboardView_ instance = new EcKeyboardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        Resources resources_ = context_.getResources();
        btn_keyboard_key_disabled = resources_.getDrawable(R.drawable.btn_keyboard_key_disabled);
    }

    private void afterSetContentView_() {
        init();
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

}
