/*
 * Holds the EcException passed in, unchanged, for subscribers to read via getException; a null is
 * stored as given.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.EcException;

/**
 * Loading the dialog failed; carries the cause.
 */
public class EcExceptionEvent extends EcBaseEvent {
    private EcException exception;

    public EcExceptionEvent(EcException exception) {
        this.exception = exception;
    }

    public EcException getException() {
        return exception;
    }
}
