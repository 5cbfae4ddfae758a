/*
 * Collects the app's shared constants: integer request codes, view identifiers, observer update
 * codes and thumbnail sizes, plus string keys for values passed between screens and for stored
 * settings. There are only static final fields and no methods. Each value is a compile-time
 * constant, so it is copied into any code that reads it. Integer groups are numbered in unbroken
 * runs, which keeps the codes within a group distinct. String keys are matched exactly, so
 * changing a string's value changes the key that readers look for.
 */
package com.lge.media.lgpocketphoto.document;

public class Define {

    /**
     * Zero is the default for plain ids. The photo and bucket defaults are long zero, so they
     * compare directly with long ids without a cast.
     */
    public static final int DEFAULT_ID = 0;
    public static final long DEFAULT_PHOTO_ID = 0;
    public static final long DEFAULT_BUCKET_ID = 0;

    /**
     * At -1 this lies outside every positive code in the class, including the request codes that
     * start at 0x1000 (4096).
     */
    public static final int NO_DIALOG = -1;

    /**
     * Two update codes, 0 and 1, tell a device-info update apart from an image-info update. Any
     * new code needs a value that is not already taken.
     */
    public static final int OBSERVERS_UPDATE_DEVICE_INFO = 0;
    public static final int OBSERVERS_UPDATE_IMAGE_INFO = 1;

    //Request code
    public static final int REQUEST_CODE_PERMISSION = 0x1000;
    /**
     * Request codes rise by one from 0x1000 (4096), so each is unique. A new code keeps that rule
     * by taking the next value after 0x1020 instead of reusing one.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTING = 0x1001;
    public static final int REQUEST_CODE_GALLERY = 0x1002;
    public static final int REQUEST_CODE_GALLERY_BUCKET = 0x1003;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 0x1004;
    public static final int REQUEST_CODE_PRINT = 0x1005;
    public static final int REQUEST_CODE_EDIT = 0x1006;
    public static final int REQUEST_CODE_DEVICE_CONNECT = 0x1007;
    public static final int REQUEST_CODE_SETTING_SUB_MENU = 0x1008;
    public static final int REQUEST_CODE_MAKE_QR_CODE = 0x1009;

    /**
     * The run continues from 0x100A (4106) with no gap. Codes with a _DIALOG suffix share the same
     * numbering, so a dialog code never equals a non-dialog request code.
     */
    public static final int REQUEST_CODE_BLUETOOTH_ENABLED = 0x100A;
    public static final int REQUEST_CODE_GPS_ENABLED = 0x100B;
    public static final int REQUEST_CODE_INPUT_TEXT = 0x100C;
    public static final int REQUEST_CODE_DEVICE_CONNECT_DIALOG = 0x100D;
    public static final int REQUEST_CODE_EDIT_SAVE_DIALOG = 0x100E;
    public static final int REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG = 0x100F;
    public static final int REQUEST_CODE_GPS_ENABLED_DIALOG = 0x1010;
    public static final int REQUEST_CODE_NETWORK_ENABLED_DIALOG = 0x1011;
    public static final int REQUEST_CODE_FIRMWARE_COMPLETE_DIALOG = 0x1012;
    public static final int REQUEST_CODE_FW_UPDATE_CANCEL_DIALOG = 0x1013;
    public static final int REQUEST_CODE_FW_DOWNLOAD_FAIL_DIALOG = 0x1014;
    public static final int REQUEST_CODE_FW_UPDATE_FAIL_DIALOG = 0x1015;
    public static final int REQUEST_CODE_COLLAGE_CLOSE_DIALOG = 0x1016;
    public static final int REQUEST_CODE_NOTICE_DIALOG = 0x1017;
    public static final int REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG = 0x1018;
    public static final int REQUEST_CODE_DEVICE_ERROR_DIALOG = 0x1019;
    public static final int REQUEST_CODE_NECESSARY_PERMISSION_DIALOG = 0x101A;
    public static final int REQUEST_CODE_EVENT_OK_DIALOG = 0x101B;
    public static final int REQUEST_CODE_EVENT_NOT_OK_DIALOG = 0x101C;
    public static final int REQUEST_CODE_MENUAL_SAVE_DOWNLOAD_DIALOG = 0x101D;
    public static final int REQUEST_CODE_MENUAL_SAVE_NOT_DOWNLOAD_DIALOG = 0x101E;
    public static final int REQUEST_CODE_MENUAL_SAVE_NOT_FW_DIALOG = 0x101F;
    /**
     * 0x1020 (4128) is the highest request code: 33 values in all, counting from 0x1000.
     */
    public static final int REQUEST_CODE_LOCATION_ENABLE_DIALOG = 0x1020;


