/*
 * Tests APIUserService parsers and writes against the stub server, which is reset before each
 * test. Results come back through ApiCalls.call as the callback method name followed by its
 * arguments, and writes are checked in server.data, where members at index 0 and 1 are Alex and
 * Sam.
 */
package prilatia.net.optixapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.api.ApiCalls.call;

import android.content.Context;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.api.APIUserService.*;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.teams.model.Organization;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class APIUserServiceTest {
    private static StubServer server;
    private Context ctx;
    private APIUserService users;

    @BeforeClass
    public static void startBackend() {
        server = StubBackend.start();
    }

    @Before
    public void setUp() {
        server.reset();
        ctx = RuntimeEnvironment.getApplication();
        users = new APIUserService(ctx);
    }

    @Test
    public void searchAndStatusParsers() {
        // The domain search "example.com" matches three users, and the one at index 1 is Okafor.
        List<?> found = (List<?>) call(APIUserService_SearchUsers.class, d -> users.searchUserByEmail("example.com", d))[1];
        assertEquals(3, found.size());
        assertEquals("Okafor", ((User) found.get(1)).lastname);

        UserStatus status = (UserStatus) call(APIUserService_GetUserStatusByEmail.class,
                d -> users.getUserStatusByEmail("jo.lindqvist@example.com", d))[1];
        assertEquals(1203, status.userId);
        assertEquals(0, status.memberStatus);
        assertTrue(status.userTermsOk);
        // Looking up a status also stores that user's member id 8803 in the auth prefs.
        assertEquals(8803, APIAuthService.getMemberId(ctx));
    }

    @Test
    public void memberParserServesMemberOrganizationsAndUpdate() {
        StubBackend.login(ctx, "alex.rivera@example.com", "Prilatia#2024");
        Member member = (Member) call(APIUserService_GetMember.class, users::getMember)[1];
        assertEquals(2, member.organizationArrayList.size());
        // Passing true narrows the list to the one organization Alex manages, out of the member's
        // two.
        List<?> managed = (List<?>) call(APIUserService_GetUserOrganizations.class, d -> users.getUserOrganizations(true, d))[1];
        assertEquals(1, managed.size());
        assertEquals("Northloop Studio", ((Organization) managed.get(0)).name);

        // The returned member and the server record both show status 0.
        member = (Member) call(APIUserService_UpdateMember.class, d -> users.updateMember(8801, 0, 1, -1, d))[1];
        assertEquals(0, member.status);
        assertEquals(0, server.data.getAsJsonArray("members").get(0).getAsJsonObject().get("member_status").getAsInt());
        // Alex is refused with 403 when updating member 8802.
        assertEquals(403, call(APIUserService_UpdateMember.class, d -> users.updateMember(8802, 1, -1, -1, d))[1]);
    }

    @Test
    public void publicUserDetailParser() {
        StubBackend.login(ctx, "alex.rivera@example.com", "Prilatia#2024");
        UserDetail detail = (UserDetail) call(APIUserService_GetPublicUserInvoiceDetail.class,
                d -> users.getPublicUserDetail(1202, d))[1];
        assertEquals("Okafor", detail.surname);
        assertEquals("4", detail.termsVersion);
        assertEquals("1", detail.teams.get(0).admin);
    }

    @Test
    public void callsWithoutPayloadStoreOnTheServer() {
        StubBackend.login(ctx, "sam.okafor@example.com", "Harbor-77");
        // A wrong current password gets 400 and changes nothing.
        assertEquals(400, call(APIUserService_ResetPassword.class, d -> users.resetPassword("x", "y", d))[1]);
        call(APIUserService_ResetPassword.class, d -> users.resetPassword("Harbor-77", "Pier-88", d));
        call(APIUserService_AddFavouriteWorkspace.class, d -> users.addFavouriteWorkspace(12, d));
        call(APIUserService_AgreeTos.class, users::agreeWithTermsAndConditions);
        String sam = server.data.getAsJsonArray("members").get(1).toString();
        // The three calls return no payload, so their effect is checked in Sam's server record.
        assertTrue(sam.contains("\"password\":\"Pier-88\""));
        assertTrue(sam.contains("\"favourites\":[12]"));
        assertTrue(sam.contains("\"terms_version\":\"5\""));

        Object[] out = call(APIUserService_DeleteFavouriteWorkspace.class, d -> users.deleteFavouriteWorkspace(12, d));
        assertEquals("apiUserService_DeleteFavouriteWorkspaceSuccess", out[0]);
        // Deleting the same favourite a second time gets 404.
        out = call(APIUserService_DeleteFavouriteWorkspace.class, d -> users.deleteFavouriteWorkspace(12, d));
        assertEquals(404, out[1]);
    }
}
