/*
 * Plays a fixed remote video in a VideoView as soon as the screen is created. The view gets its
 * address and an empty prepared listener, and start is called straight away.
 */
package com.evvitia.cineaudioteca;

import Utils.Helper;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class VideoCiechiActivity extends AppCompatActivity {

    Helper helper;
    Context mContext;

    VideoView video_ciechi;

    private Dialog loading;

    public LinearLayout list_button;
    public ImageView enter_button;
    public TextView title_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new Helper();
        mContext = this;

        setContentView(R.layout.activity_video_ciechi);
        setTitle("Come vedono i film i ciechi");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // The VideoView from the layout handles both loading and playing the stream.
        video_ciechi = findViewById(R.id.video_ciechi);

        Uri uri = Uri.parse("https://www.media-portal.example/video/balla_coi_lupi.mp4");

        video_ciechi.setVideoURI(uri);

        // The listener does nothing, so preparation changes nothing beyond VideoView's own
        // handling.
        video_ciechi.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });

        // Calling start before the stream is prepared only records the request; VideoView begins
        // playback once the stream has loaded.
        video_ciechi.start();
    }
}
