/* Stand-in for AppLovin MAX's MaxReward: passed to onUserRewarded, read by no one (stubs/, not the real SDK). */
package com.applovin.mediation;

public class MaxReward {
}
