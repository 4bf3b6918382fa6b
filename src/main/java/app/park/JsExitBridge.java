package app.park;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * JavaScript interface that lets the embedded web page terminate the app
 * process via {@link JsExitBridge#salir()}.
 */
public class JsExitBridge {

    public JsExitBridge(Context context) {
    }
    @JavascriptInterface
    public void salir() {
        // Kills this process, then exits with status 1 as a second exit path.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
