package com.cynovio.android.logging;

import java.util.Map;

/**
 * Supplies attributes that are added to every log.
 */
public interface LogEnricher {
    Map<String, Object> getAttributes();
}
