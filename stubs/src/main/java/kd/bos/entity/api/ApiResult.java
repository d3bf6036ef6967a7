/*
 * Stand-in for the platform's ApiResult.
 */
package kd.bos.entity.api;

public class ApiResult {
    private Object data;
    private boolean success;
    private String errorCode;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
