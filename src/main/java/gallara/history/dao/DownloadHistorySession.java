/*
 * greenDAO session exposing the one DownloadHistoryDao. The constructor clones the master's config
 * so this session owns its identity scope. It then registers the DAO for the DownloadRecord
 * entity, so generic session calls on that class reach it.
 */
package gallara.history.dao;

import app.download4.DownloadRecord;

import com.talrobex.gallara.gen.DownloadHistoryDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DownloadHistorySession extends AbstractDaoSession {
    public final DaoConfig daoConfig;
    public final DownloadHistoryDao downloadHistoryDao;

    public DownloadHistorySession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);
        daoConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        daoConfig.initIdentityScope(type);
        downloadHistoryDao = new DownloadHistoryDao(daoConfig, this);
        registerDao(DownloadRecord.class, downloadHistoryDao);
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

    /**
     * Empties only the in-memory identity cache; rows in the database are untouched.
     */
    public void clear() {
        daoConfig.clearIdentityScope();
    }

}
