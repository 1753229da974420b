/*
 * Plays a preview video inline and then moves the signup flow to its next step. The VideoView
 * loads a remote MP4 and, once prepared, is positioned just past the start. Touching the video
 * pauses it and reveals the play button, and finishing playback reveals it too. The play button
 * opens VideoPlayActivity. Next replaces this fragment in the logging container with
 * SignupAboutYouFragment and keeps this screen on the back stack.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.VideoPlayActivity;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.neopixl.pixlui.components.button.Button;

@SuppressLint("ClickableViewAccessibility")
public class FlashVideoFragment extends Fragment {

    private Activity activity = null;
    private VideoView flashVideo;
    private Button playBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        // Reports this screen to analytics by its class on each creation.
        GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the address form, this screen shows the action bar with a back title and a custom
        // up indicator; the cast assumes the host is an ActionBarActivity.
        ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.back);
        actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.show();
        View rootView = inflater.inflate(R.layout.flash_player_view, container, false);
        this.flashVideo = (VideoView) rootView.findViewById(R.id.flash_video);
        this.flashVideo.setVideoURI(Uri
                .parse("https://embed-ssl.wistia.com/deliveries/c0fbd5db6a5b2648dfd0d8ada1656ff9857de6f8/file.mp4"));
        this.flashVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Seeks to 1 ms; nothing in this fragment calls start, so the inline video stays
                // at that position.
                mp.seekTo(1);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // playBtn is assigned further down, but these callbacks fire
                        // asynchronously after onCreateView returns, so the field is set by the
                        // time they run.
                        FlashVideoFragment.this.playBtn.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        this.playBtn = (Button) rootView.findViewById(R.id.play_btn);
        this.playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Full playback happens in a separate activity, not in the inline VideoView.
                Intent i = new Intent(activity, VideoPlayActivity.class);
                startActivity(i);
            }
        });
        this.flashVideo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FlashVideoFragment.this.flashVideo.pause();
                FlashVideoFragment.this.playBtn.setVisibility(View.VISIBLE);
                // Returning false leaves the touch unconsumed, so the VideoView's default touch
                // handling still receives it.
                return false;
            }
        });
        Button btnNext = (Button) rootView.findViewById(R.id.next);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadAboutYouFragment();
            }
        });
        return rootView;
    }

    public void loadAboutYouFragment() {
        Fragment fragment = null;
        Bundle args;
        // The arguments bundle is empty, so the next fragment gets no data from this one.
        fragment = new SignupAboutYouFragment();
        args = new Bundle();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.logging_container, fragment);
        // The named back stack entry means pressing back returns to this video screen.
        fragmentTransaction.addToBackStack("signupAboutYouFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
