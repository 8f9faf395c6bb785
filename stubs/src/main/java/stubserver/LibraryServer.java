/*
 * Stands in for the library's servers on one HTTPS port (paths: tools/PORTS.md): the bridge API
 * (OAuth 1.0a tokens, login, logout, register, password reset, token validation, dialogs, dialog
 * search, activities, vocabulary quizzes, courses, classes, goals, content access, account info and native language,
 * in-app purchase receipts and the store key; "bridge-open/" serves the unsigned open variants),
 * the report card API (progress and events), the post office (contact information), the speech
 * recognizer and the SQS queue. State lives in memory, seeded from stubs/data/library.json; every
 * answer is computed from the request and that state.
 * Paths are matched by their words (e.g. ".../login", ".../dialogs/{id}"), so the path strings the
 * library's resources name (oauth_login, dialog_api, ...) only need to say what they ask for.
 */
package stubserver;

import com.galteren.android.core.util.CipherUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes every request under one lock, first by its first path segment and then by regular
 * expressions over the lower-cased rest, so the order of the checks decides which handler answers.
 * Handlers throw HttpError to answer with a status. Tokens, accounts, receipts and progress live
 * in maps that login, receipt and event posts fill, and that the account, content-access and
 * report card calls read.
 */
final class LibraryServer implements MiniHttpServer.Handler {

    private static final int[] PREMIUM_ROLES = {2, 13, 20, 21, 28};

    private final LibraryContent content;
    private final FileServer files;
    private final Map<String, String> consumers = new HashMap<String, String>();
    private final Map<Long, JsonObject> accounts = new LinkedHashMap<Long, JsonObject>();
    private final JsonObject store;

    private final Map<String, String> requestTokens = new HashMap<String, String>();
    private final Map<String, Long> verifiers = new HashMap<String, Long>();
    private final Map<String, String> accessSecrets = new HashMap<String, String>();
    private final Map<String, Long> accessAccounts = new HashMap<String, Long>();
    private final Map<String, Long> identities = new HashMap<String, Long>();
    private final Map<String, Integer> resets = new HashMap<String, Integer>();
    private final Map<Long, JsonObject> contacts = new LinkedHashMap<Long, JsonObject>();
    /** Purchases a test set: purchase token or order id to sku. */
    private final Map<String, String> paid = new HashMap<String, String>();
    /** Validated receipts per account. */
    private final Map<Long, List<JsonObject>> receipts = new HashMap<Long, List<JsonObject>>();
    private final Map<Long, Map<Long, Progress>> progress = new HashMap<Long, Map<Long, Progress>>();
    private final Map<Long, Integer> events = new HashMap<Long, Integer>();
    private final List<String> speakResults = new ArrayList<String>();
    private int counter = 1;
    private int anonymous;

    /** What an account has done in one dialog, from the events it posted. */
    static final class Progress {
        final Set<Long> watched = new LinkedHashSet<Long>();
        final Map<Long, Set<String>> learned = new LinkedHashMap<Long, Set<String>>();
        final Map<Long, JsonObject> spoken = new LinkedHashMap<Long, JsonObject>();
        final Set<Integer> completed = new LinkedHashSet<Integer>();
        long last;
    }

