package it.tortador.console;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
