// Stand-in for the Google Play Billing library (a billing service that can't be had here): the client
// of the store. startConnection connects (answered on the main looper); product details are looked
// up in catalog.json beside this file, ids it lacks being left out as the store does. It answers
// unpaid: it has no purchase flow and never calls its PurchasesUpdatedListener by itself.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /**
     * Only four of the library's response codes are defined here; the real class also has others,
     * such as BILLING_UNAVAILABLE and ERROR, which this stub never returns.
     */
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(context, listener);
        }
    }

    /** Where purchase updates would go; the stand-in itself never calls it. */
    final PurchasesUpdatedListener listener;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * Always answers OK once the main looper runs the post, and never calls
     * onBillingServiceDisconnected, unlike the real client, whose setup can fail and whose
     * connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " is not supported.");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final BillingResult billingResult;
        final List<ProductDetails> found = new ArrayList<>();
        if (!connected) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else {
            // The catalog is read on the caller's thread before the post, so a missing or
            // malformed catalog.json throws IllegalStateException out of this call instead of
            // reaching the listener as a response code.
            JSONObject catalog = readCatalog();
            for (QueryProductDetailsParams.Product product : params.productList) {
                JSONArray entries = catalog.optJSONArray(product.productType);
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.optJSONObject(i);
                    if (product.productId.equals(entry.optString("productId"))) {
                        found.add(new ProductDetails(product.productType, entry));
                        break;
                    }
                }
            }
            billingResult = result(BillingResponseCode.OK, "");
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found)));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static JSONObject readCatalog() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("store catalog unreadable", e);
        }
    }
}