    LibraryServer(JsonObject seed, FileServer files) {
        this.content = new LibraryContent(seed);
        this.files = files;
        for (JsonElement c : seed.getAsJsonArray("consumers")) {
            consumers.put(c.getAsJsonObject().get("key").getAsString(), c.getAsJsonObject().get("secret").getAsString());
        }
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            accounts.put(a.getAsJsonObject().get("accountID").getAsLong(), a.getAsJsonObject().deepCopy());
        }
        store = seed.getAsJsonObject("store");
    }

    // ---- used by StubServers -------------------------------------------------------------------

    synchronized void setPurchase(String tokenOrOrder, String sku) {
        paid.put(tokenOrOrder, sku);
    }

    synchronized void clearPurchases() {
        paid.clear();
    }

    synchronized long accountIdOf(String email) {
        JsonObject a = byEmail(email);
        return a == null ? -1 : a.get("accountID").getAsLong();
    }

    synchronized String passwordOf(String email) {
        JsonObject a = byEmail(email);
        return a == null ? null : a.get("password").getAsString();
    }

    synchronized int eventCount(long accountId) {
        Integer n = events.get(accountId);
        return n == null ? 0 : n;
    }

    synchronized List<String> speakResults() {
        return new ArrayList<String>(speakResults);
    }

    LibraryContent content() {
        return content;
    }

    // ---- routing -------------------------------------------------------------------------------

    @Override
    public void handle(MiniHttpServer.Exchange exchange) throws IOException {
        Call call = new Call(exchange, "");
        try {
            synchronized (this) {
                route(call);
            }
        } catch (HttpError e) {
            call.text(e.code, e.getMessage());
        } catch (RuntimeException e) {
            call.text(500, "Server Error: " + e);
        }
    }

    static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void route(Call call) throws IOException {
        String service = call.path.contains("/") ? call.path.substring(0, call.path.indexOf('/')) : call.path;
        String rest = call.path.substring(service.length()).replaceAll("^/", "");
        String r = rest.toLowerCase(Locale.ROOT);
        String m = call.method;
        Matcher id;
        if (service.equals("recognizer")) {
            recognize(call);
        } else if (service.equals("sqs")) {
            // Any request here gets a fresh MessageId and its body is dropped, whereas an SQS
            // queue keeps a sent message so that later receive calls can return it.
            call.json(200, message("MessageId", "sqs-" + (counter++)));
        } else if (service.equals("postoffice")) {
            contactInformation(call);
        } else if (service.equals("reportcard")) {
            if (r.matches(".*event.*") && m.equals("POST")) {
                postEvents(call);
            } else if (r.matches(".*dialog.*macro.*recent.*")) {
                recentDialogProgress(call);
            } else if (r.matches(".*dialog.*macro.*")) {
                dialogProgressMacro(call);
            } else if ((id = find(r, "dialog[a-z]*/(\\d+)/progress")) != null) {
                dialogProgress(call, Long.parseLong(id.group(1)));
            } else if (r.matches(".*assessment.*")) {
                assessment(call);
            } else if (r.matches(".*activit.*")) {
                activityProgressPerDialog(call);
            } else if (r.matches(".*course.*macro.*recent.*")) {
                recentCourseProgress(call);
            } else if (r.matches(".*course.*macro.*")) {
                courseProgressMacro(call);
            } else if ((id = find(r, "course[a-z]*/(\\d+)")) != null) {
                courseProgress(call, Long.parseLong(id.group(1)));
            } else if (r.matches(".*word.*state.*")) {
                wordState(call);
            } else {
                throw new HttpError(404, "No report card endpoint " + rest);
            }
        } else if (service.equals("bridge") || service.equals("bridge-open")) {
            bridge(call, r, m);
        } else {
            throw new HttpError(404, "Unknown service " + service);
        }
    }

    private void bridge(Call call, String r, String m) throws IOException {
        Matcher id;
        if (r.matches(".*request_?token.*")) {
            requestToken(call);
        } else if (r.matches(".*access_?token.*")) {
            accessToken(call);
        } else if (r.matches(".*(fb|facebook).*") && r.contains("login") || r.matches(".*fblogin.*")) {
            login(call, "facebook");
        } else if (r.matches(".*logout.*")) {
            logout(call);
        } else if (r.matches(".*login.*")) {
            login(call, call.param("email") != null ? "email" : "anonymous");
        } else if (r.matches(".*(reset|forgot).*") && r.contains("password") || r.matches(".*password.*reset.*")) {
            resetPassword(call);
        } else if (r.matches(".*validat.*")) {
            JsonObject a = account(call, true);
            call.json(200, message("accountID", a.get("accountID").getAsString()));
        } else if (r.matches(".*receipt.*")) {
            receipt(call);
        } else if (r.matches(".*(mobile_?key|purchase.*key|license).*")) {
            licenseKey(call);
        } else if (r.matches(".*(myenglish|content_?access).*")) {
            contentAccess(call);
        } else if (r.matches(".*goals?.*")) {
            call.json(200, content.goals, 3600);
        } else if ((id = find(r, "(\\d+)/class")) != null || r.matches(".*class.*")) {
            classes(call, id != null ? Long.parseLong(id.group(1)) : call.longParam("accountID", -1));
        } else if (r.matches("courses?")) {
            courseList(call);
        } else if (r.matches(".*course.*meta.*")) {
            coursesMetadata(call);
        } else if ((id = find(r, "courses?/(?:complete/)?(\\d+)")) != null || (id = find(r, "course.*complete/(\\d+)")) != null) {
            course(call, Long.parseLong(id.group(1)));
        } else if ((id = find(r, "dialogs?/(\\d+)")) != null) {
            dialog(call, Long.parseLong(id.group(1)));
        } else if ((id = find(r, "vocabquiz/(\\d+)")) != null) {
            vocabQuiz(call, Long.parseLong(id.group(1)));
        } else if (r.matches(".*dialogs?.*")) {
            searchDialogs(call);
        } else if (r.matches(".*activit.*")) {
            activities(call);
        } else if (r.matches(".*units?.*")) {
            units(call);
        } else if (r.matches(".*lines?.*")) {
            lines(call);
        } else if (r.matches(".*words?.*")) {
            words(call);
        } else if (r.contains("nativelanguage") || m.equals("PUT") && (id = find(r, "account.*?(\\d+)$")) != null) {
            id = find(r, "(\\d+)$");
            if (id == null) {
                throw new HttpError(404, "No account id in " + r);
            }
            nativeLanguage(call, Long.parseLong(id.group(1)));
        } else if ((id = find(r, "accounts?/?(\\d+)")) != null) {
            if (m.equals("PUT") || m.equals("POST") && call.param("nativeLanguage") != null && call.param("email") == null) {
                nativeLanguage(call, Long.parseLong(id.group(1)));
            } else {
                accountInfo(call, Long.parseLong(id.group(1)));
            }
        } else if (r.matches(".*accounts?.*") && m.equals("POST")) {
            register(call);
        } else {
            throw new HttpError(404, "No bridge endpoint " + r);
        }
    }

    private static Matcher find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m : null;
    }

    // ---- OAuth 1.0a ----------------------------------------------------------------------------

    /** The oauth_* values of the Authorization header (and of the parameters, for query signing). */
    private static Map<String, String> oauth(Call call) {
        Map<String, String> o = new HashMap<String, String>();
        String h = call.header("Authorization");
        if (h != null && h.trim().startsWith("OAuth")) {
            Matcher m = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"").matcher(h);
            while (m.find()) {
                o.put(m.group(1), Call.decode(m.group(2)));
            }
        }
        for (String k : call.params.keySet()) {
            if (k.startsWith("oauth_") && !o.containsKey(k)) {
                o.put(k, call.param(k));
            }
        }
        return o;
    }

    /**
     * Only checks that the consumer key is known. The oauth_signature, timestamp and nonce are
     * never checked, unlike an OAuth 1.0a provider, which verifies the signature with the consumer
     * and token secrets.
     */
    private void consumer(Map<String, String> o) {
        String key = o.get("oauth_consumer_key");
        if (key == null || !consumers.containsKey(key)) {
            throw new HttpError(401, "Invalid consumer key: " + key);
        }
    }

    private void requestToken(Call call) throws IOException {
        consumer(oauth(call));
        String token = "rt" + (counter++) + Long.toHexString(System.nanoTime());
        String secret = "rs" + Long.toHexString(System.nanoTime() ^ token.hashCode());
        requestTokens.put(token, secret);
        call.send(200, "application/x-www-form-urlencoded", ("oauth_token=" + token + "&oauth_token_secret=" + secret
                + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8), null);
    }

    private void accessToken(Call call) throws IOException {
        Map<String, String> o = oauth(call);
        consumer(o);
        String token = o.get("oauth_token");
        if (token == null || requestTokens.remove(token) == null) {
            throw new HttpError(401, "Invalid request token: " + token);
        }
        Long accountId = verifiers.remove(o.get("oauth_verifier"));
        if (accountId == null) {
            throw new HttpError(401, "Invalid verifier: " + o.get("oauth_verifier"));
        }
        String access = "at" + (counter++) + Long.toHexString(System.nanoTime());
        String secret = "as" + Long.toHexString(System.nanoTime() ^ access.hashCode());
        accessSecrets.put(access, secret);
        accessAccounts.put(access, accountId);
        call.send(200, "application/x-www-form-urlencoded",
                ("oauth_token=" + access + "&oauth_token_secret=" + secret).getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * The account of the request's access token. A request that names a token must name a live
     * one; with required, a request without a token is refused too.
     */
    private JsonObject account(Call call, boolean required) {
        Map<String, String> o = oauth(call);
        String token = o.get("oauth_token");
        if (token == null) {
            if (required) {
                throw new HttpError(401, "Missing oauth_token");
            }
            return null;
        }
        consumer(o);
        Long id = accessAccounts.get(token);
        if (id == null) {
            throw new HttpError(401, "IDENTITY_INVALIDACCESSTOKEN");
        }
        return accounts.get(id);
    }

    private boolean signed(Call call) {
        return oauth(call).containsKey("oauth_token");
    }

    // ---- login, logout, register, reset --------------------------------------------------------

    private void login(Call call, String kind) throws IOException {
        JsonObject a;
        if (kind.equals("email")) {
            a = byEmail(call.param("email"));
            if (a == null || !a.get("password").getAsString().equals(call.param("password"))) {
                throw new HttpError(404, "IDENTITY_EMAILPASSWORDINCORRECT");
            }
        } else if (kind.equals("facebook")) {
            String fb = call.param("facebookID");
            String fbToken = call.param("facebookAccessToken");
            a = null;
            for (JsonObject x : accounts.values()) {
                if (fb != null && x.has("facebookID") && x.get("facebookID").getAsString().equals(fb.trim())) {
                    a = x;
                }
            }
            if (a == null || fbToken == null || fbToken.trim().isEmpty()) {
                throw new HttpError(401, "Unable to verify identity with facebook");
            }
        } else {
            Long known = call.param("identityID") == null ? null : identities.get(call.param("identityID"));
            if (known == null && call.param("visitorID") != null) {
                known = identities.get(call.param("visitorID"));
            }
            if (known != null) {
                a = accounts.get(known);
            } else {
                a = new JsonObject();
                long accountId = 90001 + anonymous++;
                a.addProperty("accountID", accountId);
                a.addProperty("name", "Visitor " + accountId);
                a.addProperty("siteLanguage", or(call.param("siteLanguage"), "en"));
                a.addProperty("nativeLanguage", "zh");
                a.addProperty("isTeacher", false);
                a.addProperty("isStudent", false);
                a.addProperty("anonymous", true);
                a.addProperty("dateAdded", Recognizer.iso(new Date()));
                a.add("roleTypeIDs", new JsonArray());
                JsonArray partners = new JsonArray();
                partners.add(Integer.parseInt(or(call.param("partnerID"), "1").trim()));
                a.add("partnerIDs", partners);
                a.add("studentClassIDs", new JsonArray());
                accounts.put(accountId, a);
            }
        }
        long accountId = a.get("accountID").getAsLong();
        // An email or Facebook login has the account's own identity; an anonymous one keeps the
        // identity (and device visitor id) it came with, so the same device finds the same visitor.
        String identity = "identity-" + accountId;
        if (kind.equals("anonymous")) {
            if (call.param("identityID") != null) {
                identity = call.param("identityID");
            }
            identities.put(identity, accountId);
            if (call.param("visitorID") != null) {
                identities.put(call.param("visitorID"), accountId);
            }
        }
        String verifier = "v" + (counter++) + Long.toHexString(System.nanoTime());
        verifiers.put(verifier, accountId);
        JsonObject out = new JsonObject();
        out.addProperty("verifier", verifier);
        out.addProperty("arrivalID", "arrival-" + (counter++));
        out.addProperty("identityID", identity);
        out.addProperty("accountID", accountId);
        out.add("account", accountJson(a, null));
        call.json(200, out);
    }

    private void logout(Call call) throws IOException {
        account(call, true);
        String token = oauth(call).get("oauth_token");
        accessAccounts.remove(token);
        accessSecrets.remove(token);
        call.json(200, new JsonObject());
    }

    private void register(Call call) throws IOException {
        account(call, false);
        String email = call.param("email");
        String password = call.param("password");
        if (email == null || email.trim().isEmpty() || !email.contains("@") || password == null || password.isEmpty()) {
            throw new HttpError(400, "email and password are required");
        }
        if (byEmail(email) != null) {
            throw new HttpError(405, "Account with Email already exists");
        }
        long id = 70001 + accounts.size() + 100;
        while (accounts.containsKey(id)) {
            id++;
        }
        JsonObject a = new JsonObject();
        a.addProperty("accountID", id);
        a.addProperty("email", email.trim());
        a.addProperty("password", password);
        a.addProperty("name", or(call.param("name"), email.substring(0, email.indexOf('@'))));
        a.addProperty("nativeLanguage", or(call.param("nativeLanguage"), "zh"));
        a.addProperty("siteLanguage", or(call.param("siteLanguage"), "en"));
        a.addProperty("timezone", or(call.param("timezone"), "UTC"));
        a.addProperty("phone", or(call.param("phone"), ""));
        a.addProperty("isTeacher", "true".equalsIgnoreCase(call.param("isTeacher")));
        a.addProperty("isStudent", !"true".equalsIgnoreCase(call.param("isTeacher")));
        a.addProperty("dateAdded", Recognizer.iso(new Date()));
        JsonArray roles = new JsonArray();
        roles.add(1);
        a.add("roleTypeIDs", roles);
        JsonArray partners = new JsonArray();
        partners.add(Integer.parseInt(or(call.param("partnerID"), "1").trim()));
        a.add("partnerIDs", partners);
        a.add("studentClassIDs", new JsonArray());
        accounts.put(id, a);
        call.json(200, accountJson(a, null));
    }

    private void resetPassword(Call call) throws IOException {
        JsonObject a = byEmail(call.param("email"));
        if (a == null) {
            throw new HttpError(404, "No Account found for email " + call.param("email"));
        }
        String email = a.get("email").getAsString();
        resets.put(email, resets.containsKey(email) ? resets.get(email) + 1 : 1);
        call.json(200, message("email", email));
    }

    // ---- accounts ------------------------------------------------------------------------------

    private JsonObject byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject a : accounts.values()) {
            if (a.has("email") && a.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    /** Roles of the seed plus those of validated, unexpired purchases. */
    private JsonArray roles(JsonObject a) {
        JsonArray roles = a.getAsJsonArray("roleTypeIDs").deepCopy();
        List<JsonObject> r = receipts.get(a.get("accountID").getAsLong());
        if (r != null) {
            for (JsonObject p : r) {
                if (p.get("expiryTimeMillis").getAsLong() > System.currentTimeMillis()
                        && !roles.contains(p.get("roleTypeId"))) {
                    roles.add(p.get("roleTypeId"));
                }
            }
        }
        return roles;
    }

    private boolean premium(JsonObject a) {
        for (JsonElement r : roles(a)) {
            for (int p : PREMIUM_ROLES) {
                if (r.getAsInt() == p) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The account JSON, every field, or only those asked for (accountID always). */
    private JsonObject accountJson(JsonObject a, List<String> fields) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : a.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("anonymous")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        out.add("roleTypeIDs", roles(a));
        if (a.has("studentClassIDs")) {
            out.add("classIDs", a.get("studentClassIDs"));
        }
        List<JsonObject> r = receipts.get(a.get("accountID").getAsLong());
        if (r != null && !r.isEmpty()) {
            out.addProperty("dateSubscriptionExpiration",
                    Recognizer.iso(new Date(r.get(r.size() - 1).get("expiryTimeMillis").getAsLong())));
        }
        out.addProperty("hasStudents", a.has("hasStudents") && a.get("hasStudents").getAsBoolean());
        out.addProperty("lastVisitDate", Recognizer.iso(new Date()));
        if (fields != null && !fields.isEmpty()) {
            JsonObject some = new JsonObject();
            some.add("accountID", out.get("accountID"));
            for (String f : fields) {
                if (out.has(f)) {
                    some.add(f, out.get(f));
                }
            }
            return some;
        }
        return out;
    }

    private void accountInfo(Call call, long accountId) throws IOException {
        JsonObject me = account(call, true);
        JsonObject a = accounts.get(accountId);
        if (a == null) {
            throw new HttpError(404, "No account " + accountId);
        }
        if (me.get("accountID").getAsLong() != accountId) {
            throw new HttpError(403, "Not your account");
        }
        call.json(200, accountJson(a, call.params("fields")));
    }

    private void nativeLanguage(Call call, long accountId) throws IOException {
        JsonObject me = account(call, true);
        if (me.get("accountID").getAsLong() != accountId) {
            throw new HttpError(403, "Not your account");
        }
        String lang = call.param("nativeLanguage");
        if (lang == null || lang.trim().isEmpty()) {
            throw new HttpError(400, "nativeLanguage is required");
        }
        me.addProperty("nativeLanguage", lang.trim());
        call.json(200, message("nativeLanguage", lang.trim()));
    }

    private void classes(Call call, long accountId) throws IOException {
        JsonObject me = account(call, true);
        long id = accountId > 0 ? accountId : me.get("accountID").getAsLong();
        JsonObject a = accounts.get(id);
        if (a == null) {
            throw new HttpError(404, "No account " + id);
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : content.classes.values()) {
            boolean teaches = c.get("teacherID").getAsLong() == id;
            if (teaches || a.has("studentClassIDs") && a.getAsJsonArray("studentClassIDs").contains(c.get("classID"))) {
                out.add(c);
            }
        }
        call.json(200, out, 3600);
    }

    // ---- content -------------------------------------------------------------------------------

    private LibraryContent.Dialog dialogOr404(long id) {
        LibraryContent.Dialog d = content.dialogs.get(id);
        if (d == null) {
            throw new HttpError(404, "No dialog " + id);
        }
        return d;
    }

    private void dialog(Call call, long id) throws IOException {
        account(call, false);
        LibraryContent.Dialog d = dialogOr404(id);
        call.json(200, "false".equalsIgnoreCase(call.param("complete")) ? content.dialogMetadata(d) : content.dialogComplete(d), 86400);
    }

    /** A dialog's vocabulary quiz by its activity id; a courseID, if given, changes nothing. */
    private void vocabQuiz(Call call, long activityId) throws IOException {
        account(call, false);
        LibraryContent.Dialog d = content.dialogs.get(activityId / 10);
        if (d == null || !d.seed.has("vocabQuiz") || activityId != LibraryContent.activityId(d.id, LibraryContent.QUIZ)) {
            throw new HttpError(404, "No vocabulary quiz " + activityId);
        }
        call.json(200, content.vocabQuiz(d), 86400);
    }

    private void activities(Call call) throws IOException {
        account(call, false);
        JsonArray out = new JsonArray();
        if (call.param("unitId") != null || call.param("unitID") != null) {
            long unit = call.longParam("unitId", call.longParam("unitID", -1));
            for (JsonObject c : content.courses.values()) {
                for (JsonElement u : content.courseComplete(c).getAsJsonArray("courseUnits")) {
                    if (u.getAsJsonObject().get("unitID").getAsLong() == unit) {
                        out.addAll(u.getAsJsonObject().getAsJsonArray("activities"));
                    }
                }
            }
            call.json(200, out, 86400);
            return;
        }
        List<String> ids = call.params("dialogIDs");
        if (ids.isEmpty()) {
            ids = call.params("dialogID");
        }
        for (String s : ids) {
            for (JsonElement a : content.activities(dialogOr404(Long.parseLong(s)), true)) {
                out.add(a);
            }
        }
        call.json(200, out, 86400);
    }

    private void lines(Call call) throws IOException {
        account(call, false);
        JsonArray out = new JsonArray();
        for (LibraryContent.Line l : dialogOr404(call.longParam("dialogID", -1)).lines) {
            out.add(content.lineJson(l));
        }
        call.json(200, out, 86400);
    }

    private void words(Call call) throws IOException {
        account(call, false);
        LibraryContent.Line l = content.lines.get(call.longParam("dialogLineID", -1));
        if (l == null) {
            throw new HttpError(404, "No line " + call.param("dialogLineID"));
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < l.words.size(); i++) {
            out.add(content.wordJson(l, i));
        }
        call.json(200, out, 86400);
    }

    private void units(Call call) throws IOException {
        account(call, false);
        JsonObject c = content.courses.get(call.longParam("courseID", -1));
        if (c == null) {
            throw new HttpError(404, "No course " + call.param("courseID"));
        }
        call.json(200, content.courseComplete(c).getAsJsonArray("courseUnits"), 86400);
    }

    /**
     * Dialog search: filtered by goal and difficulty, sorted, paged and cut to the asked fields.
     * Unsigned (open) requests get the body encrypted with CipherUtil, as the library decrypts it.
     */
    private void searchDialogs(Call call) throws IOException {
        JsonObject me = account(call, false);
        long goal = call.longParam("goalID", -1);
        List<String> difficulties = call.params("difficulty");
        if (difficulties.isEmpty()) {
            difficulties = call.params("difficultyLevel");
        }
        List<LibraryContent.Dialog> found = new ArrayList<LibraryContent.Dialog>();
        List<String> exclude = call.params("excludeCompletedActivityTypeIDs");
        List<String> only = call.params("dialogIDs");
        for (LibraryContent.Dialog d : content.dialogs.values()) {
            if (!only.isEmpty() && !only.contains(String.valueOf(d.id))) {
                continue;
            }
            if (goal > 0 && d.seed.get("goalID").getAsLong() != goal) {
                continue;
            }
            if (!difficulties.isEmpty() && !difficulties.contains(d.seed.get("difficulty").getAsString())) {
                continue;
            }
            if (me != null && !exclude.isEmpty() && completedAll(me, d, exclude)) {
                continue;
            }
            found.add(d);
        }
        final String sortBy = or(call.param("sortBy"), "");
        Collections.sort(found, new Comparator<LibraryContent.Dialog>() {
            @Override
            public int compare(LibraryContent.Dialog a, LibraryContent.Dialog b) {
                String s = sortBy.toLowerCase(Locale.ROOT);
                if (s.contains("popular") || s.contains("view")) {
                    String k = s.contains("month") ? "viewCountsMonthly" : "viewCountsTotal";
                    return Long.compare(b.seed.get(k).getAsLong(), a.seed.get(k).getAsLong());
                }
                if (s.contains("title")) {
                    return a.seed.get("title").getAsString().compareTo(b.seed.get("title").getAsString());
                }
                if (s.contains("difficulty")) {
                    return Long.compare(a.seed.get("difficulty").getAsLong(), b.seed.get("difficulty").getAsLong());
                }
                return b.seed.get("dateFirstPublished").getAsString().compareTo(a.seed.get("dateFirstPublished").getAsString());
            }
        });
        int page = (int) call.longParam("page", 0);
        int size = (int) call.longParam("pageSize", only.isEmpty() ? 20 : only.size());
        List<String> fields = call.params("fields");
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            JsonObject full = content.dialogMetadata(found.get(i));
            JsonObject j = new JsonObject();
            j.add("dialogID", full.get("dialogID"));
            for (Map.Entry<String, JsonElement> e : full.entrySet()) {
                if (fields.isEmpty() || fields.contains(e.getKey())) {
                    j.add(e.getKey(), e.getValue());
                }
            }
            out.add(j);
        }
        String body = Call.GSON.toJson(out);
        if (!signed(call)) {
            body = encrypt(body);
        }
        call.send(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), "public, max-age=3600");
    }

    private boolean completedAll(JsonObject account, LibraryContent.Dialog d, List<String> types) {
        Progress p = progressOf(account.get("accountID").getAsLong(), d.id, false);
        if (p == null) {
            return false;
        }
        for (String t : types) {
            if (activityProgress(d, p, Integer.parseInt(t)) < 1.0) {
                return false;
            }
        }
        return true;
    }

    private void coursesMetadata(Call call) throws IOException {
        account(call, false);
        List<String> ids = call.params("courseIDs");
        long difficulty = call.longParam("difficulty", -1);
        JsonArray out = new JsonArray();
        for (JsonObject c : content.courses.values()) {
            if (!ids.isEmpty() && !ids.contains(c.get("courseID").getAsString())) {
                continue;
            }
            if (difficulty > 0 && c.get("difficulty").getAsLong() != difficulty) {
                continue;
            }
            JsonObject meta = content.courseMetadata(c);
            meta.addProperty("language", or(call.param("siteLanguage"), "en"));
            out.add(meta);
        }
        call.json(200, out, 86400);
    }

    /** Old course list: metadata of the courses of the account's classes (all, unsigned). */
    private void courseList(Call call) throws IOException {
        JsonObject me = account(call, false);
        Set<Long> ids = new LinkedHashSet<Long>();
        for (JsonObject c : content.classes.values()) {
            long classId = call.longParam("classID", -1);
            boolean mine = me != null && (me.getAsJsonArray("studentClassIDs").contains(c.get("classID"))
                    || c.get("teacherID").getAsLong() == me.get("accountID").getAsLong());
            if (classId == c.get("classID").getAsLong() || classId < 0 && (me == null || mine)) {
                for (JsonElement id : c.getAsJsonArray("courseIDs")) {
                    ids.add(id.getAsLong());
                }
            }
        }
        if (me == null && call.param("classID") == null) {
            ids.addAll(content.courses.keySet());
        }
        JsonArray out = new JsonArray();
        for (Long id : ids) {
            out.add(content.courseMetadata(content.courses.get(id)));
        }
        call.json(200, out, 3600);
    }

    private void course(Call call, long id) throws IOException {
        account(call, false);
        JsonObject c = content.courses.get(id);
        if (c == null) {
            throw new HttpError(404, "No course " + id);
        }
        JsonObject j = content.courseComplete(c);
        j.addProperty("language", or(call.param("siteLanguage"), "en"));
        call.json(200, j, 86400);
    }

    /** "My English": the account's courses and classes, and what it may open. */
    private void contentAccess(Call call) throws IOException {
        JsonObject a = account(call, true);
        long accountId = a.get("accountID").getAsLong();
        boolean premium = premium(a);
        String created = a.has("dateAdded") ? a.get("dateAdded").getAsString() : Recognizer.iso(new Date());
        JsonObject out = new JsonObject();
        JsonArray courseIds = new JsonArray();
        JsonArray classes = new JsonArray();
        JsonArray access = new JsonArray();
        Set<Long> classDialogs = new LinkedHashSet<Long>();
        for (JsonObject c : content.classes.values()) {
            if (a.getAsJsonArray("studentClassIDs").contains(c.get("classID")) || c.get("teacherID").getAsLong() == accountId) {
                JsonObject cj = new JsonObject();
                cj.add("classID", c.get("classID"));
                cj.add("dialogIDs", c.get("dialogIDs"));
                cj.add("courseIDs", c.get("courseIDs"));
                classes.add(cj);
                for (JsonElement d : c.getAsJsonArray("dialogIDs")) {
                    classDialogs.add(d.getAsLong());
                }
            }
        }
        List<JsonObject> r = receipts.get(accountId);
        String expires = r == null || r.isEmpty() ? null
                : Recognizer.iso(new Date(r.get(r.size() - 1).get("expiryTimeMillis").getAsLong()));
        for (JsonObject c : content.courses.values()) {
            courseIds.add(c.get("courseID"));
            JsonObject ca = new JsonObject();
            ca.addProperty("accountID", accountId);
            ca.add("courseID", c.get("courseID"));
            ca.addProperty("dateCreated", created);
            if (premium && expires != null) {
                ca.addProperty("dateExpires", expires);
            }
            ca.addProperty("hasAccess", true);
            ca.addProperty("subjectToPaywall", !premium);
            access.add(ca);
        }
        for (Long d : classDialogs) {
            JsonObject da = new JsonObject();
            da.addProperty("accountID", accountId);
            da.addProperty("dialogID", d);
            da.addProperty("dateCreated", created);
            da.addProperty("hasAccess", true);
            da.addProperty("subjectToPaywall", false);
            access.add(da);
        }
        out.add("courseIDs", courseIds);
        out.add("classes", classes);
        out.add("contentAccess", access);
        out.addProperty("hasMyVideos", !classDialogs.isEmpty());
        call.json(200, out, 3600);
    }

    // ---- purchases -----------------------------------------------------------------------------

    private JsonObject product(String sku) {
        for (JsonElement p : store.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("sku").getAsString().equals(sku)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * GET: the account's validated purchases. POST: validates a store receipt against the stand-in
     * store, which only knows purchases a test set; anything else is unpaid (500
     * purchaseTokenNotFound, as the real store answers for an unknown token).
     */
    private void receipt(Call call) throws IOException {
        JsonObject a = account(call, true);
        long accountId = a.get("accountID").getAsLong();
        if (!receipts.containsKey(accountId)) {
            receipts.put(accountId, new ArrayList<JsonObject>());
        }
        if (call.method.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonObject p : receipts.get(accountId)) {
                out.add(p);
            }
            call.json(200, out);
            return;
        }
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "The receipt is not JSON");
        }
        String token = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : null;
        String order = receipt.has("orderId") ? receipt.get("orderId").getAsString() : null;
        String sku = token != null && paid.containsKey(token) ? paid.get(token) : order != null ? paid.get(order) : null;
        String receiptSku = receipt.has("productId") ? receipt.get("productId").getAsString() : null;
        if (sku == null || receiptSku != null && !receiptSku.equals(sku) || product(sku) == null) {
            throw new HttpError(500, "purchaseTokenNotFound");
        }
        JsonObject product = product(sku);
        long start = receipt.has("purchaseTime") ? receipt.get("purchaseTime").getAsLong() : System.currentTimeMillis();
        JsonObject p = new JsonObject();
        p.add("productId", product.get("productId"));
        p.addProperty("sku", sku);
        p.add("roleTypeId", product.get("roleTypeId"));
        p.addProperty("orderId", order);
        p.addProperty("purchaseToken", token);
        p.addProperty("packageName", receipt.has("packageName") ? receipt.get("packageName").getAsString() : store.get("packageName").getAsString());
        p.addProperty("purchaseTimeMillis", start);
        p.addProperty("expiryTimeMillis", start + product.get("days").getAsLong() * 86400000L);
        p.addProperty("expirationDate", Recognizer.iso(new Date(start + product.get("days").getAsLong() * 86400000L)));
        p.addProperty("mobileStoreAppId", call.param("mobileStoreAppId"));
        p.addProperty("mobileStoreAppVersion", call.param("mobileStoreAppVersion"));
        receipts.get(accountId).removeIf(x -> x.get("purchaseToken").toString().equals(p.get("purchaseToken").toString()));
        receipts.get(accountId).add(p);
        call.json(200, p);
    }

    private void licenseKey(Call call) throws IOException {
        account(call, true);
        String pkg = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!pkg.equals(store.get("packageName").getAsString())) {
            throw new HttpError(404, "No store key for " + pkg);
        }
        call.text(200, encrypt(store.get("licenseKey").getAsString()));
    }

    /** Encrypts as the library decrypts: com.galteren.android.core.util.CipherUtil. */
    static String encrypt(String plain) {
        try {
            return CipherUtil.encrypt(plain);
        } catch (GeneralSecurityException e) {
            throw new HttpError(500, "Server Error: encryption failed: " + e);
        }
    }

    // ---- post office ---------------------------------------------------------------------------

    private void contactInformation(Call call) throws IOException {
        JsonObject a = account(call, true);
        String type = call.param("contactType");
        String value = call.param("contactValue");
        if (type == null || value == null || value.trim().isEmpty()) {
            throw new HttpError(400, "contactType and contactValue are required");
        }
        long accountId = a.get("accountID").getAsLong();
        if (call.param("accountID") != null && call.longParam("accountID", -1) != accountId) {
            throw new HttpError(403, "Not your account");
        }
        long id;
        if (call.method.equals("PUT")) {
            id = call.longParam("contactInformationID", -1);
            JsonObject existing = contacts.get(id);
            if (existing == null || existing.get("accountID").getAsLong() != accountId) {
                throw new HttpError(404, "No contact information " + id);
            }
        } else {
            id = 40001 + contacts.size();
        }
        JsonObject c = new JsonObject();
        c.addProperty("contactInformationId", id);
        c.addProperty("accountID", accountId);
        c.addProperty("contactType", type);
        c.addProperty("contactValue", value.trim());
        c.addProperty("packageName", call.param("packageName"));
        contacts.put(id, c);
        call.json(200, c);
    }

    // ---- report card ---------------------------------------------------------------------------

    private Progress progressOf(long accountId, long dialogId, boolean create) {
        Map<Long, Progress> m = progress.get(accountId);
        if (m == null) {
            if (!create) {
                return null;
            }
            m = new LinkedHashMap<Long, Progress>();
            progress.put(accountId, m);
        }
        Progress p = m.get(dialogId);
        if (p == null && create) {
            p = new Progress();
            m.put(dialogId, p);
        }
        return p;
    }

    private void postEvents(Call call) throws IOException {
        JsonObject a = account(call, true);
        long accountId = a.get("accountID").getAsLong();
        JsonArray list;
        try {
            JsonElement e = JsonParser.parseString(call.bodyText());
            list = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            if (e.isJsonObject()) {
                list.add(e);
            }
        } catch (RuntimeException e) {
            throw new HttpError(400, "Events must be a JSON array");
        }
        int applied = 0;
        for (JsonElement e : list) {
            JsonObject ev = e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
            if (apply(accountId, ev)) {
                applied++;
            }
        }
        events.put(accountId, eventCount(accountId) + list.size());
        JsonObject out = new JsonObject();
        out.addProperty("received", list.size());
        out.addProperty("applied", applied);
        call.json(200, out);
    }

    /** Applies one event to the account's progress; false when it names nothing known. */
    private boolean apply(long accountId, JsonObject ev) {
        String type = ev.has("type") ? ev.get("type").getAsString() : "";
        LibraryContent.Dialog d = null;
        LibraryContent.Line line = null;
        if (ev.has("dialogLineID")) {
            line = content.lines.get(ev.get("dialogLineID").getAsLong());
        }
        if (line == null && ev.has("word") && ev.getAsJsonObject("word").has("wordInstanceID")) {
            line = content.lines.get(ev.getAsJsonObject("word").get("wordInstanceID").getAsLong() / 100);
        }
        if (line != null) {
            d = content.dialogs.get(line.dialogId);
        }
        if (d == null && ev.has("activityID")) {
            d = content.dialogOfActivity(ev.get("activityID").getAsLong());
        }
        if (d == null) {
            return false;
        }
        Progress p = progressOf(accountId, d.id, true);
        p.last = Math.max(p.last, eventTime(ev));
        if (type.equals("DialogLineWatch") && line != null) {
            p.watched.add(line.id);
        } else if ((type.equals("LearnedWord") || type.equals("StudiedWord")
                || type.equals("TypedWord") && ev.has("correct") && ev.get("correct").getAsBoolean()) && line != null) {
            JsonObject w = ev.getAsJsonObject("word");
            if (!p.learned.containsKey(line.id)) {
                p.learned.put(line.id, new LinkedHashSet<String>());
            }
            p.learned.get(line.id).add(w.get("wordRootID").getAsLong() + ":" + w.get("wordHeadID").getAsLong());
        } else if (type.equals("DialogLineSpeak") && line != null) {
            JsonObject s = new JsonObject();
            s.addProperty("dialogLineID", line.id);
            s.add("recognitionResultXmlURL", ev.get("xmlURL"));
            s.add("pointsScored", ev.get("pointsLine"));
            s.add("grade", ev.get("grade"));
            s.add("score", ev.get("score"));
            s.addProperty("sessionTimeKey", key(p.last));
            p.spoken.put(line.id, s);
        } else if (type.startsWith("CompleteActivity") && ev.has("activityTypeID")) {
            p.completed.add(ev.get("activityTypeID").getAsInt());
        }
        return true;
    }

    private static long eventTime(JsonObject ev) {
        if (ev.has("eventTime")) {
            String t = ev.get("eventTime").getAsString();
            for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyyMMddHHmmssSSS", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
                try {
                    SimpleDateFormat p = new SimpleDateFormat(f, Locale.US);
                    p.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return p.parse(t).getTime();
                } catch (ParseException ignored) {
                    // next format
                }
            }
            try {
                return Long.parseLong(t);
            } catch (NumberFormatException ignored) {
                // fall through
            }
        }
        return System.currentTimeMillis();
    }

    static String key(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    double activityProgress(LibraryContent.Dialog d, Progress p, int type) {
        if (p.completed.contains(type)) {
            return 1.0;
        }
        int lines = d.lines.size();
        if (type == LibraryContent.WATCH) {
            return lines == 0 ? 0 : (double) p.watched.size() / lines;
        }
        if (type == LibraryContent.SPEAK) {
            return lines == 0 ? 0 : (double) p.spoken.size() / lines;
        }
        if (type == LibraryContent.LEARN) {
            int total = d.featuredCount();
            int learned = 0;
            for (Set<String> s : p.learned.values()) {
                learned += s.size();
            }
            return total == 0 ? 0 : Math.min(1.0, (double) learned / total);
        }
        return 0;
    }

    /** A hash of everything the account did in the dialog; it changes whenever the progress does. */
    static long hash(Progress p) {
        String state = p.watched + "|" + p.learned + "|" + p.spoken.keySet() + "|" + p.completed;
        long h = 1125899906842597L;
        for (int i = 0; i < state.length(); i++) {
            h = 31 * h + state.charAt(i);
        }
        return h & Long.MAX_VALUE;
    }

    private List<Integer> types(Call call) {
        List<Integer> t = new ArrayList<Integer>();
        for (String s : call.params("activityTypeIDs")) {
            int v = Integer.parseInt(s);
            if (v == LibraryContent.WATCH || v == LibraryContent.LEARN || v == LibraryContent.SPEAK) {
                t.add(v);
            }
        }
        if (t.isEmpty()) {
            for (int v : LibraryContent.TYPES) {
                t.add(v);
            }
        }
        return t;
    }

    private double dialogProgressValue(LibraryContent.Dialog d, Progress p, List<Integer> types) {
        double sum = 0;
        for (int t : types) {
            sum += activityProgress(d, p, t);
        }
        return Math.round(sum / types.size() * 10000) / 10000.0;
    }

    private JsonObject macro(LibraryContent.Dialog d, Progress p, List<Integer> types) {
        JsonObject j = new JsonObject();
        j.addProperty("dialogID", d.id);
        j.addProperty("progress", dialogProgressValue(d, p, types));
        j.addProperty("sessionTimeKey", key(p.last));
        j.addProperty("hash", hash(p));
        return j;
    }

    private void dialogProgressMacro(Call call) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        List<Integer> types = types(call);
        JsonArray out = new JsonArray();
        for (String s : call.params("dialogIDs")) {
            LibraryContent.Dialog d = content.dialogs.get(Long.parseLong(s));
            Progress p = d == null ? null : progressOf(accountId, d.id, false);
            if (p != null) {
                out.add(macro(d, p, types));
            }
        }
        call.json(200, out);
    }

    /** Progress entries no later than "from", newest first, one page (pages count from 0). */
    private <T> List<T> recentPage(Call call, List<T> all, List<Long> times) {
        long from = System.currentTimeMillis();
        String f = call.param("from");
        if (f != null) {
            JsonObject probe = new JsonObject();
            probe.addProperty("eventTime", f);
            from = eventTime(probe);
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < all.size(); i++) {
            if (times.get(i) <= from) {
                order.add(i);
            }
        }
        order.sort((x, y) -> Long.compare(times.get(y), times.get(x)));
        int page = (int) call.longParam("page", 0);
        int size = (int) call.longParam("pageSize", 25);
        List<T> out = new ArrayList<T>();
        for (int i = page * size; i < Math.min(order.size(), (page + 1) * size); i++) {
            out.add(all.get(order.get(i)));
        }
        return out;
    }

    private void recentDialogProgress(Call call) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        List<Integer> types = types(call);
        List<JsonObject> all = new ArrayList<JsonObject>();
        List<Long> times = new ArrayList<Long>();
        Map<Long, Progress> m = progress.get(accountId);
        if (m != null) {
            for (Map.Entry<Long, Progress> e : m.entrySet()) {
                all.add(macro(content.dialogs.get(e.getKey()), e.getValue(), types));
                times.add(e.getValue().last);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject j : recentPage(call, all, times)) {
            out.add(j);
        }
        call.json(200, out);
    }

    private void dialogProgress(Call call, long dialogId) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        LibraryContent.Dialog d = dialogOr404(dialogId);
        Progress p = progressOf(accountId, dialogId, false);
        if (p == null) {
            p = new Progress();
        }
        List<Integer> types = types(call);
        JsonObject out = macro(d, p, types);
        out.addProperty("accountID", accountId);
        if (call.param("unitID") != null) {
            out.addProperty("unitID", call.longParam("unitID", 0));
        }
        JsonArray acts = new JsonArray();
        for (int k = 0; k < LibraryContent.TYPES.length; k++) {
            int t = LibraryContent.TYPES[k];
            if (!types.contains(t)) {
                continue;
            }
            JsonObject a = new JsonObject();
            a.addProperty("activityID", LibraryContent.activityId(d.id, t));
            a.addProperty("activityTypeID", t);
            a.addProperty("activityPoints", LibraryContent.POINTS[k]);
            a.addProperty("activityProgress", activityProgress(d, p, t));
            a.addProperty("sessionTimeKey", key(p.last));
            JsonArray lines = new JsonArray();
            if (t == LibraryContent.WATCH) {
                for (Long l : p.watched) {
                    JsonObject lj = new JsonObject();
                    lj.addProperty("dialogLineID", l);
                    lj.addProperty("sessionTimeKey", key(p.last));
                    lines.add(lj);
                }
                a.add("watchedDialogLines", lines);
            } else if (t == LibraryContent.LEARN) {
                for (Map.Entry<Long, Set<String>> e : p.learned.entrySet()) {
                    LibraryContent.Line line = content.lines.get(e.getKey());
                    int featured = 0;
                    for (Boolean f : line.featured) {
                        featured += f ? 1 : 0;
                    }
                    JsonObject lj = new JsonObject();
                    lj.addProperty("dialogLineID", e.getKey());
                    lj.addProperty("learnedDialogLineProgress", featured == 0 ? 1.0 : Math.min(1.0, (double) e.getValue().size() / featured));
                    lj.addProperty("sessionTimeKey", key(p.last));
                    JsonArray ws = new JsonArray();
                    for (String w : e.getValue()) {
                        JsonObject wj = new JsonObject();
                        wj.addProperty("wordRootID", Long.parseLong(w.substring(0, w.indexOf(':'))));
                        wj.addProperty("wordHeadID", Long.parseLong(w.substring(w.indexOf(':') + 1)));
                        wj.addProperty("sessionTimeKey", key(p.last));
                        ws.add(wj);
                    }
                    lj.add("learnedWords", ws);
                    lines.add(lj);
                }
                a.add("learnedDialogLines", lines);
            } else {
                for (JsonObject s : p.spoken.values()) {
                    lines.add(s);
                }
                a.add("spokenDialogLines", lines);
            }
            acts.add(a);
        }
        out.add("activities", acts);
        call.json(200, out);
    }

    private void activityProgressPerDialog(Call call) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        List<Integer> types = types(call);
        JsonArray out = new JsonArray();
        for (String s : call.params("dialogIDs")) {
            LibraryContent.Dialog d = dialogOr404(Long.parseLong(s));
            Progress p = progressOf(accountId, d.id, false);
            for (int t : types) {
                JsonObject j = new JsonObject();
                j.addProperty("dialogID", d.id);
                j.addProperty("activityID", LibraryContent.activityId(d.id, t));
                j.addProperty("activityTypeID", t);
                j.addProperty("progress", p == null ? 0 : activityProgress(d, p, t));
                j.addProperty("sessionTimeKey", p == null ? "0" : key(p.last));
                out.add(j);
            }
        }
        call.json(200, out);
    }

    /** A course's progress: the mean of its dialogs' progress; time of its latest event. */
    private JsonObject courseMacro(long accountId, JsonObject c, List<Integer> types) {
        double sum = 0;
        long last = 0;
        List<Long> ids = content.dialogsOfCourse(c);
        for (Long id : ids) {
            Progress p = progressOf(accountId, id, false);
            if (p != null) {
                sum += dialogProgressValue(content.dialogs.get(id), p, types);
                last = Math.max(last, p.last);
            }
        }
        JsonObject j = new JsonObject();
        j.add("courseID", c.get("courseID"));
        j.addProperty("progress", ids.isEmpty() ? 0 : Math.round(sum / ids.size() * 10000) / 10000.0);
        j.addProperty("sessionTimeKey", last == 0 ? "0" : key(last));
        j.addProperty("last", last);
        return j;
    }

    private void courseProgressMacro(Call call) throws IOException {
        JsonObject me = account(call, true);
        long accountId = call.param("accountID") != null ? call.longParam("accountID", -1) : me.get("accountID").getAsLong();
        List<Integer> types = types(call);
        JsonArray out = new JsonArray();
        for (String s : call.params("courseIDs")) {
            JsonObject c = content.courses.get(Long.parseLong(s));
            if (c != null) {
                JsonObject j = courseMacro(accountId, c, types);
                j.remove("last");
                out.add(j);
            }
        }
        call.json(200, out);
    }

    private void recentCourseProgress(Call call) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        List<Integer> types = types(call);
        List<JsonObject> all = new ArrayList<JsonObject>();
        List<Long> times = new ArrayList<Long>();
        for (JsonObject c : content.courses.values()) {
            JsonObject j = courseMacro(accountId, c, types);
            long last = j.remove("last").getAsLong();
            if (last > 0) {
                all.add(j);
                times.add(last);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject j : recentPage(call, all, times)) {
            out.add(j);
        }
        call.json(200, out);
    }

    /** Per unit of the course: its progress and that of each dialog activity in it. */
    private void courseProgress(Call call, long courseId) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        JsonObject c = content.courses.get(courseId);
        if (c == null) {
            throw new HttpError(404, "No course " + courseId);
        }
        List<Integer> types = types(call);
        JsonArray out = new JsonArray();
        for (JsonElement ue : c.getAsJsonArray("units")) {
            JsonObject u = ue.getAsJsonObject();
            JsonObject uj = new JsonObject();
            uj.addProperty("courseID", courseId);
            uj.add("unitID", u.get("unitID"));
            JsonArray acts = new JsonArray();
            double sum = 0;
            int n = 0;
            long last = 0;
            for (JsonElement de : u.getAsJsonArray("dialogs")) {
                LibraryContent.Dialog d = content.dialogs.get(de.getAsLong());
                Progress p = progressOf(accountId, d.id, false);
                for (int t : types) {
                    double v = p == null ? 0 : activityProgress(d, p, t);
                    JsonObject a = new JsonObject();
                    a.addProperty("activityID", LibraryContent.activityId(d.id, t));
                    a.addProperty("activityTypeID", t);
                    a.addProperty("dialogID", d.id);
                    a.addProperty("activityProgress", v);
                    a.addProperty("progress", v);
                    acts.add(a);
                    sum += v;
                    n++;
                }
                last = Math.max(last, p == null ? 0 : p.last);
            }
            uj.addProperty("progress", n == 0 ? 0 : Math.round(sum / n * 10000) / 10000.0);
            uj.addProperty("sessionTimeKey", last == 0 ? "0" : key(last));
            uj.add("activities", acts);
            out.add(uj);
        }
        call.json(200, out);
    }

    /** Old word-state call: the listed word heads the account has learned; 404 when none. */
    private void wordState(Call call) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        List<String> heads = call.params("wordHeadIDs");
        JsonArray out = new JsonArray();
        Map<Long, Progress> m = progress.get(accountId);
        if (m != null) {
            for (Progress p : m.values()) {
                for (Set<String> words : p.learned.values()) {
                    for (String w : words) {
                        String head = w.substring(w.indexOf(':') + 1);
                        if (heads.contains(head)) {
                            JsonObject j = new JsonObject();
                            j.addProperty("wordHeadID", Long.parseLong(head));
                            j.addProperty("wordRootID", Long.parseLong(w.substring(0, w.indexOf(':'))));
                            j.addProperty("state", "LEARNED");
                            j.addProperty("learned", true);
                            out.add(j);
                            heads.remove(head);
                        }
                    }
                }
            }
        }
        if (out.size() == 0) {
            throw new HttpError(404, "No state for these words");
        }
        call.json(200, out);
    }

    /** Old assessment call: the highest word band among the words the account has learned. */
    private void assessment(Call call) throws IOException {
        long accountId = account(call, true).get("accountID").getAsLong();
        int band = 0;
        int learned = 0;
        Map<Long, Progress> m = progress.get(accountId);
        if (m != null) {
            for (Progress p : m.values()) {
                for (Set<String> words : p.learned.values()) {
                    for (String w : words) {
                        learned++;
                        long root = Long.parseLong(w.substring(0, w.indexOf(':')));
                        for (LibraryContent.Word word : content.lexicon.values()) {
                            if (word.rootId == root && word.entry != null) {
                                band = Math.max(band, word.entry.get("band").getAsInt());
                            }
                        }
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("accountID", accountId);
        out.addProperty("wordFrequencyBand", band);
        out.addProperty("learnedWordCount", learned);
        call.json(200, out);
    }

    // ---- recognizer ----------------------------------------------------------------------------

    private void recognize(Call call) throws IOException {
        if (!call.method.equals("POST")) {
            throw new HttpError(405, "POST a recording");
        }
        String name = "speakresult/" + (speakResults.size() + 1) + ".xml";
        String url = StubServers.FILES_BASE + name;
        LibraryContent.Line line = content.lines.get(call.longParam("dialogLineID", -1));
        byte[] recording = call.files.get("recordingFile");
        String xml;
        if (line == null) {
            xml = Recognizer.failed(call, url, 404);
        } else if (recording == null) {
            xml = Recognizer.failed(call, url, 400);
        } else {
            Recognizer.Audio audio;
            try {
                audio = Recognizer.decode(recording);
                xml = Recognizer.score(line, audio, call, url);
            } catch (Exception e) {
                xml = Recognizer.failed(call, url, 415);
            }
        }
        speakResults.add(xml);
        files.publish(name, xml.getBytes(StandardCharsets.UTF_8));
        call.send(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static JsonObject message(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String or(String v, String def) {
        return v == null || v.trim().isEmpty() ? def : v;
    }
}
