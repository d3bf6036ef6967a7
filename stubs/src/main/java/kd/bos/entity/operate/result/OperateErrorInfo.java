/*
 * Stand-in for the platform's OperateErrorInfo.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private final String message;
    private final String errorCode;
    private final ErrorLevel level;

    public OperateErrorInfo(String message, String errorCode, ErrorLevel level) {
        this.message = message;
        this.errorCode = errorCode;
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
