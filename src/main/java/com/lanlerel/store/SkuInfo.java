/*
 * Holds one store item's ID and its price: the display string from billing, a number parsed from
 * that string, and a separate ISO amount and currency. The four-argument constructor sets
 * placeholders and then calls setPrice. setPrice uses a regex to split the string into currency
 * text before and after the digits, builds a template with %n where the number goes, and parses
 * the digits with the default locale's NumberFormat. The ID-only constructor keeps the
 * placeholders until setPrice is called.
 */
package com.lanlerel.store;

import android.annotation.SuppressLint;

import com.lanlerel.px.Log;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//—————————————————————————————————————————————————————————————————————————————
public class SkuInfo {
    public String          sku;
    public String          price;          // price formatted with locale currency sign, as returned by android billing
    public String          priceLocale;    // symbol of currency to be retrieved from price
    public String					priceFormat;		// priceformat including position of the currency sign
    public float           numericPrice;   // numeric value parsed from price
    public float           isoPrice;       // raw price in iso format (location-transparent)
    public String          isoCurrency;    // iso currency (eg: USD)

    //—————————————————————————————————————————————————————————————————————————————
    public SkuInfo(String iSKU, String iPrice, float iIsoPrice, String iIsoCurrency) {
        sku = iSKU;
        price = iPrice;
        numericPrice = 0f;
        priceLocale = "UNKNOWN";
        priceFormat = "???";
        isoPrice = 0f;
        isoCurrency = "UNKNOWN";
        // setPrice always overwrites priceLocale, isoPrice and isoCurrency, but priceFormat keeps
        // "???" if the regex fails to match or an earlier step throws.
        setPrice(iPrice, iIsoPrice, iIsoCurrency);
    }

    //—————————————————————————————————————————————————————————————————————————————
    public SkuInfo(String iSKU) {
        sku = iSKU;
        price = "0";
        numericPrice = 0f;
        priceLocale = "UNKNOWN";
        priceFormat = "???";
        isoPrice = 0f;
        isoCurrency = "UNKNOWN";
    }

    //—————————————————————————————————————————————————————————————————————————————
    public void setPrice(String iPrice, float iIsoPrice, String iIsoCurrency) {
        price = iPrice;
        priceLocale = "UNKNOWN";
        isoPrice = iIsoPrice;
        isoCurrency = iIsoCurrency;
        // Group 1 is an optional non-digit prefix, group 2 is digit runs with optional single
        // spaces and separators, and group 3 is an optional non-digit suffix, so "$1,299.99" gives
        // "$", "1,299.99" and null.
        Pattern pricePattern = Pattern.compile("(\\D+)?((?:\\s?\\d+[.,]?)+)(\\D+)?");
        Matcher priceMatcher = pricePattern.matcher(price);
        if(priceMatcher.find()) {
            try {
                Locale currentLocale = Locale.getDefault();
                NumberFormat currFormat = NumberFormat.getInstance(currentLocale);
                String pre_currency = priceMatcher.group(1);
                // Spaces are removed so that grouped digits such as "1 299" are parsed as one
                // number.
                String value = priceMatcher.group(2).replaceAll("[\\s]", "");
                String post_currency = priceMatcher.group(3);
                // When both a prefix and a suffix exist, the prefix is used; "?" is used when
                // neither exists.
                priceLocale = pre_currency != null ? pre_currency : post_currency != null ? post_currency : "?";
								priceLocale = priceLocale.replaceAll("\u00A0","");  // strip nonbreaking spaces
								// For "12,50 €" this gives "%n €", because the space before the
								// sign belongs to the suffix.
								priceFormat = (pre_currency != null ? pre_currency : "") + "%n" + (post_currency != null ? post_currency : "");
                // Separators are read by the device's locale, so "1,299.99" becomes 1299.99 under
                // US rules.
                numericPrice = currFormat.parse(value).floatValue();
            } catch (Exception pe) {
                Log.d("SkuInfo", pe.toString());
                numericPrice = 0f;
            }
        } else {
            Log.d("SkuInfo", "Regex didnt match: " + price);
            numericPrice = 0f;
        }
    }

    //—————————————————————————————————————————————————————————————————————————————
    public String getSKU() {
        return sku;
    }

    //—————————————————————————————————————————————————————————————————————————————
    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("SkuInfo [sku: %s, price: %s, priceLocale: %s]", sku, price, priceLocale);
    }
}
