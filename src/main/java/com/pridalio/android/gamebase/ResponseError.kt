package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.Response

object ResponseError {
    object Converter {
        /** The gateway's refusal of an API as an error under the caller's domain. */
        @JvmStatic
        fun toException(response: Response, domain: String, apiName: String): GamebaseException = response.toException(domain, apiName)
    }
}
