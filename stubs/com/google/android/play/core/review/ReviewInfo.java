/* Stand-in for Play Core's ReviewInfo: the token of one review flow (stubs/, not the real library). */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
