/*
 * Stands in for the app's REST server (com.tortator.ngl; http://127.0.0.1:9080/OWEnglish/rest):
 * password login, phone + SMS code login/registration, find password, change password, user info,
 * unread count, messages, tasks and task dialogs, resources by type id, a user's books, book units
 * and unit videos, adverts, client version, feedback, unbinding a book, user actions and push registration ids.
 * State lives in memory, seeded from stubs/data/app.json; videos are the library's dialogs, so
 * titles, pictures and lengths come from stubs/data/library.json, and a task's progress comes from
 * the speak results the app uploaded (FileServer).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every request runs under this object's monitor (see handle), and the accessors for StubServers
 * are synchronized too, so the maps and lists below need no other locking.
 */
final class AppRestServer implements MiniHttpServer.Handler {

    /** A code may be asked for again after this long. */
    static final long RESEND_MS = 60000;
    /** A code is good for this long. */
    static final long CODE_LIFE_MS = 10 * 60000;

    /**
     * One SMS code per phone and purpose. Only expireSmsCode sets expired, which fails the code at
     * once and allows a new one without waiting.
     */
    private static final class Code {
        String code;
        long sent;
        boolean expired;
    }

    private final LibraryContent library;
    private final FileServer files;
    private final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
    private final List<JsonObject> resources = new ArrayList<JsonObject>();
    private final Map<Long, JsonObject> books = new LinkedHashMap<Long, JsonObject>();
    private final List<long[]> bindings = new ArrayList<long[]>();
    private final JsonArray adverts;
    private final List<JsonObject> tasks = new ArrayList<JsonObject>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final JsonArray versions;
    private final Map<String, Code> loginCodes = new HashMap<String, Code>();
    private final Map<String, Code> resetCodes = new HashMap<String, Code>();
    /**
     * Keeps the newest code per phone even after check has used it up, so lastSmsCode still
     * answers.
     */
    private final Map<String, String> lastCode = new HashMap<String, String>();
    private final Set<String> resetAllowed = new HashSet<String>();
    private final Map<Long, String> registrationIds = new HashMap<Long, String>();
    private final Map<Long, Integer> plays = new HashMap<Long, Integer>();
    private final List<String> feedback = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();

