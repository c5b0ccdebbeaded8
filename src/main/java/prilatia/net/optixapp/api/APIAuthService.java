/*
 * Wraps the account endpoints of the backend. Each public request method builds a parameter map,
 * sends it through APIService.requestJson with this object as the response handler, and registers
 * a CallerItem (a string tag plus the caller's delegate) in the shared APIService.requestCallers
 * map under the returned request key. Replies come back to apiResponse or apiError with that key;
 * they look up the tag, cast the stored delegate to the matching nested interface and call its
 * success or failure method. Login replies and profile edits are cached in the app's private
 * SharedPreferences under auth_* keys, and the static getters read them back to rebuild the
 * signed-in user. updateUserInfo stages its preference edits in tempSharedPrefEditors and commits
 * them only when its success reply arrives.
 */
package prilatia.net.optixapp.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.dataModels.NotificationSettingItem;
import prilatia.net.optixapp.dataModels.NotificationSettings;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.utilities.MD5;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Implements APIResponse so it can be passed as the handler to requestJson; one instance can have
 * many requests in flight, told apart only by their request keys.
 */
public class APIAuthService implements APIResponse {
    /**
     * Used for SharedPreferences, system settings, display metrics and as the APIService context;
     * setProfilePic also checks whether it is an Activity to choose the thread that starts the
     * upload.
     */
    private Context context;
    /**
     * Its venue id is sent by requestAccess and compared against the managed venues in
     * parseGetAdminStatusForUser.
     */
    private final VenueManager venueManager;

    /**
     * Sent as device_type_id at login; login leaves the parameter out only when this is -1.
     */
    private int DEVICE_TYPE = 2;
    // The edits of each updateUserInfo request, by request key, until its reply arrives.
    private final Map<String, SharedPreferences.Editor> tempSharedPrefEditors = new HashMap<>();

