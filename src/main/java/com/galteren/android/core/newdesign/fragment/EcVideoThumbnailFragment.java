/*
 * Shows a dialog's thumbnail, play button and completion badge on the detail screen. After its
 * views are bound, everything except the spinner is hidden until an EcDialogDetailUpdateUiEvent
 * arrives. That event loads the cached thumbnail and shows the play icon when the dialog has
 * activity matches. It then raises each activity's progress to 100 when the course lacks that
 * activity or the cached progress marks it completed, and picks the done or incomplete badge. The
 * Facebook button appears only when the dialog is done and sharing is enabled, and the China CDN
 * region always hides it.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcFacebookShareEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.util.image.ImageHelper;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.squareup.picasso.Callback;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_video_thumbnail_fragment")
public class EcVideoThumbnailFragment
    extends EcBaseFragment
{
  @ViewById
  ImageView         ecVideoThumbnailImage;
  @ViewById
  ProgressBar       ecVideoThumbnailProgress;
  @ViewById
  TextView ecVideoThumbnailCompletedMessage;
  @ViewById
  ImageView         ecVideoThumbnailPlay;
  @ViewById
  ImageView         ecVideoThumbnailProgressStatus;
  @ViewById
  ImageButton ecVideoThumbnailFacebookButton;

  @Click(resName = "ecVideoThumbnailPlay")
  public void thumbnailClicked()
  {
    // only allow click when play icon is displayed
    if (ecVideoThumbnailPlay.getVisibility() != View.VISIBLE)
    {
      return;
    }
    // The watch activity is always the one started from the thumbnail.
    EventBus.getDefault().post(
        new EcDialogStartPlayerEvent(EcConstants.ActivityType.DIALOG_WATCH, true));
  }

  @Click(resName = "ecVideoThumbnailFacebookButton")
  public void facebookButtonClicked()
  {
    Log.d("FACEBOOK", "VID THUMB: FB clicked.");
    EventBus.getDefault().post(new EcFacebookShareEvent());
  }

  private void updateUi(Context context, EcDialog ecDialog)
  {
    // The cache key combines the dialog id with "-demo_picture", so each dialog has its own cached
    // picture.
    String thumbnailUrl = AssetManager.getInstance().getOrCreateCache(
        ecDialog.getDialogId() + "-demo_picture",
        ecDialog.getDemoPictureUrl());

    updateThumbnail(context, thumbnailUrl);

    // With no activity matches, the play icon stays invisible from showLoadingUi, and clicks are
    // then ignored.
    if (!ecDialog.getDialogActivityMatches().isEmpty())
    {
      ecVideoThumbnailPlay.setVisibility(View.VISIBLE);
    }
    
    // The same check runs again in updateUiBasedOnProgress, because that method can make the
    // button visible afterwards.
    if(Config.isRegionCDNChina(getActivity())){
    	UITools.hide(ecVideoThumbnailFacebookButton);
    }
  }

  private void updateThumbnail(Context context, String thumbnailUrl)
  {
    ecVideoThumbnailImage.setVisibility(View.VISIBLE);
    ImageHelper.loadFromURI(context, ecVideoThumbnailImage, thumbnailUrl, false, new Callback()
    {
      @Override
      public void onSuccess()
      {
      }

      @Override
      public void onError()
      {
      }
    });
  }

  /**
   * Runs after the views are bound. It leaves only the spinner visible until an update or
   * exception event arrives.
   */
  @AfterViews
  protected void showLoadingUi()
  {
    ecVideoThumbnailProgress.setVisibility(View.VISIBLE);
    ecVideoThumbnailFacebookButton.setVisibility(View.INVISIBLE);
    ecVideoThumbnailCompletedMessage.setVisibility(View.INVISIBLE);
    ecVideoThumbnailPlay.setVisibility(View.INVISIBLE);
    ecVideoThumbnailImage.setVisibility(View.INVISIBLE);
    ecVideoThumbnailProgressStatus.setVisibility(View.INVISIBLE);
  }

  public void onEventMainThread(EcDialogDetailUpdateUiEvent event)
  {
    super.onEventMainThread(event);

    ecVideoThumbnailProgress.setVisibility(View.INVISIBLE);

    EcDialog ecDialog = event.getEcDialog();
    updateUi(getActivity(), ecDialog);

    boolean hasWatchCompleted = false;
    boolean hasLearnCompleted = false;
    boolean hasSpeakCompleted = false;

    EcDialogProgress dialogProgress = null;
    try
    {
      // If the cache read fails, the error is printed, all three flags stay false, and the event's
      // own progress values are used unchanged.
      dialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(getActivity(),
          ecDialog);
      if (dialogProgress != null)
      {
        if (dialogProgress.getWatchActivityProgress() != null)
        {
          hasWatchCompleted = dialogProgress.getWatchActivityProgress().isCompleted();
        }
        if (dialogProgress.getLearnActivityProgress() != null)
        {
          hasLearnCompleted = dialogProgress.getLearnActivityProgress().isCompleted();
        }
        if (dialogProgress.getSpeakActivityProgress() != null)
        {
          hasSpeakCompleted = dialogProgress.getSpeakActivityProgress().isCompleted();
        }
      }
    }
    catch (EcException e)
    {
      e.printStackTrace();
    }

    int watchProgress = event.getWatchProgress();
    int learnProgress = event.getLearnProgress();
    int speakProgrses = event.getSpeakProgress();

    long courseId = event.getCourseId();
    // With a course set, any activity the course lacks counts as 100. For example, a course
    // without speak turns a speak progress of 0 into 100.
    if (courseId != -1)
    {
      if (!ecDialog.hasWatchActivityForCourse(courseId)) watchProgress = 100;
      if (!ecDialog.hasLearnActivityForCourse(courseId)) learnProgress = 100;
      if (!ecDialog.hasSpeakActivityForCourse(courseId)) speakProgrses = 100;
    }

    // Cached completion wins over whatever progress the event reported.
    if (hasWatchCompleted) watchProgress = 100;
    if (hasLearnCompleted) learnProgress = 100;
    if (hasSpeakCompleted) speakProgrses = 100;

    updateUiBasedOnProgress(watchProgress, learnProgress, speakProgrses,
        event.isSpeakFeatureProgressCompleted());
  }

  private void updateUiBasedOnProgress(int watchProgress, int learnProgress, int speakProgress,
      boolean forceCompleted)
  {
    ecVideoThumbnailProgressStatus.setVisibility(View.VISIBLE);

    // Done needs watch and learn at 100, plus speak at 100 or forceCompleted. So 100, 100, 40 with
    // forceCompleted shows the done icon.
    if (watchProgress == 100 && learnProgress == 100
        && (speakProgress == 100 || forceCompleted))
    {
      ecVideoThumbnailProgressStatus.setImageResource(R.drawable.ec_icon_done);
      if (Config.getEnableFacebookShare(getActivity()))
        ecVideoThumbnailFacebookButton.setVisibility(View.VISIBLE);
    }
    else
    {
      // Any nonzero progress, such as 0, 20, 0, shows the incomplete icon. All zeros hide the
      // badge.
      if (watchProgress + learnProgress + speakProgress > 0)
      {
        ecVideoThumbnailProgressStatus.setImageResource(R.drawable.ec_icon_incomplete);
      }
      else
      {
        ecVideoThumbnailProgressStatus.setVisibility(View.INVISIBLE);
      }
    }
    
    if(Config.isRegionCDNChina(getActivity())){
    	UITools.hide(ecVideoThumbnailFacebookButton);
    }
  }

  public void onEventMainThread(EcExceptionEvent exceptionEvent)
  {
    // Only the spinner is hidden, so the other views keep the invisible state set by
    // showLoadingUi.
    ecVideoThumbnailProgress.setVisibility(View.INVISIBLE);
  }
}
