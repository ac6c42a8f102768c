/*
 * Stand-in for the app's server, for this machine's runs and tests: the data held in memory
 * (seeded from seed.json), one dispatcher over the endpoints the app calls, and a small handler
 * per endpoint that reads what the app sent and answers from, or changes, what is held.
 * Every answer carries its result code under both "result_code" and "resultCode"; each parser in
 * the app reads only its own key. Values go out as JSON strings.
 */
package gumserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class GumApi {
    private static final String OK = "000";
    private static final String PHONE = "[0-9+-]{9,20}";
    private static final String POSITIVE = "[1-9]\\d{0,8}";

    /** Everything held: the seed as loaded, changed in place by what the app sends. */
    private final JSONObject db;
    /** authorized_token given at login -> login id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** login id -> last text "sent by SMS". */
    private final Map<String, String> sms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    GumApi(JSONObject seed) {
        this.db = seed;
    }

    /** The answer to one request, or null when no endpoint has that method and path. */
    JSONObject dispatch(Req r) throws JSONException {
        if ("PUT".equals(r.method) && r.path.startsWith("/errlog/")) return errorLog(r);
        switch (r.method + " " + r.path) {
            case "POST /login": return login(r);
            case "GET /systemConfigurationMaster": return rows(list("systemConfigurations"), "data", "501", null);
            case "GET /messageInfoList": return messageInfoList(r);
            case "GET /factoryMaster": return factoryMaster(r);
            case "GET /bankMaster": return bankMaster();
            case "GET /phoneRoleMaster": return phoneRoleMaster();
            case "POST /changePassword": return changePassword(r);
            case "GET /permission": return permission(r);
            case "POST /editPassword": return editPassword(r);
            case "POST /userEntry": return userEntry(r);
            case "POST /userRegistrationRequest": return userRegistrationRequest(r);
            case "GET /userList": return userList(r);
            case "POST /userStatusChange": return userStatusChange(r);
            case "POST /userPersonalInfoRegist": return personalInfoRegist(r);
            case "POST /userPersonalInfoRegistSmallholder": return smallholderPersonalInfoRegist(r);
            case "GET /userPersonalInfoByID": return personalInfoById(r);
            case "POST /userPersonalInfoUpdateByID": return personalInfoUpdate(r);
            case "GET /userListSmallholder": return userListSmallholder(r);
            case "POST /userRegistrationRequestSmallholder": return smallholderRegistrationRequest(r);
            case "GET /farmList": return farmList(r);
            case "POST /farmEntry": return farmEntry(r);
            case "POST /farmValidInvalid": return farmValidInvalid(r);
            case "POST /gumApproval": return gumApproval(r);
            case "GET /gumApproval": return gumConfirm(r);
            case "GET /loadingData": return loadingData(r);
            case "GET /tradeDataList": return tradeDataList(r);
            case "GET /rubberTransactionHistoryCoSh": return transactionHistory(r);
            case "GET /tradeTruckDataList": return tradeTruckDataList(r);
            case "GET /entryStorePlanFactory": return entryStorePlanFactory(r);
            case "GET /noEntryStorePlanFactory": return noEntryStorePlanFactory(r);
            case "GET /incentiveDataList": return incentiveDataList(r);
            case "GET /incentiveDataListCoSh": return incentiveDataListCoSh(r);
            case "GET /questionnaireList": return questionnaireList(r);
            case "GET /getQuestionnaireAnswer": return questionnaireAnswer(r);
            case "POST /questionnaireAnswerEntry": return questionnaireAnswerEntry(r);
            case "GET /hpdcAddressList": return addressList(r);
            default: return null;
        }
    }

    String lastSms(String loginId) {
        return sms.get(loginId);
    }

    /** Publishes a release: the version the login answer offers and the lowest one it still lets in. */
    void release(String version, String permissionVersion) throws JSONException {
        db.put("version", version).put("permissionVersion", permissionVersion);
    }

    // ---------------------------------------------------------------- login, notices, masters

    /** loginId, password -> who the user is; 505-508 when the user's data holds those states. */
    private JSONObject login(Req r) throws JSONException {
        String id = r.p("loginId"), password = r.raw("password");
        if (id.length() < 10 || password.length() < 6) return code("502");
        JSONObject u = user(id);
        if (u == null) return code("500");
        if (!password.equals(u.optString("password"))) return code("501");
        if (!active(u)) return code("504");
        u.put("lastLoginDate", now());
        String token = newToken();
        tokens.put(token, id);
        String controlCode = u.has("controlCode") ? s(u, "controlCode") : s(db.getJSONObject("controlCodes"), s(u, "role"));
        return code(loginResult(u))
                .put("user_name", s(u, "name")).put("user_id", s(u, "userId")).put("role", s(u, "role"))
                .put("user_organization", s(u, "organization")).put("user_factory", s(u, "factory"))
                .put("control_code", controlCode)
                .put("version", s(db, "version")).put("permisson_version", s(db, "permissionVersion"))
                .put("assesment_answer_status", "1".equals(s(u, "assessmentDue")) ? "1" : "0")
                .put("authorized_token", token);
    }

    private static String loginResult(JSONObject u) {
        switch (s(u, "passwordState")) {
            case "first": return "507";
            case "provisional": return "506";
            case "expired": return "505";
            default: return s(u, "ktpId").isEmpty() ? "508" : OK;
        }
    }

    /** loginId ("" before login) -> the notices for everyone and for the user's role, newest first. */
    private JSONObject messageInfoList(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u != null && !active(u)) return code("504");
        String role = u == null ? "" : s(u, "role");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : list("notices")) {
            List<String> roles = strings(n.optJSONArray("roles"));
            if (roles.isEmpty() || roles.contains(role)) out.add(pick(n, "priority", "issueDate", "title", "message"));
        }
        out.sort(byField("issueDate").reversed());
        return rows(out, "data", "500", "501");
    }

    private JSONObject factoryMaster(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u != null && !active(u)) return code("504");
        List<JSONObject> out = new ArrayList<>();
        for (String name : factories()) out.add(new JSONObject().put("name", name));
        return rows(out, "data", "500", null);
    }

    private JSONObject bankMaster() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : list("banks")) out.add(pick(b, "id", "bank_short_name"));
        return rows(out, "bank_data", "500", null);
    }

    private JSONObject phoneRoleMaster() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject role : list("roles")) out.add(pick(role, "phoneRole"));
        return rows(out, "phoneRole_data", "500", null);
    }

    // ---------------------------------------------------------------- passwords, contract

    /** userId, password_before (not for provisional or first-login users), password_after, password_again. */
    private JSONObject changePassword(Req r) throws JSONException {
        String id = r.p("userId");
        JSONObject u = user(id);
        if (u == null) return code("500");
        if (!active(u) || !tokenFits(r, id)) return code("505");
        String after = r.raw("password_after");
        if (!after.equals(r.raw("password_again")) || !validPassword(after)) return code("503");
        String state = s(u, "passwordState");
        boolean oldNeeded = !state.equals("provisional") && !state.equals("first");
        if (oldNeeded && !r.raw("password_before").equals(u.optString("password"))) return code("501");
        JSONArray history = u.optJSONArray("passwordHistory");
        if (history == null) u.put("passwordHistory", history = new JSONArray());
        if (after.equals(u.optString("password")) || strings(history).contains(after)) return code("502");
        history.put(u.optString("password"));
        u.put("password", after).put("passwordState", "").put("passwordChangedDate", now());
        return code(OK);
    }

    /** The rule the change-password screen checks: 8-31 of [-A-Za-z0-9], a letter and a digit. */
    private static boolean validPassword(String p) {
        return p.matches("[-A-Za-z0-9]{8,31}") && p.matches(".*[A-Za-z].*") && p.matches(".*\\d.*");
    }

    /** conclusion (0 agreed), loggedId -> the consent to the electronic contract is kept. */
    private JSONObject permission(Req r) throws JSONException {
        JSONObject u = user(r.p("loggedId"));
        String conclusion = r.p("conclusion");
        if (u == null || !(conclusion.equals("0") || conclusion.equals("1"))) return code("500");
        if (!active(u)) return code("502");
        u.put("contractConclusion", conclusion).put("contractDate", now());
        return code(OK);
    }

    /** userId, birthday (yyyyMMdd) -> a provisional password "sent by SMS"; the next login answers 506. */
    private JSONObject editPassword(Req r) throws JSONException {
        JSONObject u = user(r.p("userId"));
        if (u == null) return code("500");
        if (!isDay(r.p("birthday"))) return code("502");
        if (!active(u)) return code("504");
        if (!r.p("birthday").equals(s(u, "birthday"))) return code("501");
        String password = newPassword();
        u.put("password", password).put("passwordState", "provisional");
        sendSms(u, "Your provisional password is " + password);
        return code(OK);
    }

    // ---------------------------------------------------------------- users

    /** entry_name, entry_phoneNumber, default_factory, loggedId (a dealer manager) -> a new dealer assistant. */
    private JSONObject userEntry(Req r) throws JSONException {
        JSONObject manager = user(r.p("loggedId"));
        if (!active(manager) || !"6".equals(s(manager, "role"))) return code("502");
        String name = r.p("entry_name"), phone = r.p("entry_phoneNumber"), factory = r.p("default_factory");
        if (name.isEmpty() || !phone.matches(PHONE) || !factories().contains(factory)) return code("500");
        if (userWithNameAndPhone(name, phone) != null) return code("503");
        JSONObject u = newUser(freeId("dealer"), "11", name, phone)
                .put("organization", s(manager, "organization")).put("factory", factory);
        array("users").put(u);
        sendSms(u, "Your login ID is " + s(u, "loginId") + ", your first password " + s(u, "password"));
        return code(OK);
    }

    /** collector_name, collector_phoneNumber, loggedId (a dealer) -> a collector registration request is kept. */
    private JSONObject userRegistrationRequest(Req r) throws JSONException {
        JSONObject dealer = user(r.p("loggedId"));
        if (!active(dealer) || !isDealer(dealer)) return code("502");
        String name = r.p("collector_name"), phone = r.p("collector_phoneNumber");
        if (name.isEmpty() || !phone.matches(PHONE)) return code("500");
        for (JSONObject q : list("collectorRequests")) {
            if (name.equalsIgnoreCase(s(q, "name")) && phone.equals(s(q, "phoneNumber"))) return code("503");
        }
        if (userWithNameAndPhone(name, phone) != null) return code("503");
        array("collectorRequests").put(new JSONObject().put("name", name).put("phoneNumber", phone)
                .put("requestedBy", s(dealer, "loginId")).put("organization", s(dealer, "organization"))
                .put("requestDate", now()));
        return code(OK);
    }

    /** userId (who asks) and filters loginId, name, ktpName, role, status, group, last login from/to; sorts by name, KTP name. */
    private JSONObject userList(Req r) throws JSONException {
        JSONObject me = user(r.p("userId"));
        if (!active(me)) return code("504");
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, String> m : managed(me).entrySet()) {
            JSONObject u = user(m.getKey());
            JSONObject row = new JSONObject().put("loginId", s(u, "loginId")).put("name", s(u, "name"))
                    .put("ktpName", s(u, "ktpName")).put("role", phoneRole(s(u, "role"))).put("group", m.getValue())
                    .put("status", active(u) ? "0" : "1").put("last_Login_date", s(u, "lastLoginDate"));
            if (like(s(row, "loginId"), r.p("loginId")) && like(s(row, "name"), r.p("name"))
                    && like(s(row, "ktpName"), r.p("ktpName")) && same(s(row, "role"), r.p("role"))
                    && same(s(row, "status"), r.p("status")) && same(s(row, "group"), r.p("group"))
                    && within(s(row, "last_Login_date"), r.p("lastLoginDateFrom"), r.p("lastLoginDateTo"))) {
                out.add(row);
            }
        }
        sort(out, r, byField("loginId"), "sortOrderName", "name", "sortOrderKtpName", "ktpName");
        return rows(out, "data", "500", "501");
    }

    /** JSON {userId, data[{loginId, group}]} -> those users are disabled. */
    private JSONObject userStatusChange(Req r) throws JSONException {
        JSONObject b = r.json();
        if (b == null) return code("501");
        JSONObject me = user(s(b, "userId"));
        if (!active(me)) return code("503");
        JSONArray data = b.optJSONArray("data");
        if (data == null || data.length() == 0) return code("501");
        Map<String, String> mine = managed(me);
        List<JSONObject> targets = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            String id = s(data.optJSONObject(i), "loginId");
            if (!mine.containsKey(id)) return code("501");
            if (!active(user(id))) return code("500");
            targets.add(user(id));
        }
        for (JSONObject u : targets) u.put("status", "1");
        return code(OK);
    }

    /**
     * Users another user manages, with the group shown for each: a collector his smallholders (by
     * roster group), a dealer manager the other users of his organisation, a dealer assistant its
     * collectors.
     */
    private Map<String, String> managed(JSONObject me) {
        Map<String, String> out = new LinkedHashMap<>();
        String id = s(me, "loginId"), org = s(me, "organization"), role = s(me, "role");
        if (role.equals("9")) {
            for (JSONObject e : list("smallholderEntries")) {
                if (s(e, "collectorUserId").equals(id) && user(s(e, "smallholderUserId")) != null) {
                    out.put(s(e, "smallholderUserId"), s(e, "groupSub"));
                }
            }
        } else if (isDealer(me) && !org.isEmpty()) {
            for (JSONObject u : list("users")) {
                if (org.equals(s(u, "organization")) && !s(u, "loginId").equals(id)
                        && (role.equals("6") || s(u, "role").equals("9"))) {
                    out.put(s(u, "loginId"), "");
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- personal info

    /** ktpId, ktpName, birthday, address, bankCode, receivecategory, bankaccount, bankNumber, npwp, loggedId, locationLat/Long. */
    private JSONObject personalInfoRegist(Req r) throws JSONException {
        String id = r.p("loggedId");
        JSONObject u = user(id);
        if (u == null) return code("500");
        if (!active(u) || !tokenFits(r, id) || !isDealer(u) && !"9".equals(s(u, "role"))) return code("502");
        boolean bank = "9".equals(s(u, "role"));
        if (!personOk(r) || bank && !bankOk(r)) return code("500");
        if (ktpTaken(r.p("ktpId"), id)) return code("503");
        keepPerson(u, r, bank);
        u.put("registLocationLat", r.p("locationLat")).put("registLocationLong", r.p("locationLong"));
        return code(OK);
    }

    /** loginId, ktpId, ktpName, birthday, address, bankCode, receivecategory, bankaccount, bankNumber, npwp. */
    private JSONObject smallholderPersonalInfoRegist(Req r) throws JSONException {
        String id = r.p("loginId");
        JSONObject u = user(id);
        if (u == null) return code("500");
        if (!active(u) || !tokenFits(r, id) || !"13".equals(s(u, "role"))) return code("503");
        if (!personOk(r) || !bankOk(r)) return code("500");
        if (ktpTaken(r.p("ktpId"), id)) return code("504");
        for (JSONObject other : list("users")) {
            if (!s(other, "loginId").equals(id) && s(other, "ktpName").equalsIgnoreCase(r.p("ktpName"))
                    && s(other, "birthday").equals(r.p("birthday"))) return code("505");
        }
        keepPerson(u, r, true);
        return code(OK);
    }

    private JSONObject personalInfoById(Req r) throws JSONException {
        String id = r.p("loginId");
        JSONObject u = user(id);
        if (u == null) return code("500");
        if (!active(u) || !tokenFits(r, id)) return code("502");
        return code(OK).put("user_name", s(u, "name")).put("phoneNumber", s(u, "phoneNumber"))
                .put("email", s(u, "email")).put("default_factory", s(u, "factory"))
                .put("ktpId", s(u, "ktpId")).put("ktpName", s(u, "ktpName")).put("birthday", s(u, "birthday"))
                .put("address", s(u, "address")).put("bankCode", s(u, "bankCode"))
                .put("receivecategory", s(u, "receivecategory")).put("bankaccount", s(u, "bankaccount"))
                .put("bankNumber", s(u, "bankNumber")).put("npwp", s(u, "npwp")).put("grade", s(u, "grade"));
    }

    /** ktpId, ktpName, birthday, phoneNumber, email, default_factory, address .. npwp, loginId; each role keeps what it edits. */
    private JSONObject personalInfoUpdate(Req r) throws JSONException {
        String id = r.p("loginId");
        JSONObject u = user(id);
        if (u == null) return code("500");
        if (!active(u) || !tokenFits(r, id)) return code("502");
        String role = s(u, "role");
        boolean bank = role.equals("9") || role.equals("13");
        if (!personOk(r) || !r.p("phoneNumber").matches(PHONE) || bank && !bankOk(r)
                || role.equals("11") && !factories().contains(r.p("default_factory"))) return code("500");
        for (JSONObject other : list("users")) {
            if (!s(other, "loginId").equals(id) && s(other, "ktpName").equalsIgnoreCase(r.p("ktpName"))
                    && s(other, "phoneNumber").equals(r.p("phoneNumber"))) return code("503");
        }
        if (ktpTaken(r.p("ktpId"), id)) return code("504");
        keepPerson(u, r, bank);
        u.put("phoneNumber", r.p("phoneNumber"));
        if (isDealer(u)) u.put("email", r.p("email"));
        if (role.equals("11")) u.put("factory", r.p("default_factory"));
        return code(OK);
    }

    private static boolean personOk(Req r) {
        return r.p("ktpId").matches("\\d{16}") && !r.p("ktpName").isEmpty() && isDay(r.p("birthday"));
    }

    private boolean bankOk(Req r) {
        boolean knownBank = false;
        for (JSONObject b : list("banks")) knownBank |= s(b, "id").equals(r.p("bankCode"));
        return knownBank && !r.p("address").isEmpty()
                && (r.p("receivecategory").equals("A0") || r.p("receivecategory").equals("E0"))
                && !r.p("bankaccount").isEmpty() && !r.p("bankNumber").isEmpty()
                && (r.p("npwp").isEmpty() || r.p("npwp").matches("\\d{2}\\.\\d{3}\\.\\d{3}\\.\\d-\\d{3}\\.\\d{3}"));
    }

    private boolean ktpTaken(String ktpId, String ownerId) {
        for (JSONObject other : list("users")) {
            if (!s(other, "loginId").equals(ownerId) && s(other, "ktpId").equals(ktpId)) return true;
        }
        return false;
    }

    private static void keepPerson(JSONObject u, Req r, boolean bank) throws JSONException {
        u.put("ktpId", r.p("ktpId")).put("ktpName", r.p("ktpName")).put("birthday", r.p("birthday"));
        if (!bank) return;
        for (String k : new String[]{"address", "bankCode", "receivecategory", "bankaccount", "bankNumber", "npwp"}) {
            u.put(k, r.p(k));
        }
    }

    // ---------------------------------------------------------------- smallholders, farms

    /** loginId (a collector) -> his smallholder roster, with each entry's registration status. */
    private JSONObject userListSmallholder(Req r) throws JSONException {
        JSONObject c = user(r.p("loginId"));
        if (c == null) return code("500");
        if (!active(c) || !"9".equals(s(c, "role"))) return code("503");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : list("smallholderEntries")) {
            if (!s(e, "collectorUserId").equals(s(c, "loginId"))) continue;
            out.add(pick(e, "collectorUserId", "smallholderIdentificationId", "groupSub", "smallholderUserName",
                    "smallholderPhoneNumber", "smallholderUserId").put("status", entryStatus(e)));
        }
        return rows(out, "data", "501", "502");
    }

    /**
     * A roster entry's status: from its smallholder's progress when one is linked (7 disabled,
     * 3 questionnaire due, 4 no valid farm, 5 complete), otherwise as kept (1 requested,
     * 2 awaiting approval, 6 refused).
     */
    private String entryStatus(JSONObject e) {
        JSONObject u = user(s(e, "smallholderUserId"));
        if (u == null) return s(e, "status").isEmpty() ? "1" : s(e, "status");
        if (!active(u)) return "7";
        if ("1".equals(s(u, "assessmentDue"))) return "3";
        return validFarms(s(u, "loginId")) == 0 ? "4" : "5";
    }

    /** JSON {loginId, data[{collectorId, smallholderIdentificationId, groupSub, smallholderName, smallholderPhoneNumber, smallholderId}]}. */
    private JSONObject smallholderRegistrationRequest(Req r) throws JSONException {
        JSONObject b = r.json();
        if (b == null) return code("500");
        JSONObject c = user(s(b, "loginId"));
        if (!active(c) || !"9".equals(s(c, "role"))) return code("503");
        JSONArray data = b.optJSONArray("data");
        if (data == null) return code("500");
        int groups = toInt(config("11", "collector_group_limit", "value1"), 0);
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            int group = toInt(s(d, "groupSub"), 0);
            if (!s(d, "collectorId").equals(s(c, "loginId")) || !s(d, "smallholderIdentificationId").matches(POSITIVE)
                    || group < 1 || group > groups || s(d, "smallholderName").isEmpty()
                    || !(s(d, "smallholderPhoneNumber").isEmpty() || s(d, "smallholderPhoneNumber").matches(PHONE))) {
                return code("500");
            }
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.getJSONObject(i);
            JSONObject e = null;
            for (JSONObject x : list("smallholderEntries")) {
                if (s(x, "collectorUserId").equals(s(c, "loginId"))
                        && s(x, "smallholderIdentificationId").equals(s(d, "smallholderIdentificationId"))) e = x;
            }
            if (e == null) {
                e = new JSONObject().put("collectorUserId", s(c, "loginId"))
                        .put("smallholderIdentificationId", s(d, "smallholderIdentificationId")).put("smallholderUserId", "");
                array("smallholderEntries").put(e);
            }
            JSONObject linked = user(s(d, "smallholderId"));
            if (linked != null && "13".equals(s(linked, "role"))) e.put("smallholderUserId", s(linked, "loginId"));
            e.put("groupSub", String.valueOf(toInt(s(d, "groupSub"), 0))).put("smallholderUserName", s(d, "smallholderName"))
                    .put("smallholderPhoneNumber", s(d, "smallholderPhoneNumber")).put("status", "1");
        }
        return code(OK);
    }

    /** loginId (a smallholder) -> his farms with their boundary points. */
    private JSONObject farmList(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("500");
        if (!active(u)) return code("503");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : farmsOf(s(u, "loginId"))) {
            JSONArray points = new JSONArray();
            for (JSONObject p : objects(f.optJSONArray("dataSub"))) {
                points.put(pick(p, "registNo", "latitude", "longitude", "acquisitionDatetime"));
            }
            out.add(pick(f, "smallholderUserId", "farmSub", "farmName", "areaId", "invalidFlag").put("dataSub", points));
        }
        out.sort(byField("farmSub"));
        return rows(out, "data", "501", "502");
    }

    /** JSON {loginId, data[{smallholderId, farmSub, farmName, farmDimention (area id), dataSub[{registNo, latitude, longitude, acquisitionDatetime}]}]}. */
    private JSONObject farmEntry(Req r) throws JSONException {
        JSONObject b = r.json();
        if (b == null) return code("500");
        String id = s(b, "loginId");
        if (!active(user(id))) return code("503");
        JSONArray data = b.optJSONArray("data");
        if (data == null) return code("500");
        Set<String> areas = new HashSet<>();
        for (JSONObject c : list("systemConfigurations")) if (s(c, "category").equals("06")) areas.add(s(c, "value1"));
        int added = 0;
        for (JSONObject f : objects(data)) {
            if (!s(f, "smallholderId").equals(id)) return code("503");
            JSONArray points = f.optJSONArray("dataSub");
            if (!s(f, "farmSub").matches(POSITIVE) || !areas.contains(s(f, "farmDimention"))
                    || points == null || points.length() < 4) return code("500");
            for (JSONObject p : objects(points)) {
                if (!s(p, "registNo").matches(POSITIVE) || !isNumber(s(p, "latitude")) || !isNumber(s(p, "longitude"))
                        || parseUtc(s(p, "acquisitionDatetime")) == null) return code("500");
            }
            if (farm(id, s(f, "farmSub")) == null) added++;
        }
        if (validFarms(id) + added > farmLimit()) return code("500");
        for (JSONObject f : objects(data)) {
            JSONObject farm = farm(id, s(f, "farmSub"));
            if (farm == null) {
                farm = new JSONObject().put("smallholderUserId", id).put("farmSub", s(f, "farmSub")).put("invalidFlag", "");
                array("farms").put(farm);
            }
            JSONArray points = new JSONArray();
            for (JSONObject p : objects(f.optJSONArray("dataSub"))) {
                points.put(pick(p, "registNo", "latitude", "longitude", "acquisitionDatetime"));
            }
            farm.put("farmName", s(f, "farmName")).put("areaId", s(f, "farmDimention")).put("dataSub", points);
        }
        return code(OK);
    }

    /** JSON {loginId, data[{smallholderId, farmSub, invalidFlag ("1" invalid, "" valid)}]}; at most farm_limit stay valid. */
    private JSONObject farmValidInvalid(Req r) throws JSONException {
        JSONObject b = r.json();
        if (b == null) return code("500");
        String id = s(b, "loginId");
        if (!active(user(id))) return code("503");
        JSONArray data = b.optJSONArray("data");
        if (data == null) return code("500");
        Map<JSONObject, String> flags = new HashMap<>();
        for (JSONObject d : objects(data)) {
            JSONObject farm = farm(s(d, "smallholderId"), s(d, "farmSub"));
            String flag = s(d, "invalidFlag");
            if (farm == null || !s(d, "smallholderId").equals(id) || !flag.matches("1|0|")) return code("500");
            flags.put(farm, flag.equals("1") ? "1" : "");
        }
        int valid = 0;
        for (JSONObject f : farmsOf(id)) valid += "1".equals(flags.getOrDefault(f, s(f, "invalidFlag"))) ? 0 : 1;
        if (valid > farmLimit()) return code("500");
        for (Map.Entry<JSONObject, String> e : flags.entrySet()) e.getKey().put("invalidFlag", e.getValue());
        return code(OK);
    }

    // ---------------------------------------------------------------- gum trade

    /**
     * JSON {loginId (the dealer), approvalDate, entryDate (the hand-over QR's time), entryUserId,
     * receiveOrganization, deliveryUserId (the collector), gumCode, gum_code_sub, gumAmount,
     * truckNumber, storePlanFactory, location pairs, firstTime, collectorGroup, weightAlertFlag,
     * smallholderData[]} -> the trade is kept. A first-time code must be new; a later sub code
     * needs its code on file and a sub code not yet used.
     */
    private JSONObject gumApproval(Req r) throws JSONException {
        JSONObject t = r.json();
        if (t == null) return code("502");
        JSONObject dealer = user(s(t, "loginId"));
        if (!active(dealer) || !isDealer(dealer)) return code("504");
        Date approval = parseUtc(s(t, "approvalDate")), entry = parseUtc(s(t, "entryDate"));
        if (s(t, "gumCode").isEmpty() || !s(t, "gum_code_sub").matches(POSITIVE) || !s(t, "gumAmount").matches(POSITIVE)
                || s(t, "truckNumber").isEmpty() || approval == null || entry == null
                || t.optJSONArray("smallholderData") == null) return code("502");
        if (approval.getTime() - entry.getTime() > 1000L * toInt(s(db, "qrValidSeconds"), 600)) return code("506");
        List<JSONObject> sameCode = new ArrayList<>();
        for (JSONObject x : list("trades")) if (s(x, "gumCode").equals(s(t, "gumCode"))) sameCode.add(x);
        boolean firstTime = "1".equals(s(t, "firstTime"));
        if (!firstTime && sameCode.isEmpty()) return code("503");
        for (JSONObject x : sameCode) if (firstTime || s(x, "gum_code_sub").equals(s(t, "gum_code_sub"))) return code("505");
        t.put("storePlanFactory", s(t, "storePlanFactory")).put("collectorGroup", s(t, "collectorGroup"));
        array("trades").put(t);
        return code(OK);
    }

    /**
     * (Older chain) loginId, entryDate, firstTime, gum_code, gum_code_sub, gumAmount, truckNumber,
     * locationLat/Long, storePlanFactory -> the load is kept. Its registrant sending the same code
     * again before the receipt is confirmed shows the QR again (new entryDate).
     */
    private JSONObject loadingData(Req r) throws JSONException {
        String id = r.p("loginId"), gumCode = r.p("gum_code"), sub = r.p("gum_code_sub"), factory = r.p("storePlanFactory");
        if (id.isEmpty() || gumCode.isEmpty() || !sub.matches(POSITIVE) || !r.p("gumAmount").matches(POSITIVE)
                || r.p("truckNumber").isEmpty() || parseUtc(r.p("entryDate")) == null
                || !factory.isEmpty() && !factories().contains(factory)) return code("502");
        if (!active(user(id))) return code("504");
        boolean codeKnown = false;
        for (JSONObject load : list("loads")) {
            if (!s(load, "gum_code").equals(gumCode)) continue;
            codeKnown = true;
            if (!s(load, "gum_code_sub").equals(sub)) continue;
            if (!s(load, "loginId").equals(id) || !s(load, "confirmDate").isEmpty()) return code("505");
            load.put("entryDate", r.p("entryDate"));
            return code(OK);
        }
        boolean firstTime = "1".equals(r.p("firstTime"));
        if (firstTime && codeKnown) return code("505");
        if (!firstTime && !codeKnown) return code("503");
        JSONObject load = new JSONObject().put("confirmDate", "");
        for (String k : new String[]{"loginId", "entryDate", "firstTime", "gum_code", "gum_code_sub", "gumAmount",
                "truckNumber", "locationLat", "locationLong", "storePlanFactory"}) {
            load.put(k, r.p(k));
        }
        array("loads").put(load);
        return code(OK);
    }

    /**
     * (Older chain) loginId (the registrant), approvalDate (the receiver's confirm time),
     * entryUserId, receiveOrganization, deliveryUserId (the receiver), gumCode, gum_code_sub,
     * gumAmount, truckNumber, locationLat/Long -> the receipt of that load is kept.
     */
    private JSONObject gumConfirm(Req r) throws JSONException {
        String id = r.p("loginId");
        Date confirmed = parseUtc(r.p("approvalDate"));
        if (id.isEmpty() || r.p("gumCode").isEmpty() || r.p("gum_code_sub").isEmpty()
                || r.p("deliveryUserId").isEmpty() || confirmed == null) return code("502");
        if (!active(user(id))) return code("504");
        JSONObject load = null;
        for (JSONObject x : list("loads")) {
            if (s(x, "gum_code").equals(r.p("gumCode")) && s(x, "gum_code_sub").equals(r.p("gum_code_sub"))
                    && s(x, "loginId").equals(id)) load = x;
        }
        if (load == null || !s(load, "gumAmount").equals(r.p("gumAmount"))) return code("502");
        if (!s(load, "confirmDate").isEmpty()) return code("505");
        if (System.currentTimeMillis() - confirmed.getTime() > 1000L * toInt(s(db, "qrValidSeconds"), 600)) return code("506");
        load.put("confirmDate", r.p("approvalDate")).put("confirmUserId", r.p("deliveryUserId"))
                .put("receiveOrganization", r.p("receiveOrganization"))
                .put("confirmLocationLat", r.p("locationLat")).put("confirmLocationLong", r.p("locationLong"));
        return code(OK);
    }

    /** loginId and the trade-history filters and sort codes -> the trades the user may see. */
    private JSONObject tradeDataList(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("502");
        if (!active(u) || "13".equals(s(u, "role"))) return code("504");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : tradesOf(u)) {
            JSONArray items = new JSONArray();
            for (JSONObject i : objects(t.optJSONArray("smallholderData"))) {
                items.put(new JSONObject().put("tradeDate", s(i, "smallholderTradeDate"))
                        .put("transactionAmount", s(i, "smallholderGumAmount")).put("collectorGroup", s(t, "collectorGroup"))
                        .put("smallholderName", name(s(i, "smallholderId"))));
            }
            JSONObject row = new JSONObject().put("truckNumber", s(t, "truckNumber")).put("userFactory", s(t, "storePlanFactory"))
                    .put("tradeAmount", s(t, "gumAmount")).put("dealerOrganization", s(t, "receiveOrganization"))
                    .put("dealerName", name(s(t, "loginId"))).put("collectorName", name(s(t, "deliveryUserId")))
                    .put("collectorGroup", s(t, "collectorGroup")).put("tradeDate", s(t, "approvalDate"))
                    .put("smallholderTransactionData", items);
            if (like(s(row, "truckNumber"), r.p("truckNumber")) && same(s(row, "userFactory"), r.p("userFactory"))
                    && same(s(row, "tradeAmount"), r.p("gumAmount")) && like(s(row, "dealerOrganization"), r.p("dealerOrganization"))
                    && like(s(row, "dealerName"), r.p("dealerName")) && same(s(row, "collectorGroup"), r.p("collectorGroup"))
                    && like(s(row, "collectorName"), r.p("collectorName"))
                    && within(s(row, "tradeDate"), r.p("tradeDateFrom"), r.p("tradeDateTo"))) {
                out.add(row);
            }
        }
        sort(out, r, byField("tradeDate").reversed(), "sortOrderTruckNumber", "truckNumber", "sortOrderUserFactory", "userFactory",
                "sortOrderGumAmount", "tradeAmount", "sortOrderDealerOrganization", "dealerOrganization",
                "sortOrderDealerName", "dealerName", "sortCollectorGroup", "collectorGroup",
                "sortOrderCollectorName", "collectorName", "sortOrderTradeDate", "tradeDate");
        return rows(out, "data", "500", "501");
    }

    /** loginId (a collector or a smallholder) and filters -> each smallholder's part of the trades. */
    private JSONObject transactionHistory(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("502");
        String role = s(u, "role"), id = s(u, "loginId");
        if (!active(u) || !role.equals("9") && !role.equals("13")) return code("503");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list("trades")) {
            for (JSONObject i : objects(t.optJSONArray("smallholderData"))) {
                if (!(role.equals("9") ? s(t, "deliveryUserId") : s(i, "smallholderId")).equals(id)) continue;
                JSONObject row = new JSONObject().put("tradeDate", s(i, "smallholderTradeDate"))
                        .put("transactionAmount", s(i, "smallholderGumAmount")).put("collectorGroup", s(t, "collectorGroup"))
                        .put("collectorName", name(s(t, "deliveryUserId"))).put("smallholderUserName", name(s(i, "smallholderId")))
                        .put("tappingStartDate", s(i, "tappingStartDate")).put("tappingEndDate", s(i, "tappingEndDate"));
                if (same(s(row, "collectorGroup"), r.p("collectorGroup")) && like(s(row, "smallholderUserName"), r.p("smallholderUserName"))
                        && like(s(row, "collectorName"), r.p("collectorName"))
                        && within(s(row, "tradeDate"), r.p("tradeDateFrom"), r.p("tradeDateTo"))) {
                    out.add(row);
                }
            }
        }
        sort(out, r, byField("tradeDate").reversed(), "sortOrderTradeDate", "tradeDate", "sortCollectorGroup", "collectorGroup",
                "sortSmallholderUserName", "smallholderUserName", "sortCollectorUserName", "collectorName");
        return rows(out, "data", "500", "501");
    }

    /** loginId (a dealer) -> each truck's current load: the trades under the latest gum code on that truck. */
    private JSONObject tradeTruckDataList(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("502");
        if (!active(u) || !isDealer(u)) return code("504");
        List<JSONObject> out = new ArrayList<>();
        for (List<JSONObject> load : truckLoads(u).values()) {
            JSONObject t = load.get(load.size() - 1);
            out.add(new JSONObject().put("trackNo", s(t, "truckNumber")).put("entryUserId", s(t, "loginId"))
                    .put("entryUserName", name(s(t, "loginId"))).put("storedPlanFactory", factoryOf(load)));
        }
        out.sort(byField("trackNo"));
        return rows(out, "data", "500", "501");
    }

    /** entryDate, loginId, truckNumber, storePlanFactory -> the truck's current load goes to that factory. */
    private JSONObject entryStorePlanFactory(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null || r.p("truckNumber").isEmpty() || !factories().contains(r.p("storePlanFactory"))) return code("502");
        if (!active(u) || !isDealer(u)) return code("504");
        List<JSONObject> load = truckLoads(u).get(r.p("truckNumber"));
        if (load == null) return code("501");
        for (JSONObject t : load) {
            t.put("storePlanFactory", r.p("storePlanFactory")).put("storePlanEntryDate", r.p("entryDate"))
                    .put("storePlanEntryUserId", s(u, "loginId"));
        }
        return code(OK);
    }

    /** loginId -> "503" while a truck the user sees carries a load with no store-plan factory. */
    private JSONObject noEntryStorePlanFactory(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("500");
        if (!active(u)) return code("502");
        for (List<JSONObject> load : truckLoads(u).values()) {
            if (factoryOf(load).isEmpty()) return code("503");
        }
        return code(OK);
    }

    /** Truck number -> the trades of its latest gum code, oldest first, among the trades a dealer sees. */
    private Map<String, List<JSONObject>> truckLoads(JSONObject u) {
        List<JSONObject> trades = isDealer(u) ? tradesOf(u) : new ArrayList<>();
        trades.sort(byField("approvalDate"));
        Map<String, String> latestCode = new HashMap<>();
        for (JSONObject t : trades) latestCode.put(s(t, "truckNumber"), s(t, "gumCode"));
        Map<String, List<JSONObject>> out = new LinkedHashMap<>();
        for (JSONObject t : trades) {
            if (s(t, "gumCode").equals(latestCode.get(s(t, "truckNumber")))) {
                out.computeIfAbsent(s(t, "truckNumber"), k -> new ArrayList<>()).add(t);
            }
        }
        return out;
    }

    private static String factoryOf(List<JSONObject> load) {
        for (JSONObject t : load) if (s(t, "storePlanFactory").isEmpty()) return "";
        return s(load.get(load.size() - 1), "storePlanFactory");
    }

    /** Trades a user sees: a collector those he delivered, a dealer manager his organisation's, a dealer assistant those he approved. */
    private List<JSONObject> tradesOf(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        String id = s(u, "loginId"), org = s(u, "organization");
        for (JSONObject t : list("trades")) {
            switch (s(u, "role")) {
                case "9": if (s(t, "deliveryUserId").equals(id)) out.add(t); break;
                case "6": if (!org.isEmpty() && s(t, "receiveOrganization").equals(org)) out.add(t); break;
                case "11": if (s(t, "loginId").equals(id)) out.add(t); break;
                default:
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- incentives

    /** loginId and the incentive filters and sort codes -> the paid trades the user sees, with the transfer (kg x rate). */
    private JSONObject incentiveDataList(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("502");
        if (!active(u) || "13".equals(s(u, "role"))) return code("504");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : tradesOf(u)) {
            JSONObject paid = payment(t);
            if (paid == null) continue;
            JSONObject row = new JSONObject().put("truckNumber", s(t, "truckNumber")).put("storeFactory", s(t, "storePlanFactory"))
                    .put("tradeAmount", s(t, "gumAmount")).put("receiptDealerOrg", s(t, "receiveOrganization"))
                    .put("assistantName", name(s(t, "loginId"))).put("collectorName", name(s(t, "deliveryUserId")))
                    .put("tradeDate", s(t, "approvalDate")).put("insentveDate", s(paid, "incentiveDate"))
                    .put("transferAmount", times(s(t, "gumAmount"), s(paid, "ratePerKg")));
            if (like(s(row, "truckNumber"), r.p("truckNumber")) && same(s(row, "storeFactory"), r.p("storeFactory"))
                    && like(s(row, "receiptDealerOrg"), r.p("receiptDealerOrg")) && like(s(row, "assistantName"), r.p("assistantName"))
                    && like(s(row, "collectorName"), r.p("collectorName"))
                    && within(s(row, "tradeDate"), r.p("tradeDateFrom"), r.p("tradeDateTo"))
                    && within(s(row, "insentveDate"), r.p("insentiveDateFrom"), r.p("insentiveDateTo"))) {
                out.add(row);
            }
        }
        sort(out, r, byField("tradeDate").reversed(), "sortOrderTruckNumber", "truckNumber", "sortOrderStoreFactory", "storeFactory",
                "sortOrderTradeAmount", "tradeAmount", "sortOrderReceiptDealerOrg", "receiptDealerOrg",
                "sortOrderAssistantName", "assistantName", "sortOrderCollectorName", "collectorName",
                "sortOrderTradeDate", "tradeDate", "sortOrderInsentiveDate", "insentveDate");
        return rows(out, "data", "500", "501");
    }

    /** loginId (a collector or a smallholder), trade and incentive date ranges -> each smallholder's part of the paid trades. */
    private JSONObject incentiveDataListCoSh(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("502");
        String role = s(u, "role"), id = s(u, "loginId");
        if (!active(u) || !role.equals("9") && !role.equals("13")) return code("503");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list("trades")) {
            JSONObject paid = payment(t);
            if (paid == null) continue;
            for (JSONObject i : objects(t.optJSONArray("smallholderData"))) {
                if (!(role.equals("9") ? s(t, "deliveryUserId") : s(i, "smallholderId")).equals(id)) continue;
                JSONObject row = new JSONObject().put("tradeAmount", s(i, "smallholderGumAmount"))
                        .put("collectorName", name(s(t, "deliveryUserId"))).put("tradeDate", s(i, "smallholderTradeDate"))
                        .put("insentveDate", s(paid, "incentiveDate"))
                        .put("transferAmount", times(s(i, "smallholderGumAmount"), s(paid, "smallholderRatePerKg")));
                if (within(s(row, "tradeDate"), r.p("tradeDateFrom"), r.p("tradeDateTo"))
                        && within(s(row, "insentveDate"), r.p("insentiveDateFrom"), r.p("insentiveDateTo"))) {
                    out.add(row);
                }
            }
        }
        sort(out, r, byField("tradeDate").reversed(), "sortOrderTradeDate", "tradeDate", "sortOrderInsentiveDate", "insentveDate");
        return rows(out, "data", "500", "501");
    }

    private JSONObject payment(JSONObject trade) {
        for (JSONObject p : list("incentivePayments")) {
            if (s(p, "gumCode").equals(s(trade, "gumCode")) && s(p, "gum_code_sub").equals(s(trade, "gum_code_sub"))) return p;
        }
        return null;
    }

    private static String times(String kg, String rate) {
        return String.valueOf((long) toInt(kg, 0) * toInt(rate, 0));
    }

    // ---------------------------------------------------------------- questionnaire, addresses

    /**
     * loginId, pageNo (1..), serialNo ("" or n) -> the page's questions. The pages are the user's
     * role's categories; serial n of a category with per-farm questions is farm n's page, under
     * questionId farmQuestionIdBase + n.
     */
    private JSONObject questionnaireList(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("500");
        if (!active(u)) return code("503");
        List<String> pages = pagesOf(u);
        int page = toInt(r.p("pageNo"), 0), serial = r.p("serialNo").isEmpty() ? 0 : toInt(r.p("serialNo"), -1);
        JSONObject c = page < 1 || page > pages.size() ? null : category(pages.get(page - 1));
        if (c == null) return code("501");
        JSONObject data = new JSONObject().put("questionCategoryAll", pages.size())
                .put("questionCategoryId", toInt(s(c, "questionCategoryId"), 0));
        if (serial == 0) {
            data.put("questionCategoryDisplay", s(c, "questionCategoryDisplay")).put("questionId", toInt(s(c, "questionId"), 0))
                    .put("questionList", c.optJSONArray("questionList"));
        } else if (serial > 0 && serial <= farmLimit() && c.has("farmQuestionList")) {
            data.put("questionCategoryDisplay", s(c, "questionCategoryDisplay") + " (" + serial + ")")
                    .put("questionId", toInt(s(c, "farmQuestionIdBase"), 0) + serial)
                    .put("questionList", c.optJSONArray("farmQuestionList"));
        } else {
            return code("500");
        }
        JSONArray questions = data.optJSONArray("questionList");
        if (questions == null || questions.length() == 0) return code("501");
        return code(OK).put("data", new JSONArray().put(data));
    }

    /** loginId, questionId, questionCategoryId -> the answers kept for that page. */
    private JSONObject questionnaireAnswer(Req r) throws JSONException {
        JSONObject u = user(r.p("loginId"));
        if (u == null) return code("500");
        if (!active(u)) return code("503");
        JSONArray out = new JSONArray();
        for (JSONObject a : list("answers")) {
            if (s(a, "loginId").equals(s(u, "loginId")) && s(a, "questionId").equals(r.p("questionId"))
                    && s(a, "questionCategoryId").equals(r.p("questionCategoryId"))) {
                out.put(pick(a, "questionNo", "answerNo", "answerResult"));
            }
        }
        return code(OK).put("data", out);
    }

    /**
     * JSON {loginId, pageNo, buttonOperation (0 back, 1 next, 2 last), questionId,
     * questionCategoryId, questionnaireAnswerList[{questionNo, answerFormat, answerNo, answerResult}]}
     * -> the page's answers replace those kept; the last page sent clears the assessment-due flag.
     */
    private JSONObject questionnaireAnswerEntry(Req r) throws JSONException {
        JSONObject b = r.json();
        if (b == null) return code("500");
        JSONObject u = user(s(b, "loginId"));
        if (u == null) return code("500");
        if (!active(u)) return code("503");
        String questionId = s(b, "questionId");
        JSONArray questions = questionsFor(questionId), sent = b.optJSONArray("questionnaireAnswerList");
        if (questions == null || sent == null) return code("500");
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject a : objects(sent)) {
            JSONObject q = null;
            for (JSONObject x : objects(questions)) if (s(x, "questionNo").equals(s(a, "questionNo"))) q = x;
            if (q == null) return code("500");
            String pattern = s(q, "answerPattern"), format = s(q, "answerFormat"), no = s(a, "answerNo"), result = s(a, "answerResult");
            if (pattern.equals("2") || pattern.equals("3")) {
                if (no.isEmpty()) continue;  // nothing chosen
                boolean offered = false;
                for (JSONObject choice : objects(q.optJSONArray("answerList"))) offered |= s(choice, "answerNo").equals(no);
                if (!offered) return code("500");
                result = "";
            } else {
                if (pattern.equals("1") && format.equals("2") && !result.matches("\\d{1,9}")) return code("500");
                if (pattern.equals("1") && format.equals("3") && !isDay(result)) return code("500");
                no = "0";
            }
            kept.add(new JSONObject().put("loginId", s(u, "loginId")).put("questionId", questionId)
                    .put("questionCategoryId", s(b, "questionCategoryId")).put("questionNo", s(q, "questionNo"))
                    .put("answerNo", no).put("answerResult", result));
        }
        JSONArray answers = array("answers");
        for (int i = answers.length() - 1; i >= 0; i--) {
            JSONObject a = answers.getJSONObject(i);
            if (s(a, "loginId").equals(s(u, "loginId")) && s(a, "questionId").equals(questionId)) answers.remove(i);
        }
        for (JSONObject a : kept) answers.put(a);
        if ("2".equals(s(b, "buttonOperation")) && questionId.equals(lastQuestionId(u))) {
            u.put("assessmentDue", "0").put("assessmentDate", now());
        }
        return code(OK);
    }

    private List<String> pagesOf(JSONObject u) {
        JSONObject byRole = db.optJSONObject("questionnaires");
        return strings(byRole == null ? null : byRole.optJSONArray(s(u, "role")));
    }

    private JSONObject category(String id) {
        for (JSONObject c : list("questionCategories")) if (s(c, "questionCategoryId").equals(id)) return c;
        return null;
    }

    /** The questions under a questionId: a category's own page, or one of its per-farm pages. */
    private JSONArray questionsFor(String questionId) {
        int id = toInt(questionId, -1);
        for (JSONObject c : list("questionCategories")) {
            if (toInt(s(c, "questionId"), -2) == id) return c.optJSONArray("questionList");
            int base = toInt(s(c, "farmQuestionIdBase"), -1);
            if (base >= 0 && id > base && id <= base + farmLimit()) return c.optJSONArray("farmQuestionList");
        }
        return null;
    }

    /** The questionId of the user's last page: the last category's page, or its last farm's page. */
    private String lastQuestionId(JSONObject u) {
        List<String> pages = pagesOf(u);
        JSONObject c = pages.isEmpty() ? null : category(pages.get(pages.size() - 1));
        if (c == null) return "";
        if (!c.has("farmQuestionList")) return s(c, "questionId");
        String countNo = config("12", "plot_info_category", "value2");
        int farms = 0;
        for (JSONObject a : list("answers")) {
            if (s(a, "loginId").equals(s(u, "loginId")) && s(a, "questionId").equals(s(c, "questionId"))
                    && s(a, "questionNo").equals(countNo)) farms = toInt(s(a, "answerResult"), 0);
        }
        return farms > 0 ? String.valueOf(toInt(s(c, "farmQuestionIdBase"), 0) + farms) : s(c, "questionId");
    }

    /** getCategory (1 country .. 5 village), countryData, provinceData, districtData, subDistrictData -> the choices below. */
    private JSONObject addressList(Req r) throws JSONException {
        int level = toInt(r.p("getCategory"), 0);
        if (level < 1 || level > 5) return code("500");
        String[] above = {r.p("countryData"), r.p("provinceData"), r.p("districtData"), r.p("subDistrictData")};
        Object node = db.opt("addresses");
        for (int i = 0; i < level - 1 && node instanceof JSONObject; i++) node = ((JSONObject) node).opt(above[i]);
        List<JSONObject> out = new ArrayList<>();
        if (node instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) out.add(new JSONObject().put("value", it.next()));
        } else if (node instanceof JSONArray && level == 5) {
            for (String v : strings((JSONArray) node)) out.add(new JSONObject().put("value", v));
        }
        return rows(out, "data", "501", null);
    }

    // ---------------------------------------------------------------- error log

    /** PUT /errlog/{file}: the log text is kept. */
    private JSONObject errorLog(Req r) throws JSONException {
        array("errorLogs").put(new JSONObject().put("fileName", r.path.substring("/errlog/".length()))
                .put("text", r.body).put("receivedDate", now()));
        return code(OK);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject code(String code) {
        try {
            return new JSONObject().put("result_code", code).put("resultCode", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows under dataKey: none -> noData; more than listLimit -> the first listLimit with exceed (when the endpoint has such a code). */
    private JSONObject rows(List<JSONObject> rows, String dataKey, String noData, String exceed) throws JSONException {
        int limit = toInt(s(db, "listLimit"), 50);
        boolean tooMany = exceed != null && rows.size() > limit;
        JSONArray out = new JSONArray();
        for (JSONObject row : tooMany ? rows.subList(0, limit) : rows) out.put(row);
        return code(rows.isEmpty() ? noData : tooMany ? exceed : OK).put(dataKey, out);
    }

    private JSONArray array(String key) throws JSONException {
        JSONArray a = db.optJSONArray(key);
        if (a == null) db.put(key, a = new JSONArray());
        return a;
    }

    private List<JSONObject> list(String key) {
        return objects(db.optJSONArray(key));
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** A value as a trimmed string; missing, JSON null or the text "null" read as "". */
    static String s(JSONObject o, String key) {
        if (o == null || o.isNull(key)) return "";
        String v = o.optString(key, "").trim();
        return v.equals("null") ? "" : v;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, s(o, k));
        return out;
    }

    private JSONObject user(String loginId) {
        for (JSONObject u : list("users")) if (!loginId.isEmpty() && s(u, "loginId").equals(loginId)) return u;
        return null;
    }

    private String name(String loginId) {
        JSONObject u = user(loginId);
        return u == null ? loginId : s(u, "name");
    }

    private static boolean active(JSONObject u) {
        return u != null && s(u, "status").matches("0|");
    }

    private static boolean isDealer(JSONObject u) {
        return "6".equals(s(u, "role")) || "11".equals(s(u, "role"));
    }

    private String phoneRole(String role) {
        for (JSONObject x : list("roles")) if (s(x, "role").equals(role)) return s(x, "phoneRole");
        return role;
    }

    private JSONObject userWithNameAndPhone(String name, String phone) {
        for (JSONObject u : list("users")) {
            if (s(u, "name").equalsIgnoreCase(name) && s(u, "phoneNumber").equals(phone)) return u;
        }
        return null;
    }

    /** The bearer token is optional (the app sends none after an offline login); one that is sent must be this user's. */
    private boolean tokenFits(Req r, String loginId) {
        return r.token == null || r.token.isEmpty() || loginId.equals(tokens.get(r.token));
    }

    private List<String> factories() {
        return strings(db.optJSONArray("factories"));
    }

    private String config(String category, String keyName, String value) {
        for (JSONObject c : list("systemConfigurations")) {
            if (s(c, "category").equals(category) && s(c, "keyName").equals(keyName)) return s(c, value);
        }
        return "";
    }

    private int farmLimit() {
        return toInt(config("09", "farm_limit", "value1"), 0);
    }

    private List<JSONObject> farmsOf(String smallholderId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : list("farms")) if (s(f, "smallholderUserId").equals(smallholderId)) out.add(f);
        return out;
    }

    private JSONObject farm(String smallholderId, String farmSub) {
        for (JSONObject f : farmsOf(smallholderId)) if (toInt(s(f, "farmSub"), -1) == toInt(farmSub, -2)) return f;
        return null;
    }

    private int validFarms(String smallholderId) {
        int n = 0;
        for (JSONObject f : farmsOf(smallholderId)) if (!"1".equals(s(f, "invalidFlag"))) n++;
        return n;
    }

    private JSONObject newUser(String loginId, String role, String name, String phone) throws JSONException {
        int n = list("users").size() + 1;
        while (userWithUniqId("U" + String.format("%04d", n))) n++;
        JSONObject u = new JSONObject().put("loginId", loginId).put("password", newPassword())
                .put("userId", "U" + String.format("%04d", n)).put("role", role).put("name", name).put("phoneNumber", phone)
                .put("status", "0").put("passwordState", "first").put("assessmentDue", "0")
                .put("lastLoginDate", "").put("passwordHistory", new JSONArray());
        for (String k : new String[]{"email", "organization", "factory", "ktpId", "ktpName", "birthday", "address",
                "bankCode", "receivecategory", "bankaccount", "bankNumber", "npwp", "grade"}) {
            u.put(k, "");
        }
        return u;
    }

    private boolean userWithUniqId(String userId) {
        for (JSONObject u : list("users")) if (s(u, "userId").equals(userId)) return true;
        return false;
    }

    /** prefix + 4 digits, the first one not taken: "dealer0001" reads as a dealer assistant's id. */
    private String freeId(String prefix) {
        int n = 1;
        while (user(prefix + String.format("%04d", n)) != null) n++;
        return prefix + String.format("%04d", n);
    }

    private String newToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(Character.forDigit(random.nextInt(16), 16));
        return b.toString();
    }

    /** Four letters and four digits: passes both the login and the change-password checks. */
    private String newPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ", digits = "23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) b.append(letters.charAt(random.nextInt(letters.length())));
        for (int i = 0; i < 4; i++) b.append(digits.charAt(random.nextInt(digits.length())));
        return b.toString();
    }

    private void sendSms(JSONObject u, String text) {
        sms.put(s(u, "loginId"), text);
        System.out.println("[gum server] SMS to " + s(u, "phoneNumber") + " (" + s(u, "loginId") + "): " + text);
    }

    private static int toInt(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isNumber(String v) {
        try {
            Double.parseDouble(v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // -- filters and sorting of search answers (sort codes: "0" none, "1" ascending, "2" descending)

    private static boolean like(String value, String filter) {
        return filter.isEmpty() || value.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }

    private static boolean same(String value, String filter) {
        return filter.isEmpty() || compare(value, filter) == 0;
    }

    /** UTC yyyyMMddHHmmss within [from, to]; an empty bound is open. */
    private static boolean within(String date, String from, String to) {
        return (from.isEmpty() || !date.isEmpty() && date.compareTo(from) >= 0) && (to.isEmpty() || !date.isEmpty() && date.compareTo(to) <= 0);
    }

    /** Sorts by each key the request asks for, in the order given (pairs of request field, row field); with none asked, by fallback. */
    private static void sort(List<JSONObject> rows, Req r, Comparator<JSONObject> fallback, String... pairs) {
        Comparator<JSONObject> order = null;
        for (int i = 0; i < pairs.length; i += 2) {
            String code = r.p(pairs[i]);
            if (!code.equals("1") && !code.equals("2")) continue;
            Comparator<JSONObject> c = code.equals("1") ? byField(pairs[i + 1]) : byField(pairs[i + 1]).reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order == null ? fallback : order);
    }

    private static Comparator<JSONObject> byField(String field) {
        return (a, b) -> compare(s(a, field), s(b, field));
    }

    /** Numbers compare as numbers, other text without regard to case. */
    private static int compare(String a, String b) {
        if (a.matches("-?\\d{1,18}") && b.matches("-?\\d{1,18}")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return a.compareToIgnoreCase(b);
    }

    // -- times: UTC yyyyMMddHHmmss, days yyyyMMdd

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    private static String now() {
        return utc().format(new Date());
    }

    private static Date parseUtc(String v) {
        if (!v.matches("\\d{14}")) return null;
        try {
            return utc().parse(v);
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isDay(String v) {
        return v.matches("\\d{8}") && parseUtc(v + "000000") != null;
    }
}
