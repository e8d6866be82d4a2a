package com.lanbero.gamesdk.common;

import java.util.Map;

/**
 * A command between the game and a plug-in: an action name and its extra data.
 */
public class Command {
    public String action;
    public Map extra;

    public Command(String action) {
        this.action = action;
    }
}
