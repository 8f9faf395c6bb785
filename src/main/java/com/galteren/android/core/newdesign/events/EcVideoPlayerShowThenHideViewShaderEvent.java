/*
 * Carries no data; its type alone triggers the brief shading.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Briefly shade the video.
 */
public class EcVideoPlayerShowThenHideViewShaderEvent extends EcBaseEvent {
    public EcVideoPlayerShowThenHideViewShaderEvent() {
    }
}
