/*
 * Holds string status codes, each paired with a fixed Chinese message, and check turns a code into
 * its message. The constants serve as the case labels of the switch in check, so adding a code
 * that check should explain takes both a constant and a case. Codes without a case come back
 * unchanged.
 */
package com.obbenix.base.tool;

public class ErrorUtils {

    /**
     * Success code, public so callers can compare the result of check against it, since check
     * returns "0" itself for this code rather than a message.
     */
    public static final String RIGHT = "0";// 成功
    /**
     * The one-digit codes are private, so outside code reaches their messages only through check;
     * codes 1 and 4 share their text with 19403 and 19206.
     */
    private static final String AUTH_CODE_ERROR = "1";// 验证码错误
    private static final String PHONE_PWD_ERROR = "2";// 用户或密码错误
    private static final String LOCKED = "3";// 用户被锁定或暂停使用
    private static final String SC_ERROR = "4";// 防伪码错误
    public static final String OTHER = "999";// 其他错误


    public static final String ERROR_SERVER = "19202";// 服务器错误
    public static final String ERROR_TIMEOUT = "19203";// 请求超时
    public static final String ERROR_CMD_ERR = "19204";// 语法错误，包解析错误

    public static final String ERROR_PARAMETER_ERR = "19205";// 参数错误
    public static final String ERROR_SECURITY_CODE = "19206";// 防伪码错误
    public static final String ERROR_FILE_TYPE = "19207";// 不合法的文件类型
    public static final String ERROR_USER_PWD = "19208";// 用户名或密码错误
    public static final String ERROR_USER_STATUS = "19209";// 用户状态错误，停用或锁定
    public static final String ERROR_RESOURCES_NONE = "19210";// 资源不存在
    public static final String ERROR_SMS_RECEIPT = "19211";// 短信回执信息错误，正确格式是手机号码_0/1

    public static final String ERROR_NO_CODE = "19401";// 账号不存在
    public static final String ERROR_EXISTS_CODE = "19402";// 该帐号已存在
    public static final String ERROR_YZM_ERROR = "19403";// 验证码错误
    public static final String ERROR_YZM_TIMEOUT = "19404";// 验证码已过期
    public static final String ERROR_LOGIN_AGAIN = "19405";// 未获取到登录信息，请重新登陆
    public static final String ERROR_NO_YZM_CODE = "19406";// 未获取到验证码信息

    /**
     * None of these three codes has a case in check, so check returns them unchanged; for example,
     * check("20002") gives "20002".
     */
    public static final String CONNECT_EXCEPTION = "20002";// 网络异常
    public static final String ERROR_CREATE_PICTURE = "20000";// 生成图片失败
    public static final String LOCAL_ERROR = "20001";// 本地错误

    /**
     * A String switch compares by equals on the argument, so a null code throws
     * NullPointerException before any case is tried. For example, check("19205") returns the
     * parameter-error text.
     */
    public static String check(String code) {

        switch (code) {
            case AUTH_CODE_ERROR:
                return "验证码错误";
            case PHONE_PWD_ERROR:
                return "用户或密码错误";
            case LOCKED:
                return "用户状态错误停用或锁定";
            case SC_ERROR:
                return "防伪码错误";
            case RIGHT:
                return "0";
            case OTHER:
                return "其他错误";
            case ERROR_SERVER:
                return "服务器错误";
            case ERROR_TIMEOUT:
                return "请求超时";
            case ERROR_CMD_ERR:
                return "语法错误，包解析错误";
            case ERROR_PARAMETER_ERR:
                return "参数错误";
            case ERROR_SECURITY_CODE:
                return "防伪码错误";
            case ERROR_FILE_TYPE:
                return "不合法的文件类型";
            case ERROR_USER_PWD:
                return "用户名或密码错误";
            case ERROR_USER_STATUS:
                return "用户状态错误，停用或锁定";
            case ERROR_RESOURCES_NONE:
                return "资源不存在";
            case ERROR_SMS_RECEIPT:
                return "短信回执信息错误，正确格式是手机号码_0/1";
            case ERROR_NO_CODE:
                return "账号不存在";
            case ERROR_EXISTS_CODE:
                return "该帐号已存在";
            case ERROR_YZM_ERROR:
                return "验证码错误";
            case ERROR_YZM_TIMEOUT:
                return "验证码已过期";
            case ERROR_LOGIN_AGAIN:
                return "未获取到登录信息，请重新登陆";
            case ERROR_NO_YZM_CODE:
                return "未获取到验证码信息";
            // Unknown codes come back as the code itself; for example, check("12345") returns
            // "12345".
            default:
                return code;

        }

    }
}
