/*
 * Holds a request tag with its calling delegate in final fields that are readable only inside the
 * api package.
 */
package prilatia.net.optixapp.api;

public class CallerItem {
    final String requestTag;
    final APIGenericDelegate caller;

    public CallerItem(String requestTag, APIGenericDelegate caller) {
        this.requestTag = requestTag;
        this.caller = caller;
    }
}
