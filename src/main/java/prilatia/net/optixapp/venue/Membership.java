/*
 * Reads a venue's membership settings from a JSON object into final fields, mostly integer flags
 * where 1 means on, plus a resource version string and a private network flag.
 */
package prilatia.net.optixapp.venue;

import org.json.JSONObject;

import java.io.Serializable;

/** The venue's membership settings: feature flags (1 = on), specialities and versions. */
public class Membership implements Serializable {
    /**
     * optInt gives 0 when a key is missing or cannot be read as a number, so each of these flags
     * is off unless the server sends it.
     */
    public final int locationServices, enableOrganizations, enablePlans, enableBookings, roomReservations,
            deskReservations, enableProducts, enableResourceAssignments, enableIssues, enableScheduler,
            enableBookingNames, enableCheckins, enableUserPosts, enablePostComments, enableSkipRequired,
            enablePlanSubscriptions, enableFeed, enableDirectory, enableHelpCenter;
    /**
     * These flags are read the same way and default to 0, with memberTracking set apart below.
     */
    public final int disablePayments, requirePaymentMethod, requireAutopayments, socialLogin, requestMembership,
            requireMemberPlan, enableMemberSubscribe, enableCheckinsCancel, memberTracking;
    /**
     * optString gives an empty string, not null, when the key is missing.
     */
    public final String resourceVersion;
    /**
     * Kept private and exposed only through isNetwork, which tests for the exact value 1.
     */
    private final int network;

    public Membership(JSONObject json) {
        locationServices = json.optInt("location_services");
        enableOrganizations = json.optInt("enable_organizations");
        enablePlans = json.optInt("enable_plans");
        enableBookings = json.optInt("enable_bookings");
        roomReservations = json.optInt("room_reservations");
        deskReservations = json.optInt("desk_reservations");
        enableProducts = json.optInt("enable_products");
        enableResourceAssignments = json.optInt("enable_resource_assignments");
        enableIssues = json.optInt("enable_issues");
        enableScheduler = json.optInt("enable_scheduler");
        enableBookingNames = json.optInt("enable_booking_names");
        enableCheckins = json.optInt("enable_checkins");
        enableUserPosts = json.optInt("enable_user_posts");
        enablePostComments = json.optInt("enable_post_comments");
        enableSkipRequired = json.optInt("enable_skip_required");
        enablePlanSubscriptions = json.optInt("enable_plan_subscriptions");
        enableFeed = json.optInt("enable_feed");
        enableDirectory = json.optInt("enable_directory");
        enableHelpCenter = json.optInt("enable_help_center");
        disablePayments = json.optInt("disable_payments");
        requirePaymentMethod = json.optInt("require_payment_method");
        requireAutopayments = json.optInt("require_autopayments");
        socialLogin = json.optInt("social_login");
        requestMembership = json.optInt("request_membership");
        requireMemberPlan = json.optInt("require_member_plan");
        enableMemberSubscribe = json.optInt("enable_member_subscribe");
        enableCheckinsCancel = json.optInt("enable_checkins_cancel");
        // memberTracking is the only flag here that defaults to 1, so a missing key leaves it on.
        memberTracking = json.optInt("member_tracking", 1);
        resourceVersion = json.optString("resource_version");
        network = json.optInt("is_network");
    }

    public boolean isNetwork() {
        // Any other value, such as 0 from a missing key or 2, counts as not a network.
        return network == 1;
    }
}
