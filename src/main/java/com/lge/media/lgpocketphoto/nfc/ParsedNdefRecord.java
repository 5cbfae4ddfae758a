package com.lge.media.lgpocketphoto.nfc;

/**
 * One record read from an NFC tag; {@link #toString()} gives its content as text.
 */
public interface ParsedNdefRecord {
    String toString();
}
