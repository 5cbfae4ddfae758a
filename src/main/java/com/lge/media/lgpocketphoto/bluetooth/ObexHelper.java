/*
 * Builds and parses OBEX packets over any pair of streams. Callers run connect first to agree on a
 * packet size, then send packets built by writePacket from header byte arrays made by textHeader,
 * asciiHeader, intHeader or header. Answers come back through readPacket and are split into
 * headers by id with headers, and text and u32 decode the values. Every length field written or
 * read here is big-endian and counts its own prefix bytes. Nothing is shared between calls; each
 * method works only on its arguments.
 */
package com.lge.media.lgpocketphoto.bluetooth;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * OBEX framing for the Object Push client (print) and server (auto-save): packets are
 * opcode/response code, u16 big-endian length, then headers. The two high bits of a header id
 * give its form: 00 unicode text, 01 byte sequence (both u16 length-prefixed), 10 one byte, 11 four bytes.
 */
public final class ObexHelper {
    public static final int OP_CONNECT = 0x80;
    public static final int OP_DISCONNECT = 0x81;
    public static final int OP_PUT = 0x02;
    public static final int OP_PUT_FINAL = 0x82;
    public static final int OP_ABORT = 0xFF;

    public static final int RSP_CONTINUE = 0x90;
    public static final int RSP_OK = 0xA0;
    public static final int RSP_BAD_REQUEST = 0xC0;
    public static final int RSP_FORBIDDEN = 0xC3;

    public static final int HEADER_NAME = 0x01;
    public static final int HEADER_TYPE = 0x42;
    public static final int HEADER_LENGTH = 0xC3;
    public static final int HEADER_BODY = 0x48;
    public static final int HEADER_END_OF_BODY = 0x49;
    public static final int HEADER_APP_PARAMETERS = 0x4C;

    public static final int MAX_PACKET = 0x2000;

    private ObexHelper() {
    }

    // CONNECT request and its answer carry version 1.0, no flags and the largest packet accepted
    public static byte[] connectFields() {
        // (byte) keeps only the low eight bits, so 0x2000 is written as 0x20 then 0x00, which a
        // peer reads as 8192.
        return new byte[] {0x10, 0x00, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET};
    }

    // CONNECT and its answer: the largest packet both sides accept
    public static int connect(InputStream in, OutputStream out) throws IOException {
        writePacket(out, OP_CONNECT, connectFields());
        byte[] answer = readPacket(in);
        if (answer == null || code(answer) != RSP_OK || answer.length < 7) {
            throw new IOException("OBEX connect refused");
        }
        // The answer holds code, two length bytes, version, flags, then the peer's limit at
        // offsets 5 and 6, which is why fewer than 7 bytes is refused. A peer offering 0xFFFF is
        // capped to 8192, and one offering 0x0400 gives 1024.
        return Math.min(MAX_PACKET, ((answer[5] & 0xFF) << 8) | (answer[6] & 0xFF));
    }

    // the whole file to push
    public static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully throws EOFException if the file holds fewer bytes than its length
            // reported.
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    public static byte[] textHeader(int id, String text) {
        // Each character takes two bytes, plus two for the NUL terminator, so "ab" gives a 6-byte
        // value and a header length of 9.
        byte[] chars = (text + "\0").getBytes(StandardCharsets.UTF_16BE);
        return header(id, chars);
    }

