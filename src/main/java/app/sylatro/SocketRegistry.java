package app.sylatro;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import adb.ComponentFactory;
import sharkcore.CodecImpl;

public class SocketRegistry {
   private static List<Socket> sockets = new ArrayList<>();
   private static ComponentFactory componentFactory = null;
   private static volatile CodecImpl threadPoolManager = null;

   /**
    * Null sockets are ignored, and each socket is held at most once.
    */
   public static synchronized void addSocket(Socket socket) {
      if (socket != null && !sockets.contains(socket)) {
         sockets.add(socket);
      }

   }

   public static synchronized void removeSocket(Socket socket) {
      if (socket != null && sockets.contains(socket)) {
         sockets.remove(socket);
      }

   }

   public static void setComponentFactory(ComponentFactory factory) {
      componentFactory = factory;
   }

   /**
    * Double-checked lazy creation. setComponentFactory must run first, and later calls to it do
    * not replace an existing manager.
    */
   public static CodecImpl getThreadPoolManager() {
      if (threadPoolManager == null) {
         synchronized(SocketRegistry.class) {
            if (threadPoolManager == null) {
               threadPoolManager = componentFactory.createThreadPoolManager();
            }
         }
      }

      return threadPoolManager;
   }

   /**
    * True only when every bit of flag is set: hasFlag(6, 2) is true, hasFlag(6, 3) is false, and
    * flag 0 always passes.
    */
   public static final boolean hasFlag(int param, int flag) {
      return (param & flag) == flag;
   }
}
