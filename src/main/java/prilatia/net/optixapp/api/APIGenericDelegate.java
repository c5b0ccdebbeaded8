package prilatia.net.optixapp.api;

/** Marker for the callback interfaces that CallerItem carries. */
public interface APIGenericDelegate {
}
