package com.galteren.android.core.data.processor;

import android.content.Context;

/**
 * Base of the content and progress databases: each opens its greenDAO session on init.
 */
public abstract class EcBaseDb {

    /**
     * Implementations open their database with the given context.
     */
    public abstract void init(Context context);
}
