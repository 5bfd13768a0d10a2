/* Stand-in for AppsFlyer's AppsFlyerRequestListener: told how AppsFlyerLib.start went (stubs/,
   not the real SDK). */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
