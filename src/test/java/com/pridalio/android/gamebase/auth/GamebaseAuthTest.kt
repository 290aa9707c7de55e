/*
 * Runs the login, logout, withdrawal and ticket flows through the core against a stub gateway,
 * with the Google sign-in library stubbed to hold a device account. Before each test the core is
 * started through its init provider and initialized with an app whose launching data names the
 * guest and google providers. The google flow starts a sign-in activity, and the test feeds its
 * result back to the provider manager by hand. Callbacks that answer only after that step are
 * collected in a queue and awaited from a background thread. Later logins reuse the session
 * silently until logout.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.awaitOnMain
import android.app.Activity
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.stubs.LogCollectorServer
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.stubs.GatewayServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class GamebaseAuthTest {
    /**
     * Both servers start lazily once for the class and are shared by its tests; the address
     * properties are set on first access.
     */
    companion object {
        private val collector by lazy { LogCollectorServer().also { System.setProperty("cynovio.logger.url", it.start()) } }
        private val gateway by lazy { GatewayServer().also { System.setProperty("gamebase.gateway.url", it.startServer()) } }
    }

    private val core = GamebaseCore.getInstance()
    /**
     * A started activity is needed both for login to launch the sign-in screen and for the result
     * request.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun <T> await(call: ((T) -> Unit) -> Unit): T = awaitOnMain(call)

    /**
     * Pairs the token with the error, so the caller sees both from one callback.
     */
    private fun login(provider: String): Pair<AuthToken?, GamebaseException?> =
        await { done -> core.login(activity, provider, GamebaseDataCallback { token, e -> done(token to e) }) }

    private fun awaitError(call: (GamebaseCallback) -> Unit): GamebaseException? = await { done -> call(GamebaseCallback { done(it) }) }

    @Before
    fun start() {
        collector.records
        gateway.addApp("auth-app", JSONObject("""{"launching": {"app": {"idP": {"guest": {"clientId": "guest"}, "google": {"clientId": "google-client", "clientSecret": "secret"}}}}}"""))
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
        assertNull(awaitError { core.initialize(activity, GamebaseConfiguration("auth-app", "1.0"), it) })
        // The stub sign-in library returns this account, so its display name is what the provider
        // profile holds later.
        GoogleSignIn.setDeviceAccount(GoogleSignInAccount("g-1", "Min Kim", "Min", "Kim", "min@example.com", null))
    }

    @Test
    fun googleLoginThroughTheSignInScreenThenSilentlyAndLogout() {
        val queue = LinkedBlockingQueue<Pair<AuthToken?, GamebaseException?>>()
        // This call is not awaited, because its callback answers only once the sign-in result is
        // fed back below.
        core.login(activity, "google", GamebaseDataCallback { token, e -> queue.add(token to e) })
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1000, signIn.requestCode)
        // Feeds the sign-in screen's result back as the activity would, under the same request
        // code.
        core.authProviderManager.onActivityResult(1000, Activity.RESULT_OK, GoogleSignIn.signInResult(signIn.intent))
        // queue.take blocks, so a background thread waits on it while awaitOnMain keeps the main
        // looper running for the login to finish.
        val first = await<Pair<AuthToken?, GamebaseException?>> { done -> Thread { done(queue.take()) }.start() }.first!!
        assertEquals(first.userId, Gamebase.getUserID())
        assertEquals(first.accessToken, Gamebase.getAccessToken())
        // Login also sets the user id on the logger SDK.
        assertEquals(first.userId, CynoVioSdk.getUserId())
        assertEquals("google", Gamebase.getLastLoggedInProvider())
        assertEquals("Min Kim", core.authProviderManager.getProviderProfile("google")!!["display_name"])

        // The second login finishes without a sign-in screen, as the next assertion shows, and
        // keeps the same user id.
        val silent = login("google").first!!
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(first.userId, silent.userId)

        assertNull(awaitError { core.logout(activity, it) })
        assertNull(Gamebase.getUserID())
        // After logout the google provider counts as logged out, so a login, even one with no
        // callback, opens the sign-in screen again.
        assertTrue(core.authProviderManager.isLoggedOut("google"))
        core.login(activity, "google", null)
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun guestTicketsTemporaryWithdrawalAndWithdraw() {
        val user = login("guest").first!!.userId
        // Tickets are issued both for the logged-in user and, by user id, without a login.
        assertNotNull(await<String?> { done -> GamebaseAuth.issueShortTermTicket("purpose", 600, GamebaseDataCallback { ticket, _ -> done(ticket) }) })
        assertNotNull(await<String?> { done -> GamebaseAuth.issueShortTermTicketWithoutLogin(user!!, "purpose", 600, GamebaseDataCallback { ticket, _ -> done(ticket) }) })
        // Temporary withdrawal answers with a grace period end in the future. Cancelling it works
        // once, and a second cancel fails with the gateway's not-withdrawing code in the message.
        val grace = await<Long?> { done -> GamebaseAuth.requestTemporaryWithdrawal(GamebaseDataCallback { info, _ -> done(info?.gracePeriodDate) }) }!!
        assertTrue(grace > System.currentTimeMillis())
        assertNull(awaitError { GamebaseAuth.cancelTemporaryWithdrawal(it) })
        assertTrue(awaitError { GamebaseAuth.cancelTemporaryWithdrawal(it) }!!.message!!.contains(GatewayServer.NOT_WITHDRAWING.toString()))

        assertNull(awaitError { core.withdraw(activity, it) })
        assertNull(Gamebase.getUserID())
        // Withdraw clears the user, and the next guest login gets a different user id.
        assertNotEquals(user, login("guest").first!!.userId)
    }

    @Test
    fun anIdPThatLaunchingDoesNotNameAndACanceledSignInAreRefused() {
        // facebook is not named in the launching data, so login with it fails with code 3202.
        assertEquals(3202, login("facebook").second!!.code)
        // The stub fails the next sign-in with this code, and the login then fails with 3001.
        GoogleSignIn.failNextSignIn(12501)
        val queue = LinkedBlockingQueue<GamebaseException?>()
        core.login(activity, "google", GamebaseDataCallback { _, e -> queue.add(e) })
        val signIn = shadowOf(activity).nextStartedActivityForResult
        core.authProviderManager.onActivityResult(1000, Activity.RESULT_OK, GoogleSignIn.signInResult(signIn.intent))
        assertEquals(3001, await<GamebaseException?> { done -> Thread { done(queue.take()) }.start() }!!.code)
    }
}
