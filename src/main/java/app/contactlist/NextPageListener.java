/*
 * Receives each loaded contact page, null when paging ends, and end-of-page signals.
 */
package app.contactlist;

import protocol.ContactSummary;

import java.util.List;

public interface NextPageListener {

    void onResult(List<ContactSummary> summaries);

    void endOfThisPage();
}
