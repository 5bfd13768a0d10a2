package com.vellalia.sdk.abroad.gameData.bean;

/**
 * The server's time of the save just uploaded, in seconds.
 */
public class LeyoUploadDataBean {
    private long lastTime;

    public LeyoUploadDataBean(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    @Override
    public String toString() {
        return "LeyoUploadDataBean{" +
                "lastTime=" + lastTime +
                '}';
    }
}
