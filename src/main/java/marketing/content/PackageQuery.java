/*
 * Answers package questions through the PackageManager of the stored context. isCallerInstantApp
 * looks at the binder caller. A call from this process's own uid uses MarketingParser's cached
 * isInstantApp, while another uid is mapped to a package name and checked directly.
 */
package marketing.content;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import platform.PlatformVersion;

public class PackageQuery {
  public final Context context;

  public PackageQuery(Context context) {
    this.context = context;
  }

  public boolean isCallerInstantApp() {
    if (Binder.getCallingUid() == android.os.Process.myUid()) {
      return MarketingParser.isInstantApp(context);
    }

    if (PlatformVersion.supportsInstantApps()) {
      String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
      if (packageName != null) {
        return context.getPackageManager().isInstantApp(packageName);
      }
    }
    // Returns false on platforms without instant-app support, and when the caller's uid maps to no
    // package name.
    return false;
  }

  public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }
}
