// Stands in for the url opener of the phone makers' push options (not in the tree, no registry
// serves it): the intent that opens a url a notification carries.
package manupush.config;

import android.content.Context;
import android.content.Intent;

public interface OpenUrlProvider {

    Intent getOpenUrlIntent(Context context, String url);
}
