/*
 * Injectable view of the stored login. Each method forwards to APIAuthService with the
 * application, so it reads the same state as static callers and holds none itself.
 */
package prilatia.net.optixapp.user;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;

/** The stored login, as APIAuthService keeps it. */
public class AuthManager {
    private final PrilatiaApplication app;

    @Inject
    public AuthManager(PrilatiaApplication app) {
        this.app = app;
    }

    public boolean isLoggedIn() {
        return APIAuthService.isLoggedIn(app);
    }

    public int memberId() {
        return APIAuthService.getMemberId(app);
    }

    public User authUser() {
        return APIAuthService.getAuthenticatedUser(app);
    }
}
