package com.evvovo.gotasks.utils;

/**
 * The Today and Tomorrow lists' sticky headers, drawn as in InboxDecoration.
 * TodayDecoration.OnHeaderClickListener is the inherited InboxDecoration.OnHeaderClickListener.
 */
public abstract class TodayDecoration extends InboxDecoration {
}