    AppRestServer(JsonObject seed, LibraryServer libraryServer, FileServer files) {
        this.library = libraryServer.content();
        this.files = files;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            // Copied before the password is replaced with its MD5 hex, so the seed object keeps
            // the plain text.
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("password", md5(u.get("password").getAsString()));
            users.put(u.get("userId").getAsLong(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("resources")) {
            resources.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("books")) {
            books.put(e.getAsJsonObject().get("bookId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("bindings")) {
            bindings.add(new long[] {e.getAsJsonObject().get("userId").getAsLong(), e.getAsJsonObject().get("bookId").getAsLong()});
        }
        adverts = seed.getAsJsonArray("adverts");
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            tasks.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            // Copied because status changes write into these objects; resources, books and tasks
            // are only read and stay shared with the seed.
            messages.add(e.getAsJsonObject().deepCopy());
        }
        versions = seed.getAsJsonArray("versions");
    }

    // ---- used by StubServers -------------------------------------------------------------------

    synchronized String lastSmsCode(String phone) {
        return lastCode.get(digits(phone));
    }

    synchronized void expireSmsCode(String phone) {
        for (Map<String, Code> m : java.util.Arrays.asList(loginCodes, resetCodes)) {
            Code c = m.get(digits(phone));
            if (c != null) {
                c.expired = true;
            }
        }
    }

    synchronized String passwordHash(String userName) {
        JsonObject u = byName(userName);
        return u == null ? null : u.get("password").getAsString();
    }

    synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    synchronized String registrationId(long userId) {
        return registrationIds.get(userId);
    }

    synchronized int playCount(long resourceId) {
        Integer n = plays.get(resourceId);
        return n == null ? 0 : n;
    }

    // ---- routing -------------------------------------------------------------------------------

    @Override
    public void handle(MiniHttpServer.Exchange exchange) throws IOException {
        Call call = new Call(exchange, "/OWEnglish/rest");
        try {
            // Routing and every handler run under one lock. A RuntimeException from any of them,
            // such as a bad seed date, becomes a 500; an IOException goes to the caller.
            synchronized (this) {
                route(call);
            }
        } catch (RuntimeException e) {
            call.text(500, "Server Error: " + e);
        }
    }

    private void route(Call call) throws IOException {
        String p = call.path;
        if (p.equals("passwordLogin")) {
            passwordLogin(call);
        } else if (p.equals("register/sendCode/port1")) {
            sendLoginCode(call);
        } else if (p.equals("login")) {
            phoneLogin(call);
        } else if (p.equals("forgetPasswordSendCode")) {
            sendResetCode(call);
        } else if (p.equals("validateCode")) {
            validateCode(call);
        } else if (p.equals("forgetPassword")) {
            forgetPassword(call);
        } else if (p.equals("user/updatePassword")) {
            updatePassword(call);
        } else if (p.equals("user/getUserInfo")) {
            userInfo(call);
        } else if (p.equals("user/uploadUserInfo")) {
            uploadUserInfo(call);
        } else if (p.equals("user/getNoticeNum")) {
            noticeNum(call);
        } else if (p.equals("user/getMessages")) {
            getMessages(call);
        } else if (p.equals("user/updateMessageStatus")) {
            updateMessageStatus(call);
        } else if (p.equals("user/updateAllMessageStatus")) {
            updateAllMessageStatus(call);
        } else if (p.equals("user/task")) {
            userTasks(call);
        } else if (p.equals("task/taskDialogs")) {
            taskDialogs(call);
        } else if (p.equals("user/advice")) {
            advice(call);
        } else if (p.equals("clientVersion")) {
            clientVersion(call);
        } else if (p.equals("ad")) {
            array(call, adverts);
        } else if (p.equals("resource/type")) {
            resourcesByType(call);
        } else if (p.equals("resource/bookShelf")) {
            bookShelf(call);
        } else if (p.equals("resource/bookUnitInfo")) {
            bookUnits(call);
        } else if (p.equals("resource/book/bookunit")) {
            unitVideos(call);
        } else if (p.equals("resource/unbound")) {
            unbind(call);
        } else if (p.equals("user/action")) {
            userAction(call);
        } else if (p.equals("user/uploadregisterId")) {
            uploadRegisterId(call);
        } else {
            call.text(404, "No such endpoint: " + p);
        }
    }

    // ---- accounts and codes --------------------------------------------------------------------

    private JsonObject byName(String name) {
        for (JsonObject u : users.values()) {
            // Only the query is trimmed, so a stored name with spaces never matches; a null name
            // matches nobody.
            if (name != null && u.get("userName").getAsString().equals(name.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) {
            // An empty digit string would equal a user with no phone digits, so it never matches.
            if (digits(u.get("cellPhoneNum").getAsString()).equals(digits(phone)) && !digits(phone).isEmpty()) {
                return u;
            }
        }
        return null;
    }

    private JsonObject user(Call call) {
        return users.get(call.longParam("userId", -1));
    }

    private static String digits(String s) {
        // Keys and comparisons use digits only, so "138-0013-8000" and "13800138000" are the same
        // phone.
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static boolean mobile(String phone) {
        // After stripping non-digits there must be 11 digits, the first 1 and the second 3 to 9.
        // "+86 138 0013 8000" has 13 digits and fails.
        return digits(phone).matches("1[3-9][0-9]{9}");
    }

    private static JsonObject result(Object value) {
        JsonObject o = new JsonObject();
        // Numbers stay JSON numbers and anything else becomes a string, so result(3) sends 3 and
        // result("3") sends "3"; each endpoint keeps the kind the app reads.
        if (value instanceof Number) {
            o.addProperty("result", (Number) value);
        } else {
            o.addProperty("result", String.valueOf(value));
        }
        return o;
    }

    /** Issues a fresh 6-digit code to the phone, unless one went out less than a minute ago. */
    private Code issue(Map<String, Code> codes, String phone) {
        String key = digits(phone);
        Code old = codes.get(key);
        long now = System.currentTimeMillis();
        // A live code younger than a minute blocks a resend. Otherwise the new code replaces the
        // old one, which then no longer checks.
        if (old != null && !old.expired && now - old.sent < RESEND_MS) {
            return null;
        }
        Code c = new Code();
        // Zero-padded, so 4217 becomes "004217".
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.sent = now;
        codes.put(key, c);
        lastCode.put(key, c.code);
        return c;
    }

    /** 0 good (and used up), 1 none sent, 2 expired, 3 wrong. */
    private int check(Map<String, Code> codes, String phone, String code) {
        Code c = codes.get(digits(phone));
        if (c == null) {
            return 1;
        }
        // Expired only when more than ten minutes have passed, so a code exactly ten minutes old
        // still passes.
        if (c.expired || System.currentTimeMillis() - c.sent > CODE_LIFE_MS) {
            return 2;
        }
        if (code == null || !c.code.equals(code.trim())) {
            return 3;
        }
        // Removed only on success; a wrong guess leaves the code usable until it expires.
        codes.remove(digits(phone));
        return 0;
    }

    /** E1: "1" + userId, "2" no such user, "3" wrong password. */
    private void passwordLogin(Call call) throws IOException {
        JsonObject u = byName(call.param("userName"));
        JsonObject out;
        if (u == null) {
            out = result("2");
        } else if (call.param("password") == null || !u.get("password").getAsString().equalsIgnoreCase(call.param("password").trim())) {
            out = result("3");
        } else {
            out = result("1");
            // userId goes out as a string here, unlike phone login, which sends a number.
            out.addProperty("userId", u.get("userId").getAsString());
        }
        call.json(200, out);
    }

    /** E2: 1 asked again within 60 s, 2 sent, 3 not a mobile number. */
    private void sendLoginCode(Call call) throws IOException {
        String phone = call.param("cellPhoneNum");
        // An appId other than "4" gets the same 3 as a bad number.
        if (!mobile(phone) || !"4".equals(call.param("appId"))) {
            call.json(200, result(3));
            return;
        }
        call.json(200, result(issue(loginCodes, phone) == null ? 1 : 2));
    }

    /** E3: 1 no code sent, 2 expired, 3 wrong, 4 logged in (a new phone registers a user). */
    private void phoneLogin(Call call) throws IOException {
        String phone = call.param("cellPhoneNum");
        int checked = check(loginCodes, phone, call.param("authorityCode"));
        JsonObject out;
        if (checked != 0) {
            out = result(checked);
            // Failures still carry userId 0.
            out.addProperty("userId", 0);
        } else {
            JsonObject u = byPhone(phone);
            if (u == null) {
                // New users take the first free id from 1001 up, with the phone digits as their
                // name.
                long id = 1001;
                while (users.containsKey(id)) {
                    id++;
                }
                u = new JsonObject();
                u.addProperty("userId", id);
                u.addProperty("userName", digits(phone));
                u.addProperty("password", "");
                u.addProperty("realName", "");
                u.addProperty("cellPhoneNum", digits(phone));
                u.addProperty("email", "");
                u.addProperty("sex", 0);
                users.put(id, u);
            }
            out = result(4);
            out.addProperty("userId", u.get("userId").getAsLong());
        }
        call.json(200, out);
    }

    /** E4: 1 sent, 2 no such user, 3 phone not the user's, 4 asked again within 60 s, 5 not sent. */
    private void sendResetCode(Call call) throws IOException {
        JsonObject u = byName(call.param("userName"));
        String phone = call.param("cellPhone");
        int r;
        if (u == null) {
            r = 2;
        } else if (!digits(u.get("cellPhoneNum").getAsString()).equals(digits(phone))) {
            r = 3;
        } else if (!mobile(phone)) {
            r = 5;
        } else {
            r = issue(resetCodes, phone) == null ? 4 : 1;
        }
        call.json(200, result(r));
    }

    /** E5: "1" right (the phone may then set a password), "2" expired, "3" wrong or none sent. */
    private void validateCode(Call call) throws IOException {
        String phone = call.param("cellPhone");
        int checked = check(resetCodes, phone, call.param("code"));
        if (checked == 0) {
            resetAllowed.add(digits(phone));
        }
        // None sent (1) and wrong (3) both answer "3".
        call.json(200, result(checked == 0 ? "1" : checked == 2 ? "2" : "3"));
    }

    /** E6: sets the password hash of the phone's user, once its code was validated. */
    private void forgetPassword(Call call) throws IOException {
        String phone = call.param("cellPhone");
        JsonObject u = byPhone(phone);
        String password = call.param("password");
        // remove runs only for a known user. It uses up the validation even when the password is
        // then rejected as empty, so one validation allows one attempt.
        if (u == null || !resetAllowed.remove(digits(phone)) || password == null || password.trim().isEmpty()) {
            call.text(403, "validate the code first");
            return;
        }
        // Stored trimmed but otherwise as sent; login compares against it directly.
        u.addProperty("password", password.trim());
        call.json(200, result("1"));
    }

    /** E7: "1" changed, "2" old password wrong, "3" no such user. */
    private void updatePassword(Call call) throws IOException {
        JsonObject u = byName(call.param("userName"));
        String old = call.param("oldPassword");
        String neu = call.param("newPassword");
        String r;
        if (u == null) {
            r = "3";
        } else if (old == null || !u.get("password").getAsString().equalsIgnoreCase(old.trim())) {
            r = "2";
        } else if (neu == null || neu.trim().isEmpty()) {
            // An empty new password answers "3", as an unknown user does.
            r = "3";
        } else {
            u.addProperty("password", neu.trim());
            r = "1";
        }
        call.json(200, result(r));
    }

    private void userInfo(Call call) throws IOException {
        JsonObject u = user(call);
        if (u == null) {
            call.status(204);
            return;
        }
        JsonObject out = new JsonObject();
        for (String k : new String[] {"userId", "userName", "realName", "cellPhoneNum", "email", "sex"}) {
            out.add(k, u.get(k));
        }
        call.json(200, out);
    }

    private void uploadUserInfo(Call call) throws IOException {
        JsonObject u = byName(call.param("userName"));
        if (u == null) {
            call.status(204);
            return;
        }
        String sex = call.param("sex");
        String email = call.param("email");
        String phone = call.param("cellPhone");
        // && binds tighter than ||, so each field fails only when given, non-empty and malformed;
        // for sex, any value but "0" or "1" fails. All checks come before any write, so a bad
        // field changes nothing.
        if (sex != null && !sex.matches("[01]") || email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || phone != null && !phone.isEmpty() && !mobile(phone)) {
            call.text(400, "sex, email or phone not valid");
            return;
        }
        if (call.param("realName") != null) {
            u.addProperty("realName", call.param("realName"));
        }
        if (sex != null) {
            u.addProperty("sex", Integer.parseInt(sex));
        }
        if (phone != null) {
            // An empty phone passes the check and is stored as "".
            u.addProperty("cellPhoneNum", digits(phone));
        }
        if (email != null) {
            u.addProperty("email", email.trim());
        }
        call.json(200, result("1"));
    }

    // ---- messages ------------------------------------------------------------------------------

    private List<JsonObject> messagesOf(long userId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            if (m.get("userId").getAsLong() == userId) {
                out.add(m);
            }
        }
        // Newest first by string order of createdDate, which matches time order only for a
        // fixed-width form such as "yyyy-MM-dd HH:mm:ss". The objects are the stored ones, so
        // edits through this list persist.
        Collections.sort(out, (a, b) -> b.get("createdDate").getAsString().compareTo(a.get("createdDate").getAsString()));
        return out;
    }

    private int unread(long userId) {
        int n = 0;
        for (JsonObject m : messagesOf(userId)) {
            n += m.get("status").getAsInt() == 0 ? 1 : 0;
        }
        return n;
    }

    /** E10: result = number of unread messages. */
    private void noticeNum(Call call) throws IOException {
        JsonObject u = user(call);
        call.json(200, result(u == null ? 0 : unread(u.get("userId").getAsLong())));
    }

    /** E11: one page (from 1) of the user's messages, newest first; 204 past the end. */
    private void getMessages(Call call) throws IOException {
        JsonObject u = user(call);
        int size = (int) call.longParam("pageSize", 10);
        int page = (int) call.longParam("pageNum", 1);
        if (u == null || size <= 0 || page <= 0) {
            call.status(204);
            return;
        }
        long userId = u.get("userId").getAsLong();
        List<JsonObject> all = messagesOf(userId);
        int unread = unread(userId);
        JsonArray out = new JsonArray();
        // Pages count from 1: size 10 and page 2 give indices 10 to 19. A start past the end gives
        // an empty page and so 204.
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            // Copied so that hasUnread, the same flag on every item (any unread at all), is not
            // stored.
            JsonObject m = all.get(i).deepCopy();
            m.addProperty("hasUnread", unread > 0 ? 1 : 0);
            out.add(m);
        }
        if (out.size() == 0) {
            call.status(204);
            return;
        }
        call.json(200, out);
    }

    /** E12: actionType 1 marks read, 2 deletes; 204 when none of the ids is the user's. */
    private void updateMessageStatus(Call call) throws IOException {
        JsonObject u = user(call);
        String action = call.param("actionType");
        List<String> ids = call.params("messageIds");
        // messageIds may repeat; actionType must be "1" or "2".
        if (u == null || ids.isEmpty() || !"1".equals(action) && !"2".equals(action)) {
            call.status(204);
            return;
        }
        int changed = 0;
        // Iterates a copy because deleting removes from messages.
        for (JsonObject m : new ArrayList<JsonObject>(messages)) {
            // Ids compare as strings, so "07" does not match id 7.
            if (m.get("userId").getAsLong() == u.get("userId").getAsLong() && ids.contains(m.get("id").getAsString())) {
                if ("2".equals(action)) {
                    messages.remove(m);
                } else {
                    m.addProperty("status", 1);
                }
                changed++;
            }
        }
        if (changed == 0) {
            call.status(204);
            return;
        }
        call.json(200, result(changed));
    }

    /** E13: marks all of the user's messages read. */
    private void updateAllMessageStatus(Call call) throws IOException {
        JsonObject u = user(call);
        if (u == null) {
            call.status(204);
            return;
        }
        int changed = 0;
        for (JsonObject m : messagesOf(u.get("userId").getAsLong())) {
            // Counts only messages that were unread before.
            changed += m.get("status").getAsInt() == 0 ? 1 : 0;
            m.addProperty("status", 1);
        }
        call.json(200, result(changed));
    }

    // ---- tasks ---------------------------------------------------------------------------------

    private static long time(String s) {
        try {
            // Parsed in the JVM's default time zone. A seed date that fails to parse throws, which
            // handle turns into a 500.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in seed: " + s);
        }
    }

    /** Percent of the dialog's lines the user has uploaded a speak result for in this task. */
    private int dialogPercent(long userId, int taskId, long dialogId) {
        LibraryContent.Dialog d = library.dialogs.get(dialogId);
        if (d == null || d.lines.isEmpty()) {
            return 0;
        }
        Set<Long> done = new HashSet<Long>();
        for (FileServer.Upload up : files.uploadsOf(userId)) {
            // An upload counts for a line when its typecode is 2 or its score is above 0; the set
            // counts repeat uploads of a line once.
            if (up.dialogId == dialogId && up.taskId == taskId && (up.typecode == 2 || up.score > 0)) {
                done.add(up.dialogLineId);
            }
        }
        int n = 0;
        for (LibraryContent.Line l : d.lines) {
            n += done.contains(l.id) ? 1 : 0;
        }
        // Rounds down, so 2 of 3 lines gives 66. A missing or empty dialog returns 0 before this
        // division.
        return n * 100 / d.lines.size();
    }

    /**
     * E14 / E15: the user's tasks. Each item carries the task's fields and, for the preview list
     * that reads the same answer as videos, those of the task's first dialog.
     */
    private void userTasks(Call call) throws IOException {
        JsonObject u = user(call);
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        SimpleDateFormat shown = new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT);
        for (JsonObject t : tasks) {
            // contains uses JsonElement equality, so userIds must hold the user's userId as the
            // same JSON kind. A missing user skips all tasks and so gets 204.
            if (u == null || !t.getAsJsonArray("userIds").contains(u.get("userId"))) {
                continue;
            }
            long userId = u.get("userId").getAsLong();
            int taskId = t.get("id").getAsInt();
            long start = time(t.get("start").getAsString());
            long end = time(t.get("end").getAsString());
            JsonArray dialogs = t.getAsJsonArray("dialogs");
            int sum = 0;
            for (JsonElement d : dialogs) {
                sum += dialogPercent(userId, taskId, d.getAsLong());
            }
            // Starts from the first dialog's video fields; the task's own fields then overwrite id
            // and title.
            JsonObject j = video(dialogs.get(0).getAsLong());
            j.addProperty("id", taskId);
            j.add("taskName", t.get("taskName"));
            j.add("title", t.get("taskName"));
            j.add("costTime", t.get("costTime"));
            j.addProperty("beforeStartTime", shown.format(new Date(start)));
            j.addProperty("beforeEndTime", shown.format(new Date(end)));
            j.addProperty("afterEndTime", shown.format(new Date(end)));
            // Average of the per-dialog percents, rounded down: 100, 66 and 0 give 55.
            j.addProperty("taskCompletePercent", dialogs.size() == 0 ? 0 : sum / dialogs.size());
            // 1 before start, 2 from start through end inclusive, 3 after end.
            j.addProperty("status", now < start ? 1 : now <= end ? 2 : 3);
            out.add(j);
        }
        array(call, out);
    }

    /** E16: the dialogs of one of the user's tasks, with the user's progress in each. */
    private void taskDialogs(Call call) throws IOException {
        JsonObject u = user(call);
        long taskId = call.longParam("taskId", -1);
        JsonArray out = new JsonArray();
        for (JsonObject t : tasks) {
            if (u != null && t.get("id").getAsLong() == taskId && t.getAsJsonArray("userIds").contains(u.get("userId"))) {
                for (JsonElement d : t.getAsJsonArray("dialogs")) {
                    JsonObject v = video(d.getAsLong());
                    v.addProperty("dialogCompletePercent", dialogPercent(u.get("userId").getAsLong(), (int) taskId, d.getAsLong()));
                    out.add(v);
                }
            }
        }
        array(call, out);
    }

    // ---- resources -----------------------------------------------------------------------------

    /** A video item built from a library dialog. */
    private JsonObject video(long dialogId) {
        JsonObject v = new JsonObject();
        LibraryContent.Dialog d = library.dialogs.get(dialogId);
        v.addProperty("id", dialogId);
        v.addProperty("videoId", dialogId);
        // A dialog missing from the library yields only the ids and the two type fields.
        if (d != null) {
            JsonObject meta = library.dialogMetadata(d);
            v.add("title", meta.get("title"));
            v.add("subTitle", meta.get("description"));
            v.add("picUrl", meta.get("thumbnailURL"));
            v.add("videoUrl", meta.get("smallVideoURL"));
            v.add("movieTime", meta.get("duration"));
            v.add("videoCount", meta.get("viewCountsTotal"));
            v.addProperty("unitDescription", LibraryContent.level(d.seed.get("difficulty").getAsInt()));
        }
        v.addProperty("resourceType", 1);
        v.addProperty("fileType", 1);
        return v;
    }

    private JsonObject resource(JsonObject r, long typeId) {
        JsonObject v = video(r.get("videoId").getAsLong());
        long id = r.get("id").getAsLong();
        v.addProperty("id", id);
        v.addProperty("typeId", typeId);
        v.add("resourceType", r.get("resourceType"));
        v.add("fileType", r.get("fileType"));
        // Plays are counted by the resource's own id, not the video id, and added to the library's
        // view count.
        v.addProperty("videoCount", v.get("videoCount").getAsInt() + playCount(id));
        v.addProperty("name", v.get("title").getAsString());
        v.add("unlockiconUrl", v.get("picUrl"));
        return v;
    }

    /** E19-E22: resources of the given type ids (repeated typeId), in the order of the ids. */
    private void resourcesByType(Call call) throws IOException {
        JsonArray out = new JsonArray();
        // typeId may repeat. A resource under several requested types appears once per type, and
        // one non-numeric id aborts the whole answer with 400.
        for (String t : call.params("typeId")) {
            long typeId;
            try {
                typeId = Long.parseLong(t);
            } catch (NumberFormatException e) {
                call.text(400, "typeId must be a number");
                return;
            }
            for (JsonObject r : resources) {
                for (JsonElement id : r.getAsJsonArray("typeIds")) {
                    if (id.getAsLong() == typeId) {
                        out.add(resource(r, typeId));
                    }
                }
            }
        }
        array(call, out);
    }

    private JsonObject unitVideo(JsonObject seed) {
        JsonObject v = seed.has("videoId") ? video(seed.get("videoId").getAsLong()) : new JsonObject();
        // Seed fields are added after the video's, so they win over library values.
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            v.add(e.getKey(), e.getValue());
        }
        if (!v.has("picUrl")) {
            // Fallback picture built from the unit video's id; id 12 gives FILES_BASE +
            // "media/unitvideo12.png".
            v.addProperty("picUrl", StubServers.FILES_BASE + "media/unitvideo" + seed.get("id").getAsLong() + ".png");
        }
        if (!v.has("videoCount")) {
            v.addProperty("videoCount", 0);
        }
        // Plays are keyed by the unit video's id.
        v.addProperty("videoCount", v.get("videoCount").getAsInt() + playCount(seed.get("id").getAsLong()));
        return v;
    }

    /** The books bound to the user (the shelf); 204 when there are none. */
    private void bookShelf(Call call) throws IOException {
        long userId = call.longParam("userId", -1);
        JsonArray out = new JsonArray();
        for (long[] b : bindings) {
            JsonObject book = books.get(b[1]);
            // Bindings to books not in the seed are skipped.
            if (b[0] == userId && book != null) {
                JsonObject j = new JsonObject();
                j.addProperty("id", b[1]);
                j.add("title", book.get("name"));
                j.add("name", book.get("name"));
                j.add("unlockiconUrl", book.get("lookUrl"));
                j.add("picUrl", book.get("unlookUrl"));
                out.add(j);
            }
        }
        array(call, out);
    }

    /** E23: the units of a book; each unit's video list is filled by E24. */
    private void bookUnits(Call call) throws IOException {
        JsonObject b = books.get(call.longParam("bookId", -1));
        JsonArray out = new JsonArray();
        if (b != null) {
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                JsonObject j = new JsonObject();
                j.addProperty("bookId", b.get("bookId").getAsLong());
                j.add("unitLevel", u.get("unitLevel"));
                j.add("unitTitle", u.get("unitTitle"));
                j.add("unitDescription", u.get("unitDescription"));
                // Left empty; E24 returns the videos of a unit.
                j.add("videoList", new JsonArray());
                j.addProperty("videoNum", u.getAsJsonArray("videos").size());
                out.add(j);
            }
        }
        array(call, out);
    }

