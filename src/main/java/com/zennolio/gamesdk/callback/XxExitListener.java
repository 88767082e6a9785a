/*
 * Told by XxExitDialog when the player picks exit, always with code 0.
 */
package com.zennolio.gamesdk.callback;

public interface XxExitListener {
    void exitSuccess(int code);
}
