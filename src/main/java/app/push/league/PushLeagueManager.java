/*
 * Singleton access point that hands the push league code its application context, its
 * SharkService2 and its DataRefreshEvent service. Each getter throws IllegalArgumentException when
 * its object is unavailable rather than returning null.
 */
package app.push.league;

import android.content.Context;

import bratetec.AppContextHolder;
import service.ServiceLocator;
import shark.SharkService2;
import services.DataRefreshEvent;

public class PushLeagueManager
{
        /**
         * The instance is built when INSTANCE is first read, since a nested interface's constant
         * is initialised on first use; this gives lazy creation without locking.
         */
        private interface SingletonHolder {
                public static final PushLeagueManager INSTANCE = new PushLeagueManager();
        }

        public static PushLeagueManager getInstance()
        {
                return SingletonHolder.INSTANCE;
        }

        private PushLeagueManager()
        {
        }

        public Context getContext()
        {
                // Read on every call, so a context set after the singleton exists is still seen.
                Context context = AppContextHolder.context;
                if (context == null)
                {
                        throw new IllegalArgumentException("PushLeague context is null");
                }
                return context;
        }

        public SharkService2 getSharkService()
        {
                SharkService2 sharkService = ServiceLocator.get(SharkService2.class);
                if (sharkService == null)
                {
                        throw new IllegalArgumentException("PushLeague sharkService is null");
                }
                return sharkService;
        }

        public DataRefreshEvent getThreadPoolService()
        {
                DataRefreshEvent dataRefreshEvent = ServiceLocator.get(DataRefreshEvent.class);
                if (dataRefreshEvent == null)
                {
                        throw new IllegalArgumentException("PushLeague threadPoolService is null");
                }
                return dataRefreshEvent;
        }
}
