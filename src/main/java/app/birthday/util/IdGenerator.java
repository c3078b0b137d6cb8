package app.birthday.util;

import java.util.UUID;

/**
 * Makes the local unique id of a birthday record (the key of its row in the birthday store).
 */
public class IdGenerator {

    /**
     * A new random id, different on every call.
     */
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
