package com.lanvelor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;

/**
 * Plays the {@code videoInfo} extra's URL with ExoPlayer: a VOD title, or a catch-up recording.
 * The {@code dramaInfo} extra, which the VOD screens add, gives the title shown over the picture.
 * The player is released when the activity goes (Back finishes it).
 */
public class VodPlayerActivity extends BaseActivity {

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);

        VideoInfo videoInfo = getIntent().getParcelableExtra("videoInfo");
        DramaInfo dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        if (dramaInfo != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(dramaInfo.getDname());
        }

        // The media type (progressive, HLS, DASH) follows from the URL.
        player = new SimpleExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(MyApplication.getInstance().getDataSourceFactory()))
                .build();
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);
        logger.info("play " + videoInfo.getP2purl());
        player.setMediaItem(MediaItem.fromUri(videoInfo.getP2purl()));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
