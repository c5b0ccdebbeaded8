/*
 * Sends user and member requests to the API through the shared APIService and routes each reply to
 * a typed callback interface. Each request method builds a parameter map and calls requestJson
 * with this object as the response handler. It then stores the returned tag in
 * APIService.requestCallers, paired with a CallerItem that holds an operation name and the caller.
 * When the reply arrives, apiResponse or apiError looks up that entry, branches on the operation
 * name, parses the JSON "response" into model objects and calls the matching success or failed
 * method, then removes the entry. cancelRequestTag drops both the request and its entry, so no
 * callback follows. The venue id from VenueManager and the member id stored through APIAuthService
 * feed several of the requests and parsed results.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/** Provides access to the Optix API Web Service for user-related requests */
public class APIUserService implements APIResponse{
    /**
     * Used to reach the APIService singleton, the member id held by APIAuthService, and the shared
     * preferences written in updateMember.
     */
    private final Context context;
    /**
     * Supplies the venue id, which is read when getUserStatusByEmail and updateMember build their
     * parameters and again when replies are turned into Member objects.
     */
    private final VenueManager venueManager;

    public APIUserService(Context context) {
        this.context = context;
        // The manager is fetched once at construction and reused by every request and response
        // handler in this class.
        venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#searchUserByEmail(String, APIUserService_SearchUsers)} for receiving the asynchronous response.
     */
    public interface APIUserService_SearchUsers extends APIGenericDelegate {
        /**
         * receives a collection of type {@link User}.
         */
        void apiUserService_SearchUsersSuccess(ArrayList<User> usersList);
        /**
         * Failed methods across these interfaces receive whatever apiError is given, including
         * code -10 with label "Parse Result Error" when a reply body can't be parsed.
         */
        void apiUserService_SearchUsersFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * Receives the same User list format as the users search, because apiResponse parses both
     * operation names in one shared branch.
     */
    public interface APIUserService_SearchMembers extends APIGenericDelegate {
        /**
         * receives a collection of type {@link User}.
         */
        void apiUserService_SearchMembersSuccess(ArrayList<User> usersList);
        void apiUserService_SearchMembersFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#getUserStatusByEmail(String, APIUserService_GetUserStatusByEmail)} for receiving the asynchronous response.
     */
    public interface APIUserService_GetUserStatusByEmail extends APIGenericDelegate {
        /**
         * receives the {@link UserStatus} of the looked up user.
         */
        void apiUserService_GetUserStatusByEmailSuccess(UserStatus userStatus);

        /**
         * Also reached with -10 when the reply has no response object, because getJSONObject
         * throws and the catch reports it.
         */
        void apiUserService_GetUserStatusByEmailFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#getUserOrganizations(boolean, APIUserService_GetUserOrganizations)} for receiving the asynchronous response.
     */
    public interface APIUserService_GetUserOrganizations extends APIGenericDelegate {
        /**
         * The list holds either every organization of the current member or only those whose admin
         * field is "1", depending on the onlyAdmin flag given to getUserOrganizations.
         */
        void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> organizations);

        void apiUserService_GetUserOrganizationsFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    public interface APIUserService_GetUserInvoices extends APIGenericDelegate {
        /**
         * The list arrives sorted by due timestamp, latest first, and the type says whether it
         * came from the member or the organization invoice operation name.
         */
        void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> invoices, InvoiceType type);


        /**
         * One failed method serves both invoice kinds and carries no InvoiceType, so the caller
         * can't tell from its arguments which kind failed.
         */
        void apiUserService_GetUserInvoicesFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }


   /**
    * apiResponse and apiError dispatch to this interface when the operation name is
    * getUserInvoiceDetail.
    */
   public interface APIUserService_GetUserInvoiceDetail extends APIGenericDelegate {
        void apiUserService_GetUserInvoiceDetailSuccess(DetailInvoice invoice);

        void apiUserService_GetUserInvoiceDetailFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#getPublicUserDetail(int, APIUserService_GetPublicUserInvoiceDetail)} for receiving the asynchronous response.
     */
    public interface APIUserService_GetPublicUserInvoiceDetail extends APIGenericDelegate {
        /**
         * A UserDetail arrives here only when parseUserDetail returns non-null; a null result is
         * reported through the failed method with code -10.
         */
        void apiUserService_GetPublicUserInvoiceDetailSuccess(UserDetail userDetail);

        void apiUserService_GetPublicUserInvoiceDetailFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#resetPassword(String, String, APIUserService_ResetPassword)} for receiving the asynchronous response.
     */
    public interface APIUserService_ResetPassword extends APIGenericDelegate {
        /**
         * Called with no data once the password change reply is handled; the reply body is not
         * read.
         */
        void apiUserService_ResetPasswordSuccess();

        void apiUserService_ResetPasswordFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#getMember(APIUserService_GetMember)} for receiving the asynchronous response.
     */
    public interface APIUserService_GetMember extends APIGenericDelegate {
        /**
         * The Member is built from the reply's response object together with the venue id current
         * when the reply is handled.
         */
        void apiUserService_GetMemberSuccess(Member member);

        void apiUserService_GetMemberFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#updateMember(int, int, int, int, APIUserService_UpdateMember)} for receiving the asynchronous response.
     */
    public interface APIUserService_UpdateMember extends APIGenericDelegate {
        /**
         * The Member passed here is parsed from the update reply, not assembled from the values
         * that were sent.
         */
        void apiUserService_UpdateMemberSuccess(Member member);

        void apiUserService_UpdateMemberFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    public interface APIUserService_GetMemberPlanList extends APIGenericDelegate {
        /**
         * The list is empty when the reply has no plans array or an empty one; that case still
         * counts as success.
         */
        void apiUserService_GetMemberPlanListSuccess(ArrayList<MemberPlan> picklistPlans);

        void apiUserService_GetMemberPlanListFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * apiResponse and apiError dispatch to this interface when the operation name is
     * getMemberPlanPrice.
     */
    public interface APIUserService_GetMemberPlanPrice extends APIGenericDelegate {
        void apiUserService_GetMemberPlanPriceSuccess(Invoice invoice);

        void apiUserService_GetMemberPlanPriceFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    public interface APIUserService_AcceptPlan extends APIGenericDelegate {
        /**
         * Success carries no data; the accept reply body is not read.
         */
        void apiUserService_AcceptPlanSuccess();

        void apiUserService_AcceptPlanFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    public interface APIUserService_DeclinePlan extends APIGenericDelegate {
        /**
         * Success carries no data; the decline reply body is not read.
         */
        void apiUserService_DeclinePlanSuccess();

        void apiUserService_DeclinePlanFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }
    
    public interface APIUserService_SubscribeToPlan extends APIGenericDelegate {
        /**
         * The invoice is null when the reply's invoice field is missing or JSON null; other parse
         * problems go to the failed method with -10.
         */
        void apiUserService_SubscribeToPlanSuccess(Invoice invoice);

        void apiUserService_SubscribeToPlanFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    public interface APIUserService_ActivatePlan extends APIGenericDelegate {
        /**
         * apiResponse passes true for every reply routed to this operation name; no field of the
         * reply decides the value.
         */
        void apiUserService_ActivatePlanSuccess(Boolean activationResult);

        void apiUserService_ActivatePlanFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }


    /**
     * An instance of this class needs to be registered in {@link APIUserService#addFavouriteWorkspace(int, APIUserService_AddFavouriteWorkspace)} for receiving the asynchronous response.
     */
    public interface APIUserService_AddFavouriteWorkspace extends APIGenericDelegate {
        /**
         * Success carries no data; the reply body is not read.
         */
        void apiUserService_AddFavouriteWorkspaceSuccess();
        void apiUserService_AddFavouriteWorkspaceFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }
    /**
     * An instance of this class needs to be registered in {@link APIUserService#deleteFavouriteWorkspace(int, APIUserService_DeleteFavouriteWorkspace)} for receiving the asynchronous response.
     */
    public interface APIUserService_DeleteFavouriteWorkspace extends APIGenericDelegate {
        /**
         * Success carries no data; the reply body is not read.
         */
        void apiUserService_DeleteFavouriteWorkspaceSuccess();
        void apiUserService_DeleteFavouriteWorkspaceFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    /**
     * An instance of this class needs to be registered in {@link APIUserService#agreeWithTermsAndConditions(APIUserService_AgreeTos)} for receiving the asynchronous response.
     */
    public interface APIUserService_AgreeTos extends APIGenericDelegate {
        void apiUserService_AgreeTosSuccess();
        /**
         * Receives apiError's code, label and message when the operation name is agreeTos.
         */
        void apiUserService_AgreeTosFailed(int ResponseCode, String ResponseLabel, String ResponseMessage);
    }

    private String currentSearchMembersRequestTag;                              //current search users api request tag

    /** ############################################## Requests to API Server ##############################################  **/

    /**
     * This method retrieves some data of the BAM users that matches the search {@code EMAIL} among all the BAM users
     *
     * @param email                 search e-mail - mandatory
     */
    public void searchUserByEmail(String email, APIUserService_SearchUsers caller){
        Map<String, Object> params = new HashMap<>();
        // The email is the only filter; the GET goes to the users endpoint with this single
        // parameter.
        params.put("email", email);

        // requestJson is given this object as handler and returns the tag that later identifies
        // the reply in apiResponse or apiError.
        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/", params, this, context);
        // "searchUsers" is the operation name the handlers match on; it shares its parsing branch
        // with "searchMembers".
        CallerItem item = new CallerItem("searchUsers", caller);
        // Without this entry, apiResponse and apiError find nothing for the tag and return without
        // calling the caller.
        APIService.requestCallers.put(tag, item);
    }

    /** POST - This method return the current status of the user and of the member on this venue/space */
    public void getUserStatusByEmail(String email, APIUserService_GetUserStatusByEmail caller) {
        Map<String, Object> params = new HashMap<>();
        // The venue id is read at call time and sent as a string.
        String venueId = String.valueOf(venueManager.getVenueId());
        params.put("email", email);
        params.put("venue_id", venueId);

        // The success branch for this POST also stores the returned member id, which getMember and
        // getUserOrganizations later read through APIAuthService.getMemberId.
        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/mobile/lookup/", params, this, context);
        CallerItem item = new CallerItem("getUserStatusByEmail", caller);
        APIService.requestCallers.put(tag, item);
    }

    /**
     * GET - (Member) /members/get/:id/ -> Returns detailed information on the specified (per member) user
     * @param onlyAdmin true to return only the organizations the member administers
     * @param caller
     */
    public String getUserOrganizations(boolean onlyAdmin, APIUserService_GetUserOrganizations caller) {
        // The member id is read at call time; getUserStatusByEmail's success handler is one place
        // in this class that stores it. For example, a stored id of 42 gives the path
        // "members/get/42/".
        String memberApi = "members/get/:id/".replace(":id", String.valueOf(APIAuthService.getMemberId(context)));
        Map<String, Object> params = new HashMap<>();
        // Same scope as getMember, so both ask for the same member data and differ only in how
        // apiResponse turns the reply into callbacks.
        params.put("scope", "membership_status,member_plans,organizations,plan_usage");

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, memberApi, params, this, context);
        // onlyAdmin only picks the operation name; that name alone decides in apiResponse whether
        // organizations are filtered by their admin field.
        CallerItem item = (onlyAdmin) ? new CallerItem("getManagedUserOrganizations", caller) : new CallerItem("getUserOrganizations", caller);
        APIService.requestCallers.put(tag, item);

        // The tag is returned so the caller can later pass it to cancelRequestTag.
        return tag;
    }

    /** Called to cancel the given tag request and drop its callback
     * @param requestTag
     */

    public void cancelRequestTag(String requestTag) {
        // A null tag is ignored, so a caller can pass a tag field it never filled.
        if(requestTag != null) {
            APIService.getInstance(context).cancelRequest(requestTag);
            // Removing the entry as well means a reply or error that still arrives for this tag
            // finds no CallerItem and is dropped by both handlers.
            APIService.requestCallers.remove(requestTag);
        }
    }

    /**
     * GET - (Member) /users/get/:id/
     *
     * @param memberId
     * @param caller
     */
    public void getPublicUserDetail(int memberId, APIUserService_GetPublicUserInvoiceDetail caller) {
        // The scope travels in the path and params is null; for example memberId 7 gives
        // "users/get/7/?scope=full,organizations".
        String memberApi = "users/get/" + memberId + "/?scope=full,organizations";

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, memberApi, null, this, context);
        // The reply for this name goes through parseUserDetail; a null result from it becomes a
        // -10 error instead of a success.
        CallerItem item = new CallerItem("getPublicUserDetail", caller);
        APIService.requestCallers.put(tag, item);
    }

    /**
     * POST - /users/password/change/ -> Changes the password of the current user
     */
    public void resetPassword(String password, String newPassword, APIUserService_ResetPassword caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        // The current password is sent alongside the new one in the same POST body.
        params.put("new_password", newPassword);

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/password/change/", params, this, context);
        // The operation name "resetUserPassword" differs from the method name; both handlers
        // branch on this string.
        CallerItem item = new CallerItem("resetUserPassword", caller);
        APIService.requestCallers.put(tag, item);
    }

    /**
     * GET - (Member) /members/get/:id/ -> Returns the current member
     */
    public String getMember(APIUserService_GetMember caller) {
        // Builds the path the same way as getUserOrganizations; a stored member id of 42 gives
        // "members/get/42/".
        String memberApi = "members/get/:id/".replace(":id", String.valueOf(APIAuthService.getMemberId(context)));
        Map<String, Object> params = new HashMap<>();
        params.put("scope", "membership_status,member_plans,organizations,plan_usage");

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, memberApi, params, this, context);
        // The "getMember" branch hands over the whole Member without filtering its organizations.
        CallerItem item = new CallerItem("getMember", caller);
        APIService.requestCallers.put(tag, item);

        // Returned so the request can be cancelled through cancelRequestTag.
        return tag;
    }

    /**
     * POST - /members/update -> Updates the member; values below 0 are left out of the request
     */
    public void updateMember(int memberId, int status, int anonymousTracking, int listOnDirectory, APIUserService_UpdateMember caller) {
        Map<String, Object> params = new HashMap<>();
        // member_id comes from the argument here, not from APIAuthService as in getMember, and is
        // sent as an int.
        params.put("member_id", memberId);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        // Any value of -1 or below leaves its field out, while 0 is sent; for example (5, -1, 1,
        // 0) sends member_id 5, venue_id, anonymous 1 and list_on_directory 0, with no status.
        if (status > -1) {
            params.put("status", status);
        }
        if (anonymousTracking > -1) {
            params.put("anonymous", anonymousTracking);
            // The preference is written before the request goes out and apiError leaves it as
            // written; anonymous 1 stores false for auth_anonymity, and 0 or any other
            // non-negative value stores true.
            SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).edit();
            editor.putBoolean("auth_anonymity", anonymousTracking != 1);
            // apply writes to disk in the background, but the new value is visible at once to
            // later reads of these preferences in this process.
            editor.apply();
        }
        if (listOnDirectory > -1) {
            params.put("list_on_directory", listOnDirectory);
        }

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/update", params, this, context);
        CallerItem item = new CallerItem("updateMember", caller);
        APIService.requestCallers.put(tag, item);
    }

    /** POST - /users/favourites/add/ */
    public void addFavouriteWorkspace(int wsId, APIUserService_AddFavouriteWorkspace caller) {
        Map<String, Object> params = new HashMap<>();
        // The workspace id is sent as a string.
        params.put("ws_id", String.valueOf(wsId));

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/favourites/add/", params, this, context);
        // The handlers match "addFavouriteWorkspace"; on success the reply body is not read.
        CallerItem item = new CallerItem("addFavouriteWorkspace", caller);
        APIService.requestCallers.put(tag, item);
    }

    /** POST - /users/favourites/delete/ */
    public void deleteFavouriteWorkspace(int wsId, APIUserService_DeleteFavouriteWorkspace caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("ws_id", String.valueOf(wsId));

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/favourites/delete/", params, this, context);
        // The handlers match "deleteFavouriteWorkspace"; on success the reply body is not read.
        CallerItem item = new CallerItem("deleteFavouriteWorkspace", caller);
        APIService.requestCallers.put(tag, item);
    }

    /** POST - /users/agreeTOS/ */
    public void agreeWithTermsAndConditions(APIUserService_AgreeTos caller) {
        Map<String, Object> params = new HashMap<>();
        // The source is "Android-" followed by the app's version name from BuildConfig.
        params.put("source", "Android-" + BuildConfig.VERSION_NAME);

        String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/agreeTOS/", params, this, context);
        // The handlers match the short name "agreeTos".
        CallerItem item = new CallerItem("agreeTos", caller);
        APIService.requestCallers.put(tag, item);
    }


    /** ############################################## Incoming Responses from API Server ##############################################  **/

    /**
     * This method parses API server responses and calls users callBacks
     *
     * @param apiResponse JSON body returned by the API
     * @param requestTag  request tag for finding user calling this
     */
    @Override
    public void apiResponse(JSONObject apiResponse, String requestTag) {
        // An unknown or cancelled tag returns here before any parsing, so no callback runs and
        // nothing is removed.
        CallerItem callerItem = APIService.requestCallers.get(requestTag);
        if (callerItem == null) return;
        // From here on every branch compares the operation name stored in the CallerItem, not the
        // request tag itself.
        String tag = callerItem.requestTag;
        try {
            // compareTo returning 0 means exact string equality, so the names must match in case
            // and spelling.
            if (tag.compareTo("searchMembers") == 0 || tag.compareTo("searchUsers") == 0) {
                ArrayList<User> userList = new ArrayList<>();
                // A response that is present but not an array leaves the list empty and still
                // reports success; a missing response makes get throw, and the catch reports -10.
                if (apiResponse.get("response") instanceof JSONArray) {
                    JSONArray response = apiResponse.getJSONArray("response");
                    for (int i = 0; i < response.length(); i++) {   //get the searchPick_list
                        JSONObject picklistJSON = response.getJSONObject(i);

                        // getInt throws when an entry lacks a numeric user_id, which ends the
                        // whole branch in the catch, so one bad entry fails the entire search with
                        // -10 instead of skipping that user.
                        User user = new User(picklistJSON.getInt("user_id"));
                        // optString yields the text "null" for a JSON null, so this check turns it
                        // into an empty name; only name and surname get this check in this loop.
                        user.firstname = picklistJSON.optString("name");
                        if(user.firstname.compareTo("null") == 0)
                            user.firstname = "";
                        user.lastname= picklistJSON.optString("surname");
                        if(user.lastname.compareTo("null") == 0)
                            user.lastname = "";
                        user.email = picklistJSON.optString("email");
                        user.title = picklistJSON.optString("title");
                        user.city = picklistJSON.optString("city");
                        user.imagePath = picklistJSON.optString("image");
                        user.imageLgPath = picklistJSON.optString("large_image");
                        // optInt gives 0 when status is missing or not a number.
                        user.status = picklistJSON.optInt("status");

                        userList.add(user);
                    }
                }
                // The list is dispatched by name: "searchMembers" goes to the members interface,
                // and anything else reaching this branch goes to the users interface.
                if (tag.compareTo("searchMembers") == 0) {  //caller was searchMembers
                    ((APIUserService_SearchMembers) callerItem.caller).apiUserService_SearchMembersSuccess(userList);
                } else {                                    //caller was searchUsers
                    ((APIUserService_SearchUsers) callerItem.caller).apiUserService_SearchUsersSuccess(userList);
                }
            } else if (tag.compareTo("getUserStatusByEmail") == 0) {
                APIUserService_GetUserStatusByEmail caller = ((APIUserService_GetUserStatusByEmail) callerItem.caller);
                UserStatus userStatus = new UserStatus();

                // getJSONObject throws when response is missing or not an object, and the catch
                // reports it as -10.
                JSONObject response = apiResponse.getJSONObject("response");
                // -1 marks each id or status absent from the reply, and userTermsOk defaults to
                // false.
                userStatus.userId  = response.optInt("user_account", -1);
                userStatus.memberId   = response.optInt("member_account", -1);
                userStatus.userStatus = response.optInt("user_status", -1);
                userStatus.memberStatus = response.optInt("member_status", -1);
                userStatus.userTermsOk = response.optBoolean("user_terms_ok", false);

                // The member id is stored before the callback runs, so code started from the
                // callback can already read it; a missing member_account stores -1.
                APIAuthService.setMemberId(context, userStatus.memberId);

                caller.apiUserService_GetUserStatusByEmailSuccess(userStatus);
            }
            else if(tag.compareTo("addUserFavourites") == 0 || tag.compareTo("deleteUserFavourites") == 0)
            {
                //nothing to report on success
            }
            else if (tag.compareTo("getUserOrganizationInvoice") == 0 || tag.compareTo("getUserMemberInvoice") == 0) {
                ArrayList<Invoice> invoiceList = new ArrayList<>();
                JSONObject responseJSON = apiResponse.getJSONObject("response");
                // getJSONArray throws when the invoices array is missing, which the catch reports
                // as -10.
                JSONArray invoicesJSON = responseJSON.getJSONArray("invoices");
                for (int i = 0; i < invoicesJSON.length(); i++) {
                    JSONObject invoiceJSON = invoicesJSON.getJSONObject(i);
                    invoiceList.add(new Invoice(invoiceJSON));
                }

                //sort the list by due date and push it to the client
                Collections.sort(invoiceList, new Comparator<Invoice>() {
                    // Comparing o2 to o1 sorts in descending order: due timestamps 100, 300, 200
                    // come out as 300, 200, 100.
                    @Override
                    public int compare(Invoice o1, Invoice o2) {
                        return Integer.valueOf(o2.dueTimestamp).compareTo(o1.dueTimestamp);
                    }
                });

                APIUserService_GetUserInvoices caller = ((APIUserService_GetUserInvoices) callerItem.caller);
                // Member is the default; only the "getUserOrganizationInvoice" name switches the
                // type to Organization.
                InvoiceType type = InvoiceType.Member;
                if (tag.compareTo("getUserOrganizationInvoice") == 0)
                    type = InvoiceType.Organization;

                caller.apiUserService_GetUserInvoicesSuccess(invoiceList, type);
            }
            else if(tag.compareTo("getUserInvoiceDetail") == 0)
            {
                JSONObject rJSON = apiResponse.getJSONObject("response");
                JSONObject invoiceJSON = rJSON.getJSONObject("invoice");
                if(invoiceJSON != null)
                {
                    // The detail invoice is built from the invoice object nested inside the
                    // response object.
                    DetailInvoice invoice = new DetailInvoice(invoiceJSON);
                    ((APIUserService_GetUserInvoiceDetail) callerItem.caller).apiUserService_GetUserInvoiceDetailSuccess(invoice);
                }
            }
            else if (tag.compareTo("getUserOrganizations") == 0 || tag.compareTo("getManagedUserOrganizations") == 0) {
                JSONObject response = apiResponse.getJSONObject("response");
                // Member parses the organizations along with the current venue id; the list is
                // filtered here rather than fetched again.
                Member member = new Member(response, venueManager.getVenueId());

                ArrayList<Organization> organizations = new ArrayList<>();
                for (Organization org : member.organizationArrayList) {
                    // For the managed variant only organizations whose admin field equals "1" are
                    // kept; admin values "1", "0", "1" keep the first and third.
                    if (tag.compareTo("getManagedUserOrganizations") == 0) {
                        //ADMIN
                        if (org.admin.equals("1")) {
                            organizations.add(org);
                        }
                    } else {
                        //ALL ORGANISATIONS
                        organizations.add(org);
                    }
                }



                ((APIUserService_GetUserOrganizations) callerItem.caller).apiUserService_GetUserOrganizationsSuccess(organizations);
            }
            else if (tag.compareTo("getPublicUserDetail") == 0) {
                JSONObject userJSON = apiResponse.getJSONObject("response");
                if(userJSON != null)
                {
                    // The parser returns null when user_id is 0 or less, or when any field fails
                    // to parse. That null is reported as a parse error.
                    UserDetail userDetail = parseUserDetail(userJSON);
                    if (userDetail == null) {
                        // apiError removes the entry itself, and the removal at the end of
                        // apiResponse then finds nothing more to remove.
                        apiError(-10, "Parse Result Error", "", requestTag);
                    } else {
                        ((APIUserService_GetPublicUserInvoiceDetail) callerItem.caller).apiUserService_GetPublicUserInvoiceDetailSuccess(userDetail);
                    }
                }
            }
            else if (tag.compareTo("resetUserPassword") == 0) {
                ((APIUserService_ResetPassword) callerItem.caller).apiUserService_ResetPasswordSuccess();
            }
            else if (tag.compareTo("getMember") == 0) {
                APIUserService_GetMember caller = ((APIUserService_GetMember) callerItem.caller);

                JSONObject memberJSON = apiResponse.getJSONObject("response");
                // Built the same way as in the organizations branch, but the Member is handed over
                // whole.
                Member member = new Member(memberJSON, venueManager.getVenueId());
                caller.apiUserService_GetMemberSuccess(member);
            }
            else if (tag.compareTo("updateMember") == 0) {
                APIUserService_UpdateMember caller = ((APIUserService_UpdateMember) callerItem.caller);

                JSONObject memberJSON = apiResponse.getJSONObject("response");
                // The reply, not the sent parameters, supplies the Member passed to the caller.
                Member member = new Member(memberJSON, venueManager.getVenueId());
                caller.apiUserService_UpdateMemberSuccess(member);
            }
            else if (tag.compareTo("getMemberPlanList") == 0) {
                APIUserService_GetMemberPlanList caller = ((APIUserService_GetMemberPlanList) callerItem.caller);

                JSONObject rJSON = apiResponse.getJSONObject("response");
                // optJSONArray gives null rather than throwing when plans is missing or not an
                // array, so that case yields an empty list.
                JSONArray plansJSON = rJSON.optJSONArray("plans");
                ArrayList<MemberPlan> picklistPlans = new ArrayList<MemberPlan>();

                if (plansJSON != null && plansJSON.length() > 0) {
                    for (int i = 0; i < plansJSON.length(); i++) {
                        JSONObject planJSON = plansJSON.optJSONObject(i);
                        // Each plan entry is turned into a MemberPlan in reply order.
                        picklistPlans.add(new MemberPlan(planJSON));
                    }
                }
                caller.apiUserService_GetMemberPlanListSuccess(picklistPlans);
            }
            else if (tag.compareTo("getMemberPlanPrice") == 0) {
                APIUserService_GetMemberPlanPrice caller = ((APIUserService_GetMemberPlanPrice) callerItem.caller);

                Invoice invoice = null;
                JSONObject rJSON = apiResponse.getJSONObject("response");
                if(rJSON != null)
                {
                    // A missing or non-object invoice field makes getJSONObject throw here, and
                    // the catch reports it as -10.
                    JSONObject invoiceJSON = rJSON.getJSONObject("invoice");
                    if(invoiceJSON != null)
                        invoice = new Invoice(invoiceJSON);
                }
                caller.apiUserService_GetMemberPlanPriceSuccess(invoice);
            }

            else if (tag.compareTo("acceptPlan") == 0) {
                ((APIUserService_AcceptPlan) callerItem.caller).apiUserService_AcceptPlanSuccess();
            } else if (tag.compareTo("declinePlan") == 0) {
                ((APIUserService_DeclinePlan) callerItem.caller).apiUserService_DeclinePlanSuccess();
            }
            else if (tag.compareTo("subscribeToPlan") == 0) {
                APIUserService_SubscribeToPlan caller = ((APIUserService_SubscribeToPlan) callerItem.caller);
                Invoice invoice = null;
                JSONObject rJSON = apiResponse.getJSONObject("response");
                // The has and isNull checks let a missing or JSON-null invoice end in success with
                // null, while an invoice that is present but not an object still throws and
                // becomes -10.
                if(rJSON != null && rJSON.has("invoice") && !rJSON.isNull("invoice")) //subscribeToPlan can return null invoice object
                {
                    JSONObject invoiceJSON = rJSON.getJSONObject("invoice");
                    if(invoiceJSON != null)
                        invoice = new Invoice(invoiceJSON);
                }
                caller.apiUserService_SubscribeToPlanSuccess(invoice);
            }
            else if (tag.compareTo("activatePlan") == 0) {
                ((APIUserService_ActivatePlan) callerItem.caller).apiUserService_ActivatePlanSuccess(true);
            }
            else if (tag.compareTo("addFavouriteWorkspace") == 0) {
                ((APIUserService_AddFavouriteWorkspace) callerItem.caller).apiUserService_AddFavouriteWorkspaceSuccess();
            }
            else if (tag.compareTo("deleteFavouriteWorkspace") == 0) {
                ((APIUserService_DeleteFavouriteWorkspace) callerItem.caller).apiUserService_DeleteFavouriteWorkspaceSuccess();
            }
            else if (tag.compareTo("agreeTos") == 0) {
                ((APIUserService_AgreeTos) callerItem.caller).apiUserService_AgreeTosSuccess();
            }
        } catch (JSONException e) {
            //cannot parse API result - report it as an error
            apiError(-10, "Parse Result Error", "", requestTag);
        }

        //remove request from map
        APIService.requestCallers.remove(requestTag);
    }

    /**
     * This method parses API server error responses and calls users callBacks
     *  @param responseCode     https response code from called API
     * @param responseLabel    error message label ready for the User
     * @param responseMessage  error message
     * @param requestTag       request tag for finding user calling this
     */
    @Override
    public void apiError(int responseCode, String responseLabel, String responseMessage, String requestTag) {
        // Same lookup as apiResponse; a missing entry means the request was cancelled or already
        // answered, and nothing is called.
        CallerItem callerItem = APIService.requestCallers.get(requestTag);
        if (callerItem == null) {
            return;
        }
        // The names below are matched in order; a name with no branch here reaches no caller, but
        // its entry is still removed below.
        String tag = callerItem.requestTag;
        if (tag.compareTo("searchMember") == 0) { //caller was searchMember
            ((APIUserService_SearchMembers) callerItem.caller).apiUserService_SearchMembersFailed(responseCode, responseLabel, responseMessage);
        } else if(tag.compareTo("searchUsers") == 0) {
            ((APIUserService_SearchUsers) callerItem.caller).apiUserService_SearchUsersFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getUserStatusByEmail") == 0) {
            ((APIUserService_GetUserStatusByEmail) callerItem.caller).apiUserService_GetUserStatusByEmailFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("addUserFavourites") == 0) {
            ((APIUserService_AddFavouriteWorkspace) callerItem.caller).apiUserService_AddFavouriteWorkspaceFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("deleteUserFavourites") == 0) {
            ((APIUserService_DeleteFavouriteWorkspace) callerItem.caller).apiUserService_DeleteFavouriteWorkspaceFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getUserOrganizationInvoice") == 0 || tag.compareTo("getUserMemberInvoice") == 0) {
            ((APIUserService_GetUserInvoices) callerItem.caller).apiUserService_GetUserInvoicesFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getUserInvoiceDetail") == 0) {
            ((APIUserService_GetUserInvoiceDetail) callerItem.caller).apiUserService_GetUserInvoiceDetailFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getUserOrganizations") == 0 || tag.compareTo("getManagedUserOrganizations") == 0) {
            ((APIUserService_GetUserOrganizations) callerItem.caller).apiUserService_GetUserOrganizationsFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getPublicUserDetail") == 0) {
            ((APIUserService_GetPublicUserInvoiceDetail) callerItem.caller).apiUserService_GetPublicUserInvoiceDetailFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("resetUserPassword") == 0) {
            ((APIUserService_ResetPassword) callerItem.caller).apiUserService_ResetPasswordFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getMember") == 0) {
            ((APIUserService_GetMember) callerItem.caller).apiUserService_GetMemberFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("updateMember") == 0) {
            ((APIUserService_UpdateMember) callerItem.caller).apiUserService_UpdateMemberFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getMemberPlanList") == 0) {
            ((APIUserService_GetMemberPlanList) callerItem.caller).apiUserService_GetMemberPlanListFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("getMemberPlanPrice") == 0) {
            ((APIUserService_GetMemberPlanPrice) callerItem.caller).apiUserService_GetMemberPlanPriceFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("acceptPlan") == 0) {
            ((APIUserService_AcceptPlan) callerItem.caller).apiUserService_AcceptPlanFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("declinePlan") == 0) {
            ((APIUserService_DeclinePlan) callerItem.caller).apiUserService_DeclinePlanFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("subscribeToPlan") == 0) {
            ((APIUserService_SubscribeToPlan) callerItem.caller).apiUserService_SubscribeToPlanFailed(responseCode, responseLabel, responseMessage);
        }else if (tag.compareTo("activePlan") == 0) {
            ((APIUserService_ActivatePlan) callerItem.caller).apiUserService_ActivatePlanFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("addFavouriteWorkspace") == 0) {
            ((APIUserService_AddFavouriteWorkspace) callerItem.caller).apiUserService_AddFavouriteWorkspaceFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("deleteFavouriteWorkspace") == 0) {
            ((APIUserService_DeleteFavouriteWorkspace) callerItem.caller).apiUserService_DeleteFavouriteWorkspaceFailed(responseCode, responseLabel, responseMessage);
        } else if (tag.compareTo("agreeTos") == 0) {
            ((APIUserService_AgreeTos) callerItem.caller).apiUserService_AgreeTosFailed(responseCode, responseLabel, responseMessage);
        }
        // Removal runs whether or not a branch matched, so a later reply or error with the same
        // tag finds nothing.
        APIService.requestCallers.remove(requestTag);   //remove request from map
    }

    /**
     * Set in apiResponse from the operation name and passed with the sorted invoice list so one
     * callback can serve both kinds.
     */
    public enum InvoiceType {
        Member,
        Organization
    }

    /*** Parses User information **/
    private UserDetail parseUserDetail(JSONObject responseJSON) {

        // Any exception inside, including JSONException from getInt, is logged and turned into a
        // null return, which apiResponse reports as -10.
        try {
            //**************************************************
            //get user details
            //**************************************************
            UserDetail user = null;

            // getInt throws when user_id is absent or not numeric, which lands in the catch below.
            int userId = responseJSON.getInt("user_id");
            // An id of 0 or below skips all parsing and returns the null declared above.
            if (userId > 0) {   //user exists
                user = new UserDetail(userId);

                // Each field is set only when its key exists, so absent keys keep UserDetail's own
                // defaults, and a JSON null, which optString yields as the text "null", becomes an
                // empty string.
                if (responseJSON.has("name")) {
                    user.name = responseJSON.optString("name"); //firstname
                    if (user.name.equals("null"))
                        user.name = "";
                }

                if (responseJSON.has("surname")) {
                    user.surname = responseJSON.optString("surname"); //lastname
                    if (user.surname.equals("null"))
                        user.surname = "";
                }

                if (responseJSON.has("title")) {
                    user.title = responseJSON.optString("title");
                    if (user.title.equals("null"))
                        user.title = "";
                }

                if (responseJSON.has("bio")) {
                    user.bio = responseJSON.optString("bio");
                    if (user.bio.equals("null"))
                        user.bio = "";
                }

                // Skills text is handed to UserDetail.setSkills rather than assigned to a field
                // directly.
                if (responseJSON.has("skills"))
                    user.setSkills(responseJSON.optString("skills"));
                if (responseJSON.has("company")) {
                    user.company = responseJSON.optString("company");
                    if (user.company.equals("null"))
                        user.company = "";
                }

                if (responseJSON.has("email")) {
                    user.email = responseJSON.optString("email");
                    if (user.email.equals("null"))
                        user.email = "";
                }
                if (responseJSON.has("phone")) {
                    user.phone = responseJSON.optString("phone");
                    if (user.phone.equals("null"))
                        user.phone = "";
                }

                if (responseJSON.has("city")) {
                    user.city = responseJSON.optString("city");
                    if (user.city.equals("null"))
                        user.city = "";
                }

                if (responseJSON.has("country")) {
                    user.country = responseJSON.optString("country");
                    if (user.country.equals("null"))
                        user.country = "";
                }

                if (responseJSON.has("linkedin")) {
                    user.linkedin = responseJSON.optString("linkedin");
                    if (user.linkedin.equals("null"))
                        user.linkedin = "";
                }

                if (responseJSON.has("terms_version")) {
                    user.termsVersion = responseJSON.optString("terms_version");
                    if (user.termsVersion.equals("null"))
                        user.termsVersion = "";
                }

                if (responseJSON.has("image")) {
                    user.image = responseJSON.optString("image");
                    if (user.image.equals("null"))
                        user.image = "";
                }

                if (responseJSON.has("round_image")) {
                    user.roundImage = responseJSON.optString("round_image");
                    if (user.roundImage.equals("null"))
                        user.roundImage = "";
                }

                if (responseJSON.has("large_image")) {
                    user.largeImage = responseJSON.optString("large_image");
                    if (user.largeImage.equals("null"))
                        user.largeImage = "";
                }

                // The 2x and xlarge keys fill their own fields, so each image size is stored
                // separately.
                if (responseJSON.has("large_image_2x")) {
                    user.largeImageTwoTimes = responseJSON.optString("large_image_2x");
                    if (user.largeImageTwoTimes.equals("null"))
                        user.largeImageTwoTimes = "";
                }

                if (responseJSON.has("xlarge_image")) {
                    user.xlargeImage = responseJSON.optString("xlarge_image");
                    if (user.xlargeImage.equals("null"))
                        user.xlargeImage = "";
                }

                if (responseJSON.has("xlarge_image_2x")) {
                    user.xlargeImageTwoTimes = responseJSON.optString("xlarge_image_2x");
                    if (user.xlargeImageTwoTimes.equals("null"))
                        user.xlargeImageTwoTimes = "";
                }

                JSONArray teamJSON = responseJSON.optJSONArray("organizations");
                // A missing or empty organizations array leaves user.teams untouched.
                if (teamJSON != null && teamJSON.length() > 0) {
                    // The list is sized to the array length up front.
                    List<Organization> teamList = new ArrayList<>(teamJSON.length());
                    for (int i = 0; i < teamJSON.length(); i++) {
                        // Each entry becomes an Organization built with the true flag, kept in the
                        // reply's order.
                        Organization organisation = new Organization(teamJSON.optJSONObject(i), true);
                        teamList.add(organisation);
                    }
                    // Replaces user.teams only when at least one organization was present.
                    user.teams = teamList;
                }
            }
            // Returns null when the id was 0 or below; otherwise returns the filled UserDetail.
            return user;
        } catch (Exception ex) {
            // Logged at debug level and not rethrown, so apiResponse sees only the null result.
            Log.d("Exception", ex.toString());
        }
        return null;
    }
}
