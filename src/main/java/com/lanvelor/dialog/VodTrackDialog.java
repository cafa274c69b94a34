/*
 * Lists audio or subtitle track names for a video and remembers which one the user clicks.
 * showTracks stores the type, refills the list and shows the dialog. A click stores the name and
 * dismisses, and callers read getSelectedTrack and getTrackType afterwards.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.adapter.TrackListAdapter;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

public class VodTrackDialog extends BaseDialog {

    private ListView trackListView;
    private TrackListAdapter trackAdapter;
    /**
     * The adapter is built on this same list, which showTracks clears and refills in place rather
     * than replacing.
     */
    private List<String> tracks = new ArrayList<>();
    /**
     * Stays empty until a row is clicked, and keeps the last pick if the dialog is shown again.
     */
    private String selectedTrack = "";
    private TextView titleView;
    private int trackType;

    public VodTrackDialog(Context context, int flags) {
        super(context, flags);
        setContentView(R.layout.dialog_select_vod_track);
        titleView = findViewById(R.id.tv_title);
        trackListView = findViewById(R.id.trackListView);
        trackAdapter = new TrackListAdapter(getContext(), tracks);
        trackListView.setAdapter(trackAdapter);
        trackListView.setOnItemClickListener((parent, view, position, id) ->
                onTrackClicked(parent, view, position, id));
    }

    private void onTrackClicked(AdapterView<?> parent, View view, int position, long id) {
        // position indexes tracks directly, since the adapter shows that same list.
        selectedTrack = tracks.get(position);
        dismiss();
    }

    public String getSelectedTrack() {
        return selectedTrack;
    }

    public int getTrackType() {
        return trackType;
    }

    public void showTracks(int type, List<String> trackNames) {
        this.trackType = type;
        tracks.clear();
        tracks.addAll(trackNames);
        trackAdapter.setTrackNames(tracks);
        // Type 1 is the audio track list; anything else lists subtitles.
        if (trackType == 1) {
            titleView.setText("Audio Track");
        } else {
            titleView.setText("Subtitle");
        }

        show();
    }
}