    /** E24: the videos and sounds of one unit of a book. */
    private void unitVideos(Call call) throws IOException {
        JsonObject b = books.get(call.longParam("bookId", -1));
        long level = call.longParam("unitLevel", -1);
        JsonArray out = new JsonArray();
        if (b != null) {
            for (JsonElement ue : b.getAsJsonArray("units")) {
                // All units with this level are concatenated.
                if (ue.getAsJsonObject().get("unitLevel").getAsLong() == level) {
                    for (JsonElement v : ue.getAsJsonObject().getAsJsonArray("videos")) {
                        out.add(unitVideo(v.getAsJsonObject()));
                    }
                }
            }
        }
        array(call, out);
    }

    /** E25: removes the user's binding to the book; 204 when there is none. */
    private void unbind(Call call) throws IOException {
        long userId = call.longParam("userId", -1);
        long bookId = call.longParam("bookId", -1);
        for (long[] b : bindings) {
            if (b[0] == userId && b[1] == bookId) {
                // Returning right after the removal keeps the for-each from stepping on the
                // changed list; only the first matching binding goes.
                bindings.remove(b);
                call.json(200, result("1"));
                return;
            }
        }
        call.status(204);
    }

    /** E26: the user played a resource; its play count grows. */
    private void userAction(Call call) throws IOException {
        long videoId = call.longParam("videoId", -1);
        if (videoId < 0) {
            call.text(400, "videoId is required");
            return;
        }
        // The id is not checked against any resource. Plays are kept per id for resource and
        // unitVideo to add.
        plays.put(videoId, playCount(videoId) + 1);
        JsonObject out = result("1");
        out.addProperty("playCount", playCount(videoId));
        call.json(200, out);
    }

