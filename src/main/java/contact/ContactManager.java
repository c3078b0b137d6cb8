package contact;

import initializer.AppInitializer;

/**
 * Whether the document-scan module is ready for its pages: it is once the module's initializer
 * has handed it the host's services in this process.
 */
public final class ContactManager {

    private static final ContactManager INSTANCE = new ContactManager();

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        return AppInitializer.isInitialized();
    }
}
