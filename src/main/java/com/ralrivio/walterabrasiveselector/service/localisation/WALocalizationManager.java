/*
 * Picks the app's language and country from the device locale and stores them in the shared
 * session fields. It starts from English and Canada, then checks a fixed list of country and
 * language pairs in order. A device that matches none of the pairs keeps the starting values. The
 * device locale and the chosen pair are both logged.
 */
package com.ralrivio.walterabrasiveselector.service.localisation;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;

import java.util.Locale;

public class WALocalizationManager {

    private static final String CLASSTAG = "WALocalizationManager";

    public static void initUserLocale(){
        //Langue et pays d'origine de l'application
        WASession.currentLanguage = "en";
        // These defaults are what any locale outside the listed pairs ends up with.
        WASession.currentCountry = "CA";

        // The country is matched with equals and the language with contains. Examples: es_MX maps
        // to en/US, fr_CA to fr/CA, pt_BR to pt/BR, and en_GB matches nothing so it keeps en/CA.
        String deviceLanguage = Locale.getDefault().getLanguage();
        String deviceCountry = Locale.getDefault().getCountry();

        AMLog.info(CLASSTAG, "Device Language : " + Locale.getDefault().getLanguage()+ " - Device Country : " + Locale.getDefault().getCountry());

        //Mexique, espagnol - utiliser anglais U.S
        if(deviceCountry.equals("MX") && deviceLanguage.contains("es")) {
            WASession.currentLanguage = "en";
            WASession.currentCountry = "US";
        //Canada, francais - utiliser francais Canada
        }else if(deviceCountry.equals("CA") && deviceLanguage.contains("fr")) {
            WASession.currentLanguage = "fr";
            WASession.currentCountry = "CA";
        //Canada, anglais - utiliser anglais Canada
        } else if(deviceCountry.equals("CA") && deviceLanguage.contains("en")) {
            WASession.currentLanguage = "en";
            WASession.currentCountry = "CA";
        //Bresil, portugais - utiliser portugais Bresil
        }else if(deviceCountry.equals("BR") && deviceLanguage.contains("pt")) {
            WASession.currentLanguage = "pt";
            WASession.currentCountry = "BR";
        } else {
            //USA, anglais - utiliser anglais U.S
            if(deviceCountry.equals("US") && deviceLanguage.contains("en")) {
                WASession.currentLanguage = "en";
                WASession.currentCountry = "US";
            }
        }
        AMLog.info(CLASSTAG, "Walter Language : " + WASession.currentLanguage+ " - Walter Country : " + WASession.currentCountry);
    }

}
