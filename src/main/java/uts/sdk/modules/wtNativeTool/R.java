package uts.sdk.modules.wtNativeTool;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
