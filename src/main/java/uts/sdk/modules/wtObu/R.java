package uts.sdk.modules.wtObu;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
