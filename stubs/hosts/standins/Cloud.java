/*
 * Stand-in (the vendor's cloud cannot be had here): the cloud API as the app's callers use it.
 * https://api.roster.example/api.php takes form POSTs whose "type" names the request
 * (getExistingUser, update, updateUser, setProfilePicture, deleteProfilePicture, getProfilePicture,
 * getCompanies, resetPassword); https://api.roster.example/parser.php turns roster pages into events
 * by RosterPages.parse; https://api.dispatch.example/dispatcher.php registers users;
 * http://ping.service.example/pingcheck.html answers the app's reachability probe. Users live in
 * memory, the company list in companies.json. It is also the app's licence server and answers, to
 * every account and request, that the licence has expired ("expired" "1", an expiry date that is
 * never in the future): the app runs in its demo mode.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Cloud {
    /** The company list that getCompanies answers, read from the project folder the tests run in. */
    public static final String COMPANIES = "stubs/hosts/standins/companies.json";

    /** The licence state of every reply that carries one: expired. No setting changes it. */
    private static final String EXPIRED = "1";

    /**
     * The trial accounts whose credentials the app's code carries for its demo mode: email,
     * password and, where the code sends a fixed one, the user id.
     */
    private static final String[][] TRIAL_ACCOUNTS = {
        {"demo.user@mail.example", "DEMO_CLOUD_PASSWORD"}, // DownloadPortal.parseHtml
        {"demo.user@app.example", "TEST_ACCOUNT_PASSWORD"}, // MyProfileActivity, RosterCodeActivity
        {"test.user@mail.example", "TEST_ACCOUNT_PASSWORD"}, // UploadProfilePictureTask
        {"test.user@roster.example", "TEST_ACCOUNT_PASSWORD"}, // DownloadFragment, CheckUserExistTask
        {"trial.user@roster.example", "<test-account-password>", "1000007"}, // LoadRosterCodeTask
    };

    /** Request field of updateUser -> the name the profile is kept and answered under. */
    private static final Map<String, String> PROFILE_FIELDS = new LinkedHashMap<String, String>();

    static {
        PROFILE_FIELDS.put("firstName", "firstName");
        PROFILE_FIELDS.put("lastName", "lastName");
        PROFILE_FIELDS.put("employeeID", "employeeID");
        PROFILE_FIELDS.put("company", "company");
        PROFILE_FIELDS.put("rank", "employeeRank");
        PROFILE_FIELDS.put("profileEmail", "profile_email");
        PROFILE_FIELDS.put("profilePhone", "profile_phone");
        PROFILE_FIELDS.put("profileLinkedIn", "linkedin");
        PROFILE_FIELDS.put("profileFacebook", "facebook");
        PROFILE_FIELDS.put("city", "city");
        PROFILE_FIELDS.put("country", "country");
        PROFILE_FIELDS.put("gender", "profile_gender");
        PROFILE_FIELDS.put("likes", "likes");
        PROFILE_FIELDS.put("about", "profile_about");
        PROFILE_FIELDS.put("privacyProfilePicture", "privacy_picture");
        PROFILE_FIELDS.put("privacyEmail", "privacy_email");
        PROFILE_FIELDS.put("privacyPhoneNumber", "privacy_phone");
        PROFILE_FIELDS.put("privacyCountryAndCity", "privacy_country");
        PROFILE_FIELDS.put("privacyDob", "privacy_DOB");
        PROFILE_FIELDS.put("privacyFacebook", "privacy_facebook");
        PROFILE_FIELDS.put("privacyLinkedIn", "privacy_linkedin");
        PROFILE_FIELDS.put("privacyProfile", "privacy_profile");
        PROFILE_FIELDS.put("shareAge", "shareAge");
    }

    /**
     * What a new account's profile holds before the app sends its own: the values the app's
     * settings rows start from (privacy "Everyone", age shared, function 0), which the rows can show
     * and parse when the profile is fetched.
     */
    private static final Map<String, String> NEW_PROFILE = new LinkedHashMap<String, String>();

    static {
        for (String privacy : new String[] {"privacy_picture", "privacy_email", "privacy_phone", "privacy_country",
                "privacy_DOB", "privacy_facebook", "privacy_linkedin", "privacy_profile"}) {
            NEW_PROFILE.put(privacy, "Everyone");
        }
        NEW_PROFILE.put("shareAge", "1");
        NEW_PROFILE.put("employeeRank", "0");
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A cloud account. Guarded by Cloud.class, as is everything below. */
    private static final class User {
        final String email;
        final String userID;
        final String apiKey;
        /** Sign-up time (ms); the licence expired then. */
        final long created;
        String password;
        /** Profile and privacy fields, by the names the replies use (profile_DOB is yyyy-MM-dd). */
        final Map<String, String> profile = new LinkedHashMap<String, String>();
        byte[] picture;

        User(String email, String password, String userID) {
            this.email = email;
            this.password = password;
            this.userID = userID;
            this.apiKey = hex(randomBytes(16));
            this.created = System.currentTimeMillis();
        }
    }

    private static Map<String, User> usersByEmail;
    private static Map<String, User> usersById;
    private static long nextUserId;

    static {
        reset();
    }

    private Cloud() {
    }

    // ---------------------------------------------------------------- for tests

    /** Serves the cloud's hosts with this class's handlers (again, if another copy served them). */
    public static synchronized void start() {
        StandIns.serve("https://api.roster.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("/api.php".equals(path)) {
                    answer(exchange, api(StandIns.params(exchange)));
                } else if ("/parser.php".equals(path)) {
                    answer(exchange, parse(StandIns.params(exchange)));
                } else {
                    StandIns.reply(exchange, 404, "text/plain", "no such page: " + path);
                }
            }
        });
        StandIns.serve("https://api.dispatch.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("/dispatcher.php".equals(path)) {
                    // The dispatcher script prints its JSON as a page (text/html), which is what
                    // the app's HTML client takes.
                    StandIns.reply(exchange, 200, "text/html; charset=UTF-8", dispatch(StandIns.params(exchange)).toString());
                } else {
                    StandIns.reply(exchange, 404, "text/plain", "no such page: " + path);
                }
            }
        });
        StandIns.serve("http://ping.service.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("/pingcheck.html".equals(exchange.getRequestURI().getPath())) {
                    StandIns.reply(exchange, 200, "text/html; charset=UTF-8", "<html><body>OK</body></html>");
                } else {
                    StandIns.reply(exchange, 404, "text/plain", "no such page");
                }
            }
        });
    }

    /** Forgets every user but the app's trial accounts. */
    public static synchronized void reset() {
        usersByEmail = new LinkedHashMap<String, User>();
        usersById = new LinkedHashMap<String, User>();
        nextUserId = 1000100;
        for (String[] account : TRIAL_ACCOUNTS) {
            add(account[0], account[1], account.length > 2 ? account[2] : null);
        }
    }

    /** Registers a user (as type=register would) and returns its user id. */
    public static synchronized String addUser(String email, String password) {
        User user = usersByEmail.get(key(email));
        if (user == null) {
            user = add(email, password, null);
        }
        return user.userID;
    }

    /** The user's password as the cloud keeps it; null for an unknown email. */
    public static synchronized String password(String email) {
        User user = usersByEmail.get(key(email));
        return user == null ? null : user.password;
    }

    public static synchronized String userID(String email) {
        User user = usersByEmail.get(key(email));
        return user == null ? null : user.userID;
    }

    public static synchronized String apiKey(String email) {
        User user = usersByEmail.get(key(email));
        return user == null ? null : user.apiKey;
    }

    /** A profile or privacy field by its reply name (e.g. "firstName", "privacy_email"); or null. */
    public static synchronized String field(String email, String name) {
        User user = usersByEmail.get(key(email));
        return user == null ? null : user.profile.get(name);
    }

    /** The stored profile picture's bytes; null if none. */
    public static synchronized byte[] picture(String email) {
        User user = usersByEmail.get(key(email));
        return user == null || user.picture == null ? null : user.picture.clone();
    }

    // ---------------------------------------------------------------- requests

    private static void answer(HttpExchange exchange, JsonObject json) throws IOException {
        StandIns.reply(exchange, 200, "application/json; charset=UTF-8", json.toString());
    }

    /** /api.php: the request its "type" names. */
    private static synchronized JsonObject api(Map<String, String> p) {
        String type = value(p, "type");
        if ("getExistingUser".equals(type)) {
            return getExistingUser(p);
        } else if ("getCompanies".equals(type)) {
            return getCompanies(p);
        } else if ("resetPassword".equals(type)) {
            return resetPassword(p);
        }
        User user = find(p);
        JsonObject refused = refusal(user, value(p, "password"));
        if (refused != null) {
            return refused;
        }
        if ("update".equals(type)) {
            JsonObject reply = status(100);
            reply.add("user", profile(user));
            return reply;
        } else if ("updateUser".equals(type)) {
            return updateUser(user, p);
        } else if ("setProfilePicture".equals(type)) {
            byte[] image = decodeImage(value(p, "image"));
            if (image != null) {
                user.picture = image;
            }
            JsonObject reply = status(100);
            reply.addProperty("setProfilePicture", image != null);
            return reply;
        } else if ("deleteProfilePicture".equals(type)) {
            user.picture = null;
            JsonObject reply = status(100);
            reply.addProperty("setProfilePicture", true);
            return reply;
        } else if ("getProfilePicture".equals(type)) {
            String ownerId = value(p, "ownerUserID").replace("\"", "");
            User owner = ownerId.isEmpty() ? user : usersById.get(ownerId);
            if (owner == null) {
                return error(0, "User unknown");
            }
            JsonObject reply = status(100);
            if (owner.picture == null) {
                reply.add("getProfilePicture", JsonNull.INSTANCE);
            } else {
                JsonObject picture = new JsonObject();
                picture.addProperty("userID", owner.userID);
                picture.addProperty("data", Base64.getEncoder().encodeToString(owner.picture));
                JsonArray pictures = new JsonArray();
                pictures.add(picture);
                reply.add("getProfilePicture", pictures);
            }
            return reply;
        }
        return error(0, "Unknown request type: " + type);
    }

    /**
     * getExistingUser: status 100 and getExistingUser {status 100, or 1 for a wrong password,
     * userID, licence state}; an unknown email: status 0, error "User unknown".
     */
    private static JsonObject getExistingUser(Map<String, String> p) {
        User user = usersByEmail.get(key(value(p, "email")));
        if (user == null) {
            return error(0, "User unknown");
        }
        boolean passwordOk = user.password.equals(value(p, "password"));
        JsonObject existing = status(passwordOk ? 100 : 1);
        existing.addProperty("userID", user.userID);
        if (passwordOk) {
            existing.addProperty("email", user.email);
            existing.addProperty("firstName", user.profile.get("firstName"));
            existing.addProperty("lastName", user.profile.get("lastName"));
            existing.addProperty("licenseHash", licenseHash(user));
        }
        licence(existing, user);
        JsonObject reply = status(100);
        reply.add("getExistingUser", existing);
        return reply;
    }

    /** getCompanies (by userID and password): status 100 and the companies of companies.json. */
    private static JsonObject getCompanies(Map<String, String> p) {
        User user = find(p);
        JsonObject refused = refusal(user, value(p, "password"));
        if (refused != null) {
            return refused;
        }
        JsonObject reply = status(100);
        reply.add("companies", companies());
        return reply;
    }

    /** resetPassword: gives the account of the email a new password (mailed, in the real world). */
    private static JsonObject resetPassword(Map<String, String> p) {
        User user = usersByEmail.get(key(value(p, "email")));
        if (user == null) {
            return error(0, "User unknown");
        }
        user.password = hex(randomBytes(4));
        JsonObject reply = status(100);
        reply.addProperty("message", "A new password was sent to " + user.email);
        return reply;
    }

    /**
     * updateUser: a new password (newPassword, if not empty) and the profile and privacy fields the
     * request carries; a password change alone carries none.
     */
    private static JsonObject updateUser(User user, Map<String, String> p) {
        for (Map.Entry<String, String> field : PROFILE_FIELDS.entrySet()) {
            if (p.containsKey(field.getKey())) {
                user.profile.put(field.getValue(), p.get(field.getKey()));
            }
        }
        if (p.containsKey("dateOfBirth") || p.containsKey("monthOfBirth") || p.containsKey("yearOfBirth")) {
            try {
                user.profile.put("profile_DOB", String.format("%04d-%02d-%02d", Integer.parseInt(value(p, "yearOfBirth")),
                        Integer.parseInt(value(p, "monthOfBirth")), Integer.parseInt(value(p, "dateOfBirth"))));
            } catch (NumberFormatException e) {
                user.profile.remove("profile_DOB");
            }
        }
        if (!value(p, "newPassword").isEmpty()) {
            user.password = value(p, "newPassword");
        }
        return status(100);
    }

    /**
     * /parser.php: the events of the roster tables of the page, for a user known by email and
     * password (or by userID and apiKey), with the licence state.
     */
    private static synchronized JsonObject parse(Map<String, String> p) {
        User user = usersByEmail.get(key(value(p, "email")));
        if (user == null || !user.password.equals(value(p, "password"))) {
            User byKey = usersById.get(value(p, "userID").replace("\"", ""));
            if (byKey != null && byKey.apiKey.equals(value(p, "apiKey"))) {
                user = byKey;
            } else {
                return refusal(user, value(p, "password"));
            }
        }
        JsonObject reply = status(100);
        reply.add("events", RosterPages.parse(value(p, "html"), value(p, "timeZone"), minutes(value(p, "signIn")),
                minutes(value(p, "signOut"))));
        reply.addProperty("message", "Your licence has expired: demo mode.");
        licence(reply, user);
        return reply;
    }

    /**
     * /dispatcher.php type=register: a new user, or the existing one of the email when the password
     * matches: status 100, timestamp and register {profile, userID, apiKey, licence state}.
     */
    private static synchronized JsonObject dispatch(Map<String, String> p) {
        if (!"register".equals(value(p, "type"))) {
            return error(0, "Unknown request type: " + value(p, "type"));
        }
        String email = value(p, "email").trim();
        String password = value(p, "password");
        if (!email.contains("@") || password.isEmpty()) {
            return error(0, "Email and password are needed");
        }
        User user = usersByEmail.get(key(email));
        if (user == null) {
            user = add(email, password, null);
            user.profile.put("firstName", value(p, "firstName"));
            user.profile.put("lastName", value(p, "lastName"));
        } else if (!user.password.equals(password)) {
            return error(1, "Wrong password");
        }
        JsonObject register = new JsonObject();
        register.addProperty("userID", user.userID);
        register.addProperty("apiKey", user.apiKey);
        register.addProperty("email", user.email);
        register.addProperty("firstName", user.profile.get("firstName"));
        register.addProperty("lastName", user.profile.get("lastName"));
        register.addProperty("employeeID", user.profile.get("employeeID"));
        register.addProperty("profile_phone", user.profile.get("profile_phone"));
        register.addProperty("profile_email", user.profile.get("profile_email"));
        register.addProperty("profile_DOB", user.profile.get("profile_DOB"));
        register.addProperty("profile_gender", user.profile.get("profile_gender"));
        register.addProperty("profile_about", user.profile.get("profile_about"));
        register.addProperty("PROFILE_PICTURE", user.picture == null ? "0" : "1");
        register.addProperty("registrationType", "email");
        register.addProperty("likedFB", "0");
        register.addProperty("message", "");
        licence(register, user);
        JsonObject reply = status(100);
        reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        reply.add("register", register);
        return reply;
    }

    // ---------------------------------------------------------------- state

    private static User add(String email, String password, String userID) {
        User user = new User(email.trim(), password, userID != null ? userID : String.valueOf(nextUserId++));
        user.profile.putAll(NEW_PROFILE);
        usersByEmail.put(key(email), user);
        usersById.put(user.userID, user);
        return user;
    }

    /** The user a request names: by email, or without one by userID. */
    private static User find(Map<String, String> p) {
        String email = value(p, "email");
        if (!email.trim().isEmpty()) {
            return usersByEmail.get(key(email));
        }
        return usersById.get(value(p, "userID").replace("\"", ""));
    }

    /** The error reply for an unknown user (status 0) or a wrong password (1); null if neither. */
    private static JsonObject refusal(User user, String password) {
        if (user == null) {
            return error(0, "User unknown");
        }
        return user.password.equals(password) ? null : error(1, "Wrong password");
    }

    /** The profile as the update reply's "user" carries it. */
    private static JsonObject profile(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userID", user.userID);
        json.addProperty("email", user.email);
        for (String name : PROFILE_FIELDS.values()) {
            json.addProperty(name, value(user.profile, name));
        }
        if (user.profile.containsKey("profile_DOB")) {
            json.addProperty("profile_DOB", user.profile.get("profile_DOB"));
        }
        json.addProperty("verified", "0");
        licence(json, user);
        return json;
    }

    /** Adds the licence state: always expired, and expired at sign-up (never a future date). */
    private static void licence(JsonObject json, User user) {
        json.addProperty("expired", EXPIRED);
        json.addProperty("expireDate", String.valueOf(Math.min(user.created, System.currentTimeMillis()) / 1000));
    }

    private static String licenseHash(User user) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (user.userID + ":" + user.apiKey + ":" + EXPIRED + ":" + user.created / 1000).getBytes(StandardCharsets.UTF_8));
            return hex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray companies() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(COMPANIES)), StandardCharsets.UTF_8);
            JsonElement json = new JsonParser().parse(text);
            return json.getAsJsonObject().getAsJsonArray("companies");
        } catch (IOException e) {
            throw new IllegalStateException(COMPANIES, e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject status(int status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    private static JsonObject error(int status, String error) {
        JsonObject json = status(status);
        json.addProperty("error", error);
        return json;
    }

    private static String value(Map<String, String> map, String name) {
        String value = map.get(name);
        return value == null ? "" : value;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    /** Sign-in/out time in minutes: "45", or "1:15"; 0 if neither. */
    private static int minutes(String text) {
        try {
            String[] parts = text.trim().split(":");
            return parts.length == 2 ? Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) : Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The picture the app sends (Base64 of a JPEG or PNG); null if it is not one. */
    private static byte[] decodeImage(String base64) {
        try {
            byte[] image = Base64.getMimeDecoder().decode(base64);
            boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
            boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            return jpeg || png ? image : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
