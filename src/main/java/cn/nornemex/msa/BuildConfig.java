package cn.nornemex.msa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
