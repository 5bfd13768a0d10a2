/*
 * Gathers every server endpoint the SDK calls, each built by appending a path to the shared host.
 * The host is read from a system property in a static initializer, not a compile-time constant. So
 * every endpoint is fixed when this class is first loaded: leyo.host.url must be set before any
 * code touches the class, and later changes to the property have no effect. The secret is never
 * sent on its own; LeyoGameServerData.getConfigs appends it to the phrase it hashes for the
 * request signature.
 */
package com.vellalia.sdk.abroad.config;

/**
 * Each endpoint is simply LEYO_HOST_URL followed by its path. For example, a host value h gives
 * LEYO_SAVE_FILE_URL as h plus /api/v1.user/saveFile. LEYO_DELETE_FILE_URL points at the logout
 * path, and the online and params endpoints sit under v1.index rather than v1.user.
 */
public class LeyoGameServerUrl {

    /**
     * security secret
     */
    public static final String LEYO_SECRET = "YOUR_SECRET";

    /**
     * LeyoGame host url, or the JVM system property leyo.host.url when it is set
     */
    public static final String LEYO_HOST_URL = System.getProperty("leyo.host.url", "https://data.gamesdk.example");

    /**
     * 登录校验——获取token接口
     */
    public static final String LEYO_LOGIN_URL = LEYO_HOST_URL + "/api/v1.index/token";

    /**
     * 登录校验——SDK配置参数接口
     */
    public static final String LEYO_CHECK_OPEN_URL = LEYO_HOST_URL + "/api/v1.Code/checkOpen";

    /**
     * 存储用户游戏数据——保存存档接口
     */
    public static final String LEYO_SAVE_FILE_URL = LEYO_HOST_URL + "/api/v1.user/saveFile";

    /**
     * 存储用户游戏数据——获取存档接口
     */
    public static final String LEYO_GET_FILE_URL = LEYO_HOST_URL + "/api/v1.user/getFile";

    /**
     * 存储用户游戏数据——注销接口
     */
    public static final String LEYO_DELETE_FILE_URL = LEYO_HOST_URL + "/api/v1.user/logout";

    /**
     * 数据接口——获取在线时长事件接口
     */
    public static final String LEYO_ONLINE_URL = LEYO_HOST_URL + "/api/v1.index/online";

    /**
     * 数据接口——获取广告收益事件接口
     */
    public static final String LEYO_ADS_EVENT_URL = LEYO_HOST_URL + "/api/v1.user/ads";

    /**
     * 数据接口——获取内购收益事件接口
     */
    public static final String LEYO_PURCHASE_EVENT_URL = LEYO_HOST_URL + "/api/v1.user/purchase";

    /**
     * 数据接口——获取自定义事件接口
     */
    public static final String LEYO_CUSTOM_EVENT_URL = LEYO_HOST_URL + "/api/v1.user/custom_event";

    /**
     * 自定义参数接口——获得自定义参数接口
     */
    public static final String LEYO_PARAMS_URL = LEYO_HOST_URL + "/api/v1.index/params";

    /**
     * 支付接口——创建订单接口
     */
    public static final String LEYO_CREATE_ORDER_URL = LEYO_HOST_URL + "/api/v1.payment/createOrder";

    /**
     * 支付接口——订单校验接口
     */
    public static final String LEYO_VERIFY_ORDER_URL = LEYO_HOST_URL + "/api/v1.payment/verifyOrder";

    /**
     * 支付接口——消耗性商品消耗接口
     */
    public static final String LEYO_CONSUME_ORDER_URL = LEYO_HOST_URL + "/api/v1.payment/cost";

    /**
     * 支付接口——失败订单标识接口
     */
    public static final String LEYO_FAIL_ORDER_URL = LEYO_HOST_URL + "/api/v1.payment/failOrder";

    /**
     * 支付接口——补偿订单查询接口
     */
    public static final String LEYO_QUERY_ORDER_URL = LEYO_HOST_URL + "/api/v1.payment/queryOrder";

    /**
     * 领取礼包码接口
     */
    public static final String LEYO_CODE_SUB_URL = LEYO_HOST_URL + "/api/v1.Code/sub";

}
