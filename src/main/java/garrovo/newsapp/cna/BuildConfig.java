package garrovo.newsapp.cna;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
