/*
 * Adds resource loading, view binding and click wiring to the word study card fragment. onCreate
 * first reads two strings into parent fields, then calls the parent's onCreate. onCreateView keeps
 * the parent's view or inflates ec_word_study_card_fragment into contentView_. onViewCreated,
 * after the parent's own, binds ten views into parent fields and sends clicks on the speaker image
 * and the dismiss button to the parent's wordAudioClicked and dismissStudyCard. builder() gives a
 * builder whose build() makes this subclass with an empty argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.galteren.android.core.R;

/**
 * Subclass that binds views, click handlers and resources onto EcWordStudyCardFragment (written out by hand in
 * place of generated code); create it with new EcWordStudyCardFragment_() or builder().
 */
public final class EcWordStudyCardFragment_ extends EcWordStudyCardFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Views come from contentView_, so this must follow onCreateView; an id absent from the layout
     * leaves its field null and, for the two clickable views, no listener.
     */
    private void afterSetContentView_() {
        ecWordTitle = ((TextView) findViewById(R.id.ecWordTitle));
        ecWordDefinition = ((TextView) findViewById(R.id.ecWordDefinition));
        ecWordLocalizedDefinition = ((TextView) findViewById(R.id.ecWordLocalizedDefinition));
        ecWordExample = ((TextView) findViewById(R.id.ecWordExample));
        ecWordSpeaker = ((ImageView) findViewById(R.id.ecWordSpeaker));
        ecPhonemesContainer = ((LinearLayout) findViewById(R.id.ecPhonemesContainer));
        ecWordPartOfSpeech = ((TextView) findViewById(R.id.ecWordPartOfSpeech));
        ecDismissStudyCard = ((Button) findViewById(R.id.ecDismissStudyCard));
        ecPhonemesScrollView = ((HorizontalScrollView) findViewById(R.id.ecPhonemesScrollView));
        ecStudyCardContainer = ((ViewGroup) findViewById(R.id.ecStudyCardContainer));
        // Fetched again instead of using ecWordSpeaker; it is the same view.
        View view_ecWordSpeaker = findViewById(R.id.ecWordSpeaker);
        if (view_ecWordSpeaker != null) {
            view_ecWordSpeaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wordAudioClicked();
                }
            });
        }
        // Same view as ecDismissStudyCard; its click closes the card through the parent.
        View view_ecDismissStudyCard = findViewById(R.id.ecDismissStudyCard);
        if (view_ecDismissStudyCard != null) {
            view_ecDismissStudyCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissStudyCard();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here; the container receives the returned view from the fragment
            // machinery.
            contentView_ = inflater.inflate(R.layout.ec_word_study_card_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The subclass is what carries the resource, view and click setup; instances of the parent
         * alone have none of it.
         */
        public EcWordStudyCardFragment build() {
            EcWordStudyCardFragment_ fragment_ = new EcWordStudyCardFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    /**
     * Needs an attached activity: onCreate comes after attachment, so getActivity() is non-null at
     * this point.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        // Filling ok and quiz_continue before super.onCreate gives the parent both strings from
        // its own onCreate onward.
        ok = resources_.getString(R.string.ok);
        quiz_continue = resources_.getString(R.string.quiz_continue);
    }
}
