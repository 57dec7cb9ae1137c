/*
 * Decides whether the installed app must be updated, by comparing remote config values with the
 * app's own version name, and passes the store URL to a listener when it must. The with() method
 * builds an instance and onUpdateNeeded() stores the listener and returns the same instance, so
 * the calls chain. check() must come last, since it calls the stored listener directly.
 */
package emit.betblue;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An update is asked for only when the flag reads true and the required version
            // differs from the installed one, so a true flag alone never prompts.
            if (firebaseRemoteConfig.getBoolean("force_update_required")
                    && !firebaseRemoteConfig.getString("force_update_current_version").equals(appVersion)) {
                onUpdateNeededListener.onUpdateNeeded(firebaseRemoteConfig.getString("force_update_store_url"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
