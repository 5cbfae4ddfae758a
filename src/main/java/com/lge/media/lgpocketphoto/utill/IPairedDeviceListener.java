/*
 * Callback delivering a list of paired DeviceModel entries.
 */
package com.lge.media.lgpocketphoto.utill;

import com.lge.media.lgpocketphoto.model.DeviceModel;

import java.util.List;

public interface IPairedDeviceListener {
    public void onPairedResult(List<DeviceModel> pairedList);
}
