/*
 * Result of deleting the current user's game data: success, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {
    void onSuccess();

    void onFailed(String msg);
}
