/*
 * Carries a numeric code next to the message; the one-argument constructor uses code 0, and the
 * message is also kept in a public field.
 */
package psy.brian.com.psychologist;

/**
 * 接口异常：业务错误（rtnCode 不为 1）或登录超时（code 900）时抛出，也作为事件在 EventBus 上发送
 */
public class ApiException extends RuntimeException {
    public int code;
    public String message;

    public ApiException(String message) {
        this(0, message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
