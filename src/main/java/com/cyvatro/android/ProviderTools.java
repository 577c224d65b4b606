/*
 * Installs security providers at startup. It applies PRNGFixes, then puts Conscrypt and Bouncy
 * Castle first in the provider list when each is missing or not older than the registered one.
 * Each step has its own try, so a failure in one still lets the next run.
 */
package com.cyvatro.android;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.PRNGFixes;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.conscrypt.Conscrypt;

public class ProviderTools {

  public static void initProviders() {
    try {
      PRNGFixes.apply();
    } catch (Throwable t) {
      SpLog.logException(t);
    }

    try {
      updateProviderIfNeed(Conscrypt.newProvider());
    } catch (Throwable t) {
      SpLog.logException(t);
    }

    try {
      updateProviderIfNeed(new BouncyCastleProvider());
    } catch (Throwable t) {
      SpLog.logException(t);
    }
  }

  public static void updateProviderIfNeed(Provider provider) {
    Provider existingProvider = Security.getProvider(provider.getName());
    // Example: a registered version of 1.52 and a new 1.68 leads to replacement; equal versions
    // are also replaced, and only a strictly older new provider is skipped.
    if (existingProvider == null || provider.getVersion() >= existingProvider.getVersion()) {
      if (existingProvider == null) {
        SpLog.logError("Installed provider: " + provider.getName() + "/" + provider.getVersion() + "/" + provider.getInfo());
      } else {
        SpLog.logError("Update provider: " + provider.getName() + "/" + provider.getVersion() + "/" + provider.getInfo() + " (old version " + existingProvider.getName() + "/" + existingProvider.getVersion() + "/" + existingProvider.getInfo() + ")");
      }
      // The old entry is removed by name first because insertProviderAt refuses a provider whose
      // name is already registered; position 1 is the highest priority.
      Security.removeProvider(provider.getName());
      Security.insertProviderAt(provider, 1);
    } else {
      SpLog.logError("Do not need to update the provider: " + provider.getName() + "/" + provider.getVersion() + "/" + provider.getInfo());
    }
    // Logs whichever provider now holds the name, which is the old one when no update happened.
    SpLog.logError("Registered provider: " + Security.getProvider(provider.getName()).getName() + "/" + Security.getProvider(provider.getName()).getVersion() + "/" + Security.getProvider(provider.getName()).getInfo());
  }

}
