/*
 * Settings the game fills in and the adapter reads back unchanged; every field is null until set.
 */
package cn.mividor.extension.common;

/**
 * 游戏传入的配置参数
 */
public class GyyxConfigParameters {

    private String appId;
    private String appKey;
    private String oriention;
    // 账号服务器地址，如 http://host:port
    private String serverUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getOriention() {
        return oriention;
    }

    public void setOriention(String oriention) {
        this.oriention = oriention;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The adapter's post appends paths such as /token directly to this value, so a trailing slash
     * here doubles the slash in every request URL.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
