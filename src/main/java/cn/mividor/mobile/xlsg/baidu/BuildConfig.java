package cn.mividor.mobile.xlsg.baidu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
