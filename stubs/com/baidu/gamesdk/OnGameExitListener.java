// Stand-in for Baidu's game SDK, which can't be had here: only the members the adapter calls.
package com.baidu.gamesdk;

public interface OnGameExitListener {

    void onGameExit();
}
