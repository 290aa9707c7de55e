/*
 * Handles the server reply to a single-product request and resumes a suspended coroutine with a
 * GamebaseResult. Checks run in order: reported error, null response, unsuccessful response. Each
 * failing check resumes with a failure and returns, so only one resume happens per call.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.request.ProductRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ProductRequestCallback(
    private val gamebaseProductId: String,
    private val continuation: Continuation<GamebaseResult<GamebaseException, GamebaseToastIap.GamebaseProduct?>>,
    private val request: ProductRequest
) : ResponseCallback {
    override fun onResponse(apiRequest: GamebaseRequest, response: Response?, gamebaseException: GamebaseException?) {
        Logger.v(
            "GamebaseToastIap",
            "getProductWithGamebaseProductIdRequest($gamebaseProductId) : $response"
        )

        // An error here takes precedence over any response content.
        if (ExceptionStatus.isError(gamebaseException)) {
            continuation.resume(GamebaseResult.failure(gamebaseException))
            return
        }

        // A missing response with no error becomes an unknown-error failure.
        response ?: run {
            continuation.resume(GamebaseResult.failure(createUnknownError()))
            return
        }

        // The server failure is converted to an exception tagged with this class name and the
        // request description.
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

        // A parse result of null still counts as a success, holding a null product.
        val productResponse = GamebaseToastIap.GamebaseProductResponse.parse(response.toString())
        continuation.resume(GamebaseResult.success(productResponse?.product))
    }
}
