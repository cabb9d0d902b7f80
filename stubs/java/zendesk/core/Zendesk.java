// Stand-in for the Zendesk help-desk SDK (not served): the help desk lives on an outside host, so
// init and setIdentity contact nothing.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
    }

    public void setIdentity(Identity identity) {
    }
}