    /**
     * Key strings are compared exactly as written. The lower-case values mirror the constant names
     * but do not have to match them, so readers must use the constant rather than retype the
     * string.
     */
    public static final String VALUE = "value";
    public static final String UPDATE_CMD_CODE = "update_code";

    public static final String REQUEST_CMD_BUCKET_ID = "request_bucket_id";

    public static final String RESULT_CMD_PHOTOITEM_ID = "result_photoitem_id";
    public static final String RESULT_CMD_BUCKET_ID = "result_bucket_id";

    public static final String RESULT_CMD_INPUT_TEXT = "result_input_text";
    public static final String RESULT_CMD_INPUT_DATE = "result_input_date";

    /**
     * A QR code result is spread over three keys, one each for the code, its size and its format.
     * A reader needs all three to rebuild it.
     */
    public static final String RESULT_CMD_SELECT_MAC_ADDRESS = "result_select_mac_address";
    public static final String RESULT_CMD_QRCODE = "result_qr_code";
    public static final String RESULT_CMD_QRCODE_SIZE = "result_qr_code_size";
    public static final String RESULT_CMD_QRCODE_FORMAT = "result_qr_code_format";

    public static final String RESULT_COLLAGE_INDEX = "result_collage_index";
    public static final String EDIT_COLLAGE_INDEX = "edit_collage_index";
    /**
     * Any list index is zero or more, so -1 can stand for "no collage" under the two collage index
     * keys above without clashing with a real index.
     */
    public static final int DEFAULT_COLLAGE_INDEX = -1;

    /**
     *  Message and Popup Related
     */
    public static final String API_ID = "api_id";
    /**
     * QR_SIZE_LARGE and QR_SIZE_SMALL name two alternatives, large and small, unlike the key names
     * around them, which each name a field.
     */
    public static final String FW_RESULT_RESPONSE = "fw_result_response";
    public static final String QR_CODE_RESULT_RESPONSE = "qr_code_result_response";
    public static final String QR_CODE = "qr_code";
    public static final String QR_CODE_FORMAT = "qr_code_format";
    public static final String QR_SIZE_LARGE = "size_large";
    public static final String QR_SIZE_SMALL = "size_small";
    public static final String INPUT_ORIENTATION = "input_orientation";
    public static final String EDIT_CHANGE_TEMPLATE = "edit_change_template";
    public static final String EDIT_ROTATE_TEMPLATE = "edit_rotate_template";
    public static final String EDIT_CHANGE_FILTER_ID = "edit_change_filter_id";
    public static final String EDIT_CHANGE_LEVEL = "edit_change_level";
    public static final String INPUT_TEXT = "input_text";
    public static final String INPUT_HINT = "input_hint";
    public static final String PHOTO_ID = "photo_id";
    /**
     * The value of PHOTO_PATH is "photo_data", not "photo_path", so any code that spells out the
     * key must use that exact string.
     */
    public static final String PHOTO_PATH = "photo_data";
    public static final String ERROR_TYPE = "error_type";
    public static final String IS_CONNECT_SEQUENCE = "is_connect_sequence";
    public static final String IS_AUTO_PRINT = "is_auto_print";

