/*
 * Action strings that identify ad commands: show or hide a banner, show a reward video or an
 * interaction ad, and the load and load-failure notices that the reward-video code sends.
 */
package com.lanbero.gamesdk.plugin.gdt;

public class Consts {
    // 显示Banner广告
    public final static String REQ_ACTION_SHOW_GDT_BANNER = "gdt-showbanner";

    // 隐藏Banner广告
    public final static String REQ_ACTION_HIDE_GDT_BANNER = "gdt-hidebanner";

    // 播放激励广告
    public final static String REQ_ACTION_SHOW_GDT_REWARD_VIDEO = "gdt-rewardedvideo";

    public final static String REQ_ACTION_SHOW_GDT_INTERACTION = "gdt-show-interaction";

    // 广告开始加载
    public final static String REQ_ACTION_GDT_REWARD_AD_LOAD = "gdt-rewardedvideo-load";
    public final static String REQ_ACTION_GDT_REWARD_AD_LOAD_FAIL = "gdt-rewardedvideo-load-fail";
}
