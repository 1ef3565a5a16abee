/*
 * Constants for the ad layer: SDK app ids, scene keys that select a stored provider priority list,
 * channel codes that AdManager.init maps to providers, and unit ids for two channels.
 */
package app.ads;

public class AdIds {
    // pangle parameters
    public static final String ttAppId = "YOUR_PANGLE_APP_ID";

    // gdt parameters
    public static final String gdtAppId = "YOUR_GDT_APP_ID";


    public static class SceneIds {
        public static String splashScene = "ad_scene_splash";
        public static String rewardScene = "ad_scene_reward_video";
    }

    public interface ChannelCodes {
        /**
         * These codes are the entries expected in a scene's priority JSON array and the keys of
         * AdManager.providers.
         */
        String channelOne = "1001";
        String channelTwo = "1002";
    }

    public static class ChannelAdIds {
        public static String firstUnitId = "YOUR_CHANNEL_UNIT_ID_1";
        public static String secondUnitId = "YOUR_CHANNEL_UNIT_ID_2";
    }

    public static class AltChannelAdIds {
        public static String firstUnitId = "YOUR_ALT_UNIT_ID_1";
        public static String secondUnitId = "YOUR_ALT_UNIT_ID_2";
    }

    public enum AdSlot2 {
        SPLASH, REWARD_VIDEO, ;
    }
}
