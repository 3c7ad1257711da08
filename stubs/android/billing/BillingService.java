package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. The purchase that it
 * starts always ends unpaid (RESULT_CANCELED with RESPONSE_CODE 1, the user cancelled).
 */
public class BillingService {

    public static PendingIntent getBuyIntent(Context context, String packageName) {
        Intent purchase = new Intent(context, PurchaseActivity.class).setPackage(packageName);
        return PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE);
    }

    public static class PurchaseActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
