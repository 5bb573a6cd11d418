/*
 * Holds the fixed web addresses that the main screen's menu opens or shares: two developer
 * listings, the app's store page and a website.
 */
package com.zalredor.islamic.apps.mp30quran.mp30quran;

public interface Constants {
    String APPS_URL = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    String APPS_URL2 = "https://play.google.com/store/apps/developer?id=Sample+Labs";
    String SHARE_URL = "https://play.google.com/store/apps/details?id=com.baowtech.islamic.apps.mp30hadeethsearch";
    String APPS_WEB_SITE = "https://project-site.example";
}
