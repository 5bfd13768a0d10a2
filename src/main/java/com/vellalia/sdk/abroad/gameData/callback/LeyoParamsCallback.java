/*
 * Result of LeyoGameSDK.getParams: the game's configs, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;

public interface LeyoParamsCallback {
    void onSuccess(LeyoConfigs configs);

    void onFailed(String msg);
}
