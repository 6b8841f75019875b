/*
 * Connects the store's PurchasingService to the StoreInterface calls, answering each caller
 * through JniLib with its callback id. Requests sent to PurchasingService return a RequestId,
 * which is mapped to the caller's id in mTransactions. The matching on*Response listener method
 * looks that id up, removes it, and completes the call with 0 plus a payload, or with -1.
 * Ownership is kept in mInventory, keyed by SKU: queryInventory rebuilds it from purchase updates,
 * and onPurchaseResponse adds to it. isPurchased, purchase, consume, download and getAllOwnedSKU
 * all read from it. mUserID is filled by onUserDataResponse, which is requested at creation and on
 * every resume.
 */
package com.lanlerel.Interfaces;

import android.os.Bundle;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.lanlerel.ZenPinball.DownloadFileToFileJob;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.Log;
import com.lanlerel.store.SkuInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonStoreInterface extends StoreInterface implements PurchasingListener {

    private static String m_TAG = "AmazonStore";
    private static final boolean m_DEBUG = true;

    /**
     * Holder for one owned SKU, the store user id, and the receipt id used as the token; only
     * getAllOwnedSKU creates these.
     */
    class PurchaseInfo {
        public String mSku;
        public String mUserId;
        public String mToken;

        PurchaseInfo(String sku, String userId, String token) {
            mSku = sku;
            mUserId = userId;
            mToken = token;
        }
    }

    /**
     * One receipt per SKU, so a later receipt for the same SKU replaces the earlier one. Both
     * places that fill it skip canceled receipts, and it is cleared only by queryInventory.
     */
    private Map<String, Receipt> mInventory = new HashMap<>();
    /**
     * Holds the pending product-data and purchase requests; each entry is removed when its
     * response arrives. A response whose RequestId is missing here still updates state but
     * completes no caller.
     */
    private Map<RequestId, Integer> mTransactions = new HashMap<>();
    /**
     * Holds a single id: a second queryInventory issued before the paging finishes replaces it,
     * and the final page completes only the latest id.
     */
    private int mQueryInventoryCallbackId;
    /**
     * Keeps its initial value until the first successful onUserDataResponse. Receipts handed out
     * before then carry that initial value.
     */
    private String mUserID = "";
    /**
     * Each owned SKU is followed by ';', so receipts for "a" and "b" produce "a;b;". The string is
     * rebuilt page by page in onPurchaseUpdatesResponse.
     */
    private String mInventorySKUs = "";

    public String GetUserID()
    {
        return mUserID;
    }

    public boolean isAmazonStore() {
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered before getUserData, so the asynchronous reply reaches
        // onUserDataResponse on this object.
        PurchasingService.registerListener(m_Activity, this);
        PurchasingService.getUserData();
    }

    public void onResume()
    {
        super.onResume();
        // Asks for the user id again on each resume; mUserID changes only when the reply arrives.
        PurchasingService.getUserData();
    }

    public void queryInventory(int pCallbackID) {
        if(m_DEBUG)
        {
            Log.w(m_TAG, "queryInventory");
        }

        // Both collections are reset first because onPurchaseUpdatesResponse appends every page to
        // them; without the reset, SKUs from an earlier query would appear twice.
        mInventorySKUs = "";
        mInventory.clear();

        mQueryInventoryCallbackId = pCallbackID;

        // Passing true asks for the full purchase history rather than only changes since the last
        // call. The answer arrives in onPurchaseUpdatesResponse, possibly over several pages.
        PurchasingService.getPurchaseUpdates(true);
    }

    public void querySkuInfo(String skulist, int pCallbackID) {
        if(m_DEBUG)
        {
            Log.w(m_TAG, "querySkuInfo: "+skulist);
        }

        Set<String> productSkus = new HashSet<String>();
        // String.split drops trailing empty strings, and the set collapses duplicates, so "a;b;a;"
        // becomes the two SKUs {a, b}.
        String[] splits = skulist.split(";");
        for (String sku : splits)
        {
            productSkus.add(sku);
        }

        // The reply comes back in onProductDataResponse, which uses this RequestId to find
        // pCallbackID.
        RequestId requestId = PurchasingService.getProductData(productSkus);

        mTransactions.put(requestId, pCallbackID);
    }

    /**
     * Same request as querySkuInfo, but it takes the SKUs as an array instead of a ';'-separated
     * string.
     */
    public void querySkuListInfo(String[] skus, int pCallbackID) {
        if(m_DEBUG)
        {
            Log.w(m_TAG, "querySkuListInfo: "+Arrays.toString(skus));
        }

        Set<String> productSkus = new HashSet<String>();
        for (int i =0; i<skus.length; i++)
        {
            productSkus.add(skus[i]);
        }

        RequestId requestId = PurchasingService.getProductData(productSkus);

        mTransactions.put(requestId, pCallbackID);
    }

    /**
     * Answers at once from mInventory without asking the store, so it is only as current as the
     * last queryInventory or purchase. An owned SKU gets 0 with [receipt id, user id]; a missing
     * or canceled receipt gets -1.
     */
    public void isPurchased(String sku, int pCallbackID) {
        if(m_DEBUG)
        {
            Log.w(m_TAG, "isPurchased: "+sku);
        }
        Receipt receipt = mInventory.get(sku);
        if(receipt == null)
        {
            JniLib.onRequestCompleted(pCallbackID, -1, null);
        }
        else if(!receipt.isCanceled())
        {
            JniLib.onRequestCompleted(pCallbackID, 0, new String[] {
                    receipt.getReceiptId(), mUserID});
        }
        else
        {
            JniLib.onRequestCompleted(pCallbackID, -1, null);
        }
    }

    /**
     * Same test as the callback form, returned directly; purchase uses it to skip the store
     * request.
     */
    public boolean isPurchased(String sku) {
        if(m_DEBUG)
        {
            Log.w(m_TAG, "isPurchased: "+sku);
        }
        Receipt receipt = mInventory.get(sku);
        if(receipt != null && !receipt.isCanceled())
        {
            return true;
        }
        return false;
    }

    /**
     * Builds one PurchaseInfo per mInventory entry, in HashMap order, with no filtering here. It
     * returns Object[] rather than a List.
     */
    public Object getAllOwnedSKU() {

        List<PurchaseInfo> purchaseInfoList = new ArrayList<>();
        for (Map.Entry<String, Receipt> entry : mInventory.entrySet()) {
            purchaseInfoList.add(new PurchaseInfo(entry.getKey(), mUserID, entry.getValue().getReceiptId()));
        }

        Object[] resultList = purchaseInfoList.toArray();
        return resultList;// for jni, it has to be object[]
    }

    /**
     * An SKU that is already owned is answered locally with the stored receipt and an empty third
     * element. A new purchase is completed in onPurchaseResponse with "NEW_PURCHASE" in that slot,
     * so callers can tell the two cases apart.
     */
    public void purchase(String sku, String extraData, int pCallbackID) {
        if(isPurchased(sku))
        {
            Receipt receipt = mInventory.get(sku);
            JniLib.onRequestCompleted(pCallbackID, 0, new String[] {
                    receipt.getReceiptId(), mUserID, "" });
        }
        else
        {
            RequestId requestId = PurchasingService.purchase(sku);
            mTransactions.put(requestId, pCallbackID);
        }
    }

    /**
     * Reports the result as soon as notifyFulfillment returns, without waiting for any later
     * response. The receipt is left in mInventory by this method.
     */
    public void consume(String sku, int pCallbackID) {
        Receipt receipt = mInventory.get(sku);
        if (receipt == null) {
            if (m_DEBUG) {
                Log.d(m_TAG, "consume failed. receipt not found in the inventory");
            }
            JniLib.onRequestCompleted(pCallbackID, -1, null);
            return;
        }

        try {
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            JniLib.onRequestCompleted(pCallbackID, 0, null);
        }
        catch (Throwable e) {
            Log.e(m_TAG, "Failed to grant consumable purchase, with error " + e.getMessage());
            JniLib.onRequestCompleted(pCallbackID, -1, null);
        }
    }


    /**
     * postData must be a JSON object with an "sku" field owned in mInventory. For example,
     * {"sku":"x"} is sent on as that object plus purchaseToken (the receipt id), userId and
     * version 2. Failures are reported through onJobFinished rather than onRequestCompleted, and a
     * success is left to the queued job.
     */
    public void download(int callbackId, int pProgressCallbackID, String url, String postData, String filename, boolean auth)
    {
        String strTOSEND;
        try
        {
            JSONObject j = new JSONObject(postData);
            String sku = j.getString("sku");
            Receipt receipt = mInventory.get(sku);
            if(receipt != null)
            {
                j.put("purchaseToken", receipt.getReceiptId());
                j.put("userId", mUserID);
                j.put("version", 2);
                strTOSEND = j.toString();
            }
            else
            {
                if(m_DEBUG)
                    Log.i(m_TAG, "download failed, receipt not found in inventory for sku: "+sku);
                JniLib.onJobFinished(callbackId, -1, null);
                return;
            }
        }
        catch (JSONException e)
        {
            if(m_DEBUG)
                Log.d(m_TAG, "download failed, json error: "+e);
            JniLib.onJobFinished(callbackId, -1, null);
            return;
        }


        // The job receives both callback ids and the enriched JSON body; this method returns as
        // soon as the job is queued.
        DownloadFileToFileJob DownloadJob = new DownloadFileToFileJob(callbackId, pProgressCallbackID, url, strTOSEND, filename, auth);
        JniLib.getJobManager().AddJob(DownloadJob);

        if(m_DEBUG)
            Log.i(m_TAG, "Started to download file from: "+url+" jobID: "+ DownloadJob.GetID());
    }


    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        // Looking up and removing the entry means each RequestId completes its caller at most
        // once.
        Integer callbackId = mTransactions.get(response.getRequestId());

        if(callbackId == null){
            if(m_DEBUG)
                Log.d(m_TAG, "onProductDataResponse: CALLBACK NOT SET");
        }
        else{
            mTransactions.remove(response.getRequestId());
        }

        if(m_DEBUG)
            Log.d(m_TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                if(m_DEBUG)
                    Log.d(m_TAG, "onProductDataResponse: successful.");

                // Unavailable SKUs are only logged. They are simply absent from the array returned
                // to the caller.
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                if(m_DEBUG) {
                    Log.d(m_TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                    for (final String s : unavailableSkus) {
                        Log.d(m_TAG, "  unavailable: " + s);
                    }
                }

                final Map<String, Product> productDataMap = response.getProductData();
                if(m_DEBUG)
                {
                    Log.d(m_TAG, "onProductDataResponse: " + productDataMap.size() + " sku info");
                }
                List<SkuInfo> infoList = new ArrayList<>();
                for (Map.Entry<String, Product> entry : productDataMap.entrySet())
                {
                    SkuInfo item = new SkuInfo(entry.getKey());
                    // The store's formatted price string is passed on unchanged; the other two
                    // arguments are fixed values.
                    item.setPrice(entry.getValue().getPrice(), 0.0f, "UNKNOWN");
                    infoList.add(item);
                    if(m_DEBUG)
                        Log.d(m_TAG, "querySkuInfo successful: "+entry.getValue().getPrice() + " -> " + item.price +" "+ item.priceLocale);
                }

                if(m_DEBUG)
                    Log.d(m_TAG, "onProductDataResponse: finished.");
                if(callbackId != null) {
                    // The payload is an Object[] of SkuInfo, one for each SKU the store returned
                    // data for.
                    JniLib.onRequestCompleted(callbackId, 0, infoList.toArray()); //for jni, it has to be object[]
                }
                break;
            // FAILED and NOT_SUPPORTED share one path that reports -1; nothing here retries the
            // request.
            case FAILED:
            case NOT_SUPPORTED:
                if(m_DEBUG)
                    Log.d(m_TAG, "onProductDataResponse: failed, should retry request");

                if(callbackId != null) {
                    JniLib.onRequestCompleted(callbackId, -1, null);
                }
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {

        final RequestId requestId = response.getRequestId();
        // The user id is taken from the response rather than mUserID, so the reply names the
        // account that made the purchase.
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Integer callbackId = mTransactions.get(response.getRequestId());

        if(callbackId == null){
            if(m_DEBUG)
                Log.d(m_TAG, "onProductDataResponse: CALLBACK NOT SET");
        }
        else{
            mTransactions.remove(response.getRequestId());
        }

        if(m_DEBUG)
        {
            Log.d(m_TAG,
                    String.format("onPurchaseResponse: requestId (%s) userId (%s) purchaseRequestStatus (%s)",
                            requestId.toString(),
                            userId,
                            status.toString()));
        }

        switch (status) {
            case SUCCESSFUL:
                if(m_DEBUG)
                    Log.d(m_TAG, "onPurchaseResponse: SUCCESS: receipt json: " + response.getReceipt().toJSON());
                Receipt rec = response.getReceipt();
                // A canceled receipt is reported as a failure and is not stored in mInventory.
                if(rec.isCanceled()){
                    if(callbackId != null){
                        JniLib.onRequestCompleted(callbackId, -1, null);
                    }
                    break;
                }
                // Storing the receipt lets isPurchased, consume and download find it without a new
                // inventory query.
                mInventory.put(rec.getSku(), rec);
                if(callbackId != null) {
                    JniLib.onRequestCompleted(callbackId, 0, new String[]{rec.getReceiptId(), userId, "NEW_PURCHASE"});
                }
                break;
            // Because purchase() answers owned SKUs locally, this status means mInventory did not
            // list the SKU as owned; it is reported as -1 without updating the inventory.
            case ALREADY_PURCHASED:
                if(m_DEBUG)
                    Log.d(m_TAG, "onPurchaseResponse: AlreadyPurchased, it should NOT happen!!!");
                if(callbackId != null){
                    JniLib.onRequestCompleted(callbackId, -1, null);
                }
                break;
            case INVALID_SKU:
                if(m_DEBUG)
                    Log.d(m_TAG, "onPurchaseResponse: invalid SKU! onProductDataResponse should have disabled buy button already.");
                if(callbackId != null){
                    JniLib.onRequestCompleted(callbackId, -1, null);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                if(m_DEBUG)
                    Log.d(m_TAG, "onPurchaseResponse: failed so remove purchase request from local storage");

                if(callbackId != null) {
                    // Unlike the other failure paths, this one passes -3 as the data argument
                    // instead of null.
                    JniLib.onRequestCompleted(callbackId, -1, -3);
                }
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {

        // The callback id comes from the single slot set by queryInventory, not from
        // mTransactions, because getPurchaseUpdates requests are not recorded there.
        Integer callbackId = mQueryInventoryCallbackId;

        if(m_DEBUG)
        {
            Log.d(m_TAG,
                    String.format("onPurchaseUpdatesResponse: requestId (%s) purchaseUpdatesResponseStatus (%s)",
                            response.getRequestId().toString(),
                            response.getRequestStatus()));
        }
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:

                // Pages accumulate: canceled receipts are skipped, and every other receipt is
                // stored and appended to mInventorySKUs.
                for (final Receipt receipt : response.getReceipts()) {
                    if (!receipt.isCanceled()) {
                        mInventory.put(receipt.getSku(), receipt);
                        mInventorySKUs += receipt.getSku() + ";";
                    }
                }

                // While more pages remain, the next page is requested with reset false, and the
                // caller is completed only after the last page. For example, pages holding "a" and
                // then "b" complete with "a;b;".
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                else
                {
                    if(callbackId != null) {
                        JniLib.onRequestCompleted(callbackId, 0, mInventorySKUs);
                    }
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                if(m_DEBUG)
                    Log.d(m_TAG, "onProductDataResponse: failed, should retry request");

                // A failure on any page reports -1, but receipts added by earlier pages stay in
                // mInventory.
                if(callbackId != null) {
                    JniLib.onRequestCompleted(callbackId, -1, null);
                }
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if(m_DEBUG)
        {
            Log.d(m_TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                    + ") userIdRequestStatus: "
                    + response.getRequestStatus() + ")");
        }

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                if(m_DEBUG)
                {
                    Log.d(m_TAG, String.format("onUserDataResponse: get user id (%s) marketplace (%s)",
                            response.getUserData().getUserId(),
                            response.getUserData().getMarketplace()));
                }
                // Only a successful reply changes mUserID; a failed one keeps the previous value.
                mUserID = response.getUserData().getUserId();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                if(m_DEBUG)
                {
                    Log.d(m_TAG, "onUserDataResponse failed, status code is " + status);
                }
                break;

        }
    }
}
