/*
 * Process-wide Context that ProviderDbService needs set before construction.
 */
package bratetec;

import android.content.Context;

public class AppContextHolder
{
    public static Context context = null;
}