    /** E27: keeps the push registration id of a user. */
    private void uploadRegisterId(Call call) throws IOException {
        JsonObject u = user(call);
        String id = call.param("registerId");
        if (u == null || id == null || id.trim().isEmpty()) {
            call.text(400, "userId and registerId are required");
            return;
        }
        // A later id replaces the earlier one.
        registrationIds.put(u.get("userId").getAsLong(), id.trim());
        call.json(200, result("1"));
    }

    /** E17: content and a contact of the stated type (1 phone, 2 email). */
    private void advice(Call call) throws IOException {
        String content = call.param("content");
        String contact = call.param("contactMessage");
        String type = call.param("contactType");
        boolean ok = content != null && !content.trim().isEmpty() && contact != null
                && ("1".equals(type) && mobile(contact) || "2".equals(type) && contact.contains("@"));
        if (!ok) {
            call.text(400, "content and a phone (1) or email (2) contact are required");
            return;
        }
        feedback.add(content.trim() + " | " + type + ":" + contact.trim());
        call.json(200, result("1"));
    }

    /** E18: the newest version of the app for this type; 204 when the app is unknown. */
    private void clientVersion(Call call) throws IOException {
        JsonObject newest = null;
        for (JsonElement e : versions) {
            JsonObject v = e.getAsJsonObject();
            // appName and typeId compare as strings, so a missing parameter matches nothing. On
            // equal versionNum the first listed wins.
            if (v.get("appName").getAsString().equals(call.param("appName"))
                    && v.get("typeId").getAsString().equals(call.param("typeId"))
                    && (newest == null || v.get("versionNum").getAsInt() > newest.get("versionNum").getAsInt())) {
                newest = v;
            }
        }
        if (newest == null) {
            call.status(204);
            return;
        }
        JsonObject out = newest.deepCopy();
        long client = call.longParam("versionNum", 0);
        // A client that sends no versionNum counts as 0 and so is told to update.
        out.addProperty("isUpdate", newest.get("versionNum").getAsLong() > client ? 1 : 0);
        call.json(200, out);
    }

    private static void array(Call call, JsonArray a) throws IOException {
        // Every list endpoint answers an empty list with 204.
        if (a.size() == 0) {
            call.status(204);
        } else {
            call.json(200, a);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned, and %032x keeps leading zeros, so the result
            // is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
