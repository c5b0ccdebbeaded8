package prilatia.net.optixapp.onboarding.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.dataModels.UserDetail;

/**
 * What a member still has to complete during onboarding: the profile fields they left empty,
 * named as in the venue's profile field settings.
 */
public class OnBoardingAssets implements Serializable {
    public final ArrayList<String> emptyFields;

    public OnBoardingAssets(ArrayList<String> emptyFields) {
        this.emptyFields = emptyFields;
    }

    public static OnBoardingAssets fromUserDetail(UserDetail detail) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("name", detail.name);
        fields.put("surname", detail.surname);
        fields.put("title", detail.title);
        fields.put("company", detail.company);
        fields.put("phone", detail.phone);
        fields.put("city", detail.city);
        fields.put("country", detail.country);
        fields.put("bio", detail.bio);
        fields.put("linkedin", detail.linkedin);
        fields.put("skills", detail.getSkills());
        ArrayList<String> empty = new ArrayList<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() == null || field.getValue().trim().isEmpty() || field.getValue().equals("null")) {
                empty.add(field.getKey());
            }
        }
        return new OnBoardingAssets(empty);
    }

    /**
     * True when one of the empty fields is shown during the venue's onboarding (and, with
     * requiredOnly, is also required there), so onboarding has something left to do.
     */
    public static boolean checkAllRequirements(Context context, OnBoardingAssets assets, boolean requiredOnly) {
        Specialities specialities = Specialities.with(context);
        for (String field : assets.emptyFields) {
            String key = "profile." + field;
            if (specialities.getSpecialityInt(key + ".display_onboarding") == 1
                    && (!requiredOnly || specialities.getSpecialityInt(key + ".is_required") == 1)) {
                return true;
            }
        }
        return false;
    }
}
