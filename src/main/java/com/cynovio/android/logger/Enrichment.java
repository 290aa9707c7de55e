package com.cynovio.android.logger;

import java.util.Map;

/**
 * Holder of the enricher type that LogQueue runs on every record.
 */
final class Enrichment {
    private Enrichment() {
    }

    interface Enricher {
        /**
         * @param copy a copy of the record
         * @return the fields to merge into the record, never null
         */
        Map<String, Object> enrich(LogData copy);
    }
}
