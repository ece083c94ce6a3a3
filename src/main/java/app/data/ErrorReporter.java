package app.data;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.db.greendao.BookStepDao;
import com.melnodex.games.aiword.db.greendao.DianZanDao;
import com.melnodex.games.aiword.ui.model.BookStep;
import com.melnodex.games.aiword.ui.model.DianZan;

/**
 * Local store (greenDAO tables BOOK_STEP and DIAN_ZAN) of the reading step each user has reached in
 * each picture book, so a step finished on this device shows before the server knows it, and of the
 * likes each user gave each recording.
 */
public class ErrorReporter {

    public static int getSavedStep(String uid, long bid) {
        BookStep row = stepRow(uid, bid);
        return row == null ? 0 : row.step;
    }

    public static void saveStep(String uid, long bid, int step) {
        BookStep row = stepRow(uid, bid);
        if (row == null) row = new BookStep(null, uid, bid, step);
        row.step = step;
        App.mDaoSession.getBookStepDao().insertOrReplace(row);
    }

    public static long getLikeCount(String uid, long rid) {
        return App.mDaoSession.getDianZanDao().queryBuilder()
                .where(DianZanDao.Properties.Uid.eq(uid), DianZanDao.Properties.Rid.eq(rid)).count();
    }

    public static void recordLike(String uid, long rid) {
        App.mDaoSession.getDianZanDao().insert(new DianZan(null, uid, rid, System.currentTimeMillis()));
    }

    private static BookStep stepRow(String uid, long bid) {
        return App.mDaoSession.getBookStepDao().queryBuilder()
                .where(BookStepDao.Properties.Uid.eq(uid), BookStepDao.Properties.Bid.eq(bid)).limit(1).unique();
    }
}
