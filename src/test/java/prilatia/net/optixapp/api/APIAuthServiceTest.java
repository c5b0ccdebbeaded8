/*
 * Exercises APIAuthService against the stub server: login, logout, stored-user statics, social and
 * SSO parsing, password reset, profile updates, notification settings and verification lookups.
 * The stub server starts once per class and is reset before each test, so the server data and
 * state begin the same way in every test. Most calls go through ApiCalls.call, which blocks until
 * the callback fires and returns an array of the callback method name followed by its arguments.
 * Checks read the auth SharedPreferences directly, or read server.data and server.state to confirm
 * the request reached the server.
 */
package prilatia.net.optixapp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.api.ApiCalls.call;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.api.APIAuthService.*;
import prilatia.net.optixapp.dataModels.NotificationSettingItem.NotificationStatus;
import prilatia.net.optixapp.dataModels.NotificationSettings;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.user.AuthManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class APIAuthServiceTest {
    private static final String EMAIL = "alex.rivera@example.com";
    private static StubServer server;
    private Context ctx;
    private APIAuthService auth;

    @BeforeClass
    public static void startBackend() {
        // Starting the server once keeps the class fast, and the per-test reset in setUp is what
        // stops one test's edits from leaking into the next.
        server = StubBackend.start();
    }

    @Before
    public void setUp() {
        server.reset();
        ctx = RuntimeEnvironment.getApplication();
        auth = new APIAuthService(ctx);
    }

    /**
     * The preferences file where the auth service keeps the auth_* keys that these tests read.
     */
    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("prilatia.net.optixapp.flockmpls", 0);
    }

    @Test
    public void loginStoresTheUserAndAWrongPasswordGetsTheServerMessage() {
        // On failure the array holds the method name, then the status code, then the server's
        // message.
        Object[] bad = call(APIAuthService_Login.class, d -> auth.login(EMAIL, "nope", "", d));
        assertEquals("apiAuthService_LoginFailed", bad[0]);
        assertEquals(401, bad[1]);
        // The message is the server's text passed through unchanged.
        assertEquals("The email or password you entered is incorrect.", bad[2]);
        assertFalse(APIAuthService.isLoggedIn(ctx));

        // On success, index 1 holds the parsed User.
        User user = (User) call(APIAuthService_Login.class, d -> auth.login(EMAIL, "Prilatia#2024", "", d))[1];
        assertEquals(1201, user.userId);
        assertEquals(8801, user.memberId);
        assertEquals("Alex Rivera", user.getFullName());
        assertEquals("Northloop Studio", prefs().getString("auth_company", null));
        assertTrue(APIAuthService.isLoggedIn(ctx));
    }

    @Test
    public void logoutEndsTheSessionSoTheTokenIsRefused() {
        StubBackend.login(ctx, EMAIL, "Prilatia#2024");
        // Logout reports success with a single true argument, and a later authenticated call is
        // refused with 401.
        Object[] out = call(APIAuthService_Logout.class, d -> auth.logout(ctx, d));
        assertArrayEquals(new Object[]{"apiAuthService_LogoutSuccess", true}, out);
        out = call(APIAuthService_GetNotificationSettings.class, auth::getNotificationSettings);
        assertEquals(401, out[1]);
        assertEquals("Unauthorized", out[2]);
    }

    @Test
    public void storedUserStaticsAndAuthManagerReadTheLogin() {
        // AuthManager reads the same stored login as the statics, so it reports logged out before
        // the login and logged in after it.
        AuthManager manager = new AuthManager((PrilatiaApplication) ctx);
        assertFalse(manager.isLoggedIn());
        assertNull(APIAuthService.getAuthenticatedUser(ctx));
        StubBackend.login(ctx, EMAIL, "Prilatia#2024");
        assertTrue(manager.isLoggedIn());
        assertEquals(8801, manager.memberId());
        assertEquals(EMAIL, manager.authUser().email);
        assertEquals(1201, APIAuthService.getUserId(ctx));
        assertEquals(EMAIL, APIAuthService.getCachedEmailAddress(ctx));
        // The setters overwrite fields of the stored user, and reading it back shows the new
        // member id and image paths.
        APIAuthService.setMemberId(ctx, 9);
        APIAuthService.setProfileImage(ctx, "p.png", "x.png");
        User stored = APIAuthService.getAuthenticatedUser(ctx);
        assertEquals(9, stored.memberId);
        assertEquals("p.png", stored.imageLgPath);
        assertEquals("x.png", stored.imageXLgPath);
    }

    @Test
    public void socialAndSsoLoginShareTheLoginParser() {
        // A LinkedIn identity with Alex's email resolves to the same user 1201 as a password
        // login.
        SocialLoginUserInfo info = new SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.LINKEDIN, "li-7", EMAIL,
                "Alex", "Rivera", "", "", "", "");
        User user = (User) call(APIAuthService_Login.class, d -> auth.loginWithSocial(info, d))[1];
        assertEquals(1201, user.userId);

        // A hand-built SSO reply whose name is the string "null" and which has no member id.
        String sso = "{\"response\":{\"user_data\":{\"user_id\":44,\"name\":\"null\",\"surname\":\"Ng\",\"email\":\"n@x.io\","
                + "\"title\":\"\",\"city\":\"\",\"image\":\"\",\"large_image_2x\":\"\",\"xlarge_image\":\"\",\"phone\":\"\","
                + "\"company\":\"\"},\"access_token\":\"sso-token\"},\"status\":{\"code\":200,\"message\":\"OK\"}}";
        user = (User) call(APIAuthService_Login.class, d -> auth.parseSsoLoginResponse(sso, d))[1];
        // The string "null" becomes an empty first name, a missing member id becomes -1, and the
        // token is stored.
        assertEquals("", user.firstname);
        assertEquals(-1, user.memberId);
        assertEquals("sso-token", APIAuthService.getAccessToken(ctx));
    }

    @Test
    public void callsWithoutPayloadReachTheServer() {
        // The reset code does not come back to the client, so the test reads it from the server
        // state.
        call(APIAuthService_SendPasswordResetCode.class, d -> auth.sendPasswordResetCode(EMAIL, d));
        String code = ((Map<?, ?>) server.state.get("auth.resetCodes")).get(EMAIL).toString();
        // A wrong code gets 400; only the emailed code resets the password, and the new password
        // must then work for login.
        Object[] out = call(APIAuthService_ResetPassword.class, d -> auth.resetPassword(EMAIL, "000", "N3w!", d));
        assertEquals(400, out[1]);
        out = call(APIAuthService_ResetPassword.class, d -> auth.resetPassword(EMAIL, code, "N3w!", d));
        assertEquals("apiAuthService_ResetPasswordSuccess", out[0]);
        StubBackend.login(ctx, EMAIL, "N3w!");

        // The update is written both to the local prefs and to the first server member, who is
        // Alex.
        call(APIAuthService_UpdateUserInfo.class, d -> auth.updateUserInfo("Al", "Rivera", "Duluth", "1", "Co", "CTO", d));
        assertEquals("Al", prefs().getString("auth_firstname", null));
        JsonObject member = server.data.getAsJsonArray("members").get(0).getAsJsonObject();
        assertEquals("Duluth", member.get("city").getAsString());
        UserDetail detail = new UserDetail(1201);
        detail.setSkills("Java, Kotlin");
        out = call(APIAuthService_UpdateExtendedProfile.class, d -> auth.updateExtendedUserProfile(detail, d));
        assertEquals("apiAuthService_UpdateExtendedProfileSuccess", out[0]);
        // The skills "Java, Kotlin" are stored on the server as "Java,Kotlin", without the space.
        assertEquals("Java,Kotlin", member.get("skills").getAsString());
    }

    @Test
    public void twoProfileUpdatesInFlightEachGetTheirReply() {
        StubBackend.login(ctx, EMAIL, "Prilatia#2024");
        AtomicInteger succeeded = new AtomicInteger();
        // Shared by both requests, the delegate counts successes only and ignores failures.
        APIAuthService_UpdateUserInfo delegate = new APIAuthService_UpdateUserInfo() {
            @Override
            public void apiAuthService_UpdateUserInfoSuccess() {
                succeeded.incrementAndGet();
            }

            @Override
            public void apiAuthService_UpdateUserInfoFailed(int statusCode, String errorMessage, String errorDetail) {
            }
        };
        // Both updates are sent before either one answers, and each reply has to reach the
        // delegate, so the count reaches 2.
        auth.updateUserInfo("Al", "Rivera", "Duluth", "1", "Co", "CTO", delegate);
        auth.updateUserInfo("Al", "Rivera", "Ely", "1", "Co", "CTO", delegate);
        StubBackend.await(() -> succeeded.get() == 2);
        // The order of completion is not fixed, so the stored city can be either value.
        assertTrue(prefs().getString("auth_city", "").matches("Duluth|Ely"));
    }

    @Test
    public void profilePictureAdminNotificationAndVerificationParsers() {
        StubBackend.login(ctx, EMAIL, "Prilatia#2024");
        // Uploading a 4x4 bitmap stores two server-built paths under files/users/1201.
        call(APIAuthService_SetProfilePic.class, d -> auth.setProfilePic(
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888), d));
        assertEquals(server.apiUrl() + "files/users/1201/picture.png", prefs().getString("auth_imagePath", null));
        assertEquals(server.apiUrl() + "files/users/1201/picture_xlarge.png", prefs().getString("auth_imageXLgPath", null));

        // User 1201 is not an admin and user 1202 is.
        assertEquals(false, call(APIAuthService_GetAdminStatus.class, d -> auth.getAdminStatus("1201", d))[1]);
        assertEquals(true, call(APIAuthService_GetAdminStatus.class, d -> auth.getAdminStatus("1202", d))[1]);

        // Setting 3 is turned ON and setting 1 OFF, which in this data sit at list positions 2 and
        // 0.
        call(APIAuthService_SetNotificationSetting.class, d -> auth.setNotificationSettings(3, NotificationStatus.ON, d));
        call(APIAuthService_SetNotificationSetting.class, d -> auth.setNotificationSettings(1, NotificationStatus.OFF, d));
        NotificationSettings settings = (NotificationSettings) call(APIAuthService_GetNotificationSettings.class,
                auth::getNotificationSettings)[1];
        assertEquals(NotificationStatus.OFF, settings.items.get(0).status);
        assertEquals(NotificationStatus.ON, settings.items.get(2).status);

        UserDetail detail = (UserDetail) call(APIAuthService_GetVerifyEmail.class,
                d -> auth.getUserEmailVerify(EMAIL, "1201", d))[1];
        // A matching email and user id return terms version "5" and three skills, and a mismatched
        // user id gets 400.
        assertEquals("5", detail.termsVersion);
        assertEquals(3, detail.getSkillsAsList().size());
        assertEquals(400, call(APIAuthService_GetVerifyEmail.class, d -> auth.getUserEmailVerify(EMAIL, "1", d))[1]);

        assertEquals(false, call(APIAuthService_GetPhoneVerification.class, auth::getPhoneVerification)[1]);
    }
}
