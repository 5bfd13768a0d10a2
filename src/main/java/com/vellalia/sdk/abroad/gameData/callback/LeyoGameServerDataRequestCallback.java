/*
 * Callback for a game data request, which receives either the filled data bean or a failure
 * message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;

public interface LeyoGameServerDataRequestCallback {
    void onSuccess(LeyoRequestDataBean dataBean);

    void onFailed(String msg);
}
