package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app server's database and for the qiniu image storage: everything the
 * stand-in server knows, in memory. Records are plain objects; Api holds the rules, StubServer the
 * HTTP side.
 */
final class Store {

    static final class User {
        long id;
        String account, pwd, name, avatar, userDesc, birthday, cheat, favorite, place;
        int sex, height, weight, coin;
        double latitude, longitude;
        /** Epoch ms; 0 = never VIP / never displayed. */
        long vipExpire, topExpire;
        final Set<Long> follows = new LinkedHashSet<Long>();
        final Set<Long> blacks = new LinkedHashSet<Long>();
        /** Paid shares this user bought, in order of purchase. */
        final List<Long> bought = new ArrayList<Long>();
    }

    static final class Share {
        long id, uid, createTime;
        String pic, text, place;
        int shareType, coin, viewCount;
        double latitude, longitude;
        /** Users who praised it, newest first. */
        final List<Long> praisers = new ArrayList<Long>();
        final Set<Long> buyers = new LinkedHashSet<Long>();
    }

    static final class Comment {
        long id, shareId, fromUid, toUid, createTime;
        int commType;
        String text;
    }

    static final class Message {
        long id, toUid, fromUid, shareId, createTime;
        int msgType;
        String content;
    }

    static final class Order {
        long id, uid, productId, createTime;
        String channel, payId;
        /** 0 = unpaid, 9000 = paid, anything else = the last status reported. */
        int status;
    }

    /** A note kept for the record: a report, a withdrawal, a feedback. */
    static final class Note {
        long uid, time;
        final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    }

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Share> shares = new LinkedHashMap<Long, Share>();
    final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    final List<Message> messages = new ArrayList<Message>();
    final Map<Long, Order> orders = new HashMap<Long, Order>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final List<Note> reports = new ArrayList<Note>();
    final List<Note> withdrawals = new ArrayList<Note>();
    final List<Note> feedback = new ArrayList<Note>();
    private long lastId;

    long nextId() {
        return ++lastId;
    }

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) return u;
        }
        return null;
    }

    // ---- image storage (qiniu stand-in) ----

    static final String ACCESS_KEY = "hd-stub";
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = randomBytes(20);
    /** Stored files by key. */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Blocks of resumable uploads in progress, by every ctx handed out for them. */
    final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<String, ByteArrayOutputStream>();

    /** A storage error answered as {"error": message} with this HTTP status. */
    static final class StorageError extends Exception {
        final int status;

        StorageError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** "accessKey:sign:urlsafeBase64(policy)", the form qiniu's UpToken.parse reads. */
    String makeUpToken(String bucket, long deadlineSeconds) {
        JSONObject policy = new JSONObject();
        policy.put("scope", bucket);
        policy.put("deadline", deadlineSeconds);
        String encoded = base64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** Returns the token's bucket, or throws the 401 qiniu answers for a bad or expired token. */
    String checkUpToken(String token) throws StorageError {
        String[] parts = token == null ? new String[0] : token.trim().split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            throw new StorageError(401, "bad token");
        }
        JSONObject policy = JSONObject.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") * 1000 < now()) {
            throw new StorageError(401, "expired token");
        }
        return policy.getString("scope");
    }

    String newKey(String bucket) {
        return bucket + "_" + randomHex(12);
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(bytes)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String sign(String data) {
        return base64(hmac("HmacSHA1", secret, data));
    }

    /** HMAC of data with this server's secret, hex; signs the pay orders. */
    String signHex(String data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hmac("HmacSHA256", secret, data)) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    private static byte[] hmac(String algorithm, byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** qiniu's etag: 0x16 + sha1 for up to one 4 MB block, else 0x96 + sha1 of the blocks' sha1s. */
    static String etag(byte[] data) {
        int blockSize = 4 * 1024 * 1024;
        try {
            byte[] digest;
            byte prefix;
            if (data.length <= blockSize) {
                digest = MessageDigest.getInstance("SHA-1").digest(data);
                prefix = 0x16;
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int off = 0; off < data.length; off += blockSize) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(data, off, Math.min(blockSize, data.length - off));
                    all.update(one.digest());
                }
                digest = all.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return base64(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The real wall clock in ms. new Date() rather than System.currentTimeMillis(): under
     * Robolectric a class loaded in the sandbox gets the paused fake clock for the latter, while
     * the app compares dates with new Date().
     */
    static long now() {
        return new Date().getTime();
    }
}
