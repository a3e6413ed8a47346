package com.zaltafen.bandhook.misc;

/**
 * The result of a load and whether it ran without a network error.
 */
public class LoadTaskResponse {
    private Object result;
    private boolean success;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
