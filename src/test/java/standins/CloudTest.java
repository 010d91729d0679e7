package standins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/** The cloud stand-in over real HTTPS, as the app's form POSTs reach it. */
public class CloudTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void startCloud() {
        Cloud.start();
        Cloud.reset();
    }

    @Test
    public void existingUserKnownUnknownAndWrongPassword() throws IOException {
        String userID = Cloud.addUser("crew.member@mail.example", "secret1");

        JsonObject known = post("https://api.roster.example/api.php",
                "type", "getExistingUser", "email", "crew.member@mail.example", "password", "secret1");
        assertEquals("100", known.get("status").toString());
        JsonObject user = known.getAsJsonObject("getExistingUser");
        assertEquals("100", user.get("status").toString());
        assertEquals(userID, user.get("userID").getAsString());
        assertEquals("1", user.get("expired").getAsString());
        assertTrue(Long.parseLong(user.get("expireDate").getAsString()) <= System.currentTimeMillis() / 1000);

        JsonObject wrong = post("https://api.roster.example/api.php",
                "type", "getExistingUser", "email", "crew.member@mail.example", "password", "guess");
        assertEquals("1", wrong.getAsJsonObject("getExistingUser").get("status").toString());

        JsonObject unknown = post("https://api.roster.example/api.php",
                "type", "getExistingUser", "email", "nobody@mail.example", "password", "secret1");
        assertEquals("0", unknown.get("status").toString());
        assertEquals("User unknown", unknown.get("error").getAsString());
    }

    @Test
    public void registerThenParseARosterPage() throws IOException {
        JsonObject registered = post("https://api.dispatch.example/dispatcher.php", "type", "register",
                "email", "new.pilot@mail.example", "password", "pw1234", "firstName", "Ann", "lastName", "Lee",
                "company", "NONE", "useMessaging", "true", "platform", "ANDROID");
        assertEquals("100", registered.get("status").toString());
        JsonObject register = registered.getAsJsonObject("register");
        assertEquals(Cloud.userID("new.pilot@mail.example"), register.get("userID").getAsString());
        assertFalse(register.get("apiKey").getAsString().isEmpty());
        assertEquals("Ann", Cloud.field("new.pilot@mail.example", "firstName"));
        assertEquals("1", post("https://api.dispatch.example/dispatcher.php", "type", "register",
                "email", "new.pilot@mail.example", "password", "other").get("status").toString());

        Date today = RosterPages.today();
        String html = "<html><body>" + RosterPages.table(new Date(today.getTime() - 5 * DAY),
                new Date(today.getTime() + 20 * DAY)) + "</body></html>";
        JsonObject parsed = post("https://api.roster.example/parser.php", "userID", register.get("userID").getAsString(),
                "apiKey", register.get("apiKey").getAsString(), "email", "new.pilot@mail.example", "html", html,
                "companyCode", "BAW", "timeZone", "Europe/London", "password", "pw1234", "signIn", "60", "signOut", "30");
        assertEquals("100", parsed.get("status").toString());
        JsonArray events = parsed.getAsJsonArray("events");
        assertEquals(RosterPages.parse(html, "Europe/London", 60, 30), events);
        assertTrue(events.size() > 0);
        assertEquals("1", parsed.get("expired").getAsString());
        assertTrue(Long.parseLong(parsed.get("expireDate").getAsString()) <= System.currentTimeMillis() / 1000);
    }

    /** POSTs the form (name, value, ...) and parses the JSON answer. */
    private static JsonObject post(String url, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new String(StandIns.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
