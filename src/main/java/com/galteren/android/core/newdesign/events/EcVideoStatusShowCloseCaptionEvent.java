/*
 * Marker event with no fields; subscribers act on its type alone.
 */
package com.galteren.android.core.newdesign.events;

public class EcVideoStatusShowCloseCaptionEvent extends EcBaseEvent {
}
