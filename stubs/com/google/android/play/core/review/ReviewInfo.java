package com.google.android.play.core.review;

/**
 * A local stand-in for Play Core's review token. There is no store in the app's process, so it
 * carries nothing.
 */
public class ReviewInfo {
}
