/*
 * Single hook that attaches a GyyxListener to a string key.
 */
package cn.mividor.extension.common;

/**
 * 设置扩展监听（"login"、"logout"）
 */
public interface ISetExtendListener {

    void setExtendListener(String key, GyyxListener listener);
}
