/*
 * Opens xUtils databases through x.getDb and hands out cached DatabaseManager objects. In test
 * mode there is one shared manager on ehealth.db. Otherwise there is one manager per current user
 * id, held in a static map. The inner DbConfig picks the file name from the same mode and user id
 * and fixes the schema version at 17. It also drops the whole database on an upgrade, so stored
 * rows are never migrated. Callers reach the DbManager by calling getInstance and then getDb.
 */
package psy.brian.com.psychologist.model.db;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import psy.brian.com.psychologist.ISATApplication;

/**
 * 数据库管理
 */

public class DatabaseManager {
    public static final String TAG = DatabaseManager.class.getSimpleName();
    private DbManager db;

    /**
     * Cache of non-test managers keyed by the user id read at lookup time. Nothing here removes
     * entries, so a user seen once keeps its manager for the life of the process.
     */
    private static Map<Long, DatabaseManager> instancesByUser = new HashMap<>();

    /**
     * The config is built first because the file name and version live in DbConfig, and x.getDb
     * opens the database from that config.
     */
    public DatabaseManager(boolean testMode) throws DbException {
        DbManager.DaoConfig config = new DbConfig(testMode);
        this.db = x.getDb(config);
    }

    private static DatabaseManager instance = null;
    /**
     * In test mode the user is ignored and one manager is reused. Otherwise the current user id
     * picks the entry. For example, user 42 gets a new manager backed by 42.db on the first call,
     * and later calls for 42 return that same object.
     */
    public static DatabaseManager getInstance(boolean testMode) throws DbException {
        if (testMode) {
            if (instance == null) {
                instance = new DatabaseManager(testMode);
            }
            return instance;
        } else {
            Long userId = ISATApplication.getCurrentUserId();
            DatabaseManager result = instancesByUser.get(userId);
            if (result == null) {
                result = new DatabaseManager(testMode);
                instancesByUser.put(userId, result);
            }
            return result;
        }
    }

    public DbManager getDb() throws DbException {
        return db;
    }
    /*************************************** inner class *******************************************/
    /**
     * 数据库配置
     */
    class DbConfig extends DbManager.DaoConfig {
        boolean testMode;
        public DbConfig(boolean testMode) {
            this.testMode = testMode;
            if (testMode) {
                setDbName("ehealth.db");
            } else {
                // The user id becomes the file name, so id 42 opens 42.db and each user's data
                // sits in its own file.
                setDbName(ISATApplication.getCurrentUserId() + ".db"); //创建数据库的名称

            }

            // Raising this number makes the upgrade listener below wipe the existing data the next
            // time the database opens.
            setDbVersion(17); //数据库版本号
            //数据库升级操作(数据库版本号升级就会执行这个监听事件)

            setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // Dropping instead of altering tables means every upgrade loses all stored
                    // rows. A failed drop is only printed and not rethrown.
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            })
                    //数据库开启的监听
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            LogUtil.i("onDbOpened");
                        }
                    })
                    //在数据库创建表的监听
                    .setTableCreateListener(new DbManager.TableCreateListener() {
                        @Override
                        public void onTableCreated(DbManager db, TableEntity<?> table) {
                            LogUtil.i("onTableCreated tablename:" + table.getName());
                        }
                    });
        }
    }
}
