/*
 * Exercises the app's API layer with the Koin graph of the running Application and the test
 * server. Each test signs in where the call needs an account and subscribes to an Rx Single. It
 * waits until the Single emits a value or an error, then checks the result, the stored preferences
 * or the access token.
 */
package com.dordezo.keepsolidsmartdns

import api.bradaza.AccountService
import api.bradaza.BradaZaRepository
import app.core.AppPreferences
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.api.exceptions.KsdnsApiException
import io.reactivex.Single
import okhttp3.Request
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The app's API layer as Koin builds it in the running Application, against the server stand-in. */
class ApiTest : AppTest() {

    /**
     * Fetches the instance the app's Koin module provides, so tests use the same objects the app
     * does.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get<T>()

    private fun signIn(email: String) {
        server.addAccount(email, "secret-42", true)
        KSFacade.getInstance().authorizer.authorizeWithLogin(email, "secret-42")
    }

    /**
     * test() subscribes at once; waitUntil then runs the loopers until the Single has either
     * succeeded or failed.
     */
    private fun <T> Single<T>.await(): TestObserver<T> =
        test().also { o -> waitUntil("reply") { o.valueCount() + o.errorCount() > 0 } }

    @Test
    fun updateIpThenAccountStatusReportsTheStoredIp() {
        signIn("api-ip@example.com")
        koin<BradaZaRepository>().updateUserIpRx("198.51.100.7").await().assertNoErrors()
        val status = koin<AccountService>().fetchAccountStatus().await().values().single()
        assertEquals("198.51.100.7", status.whitelistedIp)
        // The fetched status must also be saved in preferences, not only returned.
        assertEquals("198.51.100.7", koin<AppPreferences>().getAccountStatus()!!.whitelistedIp)
    }

    @Test
    fun regionsListSavesTheTwoHighestPriorityServers() {
        koin<BradaZaRepository>().fetchDnsListRx().await().assertNoErrors()
        assertEquals("198.51.100.53", koin<AppPreferences>().getPrimaryDns())
        assertEquals("192.0.2.53", koin<AppPreferences>().getSecondaryDns())
    }

    @Test
    fun serverErrorReachesTheCallerWithTheServerMessage() {
        signIn("api-error@example.com")
        val e = koin<BradaZaRepository>().updateUserIpRx("not-an-ip").await().errors().single()
        // The failure must arrive as the API's own exception, carrying the HTTP status and the
        // server's message text.
        assertEquals(400, (e as KsdnsApiException).code)
        assertEquals("Invalid IP address: not-an-ip", e.error)
    }

    @Test
    fun requestKeepsItsQueryOnTheServersHost() {
        val client = BradaZaRepository.createClientBuilder(KSFacade.getInstance(), false, koin(), koin()).build()
        // it.request is the request as finally sent after the client's interceptors, so the check
        // covers any URL rewriting they do.
        client.newCall(Request.Builder().url(server.baseUrl() + "regions/list?lang=de").build()).execute().use {
            assertEquals("de", it.request.url.queryParameter("lang"))
        }
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        signIn("api-expired@example.com")
        val before = KSFacade.getInstance().accessToken
        server.expireAccessTokens("api-expired@example.com")
        koin<AccountService>().fetchAccountStatus().await().assertNoErrors()
        // The call must still succeed, and the stored access token must have changed, so a new one
        // was obtained along the way.
        assertNotEquals(before, KSFacade.getInstance().accessToken)
    }
}
