// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Google packages the engine treats specially: the store/game apps and the services packages.
 */
public class GoogleServicesHelper {

    /** Google's store and game apps. */
    public static final List<String> trustedPackages = Collections.unmodifiableList(Arrays.asList(
            "com.android.vending",
            "com.google.android.play.games",
            "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn"
    ));

    /** Google Play services and the framework packages that go with them. */
    public static final List<String> gmsPackages = Collections.unmodifiableList(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.partnersetup",
            "com.google.android.setupwizard",
            "com.google.android.syncadapters.calendar"
    ));

    private GoogleServicesHelper() {
    }
}
