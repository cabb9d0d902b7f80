// Stand-in for the Zendesk help-desk SDK's help-centre screen (not served): the help centre lives
// on an outside host, so show() starts this blank activity, which loads nothing.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class HelpCenterActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class));
        }
    }
}
