// Part of the local replacement of the app's server (see LocalServer): what it keeps per account
// (the name the app signs in with, its type, password digest, login and refresh keys, number, the
// identity keys issued to it) and the guid it gave each device. Kept in memory for the server's
// life.
package localserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Accounts {

    /** One account of the server. */
    static final class Account {
        final String name;
        final int type;
        final long uin;
        String passwordMd5 = "";
        String loginKey = "";
        String refreshKey = "";
        String nickname = "";
        /** The identity keys of the last identity step (7039): r2 seals the sync, t3 is its token. */
        byte[] r2;
        String t3 = "";
        /** The number the call-answer assistant answers for, once the account opened it (AnswerHandler). */
        String answerNumber = "";

        Account(String name, int type, long uin) {
            this.name = name;
            this.type = type;
            this.uin = uin;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, String> guids = new HashMap<>();
    private long nextUin = 100000001L;

    /** The account of the given name, created (with its own number) if it is new. */
    synchronized Account getOrCreate(String name, int type) {
        Account account = byName.get(name);
        if (account == null) {
            account = new Account(name, type, nextUin++);
            byName.put(name, account);
        }
        return account;
    }

    synchronized Account get(String name) {
        return name == null ? null : byName.get(name);
    }

    /** A new login and refresh key for the account: it is signed in. */
    synchronized void signIn(Account account) {
        account.loginKey = token(16);
        account.refreshKey = token(16);
    }

    /** The account whose login key is loginKey and whose name is name, or null. */
    synchronized Account byLoginKey(String name, String loginKey) {
        Account account = get(name);
        if (account == null || loginKey == null || loginKey.isEmpty() || !loginKey.equals(account.loginKey)) {
            return null;
        }
        return account;
    }

    /** The account whose login key is loginKey, or null. */
    synchronized Account byLoginKey(String loginKey) {
        for (Account account : byName.values()) {
            if (!account.loginKey.isEmpty() && account.loginKey.equals(loginKey)) {
                return account;
            }
        }
        return null;
    }

    /** The account is no more: its name, keys and number go. */
    synchronized void remove(String name) {
        byName.remove(name);
    }

    /** The device's guid (device is its form of ids), made the first time it asks. */
    synchronized String guidFor(String device) {
        String guid = guids.get(device);
        if (guid == null) {
            guid = token(16);
            guids.put(device, guid);
        }
        return guid;
    }

    /** The form of ids the device of the guid gave when it asked for it ("" for no such guid). */
    synchronized String deviceOf(String guid) {
        for (Map.Entry<String, String> e : guids.entrySet()) {
            if (e.getValue().equals(guid)) {
                return e.getKey();
            }
        }
        return "";
    }

    /** n random bytes as upper-case hex. */
    synchronized String token(int n) {
        return hex(bytes(n));
    }

    synchronized byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