    /**
     * Stores the context and resolves the venue manager once from VenueManagerFactory; every
     * request method afterwards uses these two.
     */
    public APIAuthService(Context context) {
        this.context = context;
        this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * Shared by password, social and SSO login, because apiResponse and apiError route all three
     * tags to this same pair of callbacks.
     */
    public interface APIAuthService_Login extends APIGenericDelegate {
        void apiAuthService_LoginSuccess(User user);
        void apiAuthService_LoginFailed(int statusCode, String errorMessage, String errorDetail);
    }

    /**
     * The success flag comes from the reply's logout field, and defaults to true when that field
     * is absent.
     */
    public interface APIAuthService_Logout extends APIGenericDelegate {
        void apiAuthService_LogoutSuccess(boolean logout);
        void apiAuthService_LogoutFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_SendPasswordResetCode extends APIGenericDelegate {
        void apiAuthService_SendPasswordResetCodeSuccess();
        void apiAuthService_SendPasswordResetCodeFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_ResetPassword extends APIGenericDelegate {
        void apiAuthService_ResetPasswordSuccess();
        void apiAuthService_ResetPasswordFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_RequestAccess extends APIGenericDelegate {
        void apiAuthService_RequestAccessSuccess();
        void apiAuthService_RequestAccessFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_CompleteRegistration extends APIGenericDelegate {
        void apiAuthService_CompleteRegistrationSuccess();
        void apiAuthService_CompleteRegistrationFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_SetProfilePic extends APIGenericDelegate {
        void apiAuthService_SetProfilePicSuccess();
        void apiAuthService_SetProfilePicFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_UpdateUserInfo extends APIGenericDelegate {
        void apiAuthService_UpdateUserInfoSuccess();
        void apiAuthService_UpdateUserInfoFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_GetAdminStatus extends APIGenericDelegate {
        void apiAuthService_GetAdminStatusSuccess(boolean isAdmin);
        void apiAuthService_GetAdminStatusFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_GetNotificationSettings extends APIGenericDelegate {
        void apiAuthService_GetNotificationSettingsSuccess(NotificationSettings notificationSettings);
        void apiAuthService_GetNotificationSettingsFailed(int statusCode, String errorMessage, String errorDetail);
    }

    /**
     * Both callbacks carry the notification type id recovered from the request tag, so a caller
     * with several toggles in flight can tell which one finished.
     */
    public interface APIAuthService_SetNotificationSetting extends APIGenericDelegate {
        void apiAuthService_SetNotificationSettingSuccess(int notificationTypeId);
        void apiAuthService_SetNotificationSettingFailed(int notificationTypeId, int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_GetVerifyEmail extends APIGenericDelegate {
        void apiAuthService_GetVerifyEmailSuccess(UserDetail userDetail);
        void apiAuthService_GetVerifyEmailFailed(int statusCode, String errorMessage, String errorDetail);
    }

    public interface APIAuthService_UpdateExtendedProfile extends APIGenericDelegate {
        void apiAuthService_UpdateExtendedProfileSuccess();
        void apiAuthService_UpdateExtendedProfileFailed(int statusCode, String errorMessage, String errorDetail);
    }

    /**
     * Success reports whether the app should ask for phone verification, a decision apiResponse
     * derives from the reply's message field.
     */
    public interface APIAuthService_GetPhoneVerification extends APIGenericDelegate {
        void apiAuthService_GetPhoneVerificationSuccess(boolean shouldAskForVerification);
        void apiAuthService_GetPhoneVerificationFailed(int statusCode, String errorMessage, String errorDetail);
    }

    /**
     * Failure is also reported when a reply arrives with a false response flag, not only when the
     * request itself fails.
     */
    public interface APIAuthService_UpdateDeviceInformation extends APIGenericDelegate {
        void apiAuthService_UpdateDeviceInformationSuccess();
        void apiAuthService_UpdateDeviceInformationFailed(int statusCode, String errorMessage, String errorDetail);
    }



    /**
     * Sends credentials plus a device profile to auth/login/. Optional fields are added only when
     * present, so the server never receives an empty device_id, token or model. The reply is
     * handled under the login tag, where parseLoginResponse caches the user and the access token.
     */
    public void login(String email, String password, String pushNotificationToken, APIAuthService_Login delegate) {
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        // ANDROID_ID is read through the application context and sent as device_id; a null or
        // empty value leaves the key out.
        String androidID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID != null && androidID.compareTo("") != 0) {
            params.put("device_id", androidID);
        }

        if (pushNotificationToken != null && pushNotificationToken.compareTo("") != 0) {
            params.put("push_notification_token", pushNotificationToken);
        }

        if (DEVICE_TYPE != -1) {
            params.put("device_type_id", String.valueOf(DEVICE_TYPE));
        }

        if (Build.MODEL != null && Build.MODEL.compareTo("") != 0) {
            params.put("model", Build.MODEL);
        }

        // The API level is sent as a number string, e.g. 29 becomes "29", not the release name.
        if (Build.VERSION.SDK_INT != 0) {
            params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        }

        // Width by height in pixels, e.g. "1080x1920"; getScreenResolution builds the text by
        // concatenation, so it is never null or empty and this key is always sent.
        String screenRes = getScreenResolution(context);
        if (screenRes != null && screenRes.compareTo("") != 0) {
            params.put("screen_resolution", screenRes);
        }

        params.put("app_version", BuildConfig.VERSION_NAME);
        // agree_terms carries the platform prefix joined to the version name, while build carries
        // the numeric version code.
        params.put("agree_terms", "Android-" + BuildConfig.VERSION_NAME);
        params.put("build", String.valueOf(BuildConfig.VERSION_CODE));

        // Location state is reported only when the LOCATION_REPORTING feature is on, and is then
        // "1" or "0" according to isLocationEnabled.
        if ( Features.with(context).hasFeature(Features.LOCATION_REPORTING)) {
            if (isLocationEnabled(context)) {
                params.put("location", String.valueOf(1));
            }
            else {
                params.put("location", String.valueOf(0));
            }
        }

        // The key returned by requestJson is what apiResponse and apiError later receive as
        // requestTime; registering the CallerItem under it lets the reply find this delegate.
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/login/", params, this, context);
        CallerItem callerItem = new CallerItem("login", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Asks the server to end the session for this device. The device id comes from the stored
     * context, while the request is issued with the context passed in. This method clears no
     * cached preferences.
     */
    public void logout(Context context, APIAuthService_Logout delegate) {
        Map<String, Object> params = new HashMap<>();

        String androidID = Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID != null && androidID.compareTo("") != 0) {
            params.put("device_id", androidID);
        }

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/logout/", params, this, context);
        CallerItem callerItem = new CallerItem("logout", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * On KitKat and later, location counts as enabled when LOCATION_MODE is anything but off;
     * older releases instead check that the allowed-providers list is non-empty. A missing setting
     * is printed and yields false.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean isEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                isEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)
                        != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            String providerStr = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(providerStr);
        }

        return isEnabled;
    }

    /**
     * Reads the default display's metrics and formats them as width x height, e.g. 720 and 1280
     * give "720x1280".
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    /**
     * Logs in with an identity from a social provider. When APIVenueService has a venue, its id is
     * sent and the request goes to auth/mobile/social/; without one it goes to
     * auth/mobile/anonsocial. email and hash are put even when null, while the profile fields are
     * added only when non-empty.
     */
    public void loginWithSocial(SocialLoginUserInfo socialUserInfo, APIAuthService_Login delegate) {
        Map<String,Object> params = new HashMap<>();
        if ( APIVenueService.venue != null ) {
            params.put("venue_id", APIVenueService.venue.venueId);
        }

        params.put("provider_id", String.valueOf(socialUserInfo.getProviderId()));
        params.put("social_id", socialUserInfo.getSocialId());

        params.put("email", socialUserInfo.getEmail());
        params.put("hash", socialUserInfo.getHash());

        if (socialUserInfo.getFirstname() != null && socialUserInfo.getFirstname().compareTo("") != 0) {
            params.put("name", socialUserInfo.getFirstname());
        }

        if (socialUserInfo.getLastname() != null && socialUserInfo.getLastname().compareTo("") != 0) {
            params.put("last_name", socialUserInfo.getLastname());
        }

        if (socialUserInfo.getCity() != null && socialUserInfo.getCity().compareTo("") != 0) {
            params.put("city", socialUserInfo.getCity());
        }

        if (socialUserInfo.getCountry() != null && socialUserInfo.getCountry().compareTo("") != 0) {
            params.put("country", socialUserInfo.getCountry());
        }

        if (socialUserInfo.getTitle() != null && socialUserInfo.getTitle().compareTo("") != 0) {
            params.put("title", socialUserInfo.getTitle());
        }

        if (socialUserInfo.getPictureUrl() != null && socialUserInfo.getPictureUrl().compareTo("") != 0) {
            params.put("picture_url", socialUserInfo.getPictureUrl());
        }

        String requestKey;
        if (APIVenueService.venue != null) {
            requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/mobile/social/", params, this, context);
        }
        else {
            requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "auth/mobile/anonsocial", params, this, context);
        }

        // Tagged socialLogin, which apiResponse parses exactly like a password login.
        CallerItem callerItem = new CallerItem("socialLogin", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Posts only the email to users/resetPassword to ask for a reset code. resetPassword posts to
     * the same path with code and password added, so the server tells the two apart only by the
     * parameters sent.
     */
    public void sendPasswordResetCode(String email, APIAuthService_SendPasswordResetCode delegate) {
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/resetPassword", params, this, context);
        CallerItem callerItem = new CallerItem("sendPasswordResetCode", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    public void resetPassword(String email, String resetPasswordCode, String newPassword, APIAuthService_ResetPassword delegate) {
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", resetPasswordCode);
        params.put("password", newPassword);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/resetPassword", params, this, context);
        // The resetPassword tag sends the reply to the ResetPassword delegate even though the path
        // matches sendPasswordResetCode.
        CallerItem callerItem = new CallerItem("resetPassword", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Asks for membership at the current venue; the venue id is read from venueManager at call
     * time and sent as a string. apiResponse reads nothing from the success reply.
     */
    public void requestAccess(String email, String firstname, String lastname, APIAuthService_RequestAccess delegate) {
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);
        params.put("venue_id", String.valueOf(this.venueManager.getVenueId()));
        params.put("name", firstname);
        params.put("surname", lastname);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/mobile/requestAccess/", params, this, context);
        CallerItem callerItem = new CallerItem("requestAccess", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Completes a registration with email, password and name; as with requestAccess, apiResponse
     * ignores the reply body and just calls the success callback.
     */
    public void completeRegistration(String email, String firstname, String lastname, String password, APIAuthService_CompleteRegistration delegate) {
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("name", firstname);
        params.put("surname", lastname);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/registration/complete/", params, this, context);
        CallerItem callerItem = new CallerItem("completeRegistration", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * A null image returns at once without calling the delegate. Otherwise compression and Base64
     * encoding run on an AsyncTask worker thread. The upload then starts on the UI thread when the
     * context is an Activity, or directly on the worker thread when it is not.
     */
    public void setProfilePic(final Bitmap image, final APIAuthService_SetProfilePic delegate) {
        if (image == null) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
                byte[] byte_arr = byteArrayOutputStream.toByteArray(); // gets a byte[] from a Bitmap

                // Base64.DEFAULT inserts line breaks into the output; the whole string is sent as
                // the file parameter.
                final String byteStr = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // Both branches build the same request; only the thread it runs on differs.
                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("file", byteStr);
                            String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/picture/mobile", params, APIAuthService.this, context);
                            CallerItem callerItem = new CallerItem("updateProfilePicture", delegate);
                            APIService.requestCallers.put(requestKey, callerItem);
                        }
                    });
                }
                else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("file", byteStr);
                    String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/picture/mobile", params, APIAuthService.this, context);
                    CallerItem callerItem = new CallerItem("updateProfilePicture", delegate);
                    APIService.requestCallers.put(requestKey, callerItem);
                }
            }
        });
    }

    /**
     * Posts the basic profile fields to users/update/ and stages the same values in a preferences
     * editor. team is sent as company and cached as auth_company. apiResponse commits the editor
     * on success and apiError drops it on failure.
     */
    public void updateUserInfo(String firstName, String lastName, String city, String phone, String team, String title, APIAuthService_UpdateUserInfo delegate) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", firstName);
        params.put("surname", lastName);
        params.put("city", city);
        params.put("phone", phone);
        params.put("company", team);
        params.put("title", title);

        // Changes are committed only once the server confirms the update
        SharedPreferences.Editor tempSharedPrefEditor = this.context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).edit();
        tempSharedPrefEditor.putString("auth_firstname", firstName);
        tempSharedPrefEditor.putString("auth_lastname", lastName);
        tempSharedPrefEditor.putString("auth_title", title);
        tempSharedPrefEditor.putString("auth_city", city);
        tempSharedPrefEditor.putString("auth_phone", phone);
        tempSharedPrefEditor.putString("auth_company", team);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/update/", params, this, context);
        // Stored under the same key as the CallerItem so the reply handler can find it;
        // overlapping updates each keep their own editor, and each commits when its own reply
        // arrives.
        tempSharedPrefEditors.put(requestKey, tempSharedPrefEditor);
        CallerItem callerItem = new CallerItem("updateUserInfo", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Sends the full extended profile, including bio, linkedin and skills as an array from
     * getSkillsAsList, to the same users/update/ path as updateUserInfo. It caches nothing
     * locally, and its separate tag means the reply only triggers the extended-profile callback.
     */
    public void updateExtendedUserProfile(UserDetail userDetail, APIAuthService_UpdateExtendedProfile delegate) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", userDetail.name);
        params.put("surname", userDetail.surname);
        params.put("city", userDetail.city);
        params.put("country", userDetail.country);
        params.put("title", userDetail.title);
        params.put("bio", userDetail.bio);
        params.put("company", userDetail.company);
        params.put("phone", userDetail.phone);
        params.put("linkedin", userDetail.linkedin);
        params.put("skills", userDetail.getSkillsAsList().toArray());

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/update/", params, this, context);
        CallerItem callerItem = new CallerItem("updateUserProfileExtended", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Fetches the user by GET with the venues scope placed in the path, so params stay empty.
     * apiResponse reduces the reply to one flag through parseGetAdminStatusForUser.
     */
    public void getAdminStatus(String userId, APIAuthService_GetAdminStatus delegate) {
        HashMap<String,Object> params = new HashMap<>();
        String requestPath = "users/get/" + userId + "/?scope=venues";

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, requestPath, params, this, context);
        CallerItem callerItem = new CallerItem("getAdminStatusForUser", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    public void getNotificationSettings(APIAuthService_GetNotificationSettings delegate) {
        HashMap<String,Object> params = new HashMap<>();

        // The reply's response object is passed whole to the NotificationSettings constructor.
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/notifications/getSettings/", params, this, context);
        CallerItem callerItem = new CallerItem("getNotificationSettings", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Status is sent as "1" for ON and "0" for any other value. The type id and status name are
     * packed into the tag, e.g. type 5 switched ON gives "setNotificationSetting:5:ON", which the
     * reply handlers split to get 5 back.
     */
    public void setNotificationSettings(int notificationTypeId, NotificationSettingItem.NotificationStatus notificationStatus, APIAuthService_SetNotificationSetting delegate) {

        Map<String, Object> params = new HashMap<>();
        params.put("type_id", String.valueOf(notificationTypeId));
        params.put("status", String.valueOf(notificationStatus == NotificationSettingItem.NotificationStatus.ON ? 1 : 0));

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/notifications/set/", params, this, context);
        CallerItem callerItem = new CallerItem("setNotificationSetting:" + notificationTypeId + ":" + notificationStatus.name(), delegate);
        APIService.requestCallers.put(requestKey, callerItem);

    }

    /**
     * Handles an SSO login reply obtained elsewhere: the raw string goes to
     * APIService.handleJsonResult, and the returned key is registered under ssoLogin so the result
     * follows the same parse and cache path as a password login.
     */
    public void parseSsoLoginResponse(String ssoResponse, APIAuthService_Login delegate) {
        String requestKey = APIService.getInstance(context).handleJsonResult(ssoResponse, this);
        CallerItem callerItem = new CallerItem("ssoLogin", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * The path holds the MD5 of the email followed directly by the user id, and the email is also
     * URL-encoded as a query parameter; the POST is sent with null params.
     */
    public void getUserEmailVerify(String email, String userId, APIAuthService_GetVerifyEmail delegate) {
        String requestPath = "users/verify/email/"+ MD5.md5(email+userId)+"/?email="+Uri.encode(email);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, requestPath, null, this, context);
        CallerItem callerItem = new CallerItem("getUserEmailVerify", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    /**
     * Posts to users/me/ with the verification scope; apiResponse reads the reply's message field
     * to decide whether to ask for phone verification.
     */
    public void getPhoneVerification(APIAuthService_GetPhoneVerification delegate) {
        HashMap<String,Object> params = new HashMap<>();
        String requestPath = "users/me/?scope=verification";

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, requestPath, params, this, context);
        CallerItem callerItem = new CallerItem("getUserPhoneVerification", delegate);
        APIService.requestCallers.put(requestKey, callerItem);
    }

    //region Parsing handling

    @Override
    public void apiResponse(JSONObject jsonObject, String requestTime) {
        // A reply with no registered caller is ignored, e.g. when apiError has already removed the
        // key.
        final CallerItem callerItem = APIService.requestCallers.get(requestTime);
        if (callerItem == null) {
            return;
        }

        // Tags are matched by exact string comparison, except setNotificationSetting, which is
        // matched by prefix; a tag that matches no branch is only removed at the end.
        String requestTag = callerItem.requestTag;
        try {
            if (requestTag.compareTo("login") == 0 || requestTag.compareTo("socialLogin") == 0 || requestTag.compareTo("ssoLogin") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");
                // parseLoginResponse returns null when a required field is missing; that case is
                // sent through apiError with code -10, so the delegate sees a failed login.
                final User user = parseLoginResponse(responseObject);

                APIAuthService_Login delegate = (APIAuthService_Login) callerItem.caller;
                if (user == null) {
                    apiError(-10, "Parse Result Error", "", requestTime);
                }
                else {
                    delegate.apiAuthService_LoginSuccess(user);
                }
            }
            else if (requestTag.compareTo("logout") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");
                // A reply without a logout field counts as logged out.
                boolean _logout = responseObject.optBoolean("logout", true);

                APIAuthService_Logout delegate = (APIAuthService_Logout) callerItem.caller;
                delegate.apiAuthService_LogoutSuccess(_logout);
            }
            else if (requestTag.compareTo("sendPasswordResetCode") == 0) {
                APIAuthService_SendPasswordResetCode delegate = (APIAuthService_SendPasswordResetCode) callerItem.caller;
                delegate.apiAuthService_SendPasswordResetCodeSuccess();
            }
            else if (requestTag.compareTo("resetPassword") == 0) {
                APIAuthService_ResetPassword delegate = (APIAuthService_ResetPassword) callerItem.caller;
                delegate.apiAuthService_ResetPasswordSuccess();
            }
            else if (requestTag.compareTo("requestAccess") == 0) {
                APIAuthService_RequestAccess delegate = (APIAuthService_RequestAccess) callerItem.caller;
                delegate.apiAuthService_RequestAccessSuccess();
            }
            else if (requestTag.compareTo("completeRegistration") == 0) {
                APIAuthService_CompleteRegistration delegate = (APIAuthService_CompleteRegistration) callerItem.caller;
                delegate.apiAuthService_CompleteRegistrationSuccess();
            }
            else if (requestTag.compareTo("updateProfilePicture") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");
                APIAuthService_SetProfilePic delegate = (APIAuthService_SetProfilePic) callerItem.caller;
                // The new image paths are cached before the delegate is called, so the delegate
                // can read them from preferences straight away.
                parseUpdateProfilePic(responseObject);
                delegate.apiAuthService_SetProfilePicSuccess();
            }
            else if (requestTag.compareTo("updateUserInfo") == 0) {
                // Commits the editor staged by updateUserInfo; commit writes synchronously, so the
                // cached profile is updated before the delegate runs.
                tempSharedPrefEditors.remove(requestTime).commit();

                APIAuthService_UpdateUserInfo delegate = (APIAuthService_UpdateUserInfo) callerItem.caller;
                delegate.apiAuthService_UpdateUserInfoSuccess();
            }
            else if (requestTag.compareTo("getAdminStatusForUser") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");
                boolean isAdmin = parseGetAdminStatusForUser(responseObject);

                APIAuthService_GetAdminStatus delegate = (APIAuthService_GetAdminStatus) callerItem.caller;
                delegate.apiAuthService_GetAdminStatusSuccess(isAdmin);
            }
            else if (requestTag.compareTo("getNotificationSettings") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");
                NotificationSettings notificationSettings = new NotificationSettings(responseObject);

                APIAuthService_GetNotificationSettings delegate = (APIAuthService_GetNotificationSettings) callerItem.caller;
                delegate.apiAuthService_GetNotificationSettingsSuccess(notificationSettings);
            }
            else if (requestTag.length() > 23 && requestTag.substring(0, 23).compareTo("setNotificationSetting:") == 0) {
                String[] requestTagSegments = requestTag.split(":");
                // A tag with any other segment count calls no delegate; segment 1 is the type id
                // put there by setNotificationSettings.
                if (requestTagSegments.length == 3) {

                    int notificationTypeId = Integer.valueOf(requestTagSegments[1]);
                    APIAuthService_SetNotificationSetting delegate = (APIAuthService_SetNotificationSetting) callerItem.caller;
                    delegate.apiAuthService_SetNotificationSettingSuccess(notificationTypeId);
                }
            }
            else if (requestTag.compareTo("getUserEmailVerify") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");


                APIAuthService_GetVerifyEmail delegate = (APIAuthService_GetVerifyEmail) callerItem.caller;
                // getJSONObject throws when user is missing, which lands in the JSONException
                // handler and is reported as error -10.
                JSONObject userDetailJSONObject = responseObject.getJSONObject("user");
                if (null != userDetailJSONObject) {
                    // A user_id of zero or less, or any missing field, makes
                    // parseVerifyEmailResponse return null, which is reported as error -10.
                    UserDetail userDetail = parseVerifyEmailResponse(userDetailJSONObject);
                    if (userDetail == null) {
                        apiError(-10, "Parse Result Error", "", requestTime);
                    }
                    else {
                        delegate.apiAuthService_GetVerifyEmailSuccess(userDetail);
                    }
                }
            }
            else if (requestTag.compareTo("updateUserProfileExtended") == 0) {

                APIAuthService_UpdateExtendedProfile delegate = (APIAuthService_UpdateExtendedProfile) callerItem.caller;
                delegate.apiAuthService_UpdateExtendedProfileSuccess();
            }
            else if (requestTag.compareTo("getUserPhoneVerification") == 0) {
                JSONObject responseObject = jsonObject.getJSONObject("response");


                APIAuthService_GetPhoneVerification delegate = (APIAuthService_GetPhoneVerification) callerItem.caller;
                // A missing message, or the message "Unauthorized", means no verification prompt;
                // any other message value means the app should ask.
                if ((responseObject.opt("message") == null) || (responseObject.opt("message").equals("Unauthorized"))) {
                    delegate.apiAuthService_GetPhoneVerificationSuccess(false);
                }
                else {
                    delegate.apiAuthService_GetPhoneVerificationSuccess(true);
                }

            }
            else if (requestTag.compareTo("updateDeviceInformation") == 0) {

                // In this reply response is a boolean rather than an object. The status code and
                // message are read first so that a false flag can be passed to the failure
                // callback with those values.
                boolean success = jsonObject.getBoolean("response");
                JSONObject statusObject = jsonObject.getJSONObject("status");
                int statusCode = statusObject.getInt("code");
                String statusMessage = statusObject.getString("message");

                APIAuthService_UpdateDeviceInformation delegate = (APIAuthService_UpdateDeviceInformation) callerItem.caller;

                if (success) {
                    delegate.apiAuthService_UpdateDeviceInformationSuccess();
                }
                else {
                    delegate.apiAuthService_UpdateDeviceInformationFailed(statusCode, statusMessage, "Error during sending device Information");
                }

            }

        }
        catch (JSONException e) {
            // Any mismatch in the JSON structure becomes error -10; apiError removes the caller
            // and calls the matching failure callback.
            apiError(-10, "Parse Result Error", "", requestTime);
        }

        // Removes the caller after a handled reply; when apiError has already removed it, this
        // does nothing.
        APIService.requestCallers.remove(requestTime);
    }


    @Override
    public void apiError(int errorCode, String errorMessage, String errorDetail, String requestTime) {

        // Removing the caller up front means a later reply or error for the same key finds nothing
        // and is ignored.
        CallerItem callerItem = APIService.requestCallers.remove(requestTime);
        if (callerItem == null) {
            return;
        }

        String requestTag = callerItem.requestTag;
        if (requestTag.compareTo("login") == 0 || requestTag.compareTo("socialLogin") == 0 || requestTag.compareTo("ssoLogin") == 0) {
            APIAuthService_Login delegate = (APIAuthService_Login) callerItem.caller;
            delegate.apiAuthService_LoginFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("logout") == 0) {
            APIAuthService_Logout delegate = (APIAuthService_Logout) callerItem.caller;
            delegate.apiAuthService_LogoutFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("sendPasswordResetCode") == 0) {
            APIAuthService_SendPasswordResetCode delegate = (APIAuthService_SendPasswordResetCode) callerItem.caller;
            delegate.apiAuthService_SendPasswordResetCodeFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("resetPassword") == 0) {
            APIAuthService_ResetPassword delegate = (APIAuthService_ResetPassword) callerItem.caller;
            delegate.apiAuthService_ResetPasswordFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("requestAccess") == 0) {
            APIAuthService_RequestAccess delegate = (APIAuthService_RequestAccess) callerItem.caller;
            delegate.apiAuthService_RequestAccessFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("completeRegistration") == 0) {
            APIAuthService_CompleteRegistration delegate = (APIAuthService_CompleteRegistration) callerItem.caller;
            delegate.apiAuthService_CompleteRegistrationFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("updateProfilePicture") == 0) {
            APIAuthService_SetProfilePic delegate = (APIAuthService_SetProfilePic) callerItem.caller;
            delegate.apiAuthService_SetProfilePicFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("updateUserInfo") == 0) {
            // The staged editor is dropped without a commit, so the cached profile keeps its
            // previous values.
            tempSharedPrefEditors.remove(requestTime);

            APIAuthService_UpdateUserInfo delegate = (APIAuthService_UpdateUserInfo) callerItem.caller;
            delegate.apiAuthService_UpdateUserInfoFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("getAdminStatusForUser") == 0) {
            APIAuthService_GetAdminStatus delegate = (APIAuthService_GetAdminStatus) callerItem.caller;
            delegate.apiAuthService_GetAdminStatusFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("getNotificationSettings") == 0) {
            APIAuthService_GetNotificationSettings delegate = (APIAuthService_GetNotificationSettings) callerItem.caller;
            delegate.apiAuthService_GetNotificationSettingsFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.length() > 23 && requestTag.substring(0, 23).compareTo("setNotificationSetting:") == 0) {
            String[] requestTagSegments = requestTag.split(":");
            if (requestTagSegments.length == 3) {

                int notificationTypeId = Integer.valueOf(requestTagSegments[1]);
                APIAuthService_SetNotificationSetting delegate = (APIAuthService_SetNotificationSetting) callerItem.caller;
                delegate.apiAuthService_SetNotificationSettingFailed(notificationTypeId, errorCode, errorMessage, errorDetail);
            }
        }
        else if (requestTag.compareTo("getUserEmailVerify") == 0) {
            APIAuthService_GetVerifyEmail delegate = (APIAuthService_GetVerifyEmail) callerItem.caller;
            delegate.apiAuthService_GetVerifyEmailFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("updateUserProfileExtended") == 0) {

            APIAuthService_UpdateExtendedProfile delegate = (APIAuthService_UpdateExtendedProfile) callerItem.caller;
            delegate.apiAuthService_UpdateExtendedProfileFailed(errorCode, errorMessage, errorDetail);
        }
        else if (requestTag.compareTo("getUserPhoneVerification") == 0) {
            APIAuthService_GetPhoneVerification delegate = (APIAuthService_GetPhoneVerification) callerItem.caller;
            delegate.apiAuthService_GetPhoneVerificationFailed(errorCode, errorMessage, errorDetail);
        }

    }


    /**
     * Requires a positive user_id. Every other field is read with getString, so any missing key
     * throws, is logged, and makes the method return null; skills is passed to setSkills as a
     * single string.
     */
    private UserDetail parseVerifyEmailResponse(JSONObject userDetailJSONObject) {
        try {
            int userId = userDetailJSONObject.getInt("user_id");
            if (userId > 0) {
                UserDetail userDetail = new UserDetail(userId);

                userDetail.name = userDetailJSONObject.getString("name");
                userDetail.surname  = userDetailJSONObject.getString("surname");
                userDetail.title  = userDetailJSONObject.getString("title");
                userDetail.bio  = userDetailJSONObject.getString("bio");
                userDetail.setSkills(userDetailJSONObject.getString("skills"));
                userDetail.company  = userDetailJSONObject.getString("company");

                userDetail.email  = userDetailJSONObject.getString("email");
                userDetail.phone  = userDetailJSONObject.getString("phone");
                userDetail.city  = userDetailJSONObject.getString("city");
                userDetail.country  = userDetailJSONObject.getString("country");
                userDetail.linkedin  = userDetailJSONObject.getString("linkedin");
                userDetail.termsVersion  = userDetailJSONObject.getString("terms_version");

                userDetail.image  = userDetailJSONObject.getString("image");
                userDetail.roundImage  = userDetailJSONObject.getString("round_image");
                userDetail.largeImage  = userDetailJSONObject.getString("large_image");
                userDetail.largeImageTwoTimes  = userDetailJSONObject.getString("large_image_2x");

                return userDetail;
            }
        }
        catch (Exception e) {
            Log.d("Exception",e.toString());
        }

        return null;
    }

    /**
     * Builds a User from the user_data object and the top-level access_token, and caches both in
     * preferences. Fields holding JSON null come back from getString as the text "null" and are
     * turned into empty strings for name, surname, title, city, phone and company. Email and image
     * paths are kept as returned.
     */
    private User parseLoginResponse(JSONObject loginJSONObject) {

        try {
            JSONObject userDataJSONObject = loginJSONObject.getJSONObject("user_data");

            int userId = userDataJSONObject.getInt("user_id");
            User user = new User(userId);
            // member_id and status are optional and default to -1.
            user.memberId = userDataJSONObject.optInt("member_id", -1);
            user.firstname = userDataJSONObject.getString("name");
            if (user.firstname.compareTo("null") == 0) {
                user.firstname = "";
            }

            user.lastname = userDataJSONObject.getString("surname");
            if (user.lastname.compareTo("null") == 0) {
                user.lastname = "";
            }

            user.email = userDataJSONObject.getString("email");
            user.title = userDataJSONObject.getString("title");
            if (user.title.compareTo("null") == 0) {
                user.title = "";
            }

            user.city = userDataJSONObject.getString("city");
            if (user.city.compareTo("null") == 0) {
                user.city = "";
            }

            user.imagePath = userDataJSONObject.getString("image");
            user.imageLgPath = userDataJSONObject.getString("large_image_2x");
            user.imageXLgPath = userDataJSONObject.getString("xlarge_image");

            user.phone = userDataJSONObject.getString("phone");
            if (user.phone.compareTo("null") == 0) {
                user.phone = "";
            }

            user.company = userDataJSONObject.getString("company");
            if (user.company.compareTo("null") == 0) {
                user.company = "";
            }

            user.status = userDataJSONObject.optInt("status", -1);

            // A missing access_token returns null before any preference is written, because the
            // editor is created only after every field has been read.
            String accessToken = loginJSONObject.getString("access_token");

            SharedPreferences.Editor editor = this.context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).edit();
            editor.putInt("auth_userId", user.userId);
            editor.putString("auth_firstname", user.firstname);
            editor.putString("auth_lastname", user.lastname);
            editor.putString("auth_email", user.email);
            editor.putString("auth_title", user.title);
            editor.putString("auth_city", user.city);
            editor.putString("auth_imagePath", user.imagePath);
            editor.putString("auth_imageLgPath", user.imageLgPath);
            editor.putString("auth_imageXLgPath", user.imageXLgPath);
            editor.putString("auth_phone", user.phone);
            editor.putString("auth_company", user.company);
            editor.putString("auth_accessToken", accessToken);
            editor.putInt("auth_status", user.status);

            // A negative member id is not written, so an earlier cached auth_memberId stays in
            // place.
            if (user.memberId >= 0) {
                editor.putInt("auth_memberId", user.memberId);
            }

            // Anonymity is stored only when the User carries a value; this method does not read
            // one from the reply.
            if (user.memberAnonymity != null) {
                editor.putBoolean("auth_anonymity", user.memberAnonymity.booleanValue());
            }

            // commit is synchronous, so getAuthenticatedUser sees the new session as soon as the
            // delegate is called.
            editor.commit();

            // Resets the stored switching venue id to -1 after each successful login parse.
            PersistenceUtil.setSwitchingVenueId(this.context, -1);
            return user;
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * picture_url is required. The xlarge path comes from an optional images object and falls back
     * to an empty string, which still passes setProfileImage's null check, so the cached xlarge
     * path becomes empty when the server sends none.
     */
    private void parseUpdateProfilePic(JSONObject updateJSONObject) throws JSONException {

        String profileImagePath = updateJSONObject.getString("picture_url");

        String largeImageTwoTimePath = "";

        JSONObject imagesJSONObject = updateJSONObject.optJSONObject("images");
        if (imagesJSONObject != null && imagesJSONObject.has("xlarge")) {
            largeImageTwoTimePath = imagesJSONObject.getString("xlarge");
        }

        setProfileImage(this.context, profileImagePath, largeImageTwoTimePath);
    }

    /**
     * Returns true when any entry of managed_venues has a venue_id equal to the current venue,
     * e.g. entries 3 and 7 with current venue 7 give true. A missing array, entries that are not
     * objects, and entries without venue_id all count as not managed.
     */
    private boolean parseGetAdminStatusForUser(JSONObject responseObject) {
        boolean isAdmin = false;

        JSONArray managedVenuesArray = responseObject.optJSONArray("managed_venues");
        if (managedVenuesArray != null) {
            for (int i = 0; i < managedVenuesArray.length(); i++) {
                JSONObject venueObject = managedVenuesArray.optJSONObject(i);
                if (venueObject != null && venueObject.optInt("venue_id", -1) == venueManager.getVenueId()) {
                    isAdmin = true;
                    break;
                }
            }
        }

        return isAdmin;
    }
    //endregion

    public static String getAccessToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no token is cached.
        return sharedPref.getString("auth_accessToken", "");
    }

    public static int getUserId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        // -1 means no user id is cached.
        return sharedPref.getInt("auth_userId", -1);
    }

    public static int getMemberId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        // -1 means no member id is cached; parseLoginResponse writes one only when the reply holds
        // a non-negative member_id.
        return sharedPref.getInt("auth_memberId", -1);
    }

    public static void setMemberId(Context context, int memberId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).edit();
        editor.putInt("auth_memberId", memberId);
        // apply writes to disk in the background, unlike the commit in parseLoginResponse, but
        // readers in this process see the new value at once.
        editor.apply();
    }

    public static boolean getCachedAnonymityTrackingSetting(Context context) {
        boolean anonymity = false;

        SharedPreferences sharedPref = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        // The anonymity flag is used only while a user id above 0 is cached; otherwise the result
        // is false.
        if (sharedPref.getInt("auth_userId", -1) > 0) {
            anonymity = sharedPref.getBoolean("auth_anonymity", false);
        }

        return anonymity;
    }

    public static void setProfileImage(Context context, String profileImagePath, String largeImageTwoTimePath) {
        // Nothing is written unless both paths are non-null. The main path is stored for both
        // auth_imagePath and auth_imageLgPath, and the second argument goes to auth_imageXLgPath.
        if (profileImagePath != null && largeImageTwoTimePath != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).edit();
            editor.putString("auth_imagePath", profileImagePath);
            editor.putString("auth_imageLgPath", profileImagePath);
            editor.putString("auth_imageXLgPath", largeImageTwoTimePath);
            editor.apply();
        }
    }

    /**
     * Rebuilds the signed-in user from preferences and returns null unless both a user id above 0
     * and a non-null access token are cached. Missing strings default to empty and the numeric
     * fields to -1.
     */
    public static User getAuthenticatedUser(Context context) {
        User user = null;

        SharedPreferences sharedPref = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        int userId = sharedPref.getInt("auth_userId", -1);
        if (userId > 0) {
            String accessToken = sharedPref.getString("auth_accessToken", null);
            if (accessToken != null) {
                user = new User(userId);
                user.firstname = sharedPref.getString("auth_firstname", "");
                user.lastname = sharedPref.getString("auth_lastname", "");
                user.email = sharedPref.getString("auth_email", "");
                user.title = sharedPref.getString("auth_title", "");
                user.city = sharedPref.getString("auth_city", "");
                user.imagePath = sharedPref.getString("auth_imagePath", "");
                user.imageLgPath = sharedPref.getString("auth_imageLgPath", "");
                user.imageXLgPath = sharedPref.getString("auth_imageXLgPath", "");
                user.phone = sharedPref.getString("auth_phone", "");
                user.company = sharedPref.getString("auth_company", "");

                user.memberId = sharedPref.getInt("auth_memberId", -1);
                // Anonymity defaults to false here, so a returned user has a non-null value even
                // when none was stored.
                user.memberAnonymity = sharedPref.getBoolean("auth_anonymity", false);
                user.status = sharedPref.getInt("auth_status", -1);
            }
        }

        return user;
    }

    public static boolean isLoggedIn(Context context) {
        // Login state is derived only from the cached user id and token, with no server check.
        return APIAuthService.getAuthenticatedUser(context) != null;
    }

    public static String getCachedEmailAddress(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        // Unlike the User getters, this returns null when no email is cached.
        return sharedPref.getString("auth_email", null);
    }
}
