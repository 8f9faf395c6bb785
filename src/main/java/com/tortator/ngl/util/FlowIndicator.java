/*
 * Indicator bound to a ViewFlow that receives its switch and scroll events.
 */
package com.tortator.ngl.util;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
  public void onScrolled(int h, int v, int oldh, int oldv);
  public void setViewFlow(ViewFlow view);
}
