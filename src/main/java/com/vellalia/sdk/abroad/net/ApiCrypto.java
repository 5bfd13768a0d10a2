package com.vellalia.sdk.abroad.net;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.utils.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Signs and encrypts the v2 server calls. Each request gets a fresh nonce and key; its sign is a
 * hex HMAC-SHA256, keyed with the app secret given to initSDK, over key + nonce + timestamp. The
 * body is AES/CBC with the key as AES key and the sign's first 16 characters as IV, in Base64. A
 * reply's data is encrypted the same way, and its sign is the HMAC over key + data.
 */
public class ApiCrypto {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * A fresh 16-character AES key for one request.
     */
    public static String generateKey() {
        return randomString(16);
    }

    public static String createSign(String key, String nonce, long timestamp) throws GeneralSecurityException {
        return hmac(key + nonce + timestamp);
    }

    public static HashMap<String, String> buildHeaders(String action, String sign, String key, String nonce, long timestamp) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        headers.put("X-LEYO-ACTION", action);
        headers.put("X-LEYO-SIGN", sign);
        headers.put("X-LEYO-KEY", key);
        headers.put("X-LEYO-NONCE", nonce);
        headers.put("X-LEYO-TIMESTAMP", String.valueOf(timestamp));
        return headers;
    }

    public static String encrypt(String data, String sign, String key) throws GeneralSecurityException {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, sign, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64Util.base64Encode(bytes);
    }

    /**
     * True when the reply's sign is the one made with this request's key over the reply's data.
     */
    public static boolean checkSign(JSONObject reply, String key) throws GeneralSecurityException {
        return hmac(key + reply.optString("data")).equals(reply.optString("sign"));
    }

    public static String decrypt(JSONObject reply, String sign, String key) throws Exception {
        byte[] bytes = Base64Util.base64Decode(reply.getString("data"));
        return new String(cipher(Cipher.DECRYPT_MODE, sign, key).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String sign, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(sign.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String hmac(String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(LeyoGameSDK.getInstance().getSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
