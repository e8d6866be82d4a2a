package com.lanbero.gamesdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings. AdsInfo holds one map of settings per ad network name ("gdt", "toutiao");
 * those override the fields of the same meaning.
 */
public class GameSDKConfig {
    public String GDTAppID;
    public String WxAdAppID;
    // How long, in ms, a video ad may take to load before the request fails with "timeout".
    public int VideoAdMaxWaitTime;
    public ArrayList<String> PreloadRVSlotIDs;
    public ArrayList<String> PreloadFSVSlotIDs;
    public Map<String, Map<String, Object>> AdsInfo = new HashMap<>();
}
