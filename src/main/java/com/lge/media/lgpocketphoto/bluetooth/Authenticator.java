/*
 * Declares two callbacks: one turns a byte array into bytes, the other answers a string and two
 * flags with a PasswordAuthentication.
 */
package com.lge.media.lgpocketphoto.bluetooth;

public interface Authenticator {
    byte[] onAuthenticationResponse(byte[] bArr);

    PasswordAuthentication onAuthenticationChallenge(String str, boolean z, boolean z2);
}
