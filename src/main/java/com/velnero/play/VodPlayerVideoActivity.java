package com.velnero.play;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.common.util.CryptoUtil;
import app.common.util.HttpRequest;
import app.data.HistoryManager;
import app.player.ui.dialog.event.ChoiceSelectedEvent;

import com.dravano.controller.MediaPlayer;
import com.dravano.controller.OutlineTextView;
import com.fun.tv.go.south.R;
import com.lanvelor.activity.BaseActivity;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.FeedbackInfo;
import com.velnero.custom.SingleChoiceDialogFragment;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The APlayer VOD player (player type 20): plays the {@code video_url} extra through
 * {@link MediaPlayer} on a SurfaceView, from {@code play_time} (ms) when given, with the player's
 * timed text in an OutlineTextView. Menu ({@link FeedbackSelectDialog}) and F6
 * ({@link SingleChoiceDialogFragment}) choose a problem, which is reported to the
 * {@code adviceUrl} extra. The screens that start this one write the play history; this one
 * adds the position reached when it closes.
 */
public class VodPlayerVideoActivity extends BaseActivity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player_video);
        Intent intent = getIntent();
        long playTime = intent.getLongExtra("play_time", 0);

        OutlineTextView subtitleView = findViewById(R.id.tv_subtitle);
        // The outline view fills with the text colour and strokes with the shadow colour.
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setShadowLayer(2, 0, 0, Color.BLACK);

        mediaPlayer = new MediaPlayer(this, true);
        mediaPlayer.setSurfaceView(findViewById(R.id.surfaceView));
        mediaPlayer.setOnTimedTextListener(new MediaPlayer.TimedTextListener() {
            @Override
            public void onTimedText(String text) {
                subtitleView.setText(text);
            }

            @Override
            public void onTimedTextUpdate(byte[] pixels, int width, int height) {
            }
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            // MediaPlayer holds the first seek back until playback runs.
            if (playTime > 0) {
                mp.seekTo(playTime);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> finish());
        String sub = intent.getStringExtra("sub");
        if (!TextUtils.isEmpty(sub)) {
            mediaPlayer.setSubtitle(sub);
        }
        mediaPlayer.setDataSource(this, Uri.parse(intent.getStringExtra("video_url")), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            FeedbackSelectDialog dialog = new FeedbackSelectDialog(this, -1);
            dialog.setOnDismissListener(d -> {
                // Null when the dialog was left without a choice.
                FeedbackInfo choice = dialog.getPos();
                if (choice != null) {
                    sendAdvice(choice.getId());
                }
            });
            dialog.showDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_F6) {
            new SingleChoiceDialogFragment().show(getFragmentManager(), "SingleChoiceDialogFragment");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceSelectedEvent event) {
        sendAdvice(event.option);
    }

    /**
     * Reports problem 1-6 for this title in the form of the live feedback (FeedbackDialog): the
     * fields as JSON, encrypted, in the form field "JSONObject".
     */
    private void sendAdvice(int problemId) {
        Intent intent = getIntent();
        AjaxParams params = new AjaxParams();
        try {
            JSONObject json = new JSONObject();
            json.put("exceptionId", String.valueOf(problemId));
            json.put("programId", intent.getIntExtra("programId", 0));
            json.put("programType", String.valueOf(intent.getIntExtra("movietype", 0)));
            json.put("programName", intent.getStringExtra("name"));
            json.put("appName", intent.getStringExtra("appname"));
            json.put("appVersion", String.valueOf(intent.getIntExtra("version", 0)));
            json.put("boxModel", intent.getStringExtra("boxModel"));
            json.put("mac", intent.getStringExtra("mac"));
            params.put("JSONObject", CryptoUtil.getInstance().encrypt(json.toString(), "YOUR_ENCRYPTION_KEY"));
        } catch (Exception e) {
            logger.error(e.toString());
            return;
        }
        new HttpRequest().post(intent.getStringExtra("adviceUrl"), params, new HttpRequest.ResponseCallback() {
        });
    }

    /** The position reached goes into the title's history entry, where the detail page resumes. */
    @Override
    protected void onDestroy() {
        DramaHistory history = HistoryManager.getInstance().query(getIntent().getIntExtra("programId", 0));
        if (history != null) {
            history.setSeek(mediaPlayer.getCurrentPosition());
            HistoryManager.getInstance().insert(history);
        }
        mediaPlayer.release();
        super.onDestroy();
    }
}
