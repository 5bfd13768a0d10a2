/*
 * Holds one game data payload with its version string and a long lastTime value; the fields are
 * set only by the constructor, since the class has no setters.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoRequestDataBean {
    private String gameData;
    private String ver;
    private long lastTime;

    public LeyoRequestDataBean(String gameData, String ver, long lastTime) {
        this.gameData = gameData;
        this.ver = ver;
        this.lastTime = lastTime;
    }

    public String getGameData() {
        return gameData;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getVer() {
        return ver;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while lastTime is printed bare.
        return "LeyoRequestDataBean{" +
                "gameData='" + gameData + '\'' +
                ", ver='" + ver + '\'' +
                ", lastTime=" + lastTime +
                '}';
    }
}
