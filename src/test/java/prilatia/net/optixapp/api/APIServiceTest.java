/*
 * Tests the low-level APIService: asynchronous delivery, error routing, parsing failures and
 * cancellation. Recorder captures whichever callback fires as a code-and-payload array, and await
 * polls the stub backend until an answer exists. The assertNull checks made right after a call
 * show that answers are never delivered on the calling stack.
 */
package prilatia.net.optixapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import prilatia.net.optixapp.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * A success is stored as {200, json} and an error as {code, message}; a later callback
     * overwrites an earlier one.
     */
    private static class Recorder implements APIResponse {
        final AtomicReference<Object[]> answer = new AtomicReference<>();

        @Override
        public void apiResponse(JSONObject json, String key) {
            answer.set(new Object[]{200, json});
        }

        @Override
        public void apiError(int code, String message, String detail, String key) {
            answer.set(new Object[]{code, message});
        }

        Object[] await() {
            StubBackend.await(() -> answer.get() != null);
            return answer.get();
        }
    }

    @Test
    public void answersArriveLaterAndErrorsAreRouted() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        APIService api = APIService.getInstance(ctx);
        Recorder r = new Recorder();
        // The reply is not there yet straight after the call, and the email filter "sam." matches
        // one user.
        api.requestJson(APIService.HttpMethod.GET, "users/?scope=basic", Collections.singletonMap("email", "sam."), r, ctx);
        assertNull(r.answer.get());
        assertEquals(1, ((JSONObject) r.await()[1]).getJSONArray("response").length());

        r = new Recorder();
        // An unknown path is routed to apiError with the HTTP status 404.
        api.requestJson(APIService.HttpMethod.POST, "no/such/path/", null, r, ctx);
        assertEquals(404, r.await()[0]);
        r = new Recorder();
        // A body whose status is 403 goes to apiError even though the transport succeeded, and it
        // is also delivered later.
        api.handleJsonResult("{\"response\":null,\"status\":{\"code\":403,\"message\":\"Forbidden\"}}", r);
        assertNull(r.answer.get());
        assertEquals("Forbidden", r.await()[1]);
        r = new Recorder();
        // A body that cannot be parsed gives code -10.
        api.handleJsonResult("<html>", r);
        assertEquals(-10, r.await()[0]);

        // An SSO reply without user_data also fails with -10 through the login callback.
        Object[] out = ApiCalls.call(APIAuthService.APIAuthService_Login.class, d -> new APIAuthService(ctx)
                .parseSsoLoginResponse("{\"response\":{\"access_token\":\"t\"}}", d));
        assertEquals(-10, out[1]);
    }

    @Test
    public void cancelledRequestsAreNeverAnswered() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A separate ContextWrapper acts as the cancellation key, so cancelling it leaves requests
        // tagged with the application context running.
        Context screen = new ContextWrapper(ctx);
        APIService api = APIService.getInstance(ctx);
        Recorder dropped = new Recorder();
        Recorder kept = new Recorder();
        api.requestJson(APIService.HttpMethod.GET, "users/", Collections.singletonMap("email", "alex"), dropped, screen);
        api.requestJson(APIService.HttpMethod.GET, "users/", Collections.singletonMap("email", "jo"), kept, ctx);
        api.cancelAllRequestsFromContext(screen);
        Recorder single = new Recorder();
        // cancelRequest takes the handle that requestJson returns.
        api.cancelRequest(api.requestJson(APIService.HttpMethod.GET, "users/", null, single, ctx));
        kept.await();
        // One more wait lets any late delivery run before the null checks.
        StubBackend.await(() -> true);
        assertNull(dropped.answer.get());
        assertNull(single.answer.get());
    }
}
