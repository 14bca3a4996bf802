// Stand-in for the platform's account server: logins (guest by device id, email and password, the
// sign-in providers by the account id or token they hand over), token pairs, links and merges,
// profiles, email accounts, Chinese real names, the advertising-id collection and the client error
// log; and Apple's sign-in page, which signs in as the account a test or the example sets.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountRoutes {
    /** The Apple account the sign-in page signs in as; null closes the page without signing in. */
    public static volatile String appleAccount;
    /** Access tokens the server no longer takes because they have expired. */
    public static final Set<String> expiredAccessTokens = ConcurrentHashMap.newKeySet();
    /** Access and refresh tokens in use, to their user key. */
    static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Refresh token to the access token issued with it. */
    private static final Map<String, String> pairs = new ConcurrentHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger(100000);

    private static final int GUEST = 1;
    private static final int EMAIL = 3;
    private static final int KAKAO = 28;
    private static final int APPLE = 31;

    /** A refusal: the answer {"status":0,...} with this code and type. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String type) {
            super(type);
            this.code = code;
        }
    }

    interface Handler {
        JSONObject handle(PlatformServer.Call call) throws Exception;
    }

    static void route(PlatformServer server, String path, Handler handler) {
        server.route(path, call -> {
            try {
                if (call.header("client_secret").isEmpty()) {
                    throw new Refused(-300, "INVALID_CLIENT");
                }
                return PlatformServer.ok(handler.handle(call));
            } catch (Refused refused) {
                return PlatformServer.fail(refused.code, refused.getMessage());
            }
        });
    }

    static void register(final PlatformServer server) {
        route(server, "/account/auth/check", call -> {
            if (call.param("login_type").isEmpty()) {
                JSONObject user = authorized(server, call);
                return new JSONObject().put("game_exists", 1).put("policy", policy(user));
            }
            JSONObject user = byAccount(server, loginType(call), accountId(call));
            return new JSONObject().put("game_exists", user != null ? 1 : 0)
                    .put("password_match", user != null && user.optString("password").equals(call.param("pw")) ? 1 : 0)
                    .put("policy", user != null ? policy(user) : 0);
        });
        route(server, "/account/auth/login", call -> login(server, call, false));
        route(server, "/account/auth/dormant/login", call -> login(server, call, true));
        route(server, "/account/auth/dormant/password", call -> {
            JSONObject user = byEmail(server, call.param("email"));
            user.put("password", temporaryPassword(user)).remove("dormant");
            return new JSONObject();
        });
        route(server, "/account/auth/token/reissue", call -> {
            String refreshToken = call.header("refresh_token");
            String userKey = refreshToken.isEmpty() ? null : refreshTokens.remove(refreshToken);
            if (userKey == null || !server.users.containsKey(userKey)) {
                throw new Refused(-105, "INVALID_REFRESH_TOKEN");
            }
            accessTokens.remove(pairs.remove(refreshToken));
            return tokens(userKey);
        });
        route(server, "/account/auth/join", call -> {
            String email = validEmail(call.param("email"));
            String password = validPassword(call.param("pw"));
            if (byAccount(server, EMAIL, email) != null) {
                throw new Refused(-113, "DUPLICATE_EMAIL");
            }
            JSONObject user = newUser(server, call, EMAIL, email);
            user.put("email", email).put("password", password).put("nickname", email.substring(0, email.indexOf('@')));
            return tokens(user.getString("userkey"));
        });
        route(server, "/account/auth/link", call -> {
            JSONObject user = authorized(server, call);
            int loginType = loginType(call);
            String accountId = accountId(call);
            JSONObject owner = byAccount(server, loginType, accountId);
            if (owner != null && owner != user) {
                throw new Refused(-121, "ACCOUNT_LINKED_TO_OTHER_USER");
            }
            if (user.getJSONObject("accounts").has(String.valueOf(loginType))) {
                throw new Refused(-122, "LOGIN_TYPE_ALREADY_LINKED");
            }
            link(user, loginType, accountId);
            return new JSONObject();
        });
        route(server, "/account/auth/link/verify", call -> {
            authorized(server, call);
            JSONObject owner = byAccount(server, loginType(call), accountId(call));
            if (owner == null) {
                throw new Refused(-100, "UNREGISTERED_USER");
            }
            return new JSONObject().put("userkey", owner.getString("userkey")).put("nickname", owner.optString("nickname"))
                    .put("login_type", loginType(call)).put("dup_type", 2);
        });
        route(server, "/account/auth/link/merge", call -> {
            JSONObject user = authorized(server, call);
            String secret = call.header("client_secret");
            JSONObject selected = server.users.get(decrypt(call.param("selected_userkey"), secret));
            JSONObject verified = server.users.get(decrypt(call.param("verified_userkey"), secret));
            String loginType = call.param("login_type");
            if (verified == null || (selected != user && selected != verified) || !verified.getJSONObject("accounts").has(loginType)) {
                throw new Refused(-100, "UNREGISTERED_USER");
            }
            String accountId = verified.getJSONObject("accounts").getString(loginType);
            unlink(verified, Integer.parseInt(loginType));
            unlink(user, Integer.parseInt(loginType));
            link(selected, Integer.parseInt(loginType), accountId);
            return new JSONObject();
        });
        route(server, "/account/auth/logout", call -> {
            authorized(server, call);
            revoke(bearer(call));
            return new JSONObject();
        });
        route(server, "/account/auth/withdraw", call -> {
            JSONObject user = authorized(server, call);
            server.users.remove(user.getString("userkey"));
            revoke(bearer(call));
            return new JSONObject();
        });
        route(server, "/account/auth/guest/reset", call -> {
            JSONObject user = authorized(server, call);
            if (!user.getJSONObject("accounts").has(String.valueOf(GUEST))) {
                throw new Refused(-126, "NOT_GUEST_USER");
            }
            unlink(user, GUEST);
            if (user.getJSONObject("accounts").length() == 0) {
                server.users.remove(user.getString("userkey"));
            }
            return new JSONObject();
        });
        server.route("/account/auth/apple/login", call -> {
            String account = appleAccount;
            if (account == null || call.param("client_secret").isEmpty()) {
                return PlatformServer.fail(-501, "USER_CANCELED");
            }
            Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
            // The token has a JWT's three dot-separated parts, but its header names no algorithm,
            // its issuer is this server and its third part is a hash of the account rather than a
            // signature; Apple's identity tokens are signed by Apple and name Apple as issuer.
            String token = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + base64.encodeToString(new JSONObject().put("sub", account).put("iss", server.baseUrl()).toString().getBytes(StandardCharsets.UTF_8))
                    + "." + CommonRoutes.sha256(account).substring(0, 16);
            // What the page hands to the app's Signinwithapple.setMessage: "token:key".
            return PlatformServer.ok(new JSONObject().put("message", token + ":" + CommonRoutes.sha256(account + call.param("client_secret")).substring(0, 16)));
        });

        route(server, "/account/user/profile", call -> profile(authorized(server, call)));
        route(server, "/account/user/profile/image", call -> {
            JSONObject user = authorized(server, call);
            byte[] image = Base64.getDecoder().decode(call.param("profile_image"));
            if (image.length == 0) {
                throw new Refused(-115, "EMPTY_IMAGE");
            }
            user.put("profile_img", server.baseUrl() + "/content/profile/" + user.getString("userkey") + "/"
                    + CommonRoutes.sha256(call.param("profile_image")).substring(0, 12) + ".jpg");
            return new JSONObject().put("profile_img", user.getString("profile_img")).put("size", image.length);
        });
        route(server, "/account/user/password/check", call -> {
            JSONObject user = authorized(server, call);
            if (!user.has("password") || !user.getString("password").equals(call.param("pw"))) {
                throw new Refused(-114, "WRONG_PASSWORD");
            }
            return new JSONObject();
        });
        route(server, "/account/user/password/edit", call -> {
            JSONObject user = authorized(server, call);
            if (!user.has("password")) {
                throw new Refused(-100, "UNREGISTERED_USER");
            }
            user.put("password", validPassword(call.param("pw")));
            return new JSONObject();
        });
        route(server, "/account/user/password/find", call -> {
            JSONObject user = byEmail(server, call.param("email"));
            user.put("password", temporaryPassword(user));
            return new JSONObject();
        });
        route(server, "/account/user/email/exists", call -> {
            if (byAccount(server, EMAIL, validEmail(call.param("email"))) != null) {
                throw new Refused(-113, "DUPLICATE_EMAIL");
            }
            return new JSONObject();
        });
        route(server, "/account/user/email/enroll", call -> {
            JSONObject user = authorized(server, call);
            String email = validEmail(call.param("email"));
            String password = validPassword(call.param("pw"));
            if (byAccount(server, EMAIL, email) != null) {
                throw new Refused(-137, "DUPLICATE_EMAIL");
            }
            if (user.getJSONObject("accounts").has(String.valueOf(EMAIL))) {
                throw new Refused(-122, "LOGIN_TYPE_ALREADY_LINKED");
            }
            link(user, EMAIL, email);
            user.put("email", email).put("password", password);
            return new JSONObject();
        });
        route(server, "/account/user/realname", call -> {
            JSONObject realName = authorized(server, call).optJSONObject("real_name");
            if (realName == null) {
                return new JSONObject().put("exists", 0);
            }
            String idNumber = realName.getString("id_number");
            return new JSONObject().put("exists", 1).put("name", realName.getString("name"))
                    .put("id_number", idNumber.substring(0, 6) + "********" + idNumber.substring(14)).put("age", age(idNumber));
        });
        route(server, "/account/user/realname/add", call -> {
            JSONObject user = authorized(server, call);
            String idNumber = call.param("id_number").toUpperCase();
            int age = age(idNumber);
            if (call.param("name").trim().isEmpty()) {
                throw new Refused(-139, "INVALID_REAL_NAME");
            }
            if (!"1".equals(call.param("allow_duplicate")) && registrations(server, idNumber, user) > 0) {
                throw new Refused(-138, "DUPLICATE_ID_NUMBER");
            }
            user.put("real_name", new JSONObject().put("name", call.param("name")).put("id_number", idNumber));
            return new JSONObject().put("age", age);
        });
        route(server, "/account/user/realname/duplicate", call -> {
            JSONObject user = authorized(server, call);
            int count = registrations(server, call.param("id_number").toUpperCase(), user);
            return new JSONObject().put("duplicate", count > 0 ? 1 : 0).put("count", count);
        });
        route(server, "/account/device/advertising-id", call -> {
            String secret = call.param("c");
            JSONObject user = server.users.get(decrypt(call.param("userkey"), secret));
            if (user == null) {
                throw new Refused(-100, "UNREGISTERED_USER");
            }
            user.put("udid", decrypt(call.param("udid"), secret)).put("adid_state", call.param("adid_state"))
                    .put("adid", call.param("adid").isEmpty() ? "" : decrypt(call.param("adid"), secret));
            return new JSONObject();
        });
        server.route("/common/user/services", call -> {
            JSONArray services = new JSONArray();
            for (JSONObject user : server.users.values()) {
                JSONArray linked = user.optJSONArray("services");
                for (int i = 0; linked != null && call.param("jdid").equals(user.optString("jdid")) && i < linked.length(); i++) {
                    services.put(linked.getInt(i));
                }
            }
            return services.length() == 0 ? PlatformServer.fail(-100, "UNREGISTERED_USER") : PlatformServer.ok(new JSONObject().put("services", services));
        });
        server.route("/content/logs/client/add", call -> PlatformServer.ok(new JSONObject()));
        UserRoutes.register(server);
    }

    private static JSONObject login(PlatformServer server, PlatformServer.Call call, boolean wakeUp) throws Exception {
        int loginType = loginType(call);
        String accountId = accountId(call);
        JSONObject user = byAccount(server, loginType, accountId);
        if (loginType == EMAIL) {
            if (user == null) {
                throw new Refused(-100, "UNREGISTERED_USER");
            }
            if (!user.getString("password").equals(call.param("pw"))) {
                throw new Refused(-101, "WRONG_PASSWORD");
            }
        } else if (user == null) {
            user = newUser(server, call, loginType, accountId);
        }
        if (user.optBoolean("dormant") && !wakeUp) {
            throw new Refused(-150, "DORMANT_USER");
        }
        user.remove("dormant");
        user.put("jdid", call.header("jdid")).put("login_type", loginType);
        return tokens(user.getString("userkey"));
    }

    /** The user of the request's access token. */
    static JSONObject authorized(PlatformServer server, PlatformServer.Call call) throws Refused {
        String token = bearer(call);
        if (expiredAccessTokens.contains(token)) {
            throw new Refused(-103, "EXPIRED_ACCESS_TOKEN");
        }
        String userKey = accessTokens.get(token);
        JSONObject user = userKey != null ? server.users.get(userKey) : null;
        if (user == null) {
            throw new Refused(-104, "INVALID_ACCESS_TOKEN");
        }
        return user;
    }

    private static String bearer(PlatformServer.Call call) {
        return call.header("Authorization").replaceFirst("^Bearer ", "");
    }

    private static int loginType(PlatformServer.Call call) throws Refused {
        try {
            return Integer.parseInt(call.param("login_type"));
        } catch (NumberFormatException e) {
            throw new Refused(-102, "INVALID_LOGIN_TYPE");
        }
    }

    /**
     * The account a login names: the device for a guest, the email, the Kakao player id, or the
     * provider's account id (the token's own when the provider gave none).
     */
    private static String accountId(PlatformServer.Call call) throws Refused {
        int loginType = loginType(call);
        if (loginType == GUEST) {
            return call.header("jdid");
        }
        if (loginType == EMAIL) {
            return call.param("uid").isEmpty() ? call.param("email") : call.param("uid");
        }
        if (call.param("sns_access_token").isEmpty() || (loginType == APPLE && call.param("sns_key").isEmpty())) {
            throw new Refused(-106, "INVALID_SNS_TOKEN");
        }
        if (loginType == KAKAO) {
            return call.param("uid");
        }
        return call.param("id").isEmpty() ? "token:" + call.param("sns_access_token") : call.param("id");
    }

    static JSONObject byAccount(PlatformServer server, int loginType, String accountId) {
        for (JSONObject user : server.users.values()) {
            JSONObject accounts = user.optJSONObject("accounts");
            if (!accountId.isEmpty() && accounts != null && accountId.equals(accounts.optString(String.valueOf(loginType)))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject byEmail(PlatformServer server, String email) throws Refused {
        JSONObject user = byAccount(server, EMAIL, validEmail(email));
        if (user == null) {
            throw new Refused(-100, "UNREGISTERED_USER");
        }
        return user;
    }

    private static JSONObject newUser(PlatformServer server, PlatformServer.Call call, int loginType, String accountId) throws Exception {
        String userKey = String.valueOf(sequence.incrementAndGet());
        JSONObject user = new JSONObject().put("userkey", userKey).put("jdid", call.header("jdid"))
                .put("nickname", "Player" + userKey).put("accounts", new JSONObject()).put("services", new JSONArray())
                .put("friends", new JSONObject());
        link(user, loginType, accountId);
        server.users.put(userKey, user);
        return user;
    }

    /** "services" lists the login types of "accounts". */
    private static void link(JSONObject user, int loginType, String accountId) throws Exception {
        user.getJSONObject("accounts").put(String.valueOf(loginType), accountId);
        user.getJSONArray("services").put(loginType);
    }

    private static void unlink(JSONObject user, int loginType) throws Exception {
        user.getJSONObject("accounts").remove(String.valueOf(loginType));
        JSONArray services = user.getJSONArray("services");
        for (int i = services.length() - 1; i >= 0; i--) {
            if (services.optInt(i) == loginType) {
                services.remove(i);
            }
        }
    }

    private static JSONObject tokens(String userKey) throws Exception {
        String seed = userKey + ":" + sequence.incrementAndGet() + ":" + System.nanoTime();
        String accessToken = "at." + CommonRoutes.sha256("access:" + seed).substring(0, 32);
        String refreshToken = "rt." + CommonRoutes.sha256("refresh:" + seed).substring(0, 32);
        accessTokens.put(accessToken, userKey);
        refreshTokens.put(refreshToken, userKey);
        pairs.put(refreshToken, accessToken);
        return new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken);
    }

    private static void revoke(String accessToken) {
        accessTokens.remove(accessToken);
        for (Iterator<Map.Entry<String, String>> pair = pairs.entrySet().iterator(); pair.hasNext(); ) {
            Map.Entry<String, String> entry = pair.next();
            if (entry.getValue().equals(accessToken)) {
                refreshTokens.remove(entry.getKey());
                pair.remove();
            }
        }
    }

    /** 1 once the user has agreed to every required policy of the common server. */
    private static int policy(JSONObject user) throws Exception {
        Map<String, String> agreed = CommonRoutes.agreements.get(user.getString("userkey"));
        if (agreed == null) {
            return 0;
        }
        for (int i = 0; i < CommonRoutes.policies.length(); i++) {
            JSONObject policy = CommonRoutes.policies.getJSONObject(i);
            if ("Y".equals(policy.optString("required")) && !"Y".equals(agreed.get(policy.getString("type")))) {
                return 0;
            }
        }
        return 1;
    }

    static JSONObject profile(JSONObject user) throws Exception {
        JSONArray services = new JSONArray();
        JSONObject accounts = user.getJSONObject("accounts");
        for (Iterator<String> loginTypes = accounts.keys(); loginTypes.hasNext(); ) {
            String loginType = loginTypes.next();
            services.put(new JSONObject().put("login_type", Integer.parseInt(loginType))
                    .put("service_id", accounts.getString(loginType)).put("connected", 1));
        }
        return new JSONObject().put("userkey", user.getString("userkey")).put("nickname", user.optString("nickname"))
                .put("email", user.optString("email")).put("profile_img", user.optString("profile_img")).put("services", services);
    }

    /** The new password is the one "mailed" to the user. */
    private static String temporaryPassword(JSONObject user) throws Exception {
        return CommonRoutes.sha256(user.getString("userkey") + System.nanoTime()).substring(0, 10);
    }

    private static String validEmail(String email) throws Refused {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refused(-115, "INVALID_EMAIL");
        }
        return email;
    }

    private static String validPassword(String password) throws Refused {
        if (!password.matches("\\S{6,16}")) {
            throw new Refused(-124, "INVALID_PASSWORD");
        }
        return password;
    }

    /** The age a resident identity number gives (digits 7-14 are the birth date). */
    private static int age(String idNumber) throws Refused {
        try {
            if (!idNumber.matches("\\d{17}[\\dX]")) {
                throw new IllegalArgumentException(idNumber);
            }
            LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            throw new Refused(-139, "INVALID_ID_NUMBER");
        }
    }

    /** How many users other than this one registered the id number. */
    private static int registrations(PlatformServer server, String idNumber, JSONObject user) {
        int count = 0;
        for (JSONObject other : server.users.values()) {
            JSONObject realName = other.optJSONObject("real_name");
            if (other != user && realName != null && idNumber.equals(realName.optString("id_number"))) {
                count++;
            }
        }
        return count;
    }

    /** AES as the SDK encrypts user keys, with the key info /common/key/info gives for the secret. */
    public static String decrypt(String value, String clientSecret) throws Exception {
        String hex = CommonRoutes.sha256(clientSecret);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(hex.substring(16, 32).getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }
}
