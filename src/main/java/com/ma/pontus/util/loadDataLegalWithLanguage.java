package com.ma.pontus.util;

import com.ma.pontus.util.DataLegal.HTMLData;
import com.ma.pontus.util.DataLegal.Privacy;

import java.util.Locale;

/**
 * Picks the legal texts (HTML) of DataLegal for the phone's language.
 */
public class loadDataLegalWithLanguage {
    private static loadDataLegalWithLanguage sInstance;

    public static loadDataLegalWithLanguage getInstance() {
        if (sInstance == null) {
            sInstance = new loadDataLegalWithLanguage();
        }
        return sInstance;
    }

    private String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getTermOfUse() {
        if ("ko".equals(getLanguage())) {
            return HTMLData.TERM_DE_KO;
        }
        return HTMLData.TERM_DE_EN;
    }

    public String getPrivacy() {
        String language = getLanguage();
        if ("de".equals(language)) {
            return Privacy.DE;
        } else if ("cs".equals(language)) {
            return Privacy.CS;
        }
        return Privacy.EN_GB;
    }

    /**
     * DataLegal holds no license text; the license page is the asset datafile/license.html.
     */
    public String getLicense() {
        return "";
    }
}
