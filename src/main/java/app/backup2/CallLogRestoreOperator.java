package app.backup2;

import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.util.Md5Utils;
import app.util.TextCodec;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;
import dao.DaoFactory;
import app.calllog.CallLogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Restores call logs from workDir, skipping records whose MD5 matches one already on the device,
 * then inserts the rest in batches of 100.
 */
public class CallLogRestoreOperator extends LocalSyncBaseOperator {
	// MD5 of the call logs already on the device, used to skip duplicates
	private final Set<String> callLogMd5 = new HashSet<String>();
	private List<BackupItem> calls = null;
	private int dbCount = 0;
	/**
	 * Divisor for read progress, so it must never be 0 once reading starts.
	 */
	int total = 0;

	public CallLogRestoreOperator(ILocalRestoreObserver restoreObserver) {
		this.restoreObserver = restoreObserver;
	}

	@Override
	public int restore(int dataCount) {
		// The observer hears the restore begin even when dataCount is 0 and nothing is restored.
		if (restoreObserver != null) {
			restoreObserver.onRestoreProcessBegin();
		}

		// Rejected here because total divides the progress calculation; no result is reported for
		// this case.
		if (dataCount == 0) {
			return -1;
		}

		total = dataCount;
		generation++;
		startRestoreProgress(16, restoreObserver, 0, 30, 250, generation);
		// Must run before the backup is read so the duplicate set is filled when records are
		// compared.
		loadExistingCalls();
		cancelTask();
		if (cancelled) {
			reportResult(2);
			return -2;
		}
		reportProgress(30);
		// An I/O error part-way through a read returns 0, so the records parsed before it are
		// still inserted.
		int result = restoreFromBackup();
		if (-1 == result) {
			reportResult(0);
			return -1;
		} else if (-2 == result) {
			reportResult(2);
			return -2;
		}

		insertPendingCalls();
		if (cancelled) {
			reportResult(2);
			return -2;
		}

		reportResult(1);
		reportProgress(100);
		// Success returns 0, not a record count.
		return 0;
	}

	private int insertPendingCalls() {
		int result = 0;
		if (calls == null || calls.size() == 0) {
			return 0;
		}

		insertInBatches();
		return result;
	}

	private void reportProgress(int progress) {
		restoreObserver.onRestoreProgressChange(16, progress);
	}

	private void reportResult(int result) {
		SoftUseUploadController.reportPair(30013, result);
		SoftUseUploadController.reportCount(30184, false);
		SoftUseUploadController.reportCount(30143, false);
		// dbCount of 0 means the device held no call logs before this restore; only then is 30017
		// reported.
		if (dbCount == 0) {
			SoftUseUploadController.reportPair(30017, result);
		}
	}

	private int restoreFromBackup() {
		// The binary file takes precedence; the text file is read only when it is absent, and -1
		// results when neither exists.
		File binFile = new File(workDir + "/calllog2.bak");
		if (binFile.exists()) {
			return readBinaryBackup(binFile);
		}

		File textFile = new File(workDir + "/calllog.bak");
		if (textFile.exists()) {
			return readTextBackup(textFile);
		}

		return -1;
	}

	private int readTextBackup(File file) {
		int count = 0;
		BufferedReader br = FileUtils.openReader(file);
		if (br == null) {
			return -1;
		}
		calls = new ArrayList<BackupItem>();
		VCardCodec code = VCardCodec.getVCard(16);
		try {
			String str = null;
			byte[] buf = null;
			while ((str = br.readLine()) != null) {
				// Lines that fail to decode are skipped and not counted.
				if ((buf = TextCodec.decode(str)) == null) {
					continue;
				}
				if ((str = decrypt2(buf)) == null) {
					continue;
				}

				str = str.trim();
				// Only a record that begins and ends on the same line is taken; count rises even
				// if parsing then fails.
				if (str.startsWith("BEGIN:VCALLLOG") && str.endsWith("END:VCALLLOG")) {
					++count;
					BackupItem calllog = null;
					try {
						buf = str.getBytes("UTF-8");
						calllog = code.parseVcard(buf);
					} catch (Exception e) {
						FileLog.logError("CalllogRestoreOperator", "readFileAndUpdateDB(),parseVcard" + e.getMessage());
						e.printStackTrace();
						continue;
					}
					if (calllog != null) {
						// Duplicates are found only if composeVcard4LocalSync yields the same
						// bytes composeVcards gave for the device records.
						if (callLogMd5.size() == 0 || !callLogMd5.contains(Md5Utils.md5HexOfBytes(code.composeVcard4LocalSync(calllog)))) {
							calls.add(calllog);
						}
					}
					// Maps reading into 30–70 while count stays within total, e.g. 100 of 200
					// records gives 100*40/200+30 = 50.
					reportProgress(count * 40 / total + 30);
				}
				// Cancellation returns -2; the finally block still closes the reader.
				if (cancelled) {
					return -2;
				}
			}
		} catch (IOException ioe) {
			FileLog.logError("CalllogRestoreOperator", "readFileAndUpdateDB(),read file" + ioe.getMessage());
			ioe.printStackTrace();
			return 0;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				FileLog.logError("CalllogRestoreOperator",
						"readFileGenerateInsertList():" + e.toString());
			}
		}

