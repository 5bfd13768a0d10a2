/* Stand-in for AppsFlyer's AppsFlyerConversionListener: only the type that AppsFlyerLib.init
   takes; nothing calls it (stubs/, not the real SDK). */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
