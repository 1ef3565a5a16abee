/*
 * Opens the download-history database, and the base helper creates the tables when the file is
 * new. On a schema version change, onUpgrade only logs the two versions: no table is dropped or
 * created, so existing rows stay as they are.
 */
package gallara.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import gallara.history.dao.DownloadHistoryDaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 自定义数据库升级处理，升级时不删除表数据
 */
public class MigratingOpenHelper extends DownloadHistoryDaoMaster.CreateAllOpenHelper {
    public MigratingOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion +
                " by migrating all tables data");
    }
}