		reportProgress(70);
		return 0;
	}

	// Each record is stored as a 4-byte length followed by that many bytes
	private int readBinaryBackup(File file) {
		int count = 0;
		FileInputStream fis = null;
		calls = new ArrayList<BackupItem>();
		VCardCodec code = VCardCodec.getVCard(16);
		try {
			fis = new FileInputStream(file);
			long fileLength = file.length();
			byte[] blockSize = new byte[4];
			// An empty file returns -1, distinct from the 0 of a completed read.
			if (fis.read(blockSize) == -1) {
				return -1;
			}

			byte[] buf = newRecordBuffer(blockSize, fileLength);

			while (fis.read(buf, 0, buf.length) != -1) {
				String str = decrypt2(buf);
				if (str == null) {
					continue;
				}

				++count;
				BackupItem calllog = code.parseVcard(str);
				if (calllog != null) {
					if (callLogMd5.size() == 0 || !callLogMd5.contains(Md5Utils.md5HexOfBytes(code.composeVcard4LocalSync(calllog)))) {
						calls.add(calllog);
					}
				}

				// End of file while reading the next length ends the loop normally.
				if (fis.read(blockSize) == -1) {
					break;
				}
				buf = newRecordBuffer(blockSize, fileLength);
				reportProgress(count * 40 / total + 30);
				if (cancelled) {
					return -2;
				}
			}
		} catch (Exception e) {
			FileLog.logError("CalllogRestoreOperator", "readFileAndUpdateDB(),read file" + e.getMessage());
			e.printStackTrace();
			return 0;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					FileLog.logError("CalllogRestoreOperator",
							"readFileGenerateInsertList():" + e.toString());
					e.printStackTrace();
				}
			}
		}

		reportProgress(70);
		return 0;
	}

	// A record can never be longer than the file that holds it
	private static byte[] newRecordBuffer(byte[] blockSize, long fileLength) throws IOException {
		int size = StringUtil.bytesToInt(blockSize);
		// Rejects a negative length before allocating; e.g. a 1000-byte file cannot declare a
		// 5000-byte record.
		if (size < 0 || size > fileLength) {
			throw new IOException("invalid record size: " + size);
		}
		return new byte[size];
	}

	/**
	 * E.g. 250 calls: batches of 100, 100 and 50, with progress after each at 82, 94 and 100.
	 */
	private void insertInBatches() {
		ContactDao dao = DaoFactory.createDao(16);

		int zeroEnableSize = calls.size();
		int batchNum = zeroEnableSize / 100;
		int lastBatchLen = zeroEnableSize % 100;

		if (lastBatchLen != 0) {
			batchNum += 1;
		}

		int progress = 70;
		for (int i = 1; i <= batchNum; i++) {
			ArrayList restoreResult = new ArrayList();

			int[] addIdStates = null;
			if (i != batchNum) {
				addIdStates = new int[100];
			} else {
				// A zero remainder means the final batch is full.
				addIdStates = (lastBatchLen == 0) ? (new int[100])
						: (new int[lastBatchLen]);
			}

			int start = (i - 1) * 100;
			// The bounds never exceed calls.size(): the last batch ends at exactly start +
			// lastBatchLen.
			ArrayList<BackupItem> zeroEnabelCache = sliceCalls(calls, start, addIdStates.length + start);
			if (zeroEnabelCache == null) {
				continue;
			}

			// The ticker runs from the current progress to this batch's end point within the
			// 70–100 band.
			startRestoreProgress(16, restoreObserver, progress, (addIdStates.length + start) * 30 / zeroEnableSize + 70, 1000, ++generation);
			dao.add(zeroEnabelCache, restoreResult, addIdStates);
			cancelTask();
			// On cancellation, batches already added stay in the database.
			if (cancelled) {
				return;
			}

			progress = (start + addIdStates.length) * 30 / zeroEnableSize + 70;
			reportProgress(progress);
		}
	}

	/**
	 * Copies the half-open range [start, end); returns null for an empty list or out-of-range
	 * bounds.
	 */
	private ArrayList<BackupItem> sliceCalls(List<BackupItem> origin, int start, int end) {
		if (origin == null || origin.size() == 0) {
			return null;
		}

		if (start < 0 || end > origin.size()) {
			return null;
		}

		ArrayList<BackupItem> sub = new ArrayList<BackupItem>();
		for (int i = start; i < end; ++i) {
			sub.add(origin.get(i));
		}

		return sub;
	}

	private void loadExistingCalls() {
		long startTime = System.currentTimeMillis();
		BackupItem[] calllogs = CallLogHelper.queryCallLogs(0, Integer.MAX_VALUE);
		FileLog.logInfo("CalllogRestoreOperator", "getAllCalllogsFromDB time:" + (System.currentTimeMillis() - startTime));
		if (calllogs != null && calllogs.length != 0) {
			// Kept for reporting whether the device started with no call logs.
			dbCount = calllogs.length;
			LinkedList<byte[]> data = composeVcards(calllogs,
					16);
			addExistingKeys(data);
		}
	}

	private void addExistingKeys(List<byte[]> data) {
		if (data == null || data.size() == 0) {
			return;
		}

		for (byte[] buf : data) {
			// Null entries are skipped rather than hashed.
			if (buf != null) {
				callLogMd5.add(Md5Utils.md5HexOfBytes(buf));
			}
		}
	}
}
