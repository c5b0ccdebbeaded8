/*
 * Reads one notification setting's type, name and on or off status from JSON.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONObject;

public class NotificationSettingItem {
    public enum NotificationStatus { ON, OFF }

    public final int typeId;
    public final String name;
    public final NotificationStatus status;

    public NotificationSettingItem(JSONObject json) {
        typeId = json.optInt("type_id", -1);
        name = json.optString("name");
        // Only status 1 means ON; 0, a missing status or any other number means OFF.
        status = json.optInt("status") == 1 ? NotificationStatus.ON : NotificationStatus.OFF;
    }
}
