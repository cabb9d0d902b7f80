// Stand-in support for the social sign-in delegates (Facebook, Google): each attempt is started by
// cleanLastResponse and answered later by the provider stand-in; the sign-in SDK waits for that
// answer on its background thread through getLastResponse.
package app.social;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthDelegate;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social.KSSocialAuthResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AwaitedSocialAuthDelegate implements KSSocialAuthDelegate {

    private volatile KSSocialAuthResponse lastResponse;
    private volatile CountDownLatch answered = new CountDownLatch(0);

    /** Forgets the last answer and opens a new attempt; the attempt ends with answer(). */
    protected CountDownLatch beginAttempt() {
        lastResponse = null;
        return answered = new CountDownLatch(1);
    }

    /** Ends the given attempt, signed in with the response or cancelled with null. */
    protected void answer(CountDownLatch attempt, KSSocialAuthResponse response) {
        if (response != null) {
            lastResponse = response;
        }
        attempt.countDown();
    }

    @Override
    public String getUserLogin() {
        return lastResponse == null ? null : lastResponse.getUserEmail();
    }

    /** Waits (on the caller's background thread) for the attempt under way to answer. */
    @Override
    public KSSocialAuthResponse getLastResponse() {
        try {
            answered.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lastResponse;
    }

    @Override
    public void logout() {
        lastResponse = null;
        signOut();
    }

    /** Signs out of the social provider. */
    protected abstract void signOut();
}
