package gallara.history.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrobex.gallara.gen.DownloadHistoryDao;

import i.a.a.m.f_2;
import i.a.a.n.d_2;

public class DownloadHistoryDaoMaster extends i.a.a.b_2 {
    /**
     * Schema版本
     */
    public static final int SCHEMA_VERSION = 1;

    public DownloadHistoryDaoMaster(SQLiteDatabase db) {
        this(new f_2(db));
    }

    public DownloadHistoryDaoMaster(i.a.a.m.a db) {
        super(db, SCHEMA_VERSION);
        a(DownloadHistoryDao.class);
    }

    public static void createAllTables(i.a.a.m.a db, boolean ifNotExists) {
        DownloadHistoryDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(i.a.a.m.a db, boolean ifExists) {
        DownloadHistoryDao.dropTable(db, ifExists);
    }

    /**
     * 创建数据库时建立所有表
     */
    public static abstract class CreateAllOpenHelper extends i.a.a.m.b_2 {
        public CreateAllOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(i.a.a.m.a db) {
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

        @Override
        public void a(i.a.a.m.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            dropAllTables(db, true);
            a(db);
        }

    }

    @Override
    public DownloadHistorySession c() {
        return new DownloadHistorySession(a_4, d_2.Session, c);
    }

    @Override
    public DownloadHistorySession a(d_2 type) {
        return new DownloadHistorySession(a_4, type, c);
    }

    public static DownloadHistorySession newSession(Context context, String name) {
        i.a.a.m.a db = new DropAllOpenHelper(context, name).b();
        return new DownloadHistoryDaoMaster(db).c();
    }
}
