/*
 * A result filter that is enabled only when ResultItemBuilder reports no soft-lock guide is
 * needed, and that returns false for every entry.
 */
package app.filter.impl;

import app.filter.ItemFilter;
import app.gamecard.ResultItemBuilder;
import app.gamecard.model.SyncResultEntry;

public class ContactBackupFilter implements ItemFilter {
	@Override
	public boolean isEnabled() {
		return !ResultItemBuilder.needsSoftLockGuide();
	}

	@Override
	public boolean shouldFilter(SyncResultEntry entry) {
		return false;
	}
}
