/*
 * Maps the device locale's language code to the identifier the game uses, and falls back to a
 * default when the code is unknown. The constructor seeds a table of device codes; AddLanguage
 * extends it, and Set replaces both the table and the default. GetLanguage() reads the activity's
 * locale and looks it up through the protected overload. IsUSorCanadianRegion checks the same
 * locale.
 */
package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

import java.util.HashMap;
import java.util.Locale;

public class LanguageInterface extends PXInterface {
    protected String mDefaultLanguage = "eng";
    protected HashMap<String, String> mSupportedLanguages = new HashMap<String, String>();

    public LanguageInterface()
    {
        // Add default languages
        mSupportedLanguages.put("fr", "fr");
        mSupportedLanguages.put("de", "ger");
        mSupportedLanguages.put("it", "ita");
        mSupportedLanguages.put("es", "spa");
    }

    /**
     * Keeps the caller's map itself, not a copy, so later AddLanguage calls change that map. A
     * null map makes every lookup return the default.
     */
    public void Set(HashMap<String, String> pSupportedLanguages, String pDefaultLanguage) {
        mDefaultLanguage = pDefaultLanguage;
        mSupportedLanguages = pSupportedLanguages;
    }

    public	String						getTypeName() { return  "Language"; }

    public void AddLanguage(String pKey, String pValue) {
        mSupportedLanguages.put(pKey, pValue);
    }

    protected String GetLanguage(String pDeviceLanguage) {
        String language = null;
        if (mSupportedLanguages == null) {
            language = mDefaultLanguage;
        } else {
            // For example, "de" yields "ger", while a code not in the table, such as "ja", falls
            // back to mDefaultLanguage ("eng" unless Set changed it).
            language = mSupportedLanguages.get(pDeviceLanguage);

            if (language == null)
                language = mDefaultLanguage;
        }

        return language;
    }

    public String GetLanguage() {
        String deviceLanguage;
        String language;

        deviceLanguage = m_Activity.getResources().getConfiguration().locale.getLanguage();

        language = GetLanguage(deviceLanguage);

        return language;
    }

    public boolean IsUSorCanadianRegion()
    {
        boolean isUSorCanada = false;

        // Returns false when there is no activity to read a locale from.
        if(m_Activity != null)
        {
            Locale locale = null;
            if(isUSorCanada == false)
            {
                locale = m_Activity.getResources().getConfiguration().locale;
            }
            // Locale.equals compares the country as well as the language, so only en_US, en_CA and
            // fr_CA match; es_US or plain "en" do not.
            if (Locale.CANADA.equals(locale) || Locale.CANADA_FRENCH.equals(locale) || Locale.US.equals(locale))
            {
                isUSorCanada = true;
            }
        }

        return isUSorCanada;
    }
}
