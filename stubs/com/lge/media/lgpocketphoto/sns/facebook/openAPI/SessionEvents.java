// Stand-in for the Facebook SDK sample class SessionEvents copied into the app (sign-in service, not rebuilt):
// hands sign-in and sign-out events to the registered listeners.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

import java.util.ArrayList;

public class SessionEvents {
    private static final ArrayList<AuthListener> sAuthListeners = new ArrayList<>();
    private static final ArrayList<LogoutListener> sLogoutListeners = new ArrayList<>();

    /**
     * Listeners stay registered for the life of the process: unlike the SDK sample class, this
     * stub has no removeAuthListener or removeLogoutListener.
     */
    public static void addAuthListener(AuthListener listener) {
        sAuthListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        sLogoutListeners.add(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : new ArrayList<>(sAuthListeners)) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : new ArrayList<>(sAuthListeners)) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        for (LogoutListener listener : new ArrayList<>(sLogoutListeners)) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : new ArrayList<>(sLogoutListeners)) {
            listener.onLogoutFinish();
        }
    }

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }
}
