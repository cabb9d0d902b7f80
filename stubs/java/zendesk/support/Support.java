// Stand-in for the Zendesk help-desk SDK's support module (not served): init contacts nothing.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    public void init(Zendesk zendesk) {
    }
}
