/*
 * Shows sync progress as a progress layout, rotating tips and local and cloud contact counts,
 * driven by SyncMessage events passed in through handleMessage2. Contact sync comes first. With
 * READ_CALL_LOG granted it fills only 0 to 80 of the bar, and a later phase uses 80 to 100. App
 * backup then restarts the bar at 0 to 100 with app icons. The final event runs a finish animation
 * and sends message 2 to the SyncHandler set by newInstance. Names and icons fetched in onCreate
 * are kept in fields so they can be applied whenever the layout exists.
 */
package com.tencent.belnonor.ui.newsync.syncprocess;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import android.Manifest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import app.tips.SyncTipsRotator;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import app.contacts2.ContactChangeInfo;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessage;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessageListener;
import com.tencent.belnonor.ui.newsync.syncprocess.view.SyncProgressLayout;
import app.contacts2.ContactCache;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步进度页
 */
@RequiresApi(api = 14)
public class SyncProcessFragment extends Fragment implements SyncMessageListener {

    private static final String TAG = "SyncProcessFragment";
    /**
     * Receives message 2 when a finish animation completes. When null, nobody is notified.
     */
    private SyncBaseFragment.SyncHandler listener;
    /**
     * Set in onCreateView. Callbacks started in onCreate check it for null because they may run
     * before the view exists.
     */
    SyncProgressLayout progressLayout;
    private ArrayList<Drawable> appDrawables;
    private ArrayList<String> names;
    private SyncTipsRotator tipsBlock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // newInstance always supplies an empty Bundle, so these fetches run for fragments created
        // through it.
        if (arguments != null) {

            ContactCache.getInstance().getTopSoftwareNames(new ContactCache.ContactListCallback() {
                @Override
                public void onResult4(List<String> list) {
                    names = (ArrayList<String>) list;
                    // If the view isn't built yet, the list waits in names and is applied when
                    // event 16 arrives.
                    if (progressLayout != null) {
                        progressLayout.setData(names);
                    }
                }
            });
            ContactCache.getInstance().getAppIcons(new ContactCache.AppIconsCallback() {
                @Override
                public void onIconsGot(List<Drawable> drawableList) {
                    appDrawables = (ArrayList<Drawable>) drawableList;
                    // A null or empty icon list is kept but not applied. Events 16 and 22 apply
                    // the stored field again.
                    if (progressLayout != null
                            && appDrawables != null
                            && appDrawables.size() > 0) {
                        progressLayout.setAppDrawable(appDrawables);
                    }
                }

                @Override
                public void onFail9() {

                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_progress, container, false);
        progressLayout = (SyncProgressLayout) view.findViewById(R.id.syncProgressLayout);
        tipsBlock = new SyncTipsRotator(view.findViewById(R.id.sync_progress_tips_block), getActivity());
        tipsBlock.showFeatureTipsIfAvailable();

        // A stored gradient background is used only when the flag is on and both colours are
        // non-zero. Otherwise the layout's own background stays.
        if (SharedPrefsSettings.getInstance().getBoolean("", false) && SharedPrefsSettings.getInstance().getInt("", 0) != 0 && SharedPrefsSettings.getInstance().getInt("", 0) != 0) {
            int[] colors = new int[2];
            colors[0] = SharedPrefsSettings.getInstance().getInt("", 0);
            colors[1] = SharedPrefsSettings.getInstance().getInt("", 0);

            GradientDrawable gradDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);

            view.setBackgroundDrawable(gradDrawable);

        }
        progressLayout.setNumShow(true);
        // A cached ContactChangeInfo supplies current and final counts at once. Without it, local
        // and cloud totals are fetched asynchronously and shown with current equal to final.
        final ContactChangeInfo info = ContactCache.getInstance().getContactChangeInfo();
        if (info == null) {
            ContactCache.getInstance().getLocalContactNum(new ContactCache.LocalContactNumCallback() {
                @Override
                public void onNumGot(final int num) {
                    // These callbacks may arrive off the main thread, so the view is updated
                    // through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setLocalNum(num, num);
                        }
                    });
                }

                @Override
                public void onFail8() {
                }
            }, true);
            ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                @Override
                public void onChangeGot(final int total, int cur, int add, int delete) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setCloudNum(total, total);
                        }
                    });
                }

                @Override
                public void onFail5() {
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setLocalNum(info.localCur, info.localFinal);
                    progressLayout.setCloudNum(info.serverCur, info.serverFinal);
                }
            });

        }
        return view;
    }

    /**
     * Use this factory rather than the constructor. It sets the listener and the non-null
     * arguments that onCreate checks.
     */
    public static SyncProcessFragment newInstance(SyncBaseFragment.SyncHandler listener) {
        SyncProcessFragment syncProcessFragment = new SyncProcessFragment();
        syncProcessFragment.setListener(listener);
        syncProcessFragment.setArguments(new Bundle());
        return syncProcessFragment;
    }

    public void setListener(SyncBaseFragment.SyncHandler listener) {
        this.listener = listener;
    }


    @Override
    public void onResume() {
        super.onResume();
        // resumed backs doctorDetectLoginReturnNeedSync2, which tells the caller whether this page
        // is between onResume and onPause.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Dispatches on getSyncEvent and ignores a null message. Each view change is posted to the UI
     * thread, except the names and icons set at event 16.
     */
    private void handleMessage(SyncMessage message) {
        if (message == null) {
            return;
        }
        lastMessageType = message.getSyncEvent();
        switch (message.getSyncEvent()) {
            case 16: // contacts sync starts
                if (names != null) {
                    progressLayout.setData(names);
                }
                if (appDrawables != null) {
                    progressLayout.setAppDrawable(appDrawables);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setSyncText("正在同步联系人");
                        progressLayout.startSync();
                    }
                });
                break;
            case 18: // contacts sync progress
                final int progress = message.getArgs();
                // Progress -1 is skipped. With READ_CALL_LOG granted, the contact phase is scaled
                // to 80 percent of the bar, so 50 shows as 40, which leaves 80 to 100 for events
                // 20 and 21.
                if (progress != -1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG)) {
                                progressLayout.setProgress((int) (progress * 0.8));
                            } else {
                                progressLayout.setProgress(progress);
                            }
                        }
                    });
                }
                break;
            case 19: // contacts sync finished
                // With READ_CALL_LOG granted the bar stops at 80, leaving room for the next phase.
                // Otherwise it fills to 100.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG)) {
                            progressLayout.setProgress(80);
                        } else {
                            progressLayout.setProgress(100);
                        }
                    }
                });
                break;
            case 20:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setProgressRange(80, 100);
                    }
                });
                break;
            case 21:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setProgressSteps(80, 100);
                    }
                });
                break;
            case 22: // app backup starts
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setSyncText("正在备份软件");
                                progressLayout.setProgressRange(0, 100);
                                // The contact numbers are hidden because the backup phase shows
                                // app icons instead.
                                progressLayout.setNumShow(false);
                                if (appDrawables != null) {
                                    progressLayout.setAppDrawable(appDrawables);
                                }
                                progressLayout.showAppIcons();
                            }
                        });
                    }
                });

                break;
            case 23:
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setProgressSteps(0, 100);
                            }
                        });
                    }
                });
                // The tips stop here, before the closing event 24.
                tipsBlock.stop();
                break;
            case 24: // all tasks finished, 0 means success
                // Result 0 runs the success animation and any other result runs completeSync. Both
                // end by sending message 2 to the listener.
                if (message.getSyncResult() == 0) {
                    finishSync();
                } else {
                    finishWithCallback();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 同步成功结束
     */
    private void finishSync() {
        // The bar is set to 100 first. The listener is told only from the animation's onFinish.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setProgress(100);
                progressLayout.finishAnimation(new SyncProgressLayout.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        if (listener != null) {
                            listener.sendEmptyMessage(2);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步未成功结束
     */
    private void finishWithCallback() {
        // Same flow as finishSync, but through completeSync, whose callback sets 100 again before
        // notifying.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setProgress(100);
                progressLayout.completeSync(new SyncProgressLayout.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        progressLayout.setProgress(100);
                        if (listener != null) {
                            listener.sendEmptyMessage(2);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports whether the fragment is currently resumed.
     */
    @Override
    public boolean doctorDetectLoginReturnNeedSync2() {
        return resumed;
    }

    private boolean resumed = false;
    private int lastMessageType;

    /**
     * Always returns false after handling the message.
     */
    @Override
    public boolean handleMessage2(SyncMessage message) {
        handleMessage(message);
        return false;
    }

    /**
     * Returns the fixed value 2 for every instance.
     */
    @Override
    public int getSyncState() {
        return 2;
    }
}
