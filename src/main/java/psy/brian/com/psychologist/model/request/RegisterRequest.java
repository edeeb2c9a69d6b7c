/*
 * Registration body with account, key, code and pwd; reqSrc starts at 2 for every instance.
 */
package psy.brian.com.psychologist.model.request;

public class RegisterRequest {

    public String account;
    public String key;
    public String code;
    public String pwd;
    public int reqSrc = 2;


    /**
     * Copies the four strings as given; key comes before account in the parameter list, so swapped
     * string arguments would still compile.
     */
    public static RegisterRequest createRegisterReq(String key,String account,String code,String pwd) {
        RegisterRequest codeSendReq = new RegisterRequest();
        codeSendReq.account = account;
        codeSendReq.key = key;
        codeSendReq.code = code;
        codeSendReq.pwd = pwd;
        return codeSendReq;
    }

   
}
