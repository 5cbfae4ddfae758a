/*
 * Translates between the app and its photo printer devices: it builds outgoing command frames,
 * classifies and handles incoming byte packets, maps device names to model codes, and turns
 * numeric status and setting codes into localized strings or string resource ids. Most methods
 * read the connected DeviceModel and saved preferences from the PocketPhotoDoc singleton, and some
 * check USB state through the PocketPhotoManager singleton. Incoming data goes through
 * parse(byte[]), which calls getDataType to pick a packet kind and then dispatches to a private
 * handler. The settings and firmware handlers write the parsed model back into PocketPhotoDoc,
 * persist it to preferences and finally call notifyConnectDeviceInfo. Device names are matched by
 * case-sensitive substring, and the same name lists recur across the model, USB and firmware
 * checks.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.Locale;

/**
 * Holds no device state of its own beyond the singleton reference and constants; all state lives
 * in PocketPhotoDoc and PocketPhotoManager, so one shared instance serves every caller.
 */
public class DataParseHelper {
    /**
     * Log lines from this class appear under this tag, which is not the class name, so filter
     * logcat by this string.
     */
    private static final String LOG_TAG = "DeviceDataHelper";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DataParseHelper mHelper;

    private DataParseHelper() {
    }

    /**
     * The unsynchronized first check avoids taking the lock once the instance exists; the second
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static DataParseHelper getInstance() {
        if (mHelper == null) {
            synchronized (DataParseHelper.class) {
                if (mHelper == null) {
                    mHelper = new DataParseHelper();
                }
            }
        }
        return mHelper;
    }

    /**
     * Model codes returned by getModelType and getCurrentDeviceModel. TYPE_NULL means no device is
     * connected; getModelType itself never yields it.
     */
    public static final int TYPE_NULL = 0x00;
    public static final int TYPE_POCKET_PHOTO = 0x01;

    public static final int TYPE_PD221 = 0x02;
    public static final int TYPE_PD232 = 0x03;
    public static final int TYPE_PD233 = 0x04;
    public static final int TYPE_PD238 = 0x05;
    public static final int TYPE_PD239 = 0x06;
    public static final int TYPE_PD241 = 0x07;
    public static final int TYPE_PD251 = 0x08;
    public static final int TYPE_PD261 = 0x09;
    public static final int TYPE_PD269 = 0x0a;
    public static final int TYPE_PC389 = 0x0b;

    /**
     * Packet kinds from getDataType, dispatched by parse. They share numbers with the model codes
     * above (TYPE_ERROR_MSG and TYPE_NULL are both 0), so the two families must not be mixed.
     */
    public static final int TYPE_ERROR_MSG = 0x00; //ERROR MSG
    public static final int TYPE_START_OF_FILE = 0x01; //SOF
    public static final int TYPE_END_OF_FILE = 0x02; //EOF
    public static final int TYPE_DEVICE_SETTING_INFO = 0x03;
    public static final int TYPE_UPGRADE = 0x04;
    public static final int TYPE_FW_UPGRADE_CHECK = 0x05;
    public static final int TYPE_FW_UPGRADE_START_ERROR = 0x06;
    public static final int TYPE_USB_GET_DEVICE_INFO = 0x07;
    public static final int TYPE_USB_SET_DEVICE_INFO = 0x08;

