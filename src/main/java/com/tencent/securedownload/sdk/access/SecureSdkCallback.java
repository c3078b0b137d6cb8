/*
 * Receives download callbacks over AIDL for one NetworkRequest and turns each into a
 * SecureSdkEvent for request.listener, sending nothing when no listener is set. Finish callbacks
 * also update the request: successful downloads are appended to request.finishedApps and, when
 * autoInstall is set, a status is reported through request.service before
 * NetworkRequest.handleDownloadFinished runs with a flag that is true only when the download
 * succeeded and the install policy allows it. Shortcut callbacks are converted with NetworkRequest
 * helpers and handed to handleShortcutResult whether or not a listener exists. The request object
 * is the only state; the callback keeps nothing of its own between calls.
 */
package com.tencent.securedownload.sdk.access;

import android.os.RemoteException;

import com.tencent.securedownload.sdk.aidl.DownloadCallback;
import com.tencent.securedownload.sdk.aidl.ShortcutInfoParcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.tencent.securedownload.sdk.util.ReportBuilder;

import core.DefaultInstallPolicy;
import install.InstallPolicy;
import shortcut.ShortcutResult;

/**
 * Turns each DownloadCallback call into a SecureSdkEvent for request.listener. Type codes used
 * here: 1 all begin, 2/3 command begin/end, 4 single begin, 5 progress, 6 finish, 7 shortcut
 * created, 8 all finished, 9 single failure, 10 download list, 11 task already present. Remote
 * calls arrive on a binder thread.
 */
class SecureSdkCallback extends DownloadCallback.Stub {
    /**
     * Every callback reads listener, service, autoInstall, finishedApps or context from this
     * request, and onFinish also writes finishedApps, so all results of the download session
     * collect in this one object.
     */
    final NetworkRequest request;
    
    SecureSdkCallback(NetworkRequest request) {
        super();
        this.request = request;
    }

