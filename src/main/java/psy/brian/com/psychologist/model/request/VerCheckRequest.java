/*
 * Version check body where os starts at a fixed preset value and the constructor sets verNum and
 * verCode.
 */
package psy.brian.com.psychologist.model.request;

public class VerCheckRequest {

    public long os = 104001;

    public int verNum;
    public String verCode;

    public VerCheckRequest(int verNum, String verCode) {
        this.verNum = verNum;
        this.verCode = verCode;
    }
}
