/*
 * Adds view binding and click wiring to the status fragment. onCreate runs init_ (empty here)
 * before the parent's onCreate. onCreateView stores the parent's view, or the inflated
 * ec_video_status_fragment layout, in contentView_. onViewCreated then looks up thirteen views by
 * id into the parent's fields and sets six click listeners that call the parent's handler methods.
 * contentView_ is the state these steps share: findViewById reads it, so binding can only work
 * once onCreateView has stored a view. builder() yields a FragmentBuilder_ whose build() makes a
 * new instance carrying an empty argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galteren.android.core.R;
import com.galteren.android.core.video.widget.VUMeterView;

/**
 * Subclass that binds views and click handlers onto EcVideoStatusFragment (written out by hand in
 * place of generated code); create it with new EcVideoStatusFragment_() or builder().
 */
public final class EcVideoStatusFragment_ extends EcVideoStatusFragment {

    /**
     * Set once in onCreateView and read by findViewById; every lookup in afterSetContentView_ goes
     * through it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onViewCreated after the parent's onViewCreated, so these fields are still unset
     * while that parent call runs. An id missing from the layout leaves its field null rather than
     * failing, since casting null succeeds; a view of another class at the id throws
     * ClassCastException.
     */
    private void afterSetContentView_() {
        statusContainer = ((RelativeLayout) findViewById(R.id.statusContainer));
        ecVideoStatusIncorrectText = ((TextView) findViewById(R.id.ecVideoStatusIncorrectText));
        ecVideoStatusCorrectText = ((TextView) findViewById(R.id.ecVideoStatusCorrectText));
        ecVideoStatusText = ((TextView) findViewById(R.id.ecVideoStatusText));
        ecVideoStatusDictionary = ((ImageView) findViewById(R.id.ecVideoStatusDictionary));
        // The view at this id must be a VUMeterView (or a subclass), or the cast throws.
        ecVideoStatusVuMeter = ((VUMeterView) findViewById(R.id.ecVideoStatusVuMeter));
        ecVideoStatusStartTime = ((TextView) findViewById(R.id.ecVideoStatusStartTime));
        ecVideoStatusEndTime = ((TextView) findViewById(R.id.ecVideoStatusEndTime));
        ecVideoStatusSpeakSmallCompare = ((ImageView) findViewById(R.id.ecVideoStatusSpeakSmallCompare));
        ecVideoStatusSpeakSmallRecord = ((ImageView) findViewById(R.id.ecVideoStatusSpeakSmallRecord));
        ecVideoStatusClosedCaption = ((ImageView) findViewById(R.id.ecVideoStatusClosedCaption));
        ecSpeakResultMessage = ((TextView) findViewById(R.id.ecSpeakResultMessage));
        ecVideoStatusLearnTip = ((TextView) findViewById(R.id.ecVideoStatusLearnTip));
        // The caption view is fetched a second time instead of reusing the field above; both give
        // the same view. Each listener below is set only when its view exists, so a layout lacking
        // one of these ids leaves that control without a handler instead of crashing.
        View view_ecVideoStatusClosedCaption = findViewById(R.id.ecVideoStatusClosedCaption);
        if (view_ecVideoStatusClosedCaption != null) {
            view_ecVideoStatusClosedCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closedCaptionClicked();
                }
            });
        }
        // The learn play and replay views get click listeners but are stored in no field here.
        View view_ecVideoStatusLearnPlay = findViewById(R.id.ecVideoStatusLearnPlay);
        if (view_ecVideoStatusLearnPlay != null) {
            view_ecVideoStatusLearnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    learnPlayClicked();
                }
            });
        }
        View view_ecVideoStatusLearnReplay = findViewById(R.id.ecVideoStatusLearnReplay);
        if (view_ecVideoStatusLearnReplay != null) {
            view_ecVideoStatusLearnReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    learnReplayClicked();
                }
            });
        }
        View view_ecVideoStatusDictionary = findViewById(R.id.ecVideoStatusDictionary);
        if (view_ecVideoStatusDictionary != null) {
            view_ecVideoStatusDictionary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dictionaryClicked();
                }
            });
        }
        View view_ecVideoStatusSpeakSmallRecord = findViewById(R.id.ecVideoStatusSpeakSmallRecord);
        if (view_ecVideoStatusSpeakSmallRecord != null) {
            view_ecVideoStatusSpeakSmallRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smallRecordClicked();
                }
            });
        }
        View view_ecVideoStatusSpeakSmallCompare = findViewById(R.id.ecVideoStatusSpeakSmallCompare);
        if (view_ecVideoStatusSpeakSmallCompare != null) {
            view_ecVideoStatusSpeakSmallCompare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smallCompareClicked();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container; passing the container still lets the layout's root resolve its layout
            // params.
            contentView_ = inflater.inflate(R.layout.ec_video_status_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, not in onCreateView, means the lookups run against a view the parent may
        // have replaced in onCreateView.
        afterSetContentView_();
    }

    /**
     * Looks the id up in the inflated layout; null before onCreateView.
     */
    public View findViewById(int id) {
        if (contentView_ == null)
            return null;
        return contentView_.findViewById(id);
    }

    /**
     * Each call starts a fresh builder holding its own empty Bundle.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Declared to return the parent type, but the object is this subclass, so the overrides
         * above run; creating the parent class directly would skip all binding and click wiring.
         */
        public EcVideoStatusFragment build() {
            EcVideoStatusFragment_ fragment_ = new EcVideoStatusFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    /**
     * Empty, as this fragment reads no resources, yet onCreate still calls it before the parent.
     */
    private void init_(Bundle savedInstanceState) {
    }
}
