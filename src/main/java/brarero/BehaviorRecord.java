package brarero;

/**
 * One row of obterel_user_behavior_monitor. id stays 0 unless read back from the database, because
 * inserts leave it to AUTOINCREMENT.
 */
public class BehaviorRecord {

    public int id;
    public long insertTime;
    public int type;
    public String packageName;

    private BehaviorRecord(){}

    public BehaviorRecord(int type, String packageName, long insertTime) {
        this.type = type;
        this.packageName = packageName;
        this.insertTime = insertTime;
    }

    public BehaviorRecord(int id, int type, String packageName, long insertTime) {
        this.id = id;
        this.type = type;
        this.packageName = packageName;
        this.insertTime = insertTime;
    }
}
