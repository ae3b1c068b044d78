// Stand-in for the app's backend (stubs/server): request parsing, JSON answers and the app's 3DES protocol encoding.
package com.jalvirex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

final class Api {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer {code, message} (1 = error shown by the app, 401 = log in again). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A raw answer, such as an uploaded file served back, or one with an HTTP status other than 200 (Weibo's errors). */
    static final class Raw {
        final String type;
        final byte[] body;
        int status = 200;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request: its path, every parameter (query, form or multipart field), uploaded files and session. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String host = "127.0.0.1";
        String sid;
        String newSid;
        Store.User user;

        Req(String path) {
            this.path = path;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /** The match id, under whichever name the task sent it. */
        String mid() {
            for (String k : new String[] {"mid", "id", "event_id", "win_mid"}) {
                if (!s(k).isEmpty()) {
                    return s(k);
                }
            }
            return "";
        }

        String base() {
            return "http://" + host;
        }
    }

    static Map<String, Object> res(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return res(0, "", data);
    }

    static Store.User need(Req r) {
        if (r.user == null) {
            throw new Fail(401, "请先登录");
        }
        return r.user;
    }

    static Fail fail(String message) {
        return new Fail(1, message);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SafeVarargs
    static <T> List<T> l(T... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String odd(double v) {
        return String.format(Locale.US, "%.2f", Math.max(1.01, Math.min(999, v)));
    }

    /** Hong Kong style odds (stake not included) for handicap and over/under prices. */
    static String hk(double v) {
        return String.format(Locale.US, "%.2f", Math.max(0.01, v));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Unix seconds as the "yyyy-MM-dd HH:mm:ss" text that adapters cut characters from. */
    static String dateText(Object seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date((long) seconds * 1000));
    }

    static String str(Object o) {
        return String.valueOf(o);
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;
                byte[] value = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher n = NAME.matcher(head);
                Matcher f = FILE.matcher(head);
                if (n.find()) {
                    if (f.find()) {
                        r.files.put(n.group(1), value);
                        r.p.put(n.group(1) + "_filename", f.group(1));
                    } else {
                        r.p.put(n.group(1), new String(value, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's DesUtils protocol encoding (3DES/ECB/PKCS5 + Base64, key from its placeholder seeds). */
    static String des(String text, boolean encrypt) {
        try {
            byte[] key = md5Hex(md5Hex("YOUR_KEY_SEED") + "YOUR_KEY_SUFFIX").substring(0, 24).getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            if (encrypt) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
