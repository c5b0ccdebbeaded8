/*
 * Parses the response's settings array into items, keeping the response order. It throws
 * JSONException if the array is missing or any entry is not an object.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettings {
    public final List<NotificationSettingItem> items = new ArrayList<>();

    public NotificationSettings(JSONObject response) throws JSONException {
        JSONArray settings = response.getJSONArray("settings");
        for (int i = 0; i < settings.length(); i++) {
            items.add(new NotificationSettingItem(settings.getJSONObject(i)));
        }
    }
}
