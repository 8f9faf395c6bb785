/*
 * Binds the video details screen. onCreate sets the layout, and each setContentView overload calls
 * afterSetContentView_ right after the superclass call. That method looks up the thumbnail, the
 * next button, the Facebook button, the completion message and the buttons fragment, wires the two
 * click handlers and then calls afterViews. Because the binding hangs on setContentView rather
 * than onCreate, afterViews runs again whenever the content is replaced.
 */
package com.galteren.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.fragments.VideoButtonsFragment;

/**
 * Subclass of DialogDetailActivity that sets the ec_video_details layout, binds its views, the
 * buttons fragment and the click handlers, then calls afterViews.
 */
public final class DialogDetailActivity_
    extends DialogDetailActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call goes through the override below, so the views are bound and afterViews has run
        // before onCreate returns.
        setContentView(R.layout.ec_video_details);
    }

    /**
     * Fields are bound before afterViews runs, and a listener is attached only when its view is in
     * the layout.
     */
    private void afterSetContentView_() {
        video_thumbnail = ((ImageView) findViewById(R.id.video_thumbnail));
        nextvideo_button = ((Button) findViewById(R.id.nextvideo_button));
        btnFacebook = ((ImageButton) findViewById(R.id.btnFacebook));
        video_complete_message = ((TextView) findViewById(R.id.video_complete_message));
        // Looked up in the support fragment manager; a layout without that fragment leaves the
        // field null.
        buttonsFragment = ((VideoButtonsFragment) findSupportFragmentById(R.id.buttonsFragment));
        {
            // Each click handler calls the activity method named after its view; a layout without
            // the id simply gets no handler.
            View view = findViewById(R.id.nextvideo_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDetailActivity_.this.nextvideo_button();
                    }
                });
            }
        }
        {
            // The description container gets a click handler but no field.
            View view = findViewById(R.id.video_desc_container);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDetailActivity_.this.video_desc_container();
                    }
                });
            }
        }
        // Runs last, so afterViews can rely on every field above being assigned.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }
}
