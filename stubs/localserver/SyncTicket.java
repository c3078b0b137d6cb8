// Part of the local replacement of the sync server (the maker's server cannot be had): the sync
// ticket. The sign-in answer hands the phone a ticket (t3) with the session key (R2) it agreed on;
// the phone sends the ticket in the header of its first sync packages and seals every body with
// R2. The ticket is the account and R2, TEA-sealed with a key only the local servers hold, as
// hex; the sync server opens it to learn the account and the key of the session.
package localserver;

import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.nio.charset.StandardCharsets;

public final class SyncTicket {

    /** Held by the local servers only; the phone never opens a ticket. */
    private static final byte[] SERVER_KEY = "local sync tkt k".getBytes(StandardCharsets.UTF_8);

    /** The account named in an opened ticket. */
    public final String account;

    /** The session key the ticket carries. */
    public final byte[] key;

    private SyncTicket(String account, byte[] key) {
        this.account = account;
        this.key = key;
    }

    /** The ticket (t3, in plain text) for the account's session key. */
    public static String issue(String account, byte[] r2) {
        String plain = account + "\n" + hex(r2);
        return hex(TccTeaEncryptDecrypt.encrypt(plain.getBytes(StandardCharsets.UTF_8), SERVER_KEY));
    }

    /** The ticket as the phone sends it (the UTF-8 bytes of t3); null when it does not open. */
    public static SyncTicket open(byte[] token) {
        if (token == null || token.length == 0) {
            return null;
        }
        byte[] sealed = unhex(new String(token, StandardCharsets.UTF_8).trim());
        byte[] plain = sealed == null ? null : TccTeaEncryptDecrypt.decrypt(sealed, SERVER_KEY);
        if (plain == null) {
            return null;
        }
        String text = new String(plain, StandardCharsets.UTF_8);
        int cut = text.lastIndexOf('\n');
        byte[] key = cut < 0 ? null : unhex(text.substring(cut + 1));
        return key == null || key.length == 0 ? null : new SyncTicket(text.substring(0, cut), key);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] unhex(String text) {
        if (text.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
