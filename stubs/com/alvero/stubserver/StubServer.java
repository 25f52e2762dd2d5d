// Stands in for the app's own backend (the REST API behind model.Constants and the older "v2" API behind
// WTRAPIv2Service), which cannot be had here: a small server on 127.0.0.1 with users, tokens, collections and
// restaurants/menus from data.json beside this file, and the Remote Config values (remote-config). Orders and group
// orders live in StubOrders.
package com.alvero.stubserver;

import com.alvero.model.UserSearch;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.model.collectionmodels.ItemId;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.deliverymodels.Day;
import com.alvero.model.deliverymodels.DeliveryArea;
import com.alvero.model.deliverymodels.DeliveryAvailability;
import com.alvero.model.deliverymodels.Days;
import com.alvero.model.deliverymodels.Hour;
import com.alvero.model.deliverymodels.Period;
import com.alvero.model.deliverymodels.PeriodValue;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.notificationmodels.NewNotificationToken;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.ordermodels.FirebaseTokenBody;
import com.alvero.model.searchModels.Meta;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.model.searchModels.SearchSuggestion;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.BraintreeToken;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.Identity;
import com.alvero.model.usermodels.Location;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.RequestResetPasswordBody;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.model.usermodels.UserLoginRefresh;
import com.alvero.model.usermodels.Version;
import com.alvero.utility.fuzzysearch.FuzzyMatcher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").disableHtmlEscaping().create();
    static final String NOT_AUTHORIZED = "You are not authorized to do this!";
    static final int ACCESS_SECONDS = 3600;
    static final int REFRESH_SECONDS = 30 * 24 * 3600;

    private static StubServer running;

    final String base;
    final HttpServer http;
    final JsonObject data;
    final Map<String, JsonObject> restaurants = new LinkedHashMap<>();
    final Map<String, JsonObject> menus = new HashMap<>(), groups = new HashMap<>(), items = new HashMap<>();
    final Map<String, JsonObject> options = new HashMap<>(), optionItems = new HashMap<>();
    final Map<String, String> itemRestaurant = new HashMap<>();
    final Map<String, List<String[]>> itemPlaces = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Grant> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>(), deviceTokens = new HashMap<>();
    final Map<String, Coll> collections = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Route> routes = new ArrayList<>();
    final AtomicLong ids = new AtomicLong(1000);
    final SecureRandom random = new SecureRandom();
    final StubOrders orders;
    String prefix;

    static final class Account {
        User user;
        String salt, hash;
        final List<UserSearch> searches = new ArrayList<>();
    }

    static final class Grant {
        final String userId;
        final long expires;
        Grant(String userId, long expires) { this.userId = userId; this.expires = expires; }
    }

    static final class Coll {
        String owner;
        CollectionInfo info;
        final List<RestaurantDigest> restaurants = new ArrayList<>();
    }

    /** An answer other than 200: sent as an ErrorBody with this message (and code). */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        Fail(int status, String message) { this(status, message, null); }
        Fail(int status, String message, String code) { super(message); this.status = status; this.code = code; }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;
        Route(String method, Pattern path, Handler handler) { this.method = method; this.path = path; this.handler = handler; }
    }

    static final class Req {
        final HttpExchange ex;
        final List<String> p = new ArrayList<>();
        final Map<String, List<String>> query = new HashMap<>();
        String body;
        Req(HttpExchange ex) { this.ex = ex; }
        String p(int i) { return p.get(i); }
        String q(String key) { List<String> v = query.get(key); return v == null ? null : v.get(0); }
        double d(String key) {
            try { return Double.parseDouble(q(key)); } catch (Exception e) { throw new Fail(400, "Missing or invalid " + key + "."); }
        }
        <T> T body(Class<T> c) {
            T t = body == null || body.isEmpty() ? null : gson.fromJson(body, c);
            if (t == null) throw new Fail(400, "The request has no body.");
            return t;
        }
        String auth() { return ex.getRequestHeaders().getFirst("Authorization"); }
    }

    /**
     * Starts the server once per JVM on a free port of 127.0.0.1 and sets the settings the app reads
     * (alvero.api.url, alvero.monolith.url, alvero.v2.url, alvero.firebase.url, alvero.geocoding.url). Returns the base URL, ending in "/".
     */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new StubServer(new File(System.getProperty("alvero.stub.data", "stubs/com/alvero/stubserver/data.json")));
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server could not start", e);
            }
        }
        System.setProperty("alvero.api.url", running.base + "api/");
        System.setProperty("alvero.monolith.url", running.base + "monolith/");
        System.setProperty("alvero.v2.url", running.base + "v2/");
        System.setProperty("alvero.firebase.url", running.base);
        System.setProperty("alvero.geocoding.url", running.base);
        return running.base;
    }

    public static void main(String[] args) throws Exception {
        String url = start();
        System.out.println("Stand-in server at " + url + ": alvero.api.url=" + url + "api/ alvero.monolith.url=" + url
                + "monolith/ alvero.v2.url=" + url + "v2/ alvero.firebase.url=" + url + " alvero.geocoding.url=" + url);
        Thread.currentThread().join();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    StubServer(File dataFile) throws Exception {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            String rid = r.get("id").getAsString();
            restaurants.put(rid, r);
            for (JsonElement o : r.getAsJsonArray("options")) {
                options.put(str(o, "id"), o.getAsJsonObject());
                for (JsonElement oi : o.getAsJsonObject().getAsJsonArray("modifier_items")) optionItems.put(str(oi, "id"), oi.getAsJsonObject());
            }
            for (JsonElement m : r.getAsJsonArray("menus")) {
                menus.put(str(m, "id"), m.getAsJsonObject());
                for (JsonElement g : m.getAsJsonObject().getAsJsonArray("groups")) {
                    groups.put(str(g, "id"), g.getAsJsonObject());
                    for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                        items.put(str(i, "id"), i.getAsJsonObject());
                        itemRestaurant.put(str(i, "id"), rid);
                        if (!itemPlaces.containsKey(str(i, "id"))) itemPlaces.put(str(i, "id"), new ArrayList<String[]>());
                        itemPlaces.get(str(i, "id")).add(new String[]{str(m, "id"), str(g, "id")});
                    }
                }
            }
        }
        orders = new StubOrders(this);
        prefix = "api/";
        routeUsers();
        routeCatalog();
        orders.route();
        prefix = "monolith/";
        routeMonolith();
        prefix = "v2/";
        routeV2();
        prefix = "";
        new StubGeocoder(this).route();
        on("GET", "remote-config", r -> data.get("remote_config"));
        on("GET", "images/{}", r -> {
            byte[] image = images.get(r.p(0));
            if (image == null) throw new Fail(404, "No such image.");
            return image;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (JsonObject r : restaurants.values()) {
            if (str(r, "cover_url").isEmpty() && r.has("color")) {
                BufferedImage cover = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = cover.createGraphics();
                g.setColor(Color.decode(str(r, "color")));
                g.fillRect(0, 0, 640, 360);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(cover, "png", png);
                images.put("restaurant-" + str(r, "id"), png.toByteArray());
                r.addProperty("cover_url", base + "images/restaurant-" + str(r, "id"));
                r.addProperty("logo_url", base + "images/restaurant-" + str(r, "id"));
            }
        }
        // Public collections of the house (owned by no user), e.g. "3" that the Restaurant Week screen shows.
        for (JsonElement e : data.getAsJsonArray("collections")) {
            Coll c = new Coll();
            c.owner = "";
            c.info = gson.fromJson(wire(e.getAsJsonObject(), "restaurant_ids"), CollectionInfo.class);
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("restaurant_ids")) addRestaurant(c, restaurant(id.getAsString()));
            collections.put(c.info.getId(), c);
        }
        orders.publishPauses();
    }

    /** Registers a handler for a path below the current prefix; "{}" stands for one path segment. */
    void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile("/" + prefix + path.replace("{}", "([^/]+)")), h));
    }

    void serve(HttpExchange ex) {
        try {
            int status = 200;
            byte[] out;
            Req r = new Req(ex);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    if (kv.isEmpty()) continue;
                    int eq = kv.indexOf('=');
                    String k = decode(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : decode(kv.substring(eq + 1));
                    if (!r.query.containsKey(k)) r.query.put(k, new ArrayList<String>());
                    r.query.get(k).add(v);
                }
            }
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
            r.body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            String contentType = "application/json; charset=utf-8";
            try {
                Object result;
                synchronized (this) {
                    result = dispatch(r);
                }
                if (result instanceof byte[]) {
                    out = (byte[]) result;
                    contentType = out.length > 1 && out[1] == 'P' ? "image/png" : "image/jpeg";
                } else if (result == null) {
                    out = new byte[0];
                } else {
                    out = (result instanceof JsonElement ? result.toString() : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Fail f) {
                status = f.status;
                out = gson.toJson(errorBody(f.getMessage(), f.code)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = gson.toJson(errorBody("Something went wrong on our side: " + e, null)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    Object dispatch(Req r) throws Exception {
        String path = r.ex.getRequestURI().getRawPath();
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) continue;
            pathFound = true;
            if (!route.method.equals(r.ex.getRequestMethod())) continue;
            for (int i = 1; i <= m.groupCount(); i++) r.p.add(decode(m.group(i)));
            return route.handler.handle(r);
        }
        throw new Fail(pathFound ? 405 : 404, pathFound ? "Method not allowed." : "Not found: " + path);
    }

    static ErrorBody errorBody(String message, String code) {
        ErrorBody body = new ErrorBody();
        body.setMessage(message);
        body.setCode(code);
        return body;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    String newId() {
        return Long.toString(ids.incrementAndGet());
    }

    String secret() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---------------------------------------------------------------------------------------------
    // Tokens and users
    // ---------------------------------------------------------------------------------------------

    /** The grant of the bearer token sent, or 401 when it is missing, unknown or expired. */
    Grant grant(Req r) {
        String auth = r.auth();
        Grant g = auth == null ? null : accessTokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
        if (g == null || g.expires < now()) throw new Fail(401, NOT_AUTHORIZED);
        return g;
    }

    /** The signed-in user of the request (a client-credential token is refused). */
    Account user(Req r) {
        Grant g = grant(r);
        if (g.userId == null) throw new Fail(403, NOT_AUTHORIZED);
        return accounts.get(g.userId);
    }

    /** The user named in the path, who must be the caller. */
    Account self(Req r, String userId) {
        Account a = user(r);
        if (!a.user.getId().equals(userId)) throw new Fail(403, NOT_AUTHORIZED);
        return a;
    }

    /** A new access token; a user also gets a refresh token (the one given, else a new one). */
    Token issue(String userId, String refreshToken) {
        Token t = new Token();
        t.setAccessToken(secret());
        t.setExpiresIn(ACCESS_SECONDS);
        accessTokens.put(t.getAccessToken(), new Grant(userId, now() + ACCESS_SECONDS * 1000L));
        if (userId != null && refreshToken == null) {
            refreshToken = secret();
            refreshTokens.put(refreshToken, new Grant(userId, now() + REFRESH_SECONDS * 1000L));
        }
        if (userId != null) {
            t.setRefreshToken(refreshToken);
            t.setRefreshExpiresIn((int) ((refreshTokens.get(refreshToken).expires - now()) / 1000L));
        }
        return t;
    }

    String hash(String salt, String password) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(h);
    }

    void setPassword(Account a, String password) throws Exception {
        if (password == null || password.length() < 6) throw new Fail(400, "Passwords must be at least 6 characters long.");
        a.salt = secret();
        a.hash = hash(a.salt, password);
    }

    boolean passwordMatches(Account a, String password) throws Exception {
        return a.hash != null && password != null && a.hash.equals(hash(a.salt, password));
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (email != null && a.user.getEmail().equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    Account byIdentity(UserLoginIdentity identity) {
        for (Account a : accounts.values())
            for (Identity i : a.user.getIdentities()) if (identity != null && i.getUid().equals(identity.getUid())) return a;
        return null;
    }

    /** A copy of the user for an answer, with a fresh token when one is given. */
    User withToken(Account a, Token token) {
        User u = gson.fromJson(gson.toJson(a.user), User.class);
        u.setToken(token);
        return u;
    }

    void addIdentity(Account a, UserLoginIdentity identity) {
        if (identity == null || identity.getUid() == null || byIdentity(identity) != null) return;
        Identity i = new Identity();
        i.setId(newId());
        i.setProvider("facebook");
        i.setUid(identity.getUid());
        a.user.getIdentities().add(i);
    }

    void routeUsers() {
        on("POST", "users", r -> {
            NewUser n = r.body(NewUser.class);
            if (n.getEmail() == null || !n.getEmail().contains("@")) throw new Fail(400, "Please enter a valid email address.");
            if (byEmail(n.getEmail()) != null) throw new Fail(409, "A user with this email already exists.");
            Account a = new Account();
            User u = new User();
            u.setId(newId());
            u.setEmail(n.getEmail().trim());
            u.setFirstName(n.getFirstName());
            u.setLastName(n.getLastName());
            u.setProfileImage(n.getProfileImage());
            u.setShouldSeeWaitrRestaurant(false);
            u.setIsOneTapEnabled(false);
            u.setDefaultGratuity(0.2);
            u.setAddresses(new ArrayList<Address>());
            u.setPhones(new ArrayList<Phone>());
            u.setCards(new ArrayList<Card>());
            u.setIdentities(new ArrayList<Identity>());
            a.user = u;
            if (n.getIdentity() == null || n.getPassword() != null) setPassword(a, n.getPassword());
            addIdentity(a, n.getIdentity());
            Coll favorites = new Coll();
            favorites.owner = u.getId();
            favorites.info = new CollectionInfo();
            // The app knows the favorites by this title and by an id holding "favorite".
            favorites.info.setId("favorites-" + u.getId());
            favorites.info.setTitle("My Favorites");
            favorites.info.setIsPublic(false);
            collections.put(favorites.info.getId(), favorites);
            u.setFavoritesCollectionId(favorites.info.getId());
            accounts.put(u.getId(), a);
            return withToken(a, issue(u.getId(), null));
        });
        on("POST", "users/logins", r -> {
            UserLogin login = r.body(UserLogin.class);
            Account a;
            // LoginFragment shows a refusal under the email or password field by the word it names.
            if (login.getIdentity() != null && login.getEmail() == null) {
                a = byIdentity(login.getIdentity());
                if (a == null) throw new Fail(401, "There is no account for this Facebook login yet. Please sign up with your email.");
            } else {
                a = byEmail(login.getEmail());
                if (a == null) throw new Fail(404, "We couldn't find an account with that email.");
                if (!passwordMatches(a, login.getPassword())) throw new Fail(401, "The password you entered is incorrect.");
                addIdentity(a, login.getIdentity());
            }
            return withToken(a, issue(a.user.getId(), null));
        });
        on("PUT", "users/logins", r -> {
            UserLoginRefresh refresh = r.body(UserLoginRefresh.class);
            Grant g = refresh.getRefreshToken() == null ? null : refreshTokens.get(refresh.getRefreshToken());
            if (g == null || g.expires < now()) throw new Fail(401, "We were unable to refresh your login. Please try again.");
            return withToken(accounts.get(g.userId), issue(g.userId, refresh.getRefreshToken()));
        });
        on("POST", "access-token", r -> {
            ClientCredBody body = r.body(ClientCredBody.class);
            boolean known = false;
            for (JsonElement c : data.getAsJsonArray("clients"))
                known |= str(c, "client_id").equals(body.getClientId()) && str(c, "client_secret").equals(body.getClientSecret());
            if (!"client_credentials".equals(body.getGrantType()) || !known) throw new Fail(401, "Invalid client credentials.");
            OldAccessCredential credential = new OldAccessCredential();
            credential.setToken(issue(null, null));
            return credential;
        });
        on("GET", "users/{}", r -> withToken(self(r, r.p(0)), null));
        on("PUT", "users/{}", r -> {
            Account a = self(r, r.p(0));
            UpdatedUser up = r.body(UpdatedUser.class);
            boolean sensitive = up.getPassword() != null || (up.getEmail() != null && !up.getEmail().equalsIgnoreCase(a.user.getEmail()));
            if (up.getCurrentPassword() != null ? !passwordMatches(a, up.getCurrentPassword())
                    : sensitive && a.hash != null && (up.getIdentity() == null || byIdentity(up.getIdentity()) != a)) {
                throw new Fail(401, "Your current password is incorrect.");
            }
            if (up.getEmail() != null && byEmail(up.getEmail()) != null && byEmail(up.getEmail()) != a) {
                throw new Fail(409, "A user with this email already exists.");
            }
            // A photo comes as Base64 JPEG and is served back from images/; "" removes it, a URL is kept as is.
            byte[] photo = null;
            if (up.getProfileImage() != null && !up.getProfileImage().isEmpty() && !up.getProfileImage().startsWith("http")) {
                try {
                    photo = Base64.getMimeDecoder().decode(up.getProfileImage());
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, "The photo could not be read.");
                }
            }
            if (up.getPassword() != null) setPassword(a, up.getPassword());
            if (up.getEmail() != null) a.user.setEmail(up.getEmail().trim());
            if (up.getFirstName() != null) a.user.setFirstName(up.getFirstName());
            if (up.getLastName() != null) a.user.setLastName(up.getLastName());
            if (up.getBirthDate() != null) a.user.setBirthDate(up.getBirthDate());
            if (up.getProfileImage() != null) {
                String old = a.user.getProfileImage();
                if (old != null && old.startsWith(base + "images/")) images.remove(old.substring((base + "images/").length()));
                String image = up.getProfileImage();
                if (photo != null) {
                    String id = "profile-" + a.user.getId() + "-" + newId();
                    images.put(id, photo);
                    image = base + "images/" + id;
                }
                a.user.setProfileImage(image.isEmpty() ? null : image);
            }
            if (up.getDefaultGratuity() != null) a.user.setDefaultGratuity(up.getDefaultGratuity());
            if (up.getIsOneTapEnabled() != null) a.user.setIsOneTapEnabled(up.getIsOneTapEnabled());
            addIdentity(a, up.getIdentity());
            return withToken(a, null);
        });
        on("DELETE", "users/{}/identities/{}", r -> {
            Account a = self(r, r.p(0));
            for (Identity i : a.user.getIdentities()) {
                if (i.getId().equals(r.p(1))) {
                    if (a.hash == null && a.user.getIdentities().size() == 1) throw new Fail(400, "Please set a password before you disconnect Facebook.");
                    a.user.getIdentities().remove(i);
                    return null;
                }
            }
            throw new Fail(404, "This account is not connected.");
        });
        on("POST", "users/passwords/resets", r -> {
            RequestResetPasswordBody body = r.body(RequestResetPasswordBody.class);
            Account a = byEmail(body.getEmail());
            if (a == null) throw new Fail(404, "We couldn't find an account with that email.");
            resetCodes.put(secret(), a.user.getId());
            return null;
        });
        on("PUT", "users/passwords/resets", r -> {
            JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
            String userId = body.has("token") ? resetCodes.remove(body.get("token").getAsString()) : null;
            if (userId == null) throw new Fail(400, "This reset link is no longer valid.");
            setPassword(accounts.get(userId), body.has("password") ? body.get("password").getAsString() : null);
            return null;
        });

        on("GET", "users/{}/addresses", r -> self(r, r.p(0)).user.getAddresses());
        on("POST", "users/{}/addresses", r -> saveAddress(self(r, r.p(0)), null, r.body(NewAddress.class)));
        on("PUT", "users/{}/addresses/{}", r -> saveAddress(self(r, r.p(0)), find(self(r, r.p(0)).user.getAddresses(), r.p(1)), r.body(NewAddress.class)));
        on("DELETE", "users/{}/addresses/{}", r -> {
            List<Address> list = self(r, r.p(0)).user.getAddresses();
            list.remove(find(list, r.p(1)));
            return null;
        });
        on("GET", "users/{}/phones", r -> self(r, r.p(0)).user.getPhones());
        on("POST", "users/{}/phones", r -> savePhone(self(r, r.p(0)), null, r.body(NewPhone.class)));
        on("PUT", "users/{}/phones/{}", r -> savePhone(self(r, r.p(0)), find(self(r, r.p(0)).user.getPhones(), r.p(1)), r.body(NewPhone.class)));
        on("DELETE", "users/{}/phones/{}", r -> {
            List<Phone> list = self(r, r.p(0)).user.getPhones();
            list.remove(find(list, r.p(1)));
            return null;
        });
        on("POST", "users/{}/cards", r -> {
            Account a = self(r, r.p(0));
            NewCard n = r.body(NewCard.class);
            if (n.getNonce() == null || n.getNonce().isEmpty()) throw new Fail(400, "I found the following payment error: the card could not be verified.");
            Card c = new Card();
            c.setId(newId());
            c.setToken(secret());
            c.setNickname(n.getNickname());
            // The Braintree stand-in's nonce carries the card's last four digits and expiry as typed
            // (tokencc_<last4>_<MM/yy or MM/yyyy>_<random>); the card keeps MM/yyyy, as a gateway reports it.
            String[] parts = n.getNonce().split("_");
            if (parts.length == 4 && parts[0].equals("tokencc")) {
                Matcher expiry = Pattern.compile("\\s*(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})\\s*").matcher(parts[2]);
                int month = expiry.matches() ? Integer.parseInt(expiry.group(1)) : 0;
                if (month < 1 || month > 12) throw new Fail(400, "I found the following payment error: the expiration date is not valid.");
                c.setLast4(parts[1]);
                c.setExpirationDate(String.format(Locale.US, "%02d/%s", month, expiry.group(2).length() == 2 ? "20" + expiry.group(2) : expiry.group(2)));
            }
            c.setIsDefault(a.user.getCards().isEmpty());
            a.user.getCards().add(c);
            return c;
        });
        on("PUT", "users/{}/cards/{}", r -> {
            Account a = self(r, r.p(0));
            Card c = find(a.user.getCards(), r.p(1)), in = r.body(Card.class);
            if (in.getNickname() != null) c.setNickname(in.getNickname());
            if (Boolean.TRUE.equals(in.getIsDefault())) for (Card other : a.user.getCards()) other.setIsDefault(other == c);
            return c;
        });
        on("DELETE", "users/{}/cards/{}", r -> {
            Account a = self(r, r.p(0));
            for (Card c : a.user.getCards()) {
                if (c.getToken().equals(r.p(1))) {
                    a.user.getCards().remove(c);
                    return null;
                }
            }
            throw new Fail(404, "This card is not on your account.");
        });
        on("GET", "payments/client-tokens", r -> {
            user(r);
            BraintreeToken t = new BraintreeToken();
            // The token here is 24 random bytes in URL-safe Base64. A Braintree client token is
            // different: it is Base64-encoded JSON that carries the gateway configuration and an
            // authorization fingerprint for the Braintree client SDKs to read.
            t.setToken(secret());
            return t;
        });
        on("GET", "users/{}/collections", r -> {
            self(r, r.p(0));
            List<Collection> list = new ArrayList<>();
            for (Coll c : collections.values()) if (c.owner.equals(r.p(0))) list.add(collection(c));
            return list;
        });
        on("GET", "users/{}/searches/histories", r -> {
            List<UserSearch> list = new ArrayList<>(self(r, r.p(0)).searches);
            Collections.reverse(list);
            return list;
        });
        on("POST", "notifications/tokens", r -> {
            Grant g = grant(r);
            NewNotificationToken body = r.body(NewNotificationToken.class);
            if (body.getDeviceToken() == null || body.getDeviceToken().getToken() == null) throw new Fail(400, "The device token is missing.");
            String owner = body.getNotificationUser() != null ? body.getNotificationUser().getId() : g.userId;
            if (g.userId != null && owner != null && !owner.equals(g.userId)) throw new Fail(403, NOT_AUTHORIZED);
            deviceTokens.put(body.getDeviceToken().getToken(), owner);
            return null;
        });
        on("DELETE", "notifications/tokens/{}", r -> {
            grant(r);
            if (deviceTokens.remove(r.p(0)) == null) throw new Fail(404, "This device token is not registered.");
            return null;
        });
        on("GET", "firebase-tokens", r -> {
            Grant g = grant(r);
            FirebaseTokenBody body = new FirebaseTokenBody();
            body.setFirebaseToken(orders.customToken(g.userId != null ? g.userId : "anonymous-" + newId()));
            return body;
        });
    }

    static <T> T find(List<T> list, String id) {
        for (T t : list) {
            String tid = t instanceof Address ? ((Address) t).getId() : t instanceof Phone ? ((Phone) t).getId() : ((Card) t).getId();
            if (tid.equals(id)) return t;
        }
        throw new Fail(404, "Not found.");
    }

    Address saveAddress(Account a, Address address, NewAddress n) {
        if (n.getLine1() == null || n.getLine1().trim().isEmpty()) throw new Fail(400, "Please enter a street address.");
        if (address == null) {
            address = new Address();
            address.setId(newId());
            a.user.getAddresses().add(address);
        }
        address.setLabel(n.getLabel());
        address.setLine1(n.getLine1());
        address.setLine2(n.getLine2());
        address.setCity(n.getCity());
        address.setState(n.getState());
        address.setZip(n.getZip());
        address.setNotes(n.getNotes());
        address.setLocation(n.getLocation());
        address.setIsDefault(Boolean.TRUE.equals(n.getIsDefault()) || a.user.getAddresses().size() == 1);
        if (address.getIsDefault()) for (Address other : a.user.getAddresses()) other.setIsDefault(other == address);
        return address;
    }

    Phone savePhone(Account a, Phone phone, NewPhone n) {
        String digits = n.getPhoneNumber() == null ? "" : n.getPhoneNumber().replaceAll("[^0-9]", "");
        if (digits.length() < 10) throw new Fail(400, "Please enter a valid phone number.");
        if (phone == null) {
            phone = new Phone();
            phone.setId(newId());
            a.user.getPhones().add(phone);
        }
        phone.setLabel(n.getLabel());
        phone.setPhoneNumber(digits);
        phone.setIsDefault(Boolean.TRUE.equals(n.getIsDefault()) || a.user.getPhones().size() == 1);
        if (phone.getIsDefault()) for (Phone other : a.user.getPhones()) other.setIsDefault(other == phone);
        return phone;
    }

    // ---------------------------------------------------------------------------------------------
    // Restaurants: collections, search, deliveries, donations
    // ---------------------------------------------------------------------------------------------

    JsonObject restaurant(String id) {
        JsonObject r = id == null ? null : restaurants.get(id);
        if (r == null) throw new Fail(404, "This restaurant could not be found.");
        return r;
    }

    static double lat(JsonObject r) { return r.getAsJsonObject("address").get("latitude").getAsDouble(); }
    static double lon(JsonObject r) { return r.getAsJsonObject("address").get("longitude").getAsDouble(); }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int seconds(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60;
    }

    /** Day (1 = Monday) to [start, end] periods in seconds of the day; an end past midnight is over 86400. */
    static Map<Integer, List<int[]>> periods(JsonObject hours, boolean wire) {
        Map<Integer, List<int[]>> days = new HashMap<>();
        if (hours == null) return null;
        for (Map.Entry<String, JsonElement> e : hours.entrySet()) {
            List<int[]> list = new ArrayList<>();
            for (JsonElement h : e.getValue().getAsJsonArray()) {
                JsonArray period = wire ? h.getAsJsonObject().getAsJsonArray("period") : h.getAsJsonArray();
                int start = seconds(period.get(0).getAsString()), end = seconds(period.get(1).getAsString());
                list.add(new int[]{start, end <= start ? end + 24 * 3600 : end});
            }
            days.put(Integer.parseInt(e.getKey()), list);
        }
        return days;
    }

    /** Whether the hours (null = no limit) are open at the time, in the restaurant's time zone. */
    static boolean openAt(Map<Integer, List<int[]>> days, JsonObject restaurant, long millis) {
        if (days == null) return true;
        ZonedDateTime t = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneId.of(str(restaurant, "time_zone")));
        int day = t.getDayOfWeek().getValue(), second = t.toLocalTime().toSecondOfDay();
        List<int[]> today = days.get(day), yesterday = days.get(day == 1 ? 7 : day - 1);
        if (today != null) for (int[] p : today) if (second >= p[0] && second < p[1]) return true;
        if (yesterday != null) for (int[] p : yesterday) if (second + 24 * 3600 < p[1]) return true;
        return false;
    }

    boolean restaurantOpen(JsonObject r, long millis) {
        return openAt(periods(r.getAsJsonObject("operational_hours"), true), r, millis);
    }

    static boolean supports(JsonObject r, int method) {
        return (r.get("supported_order_methods").getAsInt() & method) != 0;
    }

    static String orderMethods(int mask) {
        List<String> names = new ArrayList<>();
        if ((mask & 1) != 0) names.add("Dine In");
        if ((mask & 2) != 0) names.add("Carryout");
        if ((mask & 4) != 0) names.add("Delivery");
        if ((mask & 8) != 0) names.add("Bar");
        return names.isEmpty() ? "Coming Soon" : String.join(" | ", names);
    }

    Location location(double lat, double lon) {
        Location l = new Location();
        l.setLat((float) lat);
        l.setLon((float) lon);
        return l;
    }

    Collection collection(Coll c) {
        Collection out = new Collection();
        out.setCollectionInfo(c.info);
        out.setRestaurantDigests(c.restaurants);
        out.setItems(new ArrayList<ItemId>());
        return out;
    }

    /** A collection the caller may see (its own or a public one), or one it owns when owned is set. */
    Coll coll(Req r, boolean owned) {
        Grant g = grant(r);
        Coll c = collections.get(r.p(0));
        if (c == null || (!c.owner.equals(g.userId) && (owned || !Boolean.TRUE.equals(c.info.getIsPublic())))) {
            throw new Fail(404, "This collection could not be found.");
        }
        return c;
    }

    void addRestaurant(Coll c, JsonObject rest) {
        c.restaurants.add(new RestaurantDigest().restaurantId(str(rest, "id")).name(str(rest, "name")).address(location(lat(rest), lon(rest))));
        if (c.info.getCoverPhoto() == null && !str(rest, "cover_url").isEmpty()) c.info.setCoverPhoto(str(rest, "cover_url"));
    }

    void applyInfo(Coll c, CollectionInfo in) {
        if (in.getTitle() != null) c.info.setTitle(in.getTitle());
        if (in.getDescription() != null) c.info.setDescription(in.getDescription());
        if (in.getIsPublic() != null) c.info.setIsPublic(in.getIsPublic());
        if (in.getCoverPhoto() != null && !in.getCoverPhoto().isEmpty()) {
            if (in.getCoverPhoto().startsWith("http")) {
                c.info.setCoverPhoto(in.getCoverPhoto());
            } else {
                images.put(c.info.getId(), Base64.getMimeDecoder().decode(in.getCoverPhoto()));
                c.info.setCoverPhoto(base + "images/" + c.info.getId() + "?v=" + newId());
            }
        }
    }

    /** Restaurants within radius miles, nearest first. */
    List<JsonObject> near(double lat, double lon, double radius) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : restaurants.values()) if (miles(lat, lon, lat(r), lon(r)) <= radius) list.add(r);
        list.sort((a, b) -> Double.compare(miles(lat, lon, lat(a), lon(a)), miles(lat, lon, lat(b), lon(b))));
        return list;
    }

    static int score(String keyword, String text) {
        String k = keyword.trim().toLowerCase(Locale.US), t = text.toLowerCase(Locale.US);
        if (k.isEmpty()) return 0;
        return t.contains(k) ? 100 : FuzzyMatcher.similarityPercent(k, t);
    }

    SearchRestaurant searchRestaurant(JsonObject r, double lat, double lon) {
        SearchRestaurant s = new SearchRestaurant();
        s.setId(Long.parseLong(str(r, "id")));
        s.setName(str(r, "name"));
        s.setCoverUrl(str(r, "cover_url"));
        s.setLocation(location(lat(r), lon(r)));
        s.setDistanceInMilesString(String.format(Locale.US, "%.1f", miles(lat, lon, lat(r), lon(r))));
        s.setIsOpen(restaurantOpen(r, now()));
        s.setSupportedOrderMethods(r.get("supported_order_methods").getAsInt());
        s.setOrderMethodsString(orderMethods(r.get("supported_order_methods").getAsInt()));
        return s;
    }

    /** Delivery areas of a restaurant that hold the point, cheapest first. */
    List<JsonObject> areasAt(JsonObject r, double lat, double lon) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : r.getAsJsonArray("delivery_areas"))
            if (miles(lat(r), lon(r), lat, lon) <= a.getAsJsonObject().get("radius_miles").getAsDouble()) list.add(a.getAsJsonObject());
        list.sort((x, y) -> Double.compare(x.get("price").getAsDouble(), y.get("price").getAsDouble()));
        return list;
    }

    /** The delivery fee to the point at the time (seconds, null = now), or a Fail the app shows. */
    JsonObject deliveryArea(JsonObject r, double lat, double lon, Long when, boolean locationOnly) {
        if (!supports(r, 4) || r.getAsJsonArray("delivery_areas").size() == 0) {
            throw new Fail(400, "Delivery is not available from this restaurant.");
        }
        List<JsonObject> areas = areasAt(r, lat, lon);
        if (areas.isEmpty()) throw new Fail(400, "Delivery unavailable for your location.");
        if (locationOnly) return areas.get(0);
        long millis = when == null ? now() : when * 1000L;
        for (JsonObject a : areas) {
            if (restaurantOpen(r, millis) && openAt(periods(a.getAsJsonObject("days"), false), r, millis)) return a;
        }
        throw new Fail(400, "Delivery is currently unavailable at this time.");
    }

    DeliveryAvailability availability(Req r, String latKey, String lonKey) {
        grant(r);
        JsonObject rest = restaurant(r.q("restaurant_id"));
        String ts = r.q("timestamp");
        JsonObject area = deliveryArea(rest, r.d(latKey), r.d(lonKey), ts == null || ts.isEmpty() ? null : Long.parseLong(ts),
                "true".equals(r.q("is_location_only")));
        DeliveryAvailability out = new com.alvero.model.usermodels.DeliveryAvailability();
        out.setPrice(area.get("price").getAsDouble());
        out.setDeliveryAreaId(str(area, "id"));
        out.setRestaurantId(str(rest, "id"));
        return out;
    }

    /** A delivery area as the app draws it: a GeoJSON polygon around the restaurant and its hours. */
    DeliveryArea deliveryAreaModel(JsonObject r, JsonObject a) {
        JsonArray ring = new JsonArray();
        double radius = a.get("radius_miles").getAsDouble();
        for (int i = 0; i <= 32; i++) {
            double angle = 2 * Math.PI * (i % 32) / 32;
            JsonArray point = new JsonArray();
            point.add(lon(r) + radius / (69.17 * Math.cos(Math.toRadians(lat(r)))) * Math.sin(angle));
            point.add(lat(r) + radius / 69.17 * Math.cos(angle));
            ring.add(point);
        }
        JsonArray coordinates = new JsonArray();
        coordinates.add(ring);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Polygon");
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        JsonObject properties = new JsonObject();
        properties.addProperty("id", str(a, "id"));
        feature.add("properties", properties);
        Days days = new Days();
        Map<Integer, List<int[]>> periods = periods(a.getAsJsonObject("days"), false);
        for (int d = 1; d <= 7; d++) {
            Day day = new Day();
            day.setPeriods(new ArrayList<Period>());
            if (periods.containsKey(d)) {
                for (int[] p : periods.get(d)) {
                    Period period = new Period();
                    period.setStart(new PeriodValue());
                    period.getStart().setSeconds(p[0]);
                    period.setEnd(new PeriodValue());
                    period.getEnd().setSeconds(p[1]);
                    period.setPrice(a.get("price").getAsDouble());
                    day.getPeriods().add(period);
                }
            }
            days.setDayOfWeek(d, day);
        }
        Hour hour = new Hour();
        hour.setTimeZone(str(r, "time_zone"));
        hour.setdays(days);
        DeliveryArea out = new DeliveryArea();
        out.setArea(feature);
        out.setHours(hour);
        return out;
    }

    void routeCatalog() {
        on("GET", "collections/{}", r -> collection(coll(r, false)));
        on("POST", "collections", r -> {
            Account a = user(r);
            CollectionInfo in = r.body(CollectionInfo.class);
            if (in.getTitle() == null || in.getTitle().trim().isEmpty()) throw new Fail(400, "Please give your collection a name.");
            Coll c = new Coll();
            c.owner = a.user.getId();
            c.info = new CollectionInfo();
            c.info.setId(newId());
            c.info.setIsPublic(false);
            applyInfo(c, in);
            collections.put(c.info.getId(), c);
            return c.info;
        });
        on("PUT", "collections/{}", r -> {
            Coll c = coll(r, true);
            applyInfo(c, r.body(CollectionInfo.class));
            return c.info;
        });
        on("DELETE", "collections/{}", r -> {
            Coll c = coll(r, true);
            if (c.info.getId().equals(accounts.get(c.owner).user.getFavoritesCollectionId())) throw new Fail(400, "Your favorites can't be deleted.");
            collections.remove(c.info.getId());
            return c.info;
        });
        on("POST", "collections/{}/restaurants", r -> {
            Coll c = coll(r, true);
            JsonObject rest = restaurant(r.body(RestaurantDigest.class).getRestaurantId());
            for (RestaurantDigest d : c.restaurants) if (d.getRestaurantId().equals(str(rest, "id"))) return collection(c);
            addRestaurant(c, rest);
            return collection(c);
        });
        on("DELETE", "collections/{}/restaurants/{}", r -> {
            Coll c = coll(r, true);
            if (!c.restaurants.removeIf(d -> d.getRestaurantId().equals(r.p(1)))) throw new Fail(404, "This restaurant is not in the collection.");
            return collection(c);
        });
        on("DELETE", "collections/{}/cover-photos", r -> {
            Coll c = coll(r, true);
            c.info.setCoverPhoto(null);
            images.remove(c.info.getId());
            return collection(c);
        });

        on("GET", "restaurants/resources/suggestions", r -> {
            grant(r);
            String keyword = r.q("keyword") == null ? "" : r.q("keyword");
            List<Object[]> scored = new ArrayList<>();
            for (JsonObject rest : near(r.d("lat"), r.d("lon"), r.d("radius"))) {
                scored.add(new Object[]{Math.max(score(keyword, str(rest, "name")), score(keyword, str(rest, "cuisine_type"))), str(rest, "name"), "restaurant"});
                for (Map.Entry<String, String> e : itemRestaurant.entrySet())
                    if (e.getValue().equals(str(rest, "id"))) scored.add(new Object[]{score(keyword, str(items.get(e.getKey()), "name")), str(items.get(e.getKey()), "name"), "item"});
            }
            scored.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
            List<SearchSuggestion> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Object[] s : scored) {
                if ((Integer) s[0] < 70 || seen.contains(s[1]) || out.size() == 10) continue;
                seen.add((String) s[1]);
                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.setSuggestion((String) s[1]);
                suggestion.setType((String) s[2]);
                out.add(suggestion);
            }
            return out;
        });
        on("GET", "restaurants/resources/searches", r -> {
            Grant g = grant(r);
            String keyword = r.q("keyword") == null ? "" : r.q("keyword");
            double lat = r.d("lat"), lon = r.d("lon");
            int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
            int quantity = r.q("quantity") == null ? 50 : Integer.parseInt(r.q("quantity"));
            SearchResult result = new SearchResult();
            result.setRestaurants(new ArrayList<SearchRestaurant>());
            result.setItems(new ArrayList<SearchItem>());
            for (JsonObject rest : near(lat, lon, r.d("radius"))) {
                if (Math.max(score(keyword, str(rest, "name")), score(keyword, str(rest, "cuisine_type"))) >= 70) {
                    result.getRestaurants().add(searchRestaurant(rest, lat, lon));
                }
                for (Map.Entry<String, String> e : itemRestaurant.entrySet()) {
                    JsonObject item = items.get(e.getKey());
                    if (!e.getValue().equals(str(rest, "id")) || score(keyword, str(item, "name")) < 70) continue;
                    SearchItem s = new SearchItem();
                    s.setName(str(item, "name"));
                    s.setImageUrl(str(item, "image_url"));
                    Meta meta = new Meta();
                    meta.setId(Long.parseLong(e.getKey()));
                    meta.setRestaurantId(Long.parseLong(e.getValue()));
                    meta.setMenuIdList(new ArrayList<Long>());
                    meta.setGroupIdList(new ArrayList<Long>());
                    for (String[] place : itemPlaces.get(e.getKey())) {
                        meta.getMenuIdList().add(Long.parseLong(place[0]));
                        meta.getGroupIdList().add(Long.parseLong(place[1]));
                    }
                    s.setMeta(meta);
                    s.setRestaurant(searchRestaurant(rest, lat, lon));
                    result.getItems().add(s);
                }
            }
            result.setRestaurants(page(result.getRestaurants(), offset, quantity));
            result.setItems(page(result.getItems(), offset, quantity));
            if (g.userId != null && !keyword.trim().isEmpty()) {
                List<UserSearch> history = accounts.get(g.userId).searches;
                history.removeIf(s -> s.getKeyword().equalsIgnoreCase(keyword.trim()));
                UserSearch search = new UserSearch();
                search.setKeyword(keyword.trim());
                history.add(search);
            }
            return result;
        });

        on("GET", "deliveries/restaurants/{}/areas", r -> {
            grant(r);
            JsonObject rest = restaurant(r.p(0));
            List<DeliveryArea> out = new ArrayList<>();
            for (JsonElement a : rest.getAsJsonArray("delivery_areas")) out.add(deliveryAreaModel(rest, a.getAsJsonObject()));
            return out;
        });
        on("GET", "deliveries/availabilities", r -> availability(r, "lat", "lon"));
        on("GET", "donations/campaigns", r -> {
            grant(r);
            double radius = r.q("radius") == null ? 25 : r.d("radius");
            List<Campaign> out = new ArrayList<>();
            for (JsonElement c : data.getAsJsonArray("campaigns")) {
                JsonObject o = c.getAsJsonObject();
                boolean near = r.q("lat") == null || miles(r.d("lat"), r.d("lon"), o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble())
                        <= radius + o.get("radius").getAsDouble();
                if (near && !o.get("is_disabled").getAsBoolean()) out.add(gson.fromJson(o, Campaign.class));
            }
            return out;
        });
    }

    void routeMonolith() {
        on("GET", "versions", r -> gson.fromJson(data.get("version"), Version.class));
        on("GET", "delivery-availabilities", r -> availability(r, "latitude", "longitude"));
        on("GET", "restaurant-and-menu-item-searches", r -> {
            grant(r);
            List<String> keywords = r.query.containsKey("keywords[]") ? r.query.get("keywords[]") : new ArrayList<String>();
            double lat = r.d("latitude"), lon = r.d("longitude");
            List<com.alvero.model.usermodels.SearchRestaurant> found = new ArrayList<>();
            for (JsonObject rest : near(lat, lon, r.d("radius"))) {
                int best = keywords.isEmpty() ? 100 : 0;
                for (String k : keywords) best = Math.max(best, score(k, str(rest, "name") + " " + str(rest, "cuisine_type")));
                if (best < 70) continue;
                com.alvero.model.usermodels.SearchRestaurant s = new com.alvero.model.usermodels.SearchRestaurant();
                s.setId(str(rest, "id"));
                s.setName(str(rest, "name"));
                s.setLatitude(lat(rest));
                s.setLongitude(lon(rest));
                s.setPhone(str(rest, "phone"));
                s.setCoverUrl(str(rest, "cover_url"));
                s.setLogoUrl(str(rest, "logo_url"));
                s.setLastUpdatedDate(rest.get("last_updated_date").getAsLong());
                s.setIsDisabled(rest.get("is_disabled").getAsBoolean() ? 1 : 0);
                s.setSupportedOrderMethods(rest.get("supported_order_methods").getAsInt());
                found.add(s);
            }
            int start = r.q("start") == null ? 0 : Integer.parseInt(r.q("start"));
            com.alvero.model.usermodels.SearchResult result = new com.alvero.model.usermodels.SearchResult();
            result.setRestaurants(page(found, start, r.q("quantity") == null ? 50 : Integer.parseInt(r.q("quantity"))));
            return Collections.singletonList(result);
        });
    }

    static <T> List<T> page(List<T> list, int offset, int quantity) {
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + Math.max(quantity, 0), list.size())));
    }

    // ---------------------------------------------------------------------------------------------
    // The older "v2" API (WTRAPIv2Service, read by WTRJSONResponseParser)
    // ---------------------------------------------------------------------------------------------

    /** A copy of a data object without the keys the server keeps to itself. */
    static JsonObject wire(JsonObject o, String... drop) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            boolean keep = true;
            for (String d : drop) keep &= !d.equals(e.getKey());
            if (keep) out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    static JsonObject wireRestaurant(JsonObject r) {
        return wire(r, "menus", "options", "delivery_areas", "paused", "color");
    }

    JsonObject wireItem(JsonObject item) {
        JsonObject out = wire(item, "option_ids");
        out.addProperty("last_updated_date", restaurant(itemRestaurant.get(str(item, "id"))).get("last_updated_date").getAsLong());
        return out;
    }

    /** An option with its option items, each with its suboptions (one level deep, as the parser reads). */
    JsonObject wireOption(JsonObject option, boolean withSuboptions) {
        JsonObject out = wire(option, "modifier_items");
        JsonArray list = new JsonArray();
        for (JsonElement oi : option.getAsJsonArray("modifier_items")) {
            JsonObject item = wire(oi.getAsJsonObject(), "suboption_ids");
            JsonArray subs = new JsonArray();
            if (withSuboptions) for (JsonElement id : oi.getAsJsonObject().getAsJsonArray("suboption_ids")) subs.add(wireOption(options.get(id.getAsString()), false));
            item.add("modifiers", subs);
            list.add(item);
        }
        out.add("modifier_items", list);
        return out;
    }

    static JsonArray stringList(JsonObject body, String key) {
        return body != null && body.has(key) ? body.getAsJsonArray(key) : new JsonArray();
    }

    void routeV2() {
        on("GET", "restaurants", r -> {
            JsonArray out = new JsonArray();
            if (r.q("latitude") != null) {
                for (JsonObject rest : near(r.d("latitude"), r.d("longitude"), r.d("radius"))) out.add(wireRestaurant(rest));
                return out;
            }
            List<String> wanted = r.query.containsKey("id[]") ? r.query.get("id[]") : new ArrayList<String>();
            int start = r.q("start") == null ? 0 : Integer.parseInt(r.q("start"));
            int quantity = r.q("quantity") == null ? wanted.size() : Integer.parseInt(r.q("quantity"));
            for (String id : page(wanted, start, quantity)) if (restaurants.containsKey(id)) out.add(wireRestaurant(restaurants.get(id)));
            return out;
        });
        on("GET", "restaurants/{}", r -> wireRestaurant(restaurant(r.p(0))));
        on("GET", "restaurants/{}/menus", r -> {
            JsonObject rest = restaurant(r.p(0));
            JsonElement updated = rest.get("last_updated_date");
            JsonArray out = new JsonArray();
            for (JsonElement m : rest.getAsJsonArray("menus")) {
                JsonObject menu = new JsonObject();
                menu.add("id", m.getAsJsonObject().get("id"));
                menu.add("last_updated_date", updated);
                JsonArray groupList = new JsonArray();
                for (JsonElement g : m.getAsJsonObject().getAsJsonArray("groups")) {
                    JsonObject group = new JsonObject();
                    group.add("id", g.getAsJsonObject().get("id"));
                    group.add("last_updated_date", updated);
                    JsonArray itemList = new JsonArray();
                    for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                        JsonObject item = new JsonObject();
                        item.add("id", i.getAsJsonObject().get("id"));
                        item.add("last_updated_date", updated);
                        itemList.add(item);
                    }
                    group.add("items", itemList);
                    groupList.add(group);
                }
                menu.add("groups", groupList);
                out.add(menu);
            }
            return out;
        });
        on("POST", "resources", r -> {
            JsonObject body = r.body == null || r.body.trim().isEmpty() ? null : new JsonParser().parse(r.body).getAsJsonObject();
            JsonObject out = new JsonObject();
            JsonArray menuList = new JsonArray(), groupList = new JsonArray(), itemList = new JsonArray();
            for (JsonElement id : stringList(body, "menu_id_list")) {
                JsonObject m = menus.get(id.getAsString());
                if (m != null) menuList.add(wire(m, "groups"));
            }
            for (JsonElement id : stringList(body, "menu_group_id_list")) {
                JsonObject g = groups.get(id.getAsString());
                if (g != null) groupList.add(wire(g, "items"));
            }
            for (JsonElement id : stringList(body, "menu_item_id_list")) {
                JsonObject i = items.get(id.getAsString());
                if (i != null) itemList.add(wireItem(i));
            }
            out.add("menu_list", menuList);
            out.add("menu_group_list", groupList);
            out.add("menu_item_list", itemList);
            return out;
        });
        on("GET", "menu-items/{}/options", r -> {
            JsonObject item = items.get(r.p(0));
            if (item == null) throw new Fail(404, "This item could not be found.");
            JsonArray out = new JsonArray();
            for (JsonElement id : item.getAsJsonArray("option_ids")) out.add(wireOption(options.get(id.getAsString()), true));
            return out;
        });
        on("GET", "promo-codes/validations", r -> {
            JsonObject rest = restaurant(r.q("restaurant_id"));
            BigDecimal discount = discount(r.q("promo_code"), new BigDecimal(r.q("subtotal")), new BigDecimal(r.q("delivery_fee")), rest);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.addProperty("discount", discount.doubleValue());
            return out;
        });
    }

    /** The discount of a promo code on an order, or a Fail with the reason it does not apply. */
    BigDecimal discount(String code, BigDecimal subtotal, BigDecimal deliveryFee, JsonObject restaurant) {
        for (JsonElement e : data.getAsJsonArray("promo_codes")) {
            JsonObject p = e.getAsJsonObject();
            if (code == null || !str(p, "code").equalsIgnoreCase(code.trim())) continue;
            BigDecimal minimum = p.get("minimum_subtotal").getAsBigDecimal();
            if (subtotal.compareTo(minimum) < 0) {
                throw new Fail(400, "This promo code needs a subtotal of at least $" + minimum.setScale(2, RoundingMode.HALF_UP) + ".");
            }
            BigDecimal amount = p.get("amount").getAsBigDecimal();
            switch (str(p, "type")) {
                case "percent":
                    return subtotal.multiply(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                case "delivery_fee":
                    if (deliveryFee.signum() == 0) throw new Fail(400, "This promo code is only for delivery orders.");
                    return deliveryFee.setScale(2, RoundingMode.HALF_UP);
                default:
                    return amount.min(subtotal).setScale(2, RoundingMode.HALF_UP);
            }
        }
        throw new Fail(400, "This promo code is not valid.");
    }
}
