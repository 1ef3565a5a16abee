/*
 * Holds the app's single greenDAO database. init opens the named SQLite file through
 * MigratingOpenHelper, keeps the writable database, and creates the one session that getSession
 * returns. init must run before getSession, which otherwise returns null; calling init again
 * replaces all three static fields.
 */
package gallara.database;

import android.content.Context;

import gallara.history.dao.DownloadHistoryDaoMaster;
import gallara.history.dao.DownloadHistorySession;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库管理
 */
public class DatabaseManager {

    //单例
    public static DatabaseManager instance;
    public static MigratingOpenHelper openHelper;
    public static Database database;
    public static DownloadHistorySession session;

    //数据库名
    public static String DB_NAME = "superboost.db";

    //初始化
    public static void init(Context context) {
        openHelper = new MigratingOpenHelper(context, DB_NAME, null);
        database = openHelper.getWritableDb();
        session = new DownloadHistoryDaoMaster(database).newSession();
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public DownloadHistorySession getSession() {
        return session;
    }
}
