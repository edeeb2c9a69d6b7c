/*
 * Builds a device description with fixed appType and os defaults, reading the OS version and
 * device name from android.os.Build in the constructor.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Build;

public class Equipment {
    public long appType=1;
    public long os=104001;
    public String osVer;
    public String equName;
    public String appVer;
    public String equId;

    public Equipment(String appVer,String equId) {
        this.osVer = Build.VERSION.SDK_INT+","+Build.VERSION.RELEASE;
        this.equName = Build.BRAND+" "+Build.MODEL;
        this.appVer = appVer;
        this.equId = equId;
    }
}
