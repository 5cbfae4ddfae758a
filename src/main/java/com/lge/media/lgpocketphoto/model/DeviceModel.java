/*
 * Holds the state of one connected printer as keyed values in the inherited map; each getter reads
 * one key and casts it to its expected type. Three methods fill the map. parseByteData decodes a
 * device-info packet whose later bytes differ by model. parseUSBByteData decodes a packet with
 * another layout. parseJSONObject copies keys from saved JSON. toJSONObject writes the map back
 * out, adding a model-type key derived from the stored name. Store the name before parsing bytes,
 * because the model check and the auto-off conversion both read it.
 */
package com.lge.media.lgpocketphoto.model;

import android.util.Log;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModel extends BaseModel {
    private static final String LOG_TAG = "DeviceItem";

    /**
     * Neither byte parser sets this key. toJSONObject derives it from KEY_NAME, and
     * parseJSONObject copies it back into the map like any other key.
     */
    public static String KEY_MODEL_TYPE = "key_model_type";
    public static String KEY_NAME = "key_name";        //String
    public static String KEY_ADDRESS = "key_address";     //String
    /**
     * parseByteData and parseUSBByteData both fill this as colon-separated upper-case hex.
     * parseUSBByteData also copies the same text into KEY_ADDRESS.
     */
    public static String KEY_MAC = "key_mac";         //String

    /**
     * 에러코드정보
     */
    public static String KEY_ERROR_CODE = "key_error_code";  //Integer

    //현재 프린트 개수 - Integer
    public static String KEY_PRINT_COUNT = "key_print_counts";
    //출력종이 상태정보 - Integer
    public static String KEY_PRINT_MODE = "key_print_mode";

    /**
     * 배터리 상태정보
     */
    public static String KEY_BATTERY = "key_battery";

    /**
     * 자동 노출
     */
    public static String KEY_AUTO_EXPOSURE = "key_auto_exposure";

    /**
     * 자동 꺼짐 시간
     */
    public static String KEY_AUTO_TIME_OFF = "key_auto_time_off";

    //펌웨어 Ver 값 저장 - String
    public static String KEY_FIRMWARE_VER = "key_firmware_ver";

    //TMD version 값 저장- String
    public static String KEY_TMD_VER = "key_tmd_ver";

    //MICOM version 값 저장 - String
    public static String KEY_MICOM_VER = "key_micom_ver";


    //IOS connect 관련 저장 - Integer
    public static String KEY_IOS_AUTO_CONNECT = "key_ios_auto_connect";

    //SPP max pay load 관련 저장 - Integer
    public static String KEY_SPP_MAX_PAY_LOAD = "key_spp_max_pay_load";

    /**
     * Key for camera shutter time
     */
    public static String KEY_CAMERA_SHUTTER_TIME = "key_camera_shutter_time";

    /**
     * Key for camera color mode
     */
    public static String KEY_CAMERA_COLOR_MODE = "key_camera_color_mode";

    /**
     * Key for camera flash mode
     */
    public static String KEY_CAMERA_FLASH_MODE = "key_camera_flash_mode";

    /**
     * Key for camera capture image
     */
    public static String KEY_CAMERA_CAPTURE_IMAGE = "key_camera_capture_image";

    /**
     * Key for camera command
     */
    public static String KEY_CAMERA_CMD = "key_camera_cmd";

    /**
     * 현재 어떤 기능의 모델인지 출력 지원.
     */
    public static String KEY_SUPPORT_FUNC = "key_support_func";

    /***
     * OPP Client Model에서만 사용되는 별도 정보 key(s) 정의
     */
    //prev send file size - Long (3byte)
    public static String KEY_OPP_SEND_FILE_SIZE = "key_opp_send_file_size";


    //디바이스 정보 파싱 완료 여부.
    public static String KEY_IS_DEVICE_INFO = "key_is_device_info";

    public String getName() {
        return (String) getValue(TYPE_STRING, KEY_NAME);
    }

    /**
     * Derived on each call from the stored name through DataParseHelper, not read from the map.
     */
    public int getDeviceModelType() {

        return getDeviceModelType(getName());
    }

    public int getDeviceModelType(String name) {

        return DataParseHelper.getInstance().getModelType(name);
    }

    public String getAddress() {
        return (String) getValue(TYPE_STRING, KEY_ADDRESS);
    }

    /**
     * The int getters cast the stored Object to int, which means Integer then unboxing, so the key
     * must hold an Integer. getOppFileSize is the one getter that accepts any Number.
     */
    public int getErrorCode() {
        return (int) getValue(TYPE_INTEGER, KEY_ERROR_CODE);
    }

    public String getErrorString() {
        return DataParseHelper.getInstance().getErrorString(getErrorCode());
    }

    public int getPrintCount() {
        return (int) getValue(TYPE_INTEGER, KEY_PRINT_COUNT);
    }

    public int getPrintMode() {
        return (int) getValue(TYPE_INTEGER, KEY_PRINT_MODE);
    }

    public int getBattery() {
        return (int) getValue(TYPE_INTEGER, KEY_BATTERY);
    }

    public int getAutoExposure() {
        return (int) getValue(TYPE_INTEGER, KEY_AUTO_EXPOSURE);
    }

    public int getAutoTimeOff() {
        return (int) getValue(TYPE_INTEGER, KEY_AUTO_TIME_OFF);
    }

    public String getFirmwareVer() {
        return (String) getValue(TYPE_STRING, KEY_FIRMWARE_VER);
    }

    public String getTMDVer() {
        return (String) getValue(TYPE_STRING, KEY_TMD_VER);
    }

    public String getMICOMVer() {
        return (String) getValue(TYPE_STRING, KEY_MICOM_VER);
    }

    public int getIOSAutoConnect() {
        return (int) getValue(TYPE_INTEGER, KEY_IOS_AUTO_CONNECT);
    }

    public int getSppMaxPayLoad() {
        return (int) getValue(TYPE_INTEGER, KEY_SPP_MAX_PAY_LOAD);
    }

    public int getCameraShutterTime() {
        return (int) getValue(TYPE_INTEGER, KEY_CAMERA_SHUTTER_TIME);
    }

    public int getCameraColorMode() {
        return (int) getValue(TYPE_INTEGER, KEY_CAMERA_COLOR_MODE);
    }

    public int getCameraFlashMode() {
        return (int) getValue(TYPE_INTEGER, KEY_CAMERA_FLASH_MODE);
    }

    public boolean isCaptureImage() {
        return (boolean) getValue(TYPE_BOOLEAN, KEY_CAMERA_CAPTURE_IMAGE);
    }

    public int getSupportFunc() {
        return (int) getValue(TYPE_INTEGER, KEY_SUPPORT_FUNC);
    }

    /**
     * True only for a support-function value of 1 or 3. parseByteData stores that value from byte
     * 27 before it branches on this check, so those two steps must stay in that order.
     */
    public boolean isOppClientModel() {

        int func = getSupportFunc();
        return (func == 1 || func == 3);
    }


    /**
     * Read through Number because the key can hold a Long from parseByteData, or an Integer after
     * parseJSONObject, since org.json keeps small numbers as Integer.
     */
    public long getOppFileSize() {
        return ((Number) getValue(TYPE_LONG, KEY_OPP_SEND_FILE_SIZE)).longValue();
    }

    /**
     * parseByteData sets this true only after storing every other field, so true means it decoded
     * a full packet.
     */
    public boolean isDeviceInfo() {
        return (boolean) getValue(TYPE_BOOLEAN, KEY_IS_DEVICE_INFO);
    }

    /**********************************            PARSING AREA             **********************************/

    /**
     * byte 배열 데이터 매핑.
     */
    @Override
    public void parseByteData(byte[] bytes) {
        Log.d(LOG_TAG, "parseByteData Call bytes size: " + (bytes != null ? bytes.length : 0));
        // Logs every byte, one line each, before any length check.
        for(int i =0 ; bytes != null && i < bytes.length ; i++) {
            Log.d(LOG_TAG,"bytes["+i+"] = "+bytes[i]);
        }

        // 31 bytes cover the highest offset read, the payload-size bytes at 29 and 30. A shorter
        // packet leaves the map unchanged, and the check below skips null without logging.
        if (bytes != null && bytes.length < 31) {
            Log.e(LOG_TAG, "parseByteData bytes too short: " + bytes.length);
            return;
        }

        if (bytes != null) {
            setValue(KEY_ERROR_CODE, Utils.byteToInt(bytes[7])); //--> errorString으로 변환해야 됨
            byte[] print_count_byte = new byte[2];
            System.arraycopy(bytes, 8, print_count_byte, 0, 2);
            setValue(KEY_PRINT_COUNT, Utils.byteArrayToInt(print_count_byte, 2, 0));
            setValue(KEY_PRINT_MODE, Utils.byteToInt(bytes[10]));
            setValue(KEY_BATTERY, Utils.byteToInt(bytes[11]));
            setValue(KEY_AUTO_EXPOSURE, Utils.byteToInt(bytes[12]));

            // DataParseHelper converts the raw byte into a time-off value and also takes the
            // device name, so the name must be stored before this call.
            setValue(KEY_AUTO_TIME_OFF, DataParseHelper.getInstance().getAutoTimeOffData(bytes[13], getName()));

            //mac address
            byte[] mac = new byte[6];
            System.arraycopy(bytes, 14, mac, 0, 6);
            int MAC5 = Utils.byteToInt(mac[0]);
            int MAC4 = Utils.byteToInt(mac[1]);
            int MAC3 = Utils.byteToInt(mac[2]);
            int MAC2 = Utils.byteToInt(mac[3]);
            int MAC1 = Utils.byteToInt(mac[4]);
            int MAC0 = Utils.byteToInt(mac[5]);
            // Each byte becomes two upper-case hex digits, joined by colons in arrival order.
            // Example: 0A 1B 2C 3D 4E 5F gives 0A:1B:2C:3D:4E:5F.
            setValue(KEY_MAC, new String(String.format("%02x", MAC5).toUpperCase() + ":" + String.format("%02x", MAC4).toUpperCase() + ":" +
                    String.format("%02x", MAC3).toUpperCase() + ":" + String.format("%02x", MAC2).toUpperCase() + ":" +
                    String.format("%02x", MAC1).toUpperCase() + ":" + String.format("%02x", MAC0).toUpperCase()));


            byte[] firmware = new byte[3];
            System.arraycopy(bytes, 20, firmware, 0, 3);
            // String.valueOf on a byte gives its signed decimal value without padding. Example:
            // bytes 1, 2, 3 give 1.2.3.
            setValue(KEY_FIRMWARE_VER, new String(String.format(Locale.US, "%s", String.valueOf(firmware[0])).toUpperCase() + "." +
                    String.format(Locale.US, "%s", String.valueOf(firmware[1])).toUpperCase() + "." +
                    String.format(Locale.US, "%s", String.valueOf(firmware[2])).toUpperCase()));

            // From here the layout depends on the model. When PocketPhotoDoc.isPC389Model accepts
            // the name, bytes 23 to 28 hold camera and function fields. Otherwise the same range
            // holds TMD and MICOM versions. Both branches then read the payload size from bytes 29
            // and 30.
            if(PocketPhotoDoc.getInstance().isPC389Model(getName())) {
            	// 1. support func 파싱.
            	int res_suport_function = Utils.byteToInt(bytes[27]);
            	setValue(KEY_SUPPORT_FUNC, res_suport_function);
            	// Byte 26 is stored as a boolean through Utils.byteToBoolean and read back by
            	// isCaptureImage.
            	setValue(KEY_CAMERA_CAPTURE_IMAGE, Utils.byteToBoolean(bytes[26]));
            	Log.d(LOG_TAG, "Utils.byteToBoolean(bytes[26]): " + Utils.byteToBoolean(bytes[26]));

            	int res_flash_mode = -1;
            	int res_color_mode = -1;
            	int res_shutter_time = -1;

            	// 2. 모델별 추가되는 정보 및 활성화 정보 판단
            	if(isOppClientModel()) {
            		//2-1. OpP Client model의 경우 prev file size값을 Map에 매핑하고, 나머지 정보를 아래와 같이 처리한다.
            		byte[] prev_size_byte = new byte[3];
            		// In this mode bytes 23 to 25 carry the three-byte file size, so the camera
            		// settings move into the bit fields of byte 28.
            		System.arraycopy(bytes, 23, prev_size_byte, 0, 3);
            		long prev_file_size = Utils.byteArrayToLong(prev_size_byte, prev_size_byte.length);
            		Log.d(LOG_TAG,"prev send file size : "+prev_file_size);
            		setValue(KEY_OPP_SEND_FILE_SIZE, prev_file_size);

            		byte byte28 = bytes[28];
            		// The binary text is only logged. The stored values come from the bit
            		// extractions below.
            		String option_binary = Utils.toBinary(byte28, 8);
            		Log.d(LOG_TAG,"option_binary: "+option_binary);

            		//비트 단위로 0 ~ 1bit :flash / 2 ~ 3bit : color / 4 ~ 7bit : shutter time
            		res_flash_mode = Utils.byteToBitInteger(byte28, 0, 2);
            		res_color_mode = Utils.byteToBitInteger(byte28, 2, 2);
            		res_shutter_time = Utils.byteToBitInteger(byte28, 4, 4);
            		Log.d(LOG_TAG,"flash_mode: "+res_flash_mode);
            		Log.d(LOG_TAG,"color_mode: "+res_color_mode);
            		Log.d(LOG_TAG,"shutter_time: "+res_shutter_time);
            	} else {
            		// 2-2. OpP Client model이 아닌 경우 나머지 정보를 기존과 동일한 로직으로 처리하자.
            		res_flash_mode = Utils.byteToInt(bytes[25]);
            		// Here each setting has a whole byte: shutter time in 23, color in 24 and
            		// flash in 25. These are the same bytes the other branch reads as the file
            		// size.
            		res_color_mode = Utils.byteToInt(bytes[24]);
            		res_shutter_time = Utils.byteToInt(bytes[23]);
            	}

            	// 3. 결과처리 : 각각의 Key 정보의 값을 매핑하자.
            	setValue(KEY_CAMERA_FLASH_MODE, res_flash_mode);
            	setValue(KEY_CAMERA_COLOR_MODE, res_color_mode);
            	setValue(KEY_CAMERA_SHUTTER_TIME, res_shutter_time);
            	
            	//spp max pay load
            	byte[] spp_byte = new byte[2];
            	System.arraycopy(bytes, 29, spp_byte, 0, 2);
            	// Utils.byteArrayToInt combines bytes 29 and 30 into the payload size. The
            	// non-matching model branch repeats this step.
            	int spp_max_pay_load = Utils.byteArrayToInt(spp_byte, spp_byte.length, 0);
            	Log.d(LOG_TAG,"prev spp max pay load : "+spp_max_pay_load);
            	setValue(KEY_SPP_MAX_PAY_LOAD, spp_max_pay_load);
            } else {
            	//TMD version
            	byte[] tmd = new byte[3];
            	// For these models, bytes 23 to 25 form a three-part version printed as signed
            	// decimals, like the firmware version.
            	System.arraycopy(bytes, 23, tmd, 0, 3);
            	setValue(KEY_TMD_VER, new String(String.format(Locale.US, "%s", String.valueOf(tmd[0])).toUpperCase() + "." +
            			String.format(Locale.US, "%s", String.valueOf(tmd[1])).toUpperCase() + "." +
            			String.format(Locale.US, "%s", String.valueOf(tmd[2])).toUpperCase()));

            	//MICOM version
            	byte[] micom = new byte[3];
            	System.arraycopy(bytes, 26, micom, 0, 3);
            	// Each MICOM part is printed as two hex digits, so bytes 01 0A 10 give 01.0A.10.
            	// The TMD and firmware versions are printed in decimal instead.
            	setValue(KEY_MICOM_VER, new String(String.format(Locale.US, "%02x", micom[0]).toUpperCase() + "." +
            			String.format(Locale.US, "%02x", micom[1]).toUpperCase() + "." +
            			String.format(Locale.US, "%02x", micom[2]).toUpperCase()));
            	
            	//spp max pay load
            	byte[] spp_byte = new byte[2];
            	System.arraycopy(bytes, 29, spp_byte, 0, 2);
            	int spp_max_pay_load = Utils.byteArrayToInt(spp_byte, spp_byte.length, 0);
            	Log.d(LOG_TAG,"prev spp max pay load : "+spp_max_pay_load);
            	setValue(KEY_SPP_MAX_PAY_LOAD, spp_max_pay_load);
            }

            // 모든 정보 파싱후, 파싱 완료 상태값도 남기자.
            setValue(KEY_IS_DEVICE_INFO, true);
        }
    }

    /**
     * Decodes a packet with its own layout: battery at byte 8, a four-byte print count at 9 to 12,
     * MAC at 13 to 18, error code at 19, firmware text at 20 to 27 and packed settings in byte 28.
     * So 29 bytes is the shortest packet accepted.
     */
    public void parseUSBByteData(byte[] bytes) {
        if (bytes != null && bytes.length < 29) {
            Log.e(LOG_TAG, "parseUSBByteData bytes too short: " + bytes.length);
            return;
        }
        if (bytes != null) {
            setValue(KEY_BATTERY, Utils.byteToInt(bytes[8]));
            byte[] print_count_byte = new byte[4];
            System.arraycopy(bytes, 9, print_count_byte, 0, 4);
            setValue(KEY_PRINT_COUNT, Utils.byteArrayToInt(print_count_byte, 4, 0));

            //mac address
            byte[] mac = new byte[6];
            System.arraycopy(bytes, 13, mac, 0, 6);
            int MAC5 = Utils.byteToInt(mac[0]);
            int MAC4 = Utils.byteToInt(mac[1]);
            int MAC3 = Utils.byteToInt(mac[2]);
            int MAC2 = Utils.byteToInt(mac[3]);
            int MAC1 = Utils.byteToInt(mac[4]);
            int MAC0 = Utils.byteToInt(mac[5]);
            String mac_addr = new String(String.format("%02x", MAC5).toUpperCase() + ":" + String.format("%02x", MAC4).toUpperCase() + ":" +
                    String.format("%02x", MAC3).toUpperCase() + ":" + String.format("%02x", MAC2).toUpperCase() + ":" +
                    String.format("%02x", MAC1).toUpperCase() + ":" + String.format("%02x", MAC0).toUpperCase());
            setValue(KEY_MAC, mac_addr);
            // The MAC text is stored as the address too, so getAddress returns it after a USB
            // parse.
            setValue(KEY_ADDRESS, mac_addr);
            setValue(KEY_ERROR_CODE, Utils.byteToInt(bytes[19])); //--> errorString으로 변환해야 됨

            byte[] firmware = new byte[8];
            System.arraycopy(bytes, 20, firmware, 0, 8);
            // The eight firmware bytes are decoded as characters with the platform default
            // charset, not as numbers.
            setValue(KEY_FIRMWARE_VER, new String(firmware));

            byte[] update = new byte[3];
            System.arraycopy(bytes, 23, update, 0, 3);
            String ver = new String(String.format("%d", update[0]).toUpperCase() + "." +
                    String.format("%d", update[1]).toUpperCase() + "." +
                    String.format("%d", update[2]).toUpperCase());

            // Byte 28 packs three fields: bits 0-1 print mode, bits 2-3 auto time off, bits 4-5
            // auto exposure. Example: 0x26 gives print mode 2, a raw time-off value of 1 passed to
            // DataParseHelper, and exposure 2.
            setValue(KEY_PRINT_MODE, (bytes[28] & 0x3));
            setValue(KEY_AUTO_TIME_OFF, DataParseHelper.getInstance().getAutoTimeOffData(((bytes[28] & 0xC) >>> 2), getName()));
            setValue(KEY_AUTO_EXPOSURE, ((bytes[28] & 0x30) >>> 4));
        }
    }

    @Override
    public void parseJSONObject(String json) {
        // Copies every top-level key, keeping its org.json value type unchanged. Malformed text
        // throws in the JSONObject constructor, before any setValue, so the map stays as it was.
        try {
            JSONObject jsonO = new JSONObject(json);
            Iterator it = jsonO.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                setValue(key, jsonO.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "===> JSONException = " + e);
        }
    }

    /**
     * Map에 저장한 디바이스 정보 값 들을 JSONObject로 리턴 줌.
     */
    @Override
    public JSONObject toJSONObject() {
        // Copies every map entry as is; for the KEY_NAME entry it also adds KEY_MODEL_TYPE derived
        // from that name. A null map gives an empty object. If a put fails, the method returns the
        // entries added before the failure.
        JSONObject json = new JSONObject();
        try {
            if (mValue != null) {
                Iterator<Map.Entry<String, Object>> it_entries = mValue.entrySet().iterator();
                while (it_entries.hasNext()) {
                    Map.Entry<String, Object> entry = it_entries.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (key.equals(KEY_NAME)) {
                        //Device Type key 용도로한가지 값 추가.
                        json.put(KEY_MODEL_TYPE, getDeviceModelType((String) value));
                    }
                    json.put(key, value);
                }

            }
            return json;

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "===> JSONException = " + e);
        }

        return json;
    }
}
