package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/**
 * Base class for store features
 *
 */
public abstract class StoreInterface extends PXInterface
{
	/**
	 * Returns the java interface type name
	 */
	@Override
	public String getTypeName() { return "Store"; }

	/**
	 * Returns true if store is the amazon store
	 */	
	public boolean isAmazonStore() { return false; }
	
	/**
	 * Queries the store for info about a product.
	 * @param SKU - Unique Stock Keeping Unit
	 * @param callbackID - ID for returning the result in onRequestCompleted
	 */
	public abstract void querySkuInfo(String SKU, int callbackID);
	
	/**
	 * Queries the store for info about multiple products.
	 * @param SKUs - Array of Stock Keeping Units
	 * @param callbackID - ID for returning the result in onRequestCompleted
	 */
	public abstract void querySkuListInfo(String[] SKUs, int callbackID);
	
	/**
	 * Queries the inventory.
	 * @param callbackID - ID for returning the result in onRequestCompleted
	 */
	public abstract void queryInventory(int callbackID);
	
	/**
	 * Start a purchase.
	 * @param SKU - Unique Stock Keeping Unit
	 * @param developerPayload - Developer payload passed with the purchase
	 * @param callbackID - ID for returning the result in onRequestCompleted
	 */
	public abstract void purchase(String SKU, String developerPayload, int callbackID);
	
	/**
	 * Consume a purchase.
	 * @param SKU - Unique Stock Keeping Unit
	 * @param callbackID - ID for returning the result in onRequestCompleted
	 */
	public abstract void consume(String SKU, int callbackID);
	
	/**
	 * Query if a purchase has been made.
	 * @param SKU - Unique Stock Keeping Unit
	 */
	public abstract boolean isPurchased(String SKU);

	/**
	 * Query async if a purchase has been made.
	 * @param SKU - Unique Stock Keeping Unit
	 * @param callbackID - ID for returning the result in onRequestCompleted
	 */	
	public abstract void isPurchased(String SKU, int callbackID);

	/**
	 * Downloads a url
	 * @param CallbackID - ID for returning the result in onRequestCompleted
	 * @param ProgressCallbackID - ID for reporting progress in onRequestCompleted
	 * @param URL - The url
	 * @param PostData - The post data
	 * @param FileName - Target file name
	 * @param WithHeader - If we want to get the header as well
	 */
	public abstract void download( int CallbackID, int ProgressCallbackID, String URL, String PostData, String FileName, boolean WithHeader );
}
