/*
 * Result of uploading a save: the server's save time, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;

public interface LeyoGameServerDataUploadCallback {
    void onSuccess(LeyoUploadDataBean dataBean);

    void onFailed(String msg);
}
