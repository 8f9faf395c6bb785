package com.galteren.android.core.newdesign.events;

/**
 * Base of the events the dialog screen posts on the EventBus; each event class is its own type so
 * subscribers pick them by their onEvent* parameter.
 */
public abstract class EcBaseEvent {
}
