// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served in a
// usable version and needs the Play Store app. The client connects at once; it describes the
// products of the stand-in server's catalogue (stubs/server/data.json, platform "Android") at
// their catalogue prices in US dollars; every purchase is answered as cancelled by the user
// (unpaid) unless a test has called setPurchasesPaid(true), and a paid purchase is then owned
// until it is consumed (one-time products only: consuming a subscription is refused) or until
// clearPurchases(). Query answers come from the stand-in's own thread, purchase updates
// on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;

    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static volatile boolean purchasesPaid;
    private static int nextOrder = 1;

    private static final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "billing-stand-in");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: from now on purchases are paid (true) or cancelled by the user (false). */
    public static void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
    }

    /** Test hook: forgets every purchase made so far. */
    public static void clearPurchases() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connects at once and reports OK before startConnection even returns, while the real
        // client binds to the Play Store service and reports later; this stub never calls
        // onBillingServiceDisconnected.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.skuDetails;
        BillingResult result;
        List<Purchase> purchases = null;
        // No purchase screen is shown: only the purchasesPaid test flag decides the outcome, and
        // the returned result is OK even when the update then reports USER_CANCELED or
        // ITEM_UNAVAILABLE.
        if (!purchasesPaid) {
            result = new BillingResult(USER_CANCELED, "The user cancelled the purchase");
        } else {
            try {
                Purchase purchase = newPurchase(skuDetails);
                synchronized (ownedPurchases) {
                    ownedPurchases.add(purchase);
                }
                purchases = new ArrayList<>();
                purchases.add(purchase);
                result = new BillingResult(OK, "");
            } catch (JSONException e) {
                result = new BillingResult(ITEM_UNAVAILABLE, e.getMessage());
            }
        }
        BillingResult update = result;
        List<Purchase> updated = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(update, updated));
        return new BillingResult(OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        service.execute(() -> {
            List<SkuDetails> details = new ArrayList<>();
            try {
                JSONArray catalogue = catalogue();
                for (String sku : params.skusList) {
                    for (int i = 0; i < catalogue.length(); i++) {
                        JSONObject product = catalogue.getJSONObject(i);
                        String type = product.optBoolean("recurring") ? "subs" : "inapp";
                        if (sku.equals(product.optString("identifier")) && type.equals(params.skuType)) {
                            details.add(describe(product, type));
                        }
                    }
                }
            } catch (JSONException | IOException e) {
                responseListener.onSkuDetailsResponse(new BillingResult(ITEM_UNAVAILABLE, e.getMessage()), null);
                return;
            }
            responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        service.execute(() -> {
            List<Purchase> purchases = new ArrayList<>();
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases) {
                    if (params.productType.equals(purchase.type)) {
                        purchases.add(purchase);
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), purchases);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        service.execute(() -> {
            synchronized (ownedPurchases) {
                for (int i = 0; i < ownedPurchases.size(); i++) {
                    Purchase purchase = ownedPurchases.get(i);
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                            ownedPurchases.set(i, new Purchase(json.toString(), purchase.getSignature(), purchase.type));
                        } catch (JSONException e) {
                            responseListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_UNAVAILABLE, e.getMessage()));
                            return;
                        }
                    }
                }
            }
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK, ""));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        service.execute(() -> {
            boolean subscription;
            synchronized (ownedPurchases) {
                subscription = ownedPurchases.stream().anyMatch(purchase ->
                        purchase.getPurchaseToken().equals(params.getPurchaseToken()) && "subs".equals(purchase.type));
                if (!subscription) {
                    ownedPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
                }
            }
            responseListener.onConsumeResponse(subscription
                    ? new BillingResult(DEVELOPER_ERROR, "Only one-time products can be consumed")
                    : new BillingResult(OK, ""), params.getPurchaseToken());
        });
    }

    private Purchase newPurchase(SkuDetails skuDetails) throws JSONException {
        int order;
        synchronized (ownedPurchases) {
            order = nextOrder++;
        }
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.STAND-IN-" + order)
                .put("packageName", context.getPackageName())
                .put("productId", skuDetails.getSku())
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", "stand-in-token-" + order)
                .put("autoRenewing", "subs".equals(skuDetails.type))
                .put("acknowledged", false);
        // The signature is a fixed string, so unlike a real Play purchase it cannot be checked
        // against the app's public key.
        return new Purchase(json.toString(), "stand-in-signature", skuDetails.type);
    }

    private static SkuDetails describe(JSONObject product, String type) throws JSONException {
        double cost = product.getDouble("cost");
        // Prices are always in US dollars, whatever the user's country, unlike the real store;
        // e.g. a cost of 4.99 gives "$4.99" and 4990000 micros.
        JSONObject json = new JSONObject()
                .put("productId", product.getString("identifier"))
                .put("type", type)
                .put("title", product.optString("name"))
                .put("description", product.optString("description"))
                .put("price", String.format(Locale.US, "$%.2f", cost))
                .put("price_amount_micros", Math.round(cost * 1_000_000))
                .put("price_currency_code", "USD");
        return new SkuDetails(json.toString());
    }

    private static JSONArray catalogue() throws IOException, JSONException {
        try (InputStream in = BillingClient.class.getResourceAsStream("/stubs/server/data.json")) {
            if (in == null) {
                throw new IOException("stubs/server/data.json is not on the class path");
            }
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return data.getJSONObject("purchases").getJSONArray("Android");
        }
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            // Ignored here: every purchase this stub makes has purchaseState 0, so no pending
            // purchase is ever reported.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
