package com.lge.media.lgpocketphoto.bluetooth;

/**
 * User name and password an OBEX authentication challenge is answered with (see Authenticator).
 */
public class PasswordAuthentication {
    private final byte[] mUserName;
    private final byte[] mPassword;

    public PasswordAuthentication(byte[] userName, byte[] password) {
        mUserName = userName;
        mPassword = password;
    }

    public byte[] getUserName() {
        return mUserName;
    }

    public byte[] getPassword() {
        return mPassword;
    }
}
