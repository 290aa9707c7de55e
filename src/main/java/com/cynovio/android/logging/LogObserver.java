package com.cynovio.android.logging;

import com.cynovio.android.logger.LogRecord;

/**
 * Called with each log before it is processed.
 */
public interface LogObserver {
    void onLog(LogRecord record);
}
