/*
 * Fetches Google Play product details for two lists of product IDs and hands them to Unity as
 * JSON. doQuerySkuDetailsAsync checks a billing feature, then doQueryProductDetailsV5 stores the
 * client and both ID lists and requests the one-time (INAPP) products. When that response arrives,
 * OneTimeProductInfo converts the results, notifies Unity and only then requests the subscription
 * products, which SubsProductInfo converts in turn. Both handlers append to the shared
 * mProductList. Gson serializes that list for the Unity message and for getProductDetailsJsonV5.
 */
package com.torsavio.avgchapters.iap;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.gson.Gson;
import com.torsavio.avgchapters.tools.CMSLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class QuerySkuDetails {

    private final static String LOG_TAG = "cms_pay PBLV8";
    private String mInAppSkuJson = null;
    /**
     * Raw JSON array text of product IDs. It is kept in a field so the subscription IDs are still
     * available when the one-time callback fires later.
     */
    private String mSubSkuJson = null;
    /**
     * Set by doQueryProductDetailsV5. Until then getSkuDetailsJson returns "[]" and no query can
     * be chained.
     */
    private BillingClient mBillingClient = null;

    /**
     * One handler per product type. The type passed to queryProductDetailsAsync decides which of
     * these receives the response, and so which conversion runs.
     */
    private OneTimeProductInfo oneTimeProductInfoHandler = new OneTimeProductInfo();
    private SubsProductInfo subsProductInfoHandler = new SubsProductInfo();

    /**
     * Accumulates converted OneTimeDetails2Game and SubsDetails2Game entries across both
     * responses. Nothing in this class clears it, so each completed response adds to what earlier
     * ones left.
     */
    public List<Object> mProductList = new ArrayList<>();

    /**
     * Sends nothing while the list is empty, so a response that yielded no products produces no
     * Unity message. Any Gson or Unity exception is logged and swallowed.
     */
    private void notifyProductDetails() {
        try {
            // build product json and notify
            boolean hasList = mProductList != null;
            boolean hasProducts = !mProductList.isEmpty();
            if (hasList & hasProducts) {
                Gson gson = new Gson();
                String json = gson.toJson(mProductList);
                // Delivers the JSON to the method OnProductDetails on the Unity object
                // CommonManager. Both names must match the Unity side for the message to arrive.
                UnityPlayer.UnitySendMessage("CommonManager", "OnProductDetails", json);
                CMSLog.i(LOG_TAG, " notify product detail Info to json: \n" + json);
            }
        } catch (Exception e) {
            CMSLog.i(LOG_TAG, "query and marshall final product throw exception:  \n" + e.getMessage());
        }
    }

    /**
     * Parses skuJson as a JSON array of product ID strings and builds one Product per ID, typed
     * SUBS or INAPP according to subs. It then issues a single asynchronous query whose result
     * arrives at the matching handler. Example: ["coins_1","coins_2"] with subs false gives two
     * INAPP products in one request.
     */
    private void queryProductDetailsBySkuJson(BillingClient billingClient, String skuJson, boolean subs) {
        if (billingClient == null) {
            CMSLog.i(LOG_TAG, "queryProductDetailsBySkuJson was return because of billing client  null");
            return;
        }

        try {
            CMSLog.i(LOG_TAG, "queryProductDetailsBySkuJson do unmarshall json.");

            {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();

                // A null or empty string means no IDs. Malformed JSON throws JSONException, which
                // the outer catch logs, and no query is made.
                if (skuJson != null && !skuJson.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(skuJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonProductId = jsonArray.getString(i);
                        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(jsonProductId).setProductType(subs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
                        products.add(product);
                        CMSLog.i(LOG_TAG, "queryProductDetailsBySkuJson do unmarshall json: " + jsonProductId);
                    }
                }

                // An empty list skips the request, so no handler runs. For the one-time list this
                // also means the subscription query, which is started only from
                // OneTimeProductInfo, never runs.
                if (!products.isEmpty()) {
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                    if (subs) {
                        // Uses the field rather than the argument. Both hold the same client
                        // because doQueryProductDetailsV5 assigns the field before the first call,
                        // and the handler passes the field back in.
                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, subsProductInfoHandler);
                    } else {
                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, oneTimeProductInfoHandler);
                    }
                }
            }

        } catch (Exception e) {
            CMSLog.i(LOG_TAG, "queryProductDetailsBySkuJson throw exception ： " + e.getMessage());
        }
    }

    /**
     * Must run before any response handler, because the handlers read mSubSkuJson and
     * mBillingClient to chain the subscription query.
     */
    public void doQueryProductDetailsV5(BillingClient billingClient, String inAppSkuJson, String subsSkuJson) {
        mInAppSkuJson = inAppSkuJson;
        mSubSkuJson = subsSkuJson;
        mBillingClient = billingClient;
        // 先查询单项商品，订阅商品在其回调中查询
        queryProductDetailsBySkuJson(billingClient, inAppSkuJson, false);
        return;
    }

    /**
     * Proceeds only when isFeatureSupported reports OK. Otherwise it logs the response code and
     * debug message, makes no query and leaves mProductList unchanged.
     */
    public void doQuerySkuDetailsAsync(BillingClient client, String inAppSkuJson, String subsSkuJson, boolean subscriptionsSupported) {
        if(client == null){
            CMSLog.i(LOG_TAG,"doQuerySkuDetailsAsync was return because of billing client  null");
            return;
        }
        BillingResult result = client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            doQueryProductDetailsV5(client, inAppSkuJson, subsSkuJson);
        } else {
            CMSLog.w(LOG_TAG, "ProductDetails is not supported, code=" +
                    responseCode + ", message=" +
                    result.getDebugMessage());
        }
    }

    /**
     * Returns the list as it stands at call time. A call before any response gets "[]", and a call
     * between the two responses gets only the one-time products. On an exception, "[]" is
     * returned.
     */
    public String getProductDetailsJsonV5() {
        String json = "[]";
        try {
            // build product json
            boolean hasList = mProductList != null;
            boolean hasProducts = !mProductList.isEmpty();
            if (hasList & hasProducts) {
                Gson gson = new Gson();
                json = gson.toJson(mProductList);
            }
        } catch (Exception e) {
            CMSLog.i(LOG_TAG, "getProductDetailsJsonV5 throw exception:  \n" + e.getMessage());
        }

        return json;
    }

    /**
     * Returns "[]" whenever no client has been stored yet; otherwise it returns the same JSON as
     * getProductDetailsJsonV5.
     */
    public String getSkuDetailsJson(boolean subscriptionsSupported) {
        if(mBillingClient == null )
            return "[]";

        return getProductDetailsJsonV5();
       }

    public class OneTimeDetails2Game extends ProductDetails2Game { //商品的配置信息
        /**
         * Left null when the product type is not INAPP or Play returns no one-time offer. Gson
         * omits null fields by default, so the key is then absent from the JSON.
         */
        public OneTimeOfferDetails2Game oneTimeOfferDetails; //只有单项商品才有该信息

        public OneTimeDetails2Game(String productType, String  productId, String des, String title, String name ){
            this.productType = productType;
            this.productId = productId;
            this.des = des;
            this.title = title;
            this.name = name;
        }
    }

    /**
     * The public field names of this class and the classes below become the JSON keys Unity reads.
     * Renaming a field changes the message format.
     */
    public class ProductDetails2Game  { //商品的配置信息
        public String productType;
        public String productId;
        public String des;
        public String title;
        public String name;
    }

    public class OneTimeOfferDetails2Game  { //商品的价格信息

        public String formattedPrice;//价格的字符串表示，例如（"¥12.00"）

        public long priceAmountMicros;//价格，例如（12000000）

        public String priceCurrencyCode;//货币类型

        public OneTimeOfferDetails2Game(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    public class SubsDetails2Game extends ProductDetails2Game { //商品的配置信息
        /**
         * Starts as an empty list, so a subscription without offers serializes as an empty array
         * instead of being omitted.
         */
        public List<SubsOfferDetails2Game> subsOfferDetails; //只有订阅商品才有该信息

        public SubsDetails2Game(String productType, String  productId, String des, String title, String name ){
            this.productType = productType;
            this.productId = productId;
            this.des = des;
            this.title = title;
            this.name = name;
            this.subsOfferDetails = new ArrayList<>();
        }
    }

    public class SubsOfferDetails2Game  { //商品的价格信息

        public List<String> offerTags;//商品的标签列表

        public List<PricePhase2Game> pricePhases;//价格信息，包含了该商品折扣、打折次数、无折扣价格等信息

        public String basePlanId;

        public String offerId; //订阅商品特有标识，如果是单项商品则为空

        public String offerToken; //订阅商品特有标识，如果是单项商品则为空,用于激活回传

        public SubsOfferDetails2Game(String offerId, String offerToken, String basePlanId, List<String> offerTags){
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.basePlanId = basePlanId;
            this.offerTags = offerTags;
            // Starts empty; SubsProductInfo appends phases in the order Play returns them.
            this.pricePhases = new ArrayList<>();
        }
    }

    public class PricePhase2Game  { //商品的价格信息

        public String formattedPrice;//价格的字符串表示，例如（"¥12.00"）

        public long priceAmountMicros;//价格，例如（12000000）

        public String priceCurrencyCode;//货币类型

        public int recurrenceMode;// 商品的循环类型

        /**
         * Passed through unchanged as an ISO 8601 duration string such as "P1M".
         */
        public String billingPeriod;//商品的计费周期

        public int billingCycleCount;//商品的计费周期数

        /**
         * The parameter order differs from the field order. formattedPrice and priceCurrencyCode
         * are both Strings, so swapping them would still compile, and callers must follow this
         * signature.
         */
        public PricePhase2Game(int billingCycleCount, String billingPeriod, String formattedPrice, long priceAmountMicros, String priceCurrencyCode, int recurrenceMode) {
            this.billingCycleCount = billingCycleCount;
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
            this.recurrenceMode = recurrenceMode;
        }
    }

    /**
     * 单项商品信息
     * 返回除订阅以外的商品信息
     */
    public class OneTimeProductInfo implements ProductDetailsResponseListener {
        /**
         * Drops the whole response if the code is not OK or the list is null. In that case neither
         * the Unity notification nor the subscription query happens.
         */
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
            List<ProductDetails> productDetails = queryProductDetailsResult.getProductDetailsList();
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK || productDetails == null) {
                return;
            }

            for (ProductDetails detail : productDetails) {
                if (detail == null) {
                    continue;
                }
                String jsonProductType = detail.getProductType();
                String jsonProductId = detail.getProductId();
                String jsonDes = detail.getDescription();
                String jsonTitle = detail.getTitle();
                String jsonName = detail.getName();

                OneTimeDetails2Game productInfo = new OneTimeDetails2Game(jsonProductType, jsonProductId, jsonDes, jsonTitle, jsonName);

                //单项商品价格
                if (jsonProductType != null && !jsonProductType.isEmpty() && jsonProductType.equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        String formattedPrice = offerDetails.getFormattedPrice();
                        String priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                        long priceAmountMicros = offerDetails.getPriceAmountMicros();
                        productInfo.oneTimeOfferDetails = new OneTimeOfferDetails2Game(formattedPrice, priceAmountMicros, priceCurrencyCode);
                    }
                }
                // After the loop, Unity is notified before the subscription query starts. Unity
                // therefore receives the one-time list first, and the later subscription response
                // sends a second message containing both kinds.
                mProductList.add(productInfo); //添加单项
            }

            // 通知单次商品信息
            notifyProductDetails();
            // post 处理订阅商品
            queryProductDetailsBySkuJson(mBillingClient, mSubSkuJson, true);
        }
    }

    /**
     * 订阅商品信息
     */
    public class SubsProductInfo implements ProductDetailsResponseListener {
        /**
         * Runs only after OneTimeProductInfo has handled an OK response, since that is where the
         * subscription query is issued. Non-OK or null results are dropped without notifying
         * Unity.
         */
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
            List<ProductDetails> subsProductDetails = queryProductDetailsResult.getProductDetailsList();
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK || subsProductDetails == null) {
                return;
            }

            for (ProductDetails detail : subsProductDetails) {
                if (detail == null) {
                    continue;
                }
                String jsonProductType = detail.getProductType();
                String jsonProductId = detail.getProductId();
                String jsonDes = detail.getDescription();
                String jsonTitle = detail.getTitle();
                String jsonName = detail.getName();

                SubsDetails2Game productInfo = new SubsDetails2Game(jsonProductType, jsonProductId, jsonDes, jsonTitle, jsonName);

                //订阅商品价格
                if (jsonProductType != null && !jsonProductType.isEmpty() && jsonProductType.equals(BillingClient.ProductType.SUBS)) {
                    // Each non-null offer becomes one SubsOfferDetails2Game with its pricing
                    // phases copied in order. An offer without phases keeps an empty pricePhases
                    // list.
                    List<ProductDetails.SubscriptionOfferDetails> jsonSubsOfferDetails = detail.getSubscriptionOfferDetails(); //only subs has this field, inApp is always null

                    if( jsonSubsOfferDetails != null) {
                        for (ProductDetails.SubscriptionOfferDetails offerDetails : jsonSubsOfferDetails) {
                            if (offerDetails == null) {
                                continue;
                            }

                            SubsOfferDetails2Game subsOfferDetails = new SubsOfferDetails2Game(
                                    offerDetails.getOfferId(), offerDetails.getOfferToken(), offerDetails.getBasePlanId(), offerDetails.getOfferTags());

                            ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                            if (pricingPhases != null) {
                                List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                                if (pricingPhaseList != null && !pricingPhaseList.isEmpty()) {
                                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                        PricePhase2Game pricePhase = new PricePhase2Game(
                                                pricingPhase.getBillingCycleCount(), pricingPhase.getBillingPeriod(), pricingPhase.getFormattedPrice(), pricingPhase.getPriceAmountMicros(),
                                                pricingPhase.getPriceCurrencyCode(), pricingPhase.getRecurrenceMode());
                                        subsOfferDetails.pricePhases.add(pricePhase);
                                    }
                                }
                            }
                            productInfo.subsOfferDetails.add(subsOfferDetails);
                        }
                    }
                }

                // Added even when the product is not SUBS or has no offers; its subsOfferDetails
                // is then an empty list. The notification after the loop sends the whole list,
                // one-time entries first and then subscriptions in response order.
                mProductList.add(productInfo);
            }

            // 通知商品信息（需在此之后，等单次商品的请求处理完之后）
            notifyProductDetails();
        }
    }
}
