/*
 * Stand-in for the app's backend: the print service's server behind R.string.baseUrl + R.string.apiVersion
 * (http://127.0.0.1:<port>/api/v1/), the one that keeps accounts and commands the self-service printers.
 * That server is not available here, so this is a small plain in-memory HTTP server (JDK com.sun.net.httpserver
 * + Gson) that answers the endpoints of framework/api/ApiClient.java the app's jobs call, computing its answers
 * from the requests: accounts, sessions (access token / token / refresh token), OTPs, terms and consents.
 * Payment gateways are billing and answer "unpaid" unless a test calls setGatewaysPaid(true).
 *
 * Started in-process by the tests (start(port) / stop()) and by the launcher; main() starts it on the port of
 * system property backend.port (default 18080). Adding an endpoint: one on(method, path, handler) line in
 * routes(), where path is below /api/v1/ and may hold {name} segments (read with r.pathParam("name")).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStandIn {

    // Seeded accounts tests can sign in with.
    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "password123";
    public static final String DEMO_NAME = "Demo User";
    public static final String DEMO_PHONE = "+66812345678";
    public static final String DEMO_INVITE_CODE = "DEMO01";
    public static final float DEMO_CREDIT = 50f;
    public static final float DEMO_WALLET_CREDIT = 100f;
    public static final float DEMO_POINT = 120f;

    public static final String UNVERIFIED_EMAIL = "new@example.com";
    public static final String UNVERIFIED_PASSWORD = "password123";
    public static final String UNVERIFIED_NAME = "New User";

    public static final int INVITE_CREDIT = 10;
    /** Invites that still earn credit; the app's invite screen stops at this many. */
    public static final int INVITE_LIMIT = 10;

    // Current terms and consent; the seeded verified account has accepted both.
    public static final int TERMS_VERSION = 2;
    public static final String TERMS_TH = "<b>ข้อกำหนดการใช้บริการ</b> ฉบับที่ 2: ผู้ใช้ต้องชำระค่าพิมพ์ก่อนสั่งพิมพ์เอกสาร";
    public static final String TERMS_EN = "<b>Terms of service</b> version 2: users pay for a print job before it is sent to the printer.";
    public static final int CONSENT_VERSION = 1;
    public static final String CONSENT_TH = "<b>ความยินยอม</b> ฉบับที่ 1: ยินยอมให้เก็บข้อมูลการพิมพ์เพื่อปรับปรุงบริการ";
    public static final String CONSENT_EN = "<b>Consent</b> version 1: I agree that my print history is kept to improve the service.";

    static final Gson GSON = new Gson();
    private static final String PREFIX = "/api/v1/";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Billing switch: payment gateways answer unpaid unless a test sets this. */
    private static volatile boolean gatewaysPaid = false;

    public static void setGatewaysPaid(boolean paid) {
        gatewaysPaid = paid;
    }

    static boolean gatewaysPaid() {
        return gatewaysPaid;
    }

    /** A refused request: answered with this status and a body {"message": ...} (the app's Status). */
    public static class Refusal extends Exception {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public interface Handler {
        Object handle(Request r) throws Refusal;
    }

    static class Session {
        final Account account;
        String accessToken;
        final String token;
        final String refreshToken;

        Session(Account account) {
            this.account = account;
            this.accessToken = newToken("at");
            this.token = newToken("tk");
            this.refreshToken = newToken("rt");
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.handler = handler;
        }

        boolean matches(Request r) {
            String[] parts = r.path.split("/");
            if (!method.equals(r.method) || parts.length != segments.length) {
                return false;
            }
            Map<String, String> captured = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    captured.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            r.pathParams.putAll(captured);
            return true;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private String lastOtp;
    private int nextId = 1;

    private BackendStandIn(int port) throws IOException {
        seed();
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("backend.port", "18080"));
        BackendStandIn backend = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + PREFIX);
    }

    // ---------------------------------------------------------------- routes

    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void routes() {
        PrinterRoutes.register(this);
        AccountRoutes.register(this);
        WalletRoutes.register(this);
        PrintTaskRoutes.register(this);
        PrintingRoutes.register(this);
        FrameRoutes.register(this);
        DocumentRoutes.register(this);
        HomeRoutes.register(this);
        on("GET", "me", r -> r.user().toJson());
        on("POST", "guest/signup", this::signUp);
        on("POST", "guest/login", this::login);
        on("POST", "guest/password", this::forgotPassword);
        on("POST", "me/logout", r -> {
            sessions.remove(r.session());
            return status("Signed out");
        });
        on("POST", "guest/refreshToken", r -> renew(r.jsonString("refreshToken"), false));
        on("POST", "guest/exchangeToken", r -> renew(r.jsonString("token"), true));
        on("GET", "me/verify", this::requestOtp);
        on("POST", "me/verify", this::verifyOtp);
        on("GET", "terms", r -> document(TERMS_VERSION, TERMS_TH, TERMS_EN));
        on("GET", "consents", r -> document(CONSENT_VERSION, CONSENT_TH, CONSENT_EN));
        on("POST", "me/terms", r -> {
            Account a = r.user();
            a.termsVersion = r.intParam("setVersion", 0);
            return touched(a, "Terms accepted");
        });
        on("POST", "me/consents", r -> {
            Account a = r.user();
            a.consentVersion = r.intParam("setVersion", 0);
            return touched(a, a.consentVersion == -1 ? "Consent declined" : "Consent accepted");
        });
    }

    // ---------------------------------------------------------------- sign-in

    private Object signUp(Request r) throws Refusal {
        String email = r.required("email").trim();
        String password = r.required("password");
        if (account(email) != null) {
            throw new Refusal(409, "This email is already registered");
        }
        Account a = newAccount(email, password, r.param("displayName"));
        a.birthDate = r.param("birthDate");
        a.gender = r.intParam("gender", 2);
        return signIn(new Session(a));
    }

    private Object login(Request r) throws Refusal {
        String type = r.param("type");
        if (!"email".equals(type)) {
            throw new Refusal(400, "Sign-in type " + type + " is not available");
        }
        Account a = account(r.required("email").trim());
        if (a == null || !a.password.equals(r.required("password"))) {
            throw new Refusal(400, "Incorrect email or password");
        }
        return signIn(new Session(a));
    }

    private Object forgotPassword(Request r) throws Refusal {
        Account a = account(r.required("email").trim());
        if (a == null) {
            throw new Refusal(404, "No account uses this email");
        }
        return status("Password reset instructions were sent to " + a.email);
    }

    /** New access token for the session holding this refresh token (or token, for an exchange); else 401. */
    private Object renew(String value, boolean byToken) throws Refusal {
        for (Session s : sessions) {
            if (value != null && value.equals(byToken ? s.token : s.refreshToken)) {
                s.accessToken = newToken("at");
                return signInJson(s);
            }
        }
        throw new Refusal(401, "Unknown or expired token");
    }

    private Object signIn(Session session) {
        sessions.add(session);
        return signInJson(session);
    }

    private static JsonObject signInJson(Session s) {
        JsonObject json = new JsonObject();
        json.add("user", s.account.toJson());
        json.addProperty("accessToken", s.accessToken);
        json.addProperty("token", s.token);
        json.addProperty("refreshToken", s.refreshToken);
        json.addProperty("awsAccessKeyId", "STANDINACCESSKEY");
        json.addProperty("awsSecretAccessKey", "stand-in-secret-key");
        json.addProperty("omisePublicKey", "pkey_test_standin");
        return json;
    }

    Session sessionForAccessToken(String accessToken) {
        if (accessToken == null) {
            return null;
        }
        for (Session s : sessions) {
            if (accessToken.equals(s.accessToken)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- phone verification

    private Object requestOtp(Request r) throws Refusal {
        Account a = r.user();
        String phoneNumber = r.required("phoneNumber").trim();
        if (!phoneNumber.matches("\\+66\\d{8,9}")) {
            throw new Refusal(400, "Please enter a Thai phone number (+66...)");
        }
        a.otp = String.format("%05d", RANDOM.nextInt(100000));
        a.otpPhoneNumber = phoneNumber;
        lastOtp = a.otp;
        System.out.println("[backend stand-in] OTP for " + phoneNumber + " (" + a.email + "): " + a.otp);
        return status("OTP sent to " + phoneNumber);
    }

    private Object verifyOtp(Request r) throws Refusal {
        Account a = r.user();
        if (a.otp == null) {
            throw new Refusal(400, "Please request an OTP first");
        }
        if (!a.otp.equals(r.param("otp"))) {
            throw new Refusal(400, "The OTP is incorrect");
        }
        String inviteCode = r.param("inviteCode");
        Account inviter = null;
        if (inviteCode != null && !inviteCode.isBlank()) {
            for (Account other : accounts.values()) {
                if (other != a && inviteCode.trim().equalsIgnoreCase(other.inviteCode)) {
                    inviter = other;
                }
            }
            if (inviter == null) {
                throw new Refusal(400, "The invite code is incorrect");
            }
        }
        a.verified = true;
        a.phoneNumber = a.otpPhoneNumber;
        a.otp = null;
        a.otpPhoneNumber = null;
        if (inviter != null) {
            inviter.inviteCount++;
            if (inviter.inviteCount <= INVITE_LIMIT) {
                inviter.credit += inviter.inviteCredit;
                AccountRoutes.addCreditHistory(inviter, AccountRoutes.CREDIT_TYPE_INVITE, a.displayName, inviter.inviteCredit);
            }
            inviter.updatedAt = new Date();
        }
        return touched(a, "Phone number verified");
    }

    // ---------------------------------------------------------------- state

    private void seed() {
        Account demo = newAccount(DEMO_EMAIL, DEMO_PASSWORD, DEMO_NAME);
        demo.verified = true;
        demo.phoneNumber = DEMO_PHONE;
        demo.inviteCode = DEMO_INVITE_CODE;
        demo.credit = DEMO_CREDIT;
        demo.walletCredit = DEMO_WALLET_CREDIT;
        demo.point = DEMO_POINT;
        demo.birthDate = "1990-01-15";
        demo.gender = 1;
        demo.termsVersion = TERMS_VERSION;
        demo.consentVersion = CONSENT_VERSION;
        newAccount(UNVERIFIED_EMAIL, UNVERIFIED_PASSWORD, UNVERIFIED_NAME);
    }

    private Account newAccount(String email, String password, String displayName) {
        Account a = new Account();
        a.id = "u" + (nextId++);
        a.email = email;
        a.password = password;
        a.displayName = displayName;
        a.inviteCode = newInviteCode();
        a.createdAt = new Date();
        a.updatedAt = a.createdAt;
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    private String newInviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(letters.charAt(RANDOM.nextInt(letters.length())));
            }
            boolean taken = false;
            for (Account a : accounts.values()) {
                taken |= code.toString().equals(a.inviteCode);
            }
            if (!taken) {
                return code.toString();
            }
        }
    }

    private static String newToken(String kind) {
        return kind + "-" + UUID.randomUUID();
    }

    static JsonElement genderJson(int gender) {
        return GSON.toJsonTree(gender);
    }

    /** {"message": message}, the answer of a request that only reports what it did. */
    static JsonObject status(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    private static JsonObject touched(Account a, String message) {
        a.updatedAt = new Date();
        return status(message);
    }

    private static JsonObject document(int version, String contentTH, String contentEN) {
        JsonObject json = new JsonObject();
        json.addProperty("version", version);
        json.addProperty("contentTH", contentTH);
        json.addProperty("contentEN", contentEN);
        return json;
    }

    // ---------------------------------------------------------------- test hooks

    /** The account with this email (case-insensitive), or null. */
    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** The OTP most recently issued by "GET me/verify" (also printed to stdout), or null. */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    /** Makes every current access token unknown; refresh tokens and tokens keep working. */
    public synchronized void expireAccessTokens() {
        for (Session s : sessions) {
            s.accessToken = null;
        }
    }

    /** Ends every session of this account, as if it signed out everywhere. */
    public synchronized void signOutEverywhere(String email) {
        Account a = account(email);
        for (Iterator<Session> it = sessions.iterator(); it.hasNext(); ) {
            if (it.next().account == a) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        int code;
        Object answer;
        try {
            String raw = exchange.getRequestURI().getRawPath();
            if (!raw.startsWith(PREFIX)) {
                throw new Refusal(404, "Not found: " + raw);
            }
            String path = raw.substring(PREFIX.length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Request request = new Request(this, exchange, path);
            synchronized (this) {
                answer = dispatch(request);
            }
            code = 200;
        } catch (Refusal refusal) {
            code = refusal.status;
            answer = status(refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = status("Server error: " + e);
        }
        // A byte[] answer (an uploaded picture) is sent as it is.
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : (answer instanceof JsonElement ? answer.toString() : GSON.toJson(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Request request) throws Refusal {
        if (request.path.equals("me") || request.path.startsWith("me/")) {
            request.user();
        }
        for (Route route : routes) {
            if (route.matches(request)) {
                return route.handler.handle(request);
            }
        }
        throw new Refusal(404, "No endpoint " + request.method + " " + request.path);
    }
}
