/*
 * Plays the video named by the "url" extra full screen and in landscape using Vitamio's VideoView.
 * onCreate returns early if LibsChecker.checkVitamioLibs reports false; with an empty url it only
 * shows an error toast. Otherwise it configures the view and its listeners before setting the
 * path: preparation hides the wait spinner, and completion or an error closes the activity.
 */
package net.calririo.student;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VitamioPlayActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On early return no layout is set and the view fields stay null.
        if (!LibsChecker.checkVitamioLibs(VitamioPlayActivity.this))
            return;
        setContentView(R.layout.vitamio_view);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        videowait = (ProgressBar) findViewById(R.id.videowait);
        videourl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(videourl))
            Toast.makeText(VitamioPlayActivity.this,
                    getResources().getString(R.string.video_error_uri), Toast.LENGTH_LONG).show();
        else {
            mVideoView.setBufferSize(512);
            mVideoView.setMediaController(new MediaController(VitamioPlayActivity.this));
            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback starts at normal speed; the spinner stays visible until this
                    // callback runs.
                    mediaPlayer.setPlaybackSpeed(1.0f);
                    videowait.setVisibility(View.GONE);
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    finish();
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    Toast.makeText(VitamioPlayActivity.this,
                            getResources().getString(R.string.video_loading_Failure), Toast.LENGTH_LONG).show();
                    // Any playback error shows a toast and closes the screen.
                    finish();
                    return false;
                }
            });
            // Set last so every listener is attached before loading begins.
            mVideoView.setVideoPath(videourl);
        }

    }

    private String videourl = "";
    private VideoView mVideoView;
    private ProgressBar videowait;

    @Override
    protected void onResume() {
        // Only requests landscape when a different orientation is set, avoiding a redundant
        // request on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
