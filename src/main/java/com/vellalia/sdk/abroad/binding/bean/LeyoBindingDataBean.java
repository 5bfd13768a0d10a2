/*
 * Holds the result of one game-data operation, as passed to a success callback. bindingDataType
 * names the operation and decides which other fields were set.
 */
package com.vellalia.sdk.abroad.binding.bean;

import com.vellalia.sdk.abroad.core.SdkCore;

/**
 * 绑定数据返回结果
 */
public class LeyoBindingDataBean {

    private String bindingDataType;//接口类型 用于回调类型的校验
    private String gameData;//游戏数据
    /**
     * Defaults to the SDK version read from SdkCore when the bean is built, so SdkCore must be
     * available then; only request results replace it with the server's version.
     */
    private String ver = SdkCore.getInstance().getSdkVersion();//版本号
    /**
     * Stays 0 unless set, as on delete results.
     */
    private long lastTime;//最后更新数据的时间

    @Override
    public String toString() {
        return "LeyoBindingDataBean{" +
                "bindingDataType=" + bindingDataType +
                ", gameData='" + gameData + '\'' +
                ", ver='" + ver + '\'' +
                ", lastTime=" + lastTime +
                '}';
    }

    public String getBindingDataType() {
        return bindingDataType;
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

    public void setBindingDataType(String bindingDataType) {
        this.bindingDataType = bindingDataType;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
