/*
 * Stores venue-level switches from a Membership and per-field profile settings from ProfileOptions
 * as ints in an in-memory map and a private preferences file, then answers flag and integer
 * lookups. Reads use the map as soon as it holds any entry and use preferences only while it is
 * empty. As a result, once either write method has run in a process, keys saved only by earlier
 * runs read as missing. Callers share one lazily created instance from with().
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.dataModels.ProfileField;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.venue.Membership;

public final class Specialities {

    public static final String MEMBER_PLAN_REQUIRED = "speciality.require_member_plan";
    public static final String REQUEST_MEMBERSHIP = "speciality.request_membership";
    public static final String PAYMENT_METHODS_DISABLED = "speciality.payment_methods_disabled";
    public static final String PAYMENT_METHODS_REQUIRED = "speciality.payment_methods_required";
    public static final String SOCIAL_LOGIN_ENABLED = "social_login_enabled";
    public static final String SUBSCRIPTION_OPEN_MEMBERSHIP = "speciality.subscription_open_membership";
    public static final String REQUIRE_AUTO_PAYMENTS = "require_auto_payments";
    public static final String ENABLE_CANCEL_CHECKINS = "speciality.enable_checkins_cancel";

    private static Specialities singleton;

    private final SharedPreferences prefs;
    /**
     * Shared by both write methods, so profile keys and membership keys together decide whether
     * reads switch to the map.
     */
    private final Map<String, Integer> specialitiesMap = new HashMap<>();

    private Specialities(final Context context) {
        // The file suffix ".speciality" differs from VenueSettings' ".specialities", so the two
        // classes use separate files.
        prefs = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".speciality", Context.MODE_PRIVATE);
    }

    public static Specialities with(final Context context) {
        if (singleton == null) {
            synchronized (Specialities.class) {
                if (singleton == null) {
                    singleton = new Specialities(context);
                }
            }
        }
        return singleton;
    }

    public boolean hasSpeciality(String speciality) {
        // Only null is rejected; an unwritten key reads as false.
        if (speciality == null) throw new IllegalArgumentException("Unknown speciality");
        return isSpecialityEnabled(speciality);
    }

    /**
     * Each field gets keys under "profile.<field>"; the order number is its list index, so a
     * second field named phone gets "profile.phone.order_number" set to 1.
     */
    public void writeSpecialities(ProfileOptions profileOptions) {
        SharedPreferences.Editor editor = prefs.edit();

        // An empty field list writes nothing, and apply() then saves an empty edit.
        for(int i = 0; i < profileOptions.getProfileFields().size(); i ++) {
            ProfileField profileField = profileOptions.getProfileFields().get(i);
            String key = "profile." + profileField.getField();

            write(editor, key + ".order_number", i);
            write(editor, key + ".is_editable", profileField.isEditable());
            write(editor, key + ".is_required", profileField.isRequired());
            write(editor, key + ".display_profile", profileField.getDisplayProfile());
            write(editor, key + ".display_onboarding", profileField.getDisplayOnboarding());
        }

        editor.apply();
    }

    /**
     * Writes eight keys, each updating the map immediately and the file asynchronously.
     */
    public void writeSpecialities(Membership membership) {
        SharedPreferences.Editor editor = prefs.edit();

        write(editor, PAYMENT_METHODS_DISABLED, membership.disablePayments);
        write(editor, PAYMENT_METHODS_REQUIRED, membership.requirePaymentMethod);
        write(editor, REQUIRE_AUTO_PAYMENTS, membership.requireAutopayments);
        write(editor, SOCIAL_LOGIN_ENABLED, membership.socialLogin);
        write(editor, REQUEST_MEMBERSHIP, membership.requestMembership);
        write(editor, MEMBER_PLAN_REQUIRED, membership.requireMemberPlan);
        write(editor, SUBSCRIPTION_OPEN_MEMBERSHIP, membership.enableMemberSubscribe);
        write(editor, ENABLE_CANCEL_CHECKINS, membership.enableCheckinsCancel);

        editor.apply();
    }

    private void write(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
        specialitiesMap.put(key, value);
    }

     /**
      * Returns -1 when the key is absent, whichever store is consulted.
      */
     public int getSpecialityInt(String speciality) {
        if (!specialitiesMap.isEmpty()) {
            // Checking containsKey first avoids unboxing a null for an unknown key.
            if (specialitiesMap.containsKey(speciality)) {
                return specialitiesMap.get(speciality);
            } else {
                return -1;
            }
        } else {
            return prefs.getInt(speciality, -1);
        }
     }

    private boolean isSpecialityEnabled(String speciality) {
        if (!specialitiesMap.isEmpty()) {
            // Only a stored value of exactly 1 counts as enabled; a missing key gives false.
            return specialitiesMap.containsKey(speciality) && specialitiesMap.get(speciality) == 1;
        } else {
            return prefs.getInt(speciality, 0) == 1;
        }
    }
}
