/*
 * Pager adapter that shows one EcLineTranscriptFragment per EcLine in the list it is given.
 * Fragments are cached by position while they are live, and callers can reach them through
 * getFragmentMap. invalidateLine queues a line id. The next getItemPosition call for that line's
 * fragment returns POSITION_NONE, which makes the pager recreate it after notifyDataSetChanged,
 * and each queued id is used up once.
 */
package com.galteren.android.core.newdesign.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.newdesign.fragment.EcLineTranscriptFragment;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EcLineTranscriptFragmentAdapter extends FragmentStatePagerAdapter {

  private EcConstants.ActivityType activityType;

  private EcDialog ecDialog;

  private List<EcLine> lineList;

  /**
   * Keyed by pager position; an entry exists only between getItem and destroyItem for that
   * position.
   */
  private Map<Integer, EcLineTranscriptFragment> fragmentMap;

  /**
   * Duplicates are allowed: each id added must be matched by one getItemPosition call before that
   * line stops being recreated.
   */
  private LinkedList<Long> invalidLineIds = new LinkedList<Long>();

  private long courseId=-1;

  public EcLineTranscriptFragmentAdapter(FragmentManager fragmentManager, List<EcLine> lineList,
      EcConstants.ActivityType activityType, EcDialog ecDialog,long courseId) {
    super(fragmentManager);
    this.lineList = lineList;
    this.activityType = activityType;
    this.ecDialog = ecDialog;
    this.fragmentMap = new HashMap<Integer, EcLineTranscriptFragment>();
    this.courseId=courseId;
  }

  public Map<Integer, EcLineTranscriptFragment> getFragmentMap() {
    return fragmentMap;
  }

  @Override
  public Fragment getItem(int position) {
    // A cached fragment is reused; otherwise a new one is built from the line at this position,
    // the dialog, the activity type and courseId.
    EcLineTranscriptFragment ecLineTranscriptFragment = fragmentMap.get(position);
    if (ecLineTranscriptFragment == null) {
      ecLineTranscriptFragment =
          EcLineTranscriptFragment.newInstance(ecDialog, lineList.get(position), activityType,
              position,courseId);
    }

    if (ecLineTranscriptFragment != null) {
      fragmentMap.put(position, ecLineTranscriptFragment);
    }

    return ecLineTranscriptFragment;
  }

  @Override 
  public void destroyItem(ViewGroup container, int position, Object object) { 
    super.destroyItem(container, position, object);
    
    // we will remove the position to ensure we are not adding already destroyed fragments in the map
    fragmentMap.remove(position);
  } 

  @Override
  public int getCount() {
    return lineList.size();
  }

  public void invalidateLine(long lineId) {
    invalidLineIds.add(lineId);
  }

  @Override
  public int getItemPosition(Object object) {
    // Defaults to POSITION_NONE, so a fragment whose line is null is always recreated.
    int position = PagerAdapter.POSITION_NONE;
    EcLineTranscriptFragment dfragment = (EcLineTranscriptFragment) object;
    EcLine ecLine = dfragment.getEcLine();
    if (ecLine != null) {
      Long lineId = ecLine.getLineId();

      if (invalidLineIds.contains(lineId)) {
        invalidLineIds.remove(lineId);
      } else{
        // Lines that are not queued keep the default position from the base class.
        position = super.getItemPosition(object);
      }
    }

    return position;
  }
}
