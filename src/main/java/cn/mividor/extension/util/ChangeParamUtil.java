/*
 * uploadToken passes the JSON key names it reads through getValue before looking them up.
 */
package cn.mividor.extension.util;

/**
 * 账号服务器返回字段的名称
 */
public class ChangeParamUtil {

    // 服务器按给定的名称返回各字段，故原样返回
    public static String getValue(String name) {
        return name;
    }
}
