/*
 * Looks up UserInfo rows by id through a lazily created singleton. The singleton reads from the
 * test-mode database (ehealth.db) obtained from DatabaseManager, not from a per-user file.
 */
package psy.brian.com.psychologist.model.db;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import psy.brian.com.psychologist.model.entity.user.UserInfo;

public class UserInfoDao {
    private DbManager db;
    private static UserInfoDao instance = null;

    public UserInfoDao() {
        try {
            // If opening the database fails, the error is only printed and db stays null.
            this.db = DatabaseManager.getInstance(true).getDb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static UserInfoDao getInstance() {
        if (instance == null) {
            instance = new UserInfoDao();
        }
        return instance;
    }

    /**
     * Returns the first row whose id column equals the argument. It returns null when no row
     * matches or when the query throws.
     */
    public UserInfo getUserInfo(long id) {
        UserInfo result = null;
        try {
            result = db.selector(UserInfo.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }
}
