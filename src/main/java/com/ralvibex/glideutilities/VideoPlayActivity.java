/*
 * Builds a VideoView in code as the entire content view, hides the status bar with
 * FLAG_FULLSCREEN, attaches a MediaController for pause and seek, and streams a fixed remote MP4
 * address. No playback position is saved.
 */
package com.ralvibex.glideutilities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the intro video that FlashVideoFragment previews, full screen with media controls.
 */
public class VideoPlayActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse("https://embed-ssl.wistia.com/deliveries/c0fbd5db6a5b2648dfd0d8ada1656ff9857de6f8/file.mp4"));
        // VideoView allows start() before the stream is prepared; playback begins once preparation
        // finishes.
        videoView.start();
    }
}
