package prilatia.net.optixapp.services;

import android.content.Context;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.UserStatus;

/**
 * Looks up the logged-in member's status at the selected venue; the lookup stores the member id
 * the server gives, so later member calls use the current membership.
 */
public final class MemberStatusService {
    private MemberStatusService() {
    }

    public static void start(Context context) {
        String email = APIAuthService.getCachedEmailAddress(context);
        if (email == null) {
            return;
        }
        new APIUserService(context.getApplicationContext()).getUserStatusByEmail(email, new APIUserService.APIUserService_GetUserStatusByEmail() {
            @Override
            public void apiUserService_GetUserStatusByEmailSuccess(UserStatus userStatus) {
            }

            @Override
            public void apiUserService_GetUserStatusByEmailFailed(int responseCode, String responseLabel, String responseMessage) {
            }
        });
    }
}
