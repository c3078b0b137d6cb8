package app.sylatro;

/**
 * All three instances are created at class load and shared by every caller.
 */
public class ManagerHolder {
   private static ManagerImpl primaryManager = new ManagerImpl();
   private static ManagerImpl secondaryManager = new ManagerImpl();
   private static ManagerImpl.ManagerOptions defaultManager = new ManagerImpl.ManagerOptions();

   public static ManagerImpl getPrimaryManager() {
      return primaryManager;
   }

   public static ManagerImpl getSecondaryManager() {
      return secondaryManager;
   }

   /**
    * Returns the shared options object, not a ManagerImpl.
    */
   public static ManagerImpl.ManagerOptions getDefaultManager() {
      return defaultManager;
   }
}
