/*
 * Opens a game-server session in three asynchronous steps: a GET to the temporary-credential URL
 * for a token, platform SDK authorization of that token into a verifier, then a GET to the
 * create-session URL with token and verifier whose sessionId goes to the listener. Each HTTP
 * answer passes through Step, which goes on only for a JSON object whose success flag is true. Any
 * other answer, a parse error or a transport failure ends the chain with one listener.onFailure
 * carrying a DialogData.
 */
package jp.obdelor.webqroom.b;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobage.android.Error;
import com.mobage.android.Mobage;

import org.json.JSONException;
import org.json.JSONObject;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.callback.CallbackRegistry.ReauthorizeListener;
import jp.obdelor.webqroom.d.DialogData;

/**
 * Opens a session: a temporary credential from the game server, authorized by the platform, is
 * exchanged for a session id.
 */
public class GameServerSessionManager extends SessionManager {
    /** The code of a failure the server did not describe. */
    public static final int FAILED_CODE = 500;

    private final BaseActivity activity;
    private final String temporaryCredentialUrl;
    private final String createSessionUrl;

    public GameServerSessionManager(final BaseActivity activity, final String temporaryCredentialUrl, final String createSessionUrl) {
        this.activity = activity;
        this.temporaryCredentialUrl = temporaryCredentialUrl;
        this.createSessionUrl = createSessionUrl;
    }

    @Override
    public void reauthorize(final ReauthorizeListener listener) {
        activity.getHttpClient().get(temporaryCredentialUrl, new Step(listener) {
            @Override
            void onAnswer(final JSONObject answer) throws JSONException {
                // getString throws JSONException when token is absent, which Step turns into a
                // failure with FAILED_CODE.
                final String token = answer.getString("token");
                Mobage.authorizeToken(token, new Mobage.OnAuthorizeTokenComplete() {
                    @Override
                    public void onSuccess(final String verifier) {
                        // The token from the first answer goes into the second request together
                        // with the verifier.
                        createSession(token, verifier, listener);
                    }

                    @Override
                    public void onError(final Error error) {
                        // SDK errors keep their own code and description instead of FAILED_CODE.
                        listener.onFailure(new DialogData(error.getCode(), error.getDescription()));
                    }
                });
            }
        });
    }

    private void createSession(final String token, final String verifier, final ReauthorizeListener listener) {
        final RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("verifier", verifier);
        activity.getHttpClient().get(createSessionUrl, params, new Step(listener) {
            @Override
            void onAnswer(final JSONObject answer) throws JSONException {
                // A missing sessionId throws here and reaches the listener as "Bad session
                // response" rather than as a null id.
                listener.onSuccess(answer.getString("sessionId"));
            }
        });
    }

    /**
     * One request: a successful JSON answer goes on, anything else fails the listener.
     */
    private abstract static class Step extends AsyncHttpResponseHandler {
        private final ReauthorizeListener listener;

        Step(final ReauthorizeListener listener) {
            this.listener = listener;
        }

        abstract void onAnswer(JSONObject answer) throws JSONException;

        @Override
        public void onSuccess(final String response) {
            try {
                final JSONObject answer = new JSONObject(response);
                // optBoolean gives false when the field is absent or not a boolean, so such an
                // answer fails.
                if (answer.optBoolean("success")) {
                    onAnswer(answer);
                } else {
                    // Without errorCode the code falls back to FAILED_CODE.
                    listener.onFailure(new DialogData(answer.optInt("errorCode", FAILED_CODE),
                            answer.optString("errorMessage")));
                }
            } catch (JSONException e) {
                // Catches both an unparseable response and a JSONException thrown from onAnswer.
                listener.onFailure(new DialogData(FAILED_CODE, "Bad session response", e));
            }
        }

        @Override
        public void onFailure(final Throwable error, final String response) {
            // The response body is not reported; only the fixed message and the cause reach the
            // listener.
            listener.onFailure(new DialogData(FAILED_CODE, "Session request failed", error));
        }
    }
}
