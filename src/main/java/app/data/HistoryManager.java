package app.data;

import com.lanvelor.model.DramaHistory;

import net.tsz.afinal.FinalDb;

import java.util.List;

import app.util.GlobalDbHelper;

/**
 * The play history, one row per drama (the last episode and position played), in the
 * {@code DramaHistory} table of the app's database. {@code GlobalDbHelper.init} must have run.
 */
public class HistoryManager {

    private static final HistoryManager instance = new HistoryManager();

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        return instance;
    }

    /** Stores the entry, replacing the drama's earlier one. */
    public synchronized void insert(DramaHistory history) {
        remove(history.getDramaid());
        db().save(history);
    }

    /** The drama's entry, or null. */
    public synchronized DramaHistory query(int dramaId) {
        for (DramaHistory history : getAll()) {
            if (history.getDramaid() == dramaId) {
                return history;
            }
        }
        return null;
    }

    public synchronized void remove(int dramaId) {
        for (DramaHistory history : getAll()) {
            if (history.getDramaid() == dramaId) {
                db().delete(history);
            }
        }
    }

    /** Every entry, the latest first. */
    public synchronized List<DramaHistory> getAll() {
        return db().findAll(DramaHistory.class, "id DESC");
    }

    private FinalDb db() {
        return GlobalDbHelper.getInstance().getDatabase();
    }
}
