/*
 * Callback reporting a Bluetooth state as an int code.
 */
package com.lge.media.lgpocketphoto.utill;

public interface IBluetoothStateListener
{
    public void onBluetoothState(int state);
}
