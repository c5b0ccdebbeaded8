/*
 * Turns the callback style of the API services into a blocking call that tests can assert on.
 */
package prilatia.net.optixapp.api;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import prilatia.net.optixapp.StubBackend;

/** Runs one API call with a recording callback and waits for its answer: {method name, args...}. */
final class ApiCalls {
    static <T> Object[] call(Class<T> callback, Consumer<T> request) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // A dynamic proxy implements the callback interface and records every method invoked on
        // it; it returns null because the callbacks return nothing.
        T recorder = callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p, m, a) -> {
            // The args array is null for a method with no arguments, so the result then holds only
            // the method name.
            Object[] out = new Object[(a == null ? 0 : a.length) + 1];
            out[0] = m.getName();
            if (a != null) System.arraycopy(a, 0, out, 1, a.length);
            answer.set(out);
            return null;
        }));
        request.accept(recorder);
        // Blocks until a callback fires. If the proxy is called more than once, the last call
        // wins.
        StubBackend.await(() -> answer.get() != null);
        return answer.get();
    }
}
