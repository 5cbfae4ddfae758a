// Stand-in for an LG Pocket Photo printer (PD239, PC389 ...): the device is not rebuilt. Plain Java over
// streams: serve() answers one RFCOMM connection of the phone, SPP commands (`55 55 00 00 <cmd> <sub> 55 ...`,
// replies are 32-byte frames `55 55 01 00 <type> ...`) or an OBEX Object Push of a photo to print, and
// pushPhoto() pushes the photo a PC389 holds to the phone's OPP server. It keeps what it was sent.
package com.lge.pocketphoto.printer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PocketPhotoPrinter {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    public static final UUID OPP_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");
    public static final int SPP_MAX_PAYLOAD = 512;

    /** One RFCOMM connection, seen from the printer. */
    public static final class Link {
        public final InputStream in;
        public final OutputStream out;

        public Link(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }
    }

    /** The phone as the printer reaches it: opens a connection to one of its services. */
    public interface Phone {
        Link connect(UUID service) throws IOException;
    }

    /** A photo the printer was sent, with the print mode (0 paper full, 1 image full) and copies. */
    public static final class Job {
        public final String name;
        public final byte[] jpeg;
        public final int printMode;
        public final int copies;

        Job(String name, byte[] jpeg, int printMode, int copies) {
            this.name = name;
            this.jpeg = jpeg;
            this.printMode = printMode;
            this.copies = copies;
        }
    }

    private final String mName;
    private final String mAddress;
    private final boolean mCamera;
    private Phone mPhone;
    private File mOutputDir;
    private OutputStream mSppOut;

    private int mStatus = 0;
    /**
     * Stays at 80 until setBattery changes it; printing here never lowers it the way a device's
     * battery would drain.
     */
    private int mBattery = 80;
    private int mPrintCount = 0;
    private int mPrintMode = 0;
    private int mAutoExposure = 0;
    private int mAutoPowerOff = 8;
    private byte[] mVersion = {1, 2, 3};
    private int mShutter = 1;
    private int mColor = 0;
    private int mFlash = 0;
    private boolean mAutoSave = false;
    private boolean mAutoSaveSupported = true;
    private byte[] mHeldPhoto;
    private int mShots = 0;

    private final List<Job> mJobs = new ArrayList<Job>();
    private ByteArrayOutputStream mFwBuffer;
    private int mFwSize;
    private byte[] mFirmware;

    public PocketPhotoPrinter(String name, String address) {
        mName = name;
        mAddress = address;
        mCamera = name.contains("PC389");
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setPhone(Phone phone) {
        mPhone = phone;
    }

    /** Also writes each photo sent to print into this folder. */
    public synchronized void setOutputDir(File dir) {
        mOutputDir = dir;
    }

    /** Status byte of every reply: 0 available, else an error (1 busy, 2 jam, 3 paper empty ... 22 cooling). */
    public synchronized void setStatus(int status) {
        mStatus = status;
    }

    public synchronized void setBattery(int percent) {
        mBattery = percent;
    }

    public synchronized void setPrintCount(int count) {
        mPrintCount = count;
    }

    public synchronized void setFirmwareVersion(int major, int minor, int patch) {
        mVersion = new byte[] {(byte) major, (byte) minor, (byte) patch};
    }

    /** PC389: false plays an older firmware without auto-save (not an OPP client). */
    public synchronized void setAutoSaveSupported(boolean supported) {
        mAutoSaveSupported = supported;
    }

    /** PC389: the photo its camera took, pushed to the phone when asked. */
    public synchronized void holdPhoto(byte[] jpeg) {
        mHeldPhoto = jpeg;
    }

    public synchronized List<Job> getJobs() {
        return new ArrayList<Job>(mJobs);
    }

    /** The last firmware image received whole, or null. */
    public synchronized byte[] getFirmware() {
        return mFirmware;
    }

    public synchronized int getPrintMode() {
        return mPrintMode;
    }

    public synchronized int getAutoPowerOff() {
        return mAutoPowerOff;
    }

    public synchronized boolean isAutoSave() {
        return mAutoSave;
    }

    /** Answers one connection of the phone until it closes. */
    public void serve(UUID service, Link link) {
        try {
            if (SPP_UUID.equals(service)) {
                synchronized (this) {
                    mSppOut = link.out;
                }
                serveSpp(new DataInputStream(link.in));
            } else if (OPP_UUID.equals(service)) {
                serveOpp(new DataInputStream(link.in), link.out);
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            try {
                link.out.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ============= SPP ========================

    private void serveSpp(DataInputStream in) throws IOException {
        while (true) {
            // commands start 55 55 00 00; padding and noise before that are skipped
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) return;
                matched = b == (matched < 2 ? 0x55 : 0x00) ? matched + 1 : (b == 0x55 ? 1 : 0);
            }
            int cmd = in.read();
            int sub = in.read();
            in.readUnsignedByte();
            switch (cmd) {
                case 0x00: // print ready
                    in.readFully(new byte[7]);
                    break;
                case 0x01:
                    if (sub == 0x00) {
                        send(infoFrame());
                    } else if (mCamera) {
                        new Thread(this::pushPhoto, "PrinterPush").start();
                    }
                    break;
                case 0x02:
                    readSettings(in);
                    send(infoFrame());
                    break;
                case 0x03: // cancel
                    synchronized (this) {
                        mFwBuffer = null;
                    }
                    break;
                case 0x04:
                    upgradeReady(sub, readU24(in));
                    break;
                case 0x05:
                    byte[] data = new byte[readU24(in)];
                    in.readFully(data);
                    bulk(sub, data);
                    break;
                case 0x06: // camera shutter
                    in.readUnsignedByte();
                    break;
                default:
                    break;
            }
        }
    }

    private static int readU24(DataInputStream in) throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    // SET_DEVICE_INFO: 5 bytes, 4 more for a PC389, 2 more for an auto-save (OPP client) PC389
    private void readSettings(DataInputStream in) throws IOException {
        byte[] b;
        synchronized (this) {
            b = new byte[mCamera ? (mAutoSaveSupported ? 11 : 9) : 5];
        }
        in.readFully(b);
        synchronized (this) {
            mAutoExposure = b[0];
            mAutoPowerOff = b[1];
            mPrintMode = b[2];
            if (mCamera) {
                mShutter = b[6];
                mColor = b[7];
                mFlash = b[8];
                mAutoSave = b.length == 11 && b[10] == 0x03;
            }
        }
    }

    private void upgradeReady(int sub, int size) throws IOException {
        int status;
        synchronized (this) {
            status = mStatus;
            mFwBuffer = status == 0 ? new ByteArrayOutputStream() : null;
            mFwSize = size;
        }
        send(frame(0x01, sub, status));
    }

    private void bulk(int sub, byte[] data) throws IOException {
        synchronized (this) {
            if (mFwBuffer == null) return;
            mFwBuffer.write(data, 0, data.length);
            if (mFwBuffer.size() < mFwSize) return;
            // The finished image is only kept for getFirmware; unlike a device, this stub installs
            // nothing, so the version that infoFrame reports stays whatever setFirmwareVersion
            // last set.
            mFirmware = mFwBuffer.toByteArray();
            mFwBuffer = null;
        }
        send(frame(0x02, sub, 0));
        send(frame(0x04, 0x00, 0));
        send(frame(0x04, 0x01, 0));
    }

    private static byte[] frame(int type, int sub, int status) {
        byte[] f = new byte[32];
        f[0] = 0x55;
        f[1] = 0x55;
        f[2] = 0x01;
        f[4] = (byte) type;
        f[5] = (byte) sub;
        f[7] = (byte) status;
        return f;
    }

    private synchronized byte[] infoFrame() {
        byte[] f = frame(0x03, 0x00, mStatus);
        f[8] = (byte) (mPrintCount >> 8);
        f[9] = (byte) mPrintCount;
        f[10] = (byte) mPrintMode;
        f[11] = (byte) mBattery;
        f[12] = (byte) mAutoExposure;
        f[13] = (byte) mAutoPowerOff;
        String[] mac = mAddress.split(":");
        for (int i = 0; i < 6; i++) f[14 + i] = (byte) Integer.parseInt(mac[i], 16);
        System.arraycopy(mVersion, 0, f, 20, 3);
        if (mCamera && !mAutoSaveSupported) {
            f[23] = (byte) mShutter;
            f[24] = (byte) mColor;
            f[25] = (byte) mFlash;
            f[26] = (byte) (mHeldPhoto == null ? 0 : 1);
        } else if (mCamera) {
            int size = mHeldPhoto == null ? 0 : mHeldPhoto.length;
            f[23] = (byte) (size >> 16);
            f[24] = (byte) (size >> 8);
            f[25] = (byte) size;
            f[26] = (byte) (mHeldPhoto == null ? 0 : 1);
            f[27] = 0x01; // supports auto-save: pushes its photos over OPP
            f[28] = (byte) (mShutter << 4 | mColor << 2 | mFlash);
        } else {
            f[23] = 1; // TMD 1.0.0
            f[26] = 0x01; // MICOM 01.00.00
        }
        f[29] = (byte) (SPP_MAX_PAYLOAD >> 8);
        f[30] = (byte) SPP_MAX_PAYLOAD;
        return f;
    }

    private void send(byte[] frame) throws IOException {
        OutputStream out;
        synchronized (this) {
            out = mSppOut;
        }
        if (out == null) return;
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    // ============= OBEX ========================

    private void serveOpp(DataInputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream body = null;
        String name = null;
        int mode = 0;
        int copies = 1;
        while (true) {
            int code = in.read();
            if (code < 0) return;
            byte[] packet = new byte[in.readUnsignedShort() - 3];
            in.readFully(packet);
            if (code == 0x80) { // CONNECT
                obex(out, 0xA0, new byte[] {0x10, 0x00, 0x20, 0x00});
            } else if (code == 0x81) { // DISCONNECT
                obex(out, 0xA0, new byte[0]);
                return;
            } else if (code == 0xFF) { // ABORT
                body = null;
                obex(out, 0xA0, new byte[0]);
            } else if ((code & 0x7F) == 0x02) { // PUT
                Map<Integer, byte[]> headers = obexHeaders(packet);
                if (body == null) {
                    int status;
                    synchronized (this) {
                        status = mStatus;
                    }
                    send(frame(0x01, 0x00, status)); // start of file
                    if (status != 0) {
                        obex(out, 0xC3, new byte[0]);
                        continue;
                    }
                    byte[] n = headers.get(0x01);
                    name = n == null ? null : new String(n, StandardCharsets.UTF_16BE).replace("\0", "");
                    byte[] params = headers.get(0x4C);
                    for (int i = 0; params != null && i + 2 < params.length; i += 2 + params[i + 1]) {
                        if (params[i] == 0x01) mode = params[i + 2];
                        if (params[i] == 0x02) copies = params[i + 2];
                    }
                    body = new ByteArrayOutputStream();
                }
                byte[] chunk = headers.containsKey(0x49) ? headers.get(0x49) : headers.get(0x48);
                if (chunk != null) body.write(chunk, 0, chunk.length);
                if (code == 0x82) {
                    printed(new Job(name, body.toByteArray(), mode, copies));
                    body = null;
                    send(frame(0x02, 0x00, 0)); // end of file
                }
                obex(out, code == 0x82 ? 0xA0 : 0x90, new byte[0]);
            } else {
                obex(out, 0xD1, new byte[0]); // not implemented
            }
        }
    }

    /**
     * Where a printer would print the photo, this stub only records the job, adds its copies to
     * the print count and, when an output folder is set, writes the JPEG bytes there as "<job
     * count>_<name>"; paper and other faults come only through setStatus.
     */
    private synchronized void printed(Job job) throws IOException {
        mJobs.add(job);
        mPrintCount += job.copies;
        if (mOutputDir != null) {
            try (FileOutputStream file = new FileOutputStream(new File(mOutputDir, mJobs.size() + "_" + job.name))) {
                file.write(job.jpeg);
            }
        }
    }

    private static void obex(OutputStream out, int code, byte[] rest) throws IOException {
        int length = rest.length + 3;
        byte[] packet = new byte[length];
        packet[0] = (byte) code;
        packet[1] = (byte) (length >> 8);
        packet[2] = (byte) length;
        System.arraycopy(rest, 0, packet, 3, rest.length);
        out.write(packet);
        out.flush();
    }

    private static Map<Integer, byte[]> obexHeaders(byte[] p) {
        Map<Integer, byte[]> headers = new HashMap<Integer, byte[]>();
        for (int i = 0; i < p.length; ) {
            int id = p[i] & 0xFF;
            int kind = id & 0xC0;
            int length = kind == 0x80 ? 2 : kind == 0xC0 ? 5 : ((p[i + 1] & 0xFF) << 8) | (p[i + 2] & 0xFF);
            int start = kind >= 0x80 ? i + 1 : i + 3;
            byte[] value = new byte[i + length - start];
            System.arraycopy(p, start, value, 0, value.length);
            headers.put(id, value);
            i += length;
        }
        return headers;
    }

    private static byte[] header(int id, byte[] value) {
        byte[] h = new byte[value.length + 3];
        h[0] = (byte) id;
        h[1] = (byte) (h.length >> 8);
        h[2] = (byte) h.length;
        System.arraycopy(value, 0, h, 3, value.length);
        return h;
    }

    /** PC389: pushes the photo it holds to the phone's OPP server; false when it holds none or the push failed. */
    public boolean pushPhoto() {
        byte[] jpeg;
        Phone phone;
        String name;
        synchronized (this) {
            jpeg = mHeldPhoto;
            phone = mPhone;
            name = String.format("PC389_%04d.jpg", ++mShots);
        }
        if (jpeg == null || phone == null) return false;
        Link link = null;
        try {
            link = phone.connect(OPP_UUID);
            DataInputStream in = new DataInputStream(link.in);
            obex(link.out, 0x80, new byte[] {0x10, 0x00, 0x20, 0x00});
            boolean ok = obexAnswer(in) == 0xA0;
            ByteArrayOutputStream first = new ByteArrayOutputStream();
            first.write(header(0x01, (name + "\0").getBytes(StandardCharsets.UTF_16BE)));
            first.write(header(0x42, "image/jpeg\0".getBytes(StandardCharsets.US_ASCII)));
            first.write(new byte[] {(byte) 0xC3, (byte) (jpeg.length >> 24), (byte) (jpeg.length >> 16),
                    (byte) (jpeg.length >> 8), (byte) jpeg.length});
            for (int offset = 0; ok && offset < jpeg.length; ) {
                int n = Math.min(jpeg.length - offset, 0x1000);
                boolean last = offset + n == jpeg.length;
                ByteArrayOutputStream put = offset == 0 ? first : new ByteArrayOutputStream();
                byte[] chunk = new byte[n];
                System.arraycopy(jpeg, offset, chunk, 0, n);
                put.write(header(last ? 0x49 : 0x48, chunk));
                obex(link.out, last ? 0x82 : 0x02, put.toByteArray());
                ok = obexAnswer(in) == (last ? 0xA0 : 0x90);
                offset += n;
            }
            obex(link.out, 0x81, new byte[0]);
            obexAnswer(in);
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            if (link != null) {
                try {
                    link.out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int obexAnswer(DataInputStream in) throws IOException {
        int code = in.read();
        if (code < 0) throw new IOException("phone closed the OPP link");
        in.readFully(new byte[in.readUnsignedShort() - 3]);
        return code;
    }
}
