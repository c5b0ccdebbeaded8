/*
 * Shows one invoice under the default toolbar. One starting intent carries an invoice id and type,
 * the other only an access token, and the toolbar title depends on which one was used.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class InvoiceDetailActivity extends GenericActivity {
    private static final String EXTRA_INVOICE_ID = "invoice_id";
    private static final String EXTRA_INVOICE_TYPE = "invoice_type";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static Intent getStartingIntent(Context context, int invoiceId, int invoiceType) {
        return new Intent(context, InvoiceDetailActivity.class)
                .putExtra(EXTRA_INVOICE_ID, invoiceId)
                .putExtra(EXTRA_INVOICE_TYPE, invoiceType);
    }

    public static Intent getStartingIntent(Context context, String accessToken) {
        return new Intent(context, InvoiceDetailActivity.class).putExtra(EXTRA_ACCESS_TOKEN, accessToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        // The token check comes first, so a token intent reads "Pending Invoice" even if it also
        // has an id. With neither extra the title is "Invoice #-1".
        setupDefaultToolbar(getIntent().hasExtra(EXTRA_ACCESS_TOKEN) ? "Pending Invoice"
                : "Invoice #" + getIntent().getIntExtra(EXTRA_INVOICE_ID, -1));
    }
}
