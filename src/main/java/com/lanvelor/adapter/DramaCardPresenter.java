/*
 * Builds drama cover cards for a Leanback list from vod_list_item and loads each DramaInfo image
 * through GlideImageUtil. Binding attaches a focus listener to the card's vodItemView. When the
 * card gains focus, that listener passes the bound item to the registered OnDramaFocusListener;
 * losing focus reports nothing.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaInfo;
import com.fun.tv.go.south.R;

public class DramaCardPresenter extends Presenter {
    private OnDramaFocusListener focusListener;

    /**
     * The event is dropped when no listener is set or when focus was lost; the view argument is
     * not used.
     */
    private void onFocusChanged(Object item, View view, boolean hasFocus) {
        if (focusListener != null) {
            if (hasFocus) {
                focusListener.onFocus(item);
            }
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // An item that is not a DramaInfo leaves the card as created, with no image loaded and no
        // focus listener set.
        if (item instanceof DramaInfo) {

            ImageView imageView = holder.view
                    .findViewById(R.id.iv_vod);
            String imgUrl = ((DramaInfo) item).getImage();
            GlideImageUtil.loadMovieImage(holder.view.getContext(), imageView, imgUrl);
            // This replaces any listener from an earlier bind, so a recycled card reports the item
            // it now shows.
            holder.view.findViewById(R.id.vodItemView).setOnFocusChangeListener((v, hasFocus) -> {
                onFocusChanged(item, v, hasFocus);
            });

        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vod_list_item,
                parent, false);
        return new Presenter.ViewHolder(view);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {

    }

    public void setFocusListener(OnDramaFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Receives the item of the card that has just gained focus.
     */
    public interface OnDramaFocusListener {

        void onFocus(Object item);

    }
}
