/*
 * Shows a video dialog's title, duration, difficulty and view count, taken from the EcDialog
 * carried by an update event. The container starts invisible after view injection and becomes
 * visible when an EcDialogDetailUpdateUiEvent arrives, which then fills the views through
 * updateUi. The activated flag records that content has been shown, so an EcExceptionEvent hides
 * the container only before the first update. Difficulty and view-count views are hidden when
 * Config turns those features off.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(resName = "ec_video_detail_fragment")
public class EcVideoDetailFragment extends EcBaseFragment {

    /**
     * Prefix placed before the view-count text so it reads as a continuation of the duration line.
     */
    private static final String DIVIDER = " | ";
    @ViewById
    TextView ecVideoDetailTitle;

    @ViewById
    TextView ecVideoDetailViews;

    @ViewById
    TextView ecVideoDetailDuration;

    @ViewById
    TextView ecVideoDetailDifficultyText;

    @ViewById
    ImageView ecVideoDetailDifficultyIcon;

    @ViewById
    ViewGroup ecVideoDetailContainer;

    /**
     * Becomes true after the first update event and is never reset, so later errors leave shown
     * content visible.
     */
    private boolean activated;

    @AfterViews
    protected void initializeUi() {
        ecVideoDetailContainer.setVisibility(View.INVISIBLE);
    }
    private void updateUi(final EcDialog ecDialog) {
        final String dialogTitle = ecDialog.getTitle();
        ecVideoDetailTitle.setText(dialogTitle);
        ecVideoDetailTitle.setSelected(true);

        // The dialog's duration string is parsed to a long and then reformatted for display.
        final long duration = ECStringUtils.parseStringTimeToLong(ecDialog.getDuration());
        ecVideoDetailDuration.setText(ECStringUtils.formatTime(duration));

        if (Config.isShowDifficultyLevel(getActivity())) {
            int ecDifficulty = ecDialog.getDifficulty();
            ecVideoDetailDifficultyText.setText(
                    ECStringUtils.getDifficultyString(getActivity(),
                            ecDifficulty));

            ecVideoDetailDifficultyIcon.setImageResource(
                    UITools.getDifficultyDrawableRes(
                            getActivity(), ecDifficulty));
        } else {
            UITools.hide(ecVideoDetailDifficultyText);
            UITools.hide(ecVideoDetailDifficultyIcon);
        }

        if (Config.isShowVideoViewsCount(getActivity())) {
            int viewCountsTotal = ecDialog.getViewCountsTotal();
            // The count chooses the plural form and fills its placeholder, e.g. 1 uses the "one"
            // form, and the result gets the " | " prefix.
            ecVideoDetailViews.setText(DIVIDER + getActivity().getResources().getQuantityString(
                    R.plurals.dialog_views, viewCountsTotal, viewCountsTotal));
        } else {
            UITools.hide(ecVideoDetailViews);
        }
    }

    @AfterViews
    protected void showLoadingUi() {
        ecVideoDetailContainer.setVisibility(View.INVISIBLE);
    }

    public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
        super.onEventMainThread(event);
        // Made visible before filling, undoing the invisible state set after view injection.
        ecVideoDetailContainer.setVisibility(View.VISIBLE);
        updateUi(event.getEcDialog());
        this.activated = true;
    }

    public void onEventMainThread(EcExceptionEvent ecExceptionEvent) {
        // Errors before any content arrives keep the empty container hidden.
        if (!this.activated) {
            ecVideoDetailContainer.setVisibility(View.INVISIBLE);
        }
    }

}
