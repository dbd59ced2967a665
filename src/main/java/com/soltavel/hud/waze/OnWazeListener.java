/*
 * Callbacks that WazeManager's handler fires with values parsed from Waze SDK messages;
 * onDirectionSide receives DIRECTION_LEFT (1) or DIRECTION_RIGHT (0).
 */
package com.soltavel.hud.waze;

public interface OnWazeListener {
    public static final int DIRECTION_RIGHT = 0;
    public static final int DIRECTION_LEFT = DIRECTION_RIGHT + 1;

    void onConnectionStatus(boolean connected);

    void onEstimateTimeReceived(int min);

    void onInstructionReceived(int instructionIndex);

    void onExitInstructionReceived(int instructionIndex);

    void onDistanceReceived(int distance);

    void onDirectionSide(int side);

    void onRoute(String route);

    void onEtaDistanceReceived(int eta);

    void onNavigationStatusChanged();
}
