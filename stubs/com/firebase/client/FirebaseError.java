// Stand-in for the Firebase realtime database client's FirebaseError (see Firebase): here only
// the server not answering.
package com.firebase.client;

public class FirebaseError {

    public static final int DISCONNECTED = -4;

    private final int code;
    private final String message;
    private final String details;

    FirebaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public RuntimeException toException() {
        return new RuntimeException("Firebase error: " + message + " (" + details + ")");
    }
}
