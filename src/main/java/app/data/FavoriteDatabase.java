package app.data;

import com.lanvelor.model.DramaFavorite;

import net.tsz.afinal.FinalDb;

import java.util.List;

import app.util.GlobalDbHelper;

/**
 * The favourite dramas, one row per drama, in the {@code DramaFavorite} table of the app's
 * database. {@code GlobalDbHelper.init} must have run.
 */
public class FavoriteDatabase {

    private static final FavoriteDatabase instance = new FavoriteDatabase();

    private FavoriteDatabase() {
    }

    public static FavoriteDatabase getInstance() {
        return instance;
    }

    /** Stores the favourite, replacing an earlier row of the same drama. */
    public synchronized void insert(DramaFavorite favorite) {
        delete(favorite.getDramaid());
        db().save(favorite);
    }

    /** The favourite of the drama, or null. */
    public synchronized DramaFavorite query(int dramaId) {
        for (DramaFavorite favorite : getAll()) {
            if (favorite.getDramaid() == dramaId) {
                return favorite;
            }
        }
        return null;
    }

    public synchronized void delete(int dramaId) {
        for (DramaFavorite favorite : getAll()) {
            if (favorite.getDramaid() == dramaId) {
                db().delete(favorite);
            }
        }
    }

    /** Every favourite, the latest first. */
    public synchronized List<DramaFavorite> getAll() {
        return db().findAll(DramaFavorite.class, "id DESC");
    }

    private FinalDb db() {
        return GlobalDbHelper.getInstance().getDatabase();
    }
}
