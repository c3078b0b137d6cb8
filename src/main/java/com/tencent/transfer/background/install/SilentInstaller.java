/*
 * Installs queued apps one at a time without user interaction and reports progress to registered
 * UI listeners. addToQueue enqueues an item and starts a worker thread only if no install chain is
 * running. doSilentInstallFromQueue takes the next item and starts its install with this object as
 * the result callback, and each success or failure callback reports the outcome and calls
 * doSilentInstallFromQueue again. The chain stops when the queue is empty.
 * installRecommendSoftSilent runs a separate install for one fixed package with its own flag.
 */
package com.tencent.transfer.background.install;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.services.download.SoftwareUtil;
import com.tencent.transfer.tool.ApkUtil;
import com.tencent.transferqqpim.sdk.utils.log.Plog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SilentInstaller implements ISilentInstallResultListener {

	public static final String TAG = SilentInstaller.class.getSimpleName();
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static SilentInstaller mInstance = null;

	private LinkedBlockingQueue mSoftsToSilentInstall = new LinkedBlockingQueue();
	/**
	 * True while a chain of queue processing is active, so only one chain runs at a time.
	 */
	private AtomicBoolean mIsInstalling = new AtomicBoolean(false);
	/**
	 * Set while the recommended app install is running, and cleared when its result arrives.
	 */
	AtomicBoolean mIsRecommendSoftInstalling = new AtomicBoolean(false);

	private SilentInstaller() {
	}

	public static SilentInstaller getInstance() {
		// Creation happens under the class lock, so concurrent first calls produce a single
		// instance.
		synchronized (SilentInstaller.class) {
			if (mInstance == null) {
				mInstance = new SilentInstaller();
			}
		}
		return mInstance;
	}

	/**
	 * A copy-on-write list, so listeners can be added or removed while a notification loop is
	 * iterating.
	 */
	List mUIListenerList = new CopyOnWriteArrayList();

	public void addUIListener(ISilentInstallAllUIRefreshListener uiListener) {
		if (uiListener != null) {
			mUIListenerList.add(uiListener);
		}
	}

	public void removeUIListener(ISilentInstallAllUIRefreshListener uiListener) {
		if (uiListener != null) {
			if (mUIListenerList.contains(uiListener)) {
				mUIListenerList.remove(uiListener);
			}
		}
	}

	public void addToQueue(SoftToInstallItem inItem) {
		Plog.i(TAG, "addToQueue,"+inItem.name);
		
  
		    // Skips an item already queued (by equals) or the very object being installed now, so
		    // adding the same item twice gives one install.
		    if (!mSoftsToSilentInstall.contains(inItem)&&mCurrentItem!=inItem) {
		    	Plog.i(TAG, "!contains%%!= "+inItem.name);
		        mSoftsToSilentInstall.offer(inItem);
		    }
		

		// Only the caller that switches the flag from false to true starts a worker; any other
		// call just leaves its item in the queue for the running chain.
		if (mIsInstalling.compareAndSet(false, true)) {

		    new Thread(new Runnable() {
		        public void run() {
		            doSilentInstallFromQueue();
		        }
		    }).start();
		}
	}

	private SoftToInstallItem mCurrentItem;

	final void doSilentInstallFromQueue() {
		synchronized (this) {

			Plog.i(TAG, "doSilentInstallFromQueue,isInstalling="
					+ mIsInstalling.get());
			if (null == mSoftsToSilentInstall) {
				Plog.i(TAG, "null==mSoftsToSilentInstall");

			} else if (null == mSoftsToSilentInstall.peek()) {
				Plog.i(TAG, "null==mSoftsToSilentInstall.peek()");
				// The flag is cleared before a second look at the queue because addToQueue does
				// not take this lock; an item added in that gap restarts the chain here instead of
				// waiting.
				mIsInstalling.set(false);
				if (null != mSoftsToSilentInstall.peek() && mIsInstalling.compareAndSet(false, true)) {
					doSilentInstallFromQueue();
					return;
				}
				for (Object o : mUIListenerList) {
					ISilentInstallAllUIRefreshListener listener = (ISilentInstallAllUIRefreshListener) o;
					if (null != listener) {
						listener.onSilentInstallDone();

					}
				}

			} else {
				// Removes the next item and remembers it, so the result callbacks know which item
				// finished.
				mCurrentItem = (SoftToInstallItem) mSoftsToSilentInstall
						.poll();
				mCurrentItem.state = ISilentInstallAllUIRefreshListener.INSTALLING;
				Plog.i(TAG, "mCurrentItem=" + mCurrentItem.name);
				for (Object o : mUIListenerList) {
					ISilentInstallAllUIRefreshListener listener = (ISilentInstallAllUIRefreshListener) o;
					if (null != listener) {

						listener.onSilentInstallDataChanged(mCurrentItem,
								ISilentInstallAllUIRefreshListener.INSTALLING);
					}
				}

    			// The result comes back through onSilentInstallSucceed or onSilentInstallFail;
    			// synchronized blocks are reentrant, so a callback made on this same thread can
    			// run nested inside this one.
    			ApkUtil.installAppSilent(mCurrentItem.path,
    					mCurrentItem.packageName, this);

			}
		}
	}

	@Override
	public void onSilentInstallSucceed(String packageName) {
		synchronized (this) {
			Plog.i(TAG, "onSilentInstallSucceed,mCurrentItem="
					+ mCurrentItem.name + " packageName=" + packageName);
			// The state is reset to 0 before listeners hear INSTALL_SUCCEED, and the APK file is
			// deleted only on success.
			mCurrentItem.state = 0;
			delFile(mCurrentItem.path);
			for (Object o : mUIListenerList) {
				ISilentInstallAllUIRefreshListener listener = (ISilentInstallAllUIRefreshListener) o;
				if (null != listener) {
					Plog.i(TAG, "null!=listener");
					listener.onSilentInstallDataChanged(mCurrentItem,
							ISilentInstallAllUIRefreshListener.INSTALL_SUCCEED);
				}
			}
			// Moves on to the next queued item, or ends the chain if none is left.
			doSilentInstallFromQueue();
		}
	}

	@Override
	public void onSilentInstallFail(String resultMsg) {
		synchronized (this) {
			Plog.i(TAG, "onSilentInstallFail," + mCurrentItem.name);
			// On failure the APK file is kept; listeners get INSTALL_FAILED and the queue
			// continues.
			mCurrentItem.state = 0;
			for (Object o : mUIListenerList) {
				ISilentInstallAllUIRefreshListener listener = (ISilentInstallAllUIRefreshListener) o;
				if (null != listener) {
					Plog.i(TAG, "null!=listener");
					listener.onSilentInstallDataChanged(mCurrentItem,
							ISilentInstallAllUIRefreshListener.INSTALL_FAILED);
				}
			}
			doSilentInstallFromQueue();
		}
	}

	// Processes the queue right away when no install is in progress
	public void triggerSilentInstall() {
		// Unlike addToQueue, the queue is processed on the caller's thread.
		if (mIsInstalling.compareAndSet(false, true)) {
			doSilentInstallFromQueue();
		}
	}

	public LinkedBlockingQueue getInstallList() {
		Plog.i(TAG, "getInstallList,size=" + mSoftsToSilentInstall.size());
		// Returns the queue object itself, so a caller's changes affect what gets installed.
		return mSoftsToSilentInstall;
	}

	public SoftToInstallItem getCurrentItem() {
		return mCurrentItem;
	}

	public void delFile(String path) {
		Plog.i(TAG, "delFile " + path);
		FileUtils.deleteFile(path);
	}

	public void installRecommendSoftSilent() {
		// Sets the flag to true whether or not it was already set; a second call does not wait for
		// the first.
		mIsRecommendSoftInstalling.compareAndSet(false, true);

		// The APK path comes from SoftwareUtil for the fixed package that is installed next.
		final String apkPath = SoftwareUtil.getAPKPath("com.tencent.qqpim");

		ApkUtil.installAppSilent(apkPath, "com.tencent.qqpim",
				new ISilentInstallResultListener() {
					@Override
					public void onSilentInstallSucceed(String packageName) {
						if (mUIListenerList != null
								&& mUIListenerList.size() != 0) {
							for (Object o : mUIListenerList) {
								ISilentInstallAllUIRefreshListener uiListener = (ISilentInstallAllUIRefreshListener) o;
								FileUtils.deleteFile(apkPath);
								uiListener.onRecommendSoftInstallDone(true);
							}
						}

						// The flag is cleared on success as well as on failure, after listeners
						// have been told.
						mIsRecommendSoftInstalling.compareAndSet(true, false);
					}

                    @Override
                    public void onSilentInstallFail(String resultMsg) {
                        if (mUIListenerList != null
                                && mUIListenerList.size() != 0) {
                            for (Object o : mUIListenerList) {
                                ISilentInstallAllUIRefreshListener uiListener = (ISilentInstallAllUIRefreshListener) o;
                                uiListener.onRecommendSoftInstallDone(false);
                            }
                        }

                        mIsRecommendSoftInstalling.compareAndSet(true, false);
                    }
				});
	}

	/**
	 * Reports whether the recommended app install has started and its result has not yet arrived.
	 */
	public boolean isRecommendSoftInstalling() {
		return mIsRecommendSoftInstalling.get();
	}

}
