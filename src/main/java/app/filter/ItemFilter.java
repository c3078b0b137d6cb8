/*
 * Contract for filters that may hide or rewrite a sync result entry.
 */
package app.filter;

import app.gamecard.model.SyncResultEntry;

public interface ItemFilter {
	boolean shouldFilter(SyncResultEntry entry);
	boolean isEnabled();
}
