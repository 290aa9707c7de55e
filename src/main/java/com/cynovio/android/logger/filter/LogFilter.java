package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * A rule that may hold a record back from sending.
 */
public interface LogFilter {
    boolean isEnabled();

    /**
     * @param copy a copy of the record
     * @return 1 to hold the record back (it is reported as filtered); anything else lets it pass
     */
    int evaluate(LogData copy);
}
