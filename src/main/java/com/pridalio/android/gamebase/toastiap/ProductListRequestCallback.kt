/*
 * Handles the server reply to a product list request and resumes a suspended coroutine with a
 * product list and exception pair. An error, a missing response or an unsuccessful response each
 * resume with a null list and an exception, then return. Otherwise the parsed products are
 * filtered by the requested item type.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.request.ProductListRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ProductListRequestCallback(
    private val requestItemType: GamebaseToastIap.RequestItemType,
    private val continuation: Continuation<Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>>,
    private val request: ProductListRequest
) : ResponseCallback {
    override fun onResponse(apiRequest: GamebaseRequest, response: Response?, gamebaseException: GamebaseException?) {
        Logger.v(
            "GamebaseToastIap",
            "getGamebaseProducts(${requestItemType}) : $response"
        )

        // Any reported error ends handling here, even if a response exists.
        if (ExceptionStatus.isError(gamebaseException)) {
            continuation.resume(Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>(null, gamebaseException))
            return
        }

        // A null response without an error is reported as an unknown error.
        response ?: run {
            continuation.resume(Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>(null, createUnknownError()))
            return
        }

        // The exception built here carries this class name and the request description.
        if (!response.isSuccessful) {
            continuation.resume(
                Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>(
                    null, response.toException(
                        GamebaseToastIap::class.java.name, request.description
                    )
                )
            )
            return
        }

        val productListResponse = GamebaseToastIap.GamebaseProductListResponse.parse(response.toString())
        // If parsing fails or a list is missing, the result is an empty list rather than null.
        val products = when (requestItemType) {
            GamebaseToastIap.RequestItemType.ONLY_VALID -> productListResponse?.products ?: emptyList()
            // Valid products come first, then invalid ones. For example, 3 valid and 2 invalid
            // give 5 items in that order.
            GamebaseToastIap.RequestItemType.ALL -> {
                (productListResponse?.products ?: emptyList()) + (productListResponse?.invalidProducts ?: emptyList())
            }
        }
        // An exception that reaches this point did not pass the isError check. It is either null
        // or a non-error status, and it is returned alongside the list.
        continuation.resume(Pair<List<GamebaseToastIap.GamebaseProduct>, GamebaseException?>(products, gamebaseException))
    }
}
