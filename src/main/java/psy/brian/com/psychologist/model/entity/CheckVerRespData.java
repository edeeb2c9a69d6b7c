/*
 * Carries a version-check reply: the latest version, its download address, update notes and
 * whether updating is mandatory.
 */
package psy.brian.com.psychologist.model.entity;

public class CheckVerRespData {
    public String appVer;       // 应用当前版本号(长度不超过2000)
    public long appNo;          // 应用版本内部编号
    public String url;          // 应用新版本的下载地址(长度不超过2000)
    public String remark;       // 版本更新备注(不超过500字节)
    public int isForce;         // 是否强制更新(0：不强制1：强制)
}
