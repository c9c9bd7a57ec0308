/*
 * Callbacks that deliver attribution data or failure messages.
 */
package com.appsflyer;

import java.util.Map;

/** Attribution stand-in for the AppsFlyer SDK's AppsFlyerConversionListener. */
public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String errorMessage);

	void onAppOpenAttribution(Map<String, String> conversionData);

	void onAttributionFailure(String errorMessage);
}