    public static byte[] asciiHeader(int id, String text) {
        // The NUL terminator is one byte here, and characters outside ASCII are encoded by
        // String.getBytes as its replacement byte.
        return header(id, (text + "\0").getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] intHeader(int id, long value) {
        // Five bytes with no length prefix, because an id whose two high bits are 11 has a fixed
        // four-byte value. Only the low 32 bits of value are kept.
        return new byte[] {(byte) id, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] header(int id, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length counts the id byte and the two length bytes as well, so a 10-byte value gives
        // 13, written as 0x00 0x0D. ByteArrayOutputStream.write(int) keeps only the low byte of
        // each call.
        int length = value.length + 3;
        out.write(id);
        out.write(length >> 8);
        out.write(length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    public static void writePacket(OutputStream out, int code, byte[]... parts) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(code);
        // Two placeholder length bytes, patched once every part is appended. With no parts the
        // packet is three bytes long and declares length 3.
        packet.write(0);
        packet.write(0);
        for (byte[] part : parts) packet.write(part, 0, part.length);
        byte[] bytes = packet.toByteArray();
        bytes[1] = (byte) (bytes.length >> 8);
        bytes[2] = (byte) bytes.length;
        out.write(bytes);
        out.flush();
    }

    // one whole packet, or null when the link has closed
    public static byte[] readPacket(InputStream in) throws IOException {
        // The first byte is read on its own so that a link closed between packets returns null. A
        // close partway through a packet instead throws EOFException from readFully.
        int code = in.read();
        if (code < 0) return null;
        DataInputStream data = new DataInputStream(in);
        int length = data.readUnsignedShort();
        // The declared length includes the opcode and the two length bytes, so any value below 3
        // cannot be a valid packet.
        if (length < 3) throw new IOException("bad OBEX packet length " + length);
        byte[] packet = new byte[length];
        packet[0] = (byte) code;
        packet[1] = (byte) (length >> 8);
        packet[2] = (byte) length;
        data.readFully(packet, 3, length - 3);
        return packet;
    }

    public static int code(byte[] packet) {
        return packet[0] & 0xFF;
    }

    // headers from offset on, by id: the value without the length prefix
    public static Map<Integer, byte[]> headers(byte[] packet, int offset) throws IOException {
        Map<Integer, byte[]> headers = new HashMap<Integer, byte[]>();
        int i = offset;
        while (i < packet.length) {
            int id = packet[i] & 0xFF;
            int length;
            int start;
            switch (id & 0xC0) {
                // The one-byte form has no length field: the id plus one value byte, for a total
                // of 2.
                case 0x80: length = 2; start = i + 1; break;
                // The four-byte form, such as HEADER_LENGTH: the id plus four value bytes, for a
                // total of 5.
                case 0xC0: length = 5; start = i + 1; break;
                default:
                    if (i + 3 > packet.length) throw new IOException("bad OBEX header");
                    // Text and byte-sequence headers carry a length that includes the id and both
                    // length bytes. For example, 0x48 0x00 0x05 'h' 'i' yields the value "hi" and
                    // moves i forward by 5.
                    length = ((packet[i + 1] & 0xFF) << 8) | (packet[i + 2] & 0xFF);
                    start = i + 3;
                    break;
            }
            // Refuses a prefixed length below 3, which would otherwise leave i stuck or moving
            // backwards, and any header that runs past the end of the packet.
            if (length < start - i || i + length > packet.length) throw new IOException("bad OBEX header");
            byte[] value = new byte[i + length - start];
            System.arraycopy(packet, start, value, 0, value.length);
            // When an id appears more than once, the later value replaces the earlier one in the
            // map.
            headers.put(id, value);
            i += length;
        }
        return headers;
    }

    public static String text(byte[] value) {
        if (value == null) return null;
        String text = new String(value, StandardCharsets.UTF_16BE);
        // Strips the single NUL that textHeader appends, so a round trip gives back the original
        // string.
        return text.endsWith("\0") ? text.substring(0, text.length() - 1) : text;
    }

    public static long u32(byte[] value) {
        // Returns -1 for a missing or short value, which cannot clash with a real result because
        // any four bytes decode to a value from 0 to 4294967295.
        if (value == null || value.length < 4) return -1;
        return ((value[0] & 0xFFL) << 24) | ((value[1] & 0xFFL) << 16) | ((value[2] & 0xFFL) << 8) | (value[3] & 0xFFL);
    }
}
