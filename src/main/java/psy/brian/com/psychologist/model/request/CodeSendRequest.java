/*
 * Request body for sending a code to a mobile number under a business type.
 */
package psy.brian.com.psychologist.model.request;

/**
 * 验证码发送模型
 */

public class CodeSendRequest {

    public String mobile;
    public long busiType;

    /**
     * Builds the request in one call and stores mobile exactly as passed, with no check on null or
     * format.
     */
    public static CodeSendRequest createCodeSendReq(String mobile,long busiType){
        CodeSendRequest codeSendReq = new CodeSendRequest();
        codeSendReq.mobile = mobile;
        codeSendReq.busiType = busiType;
        return codeSendReq;
    }
}
