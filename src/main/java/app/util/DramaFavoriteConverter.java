package app.util;

import android.content.Context;
import android.content.Intent;

import com.lanvelor.activity.VodDetailActivity;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;

/**
 * Turns stored favourites and history rows into dramas and back, and opens a drama's detail.
 */
public class DramaFavoriteConverter {

    public static DramaInfo toDramaInfo(DramaFavorite favorite) {
        DramaInfo info = new DramaInfo();
        info.setDid(favorite.getDramaid());
        info.setDname(favorite.getDramaname());
        info.setImage(favorite.getImage());
        info.setMtype(favorite.getVideotype());
        info.setCateid(favorite.getCate());
        info.setDesc(favorite.getDesc());
        info.setRdate(favorite.getYear());
        info.setDuration(favorite.getDuration());
        info.setRtval(favorite.getRtval());
        info.setDolby(favorite.getDolby());
        info.setMtrack(favorite.getMtrack());
        info.setMsub(favorite.getMsub());
        info.setResolution(favorite.getResolution());
        return info;
    }

    public static DramaInfo toDramaInfo(DramaHistory history) {
        DramaInfo info = new DramaInfo();
        info.setDid(history.getDramaid());
        info.setDname(history.getDramaname());
        info.setImage(history.getImage());
        info.setMtype(history.getVideotype());
        info.setCateid(history.getCate());
        info.setDesc(history.getDesc());
        info.setRdate(history.getYear());
        info.setDuration(history.getDuration());
        info.setRtval(history.getRtval());
        info.setDolby(history.getDolby());
        info.setMtrack(history.getMtrack());
        info.setMsub(history.getMsub());
        info.setResolution(history.getResolution());
        return info;
    }

    /** A favourite row for the drama; the caller adds category, texts and date. */
    public static DramaFavorite toFavorite(DramaInfo info) {
        DramaFavorite favorite = new DramaFavorite();
        favorite.setDramaid(info.getDid());
        favorite.setDramaname(info.getDname());
        favorite.setImage(info.getImage());
        favorite.setVideotype(info.getMtype());
        favorite.setRtval(info.getRtval());
        favorite.setDolby(info.getDolby());
        favorite.setMtrack(info.getMtrack());
        favorite.setMsub(info.getMsub());
        favorite.setResolution(info.getResolution());
        return favorite;
    }

    /**
     * Opens the drama's detail screen. The title of the calling tab and the media type are not
     * needed by that screen: the drama carries its own type.
     */
    public static void openDrama(Context context, DramaInfo dramaInfo, String title, int mtype) {
        Intent intent = new Intent(context, VodDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dramaInfo", dramaInfo);
        context.startActivity(intent);
    }
}