    /**
     * View Related
     */
    public static final String SUB_MENU_CMD_CODE_ID = "sub_menu_id";

    /**
     * View identifiers start at 0x0001 and stay far below the request codes at 0x1000 and up, so
     * the two ranges never overlap.
     */
    public static final int VIEW_INTRO_ID = 0x0001;
    public static final int VIEW_PERMISSION_ID = 0x0002;

    public static final int VIEW_COACH_MARK_PHOTO_ID = 0x0003;
    public static final int VIEW_COACH_MARK_EDIT_ID = 0x0004;
    public static final int VIEW_COACH_MARK_PRINT_ID = 0x0005;

    public static final int VIEW_PHOTO_ID = 0x0006;
    public static final int VIEW_EDIT_ID = 0x0007;
    public static final int VIEW_SETTING_ID = 0x0008;
    public static final int VIEW_GALLERY_ID = 0x0009;
    public static final int VIEW_GALLERY_BUCKET_ID = 0x000A;
    public static final int VIEW_QR_GENERATOR_ID = 0x000B;
    public static final int VIEW_QR_MAP_ID = 0x000C;
    public static final int VIEW_INPUT_TEXT_ID = 0x000D;
    public static final int VIEW_PRINT_ID = 0x000E;
    public static final int VIEW_DEVICE_CONNECT_ID = 0x000F;

    /**
     * Numbering continues from 0x0010 (16) with no gaps; VIEW_DEVICE_MODEL_NAME belongs to the
     * same run despite lacking the _ID suffix.
     */
    public static final int VIEW_DEVICE_INFO_ID = 0x0010;
    public static final int VIEW_PRINT_SETTING_ID = 0x0011;
    public static final int VIEW_PRINT_TYPE_ID = 0x0012;
    public static final int VIEW_PRINT_POWER_OFF_ID = 0x0013;
    public static final int VIEW_PRINT_CONNECT_MODE_ID = 0x0014;
    public static final int VIEW_AUTO_SAVE_MODE_ID = 0x0015;
    public static final int VIEW_BUY_PAPER_ID = 0x0016;
    public static final int VIEW_USED_MANUAL_ID = 0x0017;
    public static final int VIEW_MANUAL_ID = 0x0018;
    public static final int VIEW_TERMS_ID = 0x0019;
    public static final int VIEW_OPEN_SOURCE_LICENSE_ID = 0x001A;
    public static final int VIEW_PRIVATE_INFO_PROTECT_ID = 0x001B;
    public static final int VIEW_DEVICE_STATUS_ID = 0x001C;
    public static final int VIEW_DEVICE_MODEL_NAME = 0x001D;
    public static final int VIEW_BATTERY_STATUS_ID = 0x001E;
    public static final int VIEW_PRINTING_PAGE_ID = 0x001F;

    public static final int VIEW_MAC_INFO_ID = 0x0020;
    public static final int VIEW_FIRMWARE_VER_ID = 0x0021;
    public static final int VIEW_TMD_VER_ID = 0x0022;
    public static final int VIEW_PAGE_SIZE_ID = 0x0023;
    public static final int VIEW_AUTO_TIME_OFF_ID = 0x0024;
    public static final int VIEW_NFC_ID = 0x0025;
    public static final int VIEW_BLUETOOTH_ID = 0x0026;
    public static final int VIEW_USB_ID = 0x0027;
    /**
     * 0x0028 (40) is the last view identifier, giving 40 consecutive values from 0x0001.
     */
    public static final int VIEW_SHAKE_PRINT_ID = 0x0028;


