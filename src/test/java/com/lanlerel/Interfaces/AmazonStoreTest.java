/*
 * Drives the Appstore interface without the store. Each test signs in as u1, makes a store call,
 * feeds the matching response built with the SDK's builders into the interface's listener methods,
 * and reads the result from the engine's recorded completions. Responses to waiting requests reuse
 * the id that pending takes from the private transaction map.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.lanlerel.GameTest;
import com.lanlerel.px.JniLib;
import com.lanlerel.store.SkuInfo;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Plays the Appstore: answers the store's requests through its listener with the SDK's builders. */
public class AmazonStoreTest extends GameTest {
    private AmazonStoreInterface store;

    @Before
    public void signIn() {
        // signIn runs after GameTest.launch, so the Store interface already exists; the successful
        // user response gives every test the user u1.
        store = (AmazonStoreInterface) activity.getInterface("Store");
        store.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(user()).build());
    }

    private static UserData user() {
        return new UserDataBuilder().setUserId("u1").setMarketplace("US").build();
    }

    private static Receipt receipt(String sku, boolean canceled) {
        return new ReceiptBuilder().setReceiptId("r-" + sku).setSku(sku).setProductType(ProductType.ENTITLED)
                .setPurchaseDate(new Date()).setCancelDate(canceled ? new Date() : null).build();
    }

    /** The id of the one request that waits for the store's answer. */
    private RequestId pending() {
        // Reads the interface's private map of waiting requests; asserting a single entry also
        // checks that the call issued exactly one store request.
        Map<RequestId, Integer> transactions = ReflectionHelpers.getField(store, "mTransactions");
        assertEquals(1, transactions.size());
        return transactions.keySet().iterator().next();
    }

    private void updates(PurchaseUpdatesResponse.RequestStatus status, boolean hasMore, Receipt... receipts) {
        // Update pages use a fresh RequestId, not pending(), and the inventory still completes
        // from them.
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setUserData(user()).setReceipts(List.of(receipts)).setHasMore(hasMore).build());
    }

    private void own(String sku) {
        store.queryInventory(0);
        updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false, receipt(sku, false));
    }

    private Object[] buy(String sku, PurchaseResponse.RequestStatus status, boolean canceled, int uid) {
        store.purchase(sku, "", uid);
        store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(pending()).setRequestStatus(status)
                .setUserData(user()).setReceipt(receipt(sku, canceled)).build());
        return completed(uid);
    }

    @Test
    public void userIdComesFromTheStoreAndOutlivesAFailure() {
        assertEquals("u1", store.GetUserID());
        store.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.FAILED).build());
        // A FAILED user response keeps the earlier id, and the engine reads that same id as the
        // account name.
        assertEquals("u1", JniLib.GetGoogleAccountName());
    }

    @Test
    public void inventoryCollectsPagesAndLeavesCanceledOut() {
        store.queryInventory(1);
        // hasMore true keeps the request open, so nothing completes until the last page; b's
        // canceled receipt is left out of the owned set.
        updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, true, receipt("a", false), receipt("b", true));
        assertNull(completed(1));
        updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false, receipt("c", false));
        // The result lists each owned SKU followed by a semicolon, in page order: a, then c.
        assertArrayEquals(new Object[] {0, "a;c;"}, completed(1));

        assertTrue(store.isPurchased("a"));
        assertFalse(store.isPurchased("b"));
        store.isPurchased("c", 2);
        assertArrayEquals(new String[] {"r-c", "u1"}, (String[]) completed(2)[1]);
        store.isPurchased("b", 3);
        assertEquals(-1, completed(3)[0]);
        assertEquals(2, ((Object[]) store.getAllOwnedSKU()).length);

        store.queryInventory(4);
        // A failed refresh completes with -1 and no data and also empties the owned set, as the
        // false for a shows.
        updates(PurchaseUpdatesResponse.RequestStatus.FAILED, false);
        assertArrayEquals(new Object[] {-1, null}, completed(4));
        assertFalse(store.isPurchased("a"));
    }

    @Test
    public void skuInfoCarriesTheParsedPrice() {
        // The SKU list is split on semicolons; the repeated a still leads to one store request,
        // since pending() finds exactly one.
        store.querySkuInfo("a;a;", 1);
        Map<String, Product> products = Collections.singletonMap("a", new ProductBuilder().setSku("a").setProductType(ProductType.ENTITLED)
                .setPrice("$1,234.50").setTitle("A").setDescription("A").setSmallIconUrl("http://127.0.0.1/a.png").build());
        store.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(pending()).setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(products).setUnavailableSkus(Collections.emptySet()).build());
        // The result is an Object[] of SkuInfo, and "$1,234.50" parses to 1234.5, with the comma
        // read as a grouping separator.
        SkuInfo info = (SkuInfo) ((Object[]) completed(1)[1])[0];
        assertEquals("a", info.sku);
        assertEquals(1234.5f, info.numericPrice, 0.001f);

        store.querySkuListInfo(new String[] {"b"}, 2);
        store.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(pending())
                .setRequestStatus(ProductDataResponse.RequestStatus.FAILED).build());
        assertArrayEquals(new Object[] {-1, null}, completed(2));
    }

    @Test
    public void purchaseAnswersNewOwnedAndFailed() {
        assertArrayEquals(new String[] {"r-a", "u1", "NEW_PURCHASE"}, (String[]) buy("a", PurchaseResponse.RequestStatus.SUCCESSFUL, false, 1)[1]);
        // a is now owned, so this completes at once with an empty marker and no store request; buy
        // is not used here because pending() would find no waiting request.
        store.purchase("a", "", 2);
        assertArrayEquals(new String[] {"r-a", "u1", ""}, (String[]) completed(2)[1]);

        // Only a FAILED purchase reports -3 as its result; INVALID_SKU, ALREADY_PURCHASED and a
        // canceled receipt give -1 with no data.
        assertArrayEquals(new Object[] {-1, -3}, buy("b", PurchaseResponse.RequestStatus.FAILED, false, 3));
        assertArrayEquals(new Object[] {-1, null}, buy("b", PurchaseResponse.RequestStatus.INVALID_SKU, false, 4));
        assertArrayEquals(new Object[] {-1, null}, buy("b", PurchaseResponse.RequestStatus.ALREADY_PURCHASED, false, 5));
        assertArrayEquals(new Object[] {-1, null}, buy("b", PurchaseResponse.RequestStatus.SUCCESSFUL, true, 6));
        assertFalse(store.isPurchased("b"));
    }

    @Test
    public void consumeNeedsAnOwnedSku() {
        own("a");
        // Consuming needs the SKU in the owned set: a completes with 0, b with -1.
        store.consume("a", 1);
        assertArrayEquals(new Object[] {0, null}, completed(1));
        store.consume("b", 2);
        assertArrayEquals(new Object[] {-1, null}, completed(2));
    }

    @Test
    public void downloadSendsTheReceiptWithThePostData() throws Exception {
        own("a");
        String url = serve("content".getBytes(), 0);
        // runJob steps the engine until onJobFinished reports job 1, and 0 is its result code.
        store.download(1, -1, url, "{\"sku\":\"a\"}", "a.bin", false);
        assertEquals(0, runJob(1)[0]);
        // Each recorded request is method, path, Range header and body, so the JSON starts at the
        // first brace; the interface adds purchaseToken, userId and version.
        JSONObject sent = new JSONObject(requests.get(0).substring(requests.get(0).indexOf('{')));
        assertEquals("r-a", sent.getString("purchaseToken"));
        assertEquals("u1", sent.getString("userId"));
        assertEquals(2, sent.getInt("version"));

        store.download(2, -1, url, "not json", "a.bin", false);
        store.download(3, -1, url, "{\"sku\":\"b\"}", "b.bin", false);
        assertArrayEquals(new Object[] {-1, null}, runJob(2));
        assertArrayEquals(new Object[] {-1, null}, runJob(3));
        // Post data that is not JSON, or that names an unowned SKU, fails the job with -1 before
        // any HTTP request, so the server saw only the first download.
        assertEquals(1, requests.size());
    }

    @Test
    public void platformIsAmazonAndRateOpensTheAmazonPage() {
        assertEquals("Amazon", JniLib.GetPlatform());
        JniLib.rate();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.lanlerel.FamilyGuyPinball",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void skuInfoParsesPricesInTheDeviceLocale() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // In Locale.US the space in "$1 234.50" is dropped as well; the symbol becomes
            // priceLocale, and %n stands for the number in priceFormat.
            SkuInfo info = new SkuInfo("a", "$1 234.50", 0f, "USD");
            assertEquals(1234.5f, info.numericPrice, 0.001f);
            assertEquals("$", info.priceLocale);
            assertEquals("$%n", info.priceFormat);

            Locale.setDefault(Locale.GERMANY);
            info = new SkuInfo("a", "12,99\u00A0€", 0f, "EUR");
            assertEquals(12.99f, info.numericPrice, 0.001f);
            assertEquals("€", info.priceLocale);
            assertEquals("%n\u00A0€", info.priceFormat);

            info = new SkuInfo("a", "free", 0f, "EUR");
            assertEquals(0f, info.numericPrice, 0f);
            assertEquals("UNKNOWN", info.priceLocale);
        } finally {
            Locale.setDefault(saved);
        }
    }
}
