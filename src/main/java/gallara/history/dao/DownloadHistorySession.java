package gallara.history.dao;

import app.download4.DownloadRecord;

import com.talrobex.gallara.gen.DownloadHistoryDao;

import i.a.a.c_2;
import i.a.a.n.d_2;

import java.util.Map;

public class DownloadHistorySession extends c_2 {
    public final i.a.a.o.a daoConfig;
    public final DownloadHistoryDao downloadHistoryDao;

    public DownloadHistorySession(i.a.a.m.a db, d_2 type, Map<Class<? extends i.a.a.a<?, ?>>,
            i.a.a.o.a> daoConfigMap) {
        super(db);
        daoConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        daoConfig.a(type);
        downloadHistoryDao = new DownloadHistoryDao(daoConfig, this);
        a(DownloadRecord.class, downloadHistoryDao);
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

    public void clear() {
        daoConfig.a();
    }

}
