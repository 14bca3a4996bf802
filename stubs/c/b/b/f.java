// Stand-in for Firebase's app options (FirebaseOptions), under the names the SDK calls: f.a_2 is its
// builder, a(String) sets the id the app is made with (the FCM sender id) and a() builds the options.
package c.b.b;

public final class f {
    private final String mSenderId;

    private f(String senderId) {
        mSenderId = senderId;
    }

    /** The id the options were built with. */
    public String senderId() {
        return mSenderId;
    }

    public static final class a_2 {
        private String mSenderId;

        public a_2 a(String senderId) {
            mSenderId = senderId;
            return this;
        }

        public f a() {
            return new f(mSenderId);
        }
    }
}
