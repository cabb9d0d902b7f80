// Stand-in for the Google sign-in library's browser (code flow) provider; Google cannot be reached
// here, so no result signs in: -1 reports a cancel, any other a failure.
package provider;

public class StandaloneAuthProvider extends AuthProvider {

    public void sendResult(int resultCode, String authCode) {
        if (callback != null) {
            callback.onFail(resultCode == -1);
        }
    }
}
