/*
 * Holds one backup or download request: the source data resolved by the repository, an optional
 * status callback, a target directory, and an entry source that defaults to FROM_SOFTWARE.
 */
package app.filesearch;

import app.entry.EntrySource;

public class BackupRequest<T> {

    public T data; //请求参数。
    public BackupEvents callback; //注册模块的回调。
    public String destPath = ""; //备份或下载的目的目录。
    public EntrySource fileSource = EntrySource.FROM_SOFTWARE;

    public BackupRequest(T data) {
        this.data = data;
    }

    public BackupRequest(T data, BackupEvents callback) {
        this.data = data;
        this.callback = callback;
    }

}
