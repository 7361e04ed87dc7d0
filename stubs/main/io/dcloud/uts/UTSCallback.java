/*
 * Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: a JavaScript
 * callback handed to a plug-in function. Not the host itself; only what the plug-ins call.
 */
package io.dcloud.uts;

public abstract class UTSCallback {

    private Object fnJS;

    /** The native function a plug-in installed for this callback, or null. */
    public Object getFnJS() {
        return fnJS;
    }

    public void setFnJS(Object fnJS) {
        this.fnJS = fnJS;
    }

    /** The JavaScript function the host hands in. */
    public abstract Object invoke(Object... args);
}
