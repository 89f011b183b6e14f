package com.ralrivio.walterabrasiveselector.service.localisation;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;

import java.util.Locale;

public class WALocalizationManager {

    private static final String CLASSTAG = "WALocalizationManager";

    /**
     * Falls back to English and Canada, and only a few known language and country pairs change
     * that default.
     */
    public static void initUserLocale(){
        //Langue et pays d'origine de l'application
        WASession.currentLanguage = "en";
        WASession.currentCountry = "CA";

        // Matching on language uses contains, so a code like "fr" also matches any longer value
        // that holds it.
        String currentLang = Locale.getDefault().getLanguage();
        String currentCntry = Locale.getDefault().getCountry();

        AMLog.info(CLASSTAG, "Device Language : " + Locale.getDefault().getLanguage()+ " - Device Country : " + Locale.getDefault().getCountry());

        //Mexique, espagnol - utiliser anglais U.S
        if(currentCntry.equals("MX") && currentLang.contains("es")) {
            WASession.currentLanguage = "en";
            WASession.currentCountry = "US";
        //Canada, francais - utiliser francais Canada
        }else if(currentCntry.equals("CA") && currentLang.contains("fr")) {
            WASession.currentLanguage = "fr";
            WASession.currentCountry = "CA";
        //Canada, anglais - utiliser anglais Canada
        } else if(currentCntry.equals("CA") && currentLang.contains("en")) {
            WASession.currentLanguage = "en";
            WASession.currentCountry = "CA";
        //Bresil, portugais - utiliser portugais Bresil
        }else if(currentCntry.equals("BR") && currentLang.contains("pt")) {
            WASession.currentLanguage = "pt";
            WASession.currentCountry = "BR";
        } else {
            //USA, anglais - utiliser anglais U.S
            if(currentCntry.equals("US") && currentLang.contains("en")) {
                WASession.currentLanguage = "en";
                WASession.currentCountry = "US";
            }
        }
        AMLog.info(CLASSTAG, "Walter Language : " + WASession.currentLanguage+ " - Walter Country : " + WASession.currentCountry);
    }

}
