package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import com.galteren.android.core.R;

/**
 * Subclass that binds views and resources onto EcLineIndicatorFragment (written out by hand in
 * place of generated code); create it with new EcLineIndicatorFragment_() or builder().
 */
public final class EcLineIndicatorFragment_ extends EcLineIndicatorFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ecLineIndicator = ((HorizontalScrollView) findViewById(R.id.ecLineIndicator));
        ecLineIndicatorLinear = ((LinearLayout) findViewById(R.id.ecLineIndicatorLinear));
        // init runs only after both views are bound, so it can use them. A missing id leaves its
        // field null.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_line_indicator_fragment, container, false);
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

    /**
     * Bound to the looper of the constructing (main) thread; the overrides below run their
     * work there.
     */
    private Handler handler_ = new Handler();

    /**
     * The call returns at once. The parent's work runs later on the main thread, in posting order,
     * with position captured at call time.
     */
    @Override
    protected void updateIndicatorIcon(final int position) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcLineIndicatorFragment_.super.updateIndicatorIcon(position);
                } catch (RuntimeException e) {
                    Log.e("EcLineIndicatorFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcLineIndicatorFragment build() {
            EcLineIndicatorFragment_ fragment_ = new EcLineIndicatorFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is non-null here because onAttach always precedes onCreate.
        Resources resources_ = this.getActivity().getResources();
        // getDimensionPixelSize rounds to whole pixels and keeps any non-zero size at least 1 px.
        ec_line_indicator_padding_left = resources_.getDimensionPixelSize(R.dimen.ec_line_indicator_padding_left);
        ec_line_indicator_padding_top = resources_.getDimensionPixelSize(R.dimen.ec_line_indicator_padding_top);
        ec_line_indicator_padding_right = resources_.getDimensionPixelSize(R.dimen.ec_line_indicator_padding_right);
        ec_line_indicator_padding_bottom = resources_.getDimensionPixelSize(R.dimen.ec_line_indicator_padding_bottom);
    }
}
