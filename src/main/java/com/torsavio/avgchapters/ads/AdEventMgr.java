/*
 * Translates Google Mobile Ads events and UMP consent results into JSON strings and forwards them
 * to the Unity object "AdGameObject" through UnityPlayer.UnitySendMessage. The AdType decides
 * which Unity method name receives each payload. Each method builds a JSONObject, sends it, and
 * then writes a line through AdsManager.Log. Most methods swallow JSON exceptions, so the log line
 * still runs, often with an empty payload. Impression reporting is split by AdsManager.IsTest into
 * a real path and a test path, and ReportAdRevenue separately passes revenue to AppsFlyer. The
 * class keeps no state and every method is static.
 */
package com.torsavio.avgchapters.ads;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.ump.FormError;
import com.torsavio.avgchapters.CommonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AdEventMgr {
    public static void SentBeginLoadMsg(AdType adType,String adUnitId,int adIndex,int retryTimes)
    {
    }

    /**
     * Reports a load failure to Unity as OnAdLoadFailed only when error is non-null and its
     * message is non-empty. Otherwise only the log line is written, with an empty errorinfo. The
     * code and the message are merged into one errorinfo string, for example "Code:3  Message:No
     * fill", and adIndex and retryTimes are copied through unchanged.
     */
    public static void SentFailedLoadMsg(AdType adType, AdError error, String adUnitId, int adIndex, int retryTimes)
    {
        String errorinfo = "";
        if(error!= null)
        {
            String errorMsg= error.getMessage();
            if(!CommonUtils.isStrNullOrEmpty(errorMsg))
            {

                try
                {
                    JSONObject object = new JSONObject();
                    object.put("placementName",adUnitId);
                    object.put("errorinfo","Code:" + error.getCode() + "  Message:" + errorMsg);
                    object.put("adtype",adType.toString());
                    object.put("adIndex",adIndex);
                    object.put("retryTimes",retryTimes);
                    errorinfo= object.toString();

                    // The send sits inside the try, so a JSON exception suppresses the Unity
                    // message but not the log line below.
                    UnityPlayer.UnitySendMessage("AdGameObject","OnAdLoadFailed",errorinfo);
                }
                catch (Exception e)
                {

                }
            }
        }

        AdsManager.Log(String.format("Failed to load %s ad:%s, errormsg:%s",adType.toString(),AdsManager.GetSubAdUnit(adUnitId,11),errorinfo));
    }

    /**
     * Only Reward ads produce anything here; every other type returns without sending or logging.
     * Null currency and precision become empty strings, so both keys are present in the payload.
     */
    public static void SentLoadCompleteMsg(AdType adType, String adUnitId, double value, String valueCurrency, String valuePrecision)
    {
        if(adType == AdType.Reward)
        {
            try
            {
                String adValueCurrency = valueCurrency == null ? "" : valueCurrency;
                String adValuePrecision = valuePrecision == null ? "" : valuePrecision;
                JSONObject object = new JSONObject();
                object.put("placementName",adUnitId);
                object.put("adtype",adType.toString());
                object.put("ad_value",value);
                object.put("ad_value_currency",adValueCurrency);
                object.put("ad_value_precision",adValuePrecision);
                String msg = object.toString();
                UnityPlayer.UnitySendMessage("AdGameObject","OnAdCompleteLoad",msg);
            }
            catch (Exception e)
            {

            }
            AdsManager.Log(String.format("complete to load %s ad:%s.",adType.toString(), AdsManager.GetSubAdUnit(adUnitId, 11)));
        }
    }

    /**
     * Only Reward and Interstitial map to Unity callbacks; Banner and OfferWall reach only the log
     * line.
     */
    public static void SentLoadMsg(AdType adType,String adUnitId)
    {

        try
        {
            JSONObject object = new JSONObject();
            object.put("placementName",adUnitId);
            object.put("adtype",adType.toString());
            String result = object.toString();
            if(adType == AdType.Reward)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubVideoLoadSuccess",result);
            }
            else if(adType == AdType.Interstitial)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubInterstitialLoaded",result);
            }
        }
        catch (Exception e)
        {

        }

        AdsManager.Log(String.format("Success to load %s ad:%s",adType.name(), AdsManager.GetSubAdUnit(adUnitId, 11)));

    }

    /**
     * Banner and OfferWall share the OnAdShown callback. result holds the JSON so the log shows
     * the payload, or an empty string if building it threw.
     */
    public static void SentShownMsg(AdType adType,String adUnitId)
    {
        String result = "";
        try
        {
            JSONObject object = new JSONObject();
            object.put("placementName",adUnitId);
            object.put("adtype",adType.toString());
            result  = object.toString();
            if(adType == AdType.Reward)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubVideoOpened",result);
            }
            else if(adType == AdType.Interstitial)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubInterstitialShown",result);
            }
            else if(adType == AdType.Banner || adType == AdType.OfferWall)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnAdShown",result);
            }
        }
        catch (Exception e)
        {

        }
        AdsManager.Log(String.format("Shown %s ad, print info : %s",adType.toString(),result));
    }

    /**
     * The payload carries a fixed rewardType of "" and rewardNum of 1 for every ad type. OfferWall
     * has no branch, so it is only logged.
     */
    public static void SentClosedMsg(AdType adType, String adUnitId)
    {
        String result = "";
        try
        {
            JSONObject object = new JSONObject();
            object.put("rewardType","");
            object.put("rewardNum",1);
            object.put("placementName",adUnitId);
            object.put("adtype",adType.toString());
            result  = object.toString();
            if(adType == AdType.Reward)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubVideoClosed",result);
            }
            else if(adType == AdType.Interstitial)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubInterstitialDismissed",result);
            }
            else if(adType == AdType.Banner)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnAdClosed",result);
            }
        }
        catch (Exception e)
        {

        }

        AdsManager.Log(String.format("Close %s ad,print the info: %s",adType.toString(),result));
    }

    /**
     * Banner goes to OnAdClick, while OfferWall has no branch and is only logged.
     */
    public static void SentClickMsg(AdType adType,String adUnitId)
    {

        String result = "";
        try
        {
            JSONObject object = new JSONObject();
            object.put("placementName",adUnitId);
            object.put("adtype",adType.toString());
            result  = object.toString();

            if(adType == AdType.Reward)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubVideoClicked",result);
            }
            else if(adType == AdType.Interstitial)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubInterstitialClicked",result);
            }
            else if(adType == AdType.Banner)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnAdClick",result);
            }
        }
        catch (Exception e)
        {

        }



        AdsManager.Log(String.format("click %s ad, the info : %s",adType.toString(),result));
    }

    /**
     * Whenever the send is reached, the callback is OnMopubVideoShowFailed whatever the ad type.
     * adInfo is appended to errorinfo by string concatenation, so a null adInfo appears as the
     * text "null".
     */
    public static void SentFailedShownMsg(AdType adType, AdError error, String adUnitId, String adInfo)
    {
        String showErrorInfo = "";
        if(error!= null)
        {
            String errorMsg= error.getMessage();
            if(!CommonUtils.isStrNullOrEmpty(errorMsg))
            {

                try
                {
                    JSONObject object = new JSONObject();
                    object.put("placementName",adUnitId);
                    object.put("errorinfo","Code:" + error.getCode() + "  Message:" + errorMsg + " AdInfo: " + adInfo);
                    object.put("adtype",adType.toString());
                    showErrorInfo = object.toString();

                    UnityPlayer.UnitySendMessage("AdGameObject","OnMopubVideoShowFailed",showErrorInfo);
                }
                catch (Exception e)
                {

                }


            }

        }

        AdsManager.Log(String.format("Failed to show %s ad,the error msg:%s",adType.toString(),showErrorInfo));
    }

    /**
     * A null reward sends nothing to Unity, and the log shows a fixed hint text instead of a
     * payload.
     */
    public static void SentUserEarnedRewardMsg(RewardItem reward,String adUnitId)
    {
        String rewardInfo = "";
        if(reward!= null)
        {
            try
            {
                JSONObject object = new JSONObject();
                object.put("rewardType",reward.getType());
                object.put("rewardNum",reward.getAmount());
                object.put("placementName",adUnitId);
                rewardInfo = object.toString();
                UnityPlayer.UnitySendMessage("AdGameObject","OnUserEarnedReward",rewardInfo);
            }
            catch (Exception e)
            {

            }

        }
        else {
            rewardInfo = "rewarditem is null,check your code.";
        }

        AdsManager.Log(String.format("user earned reward msg was called, the info : %s",rewardInfo));


    }

    /**
     * Unlike the ad event methods, the Unity send sits outside the try. OnRequestUmpInfo therefore
     * fires even if JSON building fails, and then carries an empty string. The flags are encoded
     * as 1 or 0: canRequestAds true and privacyOptionsRequired false give
     * {"canRequest":1,"hasPrivacy":0}. The error fields are added only when formError is non-null.
     */
    public static void SentRequestUmpInfo(FormError formError, boolean canRequestAds, boolean privacyOptionsRequired) {
        String umpInfo = "";
        try
        {
            JSONObject object = new JSONObject();
            if(formError != null)
            {
                object.put("error_code",formError.getErrorCode());
                object.put("error_msg",formError.getMessage());
            }

            object.put("canRequest",canRequestAds ? 1 : 0);
            object.put("hasPrivacy",privacyOptionsRequired ? 1 : 0);
            umpInfo = object.toString();
        }
        catch (Exception e)
        {

        }

        UnityPlayer.UnitySendMessage("AdGameObject","OnRequestUmpInfo",umpInfo);

        AdsManager.Log(String.format("request Ump , the info : %s",umpInfo));
    }

    public static void SentPrivacyFormError(FormError formError) {
        String error = "";
        try
        {
            JSONObject object = new JSONObject();
            if(formError != null)
            {
                object.put("error_code",formError.getErrorCode());
                object.put("error_msg",formError.getMessage());
            }

            // The fixed data tag is set whether or not formError is present, so the payload is
            // never an empty object.
            object.put("data","showPrivacy");
            error = object.toString();
        }
        catch (Exception e)
        {

        }

        // The send runs outside the try, as in SentRequestUmpInfo, so Unity is notified even when
        // the payload is empty.
        UnityPlayer.UnitySendMessage("AdGameObject","OnPrivacyFormError",error);

        AdsManager.Log(String.format("show privacy form with error: , the info : %s",error));
    }

    /**
     * Handles the real-revenue path and returns immediately in test mode, where
     * SentImpressionDataTest takes over. The inner object is serialized and nested as the string
     * field ilrdJson of an outer object whose impressionId is the ad unit id. Unity thus receives
     * a JSON string inside JSON. revenue is the raw micros value, and the currency code is stored
     * under the key countryCode.
     */
    public static void SentImpressionData(AdType adType, AdValue impressionData, String adUnitId, String adGroupName, String responseIdentifier)
    {
        if(AdsManager.IsTest)
        {
            return;
        }

        String impressionDataStr = "";
        // A null AdValue sends nothing, and the log prints an empty string.
        if(impressionData != null)
        {
            try
            {
                JSONObject object = new JSONObject();
                object.put("countryCode",impressionData.getCurrencyCode());
                object.put("revenue",impressionData.getValueMicros());
                object.put("adgroup_name",adGroupName);
                object.put("adUnitId",adUnitId);
                object.put("adFormat",adType.toString());
                object.put("placement","");
                object.put("networkPlacement","");
                object.put("responseIdentifier",responseIdentifier);

                //send unity
                String ilrdJson = object.toString();
                JSONObject impressionJson = new JSONObject();
                impressionJson.put("impressionId",adUnitId);
                impressionJson.put("ilrdJson",ilrdJson);

                impressionDataStr = impressionJson.toString();

                // Full-screen formats go to OnMopubOnImpression; Banner and OfferWall go to
                // OnAdPaid.
                if(adType == AdType.Reward || adType == AdType.Interstitial)
                {
                    UnityPlayer.UnitySendMessage("AdGameObject","OnMopubOnImpression",impressionDataStr);
                }
                else
                {
                    UnityPlayer.UnitySendMessage("AdGameObject","OnAdPaid",impressionDataStr);
                }
            }
            catch (Exception e)
            {

            }
        }

        AdsManager.Log(String.format("print custom impression data: %s",impressionDataStr));
    }

    /**
     * Builds the same nested payload as SentImpressionData, but only in test mode. The two methods
     * check IsTest in opposite ways, so for any IsTest value at most one of them sends. Revenue is
     * fixed at 0 and no currency key is added.
     */
    public static void SentImpressionDataTest(AdType adType, String adUnitId, String adGroupName, String responseIdentifier)
    {
        if(!AdsManager.IsTest)
        {
            return;
        }

        String impressionDataStr = "";

        try
        {
            JSONObject object = new JSONObject();
            object.put("revenue",0);
            object.put("adgroup_name",adGroupName);
            object.put("adUnitId",adUnitId);
            object.put("adFormat",adType.toString());
            object.put("placement","");
            object.put("networkPlacement","");
            object.put("responseIdentifier",responseIdentifier);

            //send unity
            String ilrdJson = object.toString();
            JSONObject impressionJson = new JSONObject();
            impressionJson.put("impressionId",adUnitId);
            impressionJson.put("ilrdJson",ilrdJson);

            impressionDataStr = impressionJson.toString();

            if(adType == AdType.Reward || adType == AdType.Interstitial)
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnMopubOnImpression",impressionDataStr);
            }
            else
            {
                UnityPlayer.UnitySendMessage("AdGameObject","OnAdPaid",impressionDataStr);
            }
        }
        catch (Exception e)
        {

        }

        AdsManager.Log(String.format("print custom impression data: %s",impressionDataStr));
    }

    /**
     * Logs revenue to AppsFlyer as an AdMob mediation record in the US locale's currency code,
     * which is USD. AdRevenueValue is expected in whole currency units; BannerAdUnit converts
     * micros before calling. The whole call is skipped when AdRevenueGroupName is null.
     */
    public static void ReportAdRevenue(String adType, String Source, String AdRevenueGroupName, double AdRevenueValue)
    {
        if(AdRevenueGroupName!= null)
        {
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

            AFAdRevenueData adRevenueData = new AFAdRevenueData(AdRevenueGroupName,
                    MediationNetwork.GOOGLE_ADMOB,
                    Currency.getInstance(Locale.US).getCurrencyCode(),
                    AdRevenueValue);

            // The ad unit and ad type strings travel as extra parameters, under the keys ad_unit
            // and ad_type, alongside the revenue record.
            Map<String, Object> additionalParam = new HashMap<>();
            additionalParam.put("ad_unit", Source);
            additionalParam.put("ad_type", adType);
            if(appsFlyer!= null)
            {
                appsFlyer.logAdRevenue(adRevenueData,additionalParam);
            }
        }
    }
}