    // Bitmap Size Define
    public static final int SMALL_THUMBNAIL_WIDTH = 100;
    /**
     * Every size is square, with width equal to height: micro 96, small 100, default 200, middle
     * 300 and big 500.
     */
    public static final int SMALL_THUMBNAIL_HEIGHT = 100;
    public static final int DEFAULT_THUMBNAIL_WIDTH = 200;
    public static final int DEFAULT_THUMBNAIL_HEIGHT = 200;
    public static final int MICRO_THUMBNAIL_WIDTH = 96;
    public static final int MICRO_THUMBNAIL_HEIGHT = 96;
    public static final int BIG_THUMBNAIL_WIDTH = 500;
    public static final int BIG_THUMBNAIL_HEIGHT = 500;
    public static final int MIDDLE_THUMBNAIL_WIDTH = 300;
    public static final int MIDDLE_THUMBNAIL_HEIGHT = 300;


    // Template Division
    public static final int TEMPLATE_VERTICAL = 0;
    /**
     * Vertical is 0, which is Java's default for an int field, so a template value left unset
     * reads as vertical.
     */
    public static final int TEMPLATE_HORIZONTAL = 1;

    public static final String SEND_PACKAGE_PER = "percent";

    /**
     * The constants from here down are strings used as names. Changing one points lookups at a
     * different entry, so values saved under the old string would no longer be found.
     */
    public static final String PREFERENCES_POCKETPHOTO_NAME = "pocketphoto";
    public static final String PREFERENCES_FIRST_PHOTO_VIEW_RUN = "first_photo_view_run";
    public static final String PREFERENCES_FIRST_EDIT_VIEW_RUN = "first_edit_view_run";
    public static final String PREFERENCES_FIRST_PRINT_VIEW_RUN = "first_print_view_run";
    public static final String PREFERENCES_FAVORITES_STICKER = "favorites_sticker";
    public static final String PREFERENCES_SELECT_BUCKET_ID = "select_bucket_id";
    public static final String PREFERENCES_AUTO_SAVE = "auto_save";
    public static final String PREFERENCES_AUTO_EXPOSURE = "auto_exposure";


    /**
     * These four keys cover the last device: its MAC, its device data, its firmware data and its
     * disconnect time.
     */
    public static final String PREFERENCES_LATEST_MAC = "latest_mac";
    public static final String PREFERENCES_LATEST_DEVICE_DATA = "latest_device_data";
    public static final String PREFERENCES_LATEST_FW_DATA = "latest_fw_data";
    public static final String PREFERENCES_LATEST_DISCONNECTED_TIME = "latest_disconnected_time";

    public static final String PREFERENCES_BRUSH_SIZE = "brush_size";
    public static final String PREFERENCES_BRUSH_ALPHA = "brush_alpha";
    public static final String PREFERENCES_BRUSH_SAMPLE = "brush_sample";

    public static final String PREFERENCES_PRINT_MODE = "print_mode";
    public static final String PREFERENCES_PRINT_PAGE_SIZE = "print_page_zise";
    public static final String PREFERENCES_PRINT_AUTOTIME_OFF = "autotime_off";
    public static final String PREFERENCES_PRINT_SPEED = "print_speed";
    public static final String PREFERENCES_SHAKE_PRINT = "shake_print";

    public static final String PREFERENCES_NOTICE_VERSION = "notice_version";
    public static final String PREFERENCES_NOTICE_IS_VIEW = "notice_is_view";

    public static final String PREFERENCES_EVENT_IS_VIEW = "event_is_view";
    public static final String PREFERENCES_EVENT_NEW_FUNC_IS_VIEW = "event_new_func_is_view";

    public static final String PREFERENCES_IOS_AUTO_CONNECT = "ios_auto_connect";

    public static final String PREFERENCES_CONNECT_MAC = "connect_mac";

    /**
     * MSG_LAST_PHOTO_URI uses a MSG_ prefix instead of PREFERENCES_, even though it sits among the
     * preference keys.
     */
    public static final String MSG_LAST_PHOTO_URI = "msg_last_photo_uri";
    public static final String PREFERENCES_RECEIVED_LAST_FILE_SIZE = "received_last_file_size";
}
