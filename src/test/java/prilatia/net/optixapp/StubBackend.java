/*
 * Test helper around StubServer. start creates the server once per class loader and points the API
 * and GraphQL system properties at it. await drives the main looper until a condition holds. login
 * runs a real login through APIAuthService against the stub. Tests call start in their setup,
 * before they build any activity.
 */
package prilatia.net.optixapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import stubserver.StubServer;

/** Starts the stub backend once per class loader and points the app at it. */
public final class StubBackend {
    private static StubServer server;

    private StubBackend() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Another sandbox's class loader may have started its own server since.
        System.setProperty("prilatia.api_path", server.apiUrl());
        System.setProperty("prilatia.graphql_path", server.graphqlUrl());
        // This runs on every call, so each test that calls start in its setup begins with a reset
        // server.
        server.reset();
        return server;
    }

    public static void await(BooleanSupplier condition) {
        // The limit is ten seconds, polled every 20 ms; one more idle after success runs any work
        // that the last poll posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static User login(Context context, String email, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        new APIAuthService(context).login(email, password, "", new APIAuthService.APIAuthService_Login() {
            @Override
            public void apiAuthService_LoginSuccess(User user) {
                result.set(user);
            }

            @Override
            public void apiAuthService_LoginFailed(int statusCode, String errorMessage, String errorDetail) {
                // A message, not a User, marks failure, and the check below turns it into an
                // AssertionError.
                result.set(errorMessage);
            }
        });
        await(() -> result.get() != null);
        if (!(result.get() instanceof User)) {
            throw new AssertionError("login failed: " + result.get());
        }
        return (User) result.get();
    }
}
