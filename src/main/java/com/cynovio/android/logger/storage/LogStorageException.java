/*
 * Checked exception that carries a message and the failure beneath it.
 */
package com.cynovio.android.logger.storage;

public class LogStorageException extends Exception {
    public LogStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
