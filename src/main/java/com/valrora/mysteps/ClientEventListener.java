/*
 * Receives an integer event code and an untyped payload from ClientEventManager.dispatchEvent.
 */
package com.valrora.mysteps;

import java.util.EventListener;

public interface ClientEventListener extends EventListener {
    public void onEvent(int eventCode, Object payload);
}
