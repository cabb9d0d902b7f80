/*
 * Signs the user in as a guest through the KSFacade authorizer, either blocking or wrapped in
 * RxJava Singles. A successful path records guest state in EmaPreferences: the last login is set
 * to an empty string and the guest flag is set. doLoginGuestPurchase tries a purchase-based
 * temporary login first and falls back to doGuestLogin on any failure.
 */
package com.dordezo.sdk.emaui.api;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.sdk.emaui.model.EMAResult;

import io.reactivex.Single;

import org.json.JSONObject;

import app.ui.EmaPreferences;

public class EMAGuestLoginHelper {

    public EMAResult doGuestLogin() throws KSException {
        KSAccountUserInfo userInfo;
        // The company domain from preferences is passed to both the login call and the register
        // call.
        String domain = EmaPreferences.INSTANCE.getCompanyDomain();

        try {
            userInfo = KSFacade.getInstance().getAuthorizer().authorizeWithTemporaryLogin(domain);
        } catch (KSException e) {
            // A 302 response is the one failure that leads to registering a temporary login for
            // the same domain. Any other KSException is rethrown without saving preferences.
            if (e.getResponse().getResponseCode() == 302) {
                userInfo = KSFacade.getInstance().getAuthorizer().registerWithTemporaryLogin(domain, null);
            } else {
                throw e;
            }
        }

        EmaPreferences instance = EmaPreferences.INSTANCE;
        // Preferences are written only after userInfo is obtained. A thrown exception leaves them
        // unchanged.
        instance.saveLastLogin("");
        instance.saveLastLoginType(0);
        instance.saveLoggedInAsGuest(true);

        return new EMAResult(true, 0, false, false, userInfo, true);
    }

    public EMAResult doLoginGuestPurchase(JSONObject params) throws KSException  {
        KSAccountUserInfo userInfo;
        try {
            userInfo = KSFacade.getInstance().getAuthorizer().authorizeWithTemporaryLoginByPurchase(params);
        } catch (KSException ignored) {
            userInfo = null;
        }

        // A null userInfo, whether returned or caused by the caught exception, goes to
        // doGuestLogin. Exceptions from that call reach the caller.
        if (userInfo != null) {
            EMAResult result = new EMAResult(true, 0, false, false, userInfo, true);
            EmaPreferences instance = EmaPreferences.INSTANCE;
            instance.saveLastLogin("");
            // Type and guest flag are read back from the result instead of being written as
            // constants.
            instance.saveLastLoginType(result.getAuthType());
            instance.saveLoggedInAsGuest(result.isGuestLogin());
            return result;
        } else {
            return doGuestLogin();
        }
    }

    public Single<EMAResult> loginGuestAsync() {
        // defer runs the blocking login only on subscription, on the subscribing thread. A
        // KSException thrown inside it reaches the subscriber as onError.
        return Single.defer(() -> Single.just(doGuestLogin()));
    }

    public Single<EMAResult> loginGuestPurchaseAsync(JSONObject params) {
        return Single.defer(() -> Single.just(doLoginGuestPurchase(params)));
    }

}
