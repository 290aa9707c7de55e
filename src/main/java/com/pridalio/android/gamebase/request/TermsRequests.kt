package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.Response
import org.json.JSONObject

/**
 * The gateway's terms calls for the game's app, carrying the logged-in user's token.
 */
open class TermsRequest(apiId: String, userId: String?) : GamebaseRequest(
    "terms", apiId, GamebaseSystemInfo.getInstance().serverApiVersion, GamebaseSystemInfo.getInstance().appId, Gamebase.getAccessToken()
) {
    /** The code of the error when the gateway refuses the call. */
    val code: Int = Response.SERVER_ERROR

    init {
        userId?.let { putParameter("userId", it) }
    }
}

/** The app's terms, with the user's agreement when a user is given. */
class QueryTermsRequest(userId: String?) : TermsRequest("queryTerms", userId)

/** The user's agreement to the terms of [termsSeq]: [terms] holds "contents". */
class UpdateTermsRequest(termsSeq: Int, userId: String?, terms: JSONObject) : TermsRequest("updateTerms", userId) {
    init {
        putParameter("termsSeq", termsSeq)
        putPayload("contents", terms.optJSONArray("contents"))
    }
}
