/*
 * Carries the save payload and its version for an upload request. It is created only through
 * Builder, which inherits the common fields' setters from the base builder through its self-typed
 * generic parameter.
 */
package com.vellalia.sdk.abroad.binding.bean;

import com.vellalia.sdk.abroad.core.SdkCore;

/**
 * 游戏数据上传请求入参
 */
public class LeyoBindingUploadDataParam extends LeyoBindingDataParam {

    public String ver;//版本号
    public String gameData;//游戏数据

    /**
     * A private constructor, so build() is the only way to get an instance.
     */
    private LeyoBindingUploadDataParam(Builder builder) {
        super(builder);
        this.ver = builder.ver;
        this.gameData = builder.gameData;
    }

    public static class Builder extends LeyoBindingDataParam.Builder<Builder> {

        /**
         * Both defaults are set when a Builder is created, so an unset version uploads the SDK
         * version, and an unset payload uploads "" rather than null.
         */
        private String ver = SdkCore.getInstance().getSdkVersion();//版本号
        private String gameData = "";//游戏数据

        @Override
        public LeyoBindingUploadDataParam build() {
            return new LeyoBindingUploadDataParam(this);
        }

        public Builder setGameData (String gameData){
            this.gameData = gameData;
            return this;
        }

        public Builder setVer (String ver){
            this.ver =ver;
            return this;
        }

    }

}
