/*
 * Stand-in for the TVBus engine (com.tvbus.engine): the engine's event listener. Written from the
 * call sites. Each argument is a JSON object as text.
 */
package com.tvbus.engine;

public interface TVListener {

    void onInited(String result);

    void onPrepared(String result);

    void onStart(String result);

    void onInfo(String result);

    void onStop(String result);

    void onQuit(String result);
}
