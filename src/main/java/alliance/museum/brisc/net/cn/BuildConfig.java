package alliance.museum.brisc.net.cn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
