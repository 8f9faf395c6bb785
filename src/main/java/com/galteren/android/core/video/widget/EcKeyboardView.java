/*
 * Keyboard view that greys out keys outside a chosen character set. After the normal keyboard is
 * drawn, each key in the disabled list is painted over with a disabled drawable, and its label is
 * redrawn centered in dark grey. setAllowableChars rebuilds the list from the current keyboard's
 * keys, so a keyboard must be set first, and init must have run before any drawing.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.galteren.android.core.R;
import com.galteren.android.core.util.EcKeyboardUtils;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EView;
import com.googlecode.androidannotations.annotations.res.DrawableRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@EView
public class EcKeyboardView
    extends KeyboardView
{

    private Paint textPaint;
    private Rect textBounds;
    /**
     * Null until setAllowableChars runs; while it is null or empty, onDraw adds nothing to the
     * parent's drawing.
     */
    private List<Keyboard.Key> disabledKeyList;
    /**
     * Assigned from resources by the subclass constructor.
     */
    @DrawableRes
    Drawable btn_keyboard_key_disabled;

    public EcKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void init()
    {
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.ec_key_label_size));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.DKGRAY);
        textBounds = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (disabledKeyList == null || disabledKeyList.isEmpty())
            return;
        for (Keyboard.Key key : disabledKeyList)
        {
            // Example: a key at x=0, y=100 with width 40 and height 60, whose label bounds are 20
            // high, gets its text at x=20 with the baseline at 100+30+10=140. Adding half the text
            // height to the vertical center lowers the baseline so the glyphs sit centered, and
            // CENTER alignment handles x.
            btn_keyboard_key_disabled.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            btn_keyboard_key_disabled.draw(canvas);
            textPaint.getTextBounds(key.label.toString(), 0, key.label.length(), textBounds);
            canvas.drawText(key.label.toString(), (key.x + (key.width / 2)), (key.y + (key.height / 2) + (textBounds.height()/2.f)), textPaint);
        }
    }

    public void setAllowableChars(String allowableChars) {
        // Upper-casing with the US locale keeps the result independent of the device locale.
        setDisabledKeyList(allowableChars.toUpperCase(Locale.US));
    }

    /**
     * Replaces the list rather than appending to it. A key is disabled when the letter for its
     * primary code is absent from allowableChars and the key is not a function key. Nothing here
     * invalidates the view, so the change appears on the next redraw.
     */
    private void setDisabledKeyList(String allowableChars) {
        disabledKeyList = new ArrayList<Keyboard.Key>();
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            int primaryKeyCode = key.codes[0];
            if (!allowableChars.contains(String.valueOf(EcKeyboardUtils.getKeyLetter(primaryKeyCode))) &&
                !EcKeyboardUtils.isFunctionKey(primaryKeyCode))
                disabledKeyList.add(key);
        }
    }
}
