/*
 * Builds reply commands whose extra is a new HashMap, so a caller can add keys before sending.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.Command;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds reply commands. A success carries "code" 0, an error its code and "msg".
 */
public class CommandUtil {

    public static Command buildSuccess(String action) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("code", 0);
        return build(action, extra);
    }

    public static Command buildError(String action, int code, String msg) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("code", code);
        extra.put("msg", msg);
        return build(action, extra);
    }

    public static Command build(String action, Map extra) {
        Command command = new Command(action);
        // The map is stored as given, so later changes to it show in the command.
        command.extra = extra;
        return command;
    }
}
