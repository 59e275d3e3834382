package com.velrilio.sdk.splash;

/**
 * 开屏关闭后留在屏幕上的点睛小窗，由支持它的渠道 adapter 提供
 */
public interface IWMSplashEyeAd {
}
