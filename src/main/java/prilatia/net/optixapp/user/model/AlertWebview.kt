package prilatia.net.optixapp.user.model

/**
 * A web page the server asks the app to show instead of the standard upgrade screen.
 */
class AlertWebview(val url: String, val title: String)
