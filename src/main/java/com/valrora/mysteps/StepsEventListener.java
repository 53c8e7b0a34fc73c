/*
 * A callback taking an int event code and a payload whose type depends on that code.
 */
package com.valrora.mysteps;

import java.util.EventListener;

public interface StepsEventListener extends EventListener {
    public void onEvent(int eventCode, Object payload);
}
