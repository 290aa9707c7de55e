package com.cynovio.android.logger.api;

/**
 * A send that failed. Codes 1 and 2 mean the collector could not be reached; other codes are the
 * collector's own.
 */
public class LoggingException extends Exception {
    public static final int NOT_CONNECTED = 1;
    public static final int IO_FAILURE = 2;
    public static final int INVALID_RESPONSE = 3;

    public static final class ErrorCode {
        private final int code;

        private ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorCode errorCode;

    public LoggingException(int code, String message) {
        super(message);
        this.errorCode = new ErrorCode(code);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
