/*
 * Forces this activity's resources into the language set by the SDK locale. onCreate picks a
 * language code from PayByQRProperties and applies it only when it differs from the current one,
 * saving the locale. onConfigurationChanged reapplies that saved locale, so a system configuration
 * change does not bring back the device language.
 */
package com.mivivel.PayByQR.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;

import java.util.Locale;

public class DIMOBaseActivity extends AppCompatActivity {

    /**
     * Stays null when the device language already matched at creation; configuration changes then
     * pass through untouched.
     */
    private Locale locale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration config = getBaseContext().getResources().getConfiguration();
        // Starts as "in", so any SDK locale other than ENGLISH ends up as "in".
        String language = "in";
        if (PayByQRProperties.getSDKLocale() == PayByQRSDK.SDKLocale.ENGLISH) {
            language = "en";
        } else if (PayByQRProperties.getSDKLocale() == PayByQRSDK.SDKLocale.INDONESIAN) {
            language = "in";
        }

        // Only the language part is compared, so the same language with a different country is
        // left alone.
        if (!config.locale.getLanguage().equals(language)) {
            locale = new Locale(language);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
