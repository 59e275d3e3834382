/*
 * Holds the app's privacy choices in one lazily created instance. Each flag has a getter and a
 * setter.
 */
package com.velrilio.sdk.adcontrol;

/**
 * app 设置的隐私选项
 */
public class PrivacyConfig {

    private static PrivacyConfig instance;

    /**
     * Defaults: the user is an adult, personalised ads are on, and GDPR consent has not been
     * refused.
     */
    private boolean adult = true;
    private boolean personalizedAdvertisingOn = true;
    private boolean gdprConsentRefused = false;

    /**
     * Synchronized so that the first concurrent callers share one instance.
     */
    public static synchronized PrivacyConfig getInstance() {
        if (instance == null) {
            instance = new PrivacyConfig();
        }
        return instance;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setPersonalizedAdvertisingOn(boolean personalizedAdvertisingOn) {
        this.personalizedAdvertisingOn = personalizedAdvertisingOn;
    }

    public boolean isGdprConsentRefused() {
        return gdprConsentRefused;
    }

    public void setGdprConsentRefused(boolean gdprConsentRefused) {
        this.gdprConsentRefused = gdprConsentRefused;
    }
}
