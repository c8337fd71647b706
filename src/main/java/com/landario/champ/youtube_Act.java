/*
 * Plays one YouTube video full screen, taking the video id from the "key" extra of the launching
 * intent.
 */
package com.landario.champ;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class youtube_Act extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove Title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube_);
        super.onCreate(savedInstanceState);

        Intent i =getIntent();

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Registered as a lifecycle observer so the player view follows the activity's lifecycle
        // events.
        getLifecycle().addObserver(youTubePlayerView);
        AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {

                // The id is read only once the player reports ready, because loadVideo needs a
                // ready player.
                String videoId =i.getStringExtra("key");
                // Starts at second 0; loadVideo loads the video and begins playback.
                youTubePlayer.loadVideo(videoId, 0.0f);
            }
        };
        youTubePlayerView.addYouTubePlayerListener(listener);


    }
}
