package com.galteren.android.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the explicit intents the library's screens are started with.
 */
public class IntentHelper {

    /**
     * An explicit intent that starts exactly this class.
     */
    public static Intent getIntentForClass(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }
}
