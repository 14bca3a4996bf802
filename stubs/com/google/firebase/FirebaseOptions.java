// Stand-in for Firebase's app options (FirebaseOptions): FirebaseOptions.Builder is its builder,
// setGcmSenderId(String) sets the id the app is made with (the FCM sender id) and build() builds the options.
package com.google.firebase;

public final class FirebaseOptions {
    private final String mSenderId;

    private FirebaseOptions(String senderId) {
        mSenderId = senderId;
    }

    /** The id the options were built with. */
    public String getGcmSenderId() {
        return mSenderId;
    }

    public static final class Builder {
        private String mSenderId;

        public Builder setGcmSenderId(String senderId) {
            mSenderId = senderId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(mSenderId);
        }
    }
}