    /**
     * params[0] picks the command and later params fill the variable bytes; each is cast to byte,
     * keeping only the low 8 bits, so 300 becomes 44. Every frame starts 0x55 0x55 0x00 0x00, then
     * a command byte, a sub byte and 0x55, followed by any payload. An unknown params[0] returns
     * null, and too few params throws ArrayIndexOutOfBoundsException.
     */
    public byte[] getPocketPhotoApi(int ... params) {
        byte[] buffer = null;

        switch (params[0]) {
            case PocketPhotoManager.API_PRINT_READY:
                // Command 0x00 with seven caller-supplied payload bytes, so params must hold at
                // least eight values; the frame is 14 bytes long.
                buffer = new byte[]{0x55, 0x55, 0x00, 0x00, 0x00, 0x00, 0x55,(byte) params[1], (byte) params[2], (byte) params[3], (byte) params[4], (byte) params[5], (byte) params[6],(byte) params[7]};
                break;
            case PocketPhotoManager.API_GET_DEVICE_INFO:
                // The two request frames differ only in the sub byte: 0x00 here and 0x01 for image
                // info, both with no payload.
                buffer = new byte[]{0x55, 0x55, 0x00, 0x00, 0x01, 0x00, 0x55};
                break;
            case PocketPhotoManager.API_GET_IMAGE_INFO:
                buffer = new byte[]{0x55, 0x55, 0x00, 0x00, 0x01, 0x01, 0x55};
                break;
            // Frame length depends on the connected model: 12 bytes for non-PC389 models (five
            // preference bytes), 16 for PC389 (adds 0x01 and three camera settings from the
            // connected DeviceModel), and 18 when PC389 is also an OPP client (adds the capture
            // flag and an auto-save byte).
            case PocketPhotoManager.API_SET_DEVICE_INFO:
                Log.d(LOG_TAG, "isPC389? " + PocketPhotoDoc.getInstance().isPC389Model());
                if (PocketPhotoDoc.getInstance().isPC389Model()) {
                    // item is read only on the PC389 path, which dereferences it for the camera
                    // bytes, so a connected device must exist there.
                    DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                    Log.d(LOG_TAG, "isOppClientModel? " + PocketPhotoDoc.getInstance().isOppClientModel());
                    if (PocketPhotoDoc.getInstance().isOppClientModel()) {
                        Log.d(LOG_TAG, "getPreferencesIsAutoSaveMode? " + PocketPhotoDoc.getInstance().getPreferencesIsAutoSaveMode());
                        // The last byte is 0x03 when auto-save is on and 0x01 when it is off; the
                        // capture flag before it is 0x01 or 0x00.
                        buffer = new byte[]{
                                0x55, 0x55, 0x00, 0x00, 0x02, 0x00, 0x55,
                                (byte) PocketPhotoDoc.getInstance().getPreferencesAutoExposure(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesAutotimeOff(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesPrintMode(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesPrintSpeed(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesIOSAutoConnect(),
                                0x01,
                                (byte) item.getCameraShutterTime(),
                                (byte) item.getCameraColorMode(),
                                (byte) item.getCameraFlashMode(),
                                (byte) (item.isCaptureImage() ? 0x01 : 0x00),
                                (byte) (PocketPhotoDoc.getInstance().getPreferencesIsAutoSaveMode() ? 0x03 : 0x01)};
                    } else {
                        buffer = new byte[]{
                                0x55, 0x55, 0x00, 0x00, 0x02, 0x00, 0x55,
                                (byte) PocketPhotoDoc.getInstance().getPreferencesAutoExposure(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesAutotimeOff(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesPrintMode(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesPrintSpeed(),
                                (byte) PocketPhotoDoc.getInstance().getPreferencesIOSAutoConnect(),
                                0x01,
                                (byte) item.getCameraShutterTime(),
                                (byte) item.getCameraColorMode(),
                                (byte) item.getCameraFlashMode()};
                    }
                } else {
                    // Non-PC389 models get only the header and the five preference values, in the
                    // same order as the longer frames, so the shared prefix lines up byte for byte
                    // across all three lengths.
                    buffer = new byte[]{
                            0x55, 0x55, 0x00, 0x00, 0x02, 0x00, 0x55,
                            (byte) PocketPhotoDoc.getInstance().getPreferencesAutoExposure(),
                            (byte) PocketPhotoDoc.getInstance().getPreferencesAutotimeOff(),
                            (byte) PocketPhotoDoc.getInstance().getPreferencesPrintMode(),
                            (byte) PocketPhotoDoc.getInstance().getPreferencesPrintSpeed(),
                            (byte) PocketPhotoDoc.getInstance().getPreferencesIOSAutoConnect()};
                }
                break;
            case PocketPhotoManager.API_CANCEL:
                // Cancel and bulk transfer put params[1] in the sub byte slot instead of a fixed
                // value, so params needs at least two entries.
                buffer = new byte[]{
                        0x55, 0x55, 0x00, 0x00, 0x03, (byte) params[1], 0x55};
                break;
            case PocketPhotoManager.API_UPGRADE_READY:
                // Carries params[1] as the sub byte and params[2] to params[4] as a three-byte
                // payload, giving a 10-byte frame.
                buffer = new byte[]{
                        0x55, 0x55, 0x00, 0x00, 0x04, (byte) params[1], 0x55,
                        (byte) params[2], (byte) params[3], (byte) params[4]};
                break;
            case PocketPhotoManager.API_BULK_TRANSFER:
                buffer = new byte[]{0x55, 0x55, 0x00, 0x00, 0x05, (byte) params[1], 0x55};
                break;
            case PocketPhotoManager.API_CAMERA_SHUTTER:
                //[0x55, 0x55, 0x00, 0x00, 0x06, 0x00, 0x55, Setting value ]
                buffer = new byte[]{0x55, 0x55, 0x00, 0x00, 0x06, 0x00, 0x55, (byte) params[1]};
                break;
        }

        return buffer;
    }

    /**
     * True when the name contains "PocketPhoto" or "Pocket Photo"; matching is case-sensitive, so
     * "pocketphoto" returns false. deviceName must not be null.
     */
    public boolean isSppNotConnectModelCheck(String deviceName) {
        boolean ret = false;

        if (deviceName.contains("PocketPhoto") || deviceName.contains("Pocket Photo")) {
            ret = true;
        }

        return ret;
    }

    /**
     * Checks run top to bottom and the first match wins, so a name containing both "Pocket Photo"
     * and "PD232" yields TYPE_POCKET_PHOTO. A name such as "PD300" matches nothing listed.
     */
    public int getModelType(String deviceName) {
        // names matching none of the known models are treated as PD239
        int ret = TYPE_PD239;

        if (deviceName.contains("PocketPhoto") || deviceName.contains("Pocket Photo")) {
            ret = TYPE_POCKET_PHOTO;
        } else if (deviceName.contains("PD221")) {
            ret = TYPE_PD221;
        } else if (deviceName.contains("PD232")) {
            ret = TYPE_PD232;
        } else if (deviceName.contains("PD233")) {
            ret = TYPE_PD233;
        } else if (deviceName.contains("PD238")) {
            ret = TYPE_PD238;
        } else if (deviceName.contains("PD239")) {
            ret = TYPE_PD239;
        } else if (deviceName.contains("PD241")) {
            ret = TYPE_PD241;
        } else if (deviceName.contains("PD251")) {
            ret = TYPE_PD251;
        } else if (deviceName.contains("PD261")) {
            ret = TYPE_PD261;
        } else if (deviceName.contains("PD269")) {
            ret = TYPE_PD269;
        } else if (deviceName.contains("PC389")) {
            ret = TYPE_PC389;
        }

        return ret;
    }

    /**
     * Accepts the literal text "null" (what Java string concatenation produces for a null
     * reference), any name containing "Print", both PocketPhoto spellings, and every model code
     * that getModelType recognises.
     */
    public boolean isPocketPhotoDevice(String deviceName) {
        boolean ret = false;

        if (deviceName.contains("null") || deviceName.contains("Print")
                || deviceName.contains("PocketPhoto") || deviceName.contains("Pocket Photo")
                || deviceName.contains("PD221") || deviceName.contains("PD233")
                || deviceName.contains("PD232") || deviceName.contains("PD238")
                || deviceName.contains("PD239") || deviceName.contains("PD241")
                || deviceName.contains("PD251") || deviceName.contains("PD261")
                || deviceName.contains("PD269") || deviceName.contains("PC389")) {
            ret = true;
        }

        return ret;
    }

    /**
     * Applies exactly the same conditions as isPocketPhotoDevice; a change to the accepted names
     * has to be made in both to keep the two answers in step.
     */
    public boolean isDiscoveryPocketPhotoDevice(String deviceName) {
        boolean ret = false;

        if (deviceName.contains("null") || deviceName.contains("Print")
                || deviceName.contains("PocketPhoto") || deviceName.contains("Pocket Photo")
                || deviceName.contains("PD221") || deviceName.contains("PD233")
                || deviceName.contains("PD232") || deviceName.contains("PD238")
                || deviceName.contains("PD239") || deviceName.contains("PD241")
                || deviceName.contains("PD251") || deviceName.contains("PD261")
                || deviceName.contains("PD269") || deviceName.contains("PC389")) {
            ret = true;
        }

        return ret;
    }

    /**
     * True only for "null", "Print", the two PocketPhoto spellings, PD221 and PD233. A name like
     * "PD232" returns false here even though isPocketPhotoDevice accepts it.
     */
    public boolean isFwNotSupportDevice(String deviceName) {
        boolean ret = false;
        if (deviceName.contains("null") || deviceName.contains("Print")
                || deviceName.contains("PocketPhoto") || deviceName.contains("Pocket Photo")
                || deviceName.contains("PD221") || deviceName.contains("PD233")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reads PocketPhotoManager's current state flags, so the answer can change between calls as
     * the USB link comes and goes.
     */
    public boolean isUSBConnected() {
        if (PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)) {
            return true;
        }
        return false;
    }

    /**
     * Takes the name from the connected device, so a connected DeviceModel must exist; a null name
     * from it is handled by the two-argument overload.
     */
    public int getAutoTimeOffData(int value) {
        return getAutoTimeOffData(value, PocketPhotoDoc.getInstance().getConnectDeviceItem().getName());
    }

    /**
     * Returns TIMEOUT_5MIN for a null name. PD221 and "Pocket Photo" names on a USB connection get
     * the value scaled by 4; "PocketPhoto" without a space is not matched here. Otherwise a value
     * of 0 on PD251, PD261, PD269 or PC389 becomes TIMEOUT_3MIN, and every other value passes
     * through unchanged.
     */
    public int getAutoTimeOffData(int value, String deviceName) {
        int retValue = value;

        if (deviceName == null)
            return PocketPhotoManager.TIMEOUT_5MIN;

        // Logs the incoming value before any scaling.
        Log.d(LOG_TAG, "value: " + value);
        if ((deviceName.contains("PD221") || deviceName.contains("Pocket Photo"))
                && PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)) {
            // Scaling by 0x04: a setting of 3 is returned as 12, and 0 stays 0.
            value *= 0x04;
            retValue = value;
        } else {
            if (value == 0 &&
                    (deviceName.contains("PD251") || deviceName.contains("PD261")
                            || deviceName.contains("PD269") || deviceName.contains("PC389"))) {
                // Zero is replaced only for these four names; any other model keeps 0.
                retValue = PocketPhotoManager.TIMEOUT_3MIN;
            }
        }

        return retValue;
    }

    /**
     * Returns a newly created two-element array on each call, so callers may modify it: {50, 76}
     * by default and {63, 94} when the connected name contains PC389. With no connected device the
     * default comes back.
     */
    public int[] getPrintPaperSize() {
        int ret[] = {50, 76};
        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if (item != null) {
            String deviceName = item.getName();
            // The name is dereferenced without a null check here, unlike isUSBModel(String), so a
            // connected item needs a non-null name.
            if (deviceName.contains("PC389")) {
                ret = new int[] {63, 94};
            }
        }

        return ret;
    }

    /**
     * Same selection as getPrintPaperSize with the image dimensions: PC389 gives {59, 88}, a
     * little smaller than its paper size of {63, 94}, while other models use {50, 76} for both.
     */
    public int[] getPrintImageSize() {
        int ret[] = {50, 76};
        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if (item != null) {
            String deviceName = item.getName();
            if (deviceName.contains("PC389")) {
                ret = new int[] {59, 88};
            }
        }

        return ret;
    }

    /**
     * False when no device is connected; otherwise defers to the name-based overload.
     */
    public boolean isUSBModel() {
        boolean ret = false;

        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if (item == null)
            return ret;

        String deviceName = item.getName();

        ret = isUSBModel(deviceName);

        return ret;
    }

    /**
     * USB-capable names are PD221 and both PocketPhoto spellings; a null name returns false rather
     * than throwing.
     */
    public boolean isUSBModel(String deviceName) {
        boolean ret = false;

        if (deviceName == null)
            return ret;

        if (deviceName.contains("PD221")
                || deviceName.contains("Pocket Photo")
                || deviceName.contains("PocketPhoto")) {
            ret = true;
        }

        return ret;
    }

    /**
     * Returns TYPE_NULL only when no device is connected, because getModelType never returns it;
     * an unrecognised name therefore reports TYPE_PD239.
     */
    public int getCurrentDeviceModel() {
        int ret = TYPE_NULL;

        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if (item == null)
            return ret;
        ret = DataParseHelper.getInstance().getModelType(item.getName());

        return ret;
    }

    /**
     * Null when no device is connected; otherwise returns the connected DeviceModel's name as
     * getName gives it.
     */
    public String getCurrentDeviceName() {
        String ret = null;

        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if (item == null)
            return ret;
        ret = item.getName();

        return ret;
    }

    /**
     * With no device, TYPE_NULL falls to the default branch of getModelTypeToString and yields
     * "PocketPhoto", the same text as a TYPE_POCKET_PHOTO device.
     */
    public String getCurrentDeviceModelTypeToString() {
        String ret;
        int modelType = getCurrentDeviceModel();
        ret = DataParseHelper.getInstance().getModelTypeToString(modelType);

        return ret;
    }

    /**
     * Only value 3 maps to the device_empty resource; every other value, error codes included,
     * reads as device_available.
     */
    public String getDeviceInfo(int modelValue) {
        String ret = Utils.getString(R.string.device_available);
        if (modelValue == 3) {
            ret = Utils.getString(R.string.device_empty);
        }
        return ret;
    }

    /**
     * Codes 2 and 15 share the jam label and 10, 12 and 22 the high-temperature label; 0, 16 and
     * every unlisted code fall to available. The title and message lookups below map 12 and 22 to
     * cooling mode instead, so the two can describe one code differently.
     */
    public String getDeviceStatus(int modelValue) {
        String result = Utils.getString(R.string.device_info_status_available);
        switch (modelValue) {
            case 1:
                result = Utils.getString(R.string.device_info_status_busy);
                break;
            case 2:
            case 15:
                result = Utils.getString(R.string.device_info_status_jam);
                break;
            case 3:
                result = Utils.getString(R.string.device_info_status_empty);
                break;
            case 4:
                result = Utils.getString(R.string.device_info_status_wrong_paper);
                break;
            case 5:
                result = Utils.getString(R.string.device_info_status_data_error);
                break;
            case 6:
                result = Utils.getString(R.string.device_info_status_cover_open);
                break;
            case 7:
                result = Utils.getString(R.string.device_info_status_system_error);
                break;
            case 8:
                result = Utils.getString(R.string.device_info_status_low_battery);
                break;
            case 9:
                result = Utils.getString(R.string.device_info_status_fault_battery);
                break;
            case 10:
            case 12:
            case 22:
                result = Utils.getString(R.string.device_info_status_high_temperature);
                break;
            case 11:
                result = Utils.getString(R.string.device_info_status_low_temperature);
                break;
            case 13:
                result = Utils.getString(R.string.device_info_state_excess_file_size);
                break;
            case 14:
                result = Utils.getString(R.string.device_info_status_remove_paper);
                break;

            default:
                result = Utils.getString(R.string.device_info_status_available);
                break;
        }


        return result;
    }

    /**
     * Takes a model code, not a status: TYPE_PC389 gives the 3x4 label and every other code,
     * TYPE_NULL included, the 2x3 label.
     */
    public String getPaperSizeString(int modelValue) {
        String result = Utils.getString(R.string.device_paper_size_2x3);
        switch (modelValue) {
            case TYPE_PC389:
                result = Utils.getString(R.string.device_paper_size_3x4);
                break;
        }
        return result;
    }

    /**
     * Only MODE_IMAGE_FULL selects image_full; any other value, valid or not, is shown as
     * paper_full.
     */
    public String getPrintModeString(int modelValue) {
        String result = Utils.getString(R.string.paper_full);
        switch (modelValue) {
            case PocketPhotoManager.MODE_IMAGE_FULL:
                result = Utils.getString(R.string.image_full);
                break;
        }
        return result;
    }

    /**
     * n_minute is a format string filled with the minute count; Locale.US keeps the digits ASCII
     * whatever the device locale. Values other than the three timeouts, such as 0, display as off.
     */
    public String getAutoTimeOffString(int modelValue) {
        String result = Utils.getString(R.string.off);
        String tempStr = Utils.getString(R.string.n_minute);
        switch (modelValue) {
            case PocketPhotoManager.TIMEOUT_3MIN:
                result = String.format(Locale.US, tempStr, 3);
                break;
            case PocketPhotoManager.TIMEOUT_5MIN:
                result = String.format(Locale.US, tempStr, 5);
                break;
            case PocketPhotoManager.TIMEOUT_10MIN:
                result = String.format(Locale.US, tempStr, 10);
                break;
        }
        return result;
    }

    /**
     * MODE_COLOR and unknown values both give the color label, so the explicit MODE_COLOR case
     * does not change the result.
     */
    public String getCaptureModeString(int modelValue) {
        String result = Utils.getString(R.string.mode_color);
        switch (modelValue) {
            case PocketPhotoManager.MODE_COLOR:
                result = Utils.getString(R.string.mode_color);
                break;
            case PocketPhotoManager.MODE_SEPIA:
                result = Utils.getString(R.string.mode_sepia);
                break;
            case PocketPhotoManager.MODE_MONO:
                result = Utils.getString(R.string.mode_mono);
                break;
        }
        return result;
    }

    /**
     * Same pattern as getAutoTimeOffString with n_second: the four shutter constants give 1, 3, 5
     * or 10 seconds and anything else shows off.
     */
    public String getShutterTimeString(int modelValue) {
        String result = Utils.getString(R.string.off);
        String tempStr = Utils.getString(R.string.n_second);
        switch (modelValue) {
            case PocketPhotoManager.SHUTTER_1SEC:
                result = String.format(Locale.US, tempStr, 1);
                break;
            case PocketPhotoManager.SHUTTER_3SEC:
                result = String.format(Locale.US, tempStr, 3);
                break;
            case PocketPhotoManager.SHUTTER_5SEC:
                result = String.format(Locale.US, tempStr, 5);
                break;
            case PocketPhotoManager.SHUTTER_10SEC:
                result = String.format(Locale.US, tempStr, 10);
                break;
        }
        return result;
    }


    /**
     * Returns a string resource id for an error title, or 0 when no title applies, so callers must
     * treat 0 as none. Codes 0 and 32 always give 0. Code 5 gives a title only at app position 14
     * or 33, each with its own string, and code 9 only at position 33 or 16; otherwise both stay
     * 0. Code 14 gets the jam title here but the remove-paper message below.
     */
    public int getDeviceErrorTitleResId(int errCode) {
        int retTitleId = 0;
        PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
        switch (errCode) {
            case 0:
            case 32:
                retTitleId = 0;
                break;
            case 1:
                retTitleId = R.string.title_state_busy;
                break;
            case 2:
            case 14:
            case 15:
                retTitleId = R.string.title_state_jam;
                break;

            case 3:
                retTitleId = R.string.title_state_empty;
                break;
            case 4:
                retTitleId = R.string.title_state_wrong_paper;
                break;
            case 5:
                if (appPos.getId() == 14)
                    retTitleId = R.string.title_state_data_error;
                else if (appPos.getId() == 33)
                    retTitleId = R.string.title_state_data_error_2;
                break;
            case 6:
                retTitleId = R.string.title_state_cover_open;
                break;
            case 7:
                retTitleId = R.string.title_state_system_error;
                break;
            case 8:
                retTitleId = R.string.title_state_low_battery;
                break;
            case 9:
                if (appPos.getId() == 33 ||
                        appPos.getId() == 16)
                    retTitleId = R.string.title_state_fault_battery;
                break;
            case 10:
                retTitleId = R.string.title_state_high_temperature;
                break;
            case 11:
                retTitleId = R.string.title_state_low_temperature;
                break;
            case 12:
            case 22:
                retTitleId = R.string.title_state_cooling_mode;
                break;
            case 16:
                retTitleId = R.string.title_state_camera_cover_closed;
                break;
            case 13:
                retTitleId = R.string.title_state_excess_file_size;
                break;
            case 31:
                retTitleId = R.string.dialog_title_fw_update_fail;
                break;
            case 33:
                retTitleId = R.string.title_state_unsupported_format;
                break;
            case 34:
                retTitleId = R.string.dialog_title_photo_received_fail;
                break;
            default:
                retTitleId = R.string.title_state_unknown;
                break;
        }

        return retTitleId;
    }

    /**
     * Keeps the same 0-means-none rule as getDeviceErrorTitleResId. Code 2 depends on the model,
     * PC389 getting msg_state_jam_2 and others msg_state_jam, while code 15 always gets
     * msg_state_jam_2. Code 9 again yields a message only at app position 33 or 16; code 5 here
     * does not depend on position.
     */
    public int getDeviceErrorMsgResId(int errCode) {
        int retMsgId = 0;
        // The model is looked up on each call, so it reflects the device connected right now; with
        // nothing connected TYPE_NULL takes the non-PC389 jam branch.
        int deviceType = getCurrentDeviceModel();
        PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
        switch (errCode) {
            case 0:
            case 32:
                retMsgId = 0;
                break;
            case 1:
                retMsgId = R.string.msg_state_busy;
                break;
            case 2:
                if (deviceType == TYPE_PC389) {
                    retMsgId = R.string.msg_state_jam_2;
                } else {
                    retMsgId = R.string.msg_state_jam;
                }
                break;
            case 15:
                retMsgId = R.string.msg_state_jam_2;
                break;
            case 3:
                retMsgId = R.string.msg_state_empty;
                break;
            case 4:
                retMsgId = R.string.msg_state_wrong_paper;
                break;
            case 5:
                retMsgId = R.string.msg_state_data_error;
                break;
            case 6:
                retMsgId = R.string.msg_state_cover_open;
                break;
            case 7:
                retMsgId = R.string.msg_state_system_error;
                break;
            case 8:
                retMsgId = R.string.msg_state_low_battery;
                break;
            case 9:
                if (appPos.getId() == 33 ||
                        appPos.getId() == 16)
                    retMsgId = R.string.msg_state_fault_battery;
                break;
            case 10:
                retMsgId = R.string.msg_state_high_temperature;
                break;
            case 11:
                retMsgId = R.string.msg_state_low_temperature;
                break;
            case 12:
            case 22:
                retMsgId = R.string.msg_state_cooling_mode;
                break;
            case 16:
                retMsgId = R.string.msg_state_camera_cover_closed;
                break;
            case 14:
                retMsgId = R.string.msg_state_remove_paper;
                break;

            case 13:
                retMsgId = R.string.msg_state_excess_file_size;
                break;

            case 31:
                retMsgId = R.string.dialog_msg_fw_update_fail;
                break;
            case 33:
                retMsgId = R.string.msg_state_unsupported_format;
                break;
            case 34:
                retMsgId = R.string.msg_state_disconnect;
                break;

            default:
                retMsgId = R.string.msg_state_unknown;
                break;
        }

        return retMsgId;
    }

    /**
     * True for 1 through 16 and for 22; 0, 31, 32, 33 and 34 return false even though the title
     * and message lookups handle them.
     */
    public boolean isDeviceErrorStatus(int globalStat) {
        boolean ret = false;
        switch (globalStat) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 22:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Returns null for 0x00, meaning no error text. The hex codes match the decimal ones above:
     * 0x0F is 15 and shares the model-dependent jam text with 0x02, and 0x0C and 0x16 (12 and 22)
     * give cooling mode. 0x20 maps to toast_msg_pic_saved_cancel, whereas the title and message
     * lookups return 0 for 32, and 0x21 and 0x22 fall to unknown.
     */
    public String getErrorString(int errCode) {
        String errorMsg = null;
        switch (errCode) {
            case 0x00:
                errorMsg = null;
                break;
            case 0x01:  //Busy
                errorMsg = Utils.getString(R.string.print_state_busy);
                break;
            case 0x02:  //Paper Jam
            case 0x0F:
                if (getCurrentDeviceModel() == TYPE_PC389) {
                    errorMsg = Utils.getString(R.string.print_state_jam_2);
                } else {
                    errorMsg = Utils.getString(R.string.print_state_jam);
                }
                break;
            case 0x03:  //Paper Empty
                errorMsg = Utils.getString(R.string.print_state_empty);
                break;
            case 0x04:  //Paper Different
                errorMsg = Utils.getString(R.string.print_state_wrong_paper);
                break;
            case 0x05:  //Data Error
                errorMsg = Utils.getString(R.string.print_state_data_error);
                break;
            case 0x06:  //Cover Open
                errorMsg = Utils.getString(R.string.print_state_cover_open);
                break;
            case 0x07:  //System Error
                errorMsg = Utils.getString(R.string.print_state_system_error);
                break;
            case 0x08:  //Battery_Low
                errorMsg = Utils.getString(R.string.print_state_low_battery);
                break;

            case 0x09:  //Battery Error
                errorMsg = Utils.getString(R.string.print_state_fault_battery);
                break;

            case 0x0A: // High Temperature
                errorMsg = Utils.getString(R.string.print_state_high_temperature);
                break;

            case 0x0B: // Low Temperature
                errorMsg = Utils.getString(R.string.print_state_low_temperature);
                break;

            case 0x0D: // Excess File Size Error
                errorMsg = Utils.getString(R.string.print_state_excess_file_size);
                break;

            case 0x0E: // Remove Paper Request
                errorMsg = Utils.getString(R.string.print_state_remove_paper);
                break;

            case 0x10: // Camera Cover Closed
                errorMsg = Utils.getString(R.string.print_state_camera_cover_closed);
                break;

            case 0x0C:  // Cooling Mode
            case 0x16:
                errorMsg = Utils.getString(R.string.print_state_cooling_mode);
                break;
            case 0x1F:
                errorMsg = Utils.getString(R.string.dialog_msg_fw_update_fail);
                break;
            case 0x20:
                errorMsg = Utils.getString(R.string.toast_msg_pic_saved_cancel);
                break;
            default:
                errorMsg = Utils.getString(R.string.print_state_unknown);
                break;
        }

        return errorMsg;
    }

    /**
     * Turns a model code back into display text; TYPE_NULL, TYPE_POCKET_PHOTO and any unknown
     * value all give "PocketPhoto". PD codes round-trip: getModelType("PD251") gives TYPE_PD251,
     * which maps back to "PD251".
     */
    public String getModelTypeToString(int modelType) {
        String ret = "PocketPhoto";

        switch (modelType) {
            case TYPE_PD221:
                ret = "PD221";
                break;

            case TYPE_PD232:
                ret = "PD232";
                break;

            case TYPE_PD233:
                ret = "PD233";
                break;

            case TYPE_PD238:
                ret = "PD238";
                break;

            case TYPE_PD239:
                ret = "PD239";
                break;

            case TYPE_PD241:
                ret = "PD241";
                break;

            case TYPE_PD251:
                ret = "PD251";
                break;

            case TYPE_PD261:
                ret = "PD261";
                break;

            case TYPE_PD269:
                ret = "PD269";
                break;

            case TYPE_PC389:
                ret = "PC389";
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * Reads fixed positions without checking length: index 3 once the first byte is 0x1B, and
     * index 4 once the first three bytes are 0x55 0x55 0x01, so a packet too short for the
     * position being read throws ArrayIndexOutOfBoundsException. Frames built by getPocketPhotoApi
     * carry 0x00 at index 2, so the 0x55 path does not classify them. Anything unrecognised
     * returns 0, equal to TYPE_ERROR_MSG, so parse handles it as an error message.
     */
    public int getDataType(byte[] bytes) {
        int ret = 0;

        // USB packet: 0x1B header with 0x01 in the fourth byte
        if (bytes[0] == 0x1B && bytes[3] == 0x01) {
            ret = TYPE_USB_GET_DEVICE_INFO;
            return ret;
        }

        if (0x55 == bytes[0] && 0x55 == bytes[1]) { //START OF BYTES
            switch (bytes[2]) {
                case 0x01:
                    // The fifth byte selects the kind: 0x00 to 0x04 map to TYPE_ERROR_MSG through
                    // TYPE_UPGRADE and 0x0A to TYPE_FW_UPGRADE_CHECK; 0x05 to 0x09 stay
                    // unrecognised.
                    switch (bytes[4]) {
                        case 0x00:
                            ret = TYPE_ERROR_MSG;
                            break;

                        case 0x01:
                            ret = TYPE_START_OF_FILE;
                            break;

                        case 0x02:
                            ret = TYPE_END_OF_FILE;
                            break;

                        case 0x03:
                            ret = TYPE_DEVICE_SETTING_INFO;
                            break;

                        case 0x04:
                            ret = TYPE_UPGRADE;
                            break;

                        case 0x0A:
                            ret = TYPE_FW_UPGRADE_CHECK;
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Classifies and dispatches in one call; the chosen handler receives the same array unchanged.
     */
    public void parse(byte[] bytes) {
        parse(getDataType(bytes), bytes);
    }


    /**
     * Lets a caller force a kind, which is the only way TYPE_FW_UPGRADE_START_ERROR reaches its
     * handler, since getDataType never returns it. TYPE_USB_SET_DEVICE_INFO and any other
     * unmatched value are ignored.
     */
    public void parse(int type, byte[] bytes) {
        switch (type) {
            case TYPE_ERROR_MSG:
                errorMsg(bytes);
                break;

            case TYPE_START_OF_FILE:
                startOfFile(bytes);
                break;

            case TYPE_END_OF_FILE:
                endOfFile(bytes);
                break;

            case TYPE_DEVICE_SETTING_INFO:
                deviceSettingInfo(bytes);
                break;

            case TYPE_UPGRADE:
                upgrade(bytes);
                break;

            case TYPE_FW_UPGRADE_CHECK:
                fwUpgradeCheck(bytes);
                break;

            case TYPE_FW_UPGRADE_START_ERROR:
                fwUpgradeError(bytes);
                break;

            case TYPE_USB_GET_DEVICE_INFO:
                USBDeviceSettingInfo(bytes);
                break;

            default:
                break;
        }
    }

    /**
     * Needs at least 8 bytes. The cast logs the error byte as signed, so 0xF0 appears as -16.
     */
    private void errorMsg(byte[] bytes) {
        Log.d(LOG_TAG, "errorMsg bytes length : " + bytes.length);
        Log.d(LOG_TAG, "errorMsg bytes error code : " + (int) bytes[7]);
    }

    /**
     * Reads the progress state at index 5 and the error at index 7 through Utils.byteToInt; the
     * packet must be at least 8 bytes long or the read throws.
     */
    private void startOfFile(byte[] bytes) {
        int nFileProgressState = Utils.byteToInt(bytes[5]);
        int nFileProgressErr = Utils.byteToInt(bytes[7]);
    }

    /**
     * Reads the same two positions as startOfFile, with the same 8-byte minimum.
     */
    private void endOfFile(byte[] bytes) {
        int nFileProgressState = Utils.byteToInt(bytes[5]);
        int nFileProgressErr = Utils.byteToInt(bytes[7]);
    }

    /**
     * Synchronized on the shared instance, so two setting packets cannot interleave their updates
     * of the connected DeviceModel. The steps parse into the connected item, store it back,
     * persist it as JSON along with its address, copy the settings into preferences, and only then
     * notify, so listeners run after all state is written. Any exception, such as a missing
     * connected item, is printed and the remaining steps, including the notification, are skipped.
     */
    private synchronized void deviceSettingInfo(byte[] bytes) {
        if (bytes == null)
            return;

        try {
            DeviceModel connectDeviceItem = PocketPhotoDoc.getInstance().getConnectDeviceItem();
            connectDeviceItem.parseByteData(bytes);
            PocketPhotoDoc.getInstance().connectDeviceItem(connectDeviceItem);
            PocketPhotoDoc.getInstance().savePreferencesLastDevice(connectDeviceItem.toJSONObject().toString());
            PocketPhotoDoc.getInstance().savePreferencesDeviceAddress(connectDeviceItem.getAddress());

            PocketPhotoDoc.getInstance().savePreferencesAutoExposure(connectDeviceItem.getAutoExposure());
            PocketPhotoDoc.getInstance().savePreferencesAutotimeOff(connectDeviceItem.getAutoTimeOff());
            PocketPhotoDoc.getInstance().savePreferencesPrintMode(connectDeviceItem.getPrintMode());
            // Print mode goes both to saved preferences and to the temporary print mode, so both
            // start from the device's reported value.
            PocketPhotoDoc.getInstance().setTempPrintMode(connectDeviceItem.getPrintMode());

            PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same sequence as deviceSettingInfo but parses with parseUSBByteData. It is not
     * synchronized and has no null check or try/catch, so any exception reaches the caller of
     * parse.
     */
    private void USBDeviceSettingInfo(byte[] bytes) {
        DeviceModel connectDeviceItem = PocketPhotoDoc.getInstance().getConnectDeviceItem();

        connectDeviceItem.parseUSBByteData(bytes);
        PocketPhotoDoc.getInstance().connectDeviceItem(connectDeviceItem);
        PocketPhotoDoc.getInstance().savePreferencesLastDevice(connectDeviceItem.toJSONObject().toString());
        PocketPhotoDoc.getInstance().savePreferencesDeviceAddress(connectDeviceItem.getAddress());

        PocketPhotoDoc.getInstance().savePreferencesAutoExposure(connectDeviceItem.getAutoExposure());
        PocketPhotoDoc.getInstance().savePreferencesAutotimeOff(connectDeviceItem.getAutoTimeOff());
        PocketPhotoDoc.getInstance().savePreferencesPrintMode(connectDeviceItem.getPrintMode());
        PocketPhotoDoc.getInstance().setTempPrintMode(connectDeviceItem.getPrintMode());

        PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
    }

    /**
     * Reads the flag at index 5 through Utils.byteToInt, so the packet needs at least 6 bytes.
     */
    private void upgrade(byte[] bytes) {
        int nAfterConfirmFlag = Utils.byteToInt(bytes[5]);
    }

    /**
     * Logging the array prints its type and identity hash rather than its contents, and prints
     * null before the null check returns. Each call builds a fresh FWDataModel, makes it current
     * in PocketPhotoDoc, persists it as JSON and then notifies listeners.
     */
    private void fwUpgradeCheck(byte[] bytes) {
        Log.d(LOG_TAG, "fwUpgradeCheck bytes : " + bytes);
        if (bytes == null)
            return;
        Log.d(LOG_TAG, "fwUpgradeCheck bytes length : " + bytes.length);

        FWDataModel fwDataModel = new FWDataModel();
        fwDataModel.parseByteData(bytes);

        PocketPhotoDoc.getInstance().currentFWDataModel(fwDataModel);
        PocketPhotoDoc.getInstance().savePreferencesLastFW(fwDataModel.toJSONObject().toString());

        PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();

        Log.d(LOG_TAG, "fw image ver: " + fwDataModel.getImageVer());
    }

    /**
     * Only the packet length is logged and kept; no byte of the contents is read, so even an empty
     * array passes through without error.
     */
    private void fwUpgradeError(byte[] bytes) {
        Log.d(LOG_TAG, "fwUpgradeStart bytes length : " + bytes.length);

        int error = bytes.length;
    }
}
