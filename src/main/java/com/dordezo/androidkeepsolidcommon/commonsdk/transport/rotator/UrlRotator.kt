/*
 * Picks reachable API base URLs for up to five endpoint families and caches them in preferences.
 * The node list comes from an AES-encrypted token, which is fetched over HTTP, reused from a saved
 * copy or taken from an embedded fallback, plus an optional downloaded token stored by addToken.
 * Each node yields candidate URLs that are probed in parallel, and the first candidate of each
 * family to answer wins. verifyUrlRotatorResult merges the winners into the cached
 * UrlRotatorResult, which getCurrentUrls reads back with defaults filling gaps. All callers share
 * one singleton whose set of families only grows with each getInstance call.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import android.util.Base64
import androidx.annotation.Keep
import app.network.ApiAvailabilityChecker
import app.network.GsonFactory
import app.network.cancelRequestsByTag
import app.network.RotatorNode
import app.network.TokenFetcher
import network.TokenUrlSource
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities.UrlRotatorResult
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import org.json.JSONException

class UrlRotator private constructor() {
    private val LOG_TAG: String = UrlRotator::class.java.simpleName
    /**
     * Endpoint families this rotator probes, saves and validates. It is filled by getInstance and
     * never cleared, so it is the union of every caller's request.
     */
    private val apiTypes = HashSet<ROTATOR_API_TYPE>()
    /**
     * Races the token source URLs in getToken. With four threads, at most four fetches run at once
     * and the rest queue until invokeAny has a winner or all fail.
     */
    private val getTokenExecutor: ExecutorService = Executors.newFixedThreadPool(GET_TOKEN_THREAD_COUNT)
    /**
     * Runs every candidate probe submitted by apiAvailableCheck. With 30 threads, a longer
     * candidate list queues, so late candidates start only after earlier probes finish or are
     * cancelled.
     */
    private var apiAvailableCheckExecutor: ExecutorService = Executors.newFixedThreadPool(API_AVAILABLE_THREAD_COUNT)
    /**
     * Separate five-thread pool for checkDefaultUrls, which submits at most five probes, one per
     * default URL, so those never wait behind a full rotation's queue.
     */
    private var defaultApiAvailableCheckExecutor: ExecutorService = Executors.newFixedThreadPool(5)

    private fun addApiTypes(apiTypes: Set<ROTATOR_API_TYPE>) {
        this.apiTypes.addAll(apiTypes)
    }

    /**
     * Builds one probe per candidate URL for each family in apiTypes, submits them all, then polls
     * every 100 ms until each family has either a winner or no pending probes left. Nodes keep
     * their given order, and when includeDefaultUrls is true the family's default URL goes to
     * index 0, so among probes found done in the same poll the default wins. Returns a
     * UrlRotatorResult with a null URL for each family that had no winner or was not requested.
     */
    private fun apiAvailableCheck(includeDefaultUrls: Boolean, nodes: List<RotatorNode>): UrlRotatorResult {
        // DEFAULT families skip nodes whose field is null or empty, because makeApiVpUrl,
        // makeAuthSxUrl and makeApiSxUrl concatenate that field with no fallback.
        val apiVpTasks: List<ApiAvailabilityChecker> = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            val apiVpTasks = nodes.filter {
                !it.apiVp.isNullOrEmpty()
            }.map {
                ApiAvailabilityChecker(httpClient, makeApiVpUrl(it), API_VERSION, OKHTTP_TAG_API_VP)
            }.toMutableList()

            if (includeDefaultUrls) {
                apiVpTasks.add(0, ApiAvailabilityChecker(httpClient, DEFAULT_API_VP, API_VERSION, OKHTTP_TAG_API_VP))
            }

            apiVpTasks

        } else emptyList()

        val authSxTasks: List<ApiAvailabilityChecker> = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            val authSxTasks = nodes.filter {
                !it.authSx.isNullOrEmpty()
            }.map {
                ApiAvailabilityChecker(httpClient, makeAuthSxUrl(it), API_VERSION, OKHTTP_TAG_AUTH_SX)
            }.toMutableList()

            if (includeDefaultUrls) {
                authSxTasks.add(0, ApiAvailabilityChecker(httpClient, DEFAULT_AUTH_SX, API_VERSION, OKHTTP_TAG_AUTH_SX))
            }

            authSxTasks

        } else emptyList()

        val apiSxTasks: List<ApiAvailabilityChecker> = if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
            val apiSxTasks = nodes.filter {
                !it.apiSx.isNullOrEmpty()
            }.map {
                ApiAvailabilityChecker(httpClient, makeApiSxUrl(it), API_VERSION, OKHTTP_TAG_API_SX)
            }.toMutableList()

            if (includeDefaultUrls) {
                apiSxTasks.add(0, ApiAvailabilityChecker(httpClient, DEFAULT_API_SX, API_VERSION, OKHTTP_TAG_API_SX))
            }

            apiSxTasks

        } else emptyList()

        // LITE and FIREWALL take every node, because their URL builders fall back to the
        // subdomains lite and fw when the node field is null or empty.
        val apiLiteTasks: List<ApiAvailabilityChecker> = if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
            nodes.map {
                ApiAvailabilityChecker(httpClient, makeApiLiteUrl(it), API_VERSION, OKHTTP_TAG_API_LITE)
            }.toMutableList().apply {
                if (includeDefaultUrls) {
                    add(0, ApiAvailabilityChecker(httpClient, DEFAULT_API_LITE, API_VERSION, OKHTTP_TAG_API_LITE))
                }
            }
        } else emptyList()

        val apiFirewallTasks: List<ApiAvailabilityChecker> = if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
            nodes.map {
                ApiAvailabilityChecker(httpClient, makeApiFirewallUrl(it), API_VERSION, OKHTTP_TAG_API_FIREWALL)
            }.toMutableList().apply {
                if (includeDefaultUrls) {
                    add(
                        0,
                        ApiAvailabilityChecker(httpClient, DEFAULT_API_FIREWALL, API_VERSION, OKHTTP_TAG_API_FIREWALL)
                    )
                }
            }

        } else emptyList()

        // Submitting starts the probes at once. The future lists are mutable because
        // findApiAvailableCheckResult removes failed entries and clears a list once it has a
        // winner.
        val apiVpFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(
                    ROTATOR_API_TYPE.DEFAULT
                )
            ) apiVpTasks.map { apiAvailableCheckExecutor.submit(it) }.toMutableList() else arrayListOf()

        val authSxFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(
                    ROTATOR_API_TYPE.DEFAULT
                )
            ) authSxTasks.map { apiAvailableCheckExecutor.submit(it) }.toMutableList() else arrayListOf()

        val apiSxFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(
                    ROTATOR_API_TYPE.DEFAULT
                )
            ) apiSxTasks.map { apiAvailableCheckExecutor.submit(it) }.toMutableList() else arrayListOf()

        val apiLiteFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(
                    ROTATOR_API_TYPE.LITE
                )
            ) apiLiteTasks.map {
                apiAvailableCheckExecutor.submit(it)
            }.toMutableList() else arrayListOf()

        val apiFirewallFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(
                    ROTATOR_API_TYPE.FIREWALL
                )
            ) apiFirewallTasks.map {
                apiAvailableCheckExecutor.submit(it)
            }.toMutableList() else arrayListOf()

        // Each stays null until its family's first successful probe. A cleared list is skipped on
        // later passes, so a found result is never overwritten.
        var apiVpResult: ApiAvailabilityChecker.ApiAvailableCheckResult? = null
        var authSxResult: ApiAvailabilityChecker.ApiAvailableCheckResult? = null
        var apiSxResult: ApiAvailabilityChecker.ApiAvailableCheckResult? = null
        var apiLiteResult: ApiAvailabilityChecker.ApiAvailableCheckResult? = null
        var apiFirewallResult: ApiAvailabilityChecker.ApiAvailableCheckResult? = null

        // counter limits logging to one poll in ten. It is 0 on the first pass and is reset after
        // reaching 10, so canLog is true on passes 1, 11, 21 and so on, about once a second at 100
        // ms per pass.
        var loopChecks = true
        var counter = 0
        var canLog = false

        while (loopChecks) {
            // Sleeps before each poll so probes get time to run. A call therefore takes at least
            // 100 ms, even when every list starts empty.
            Thread.sleep(100)

            if(counter >= FIND_API_AVAILABLE_CHECK_RESULT_LOGS_COUNTER) counter = 0
            if (counter == 0) {
                canLog = true
            }
            if (canLog) {
                "apiAvailableCheckInProgress apiVpFutures=${apiVpFutures.size} authSxFutures=${authSxFutures.size} apiSxFutures=${apiSxFutures.size} apiLiteFutures=${apiLiteFutures.size} apiFirewallFutures=${apiFirewallFutures.size}"
            }

            counter++
            if (apiVpFutures.isNotEmpty()) apiVpResult =
                findApiAvailableCheckResult(apiVpFutures, OKHTTP_TAG_API_VP, canLog)
            if (authSxFutures.isNotEmpty()) authSxResult =
                findApiAvailableCheckResult(authSxFutures, OKHTTP_TAG_AUTH_SX, canLog)
            if (apiSxFutures.isNotEmpty()) apiSxResult =
                findApiAvailableCheckResult(apiSxFutures, OKHTTP_TAG_API_SX, canLog)
            if (apiLiteFutures.isNotEmpty()) apiLiteResult =
                findApiAvailableCheckResult(apiLiteFutures, OKHTTP_TAG_API_LITE, canLog)
            if (apiFirewallFutures.isNotEmpty()) apiFirewallResult =
                findApiAvailableCheckResult(apiFirewallFutures, OKHTTP_TAG_API_FIREWALL, canLog)
            // Keeps looping only while some requested family still has pending futures. With no
            // requested families, or once every list is cleared or drained of failures, the loop
            // ends.
            loopChecks = apiTypes.contains(ROTATOR_API_TYPE.DEFAULT) && (apiVpFutures.isNotEmpty() || authSxFutures.isNotEmpty() || apiSxFutures.isNotEmpty())
            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
                loopChecks = loopChecks || apiLiteFutures.isNotEmpty()
            }
            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
                loopChecks = loopChecks || apiFirewallFutures.isNotEmpty()
            }
            canLog = false
        }


        // Only the URL of each winning check result is kept. Families with no winner give null
        // here.
        val apiVpUrl = apiVpResult?.apiUrl
        val authSxUrl = authSxResult?.apiUrl
        val apiSxUrl = apiSxResult?.apiUrl
        val apiLiteUrl = apiLiteResult?.apiUrl
        val apiFirewallUrl = apiFirewallResult?.apiUrl

        // Each validity flag is true only for a non-empty URL that is not equal to DEFAULT_API_VP.
        return UrlRotatorResult(
            !apiVpUrl.isNullOrEmpty() && apiVpUrl != DEFAULT_API_VP,
            apiVpUrl,
            !authSxUrl.isNullOrEmpty() && authSxUrl != DEFAULT_API_VP,
            authSxUrl,
            !apiSxUrl.isNullOrEmpty() && apiSxUrl != DEFAULT_API_VP,
            apiSxUrl,
            !apiLiteUrl.isNullOrEmpty() && apiLiteUrl != DEFAULT_API_VP,
            apiLiteUrl,
            !apiFirewallUrl.isNullOrEmpty() && apiFirewallUrl != DEFAULT_API_VP,
            apiFirewallUrl
        ).also {
            "apiAvailableCheck END result=$it"
        }
    }

    /**
     * Runs one full rotation. It obtains the node token, decrypts and shuffles its nodes, puts any
     * downloaded nodes in front, remembers a freshly fetched token, probes all candidates, then
     * verifies and stores the result. The instance lock also covers the retry that
     * verifyUrlRotatorResult makes by calling back in with useDefaultToken false, because JVM
     * monitors are reentrant. Decryption or JSON parsing failures are not caught here and reach
     * the caller.
     */
    @Synchronized
    private fun check(includeDefaultUrls: Boolean, useDefaultToken: Boolean): Boolean {
            "check START includeDefaultUrls=$includeDefaultUrls apiType=$apiTypes useDefaultToken=$useDefaultToken"

            // With useDefaultToken true this reads the saved copy and makes no network call. With
            // false it races the token source URLs.
            val token = getToken(useDefaultToken)
            val downedToken = getDownloadedToken()

            // getToken returns this same embedded literal, its starting value, when every fetch
            // fails. An equal value on a non-default run therefore means no fresh token was
            // obtained, and the rotation reports false without probing or saving anything.
            if (!useDefaultToken && token == "kn/Mvy+1FNJgUWp7J+Xl2RQEJT1zMDOQH3ZzNe43KffVzjsuADlAfY7yVr3PMK69TRNHAdlhXSUL1zQcFbBSOR3vdolPIcBMQSVttzaZ0nEmLQ3NiL43lIZW4CpqTHJY6lhoCLZXJ0cs1O2FbsSWFx+GBoomOGOqoYCYqDYPyTLUOj0mG3ZDzys+YQ5ty+p9uztmHhG9usAaHAeaw8Q1INVpfymUrlH7cTMD3WNglKMg5zdx0iBhY6J+wc/8VD07hrjndQNnVwWli6c4we6LvAmj36Ruzerh+SsirB3LAP4zAfi+swCjI2o6U1VJZQvMv3ezB2Qw9ZlJioBp3I9HimuVAKX5yE5Eqbay0BP7KMHjH8fm5Kgj6uJ9cNy+Cd5UM0zsEiqjtWfNyEZcOCJXZht9ZMZ+ELE689kUjnTSp658OBbcLwHjUPpKVcgy749J2Jvyqr4N2tCtur7NYaAbv85kP6rUtGVh7Gx+Tjr7vXBVzc5kxsg+QdY6/b2ljOZYWHHRg1NGSdPK8UTRwcIzTC7L6MhlyaIQ2LQyVtp0H0Eps/5pfspzGFisagT5ah0rH/OzZJqHzuTSsmzxfhK/yhLrN7hFHjGBMF/V8N9VmgYf96ioMoV4kusCH8KC3PImQ2EVXBiO38Srh3iWH+C/yO8tMn90PXLcb1d8QoYAIDicAH5rvMBaUlGQZvaY6U/pQCrPdaWfXtI/7RHeZ6WW4bl24QT+aQ/kxLmCMpXLufXEDeHxK/q09d2QUOxOCzG39kTtJg0tj5OThq1QPtB5BKX5dkXWGBInesW1nC21iIBweZPujXgeQJBTnfxHkWUtSNju3T5m+FJuwGFdD5jgzLMTEEihDIhSLUr8Fa58kCFRQgzSYIEtRxEvDuO6RGKN6OrVi/8uxZzWoJKY0XfWxRgRSGFS4a79iA+//NrTc7uZblJDHSgl4K6YICgK/arRjT0/Drm/gWZ+h5Zx+2KbyQpE7l7D1RzMtmry3SVQ96WnRcl8A1pAv9J501zCLUPIy4+nRybQTc6NaDtFH9t+NIpVCCJgPBdcrOkP6i/tPX1D3a7hkd34AKZoJuwCNscXT01GIwobmSz2P8+PoOjPgyQLL1MR5czmfaDJ32mWPm1eizcKEJa/7oBJKGSXvRNpxd469Bz9jdnfmrWDVBOO+E05bkisJoSm56CeJW9mTR0bLGG+BCtDFOlqNzaWkxKt/xxEBxawi1piTn3QyZ5HUR/k6Y2W7qCto4PFi3TOkgYt0SUSLsP4pfsoRVWDTGeC/00dLfPR3mNa71/FYA4Qv6X4I2UloagAmAdE4Vr0Hz97vek3/KQjhHZMB4p1Srv/uCUKoliK+qL40yAfZZjHJ9l81Df3O2B9FoodSrMEu/+du/WJHHHRUvJZFXUzq21wUxrOedrTYJqQRN/a0JboqSnsuUa5BAtmCP3jzbjxQPJmY7cz4sfdBLLLz93hO3kddryul+tPCTrkauhtoZZAxpmdoK2HpeMipfmfI4aon8qh4a513k47HuBhwLIjB4ttyOmfaOtStSfyg0bvyL/GKZYKy08ZB3YIIjSeySxUrTgPPS7f2lKF/V/0AIHiGyNCS/9Q36g9ogu+TrHYmG0OpuuUqD+X4tDnH8WGz6z1G+39Z28t2E1onFOit+rzsJSDcudXY+x9FMLoHzjTBjf0KubVjyaSXhRSBcjzZN9oBV63J+sgr3ZcPCbywrUmSUvO6EGjsthXXseTPkWQ/hUodtjUyexr1z0KIjqAuknp2+RrylWN7YfPGy4N1A6uZuBqHET0GCyRk9cN0OdlcoNf9/vVnj7o6XqltkTffQdLJEhT0tFun2ZLVEwp+IrT4dpvEpFaIsNQ10mA1o707wd5sviDAzmbKzztM3/p7xodwxsPWfNGEMefQH1A0DEwuzv7XZ/3Tcmr2XmWI0J6K3wtvTfo44Iajhyqklxe1/kGR1eKFwYfL8nGSUL935kpyQyFERwe15mop7VgyIgD0K+MAfu54N0shzvC835lqRuVkyiiF75iGLqmfv4M/stfy/SjF6uZE0thSf7Lm7UNaITVb1oPTWC26w/nzEzCM/3CQbYHpRzinrPNhuXeq5vEj5E9zInWMDZ7Kprt7duwjixVs0JSZn5iFl6fxcMq9GPRvogRZYsggU957DarWDBbtdVMzDffqC78ArgqmHZvgc6Ea9xlmTmy/Kd8AmRpMsjkbKPVLoo8TMC3lHsyzl1mNPFP/k47WQa+HaehfGbk7wsqyFYrEtQPCYTzPpN4hRKaKWrMG6i/SzcWjOb2nC2aJ7WuYUkv9dN545D9MQy2YErwV7/hBUcZ4UPCAcHVC8af6AatBAPxMbasIyBUPdhjnhuvPmM9+RQR333wZR+5dyS0uZkGs2HYgtBN6h17FIjvLcCaAcbjsNC/AO3VU4Xm6LyDacPRVrnJlF/HZcN62MW9XgiXtWkbvKnvlE6/NRYWGbfjNs5tGrfYOTvqpxfM/zqv74LypZz2ts9wcWar0+d9wlD9JipDUWOYzVMqfV3n2LbngUyaksPemUx06iJ62k+b9PYugcHh6Z3Ju0EqADN41BDGF3XkUgVpa2C41hQC8LmAoIMfpm44WgIoag1GOZJj8kWoMOp0iIO8YYW99kthxRwRs+KbQWfGfnG6tvFbtM7Uar2FUs83I3Ib+P4ij8LhgW8aBGYJcByLnpJt9Xq+TUsxWDlh6cAKAdcJL6ybQiNy56XjbGTMt/RbN6vK66NRPtSNWXJSvTtDOBOW9L5JxmbhAvT5RIlqTbmKPK9GecEiAJiBdmCvL8Y00vVfFMfiJMJ1SNyEajCb1NJW4ykjI483RFmiRtB7QhKUa+P+jmkPC2nMKK7zRWoIIjt+H6wATlzbMWzS9GQHQBo2sJZ9Rz+9e7eI2RsdSv/MNnM4eJ0EAuuFp4iuZ9fKPa0xeGbCUm+KinDCu98S7hW+89P+3Odz+VHpU+kLpnrfazXpuOph4SpMFU4japjs8N0vRovRIhVA8fFdPYN0tgdf/04z6oMtnZf7gNcz+bwDm4WChMT5RyJK3YYIpP7kq4ugOSjbeO5jrvhN/xByWAjLv+U5YXBdrXxWbyTqk2Byx2tKs95lK1zEcxnVQhcJWX3q+MAd0mCwR5m4X9Q9bPpdsbbtqb2w9KJF3d2Q/9IBzrgvpyPShfVIVcLA0C5as1/QiX9DL5aNUCoH43h8JsY6g8Pi1b5kwhmqNiN0Ea+5Z3Uvoh/dw21y8MstGvrlmoz/kVeBfJ2ap5PFAjD8DFFd5iy/4cjEr2h4MXOms+iay/twe/bbH5cVUXCjU3Q1NBDJi67QoenEXr1U606pbM08EBiUnDJU3D6nuELYFLmtIvazlw059StEZnDoxv4aRTWnPRUd3mJGETqZc1rorDcW9Svr8WQkmS2u6NE14Cmgt/Q0ByfEVOaYS1sUHqEk28/1yOfg2L3StCazeHcfjPYPD35Z+2tude/bmw7ELNcTctYFVl46Dt/+50l4stNA1CXHU0WOorpFFowPF9uhhs8mRGXPvQFtILvqYvsJNJzuZE57i2ELP+KYqwf8a67NhvEy6Q/ivy8qWUWP9yxjxmirg0tXNYNb1wz0g62wzzNwuEpPxOAhJPiUnSM2Uny0YoejBT0GbYPNfqZAsAo7VlGp4X/ap4EZq1QJLfSCvEdzVVirZ8ZjMd4+AEul//l2qluBdrSgya7JEqFlskvPuQ/FazcmH2Yr00Qihl67tt3RHgdQZQkAjz86vst99X7+x8nl9tfEgRYVm0PZzWU+ILYMTOnGHX7ogMlN15DzML9D4AsHOzCavbky5l7QEfT1AtgkJDZ20uq0Eld00CbMQjoMOHyCRDmVoag4Ai5ZU8ooWrR8Q4+PVBIrdgdb0G6/rL7oaakB2QHc5YXQ01ejgLWGuNQnxS5ouwi4u5l6/zM8c4UhwTknMtGeuRfV52g1eNrWp4rHOm2skO4sPI2PGnni1xWjKGxipDjQr8EQeKdV++yeye4qMaRZNRE/hegsML6WnhAvakaWXE07xWzxz6ZJBZNdgpmK0tSGWMDTGZgsOiQEIgZN//w96fkUayZ/I24YQlP/4Hai2bKB5e91DYMeR8wAyrYUVmUW46Y37z9U2+M7qst4bC+vpi1tiG9qnZ3Ib2p35bubRWoI093SVd9ExOb+tYDqp7L/681ULQ27Sutw6DXcpuSKULHsKtaxfk7hmnInfko+S7BghaLEGKTDgoIyMO3PdWIR6YA3b/qvlK+bhgeJAtm6WrtSfgiwqOqXD/ecjNtsfadbknoatDVu9KM6lY+EkrxFvc+VivdbxkFqe0X6YRIdXfRN9xZo9EvmNCMQXBsaNSAUgDTTnhJUPO5uWbPwKLXCtCi8Fvk1JGl2MIfUQCzh6en2PpCKvWejrzkx") {
                return false
            }

            // The decrypted text is parsed as a JSON array of RotatorNode. Shuffling varies which
            // node wins when several answer within the same poll.
            val decryptedTokenString = token.decryptToken()
            val nodes =
                GsonFactory.createGson().fromJson<List<RotatorNode>>(decryptedTokenString, NodesToken().type).shuffled()
            val nodesWithDownloaded: MutableList<RotatorNode> = nodes.toMutableList()

            // The downloaded token saved by addToken is optional. When it is present, its nodes
            // are shuffled separately and inserted at index 0, so they are submitted before the
            // token's own nodes. Example: token nodes [A, B] and downloaded nodes [C] give [C, A,
            // B] or [C, B, A].
            if (!downedToken.isNullOrEmpty()) {
                val deToken = downedToken.decryptToken()

                val downLoaded =
                    GsonFactory.createGson().fromJson<List<RotatorNode>>(deToken, DownloadedNodesToken().type)
                        .shuffled()

                "Downloaded nodes=$downLoaded"

                nodesWithDownloaded.addAll(0, downLoaded)
            }

            // Only a token fetched on this run is saved as PREF_DEFAULT_TOKEN, which later default
            // runs read in getToken. A default run never rewrites it.
            if (!useDefaultToken) {
                KSPreferencesManager.getInstance().savePreference("PREF_DEFAULT_TOKEN", token)
            }

            "nodes=$nodesWithDownloaded"

            // The verified flag is this method's result, and it may come from the retry inside
            // verifyUrlRotatorResult.
            return verifyUrlRotatorResult(
                includeDefaultUrls,
                useDefaultToken,
                apiAvailableCheck(includeDefaultUrls, nodesWithDownloaded)
            )
    }

    /**
     * Base64-decodes the receiver with NO_WRAP and decrypts it with AES in CBC mode, using the
     * fixed key and IV below. The plaintext is returned as a string in the platform default
     * charset. Malformed Base64, a wrong key or bad padding throws, and that exception reaches the
     * caller of check.
     */
    private fun String.decryptToken(): String {
        val decodedCipherText = Base64.decode(this, BASE64_FLAGS)
        val iv = Base64.decode("Y36CIDMgKkTCcSHRwd6rMg==", BASE64_FLAGS)
        val key =
            Base64.decode("ZXUzF+n51O6ixjBIuckwtcg31sJ9E2vdkv1eAQX0+bw=", BASE64_FLAGS)
        val cipher = Cipher
            .getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return String(cipher.doFinal(decodedCipherText))
    }

    /**
     * Scans one family's futures in list order and returns the first that is done with a result.
     * It then cancels the other futures, cancels HTTP requests carrying the family's tag and
     * clears the list, which marks the family finished for the polling loops. Futures whose get
     * throws are removed after the scan, and a list emptied this way also ends the family, with
     * null as its result. Returns null while nothing has succeeded yet.
     */
    private fun findApiAvailableCheckResult(
        futures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>>,
        tag: String? = null,
        canLog: Boolean = true
    ): ApiAvailabilityChecker.ApiAvailableCheckResult? {
        val removeFuture = ArrayList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>>()
        futures.forEach {
            if (it.isDone) {
                var result: ApiAvailabilityChecker.ApiAvailableCheckResult? = null
                try {
                    result = it.get()
                } catch (e: Exception) {
                    // we can ignore this exception. It just means that the checker publish exception instead of result.
                    removeFuture.add(it)
                }

                if (result != null) {
                    // Losing probes are cancelled with interruption, and their calls on the shared
                    // client are cancelled by tag.
                    futures.forEach { f -> f.cancel(true) }
                    if (tag != null) httpClient.cancelRequestsByTag(tag)
                    futures.clear()

                    return result.also {
                        "findApiAvailableCheckResult FOUND $tag ${it.apiUrl}"
                    }
                }
            }
        }

        // remove futures that failed
        futures.removeAll(removeFuture)

        if (canLog) {
            "findApiAvailableCheckResult END $tag ${futures.size}"
        }
        return null
    }

    /**
     * Returns the Base64 token saved by addToken, or null when none was saved.
     */
    private fun getDownloadedToken(): String? {
        return KSPreferencesManager.getInstance()
            .getPreference("PREF_DOWN_TOKEN_B64")
    }

    /**
     * Starts from the embedded encrypted node list and replaces it when possible. With
     * useDefaultToken true it takes the token saved by an earlier fetch, if that is non-empty.
     * Otherwise it builds one TokenFetcher per source URL and lets invokeAny return the first that
     * succeeds. If every fetch fails, the exception is logged and the embedded value is returned,
     * which check detects by comparison.
     */
    private fun getToken(useDefaultToken: Boolean): String {
        "getToken START useDefaultToken=$useDefaultToken"

        var tokenString =
            "kn/Mvy+1FNJgUWp7J+Xl2RQEJT1zMDOQH3ZzNe43KffVzjsuADlAfY7yVr3PMK69TRNHAdlhXSUL1zQcFbBSOR3vdolPIcBMQSVttzaZ0nEmLQ3NiL43lIZW4CpqTHJY6lhoCLZXJ0cs1O2FbsSWFx+GBoomOGOqoYCYqDYPyTLUOj0mG3ZDzys+YQ5ty+p9uztmHhG9usAaHAeaw8Q1INVpfymUrlH7cTMD3WNglKMg5zdx0iBhY6J+wc/8VD07hrjndQNnVwWli6c4we6LvAmj36Ruzerh+SsirB3LAP4zAfi+swCjI2o6U1VJZQvMv3ezB2Qw9ZlJioBp3I9HimuVAKX5yE5Eqbay0BP7KMHjH8fm5Kgj6uJ9cNy+Cd5UM0zsEiqjtWfNyEZcOCJXZht9ZMZ+ELE689kUjnTSp658OBbcLwHjUPpKVcgy749J2Jvyqr4N2tCtur7NYaAbv85kP6rUtGVh7Gx+Tjr7vXBVzc5kxsg+QdY6/b2ljOZYWHHRg1NGSdPK8UTRwcIzTC7L6MhlyaIQ2LQyVtp0H0Eps/5pfspzGFisagT5ah0rH/OzZJqHzuTSsmzxfhK/yhLrN7hFHjGBMF/V8N9VmgYf96ioMoV4kusCH8KC3PImQ2EVXBiO38Srh3iWH+C/yO8tMn90PXLcb1d8QoYAIDicAH5rvMBaUlGQZvaY6U/pQCrPdaWfXtI/7RHeZ6WW4bl24QT+aQ/kxLmCMpXLufXEDeHxK/q09d2QUOxOCzG39kTtJg0tj5OThq1QPtB5BKX5dkXWGBInesW1nC21iIBweZPujXgeQJBTnfxHkWUtSNju3T5m+FJuwGFdD5jgzLMTEEihDIhSLUr8Fa58kCFRQgzSYIEtRxEvDuO6RGKN6OrVi/8uxZzWoJKY0XfWxRgRSGFS4a79iA+//NrTc7uZblJDHSgl4K6YICgK/arRjT0/Drm/gWZ+h5Zx+2KbyQpE7l7D1RzMtmry3SVQ96WnRcl8A1pAv9J501zCLUPIy4+nRybQTc6NaDtFH9t+NIpVCCJgPBdcrOkP6i/tPX1D3a7hkd34AKZoJuwCNscXT01GIwobmSz2P8+PoOjPgyQLL1MR5czmfaDJ32mWPm1eizcKEJa/7oBJKGSXvRNpxd469Bz9jdnfmrWDVBOO+E05bkisJoSm56CeJW9mTR0bLGG+BCtDFOlqNzaWkxKt/xxEBxawi1piTn3QyZ5HUR/k6Y2W7qCto4PFi3TOkgYt0SUSLsP4pfsoRVWDTGeC/00dLfPR3mNa71/FYA4Qv6X4I2UloagAmAdE4Vr0Hz97vek3/KQjhHZMB4p1Srv/uCUKoliK+qL40yAfZZjHJ9l81Df3O2B9FoodSrMEu/+du/WJHHHRUvJZFXUzq21wUxrOedrTYJqQRN/a0JboqSnsuUa5BAtmCP3jzbjxQPJmY7cz4sfdBLLLz93hO3kddryul+tPCTrkauhtoZZAxpmdoK2HpeMipfmfI4aon8qh4a513k47HuBhwLIjB4ttyOmfaOtStSfyg0bvyL/GKZYKy08ZB3YIIjSeySxUrTgPPS7f2lKF/V/0AIHiGyNCS/9Q36g9ogu+TrHYmG0OpuuUqD+X4tDnH8WGz6z1G+39Z28t2E1onFOit+rzsJSDcudXY+x9FMLoHzjTBjf0KubVjyaSXhRSBcjzZN9oBV63J+sgr3ZcPCbywrUmSUvO6EGjsthXXseTPkWQ/hUodtjUyexr1z0KIjqAuknp2+RrylWN7YfPGy4N1A6uZuBqHET0GCyRk9cN0OdlcoNf9/vVnj7o6XqltkTffQdLJEhT0tFun2ZLVEwp+IrT4dpvEpFaIsNQ10mA1o707wd5sviDAzmbKzztM3/p7xodwxsPWfNGEMefQH1A0DEwuzv7XZ/3Tcmr2XmWI0J6K3wtvTfo44Iajhyqklxe1/kGR1eKFwYfL8nGSUL935kpyQyFERwe15mop7VgyIgD0K+MAfu54N0shzvC835lqRuVkyiiF75iGLqmfv4M/stfy/SjF6uZE0thSf7Lm7UNaITVb1oPTWC26w/nzEzCM/3CQbYHpRzinrPNhuXeq5vEj5E9zInWMDZ7Kprt7duwjixVs0JSZn5iFl6fxcMq9GPRvogRZYsggU957DarWDBbtdVMzDffqC78ArgqmHZvgc6Ea9xlmTmy/Kd8AmRpMsjkbKPVLoo8TMC3lHsyzl1mNPFP/k47WQa+HaehfGbk7wsqyFYrEtQPCYTzPpN4hRKaKWrMG6i/SzcWjOb2nC2aJ7WuYUkv9dN545D9MQy2YErwV7/hBUcZ4UPCAcHVC8af6AatBAPxMbasIyBUPdhjnhuvPmM9+RQR333wZR+5dyS0uZkGs2HYgtBN6h17FIjvLcCaAcbjsNC/AO3VU4Xm6LyDacPRVrnJlF/HZcN62MW9XgiXtWkbvKnvlE6/NRYWGbfjNs5tGrfYOTvqpxfM/zqv74LypZz2ts9wcWar0+d9wlD9JipDUWOYzVMqfV3n2LbngUyaksPemUx06iJ62k+b9PYugcHh6Z3Ju0EqADN41BDGF3XkUgVpa2C41hQC8LmAoIMfpm44WgIoag1GOZJj8kWoMOp0iIO8YYW99kthxRwRs+KbQWfGfnG6tvFbtM7Uar2FUs83I3Ib+P4ij8LhgW8aBGYJcByLnpJt9Xq+TUsxWDlh6cAKAdcJL6ybQiNy56XjbGTMt/RbN6vK66NRPtSNWXJSvTtDOBOW9L5JxmbhAvT5RIlqTbmKPK9GecEiAJiBdmCvL8Y00vVfFMfiJMJ1SNyEajCb1NJW4ykjI483RFmiRtB7QhKUa+P+jmkPC2nMKK7zRWoIIjt+H6wATlzbMWzS9GQHQBo2sJZ9Rz+9e7eI2RsdSv/MNnM4eJ0EAuuFp4iuZ9fKPa0xeGbCUm+KinDCu98S7hW+89P+3Odz+VHpU+kLpnrfazXpuOph4SpMFU4japjs8N0vRovRIhVA8fFdPYN0tgdf/04z6oMtnZf7gNcz+bwDm4WChMT5RyJK3YYIpP7kq4ugOSjbeO5jrvhN/xByWAjLv+U5YXBdrXxWbyTqk2Byx2tKs95lK1zEcxnVQhcJWX3q+MAd0mCwR5m4X9Q9bPpdsbbtqb2w9KJF3d2Q/9IBzrgvpyPShfVIVcLA0C5as1/QiX9DL5aNUCoH43h8JsY6g8Pi1b5kwhmqNiN0Ea+5Z3Uvoh/dw21y8MstGvrlmoz/kVeBfJ2ap5PFAjD8DFFd5iy/4cjEr2h4MXOms+iay/twe/bbH5cVUXCjU3Q1NBDJi67QoenEXr1U606pbM08EBiUnDJU3D6nuELYFLmtIvazlw059StEZnDoxv4aRTWnPRUd3mJGETqZc1rorDcW9Svr8WQkmS2u6NE14Cmgt/Q0ByfEVOaYS1sUHqEk28/1yOfg2L3StCazeHcfjPYPD35Z+2tude/bmw7ELNcTctYFVl46Dt/+50l4stNA1CXHU0WOorpFFowPF9uhhs8mRGXPvQFtILvqYvsJNJzuZE57i2ELP+KYqwf8a67NhvEy6Q/ivy8qWUWP9yxjxmirg0tXNYNb1wz0g62wzzNwuEpPxOAhJPiUnSM2Uny0YoejBT0GbYPNfqZAsAo7VlGp4X/ap4EZq1QJLfSCvEdzVVirZ8ZjMd4+AEul//l2qluBdrSgya7JEqFlskvPuQ/FazcmH2Yr00Qihl67tt3RHgdQZQkAjz86vst99X7+x8nl9tfEgRYVm0PZzWU+ILYMTOnGHX7ogMlN15DzML9D4AsHOzCavbky5l7QEfT1AtgkJDZ20uq0Eld00CbMQjoMOHyCRDmVoag4Ai5ZU8ooWrR8Q4+PVBIrdgdb0G6/rL7oaakB2QHc5YXQ01ejgLWGuNQnxS5ouwi4u5l6/zM8c4UhwTknMtGeuRfV52g1eNrWp4rHOm2skO4sPI2PGnni1xWjKGxipDjQr8EQeKdV++yeye4qMaRZNRE/hegsML6WnhAvakaWXE07xWzxz6ZJBZNdgpmK0tSGWMDTGZgsOiQEIgZN//w96fkUayZ/I24YQlP/4Hai2bKB5e91DYMeR8wAyrYUVmUW46Y37z9U2+M7qst4bC+vpi1tiG9qnZ3Ib2p35bubRWoI093SVd9ExOb+tYDqp7L/681ULQ27Sutw6DXcpuSKULHsKtaxfk7hmnInfko+S7BghaLEGKTDgoIyMO3PdWIR6YA3b/qvlK+bhgeJAtm6WrtSfgiwqOqXD/ecjNtsfadbknoatDVu9KM6lY+EkrxFvc+VivdbxkFqe0X6YRIdXfRN9xZo9EvmNCMQXBsaNSAUgDTTnhJUPO5uWbPwKLXCtCi8Fvk1JGl2MIfUQCzh6en2PpCKvWejrzkx"

        if (useDefaultToken) {
            val defaultToken =
                KSPreferencesManager.getInstance()
                    .getPreference("PREF_DEFAULT_TOKEN")

            if (!defaultToken.isNullOrEmpty()) {
                tokenString = defaultToken
            }
        } else {
            // TokenUrlSource supplies the source URLs. Shuffling varies which fetches start first
            // when more than four compete for the pool.
            val tasks = TokenUrlSource.getTokenUrls().map {
                TokenFetcher(httpClient, it)
            }.shuffled()

            try {
                // invokeAny blocks until one task completes without throwing, then cancels the
                // rest. With no tasks at all it throws IllegalArgumentException, which is caught
                // like any other failure.
                tokenString = getTokenExecutor.invokeAny(tasks)
            } catch (e: Exception) {
                Log.logException(LOG_TAG, e)
            }
        }

        return tokenString
    }

    private fun makeApiFirewallUrl(node: RotatorNode): String {
        return "https://" + API_DEV + (node.apiFirewall?.takeIf { it.isNotEmpty() } ?: "fw") + "." +
                node.domain + API_VERSION
    }

    /**
     * Unlike the other builders, the lite URL has no API_VERSION suffix, matching
     * DEFAULT_API_LITE. An empty apiLite falls back to the subdomain lite.
     */
    private fun makeApiLiteUrl(node: RotatorNode): String {
        return "https://" + API_DEV + (node.apiLite?.takeIf { it.isNotEmpty() } ?: "lite") + "." + node.domain
    }

    /**
     * Expects a non-empty apiSx; apiAvailableCheck drops nodes without one before calling.
     */
    private fun makeApiSxUrl(node: RotatorNode): String {
        return "https://" + API_DEV + node.apiSx + "." + node.domain + API_VERSION
    }

    /**
     * Expects a non-empty apiVp; apiAvailableCheck drops nodes without one before calling.
     */
    private fun makeApiVpUrl(node: RotatorNode): String {
        return "https://" + API_DEV + node.apiVp + "." + node.domain + API_VERSION
    }

    /**
     * Expects a non-empty authSx; apiAvailableCheck drops nodes without one before calling.
     */
    private fun makeAuthSxUrl(node: RotatorNode): String {
        return "https://" + API_DEV + node.authSx + "." + node.domain + API_VERSION
    }

    /**
     * Stores the result as JSON under URL_ROTATOR_VALUE, the key getCurrentUrls reads. JSON and
     * null-pointer failures are printed and not rethrown.
     */
    private fun saveUrls(urls: UrlRotatorResult) {
        try {
            KSPreferencesManager.getInstance()
                .savePreference(URL_ROTATOR_VALUE, GsonFactory.createGson().toJson(urls))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns whether the probed result is valid for apiTypes, and stores it merged with the
     * cached result. A failed check that used the saved default token is retried once with a fresh
     * fetch, and that retry's outcome is returned instead. The path without a retry saves even an
     * invalid result.
     */
    private fun verifyUrlRotatorResult(
        includeDefaultUrls: Boolean,
        useDefaultToken: Boolean,
        result: UrlRotatorResult
    ): Boolean {
        "verifyUrlRotatorResult START useDefaultToken=$useDefaultToken result=$result"

        val verifyResult = result.isUrlsValid(apiTypes)

        "verifyUrlRotatorResult END verifyResult=$verifyResult"
        if (!verifyResult && useDefaultToken) {
            //retry without default

            return check(includeDefaultUrls, false)
        }
        // Merging runs under verifySyncObject. Cached values are read without defaults and without
        // the validity check, then only the fields of requested families are overwritten. Example:
        // cached apiLite L with apiTypes {DEFAULT} keeps L, while apiVp, authSx and apiSx come
        // from the new result. With nothing cached, the new result is taken whole.
        synchronized(verifySyncObject) {
            val cachedResult = getCurrentUrls(false, false)

            "verifyUrlRotatorResult END current cachedResult=$cachedResult"

            var mergedResult = cachedResult
            // The positional copy replaces the first six fields, the flag and URL pairs for apiVp,
            // authSx and apiSx. Each flag is recomputed as "URL is non-empty" rather than taken
            // from result.
            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) mergedResult = if (mergedResult != null) {
                mergedResult.copy(
                    !result.apiVp.isNullOrEmpty(), result.apiVp,
                    !result.authSx.isNullOrEmpty(), result.authSx,
                    !result.apiSx.isNullOrEmpty(), result.apiSx
                )
            } else {
                result
            }

            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) {
                mergedResult = mergedResult?.copy(
                    apiLiteValid = !result.apiLite.isNullOrEmpty(),
                    apiLite = result.apiLite
                ) ?: result
            }

            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
                mergedResult = mergedResult?.copy(
                    apiFirewallValid = !result.apiFirewall.isNullOrEmpty(),
                    apiFirewall = result.apiFirewall
                ) ?: result
            }

            // Reached only when nothing was cached and apiTypes is empty, since every requested
            // family falls back to result.
            if (mergedResult == null) {
                throw IllegalArgumentException("Unknown API type")
            }

            "checkDefaultUrls END merged cachedResult=$mergedResult"
            saveUrls(mergedResult)
        }

        // The returned flag reflects the probe, not the merged cache.
        return verifyResult
    }

    /**
     * Public entry point. It always starts from the saved default token and falls back to fetching
     * a new one when that result fails verification. It blocks the calling thread through the
     * token fetch and all probes.
     */
    fun check(includeDefaultUrls: Boolean = true): Boolean {
        return check(includeDefaultUrls, true)
    }

    /**
     * Probes only the built-in default URL of each requested family, on its own pool, and blocks
     * while polling every 100 ms until each family's single probe has succeeded or failed. Results
     * are neither stored nor returned. Its effects are the wait, cancelling the DEFAULT_-prefixed
     * request tags on success, and any InterruptedException from Thread.sleep. Being synchronized
     * on the instance, it does not overlap a running check.
     */
    @Synchronized
    @Throws(InterruptedException::class)
    fun checkDefaultUrls() {
        var apiVpFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) mutableListOf(
                defaultApiAvailableCheckExecutor.submit(
                    ApiAvailabilityChecker(httpClient, DEFAULT_API_VP, API_VERSION, "DEFAULT_apiVp")
                )
            ) else arrayListOf()

        var authSxFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) mutableListOf(
                defaultApiAvailableCheckExecutor.submit(
                    ApiAvailabilityChecker(httpClient, DEFAULT_AUTH_SX, API_VERSION, "DEFAULT_authSx")
                )
            ) else arrayListOf()

        var apiSxFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) mutableListOf(
                defaultApiAvailableCheckExecutor.submit(
                    ApiAvailabilityChecker(httpClient, DEFAULT_API_SX, API_VERSION, "DEFAULT_apiSx")
                )
            ) else arrayListOf()

        var apiLiteFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) mutableListOf(
                defaultApiAvailableCheckExecutor.submit(
                    ApiAvailabilityChecker(httpClient, DEFAULT_API_LITE, API_VERSION, "DEFAULT_apiLite")
                )
            ) else arrayListOf()

        var apiFirewallFutures: MutableList<Future<ApiAvailabilityChecker.ApiAvailableCheckResult>> =
            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) mutableListOf(
                defaultApiAvailableCheckExecutor.submit(
                    ApiAvailabilityChecker(httpClient, DEFAULT_API_FIREWALL, API_VERSION, "DEFAULT_apiFirewall")
                )
            ) else arrayListOf()

        var loopChecks = true

        while (loopChecks) {
            Thread.sleep(100)

            if (apiVpFutures.isNotEmpty()) findApiAvailableCheckResult(
                apiVpFutures,
                "DEFAULT_apiVp"
            )
            if (authSxFutures.isNotEmpty()) findApiAvailableCheckResult(
                authSxFutures,
                "DEFAULT_authSx"
            )
            if (apiSxFutures.isNotEmpty()) findApiAvailableCheckResult(
                apiSxFutures,
                "DEFAULT_apiSx"
            )
            if (apiLiteFutures.isNotEmpty()) findApiAvailableCheckResult(
                apiLiteFutures,
                "DEFAULT_apiLite"
            )
            if (apiFirewallFutures.isNotEmpty()) findApiAvailableCheckResult(
                apiFirewallFutures,
                "DEFAULT_apiFirewall"
            )

            // keep polling while any requested check is still pending
            loopChecks = false
            if (apiTypes.contains(ROTATOR_API_TYPE.DEFAULT)) {
                loopChecks = apiVpFutures.isNotEmpty() || authSxFutures.isNotEmpty() || apiSxFutures.isNotEmpty()
            }
            if (apiTypes.contains(ROTATOR_API_TYPE.LITE)) loopChecks =
                loopChecks || apiLiteFutures.isNotEmpty()
            if (apiTypes.contains(ROTATOR_API_TYPE.FIREWALL)) {
                loopChecks = loopChecks || apiFirewallFutures.isNotEmpty()
            }
        }
    }

    /**
     * Selects which endpoint families are probed and stored: DEFAULT covers apiVp, authSx and
     * apiSx, LITE covers apiLite, and FIREWALL covers apiFirewall.
     */
    @Keep
    enum class ROTATOR_API_TYPE {
        DEFAULT,
        LITE,
        FIREWALL
    }

    /**
     * Reads the cached result from preferences; Gson yields null when nothing is stored. With
     * returnDefault false it returns null for a missing cache, and also for one that fails
     * isUrlsValid against the current apiTypes when isUrlsValidCheck is true. With returnDefault
     * true it never returns null: each empty or missing URL is replaced by its default with a
     * false flag, while a stored URL is kept with a true flag even if isUrlsValid would reject it.
     */
    @JvmOverloads
    fun getCurrentUrls(returnDefault: Boolean = true, isUrlsValidCheck: Boolean = true): UrlRotatorResult? {

        var currentResults = GsonFactory.createGson().fromJson(
            KSPreferencesManager.getInstance().getPreference(URL_ROTATOR_VALUE),
            UrlRotatorResult::class.java
        )

        if ((currentResults == null || isUrlsValidCheck && !currentResults.isUrlsValid(apiTypes)) && !returnDefault) return null

        if (returnDefault) {
            // Example: a stored apiVp that is empty and an authSx of A give vpValid false with
            // DEFAULT_API_VP, and sxValid true with A.
            val vpValid: Boolean = !currentResults?.apiVp.isNullOrEmpty()
            val vpUrl: String = if (currentResults?.apiVp.isNullOrEmpty()) DEFAULT_API_VP
            else currentResults?.apiVp ?: DEFAULT_API_VP

            val sxValid: Boolean = !currentResults?.authSx.isNullOrEmpty()
            val authSxUrl: String = if (currentResults?.authSx.isNullOrEmpty()) DEFAULT_AUTH_SX
            else currentResults?.authSx ?: DEFAULT_AUTH_SX

            val apiSxValid: Boolean = !currentResults?.apiSx.isNullOrEmpty()
            val apiSxUrl: String = if (currentResults?.apiSx.isNullOrEmpty()) DEFAULT_API_SX
            else currentResults?.apiSx ?: DEFAULT_API_SX

            val liteValid: Boolean = !currentResults?.apiLite.isNullOrEmpty()
            val liteUrl: String = if (currentResults?.apiLite.isNullOrEmpty()) DEFAULT_API_LITE
            else currentResults?.apiLite ?: DEFAULT_API_LITE

            val firewallValid: Boolean = !currentResults?.apiFirewall.isNullOrEmpty()
            val apiFirewall: String = if (currentResults?.apiFirewall.isNullOrEmpty()) DEFAULT_API_FIREWALL
            else currentResults?.apiFirewall ?: DEFAULT_API_FIREWALL

            currentResults = UrlRotatorResult(
                vpValid, vpUrl,
                sxValid, authSxUrl,
                apiSxValid, apiSxUrl,
                liteValid, liteUrl,
                firewallValid, apiFirewall
            )
        }

        "getCurrentUrls returnDefault=$returnDefault isUrlsValidCheck=$isUrlsValidCheck currentResults=$currentResults"
        return currentResults
    }

    @Keep
    companion object {
        /**
         * The prefix dev- goes before every host, both default and node-built, when the
         * development API is selected. It is read once, when the companion is initialized.
         */
        private val API_DEV = if (SXDevAppInfoManager.isDevApi()) "dev-" else ""
        private val DEFAULT_API_VP = "https://" + API_DEV + "api.primary.example" + API_VERSION
        private val DEFAULT_AUTH_SX = "https://" + API_DEV + "auth.secondary.example" + API_VERSION
        private val DEFAULT_API_SX = "https://" + API_DEV + "api.secondary.example" + API_VERSION
        private val DEFAULT_API_LITE = "https://" + API_DEV + "lite-api.primary.example"
        private val DEFAULT_API_FIREWALL = "https://" + API_DEV + "fw-api.primary.example" + API_VERSION

        private const val GET_TOKEN_THREAD_COUNT = 4
        private const val API_AVAILABLE_THREAD_COUNT = 30
        private const val BASE64_FLAGS = Base64.NO_WRAP
        private const val API_VERSION = "/api/v1"
        /**
         * Number of 100 ms polls per progress log in apiAvailableCheck.
         */
        private const val FIND_API_AVAILABLE_CHECK_RESULT_LOGS_COUNTER = 10
        /**
         * Preference key shared by saveUrls and getCurrentUrls.
         */
        private const val URL_ROTATOR_VALUE = "URL_ROTATOR_RESULTS"
        /**
         * Created eagerly; getInstance only recreates it if it is null.
         */
        private var instance: UrlRotator? = UrlRotator()
        /**
         * Guards getInstance. verifySyncObject separately guards the read-merge-write of the
         * cached result in verifyUrlRotatorResult.
         */
        private val syncObject = Any()
        private val verifySyncObject = Any()
        private val DEFAULT_TIMEOUT: Long = 30

        /**
         * Shared by every probe and token fetch. A pool with zero idle connections and a
         * one-nanosecond keep-alive keeps no connections for reuse, and there is no response
         * cache. Connect, read and write timeouts are each 30 seconds.
         */
        private val httpClient: OkHttpClient = OkHttpClient
            .Builder()
            .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .cache(null)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .build()

        /**
         * Tags attached to each family's probe requests, so that findApiAvailableCheckResult can
         * cancel all of a family's remaining calls at once.
         */
        const val OKHTTP_TAG_API_VP: String = "OKHTTP_TAG_API_VP"
        const val OKHTTP_TAG_AUTH_SX: String = "OKHTTP_TAG_AUTH_SX"
        const val OKHTTP_TAG_API_SX: String = "OKHTTP_TAG_API_SX"
        const val OKHTTP_TAG_API_LITE: String = "OKHTTP_TAG_API_LITE"
        const val OKHTTP_TAG_API_FIREWALL: String = "OKHTTP_TAG_API_FIREWALL"

        /**
         * Saves an extra Base64-encoded encrypted node token. The next check decrypts it and puts
         * its nodes in front of the embedded or fetched ones. A later call overwrites it.
         */
        fun addToken(tokenString: String) {
            "Token saved: $tokenString"
            KSPreferencesManager.getInstance()
                .savePreference("PREF_DOWN_TOKEN_B64", tokenString)
        }

        /**
         * Returns the singleton after adding the given families to its apiTypes. Families from
         * earlier calls stay, so every caller's rotation also probes all families requested
         * before.
         */
        fun getInstance(
            apiTypes: Set<ROTATOR_API_TYPE>
        ): UrlRotator {
            synchronized(syncObject) {
                if (instance == null) instance = UrlRotator()
                return instance!!.apply {
                    addApiTypes(apiTypes)
                }
            }
        }
    }
}
