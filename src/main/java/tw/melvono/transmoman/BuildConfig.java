package tw.melvono.transmoman;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
