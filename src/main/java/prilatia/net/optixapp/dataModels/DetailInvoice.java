/*
 * Builds an invoice from JSON exactly as Invoice does and adds no fields.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailInvoice extends Invoice {
    public DetailInvoice(JSONObject json) throws JSONException {
        super(json);
    }
}
