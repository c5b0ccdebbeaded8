/*
 * Screen for payment methods: getStartingIntent builds a plain intent with no extras, and onCreate
 * inflates the payment methods layout under a toolbar with a fixed title string.
 */
package prilatia.net.optixapp.payments.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class MainPaymentMethodsActivity extends GenericActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, MainPaymentMethodsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_payment_methods);
        setupDefaultToolbar("Payment Methods");
    }
}
