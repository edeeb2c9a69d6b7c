/*
 * Maps a dictionary entry to the dict_info table through xUtils annotations. id is the primary key
 * and dictCode is unique. toString prints every column for logging.
 */
package psy.brian.com.psychologist.model.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "dict_info")
public class DictInfo {
    @Column(isId = true, name = "id") //将id字段作为主键
    public long id;
    /**
     * Because of the UNIQUE property, inserting a second row with the same dictCode fails at the
     * database level.
     */
    @Column(name = "dictCode", property = "UNIQUE") //数据库值：dictCode UNIQUE，对dictCode这个字段进行唯一性约束
    public String dictCode;
    @Column(name = "dictName")
    public String dictName;
    @Column(name = "sort")
    public int sort;
    @Column(name = "gid")
    public int gid;
    @Column(name = "ms")
    public long ms;

    @Override
    public String toString() {
        return "DictInfo{" +
                "id=" + id +
                ", dictCode='" + dictCode + '\'' +
                ", dictName='" + dictName + '\'' +
                ", sort=" + sort +
                ", gid=" + gid +
                ", ms=" + ms +
                '}';
    }
}
