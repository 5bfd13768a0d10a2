/*
 * Shared constants: the key name for the stored user id and the SDK version string.
 */
package com.vellalia.sdk.abroad.config;

public class Config {

    /**
     * 用户id
     */
    public static final String LEYO_USER_ID = "leyo_user_id";

    /**
     * sdk版本
     */
    public static final String SDK_VERSION = "1.1.2";
}
