/*
 * Listens for package-install broadcasts and compares the installed package name with the one
 * saved in shared preferences under "appPackageNameFromFCM". On a match it logs a SELECT_CONTENT
 * analytics event with the package as item id and "installed" as item name.
 */
package com.evnonex.instapipposter.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evnonex.instapipposter.util.ActivityHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hears package installs; when the installed app is the one a promo notification showed, it
 * records the install as an analytics event.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        // Package broadcasts carry data of the form "package:<name>", and the scheme-specific part
        // is the bare package name.
        String installed = intent.getData().getSchemeSpecificPart();
        // With no saved name the default is null, so equals() fails and nothing is logged.
        String promoted = context.getSharedPreferences(ActivityHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
        if (installed != null && installed.equals(promoted)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, installed);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }
}
