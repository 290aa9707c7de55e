/*
 * Suspending functions that ask the server for a short-term ticket over the Gamebase web socket.
 * The three public entry points differ only in the request they send: one supplied by the caller,
 * a login-bound request, or a request built without login. All three go through requestTicket,
 * which turns the socket's callback into a coroutine result. The Pair holds the ticket and a null
 * error on success; on failure the ticket is null and the second element carries the error.
 */
package com.pridalio.android.gamebase.auth.shortterm

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.ObserverManager.IssueShortTermTicketRequest
import com.pridalio.android.gamebase.ObserverManager.IssueShortTermTicketWithoutLoginRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.purchaseStabilityCodeFuncWithException
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Sends the caller's request as given; info is used only for the user id in the log line.
 */
suspend fun issueShortTermTicket(
    webSocket: GamebaseWebSocket?,
    info: ShortTermsTicketRequestInfo,
    request: GamebaseRequest,
): Pair<String?, GamebaseException?> {
    return requestTicket(webSocket, info, request)
}

/**
 * Sends an IssueShortTermTicketRequest built from info.
 */
suspend fun suspendIssueShortTermTicket(
    webSocket: GamebaseWebSocket?,
    info: ShortTermsTicketRequestInfo,
): Pair<String?, GamebaseException?> {
    val request = IssueShortTermTicketRequest(info)
    return requestTicket(webSocket, info, request)
}

/**
 * Sends an IssueShortTermTicketWithoutLoginRequest built from info.
 */
suspend fun suspendIssueShortTermTicketWithInfo(
    webSocket: GamebaseWebSocket?,
    info: ShortTermsTicketRequestInfo,
): Pair<String?, GamebaseException?> {
    val request = IssueShortTermTicketWithoutLoginRequest(info)
    return requestTicket(webSocket, info, request)
}

/**
 * Each branch resumes the continuation exactly once and then returns, because a second resume on
 * the same continuation throws IllegalStateException.
 */
private suspend fun requestTicket(
    webSocket: GamebaseWebSocket?,
    info: ShortTermsTicketRequestInfo,
    request: GamebaseRequest,
): Pair<String?, GamebaseException?> = suspendCoroutine { cont ->
    if (webSocket == null) {
        // With no socket, nothing is sent; the call resumes at once with error 8999 and a message
        // naming the null socket.
        return@suspendCoroutine cont.resume(
            Pair(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                    8999,
                    "'webSocket' is null"
                )
            )
        )
    }

    webSocket.send(
        request,
        object : ResponseCallback {
            override fun onResponse(
                requestType: GamebaseRequest,
                response: Response?,
                e: GamebaseException?,
            ) {
                Logger.v(TAG, "${request.getApiId()}(${info.userId}) : $response")
                // Checks run in three layers: the transport error first, then a missing response,
                // then the server's own success flag.
                if (ExceptionStatus.isSuccess(e)) {
                    if (response == null) {
                        // CHECK : response가 null인 상황은 발생하지 않는게 이상적인건데.. NULL 체크
                        Logger.w(TAG, "GamebaseException is null but response is null, too!")
                        val error: GamebaseException = GamebaseError
                            .newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                8999,
                                "GamebaseException is null but response is null, too!"
                            )

                        val errorMessage = "GamebaseException is null but response is null, too!"

                        // Both local error paths report through
                        // purchaseStabilityCodeFuncWithException before resuming, so the report is
                        // made before the caller sees the failure.
                        purchaseStabilityCodeFuncWithException(
                            "suspendIssueShortTermTicketInternal",
                            errorMessage,
                            error
                        )
                        return cont.resume(Pair(null, error))
                    }

                    // A success flag is not enough on its own. The body must also parse into
                    // ShortTermTicketInfo with a non-null ticket.
                    if (response.isSuccess()) {
                        val ticketInfo: ShortTermTicketInfo? =
                            ShortTermTicketInfo.fromJson(response.toString())
                        // For example, a success response whose parsed object has a null ticket
                        // yields error 8999, and the raw response is included in the message.
                        if (ticketInfo == null || ticketInfo.ticket == null) {
                            val errorMessage =
                                "Failed to convert response to ShortTermTicketInfo VO.\nresponse : $response"
                            Logger.w(TAG, errorMessage)

                            val error: GamebaseException = GamebaseError
                                .newErrorWithAppendMessage(
                                    "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                    8999,
                                    errorMessage
                                )

                            purchaseStabilityCodeFuncWithException(
                                "suspendIssueShortTermTicketInternal",
                                errorMessage,
                                error
                            )

                            return cont.resume(Pair(null, error))
                        }
                        return cont.resume(Pair(ticketInfo.ticket, null))
                    }

                    // A failure reported by the server is converted with the shared domain and the
                    // request's API id. Unlike the local errors above, it is not reported through
                    // purchaseStabilityCodeFuncWithException.
                    return cont.resume(
                        Pair(
                            null,
                            response.toGamebaseException(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                request.getApiId()
                            )
                        )
                    )
                } else {
                    // The transport exception is passed to the caller unchanged.
                    Logger.w(TAG, "webSocket.request() failed : $e")
                    cont.resume(Pair<String?, GamebaseException?>(null, e))
                    return
                }
            }
        }
    )
}

/**
 * Visible only in this file and shared by all of its log calls.
 */
@Suppress("SpellCheckingInspection")
private const val TAG = "ShortTermTicket"
