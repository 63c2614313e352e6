/*
 * Written by uploadToken from the server reply and read by backSuccess into the Bundle for the
 * game.
 */
package cn.mividor.extension.common;

/**
 * 当前登录用户
 */
public class UserInfo {

    private String id;
    private String name;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