    @Override
    public void onAllBegin() {
        // The listener is read from the request on each call, not cached, so a listener set or
        // cleared on the request applies from the next callback.
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 1;
            this.request.listener.onEvent(event);
        }
    }

    @Override
    public void onAllFinsh(int errorCode, String debugMsg) {
        new StringBuilder("onAllFinsh() errorCode = ").append(errorCode)
            .append(" debugMsg = ").append(debugMsg);
        if (this.request.listener != null) {
            // Every branch, listed codes and default alike, sends the same type 8 event carrying
            // the received errorCode, widened to long, and debugMsg; for example errorCode 104
            // reaches the listener as errorCode 104 with the same message, and an unlisted code
            // such as 999 does too.
            switch (errorCode) {
            case 0:
                SecureSdkEvent e = new SecureSdkEvent();
                e.type = 8;
                e.errorCode = 0;
                e.debugMsg = debugMsg;
                this.request.listener.onEvent(e);
                return;
            case 105:
                SecureSdkEvent e2 = new SecureSdkEvent();
                e2.type = 8;
                e2.errorCode = 105;
                e2.debugMsg = debugMsg;
                this.request.listener.onEvent(e2);
                return;
            case 104:
                SecureSdkEvent e3 = new SecureSdkEvent();
                e3.type = 8;
                e3.errorCode = 104;
                e3.debugMsg = debugMsg;
                this.request.listener.onEvent(e3);
                return;
            case 108:
                SecureSdkEvent e4 = new SecureSdkEvent();
                e4.type = 8;
                e4.errorCode = 108;
                e4.debugMsg = debugMsg;
                this.request.listener.onEvent(e4);
                return;
            case 111:
                SecureSdkEvent e5 = new SecureSdkEvent();
                e5.type = 8;
                e5.errorCode = 111;
                e5.debugMsg = debugMsg;
                this.request.listener.onEvent(e5);
                return;
            case 100:
                SecureSdkEvent e6 = new SecureSdkEvent();
                e6.type = 8;
                e6.errorCode = 100;
                e6.debugMsg = debugMsg;
                this.request.listener.onEvent(e6);
                return;
            case 101:
                SecureSdkEvent e7 = new SecureSdkEvent();
                e7.type = 8;
                e7.errorCode = 101;
                e7.debugMsg = debugMsg;
                this.request.listener.onEvent(e7);
                return;
            case 102:
                SecureSdkEvent e8 = new SecureSdkEvent();
                e8.type = 8;
                e8.errorCode = 102;
                e8.debugMsg = debugMsg;
                this.request.listener.onEvent(e8);
                return;
            case 103:
                SecureSdkEvent e9 = new SecureSdkEvent();
                e9.type = 8;
                e9.errorCode = 103;
                e9.debugMsg = debugMsg;
                this.request.listener.onEvent(e9);
                return;
            default:
                SecureSdkEvent e10 = new SecureSdkEvent();
                e10.type = 8;
                e10.errorCode = (long) errorCode;
                e10.debugMsg = debugMsg;
                this.request.listener.onEvent(e10);
                return;
            }
        }
    }

    @Override
    public void onAlreadyHasTaskDownload() {
        // Type 11 carries no code or name, only the fact that a task is already present.
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 11;
            this.request.listener.onEvent(event);
        }

    }

    @Override
    public void onFinish(String name, String pkgName, String filePath, boolean isSimple, boolean needInstall, boolean isUpgrade, boolean isSuccess, int errorCode){
        new StringBuilder("onFinish() appName = ").append(name);
        // The type 6 event carries only the error code, not the name or path, and is sent before
        // any bookkeeping, so the listener hears about failed downloads as well.
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 6;
            event.errorCode = (long) errorCode;
            this.request.listener.onEvent(event);
        }

        // Only a zero error code counts as a completed download; any nonzero code ends the call
        // after the event, with nothing recorded and no install step.
        if (errorCode == 0) {
            AppInfo appInfo = new AppInfo();
            appInfo.appName = name;
            appInfo.filePath = filePath;
            // finishedApps is created on the first success and appended to afterwards, so it
            // accumulates every completed app of the request in callback order.
            if (request.finishedApps == null) {
                request.finishedApps = new ArrayList<>();
            }

            request.finishedApps.add(appInfo);
            InstallPolicy installPolicy = new DefaultInstallPolicy();
            // With force install off, canInstall alone decides whether installation is allowed.
            installPolicy.setForceInstall(false);
            // If autoInstall is false, processing ends after the app is recorded in finishedApps.
            if (request.autoInstall) {
                // Three outcomes: success with install allowed reports status 255019 and passes
                // true; success with install refused reports 255020 and passes false; isSuccess
                // false also reports 255020 and passes false.
                if (isSuccess) {
                    if (installPolicy.canInstall()) {
                        // A missing service skips only the status report; handleDownloadFinished
                        // still runs. The report id and a stat line built for pkgName go out
                        // together, and any throw is printed so it cannot stop the finish
                        // handling.
                        if (request.service != null) {
                            try {
                                request.service.notifyStatus(NetworkRequest.getReportId(request), 255019, ReportBuilder.buildStatLine(bratetec.AppContextHolder.context, 255019, -1, pkgName));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        NetworkRequest.handleDownloadFinished(request, true, pkgName, filePath, needInstall);
                    } else {
                        if (request.service != null) {
                            try {
                                request.service.notifyStatus(NetworkRequest.getReportId(request), 255020, ReportBuilder.buildStatLine(bratetec.AppContextHolder.context, 255020, -1, pkgName));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        NetworkRequest.handleDownloadFinished(request, false, pkgName, filePath, needInstall);
                    }
                } else {
                    if (request.service != null) {
                        try {
                            request.service.notifyStatus(NetworkRequest.getReportId(request), 255020, ReportBuilder.buildStatLine(bratetec.AppContextHolder.context, 255020, -1, pkgName));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    NetworkRequest.handleDownloadFinished(request, false, pkgName, filePath, needInstall);
                }
            }
        }
    }

    @Override
    public void onGetCmdBegin() {
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 2;
            event.errorCode = 0;
            this.request.listener.onEvent(event);
        }

    }

    @Override
    public void onGetCmdEnd(List<String> packageNameList) {
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 3;
            event.errorCode = 0;
            ArrayList<AppInfo> appList = new ArrayList<>();
            Iterator<String> iterator = packageNameList.iterator();

            while(iterator.hasNext()) {
                String packageName = iterator.next();
                AppInfo appInfo = new AppInfo();
                appInfo.appName = packageName;
                appList.add(appInfo);
            }

            event.appList = appList;
            this.request.listener.onEvent(event);
        }
    }

    @Override
    public void onNotifyGetDownloadList(List<ShortcutInfoParcelable> shortcutList) {
        // Built even without a listener; a null shortcutList yields an empty list rather than
        // null, and each entry is converted by NetworkRequest.toAppInfo in the order received.
        ArrayList<AppInfo> downloadList = new ArrayList<>();
        if (shortcutList != null) {
            Iterator<ShortcutInfoParcelable> iterator = shortcutList.iterator();

            while (iterator.hasNext()) {
                ShortcutInfoParcelable shortcutInfo = iterator.next();
                downloadList.add(NetworkRequest.toAppInfo(this.request, shortcutInfo));
            }
        }

        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 10;
            event.downloadList = downloadList;
            event.errorCode = 0;
            this.request.listener.onEvent(event);
        }

    }

    @Override
    public void onShortcutFinish(ShortcutInfoParcelable shortcutInfo) {
        // A null shortcutInfo produces no event and no shortcut handling.
        if (shortcutInfo != null) {
            new StringBuilder("onShortcutFinish() appName = ").append(shortcutInfo.getAppName());
            if (this.request.listener != null) {
                SecureSdkEvent event = new SecureSdkEvent();
                // Reuses the finish type 6, putting the caption rather than getAppName into
                // appName and leaving errorCode unset.
                event.type = 6;
                event.appName = shortcutInfo.getCaption();
                this.request.listener.onEvent(event);
            }

            ShortcutResult result = NetworkRequest.toShortcutResult(this.request, shortcutInfo);
            // Runs whether or not a listener exists; a type 7 event carrying the shortcut URL
            // follows only when the converted result reports created.
            NetworkRequest.handleShortcutResult(this.request, this.request.context, result);
            if (result.created && this.request.listener != null) {
                SecureSdkEvent event = new SecureSdkEvent();
                event.type = 7;
                event.shortcutData = shortcutInfo.getShortcutUrl();
                this.request.listener.onEvent(event);
            }
        }

    }

    @Override
    public void onSingleBegin(String appName) {
        new StringBuilder("onSingleBegin() appName = ").append(appName);
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 4;
            event.errorCode = 0;
            event.appName = appName;
            this.request.listener.onEvent(event);
        }
    }

    @Override
    public void onSingleFail(String pkgName, String name, int errorCode, String msg) {
        if (this.request.listener != null) {
            SecureSdkEvent event;
            // Only codes 112 through 119 are forwarded, each as type 9 with the app name; msg and
            // pkgName are not passed on, and any other code, such as 120, returns without an
            // event.
            switch (errorCode) {
            case 112:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 112;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 113:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 113;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 114:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 114;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 115:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 115;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 116:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 116;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 117:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 117;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 118:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 118;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            case 119:
                event = new SecureSdkEvent();
                event.type = 9;
                event.errorCode = 119;
                event.appName = name;
                this.request.listener.onEvent(event);
                return;
            default:
                return;
            }
        }
    }

    @Override
    public void onStateChange(String name, long currentSize, long totalSize) {
        new StringBuilder("onStateChange name = ").append(name)
            .append("currentSize = ").append(currentSize)
            .append(" allSize = ").append(totalSize);
        if (this.request.listener != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            // No ratio is computed here; both sizes go through unchanged as longs, together with
            // type 5 but without the app name.
            event.type = 5;
            event.currentSize = currentSize;
            event.totalSize = totalSize;
            this.request.listener.onEvent(event);
        }

    }
}
