/*
 * Wraps the default NfcAdapter for one activity. enable() sends every tag scanned while that
 * activity is in front back to it as a new intent, and disable() stops this. readNFC() turns the
 * NDEF messages of such an intent into a map from record name to text. Without an adapter, enable
 * and disable do nothing.
 */
package com.lge.media.lgpocketphoto.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads the printer's NFC tag while an activity is in front.
 * The tag holds named records (record type = name, e.g. "MAC" with the printer's Bluetooth address).
 */
public class NFCManager {
    private static final String LOG_TAG = "NFCManager";

    private Activity mActivity;
    private NfcAdapter mAdapter;

    public NFCManager(Activity activity) {
        mActivity = activity;
        mAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public void enable() {
        if (mAdapter == null) {
            return;
        }
        try {
            // SINGLE_TOP delivers the scan to the running activity instead of a new instance. The
            // PendingIntent is mutable so the system can add the tag extras.
            Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_MUTABLE);
            // Null filters and tech lists send every tag here. Failures, such as a call while the
            // activity is not resumed, are only logged.
            mAdapter.enableForegroundDispatch(mActivity, pendingIntent, null, null);
        } catch (Exception e) {
            Log.d(LOG_TAG, "enable: " + e);
        }
    }

    public void disable() {
        if (mAdapter == null) {
            return;
        }
        try {
            mAdapter.disableForegroundDispatch(mActivity);
        } catch (Exception e) {
            Log.d(LOG_TAG, "disable: " + e);
        }
    }

    /**
     * @return the records of the tag in the intent by name, or null when the intent holds no tag message
     */
    public HashMap<String, ParsedNdefRecord> readNFC(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        HashMap<String, ParsedNdefRecord> records = new HashMap<>();
        // A later record with the same type name replaces an earlier one.
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                String name = new String(record.getType(), StandardCharsets.UTF_8);
                final String text = readText(record);
                Log.d(LOG_TAG, "readNFC " + name + ": " + text);
                records.put(name, new ParsedNdefRecord() {
                    @Override
                    public String toString() {
                        return text;
                    }
                });
            }
        }
        return records;
    }

    private String readText(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                && payload.length > 0) {
            // status byte, language code, then the text
            int languageLength = payload[0] & 0x3F;
            // Bit 7 of the status byte selects UTF-16, and its low six bits give the length of the
            // language code. Example: payload 0x02 'e' 'n' 'A' 'B' starts the text at index 3 and
            // gives "AB".
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        }
        // Any other record, such as a MIME or unknown one, returns its whole payload read as
        // UTF-8.
        return new String(payload, StandardCharsets.UTF_8);
    }
}
