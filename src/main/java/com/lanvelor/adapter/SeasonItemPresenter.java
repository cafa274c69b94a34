/*
 * Presents a drama's episodes as leanback cards with a two-digit number, sends clicks to one
 * listener and marks the episode recorded in the drama's watch history. The history is read once
 * in the constructor, so every card bound by this presenter compares against that snapshot. Focus
 * moves to the watched episode through a posted request, which also clears the pending flag.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.data.HistoryManager;

import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.fun.tv.go.south.R;

public class SeasonItemPresenter extends Presenter {

    public interface OnSeasonClickListener {
        public void onSeasonClick(Object o);
    }

    /**
     * Stays null until setListener is called; until then notifyClick drops clicks.
     */
    private OnSeasonClickListener listener;
    /**
     * Once the posted focus request has run, this is false and later rebinds of the watched card
     * no longer take focus.
     */
    private boolean autoFocusPending;
    private DramaHistory history;

    public SeasonItemPresenter(DramaInfo drama) {
        autoFocusPending = true;
        // Looked up by getDid(); null means no history, and then no card shows the watched mark.
        history = HistoryManager.getInstance().query(drama.getDid());
    }

    private void notifyClick(Object item, View v) {
        if(listener != null){
            listener.onSeasonClick(item);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items that are not VideoInfo are left unbound.
        if (item instanceof VideoInfo) {
            final VideoInfo video = (VideoInfo)item;
            final TextView episode = viewHolder.view.findViewById(R.id.tv_episode);
            final TextView watched = viewHolder.view.findViewById(R.id.tv_watched);

            // Episode numbers below 10 are zero-padded
            if(video.getEpisode() < 10) {
                episode.setText("0" + String.valueOf(video.getEpisode()));
            }
            else {
                episode.setText(String.valueOf(video.getEpisode()));
            }

            viewHolder.view.findViewById(R.id.seasonItemView).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
            viewHolder.view.findViewById(R.id.seasonItemView).setOnClickListener(view -> {
                notifyClick(item, view);
            });
            // Mark the last watched episode and focus it once
            if(history != null) {
                // The bound item of the history's season and episode gets the watched mark.
                if(history.getSeason() == video.getSeason() && history.getNum() == video.getEpisode()) {
                    watched.setVisibility(View.VISIBLE);

                    if(autoFocusPending){
                        // View.post runs the request on the UI thread after the current binding
                        // work, once the view can take focus; the flag is cleared there, not at
                        // the time of posting.
                        viewHolder.view.post(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.view.findViewById(R.id.seasonItemView).requestFocus();
                                autoFocusPending = false;
                            }
                        });
                    }
                }
                else {
                    watched.setVisibility(View.GONE);
                }
            }
            else {
                watched.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Required by Presenter; nothing is cleared when a card is unbound.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();

        // Inflated with attachToRoot false because leanback attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.series_season_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void setListener(OnSeasonClickListener listener) {
        this.listener = listener;
    }
}
