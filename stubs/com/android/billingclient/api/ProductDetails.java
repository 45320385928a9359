// Stand-in for the Google Play Billing library (a billing service that can't be had here): a product's
// store listing, built from its entry in catalog.json: a one-time product has one price, a
// subscription has offers, each with its pricing phases.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String productType;
    private final JSONObject entry;

    ProductDetails(String productType, JSONObject entry) {
        this.productType = productType;
        this.entry = entry;
    }

    public String getProductId() {
        return entry.optString("productId");
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return entry.optString("name");
    }

    public String getTitle() {
        return entry.optString("title");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    /** Null unless this is a one-time product. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (!BillingClient.ProductType.INAPP.equals(productType)) {
            return null;
        }
        return new OneTimePurchaseOfferDetails(entry);
    }

    /** Null unless this is a subscription. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        JSONArray array = entry.optJSONArray("offers");
        for (int i = 0; array != null && i < array.length(); i++) {
            offers.add(new SubscriptionOfferDetails(getProductId(), array.optJSONObject(i)));
        }
        return offers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject price;

        OneTimePurchaseOfferDetails(JSONObject price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return price.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return price.optString("priceCurrencyCode");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String productId;
        private final JSONObject offer;

        SubscriptionOfferDetails(String productId, JSONObject offer) {
            this.productId = productId;
            this.offer = offer;
        }

        public String getBasePlanId() {
            return offer.optString("basePlanId");
        }

        /** Null for a base plan without a special offer. */
        public String getOfferId() {
            return offer.has("offerId") ? offer.optString("offerId") : null;
        }

        /** Names the offer when buying it; made from the product, base plan and offer ids. */
        public String getOfferToken() {
            String offerId = getOfferId();
            return productId + ":" + getBasePlanId() + (offerId == null ? "" : ":" + offerId);
        }

        public List<String> getOfferTags() {
            List<String> tags = new ArrayList<>();
            JSONArray array = offer.optJSONArray("offerTags");
            for (int i = 0; array != null && i < array.length(); i++) {
                tags.add(array.optString(i));
            }
            return tags;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(offer.optJSONArray("pricingPhases"));
        }
    }

    public static final class PricingPhases {
        private final JSONArray phases;

        PricingPhases(JSONArray phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> list = new ArrayList<>();
            for (int i = 0; phases != null && i < phases.length(); i++) {
                list.add(new PricingPhase(phases.optJSONObject(i)));
            }
            return list;
        }
    }

    public static final class PricingPhase {
        private final JSONObject phase;

        PricingPhase(JSONObject phase) {
            this.phase = phase;
        }

        public int getBillingCycleCount() {
            return phase.optInt("billingCycleCount");
        }

        public String getBillingPeriod() {
            return phase.optString("billingPeriod");
        }

        public String getFormattedPrice() {
            return phase.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return phase.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return phase.optString("priceCurrencyCode");
        }

        /**
         * A phase without recurrenceMode gives 0 here, which matches none of the library's
         * RecurrenceMode constants (1 to 3).
         */
        public int getRecurrenceMode() {
            return phase.optInt("recurrenceMode");
        }
    }
}
