package com.google.android.play.core.tasks;

/**
 * A local stand-in for Play Core's completion listener, called by the stand-in Task.
 */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
