package com.google.android.play.core.tasks;

/**
 * A local stand-in for Play Core's task type, for the stand-in review flow that runs in the app's
 * process: it is created already complete and successful, and a listener runs as it is added.
 */
public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
