package unnamed;

import android.os.Build;

/** The phone's maker, and where the tutorial video comes from. */
public final class TutorialUtils {
    /** Makers by Build.MANUFACTURER; the tutorial picks its settings hint by their order. */
    public enum DeviceBrand {
        SAMSUNG, XIAOMI, HUAWEI, OPPO, VIVO, ONEPLUS, REALME, HONOR, MOTOROLA, GOOGLE, ASUS, SONY, LENOVO, OTHER
    }

    public static DeviceBrand getDeviceBrand() {
        for (DeviceBrand brand : DeviceBrand.values()) {
            if (brand.name().equalsIgnoreCase(Build.MANUFACTURER)) return brand;
        }
        return DeviceBrand.OTHER;
    }

    /** The online video, from the setting "tutorial_video_url_<TYPE>"; null while it is unset. */
    public static String getVideoUrl(TutorialType type) {
        return PrefManager.mPref.getString("tutorial_video_url_" + type.name(), null);
    }

    /** The video that ships with the app. */
    public static String getBackupVideoUrl(TutorialType type) {
        return "android.resource://com.prilanix.screendimmer/raw/tutorial_backup";
    }
}
