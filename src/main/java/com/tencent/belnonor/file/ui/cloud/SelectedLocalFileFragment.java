/*
 * Lists local files for backing up into a cloud folder, with selection and an add button. The list
 * starts hidden behind a spinning loading layout. The file list comes from a sticky BooleanHolder
 * event handled off the main thread: it loads local files, may drop those already in the folder,
 * fills the adapter and starts refreshFileStates. That second background pass works out each
 * file's backup flags. Later, CloudFileWrapper and CloudFileRef events update single rows. A
 * FolderFiles event closes the page and opens the backup view.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import file.TextStyler;
import uniqueid.DownloadNotifier;
import filecheck.FileCheckHelper;
import app.filesearch.BackupManager;
import model.BooleanHolder;
import model.CloudFileRef;
import model.CloudFileWrapper;
import model.FolderFiles;
import app.share.ViewInjector;
import app.util4.MainThread2;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.adapter.SelectionFlags;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectedLocalFileFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Starts empty so the adapter can be built before any data arrives. initFileData replaces this
     * reference with the loaded list, and refreshFileStates reads and writes it from a background
     * thread.
     */
    private ArrayList<LocalFileInfo> localFiles = new ArrayList<>();

    private LocalFileAdapter adapter;

    /**
     * Updated by the adapter's count listener. The add button reads it to choose between a toast
     * and a backup.
     */
    private int selectedCount = 0;

    private RelativeLayout loadingLayout;

    private FileOperateRepo fileManager = FileOperateRepo.getInstance();

    private ImageView backButton;

    private TextView addButton;

    private TextView selectAllButton;

    /**
     * When false, initFileData removes local files already present in folderPath's cloud listing.
     * When true, every loaded local file is listed.
     */
    private boolean excludeUploaded;

    private String folderPath;

    public SelectedLocalFileFragment() {
    }

    @SuppressLint("ValidFragment")
    public SelectedLocalFileFragment(String folderPath, boolean excludeUploaded) {
        this.folderPath = folderPath;
        this.excludeUploaded = excludeUploaded;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_selected_local_file, container, false);
        ViewInjector.inject(contentView);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.selected_local_list);
        backButton = (ImageView) contentView.findViewById(R.id.selected_local_back);
        selectAllButton = (TextView) contentView.findViewById(R.id.selected_local_select_all);
        addButton = (TextView) contentView.findViewById(R.id.selected_local_add);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.selected_local_loading);

        // The adapter receives the still-empty localFiles list; setFiles supplies the real one
        // later.
        adapter = new LocalFileAdapter(getActivity(), localFiles, -3);
        adapter.setSelectMode(true);
        adapter.setSelectCountListener(new LocalFileAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(boolean selectedAll, int count) {
                // Stores the count for the add action and shows it on the add button, which reads
                // "添加" alone at zero.
                selectedCount = count;
                if (count <= 0) {
                    addButton.setText("添加");
                } else {
                    addButton.setText("添加(" + count + ")");
                }
            }
        });

        adapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(boolean isSelected, ArrayList<Integer> positions) {
                // Group toggles are handed back to the adapter as position lists; the fragment
                // itself tracks nothing but the count.
                if (isSelected) {
                    adapter.selectPositions(positions);
                } else {
                    adapter.deselectPositions(positions);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.new HeaderItemDecoration());

        selectAllButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        TextView titleText = (TextView) contentView.findViewById(R.id.selected_local_title);
        TextStyler.applyStroke(titleText);

        // One full turn around the layout's centre every 1200 ms, at linear speed, repeating
        // without end until initFileData clears it.
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        // INVISIBLE keeps the list's layout space while hidden, until the first data load shows
        // it.
        recyclerView.setVisibility(View.INVISIBLE);
        loadingLayout.startAnimation(animation);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selected_local_back) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
            }
        } else if (v.getId() == R.id.selected_local_select_all) {
            adapter.toggleSelectAll();
        } else if (v.getId() == R.id.selected_local_add) {
            // With nothing selected, only a toast is shown.
            if (selectedCount <= 0) {
                Toast.makeText(AppContext.context, "请选择文件", Toast.LENGTH_SHORT).show();
            } else {
                // Backs up the selection into folderPath and then clears it. Closing the page is
                // left to handleConfirmUpload.
                adapter.backupFile(folderPath);
                adapter.clearSelection();
            }
        }
    }

    private void refreshFileStates() {
        // Runs the per-file cloud lookup off the main thread, then hands the finished map to the
        // adapter on the main thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ConcurrentHashMap<String, SelectionFlags> states = new ConcurrentHashMap<>();
                for (int i = 0; i < localFiles.size(); i++) {
                    LocalFileInfo localFileInfo = localFiles.get(i);
                    CloudFileInfo cloudFile = FileCheckHelper.findCloudFile(localFileInfo);
                    String uniqueId = DownloadNotifier.getInstance().getUniqueId(localFileInfo);
                    if (cloudFile != null) {
                        // A file with a matching cloud record gets the flags (true,
                        // uploadedTencentFile == 1), so a record with uploadedTencentFile 1 gives
                        // (true, true). A file without a record gets (false, false).
                        states.put(uniqueId, new SelectionFlags(true, cloudFile.uploadedTencentFile == 1 ? true : false));
                    } else {
                        states.put(uniqueId, new SelectionFlags(false, false));
                    }
                    // The unique id is also written back onto the file, so each file carries the
                    // same key used in states.
                    localFiles.get(i).uniqueId = uniqueId;
                }
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setFilesWithBackupStates(states, localFiles);
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because initFileData is a sticky subscriber, a BooleanHolder posted before this point is
        // delivered as soon as registration happens. Registering only after initViews means the
        // adapter and views already exist by then. The isRegistered check avoids a second
        // registration when the view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void initFileData(BooleanHolder booleanHolder) {
        if (booleanHolder.flag) {
            // 获取本地文件
            localFiles = LocalUniqueIdMap.getInstance().getLocalFiles();

            // 把云端该目录下已有的文件去掉
            if (!excludeUploaded) {
                // Each cloud file in folderPath fills one reused probe with its local prefix
                // joined to its file name, and with its size. The probe is then looked up with
                // contains and removed, so any match rests on LocalFileInfo's equals.
                ArrayList<CloudFileInfo> cloudFiles = fileManager.getFilesIn(folderPath);
                LocalFileInfo check = new LocalFileInfo();
                for (CloudFileInfo cloudFileInfo : cloudFiles) {
                    check.path = cloudFileInfo.localPrefix + File.separator + cloudFileInfo.filename;
                    check.size = cloudFileInfo.fileSize;
                    if (localFiles.contains(check)) {
                        localFiles.remove(check);
                    }
                }
            }
            // View changes and the second pass are posted to the main thread; refreshFileStates
            // itself then moves its work back to the background.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setFiles(localFiles);
                    loadingLayout.clearAnimation();
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    refreshFileStates();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfirmUpload(FolderFiles folderFiles) {
        // Waits 500 ms, reports a usage count, and then, if the activity is present and not
        // finishing, closes this page and calls showBackupAt with 1.
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                SoftUseUploadController.reportCount(36088, false);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    BackupManager.getInstance().showBackupAt(getActivity(), 1);
                }
            }
        }, 500L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper wrapper) {
        // Marks the row with this unique id as backed up with false as the second flag. A
        // CloudFileRef below sets both flags true.
        adapter.updateBackupState(wrapper.cloudFile.uniqueID, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileRef wrapper) {
        adapter.updateBackupState(wrapper.cloudFile.uniqueID, true, true);
    }

}
