/* Stand-in for ThinkingAnalytics' TDConfig: the app id of one project (stubs/, not the real
   SDK). */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId);
    }
}
