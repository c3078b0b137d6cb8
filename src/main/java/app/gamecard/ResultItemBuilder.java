/*
 * Picks at most one problem card for the sync result list, in a fixed priority. Contacts in the
 * exception list come first, then the auto-backup permission guide, then the soft-lock permission
 * guide. getItems reuses one list field, clearing it and adding the chosen entry. Both guide cards
 * put the permission guide activity's class name in imageUrl together with a rank, which
 * ResultJumper.handleItemClick reads to launch the guide for that rank.
 */
package app.gamecard;

import android.text.SpannableString;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.autobackup.AutoBackupValidity;
import app.autobackup.PermissionFlags;
import app.contacts2.ContactCache;
import app.filter.impl.ContactBackupFilter;
import app.filter.impl.InvalidContactFilter;
import app.filter.impl.SyncSwitchFilter;
import app.result.entry.BradeFenInfo;
import app.gamecard.model.SyncResultEntry;
import app.sync2.ResultCard;
import app.transfer.BackupItem;
import app.report2.SoftUseUploadController;

public class ResultItemBuilder {
    /**
     * Shared across calls: each getItems call clears and returns this same list, so a list a
     * caller kept changes on the next call.
     */
    private List<SyncResultEntry> items = new ArrayList<>();

    public ResultItemBuilder() {
    }

    public List<SyncResultEntry> getItems() {
        items.clear();
        // Only the first branch that applies adds an entry. With 3 pending contacts, neither guide
        // check runs and the list holds just the pending entry.
        int pendingCount = getPendingCount();
        if (pendingCount > 0) {
            addPendingItem(pendingCount);
        } else if (needsAutoBackupGuide()) {
            addAutoBackupItem();
        } else if (needsSoftLockGuide()) {
            addSoftLockItem();
        }
        return items;
    }

    private void addAutoBackupItem() {
        ResultCard autoBackupItem = new ResultCard();
        autoBackupItem.selected = false;
        autoBackupItem.moreText = AppContext.context.getString(R.string.permission_guide_v2_btn_enable_now);
        autoBackupItem.styledText = new SpannableString(AppContext.context.getString(R.string.auto_backup_already_close));
        autoBackupItem.subText = AppContext.context.getString(R.string.permisson_need_open_to_backup);
        autoBackupItem.iconRes = R.drawable.list_problem_80_icon;
        autoBackupItem.text = null;
        // Rank 0 marks the auto-backup guide. ResultJumper launches the permission guide with this
        // rank and reports the outcome as problem 102.
        autoBackupItem.rank = 0;
        // The class name in imageUrl, with a rank other than -1, sends the click to the permission
        // guide instead of a plain native jump.
        autoBackupItem.imageUrl = PermissionGuideActivityV2.class.getCanonicalName();
        autoBackupItem.actionUrl = null;
        autoBackupItem.params = null;
        autoBackupItem.type = 10;
        autoBackupItem.enabled = false;
        SyncResultEntry autobackupEntry = new SyncResultEntry(autoBackupItem);
        autobackupEntry.filter = new SyncSwitchFilter();
        autobackupEntry.itemType = 2;

        items.add(autobackupEntry);
    }

    private void addSoftLockItem() {
        ResultCard softLockItem = new ResultCard();
        softLockItem.selected = false;
        softLockItem.moreText = AppContext.context.getString(R.string.permission_guide_v2_btn_enable_now);
        softLockItem.styledText = new SpannableString(AppContext.context.getString(R.string.soft_lock_no_use));
        softLockItem.subText = AppContext.context.getString(R.string.permisson_need_open_to_use);
        softLockItem.iconRes = R.drawable.list_problem_80_icon;
        softLockItem.text = null;
        // Rank 1 selects the soft-lock path in ResultJumper, which updates problem 101 with the
        // guide's result.
        softLockItem.rank = 1;
        softLockItem.imageUrl = PermissionGuideActivityV2.class.getCanonicalName();
        softLockItem.actionUrl = null;
        softLockItem.params = null;
        softLockItem.type = 10;
        softLockItem.enabled = false;
        SyncResultEntry softLockEntry = new SyncResultEntry(softLockItem);
        softLockEntry.itemType = 3;
        softLockEntry.filter = new ContactBackupFilter();

        items.add(softLockEntry);
    }

    private void addPendingItem(int count) {
        BradeFenInfo contactInfo = new BradeFenInfo();
        contactInfo.count = count;
        SyncResultEntry syncResultEntry = new SyncResultEntry(contactInfo);
        syncResultEntry.itemType = 1;
        syncResultEntry.type = 10;
        syncResultEntry.filter = new InvalidContactFilter();
        // Sends the count as a string parameter each time this entry is built, which happens on
        // every getItems call that finds pending contacts.
        SoftUseUploadController.reportStringParams(35021, false, new String[]{Integer.toString(count)});
        items.add(syncResultEntry);
    }

    public static boolean needsSoftLockGuide() {
        int validityFlags = PermissionFlags.getRestrictionFlags();
        // True only when the flags are neither 0 nor 1 and the lock is supported. For example,
        // flags 2 with support gives true, while flags 1 gives false without asking the lock
        // logic.
        return (validityFlags != 0) && (validityFlags != 1) ? SoftwareLockLogic.getInstance().isLockSupported() : false;
    }

    public static boolean needsAutoBackupGuide() {
        int flags = AutoBackupValidity.getValidityFlags();
        // Flags 0 or 1 give false; any other value depends on whether a backup period is active.
        return flags == 0 ? false : flags != 1 ? AutoBackupManager.isInBackupPeriod() : false;
    }

    public static int getPendingCount() {
        List<BackupItem> contactList = ContactCache.getInstance().getExceptionContacts2();
        // A null list counts as zero, so getItems falls through to the guide checks.
        return contactList == null ? 0 : contactList.size();
    }
}
