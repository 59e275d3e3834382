/*
 * Lists the outcomes of the pre-load check as plain constants with no data.
 */
package com.velrilio.sdk.adcontrol;

/**
 * 加载前检查的结果
 */
public enum FilterResult {
    WindFilterKeepGoing,
    WindFilterInit,
    WindFilterParameter,
    WindFilterAdCount,
    WindFilterGdpr,
    WindFilterLoadingBreak,
    WindFilterLoadInterval
}
