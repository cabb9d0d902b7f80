// Stand-in for the Zendesk help-desk SDK's help-centre screen (not served): the help centre lives
// on an outside host, so show() opens nothing.
package zendesk.support.guide;

import android.content.Context;

public class HelpCenterActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(Context context) {
        }
    }
}
