package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.GameSDKConfig;

import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

    /**
     * The settings of one ad network, empty when the config has none.
     */
    public static AdsInfoMap getAdFromInfo(String name, GameSDKConfig config) {
        Map<String, Object> info = config.AdsInfo.get(name);
        return new AdsInfoMap(info != null ? info : new HashMap<String, Object>());
    }

    public static class AdsInfoMap {
        private Map<String, Object> mInfo;

        public AdsInfoMap(Map<String, Object> info) {
            mInfo = info;
        }

        /**
         * The setting under key when present, else defaultValue.
         */
        @SuppressWarnings("unchecked")
        public <T> T getValue(String key, T defaultValue) {
            Object value = mInfo.get(key);
            return value != null ? (T) value : defaultValue;
        }
    }
}
