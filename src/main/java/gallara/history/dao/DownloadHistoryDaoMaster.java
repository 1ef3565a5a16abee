/*
 * greenDAO entry point for schema version 1, which has a single DAO, DownloadHistoryDao. The
 * constructor registers that DAO, the open helpers decide what happens to its table when the
 * database is created or upgraded, and newSession builds a DownloadHistorySession that shares this
 * master's database and DAO configs.
 */
package gallara.history.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrobex.gallara.gen.DownloadHistoryDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DownloadHistoryDaoMaster extends AbstractDaoMaster {
    /**
     * Schema版本
     */
    public static final int SCHEMA_VERSION = 1;

    public DownloadHistoryDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DownloadHistoryDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadHistoryDao.class);
    }

    /**
     * With ifNotExists false, creating a table that already exists is an SQL error; onCreate
     * passes false because it runs only for a new file.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadHistoryDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadHistoryDao.dropTable(db, ifExists);
    }

    /**
     * 创建数据库时建立所有表
     */
    public static abstract class CreateAllOpenHelper extends DatabaseOpenHelper {
        public CreateAllOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * 升级时删除并重建所有表
     */
    public static class DropAllOpenHelper extends CreateAllOpenHelper {
        public DropAllOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Drops the table and recreates it empty, so every stored row is lost on any version
         * change.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }

    }

    @Override
    public DownloadHistorySession newSession() {
        return new DownloadHistorySession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DownloadHistorySession newSession(IdentityScopeType type) {
        return new DownloadHistorySession(db, type, daoConfigMap);
    }

    /**
     * Opens the named database with DropAllOpenHelper rather than the MigratingOpenHelper that
     * DatabaseManager uses, so an upgrade reached through this path wipes the table.
     */
    public static DownloadHistorySession newSession(Context context, String name) {
        Database db = new DropAllOpenHelper(context, name).getWritableDb();
        return new DownloadHistoryDaoMaster(db).newSession();
    }
}
