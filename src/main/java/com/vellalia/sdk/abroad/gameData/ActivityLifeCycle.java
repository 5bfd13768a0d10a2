/*
 * Measures how long the app stays in the foreground and reports that time when the user leaves. It
 * counts activities that have started but not yet stopped. The first start after the count reached
 * zero stamps the entry time. The stop that brings the count back to zero computes the elapsed
 * seconds. If the user is logged in and the value is positive, it uploads them through
 * GameServerData.userOnline.
 */
package com.vellalia.sdk.abroad.gameData;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.serverdata.GameServerData;

public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Cleared at the first resume and never set again, so it is true only until any activity has
     * resumed.
     */
    private boolean isColdStart = true; //冷启动标识

    private int activityStartNum = 0;  //活动开始数

    private long inAppTime = System.currentTimeMillis() / 1000; //用户在游戏内的时间

    /**
     * Makes only the first start of a foreground stretch reset inAppTime, so opening a second
     * activity does not restart the clock. It is re-armed only on a logged-in exit, so an exit
     * while logged out keeps the earlier start time.
     */
    private boolean isRefresh = true; //刷新标识，减少onActivityStarted重复调用

    public long getInAppTime() {
        return inAppTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activityStartNum;

        if (isRefresh) {
            isRefresh = false;
            inAppTime = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //判断冷启动
        if (isColdStart) {
            isColdStart = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityStartNum;

        // Example: entry stamped at 1000 s and the last activity stops at 1090 s, so 90 is
        // uploaded as the string "90".
        if (activityStartNum == 0 && LeyoGameServerLogin.getInstance().isLogin()) { //离开游戏且用户已登录
            isRefresh = true;

            //用户在应用内的时长
            long inAppDuration = customCondition();
            if (inAppDuration > 0) {
                //上传用户在应用内的时长数据
                GameServerData.getInstance().userOnline(String.valueOf(inAppDuration));
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 是否是后台切换到前台(回到前台)
     *
     * @return true/false  true:是 false:不是
     */
    public boolean isHotStart() {
        // True only when exactly one activity is started and a resume has already happened at
        // least once.
        if (1 == activityStartNum && !isColdStart) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 用户在应用内的时长——自定义条件
     *
     * @return long 时长  时长为负数或者0则不统计 时长为正数则自动上传时长数据
     */
    private long customCondition() {
        //用户在应用内的时长 = 当前秒时间戳 - Activity启动秒时间戳
        return System.currentTimeMillis() / 1000 - getInAppTime();
    }
}
