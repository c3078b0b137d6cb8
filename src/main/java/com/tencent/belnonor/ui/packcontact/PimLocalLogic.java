/*
 * Exports contacts into a pack file and imports or previews contacts from one, on background
 * threads. It reports progress and results to the MsgNotifier as Android Messages whose what field
 * carries a status code. Export runs in ExportThread, which pulls contacts in growing batches: the
 * first goes to packContactsToFile, which has the shared PimLocalProtocolHelper open the file, and
 * later ones go to composeEntries, which appends to that still-open output until closeStream.
 * Import and readContacts read through the same helper, calling readFromPath once and then
 * readNextBatch until a stop code arrives. ImportThread reports through onMessage, which renumbers
 * its codes before passing them on.
 */
package com.tencent.belnonor.ui.packcontact;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import com.tencent.belnonor.R;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import app.transfer.BackupItem;
import app.transfer.RecordStore;
import app.util5.VCardContact;
import app.backup2.ContactRestoreOperator;
import contact.vcard.ContactHelper;
import executor.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PimLocalLogic implements MessageHandler{
	private final String TAG = "PimLocalLogic";
    public static final String TEST_PACK_PATH     = Environment.getExternalStorageDirectory().getPath() + "/belnonor/pack/test.vcf.bz";
    /**
     * Filled by loadFileInfo on a background thread; until that finishes it stays null and
     * isFileTooLarge returns false.
     */
    private DeviceProps.MemoryUsage fileInfo = null;
    private Context mContext;
    private MsgNotifier listener;
    private PimLocalProtocolHelper protocolHelper;
    private ExportThread exportThread;
    private ImportThread importThread;

    public PimLocalLogic(Context context, MsgNotifier listener_) {
        listener = listener_;
        mContext = context;
        protocolHelper = new PimLocalProtocolHelper(mContext);
    }

    public void loadFileInfo() {
    	BackgroundExecutor.getInstance().execute(new Runnable(){
    		@Override
    		public void run() {
    			 fileInfo = BackupTaskUtil.createPlatformSnapshot();
    		}
    	});
    }

    public boolean isStorageReady() {
    	return BackupTaskUtil.isPlatformReady();
    }

    /**
     * True only once a snapshot exists and its available value exceeds 10485760 (10 * 1024 *
     * 1024).
     */
    public boolean isFileTooLarge() {
        return fileInfo != null && fileInfo.available > 10 * 1024 * 1024;
    }
    
    /**
     * The ids list is stored as given, and its entries are removed as batches are written; a later
     * call replaces the exportThread reference that cancelExport uses.
     */
    public void startExport(boolean isAll, List<String> selectedIds) {
    	exportThread = new ExportThread(isAll, selectedIds);
    	exportThread.start();
    }
    
    /**
     * Only sets a flag: the thread notices it after its next batch query, deletes any file it has
     * started and sends no message for the cancel.
     */
    public void cancelExport() {
    	if (exportThread != null) {
    		exportThread.setCancelled(true);
    	}
    }
    
    private final class ExportThread extends Thread{
    	private boolean isAll;
    	private List<String> selectedIds;
    	/**
    	 * Volatile because cancelExport writes it from another thread while run polls it.
    	 */
    	private volatile boolean cancelled;
    	
    	public ExportThread(boolean isAll, List<String> selectedIds) {
    		this.isAll = isAll;
    		this.selectedIds = selectedIds;
    		cancelled = false;
    	}
    	
    	public void setCancelled(boolean cancelled) {
    		this.cancelled = cancelled;
    	}
    	
    	/**
    	 * Export writes return 25 on success, which mapResultCode turns into 18, so 18 here means
    	 * the batch was written.
    	 */
    	private boolean isSuccess(Message msg) {
    		return msg.what == 18;
    	}
    	
    	@Override
    	public void run() {
    		super.run();
    		Message msg = new Message();
    		if (isAll) {
    			// With isAll the caller's list is replaced by every contact id.
    			selectedIds = ContactHelper.getAllEntityIds();
    		}
    		// An empty selection sends 5 and stops before any file is created; otherwise 6
    		// announces the start.
    		if (selectedIds == null || selectedIds.size() == 0) {
    			sendMessage(msg, 5);
    			return;
    		}
    		
    		sendMessage(msg, 6);
    		// Batch sizes grow fourfold from 20 up to limit: with limit 100 they run 20, 80, 100,
    		// 100, ..., and on a high-end device 20, 80, 320, 640, 640, .... The last batch takes
    		// whatever ids remain.
    		int limit = 100;
    		if (PlatformInfo.isHighEndDevice()) {
    			limit = 640;
    		}
    		// Captured before the loop because selectedIds shrinks as each batch is removed from
    		// its front.
    		final int totalCount = selectedIds.size();
    		List<String> entityIdsToCheck = new ArrayList<String>();
            int step_1 = 20, totalGroupCount = 0;
            boolean packComplete = false;
            String path = null;
            boolean success = true;
            while (true) {
            	// the first batch is the one that creates the pack file, so step_1 itself is not clamped
            	int batchCount = step_1;
            	if (batchCount > selectedIds.size()) {
            		batchCount = selectedIds.size();
            	}
            	if (batchCount == 0) {
            		break;
            	}
                int k;
   
                // Takes the first batchCount ids of the shrinking list, in reverse order;
                // entityIdsToCheck is cleared after every successful batch.
                for (k = batchCount - 1; k >= 0; --k) {
                    entityIdsToCheck.add(selectedIds.get(k));
                }
                List<BackupItem> list = ContactHelper.queryContactsByIds(entityIdsToCheck, false);
                // A failed query deletes a file that was already started and reports 4.
                if (list == null) {
                	success = false;
                	if (packComplete) {
                		closeStream();
                		deleteFile(path);
                	}
                	msg = new Message();
                    sendMessage(msg, 4);
                    break;
                }
                List<String> simNames = collectNames(list);
                // Checked after the query, so a cancel stops before anything more is written.
                if (cancelled) {
                	break;
                }
                msg = new Message();
                // step_1 is 20 only on the first pass, since afterwards it is at least 80 and
                // limit is never below 100.
                if (step_1 == 20) {
                	sendMessage(msg, 2, simNames);
                    if (isAll) {
                        // The group count is only computed for a full export; a selective export
                        // stores 0 in the header and in the final message.
                        totalGroupCount = ContactHelper.countContactGroups(selectedIds);
                    }
                    // Creates the file and writes the header and this first batch; the returned
                    // obj is the new file path, kept for cleanup and for the final message.
                    msg = packContactsToFile(list, totalCount, totalGroupCount, isAll);
                    if (isSuccess(msg)) {
                    	packComplete = true;
                    	path = (String)msg.obj;
                    } else {
                    	success = false;
                    	break;
                    }
                } else {
                	sendMessage(msg, 3, simNames);
                	// Later batches append to the output left open by packContactsToFile; isAll
                	// decides whether group info is kept.
                	msg = composeEntries(list, isAll);
                	if (!isSuccess(msg)) {
                		success = false;
                		break;
                	}
                }
                entityIdsToCheck.clear();
                // Removes from the highest index down so the lower indices stay valid; this drops
                // exactly the ids just written.
                for (k = batchCount - 1; k >= 0; --k) {
                    selectedIds.remove(k);
                }
                step_1 *= 4;
                if (step_1 > limit) {
                    step_1 = limit;
                }
            }
            // Any write failure ends the run here, so the final 18 is sent only when every batch
            // was written.
            if (!success) {
            	return;
            }
            // A cancel sends nothing and deletes a started file; normal completion closes the
            // output and sends 18 with arg1 = ids requested, arg2 = group count and obj = file
            // path.
            if (cancelled) {
            	if (packComplete) {
                    closeStream();
                    deleteFile(path);
                }
            } else {
                closeStream();
                msg = new Message();
                msg.what = 18;
                msg.arg1 = totalCount;
                msg.arg2 = totalGroupCount;
                msg.obj = path;
                if (listener != null) {
                	listener.notifyMsg(msg);
                }
            }
    	}
    }
    
    /**
     * Builds the preview list sent with each batch: at most 80 non-empty display names, with each
     * name longer than 8 characters cut to its first 5 plus "..", so a 10-character name becomes 7
     * characters. A null list gives null.
     */
    private List<String> collectNames(List<BackupItem> inlist) {
        if (inlist == null) {
            return null;
        }
        final int itemCount = inlist.size();
        final int limitAdd = 80;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < itemCount && names.size() < limitAdd; ++i) {
            String name = ContactHelper.getDisplayName(inlist.get(i));
            if (name != null && name.length() > 0) {
            	if (name.length() > 8) {
            		name = name.substring(0, 5) + "..";
            	}
                names.add(name);
            }
        }
        return names;
    }
    
    /**
     * Reads only the file header on a background thread and renames the helper's codes: 17 (no
     * stream) becomes 38, 18 (magic mismatch) becomes 37, 20 (header read) becomes 32, and any
     * other code, such as 3 after a header error, becomes 33.
     */
    public void checkFile(final String path) {
    	if (path != null) {
    		BackgroundExecutor.getInstance().execute(new Runnable(){
    			@Override
    			public void run() {
    				Message msg = protocolHelper.readFileInfo(path);
    				if (listener != null) {
    					switch (msg.what) {
    					case 17:
    						msg.what = 38;
    						break;
    					case 18:
    						msg.what = 37;
    						break;
    					case 20:
    						msg.what = 32;
    						break;
    					default:
    						msg.what = 33;
    					}
    				}
    				if (listener != null) {
    					listener.notifyMsg(msg);
   					}
   				}
   			});
    	} else {
    		// A null path reports 38 at once, on the calling thread.
    		Message msg = new Message();
    		msg.what = 38;
    		if (listener != null) {
    			listener.notifyMsg(msg);
    		}
    	}
    }
    
    /**
     * Reads every contact in the file on a background thread to build a preview. Names and phone
     * numbers are parallel lists with one entry per contact, and the no_name string stands in for
     * a missing name. At code 22 both lists go out together under 35 as a two-element list, a
     * header failure comes back from readFromPath as 21 and is sent as 36, and a null path sends
     * nothing.
     */
    public void readContacts (final String path) {
    	if (path != null) {
    		BackgroundExecutor.getInstance().execute(new Runnable() {
    			@Override
    			public void run() {
    				List dataList = new ArrayList();
    				List<String> names = new ArrayList<String>();
    				List<String> phoneNumbers = new ArrayList<String>();
    				boolean firstRead = true;
    				while (true) {
    					Message msg = null;
    					if (firstRead) {
    						msg = protocolHelper.readFromPath(path);
    					} else {
    						msg = protocolHelper.readNextBatch();
    					}
    					if (msg.what == 23) {
    						@SuppressWarnings("unchecked")
							List<BackupItem> contacts = (List<BackupItem>)msg.obj;
    						if (contacts != null) {
    							for (BackupItem contact : contacts) {
    								String name  = ContactHelper.getDisplayName(contact);
    								if (name == null || name.length() == 0) {
    									name = mContext.getString(R.string.no_name);
    								}
    								names.add(name);
    								phoneNumbers.add(ContactHelper.getPropertyValue(contact, "TEL"));
    							}
    						}
    					} else if (msg.what == 22) {
    						dataList.add(names);
    						dataList.add(phoneNumbers);
    						sendMessage(msg, 35, dataList);
    						break;
    					} else if (msg.what == 21) {
    						sendMessage(msg, 36);
    						break;
    					} else if (msg.what == 18) {
    						sendMessage(msg, 37);
    						break;
    					} else if (msg.what == 17) {
    						sendMessage(msg, 38);
    						break;
    					}
    					firstRead = false;
    				}
    			}
    		});
    	}
    }
    
    /**
     * Overwrites what and obj on the given Message and passes it on; with no listener nothing is
     * sent.
     */
    private void sendMessage(Message msg, int code, Object obj) {
    	msg.what = code;
    	msg.obj = obj;
    	if (listener != null) {
    		listener.notifyMsg(msg);
    	}
    }
    
    private void sendMessage(Message msg, int code) {
    	msg.what = code;
    	if (listener != null) {
    		listener.notifyMsg(msg);
    	}
    }
    
    /**
     * Builds a name from the current date (getYear() + 1900, zero-based getMonth() + 1, then the
     * day, none zero-padded), then the pack_import string, then the smallest counter from 1 that
     * is not already a key in the group record map. If the names ending in 1 and 2 exist, the
     * result ends in 3.
     */
    private String createUniqueGroupName() {
    	Date date = new Date();
    	String dateString = (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate();
    	String baseGroupName = dateString + mContext.getString(R.string.pack_import);
		RecordStore groupHelper = SYSContactGroupDao.getInstance(mContext);
		groupHelper.reset();
        int i = 1;
        Map groupSet = groupHelper.getRecordMap();
        while (groupSet.containsKey(baseGroupName + i)) {
            i++;
        }
        return baseGroupName + i;
    }
    
    /**
     * ImportThread gets this object as its MessageHandler, so its status codes pass through
     * onMessage before they reach the listener.
     */
    public void startImport(String path, int resultType) {
    	FileLog.logError(TAG, "the filepath is " + path);
    	importThread = new ImportThread(protocolHelper, this, path, resultType);
    	importThread.start();
    }
    
    /**
     * Reads batches from the file and restores each one through ContactRestoreOperator, which
     * calls back the ILocalRestoreObserver methods below.
     */
    private final class ImportThread extends Thread implements ILocalRestoreObserver{
    	private PimLocalProtocolHelper helper;
    	/**
    	 * Shadows the outer listener field; here it is the PimLocalLogic itself.
    	 */
    	private MessageHandler listener;
    	private String filePath;
    	private String groupName;
    	/**
    	 * Only set here, so every import puts its contacts into a newly named group.
    	 */
    	private boolean needCreateGroup = true;
    	private volatile boolean cancelled;
    	private int resultType;
    	private ContactRestoreOperator batchWriter;
    	/**
    	 * Size of the batch being restored, and the count of contacts restored before it; both
    	 * feed the progress value.
    	 */
    	private int batchSize;
    	private int importedCount;
    	
    	public ImportThread(PimLocalProtocolHelper helper, MessageHandler listener, String filePath, int resultType) {
    		this.helper = helper;
    		this.listener = listener;
    		this.filePath = filePath;
    		groupName = null;
    		this.resultType = resultType;
    		batchWriter = new ContactRestoreOperator(this);
    	}
    	
    	private void sendStatus(int what, int progress) {
    		Message msg = new Message();
    		msg.what = what;
    		msg.arg1 = progress;
    		if (listener != null) {
    			listener.onMessage(msg);
    		}
    	}
    	
    	private void sendStatus(int what) {
    		sendStatus(what, 0);
    	}
    	
    	private void sendStatus(int what, Object obj) {
    		Message msg = new Message();
    		msg.what = what;
    		msg.obj = obj;
    		if (listener != null) {
    			listener.onMessage(msg);
    		}
    	}

		/**
		 * Status -1 marks the import cancelled and reports 18; run then stops at its next loop
		 * check and skips its own 18 because cancelled is set.
		 */
		@Override
		public void onRestoreProcessFinish(int status) {
			switch (status) {
			case -1:
				cancelled = true;
				sendStatus(18);
				break;
			case 0:
				break;
			default:
				break;
			}
		}

		/**
		 * Progress is the contacts finished in earlier batches plus status/100 of the current
		 * batch: importedCount 200, batchSize 100 and status 50 give 250.
		 */
		@Override
		public void onRestoreProgressChange(int flag, int status) {
			sendStatus(16, importedCount + status * batchSize / 100);
		}

		@Override
		public void onRestoreProcessBegin() {
		}

		@Override
		public void onAllRestoreFinish(int arg0) {
		}

		@Override
		public void onAllRestoreProgressBegin() {
		}
		
		@Override
		public void run() {
			super.run();
			if (filePath == null)
				return;
			importedCount = 0;
			cancelled = false;
			boolean readFinished = false;
			// Named once per run, so every batch lands in the same group.
			if (needCreateGroup) {
				groupName = createUniqueGroupName();
			}
			boolean firstRead = true;
			while (true) {
				if (cancelled) {
					break;
				}
				Message msg = null;
				if (firstRead) {
					msg = helper.readFromPath(filePath);
				} else {
					msg = helper.readNextBatch();
				}
				// Code 23 always carries a non-empty list (see buildResult), so batchSize is at
				// least 1.
				if (msg.what == 23) {
					@SuppressWarnings("unchecked")
					List<BackupItem> contacts = (List<BackupItem>)msg.obj;
					if (needCreateGroup) {
						contacts = setGroupName(contacts, groupName);
					}
					batchSize = contacts.size();
					batchWriter.restoreContacts(contacts);
					// Added only after restoreContacts returns, so progress callbacks during a
					// batch build on the previous total.
					importedCount += batchSize;
				} else if (msg.what == 22) {
					readFinished = true;
					break;
				} else if (msg.what == 21
							|| msg.what == 18
							|| msg.what == 17) {
					// A header failure (21) or any other stop code ends the read without marking
					// it finished.
					break;
				}
				firstRead = false;
			}
			// A full read reports 17 with the writer's status message; an early stop reports 18
			// unless onRestoreProcessFinish already did.
			if (readFinished) {
				sendStatus(17, batchWriter.getStatusMessage());
			} else if (!cancelled) {
				sendStatus(18);
			}
		}
    }
    
    /**
     * Errors, including a null path failing in the File constructor, are only logged; a missing
     * file is ignored.
     */
    public void deleteFile(String path) {
		try {
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
		}
	}
    
    /**
     * Closes the export output that the helper keeps open between batches.
     */
    public void closeStream() {
    	protocolHelper.closeOutput();
    }
    
    /**
     * When needItem is false, group info is cleared on each contact in place; the same list is
     * returned. Every item must be a VCardContact.
     */
    private List<BackupItem> filterEntries(List<BackupItem> contactList, boolean needItem) {
        for (BackupItem contact : contactList) {
            if (!needItem) {
            	((VCardContact)contact).clearGroupInfo();
            }
        }
        return contactList;
    }
    
    /**
     * Casts every item to VCardContact and sets the group name in place, returning the same list.
     */
    private List<BackupItem> setGroupName(List<BackupItem> contactList, String groupName) {
    	for (BackupItem contact : contactList) {
    		((VCardContact)contact).setGroupName(groupName);
    	}
    	return contactList;
    }
    
    /**
     * Turns the helper's write codes into the ones ExportThread checks: 24 (failure) becomes 19
     * and 25 (success) becomes 18; other codes pass unchanged.
     */
    private Message mapResultCode(Message msg) {
    	if (msg.what == 24) {
			msg.what = 19;
		} else if (msg.what == 25) {
			msg.what = 18;
		}
    	return msg;
    }
    
    /**
     * Appends a later batch to the output opened by packContactsToFile; with setGroupFlag false,
     * each contact's group info is cleared first.
     */
    public Message composeEntries(List<BackupItem> allContactEntityIds, boolean setGroupFlag) {
        allContactEntityIds = filterEntries(allContactEntityIds, setGroupFlag);
        Message msg = protocolHelper.writeToOutput(allContactEntityIds);
        msg = mapResultCode(msg);
        return msg;
    }
    
    /**
     * Makes sure the pack folder exists, then has the helper open a new file and write a header
     * carrying count and groupNum, followed by this first batch. The output stays open for
     * composeEntries until closeStream, and on success obj is the file path.
     */
    public Message packContactsToFile(List<BackupItem> contactBackupItems, int count, int groupNum, boolean needGroupFlag) {
        // Checking folder
        final String BELNONOR_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/belnonor";
        File belnonorDir = new File(BELNONOR_FOLDER);
        if( !belnonorDir.exists() ){
        	belnonorDir.mkdirs();
        }
        final String  BELNONOR_PACK_FOLDER = BELNONOR_FOLDER + "/pack";
        File packDir = new File(BELNONOR_PACK_FOLDER);
        if( !packDir.exists() )
        	packDir.mkdirs();
        contactBackupItems = filterEntries(contactBackupItems, needGroupFlag);
        Message msg = protocolHelper.packToDefaultFile(contactBackupItems, count, groupNum);
        msg = mapResultCode(msg);
        return msg;
    }

    /**
     * Receives ImportThread status: 16 (progress) becomes 48, 17 (finished) becomes 40 and 18
     * (failed or cancelled) becomes 41; other codes are dropped.
     */
    @Override
    public void onMessage(Message message) {
    	switch (message.what) {
		case 16:
			sendMessage(message, 48);
			break;
		case 17:
			sendMessage(message, 40);
			break;
		case 18:
			sendMessage(message, 41);
			break;
		default:
			break;
    	}
    }
}
