package stubserver;

/*
 * Stands in for the forum plug-in's account methods around login (part of the forum's XML-RPC
 * plug-in, which can't be had): prefetch_account (does a user have this e-mail, which extra fields
 * does a registration ask for), register with those extra fields, and the two-step login of
 * accounts that have it on (a six-digit code mailed to the user, or a device trusted for 30 days);
 * a new member is sent to the forum's welcome topic.
 * Everything else goes on to ForumApi. The extra fields and the two-step users come from
 * accounts.txt beside forum.txt.
 */

import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.ForumState.bytes;
import static stubserver.ForumState.fail;
import static stubserver.ForumState.ok;
import static stubserver.ForumState.param;
import static stubserver.ForumState.text;

public class AccountApi extends ForumApi {

    /** field | key | name | description | type (input, textarea, cbox, radio, drop) | options | format */
    private final List<Map<String, Object>> registerFields = new ArrayList<>();
    /** Users who log in in two steps, by id. */
    private final List<Integer> twoStepUsers = new ArrayList<>();
    /** The code last mailed to a two-step user (user id → code). */
    private final Map<Integer, String> mailedCodes = new HashMap<>();
    /** Trusted devices: token → user id. */
    private final Map<String, Integer> trusted = new HashMap<>();
    /** The extra fields each registered user filled (user name → key → value). */
    private final Map<String, Map<String, String>> registeredFields = new HashMap<>();
    /** The topic a new member is shown first, or null. */
    private String welcomeTopic;
    private final ThreadLocal<Boolean> codeChecked = new ThreadLocal<>();
    private final SecureRandom random = new SecureRandom();

    private static final Map<ForumState, AccountApi> BY_STATE = new java.util.WeakHashMap<>();

    /** The account methods of the stand-in that keeps this state. */
    public static AccountApi of(ForumState state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
        }
    }

    public AccountApi(ForumState state) {
        super(state);
        synchronized (BY_STATE) {
            BY_STATE.put(state, this);
        }
        try {
            load(new File(StubServer.dataFile().getParentFile(), "accounts.txt"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s*\\|\\s*", -1);
            if ("field".equals(f[0].trim())) {
                Map<String, Object> field = new LinkedHashMap<>();
                field.put("key", bytes(f[1]));
                field.put("name", bytes(f[2]));
                field.put("description", bytes(f[3]));
                field.put("type", bytes(f[4]));
                field.put("options", bytes(f[5].replace(';', '|')));
                field.put("format", bytes(f.length > 6 ? f[6] : ""));
                registerFields.add(field);
            } else if ("welcome".equals(f[0].trim())) {
                welcomeTopic = f[1].trim();
            } else if ("user".equals(f[0].trim())) {
                ForumState.User u = new ForumState.User();
                u.id = Integer.parseInt(f[1]);
                u.name = f[2];
                u.password = f[3];
                u.email = f[4];
                u.type = f[5];
                u.canPm = "1".equals(f[6]);
                state().users.put(u.id, u);
                if (f.length > 7 && "two_step".equals(f[7].trim())) {
                    twoStepUsers.add(u.id);
                }
            }
        }
    }

    @Override
    public Object call(String method, Object[] p, Call call) throws XmlRpcNoSuchHandlerException {
        synchronized (state()) {
            switch (method) {
                case "prefetch_account": return prefetch(p);
                case "register": {
                    Object refused = checkFields(p);
                    if (refused != null) {
                        return refused;
                    }
                    Object answer = super.call(method, p, call);
                    // A new member is shown the forum's welcome topic first.
                    if (welcomeTopic != null && answer instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) answer).get("result"))) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> ok = (Map<String, Object>) answer;
                        ok.put("preview_topic_id", welcomeTopic);
                    }
                    return answer;
                }
                case "login": {
                    Object answer = twoStepLogin(p, call);
                    if (answer != null) {
                        return answer;
                    }
                    break;
                }
                default:
                    break;
            }
            return super.call(method, p, call);
        }
    }

    /** prefetch_account [email]: whether a user has it, and the fields a registration asks for. */
    private HashMap<String, Object> prefetch(Object[] p) {
        ForumState.User u = state().userByEmail(param(p, 0));
        HashMap<String, Object> m = ok();
        m.put("has_user", Boolean.valueOf(u != null));
        if (u != null) {
            m.put("login_name", bytes(u.name));
        }
        m.put("custom_register_fields", registerFields.toArray());
        return m;
    }

    /** register [email, password, user name, {extra fields}]: every extra field must be filled. */
    private Object checkFields(Object[] p) {
        Map<?, ?> values = null;
        for (Object o : p) {
            if (o instanceof Map) {
                values = (Map<?, ?>) o;
            }
        }
        Map<String, String> filled = new LinkedHashMap<>();
        for (Map<String, Object> field : registerFields) {
            String key = text(field.get("key"));
            String value = values == null ? "" : text(values.get(key));
            if (value.trim().isEmpty()) {
                return fail("Please fill in " + text(field.get("name")) + ".");
            }
            filled.put(key, value);
        }
        if (state().userByName(param(p, 2)) == null) {
            registeredFields.put(param(p, 2), filled);
        }
        return null;
    }

    /**
     * login [name, password, {two_step_code, trust_device, trust_token}] of a two-step user: a right
     * password without a right code or a trusted device mails a new code and asks for it.
     */
    private Object twoStepLogin(Object[] p, Call call) throws XmlRpcNoSuchHandlerException {
        ForumState.User u = state().userByName(param(p, 0));
        if (u == null || !twoStepUsers.contains(u.id) || !u.password.equals(param(p, 1)) || Boolean.TRUE.equals(codeChecked.get())) {
            return null;
        }
        Map<?, ?> extra = p.length > 2 && p[2] instanceof Map ? (Map<?, ?>) p[2] : new HashMap<>();
        String code = text(extra.get("two_step_code"));
        boolean trustedDevice = Integer.valueOf(u.id).equals(trusted.get(text(extra.get("trust_token"))));
        if (!trustedDevice && (code.isEmpty() || !code.equals(mailedCodes.get(u.id)))) {
            mailedCodes.put(u.id, String.format("%06d", random.nextInt(1000000)));
            HashMap<String, Object> m = fail(code.isEmpty() ? "Enter the code we sent to your e-mail."
                    : "That code is wrong. We sent you a new one.");
            m.put("two_step_required", Boolean.TRUE);
            return m;
        }
        mailedCodes.remove(u.id);
        codeChecked.set(Boolean.TRUE);
        try {
            Object answer = super.call("login", new Object[]{p[0], p[1]}, call);
            if (answer instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) answer).get("result"))
                    && !trustedDevice && "1".equals(text(extra.get("trust_device")))) {
                String token = UUID.randomUUID().toString();
                trusted.put(token, u.id);
                @SuppressWarnings("unchecked")
                Map<String, Object> ok = (Map<String, Object>) answer;
                ok.put("trust_token", token);
            }
            return answer;
        } finally {
            codeChecked.remove();
        }
    }

    /** The code the forum last mailed to this user (what the user reads in their mail), or null. */
    public String mailedCode(String userName) {
        synchronized (state()) {
            ForumState.User u = state().userByName(userName);
            return u == null ? null : mailedCodes.get(u.id);
        }
    }

    /** The extra fields a user filled when registering, or null. */
    public Map<String, String> registeredFields(String userName) {
        synchronized (state()) {
            return registeredFields.get(userName);
        }
    }
}
