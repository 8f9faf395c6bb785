package com.galteren.android.core.newdesign.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galteren.android.core.R;
import com.galteren.android.core.util.EcConstants;

/**
 * The lesson player on tablets (landscape): the mode buttons beside the player fragments. It is
 * started by the lesson screen with the mode to play (extra activityType) and plays it as soon as
 * the dialog is loaded; the mode buttons switch the mode in place. Everything else is handled as
 * on the lesson screen.
 */
public class EcVideoPlayerActivityTablet extends EcDialogDetailActivity {
    /**
     * Kept when the extra is missing or is not an ActivityType.
     */
    private EcConstants.ActivityType requestedType = EcConstants.ActivityType.DIALOG_WATCH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_video_player_activity_tablet);
        // Bound by hand because this class extends the parent, not EcDialogDetailActivity_, so no
        // setContentView override binds views or calls afterViews.
        ecDialogDetailContainer = findViewById(R.id.ecDialogDetailContainer);
        ecDialogPlayerContainer = findViewById(R.id.ecDialogPlayerContainer);
        ecVideoShader = findViewById(R.id.ecVideoShader);
        afterViews();
    }

    @Override
    protected void readExtras(Intent intent) {
        super.readExtras(intent);
        Object type = intent.getSerializableExtra(EXTRA_ACTIVITY_TYPE);
        if (type instanceof EcConstants.ActivityType) {
            requestedType = (EcConstants.ActivityType) type;
        }
    }

    @Override
    protected boolean isPhone() {
        // Makes the parent take its tablet paths.
        return false;
    }

    /** Buttons and player are both shown on a tablet. */
    @Override
    protected void showDetails() {
        super.showPlayer();
    }

    @Override
    protected void onDialogLoaded(LoadResult result) {
        // Read before super, which may set ecDialog, so the requested mode starts only on the load
        // that brings the first dialog, not on reloads.
        boolean first = ecDialog == null;
        super.onDialogLoaded(result);
        if (first && ecDialog != null) {
            startPlayer(requestedType);
        }
    }

    /** A mode button on the tablet player switches the mode in place. */
    @Override
    protected void startTabletPlayer(EcConstants.ActivityType type) {
        startPlayer(type);
    }
}
