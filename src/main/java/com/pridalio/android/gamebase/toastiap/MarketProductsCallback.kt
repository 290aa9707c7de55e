/*
 * Handles the server reply to a market products request and resumes a suspended coroutine with a
 * GamebaseResult. The checks run in order: reported exception, missing response, unsuccessful
 * response, then parsing. The first check that fails resumes with a failure and returns. Each call
 * to onResponse therefore resumes the continuation once.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.request.MarketProductsRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class MarketProductsCallback(
    private val marketItemId: String,
    private val continuation: Continuation<GamebaseResult<GamebaseException, List<GamebaseToastIap.GamebaseProduct>?>>,
    private val request: MarketProductsRequest
) : ResponseCallback {
    override fun onResponse(apiRequest: GamebaseRequest, response: Response?, gamebaseException: GamebaseException?) {
        Logger.v(
            "GamebaseToastIap",
            "getProductsWithMarketItemIdRequest($marketItemId) : $response"
        )

        // A reported error wins even if a response object also arrived.
        if (ExceptionStatus.isError(gamebaseException)) {
            continuation.resume(GamebaseResult.failure(gamebaseException))
            return
        }

        // A null response with no error is still treated as a failure and reported as an unknown
        // error.
        response ?: run {
            continuation.resume(GamebaseResult.failure(createUnknownError()))
            return
        }

        if (!response.isSuccessful) {
            continuation.resume(
                GamebaseResult.failure(
                    response.toException(
                        GamebaseToastIap::class.java.name, request.description
                    )
                )
            )
            return
        }

        // If parsing yields null, the result is a success that carries a null list, not a failure.
        val productListResponse = GamebaseToastIap.GamebaseProductListResponse.parse(response.toString())

        continuation.resume(GamebaseResult.success(productListResponse?.products))
    }
}
