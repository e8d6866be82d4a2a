package com.lanbero.gamesdk.common;

/**
 * Handed in by the SDK with each command; a plug-in sends its replies through it.
 */
public interface ICommandProxy {
    void sendCommand(Command cmd);
}
