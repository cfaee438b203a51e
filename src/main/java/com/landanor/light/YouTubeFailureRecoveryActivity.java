package com.landanor.light;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.google.android.youtube.player.YouTubePlayer;

import unnamed.ApiKeyHelper;

/**
 * An abstract activity that initializes the YouTube player again when it returns
 * from a recovery request.
 */
public abstract class YouTubeFailureRecoveryActivity extends ActionBarActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * The request code must match the one used when starting the recovery activity, or the retry
     * below never runs.
     */
    private final static int RECOVERY_REQUEST = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization after returning from the recovery request
            getPlayerProvider().initialize(ApiKeyHelper.getApiKey(getApplicationContext()), this);
        }
    }

    protected abstract YouTubePlayer.Provider getPlayerProvider();

}
