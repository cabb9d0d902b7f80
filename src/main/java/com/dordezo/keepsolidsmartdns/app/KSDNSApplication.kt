/*
 * Application entry point that publishes itself through a static instance at construction, then in
 * onCreate starts Koin, analytics, the base SDK and Zendesk support in a fixed order. Push token
 * handling runs in two steps: a received token is stored in preferences, then sent to the account
 * service only when it is non-empty, differs from the last sent one and a base SDK access token
 * exists. The last-sent token is recorded only after a successful send, so skipped or failed sends
 * are retried on the next call. Auth events and the analytics helpers work only once onCreate has
 * assigned them.
 */
package com.dordezo.keepsolidsmartdns.app

import app.notifications.AnalyticsLogger
import androidx.multidex.MultiDexApplication
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.keepsolidsmartdns.R
import app.core.AnalyticsTracker
import app.core.AppPreferences
import app.core.AppVersionProvider
import app.core.Logger
import app.di.appModule
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import api.bradaza.AccountService
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

class KSDNSApplication : MultiDexApplication() {

    /**
     * Assigned in onCreate; reading either helper earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalyticsHelper: AnalyticsLogger
    lateinit var appsFlyerHelper: AnalyticsTracker
    val logTag = KSDNSApplication::class.java.simpleName

    /**
     * Resolved from Koin on first access, not at construction.
     */
    val tokenStorage: AppPreferences by inject()

    val pushRepository: AccountService by inject()

    /**
     * Only logs attribution and conversion callbacks; it changes no app state.
     */
    private class AttributionListener : AppsFlyerConversionListener {
        private val logTag = AttributionListener::class.java.simpleName

        override fun onAppOpenAttribution(map: MutableMap<String, String>?) {
            map?.forEach { (key, value) ->
                Logger.debug(logTag, "onAppOpen_attribute: $key = $value")
            }
        }

        override fun onConversionDataSuccess(map: MutableMap<String, Any>?) {
            Logger.info(logTag, "onConversionDataSuccess")
            map?.forEach { (key, value) ->
                Logger.warning(logTag, "conversion_attribute:  $key = $value")
            }
        }

        override fun onAttributionFailure(s: String?) {
            Logger.info(logTag, "error onAttributionFailure :  $s")
        }

        override fun onConversionDataFail(s: String?) {
            Logger.info(logTag, "error onAttributionFailure :  $s")
        }
    }

    private fun initAppsFlyer() {
        val conversionListener: AppsFlyerConversionListener = AttributionListener()
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_key), conversionListener, this)
        AppsFlyerLib.getInstance().setDebugLog(false)
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.DEBUG)
        AppsFlyerLib.getInstance().start(this)
    }

    /**
     * Example: stored "A" and last sent "A" returns early; stored "B" with no access token also
     * returns, and is sent on a later call once signed in.
     */
    fun sendFirebaseTokenIfNeeded() {
        val token = tokenStorage.getFirebaseToken()
        if (token.isNullOrEmpty()) return

        val lastSentToken = tokenStorage.getLastSentFirebaseToken()
        Logger.warning(logTag, "firebaseTokenReg token = $token getLastSentFirebaseToken = $lastSentToken")
        if (token == lastSentToken) return

        val accessToken = KSFacade.getInstance().accessToken
        if (accessToken.isNullOrEmpty()) return

        // Remember the token only on success, so a false result leaves the last-sent value
        // unchanged and allows a retry.
        if (pushRepository.addFirebaseToken(token)) {
            tokenStorage.setLastSentFirebaseToken(token)
        }
    }

    /**
     * A null or empty token is ignored and does not overwrite the stored one.
     */
    fun onFirebaseTokenReceived(token: String?) {
        Logger.warning(logTag, "firebaseTokenReg $token")
        if (token.isNullOrEmpty()) return
        tokenStorage.setFirebaseToken(token)
        sendFirebaseTokenIfNeeded()
    }

    /**
     * Runs during construction, before onCreate, so the instance is reachable while its lateinit
     * fields are still unset.
     */
    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        // Routes errors RxJava cannot deliver to logError instead of its default handler, which
        // hands them to the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler { e -> logError(e) }
        // tokenStorage and pushRepository are lazy Koin injections, so they can be read only after
        // startKoin. AnalyticsTracker below depends on this.
        // Koin 2 times its INFO and DEBUG logs with a kotlin.time call that newer Kotlin no longer
        // has, so the logger stays at ERROR.
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@KSDNSApplication)
            modules(appModule)
        }

        firebaseAnalyticsHelper = AnalyticsLogger(FirebaseAnalytics.getInstance(this))

        appsFlyerHelper = AnalyticsTracker(this, tokenStorage)
        initAppsFlyer()

        /**
         * Base SDK init
         */
        KSFacade.getInstance().prepare(this,
            getString(R.string.vpnu_sdk_application_id),
            getString(R.string.vpnu_sdk_application_secret),
            AppVersionProvider(this).getVersionName()
        )

        /**
         * Zendesk SDK init
         */
        Zendesk.INSTANCE.init(
            this,
            getString(R.string.zendesk_url),
            getString(R.string.zendesk_app_id),
            getString(R.string.zendesk_client_id)
        )
        // Starts with an anonymous identity with no email; setZendeskIdentity later replaces it.
        Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        Support.INSTANCE.init(Zendesk.INSTANCE)
    }

    inner class AuthEvents {
        fun onSignUp() = appsFlyerHelper.trackRegistration()
        fun onSignIn() = appsFlyerHelper.trackLogin()
    }

    /**
     * Created at construction, but its calls read appsFlyerHelper, so they must come after
     * onCreate.
     */
    val authEvents = AuthEvents()

    companion object {

        // Java callers see the getter as instance(); getInstance() and instance2 return the same
        // object.
        @get:JvmName("instance")
        lateinit var instance: KSDNSApplication

        @JvmStatic
        fun getInstance() = instance

        val instance2
        get() = instance

        // Only prints the stack trace; the error is otherwise dropped.
        fun logError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A null or empty email yields an anonymous identity without an email identifier.
     */
    fun setZendeskIdentity(email: String?) {
        Logger.warning(logTag, "zendeskSetIdentity email=$email")
        val builder: AnonymousIdentity.Builder = AnonymousIdentity.Builder()

        if (email != null && email.isNotEmpty()) {
            builder.withEmailIdentifier(email)
        }
        Zendesk.INSTANCE.setIdentity(builder.build())
    }
}
