/*
 * Builds the session's three DAOs from the master's config map. Each config is cloned and given an
 * identity scope of the requested type, so entity caching stays within this session. Each DAO is
 * then registered under its entity class, so entity-level calls on the session are routed to the
 * DAO for that table.
 */
package com.melnodex.games.aiword.db.greendao;

import com.melnodex.games.aiword.ui.model.BookStep;
import com.melnodex.games.aiword.ui.model.DianZan;
import com.melnodex.video.db.greendao.VideoAlbumDao;

import app.model2.VideoRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session over the local database, holding a DAO per table.
 */
public class DaoSession extends AbstractDaoSession {
    private final BookStepDao bookStepDao;
    private final DianZanDao dianZanDao;
    private final VideoAlbumDao videoAlbumDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps this session's identity scope off the shared config; a DAO not
        // registered in DaoMaster's constructor would make get return null and fail here.
        DaoConfig bookStepConfig = daoConfigMap.get(BookStepDao.class).clone();
        bookStepConfig.initIdentityScope(type);
        DaoConfig dianZanConfig = daoConfigMap.get(DianZanDao.class).clone();
        dianZanConfig.initIdentityScope(type);
        bookStepDao = new BookStepDao(bookStepConfig, this);
        DaoConfig videoAlbumConfig = daoConfigMap.get(VideoAlbumDao.class).clone();
        videoAlbumConfig.initIdentityScope(type);
        dianZanDao = new DianZanDao(dianZanConfig, this);
        videoAlbumDao = new VideoAlbumDao(videoAlbumConfig, this);
        // Registration maps each entity class to its DAO, so the session's generic insert, load
        // and delete calls find the right table.
        registerDao(BookStep.class, bookStepDao);
        registerDao(DianZan.class, dianZanDao);
        // The video table's entity is VideoRecord, so that is the key here, not a class named
        // after the table.
        registerDao(VideoRecord.class, videoAlbumDao);
    }

    public BookStepDao getBookStepDao() {
        return bookStepDao;
    }

    public DianZanDao getDianZanDao() {
        return dianZanDao;
    }

    public VideoAlbumDao getVideoAlbumDao() {
        return videoAlbumDao;
    }
}
