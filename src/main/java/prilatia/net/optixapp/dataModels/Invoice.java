/*
 * Reads an invoice from JSON. A missing invoice_id throws JSONException, while a missing
 * due_timestamp becomes 0.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoice {
    public final int invoiceId;
    public final int dueTimestamp;

    public Invoice(JSONObject json) throws JSONException {
        invoiceId = json.getInt("invoice_id");
        dueTimestamp = json.optInt("due_timestamp");
    }
}
