// Stand-in for the sign-in SDK's social sign-in delegate interface (Facebook, Google): the
// authorizer signs in as the account of its last response (none: the user cancelled).
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social;

public interface KSSocialAuthDelegate {

    /** Forgets the provider's last answer before a new attempt. */
    void cleanLastResponse();

    /** The login (email) the provider gave, or null. */
    String getUserLogin();

    /** The provider's last answer, or null. */
    KSSocialAuthResponse getLastResponse();

    void logout();
}
