package app.auth.internal;

/**
 * Sign-in callbacks that ignore the response.
 */
public class DefaultSignInCallbacks extends SignInCallbacksStub {
    /**
     * Override to act on the response; this default does nothing with it.
     */
    @Override
    public void onSignInResponse(AuthResultResponse authResultResponse) {
    }
}
