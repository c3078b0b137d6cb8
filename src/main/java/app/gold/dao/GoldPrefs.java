/*
 * Keeps gold-related state in the PreferenceStore obtained from ManagerRegistry's score service,
 * through one shared instance. It holds a last-time stamp checked by isWithinLimit, title and
 * subtitle text per id, and a rules-fetched flag keyed by the config max count. It also holds
 * per-account rule ids and GoldScore snapshots. saveStats and loadStats build the same five keys
 * from rank and isUsc, so a snapshot is read back only for the rank and account it was saved with.
 */
package app.gold.dao;

import goldmodel.CloudItem;

import android.text.TextUtils;

import app.core.ManagerRegistry;
import app.gold.data.GoldTaskText;
import app.gold.util.DateUtils;
import app.pref.PreferenceStore;

import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldScore;

import java.util.ArrayList;
import java.util.List;

public class GoldPrefs {
	private PreferenceStore prefs;

	public static GoldPrefs getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private GoldPrefs() {
		prefs = ManagerRegistry.getInstance().getScoreService();
	}

	public long getLastTime() {
		return prefs.getStoredLong("ltssood");
	}
	public void setLastTime(long lastTime) {
		prefs.putLong("ltssood",lastTime );
	}

	/**
	 * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and
	 * class-initialisation locking makes this happen only once.
	 */
	private static class InstanceHolder {
		static GoldPrefs INSTANCE = new GoldPrefs();
	}

	/**
	 * True when DateUtils.dayDiffMillis between now and the stored last time is below 3.
	 */
	public boolean isWithinLimit() {
		long mLastAutoSyncTime = getLastTime();
        long now = System.currentTimeMillis();
        return DateUtils.dayDiffMillis(now, mLastAutoSyncTime) < 3;
    }

	/**
	 * An id of 0 is ignored. If info, its title or its subtitle is missing, all three keys for the
	 * id are set to null so no stale text remains. Otherwise the icon URL is stored as given, even
	 * when empty.
	 */
	public void saveToken(long id, GoldTaskText info) {
	    if (id == 0L) {
	        return;
	    }
	    if (info == null || TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.subtitle)) {
	        prefs.putString("GCAT_" + id, null);
	        prefs.putString("GCAC_" + id, null);
	        prefs.putString("CAAURL_" + id, null);
	    } else {
	        prefs.putString("GCAT_" + id, info.title);
	        prefs.putString("GCAC_" + id, info.subtitle);
	        prefs.putString("CAAURL_" + id, info.iconUrl);
	    }
	}
	
	/**
	 * The key includes the config max count, so a different count reads as not fetched until
	 * markRulesUpdated runs for it.
	 */
	public boolean isRuleFetched() {
		return prefs.hasKey("hurfnv"+ManagerRegistry.getInstance().getConfig().getMaxCount());
	}
	
	public void markRulesUpdated() {
		prefs.putBoolean("hurfnv"+ManagerRegistry.getInstance().getConfig().getMaxCount(), true);
	}
	
	/**
	 * Overwrites the stats stored for rank with an empty GoldScore under account 0, so loadStats
	 * afterwards matches only accountId 0.
	 */
	public void resetStats(int rank, boolean isUsc) {
		GoldScore goldScore = new GoldScore();
		goldScore.rank = rank;
		saveStats(goldScore, 0L, isUsc);
	}

	/**
	 * Each key is prefixed with the rank; for example, rank 2 with isUsc stores the score under
	 * 2GRTTS_usc. A null goldScore writes nothing.
	 */
	public void saveStats(GoldScore goldScore, long accountId, boolean isUsc) {
		String ttsKey = isUsc ? "GRTTS_usc" : "GRTTS";
		String acctKey = isUsc ? "GRACCT_usc" : "GRACCT";
		String ssKey = isUsc ? "GRTSS_usc" : "GRTSS";
		String sstKey = isUsc ? "GRTSST_usc" : "GRTSST";
		String unofdKey = isUsc ? "GRTUNOFD_usc" : "GRTUNOFD";
		if (goldScore != null) {
		    ttsKey = goldScore.rank + ttsKey;
		    acctKey = goldScore.rank + acctKey;
	        ssKey = goldScore.rank + ssKey;
	        sstKey = goldScore.rank + sstKey;
	        unofdKey = goldScore.rank + unofdKey;

		    prefs.putLong(acctKey, accountId);
		    prefs.putInt(ttsKey, goldScore.score);
	        prefs.putString(ssKey, GoldScore.serializeStates(goldScore.taskStates));
		    prefs.putLong(sstKey, goldScore.updateTime);
	        prefs.putInt(unofdKey, goldScore.scoreCap);
		}
	}

	public GoldScore loadStats(int rank, long accountId, boolean isUsc) {
		String ttsKey = isUsc ? "GRTTS_usc" : "GRTTS";
		String acctKey = isUsc ? "GRACCT_usc" : "GRACCT";
		String ssKey = isUsc ? "GRTSS_usc" : "GRTSS";
		String sstKey = isUsc ? "GRTSST_usc" : "GRTSST";
		String unofdKey = isUsc ? "GRTUNOFD_usc" : "GRTUNOFD";
		ttsKey = rank + ttsKey;
		acctKey = rank + acctKey;
        ssKey = rank + ssKey;
        sstKey = rank + sstKey;
        unofdKey = rank + unofdKey;

        // Returns null unless the account stored for this rank equals accountId, so a snapshot
        // saved for another account is never handed back. Every returned score is marked expired.
        if (accountId == prefs.getStoredLong(acctKey)) {
            GoldScore goldScore = new GoldScore();
            goldScore.score = prefs.getStoredInt(ttsKey);
            goldScore.updateTime = prefs.getStoredLong(sstKey);
            goldScore.taskStates = GoldScore.parseStates(prefs.getString(ssKey));
            goldScore.scoreCap = prefs.getStoredInt(unofdKey);
            goldScore.expired = true;
            goldScore.rank = rank;
            // Only snapshots for account 0 have their task states passed through filterRules.
            if (accountId == 0L) {
                goldScore.taskStates = filterRules(goldScore.taskStates, goldScore.updateTime);
            }
            return goldScore;
		} else {
		    return null;
		}
	}

	// Entries with an id above 20000 are kept only if last updated today.
	private List<CloudItem> filterRules(List<CloudItem> taskStates, long lastUpdated) {
	    List<CloudItem> filters = new ArrayList<>();
	    if (taskStates != null) {
	        for (CloudItem state : taskStates) {
	            if (state.taskId > 20000 && !DateUtils.isSameDay(lastUpdated, System.currentTimeMillis())) {
                    continue;
                }
		        filters.add(state);
	        }
	    }
		return filters;
	}

    public void setAccountRuleId(long accountId, long ruleId) {
        prefs.putLong("ACCRULEID" + accountId, ruleId);
    }
    
    /**
     * Falls back to the config version when no rule id was saved for the account.
     */
    public long getAccountRuleId(long accountId) {
        long defaultRule = ManagerRegistry.getInstance().getConfig().getVersion();
        return prefs.getLong("ACCRULEID" + accountId, defaultRule);
    }
    
}
