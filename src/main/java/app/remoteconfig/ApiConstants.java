/*
 * Key names for response JSON fields, plus the forbidden status code 403.
 */
package app.remoteconfig;

/**
 * 接口请求常量
 *
 */
public interface ApiConstants {

    String ERRNO = "errno";
    String DATA = "data";
    String MSG = "msg";
    int FORBIDDEN_CODE = 403;
}
