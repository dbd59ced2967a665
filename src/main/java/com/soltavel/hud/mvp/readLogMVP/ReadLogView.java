/*
 * Fragment that browses .log files under the read-log storage folder in a RecyclerView.
 * onCreateView creates the presenter, which hands itself back through setPresenter, binds the
 * views, then lists the root folder through getFileList. getFileList rebuilds mDBList via getDir
 * and installs a new adapter each time. A tap on a folder descends into it and a tap on a file
 * opens ReadLogItemDialog. A long press on a file asks before deleting it, and the delete-all
 * button asks before reinitialising the log folder. Back requests, file opening and delete-all
 * share one 500 ms click throttle, and back leads to the car-info setting view.
 */
package com.soltavel.hud.mvp.readLogMVP;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.R;
import com.soltavel.hud.util.Support;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.adapter.DBModel;
import com.ma.pontus.adapter.ListDBAdapter;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.dataprocess.obdlog.ObdLogFileManager;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.pelreto.obd.BCM7000.ObdManager;
import kr.pelreto.obd.BCM7000.ObdPreference;
import kr.pelreto.obd.ObdMonitor;

public class ReadLogView extends BaseFragment implements ReadLogMvp.View {

    private static final String TAG = "SelectDbFile";
    @BindView(R.id.ui_toolbar)
    ToolBar uiToolbar;
    @BindView(R.id.selectItem)
    TextView selectItem;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_deleteAll)
    FrameLayout btnDeleteAll;
    @BindView(R.id.tv_deleteAll)
    TextView tvDeleteAll;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * Replaced, not cleared, by each getDir call, so the adapter built afterwards must be given
     * the new list.
     */
    private List<DBModel> mDBList = new ArrayList<>();
    private ListDBAdapter mAdapter;
    private String mExternalStoragePath = null;
    private ObdMonitor mObdMonitor = null;
    private ObdManager mObdManager = null;
    public boolean bCopyVehicedb3 = true;
    /**
     * Elapsed-realtime of the last click that passed checkTimeClick; starts at zero.
     */
    private long mLastClickTime;
    private ReadLogMvp.Presenter mPresenter;
    String mRoot = "";              // 시작 Path
    String mFullFileName = " ";     // 선택된 아이템의 FileFullName
    String mFileName = " ";     // 선택된 아이템의  FileName
    private String g_dbFullFileName;
    private String g_FwFileFullName;
    private ReadLogPresenter readLogPresenter;
    private ReadLogItemDialog readLogItemDialog;

    public static ReadLogView newInstance() {
        return new ReadLogView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_readlog, container, false);
        // Built before binding; its constructor calls setPresenter, so mPresenter is ready before
        // any click handler can run.
        readLogPresenter = new ReadLogPresenter(this);
        unbinder = ButterKnife.bind(this, view);
        // initView uses the bound toolbar and text views, so it must follow bind.
        initView();
        mExternalStoragePath = Support.getExternalStoragePathReadLog();
        // mRoot must be set before the first listing. getDir compares against it to decide whether
        // to add a "../" entry, and item clicks strip it from file paths.
        mRoot = mExternalStoragePath;
        getFileList(mExternalStoragePath);
        initValue();
        return view;
    }

    //button clicked
    private Boolean checkTimeClick() {
        // Rejects calls less than 500 ms after the last accepted one, and rejected calls do not
        // move the timestamp. With an accepted click at 1000 ms, a call at 1300 ms is refused and
        // one at 1600 ms passes. Back, file opening and delete-all share this timestamp.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void initValue() {
        mObdMonitor = ObdMonitor.getInstance(getActivity());
        mObdManager = ObdManager.getInstance(getActivity());
        mObdMonitor.setDbFileFullName(g_dbFullFileName);
        // The monitor's work directory and, below, the manager's logging path both use the
        // read-log folder.
        mObdMonitor.setWorkDirectory(mExternalStoragePath);

        String mCarInfoSetting = "차량선택정보 : ______/______ / ____년식 / ___ / _____cc / _____ / ____Km/L / _인승 / 전장____ m";
        ObdPreference mPref = ObdPreference.getInstance(getActivity(), mExternalStoragePath);
        mObdManager.setLoggingPath(mExternalStoragePath);
        String manufacturerName = mPref.getPreferenceString("Maker");
        // The template text is replaced by values from nine preference keys only when the Maker
        // entry is non-empty.
        if (manufacturerName.length() > 0) {
            mCarInfoSetting = String.format("차량선택정보 : %s/%s / %s년식 / %s / %scc / %s / %sKm/L / %s인승 / 전장%s m", manufacturerName,
                    mPref.getPreferenceString("Type01"),
                    mPref.getPreferenceString("Year"),
                    mPref.getPreferenceString("Fuel"),
                    mPref.getPreferenceString("Displacment"),
                    mPref.getPreferenceString("Model"),
                    mPref.getPreferenceString("FE"),
                    mPref.getPreferenceString("Capacity"),
                    mPref.getPreferenceString("LengthW"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPress() {

        // Throttled like the toolbar back button, so a back press within 500 ms of another
        // accepted click is ignored.
        if (checkTimeClick()) {
            mPresenter.onCarInfoSettingBack();
        }
    }

    private void initView() {

        uiToolbar.setTxtTitle(getString(R.string.read_log));
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                if (checkTimeClick())
                {
                    mPresenter.onCarInfoSettingBack();
                }

            }
        });

        selectItem.setText(getString(R.string.select_log_file));
        setAutoScrollTexts();
    }

    private void setAutoScrollTexts() {
        tvDeleteAll.setSelected(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Clears the presenter's Bluetooth LE disconnect registration so it no longer reaches this
        // view, then closes any open log dialog so it does not outlive the fragment's views.
        BleListener.getInstance().setOnBleDisconnected(null);
        dissmisDialogReadLog();
    }

    @Override
    public void dissmisDialogReadLog() {
        // Does nothing when no dialog has been created or it is already closed.
        if (readLogItemDialog != null) {
            if (readLogItemDialog.isShowing()) {
                readLogItemDialog.dismiss();
            }
        }
    }

    @Override
    public void showCarInfoSelectCar() {

    }

    @Override
    public void setPresenter(ReadLogMvp.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    //Show dialog data of file
    private void loadData(String fileName) {
        // Skipped while Support.checkDialogBtnShowing() returns true. fileName is relative to the
        // read-log folder, and the dialog joins it back onto that folder.
        if(!Support.checkDialogBtnShowing()) {
            readLogItemDialog = new ReadLogItemDialog(getActivity(), fileName);
            // ReadLogItemDialog shows itself from its constructor, so isShowing() is normally true
            // here and the dialog is dismissed and shown again.
            if (readLogItemDialog.isShowing()) {
                readLogItemDialog.dismiss();
                readLogItemDialog.show();
            } else {
                readLogItemDialog.show();
            }
        }
    }

    private void getFileList(String rootPath) {
        // getDir replaces mDBList; every branch below reads that fresh list.
        getDir(rootPath);
        if (mDBList == null || mDBList.isEmpty() == true) {
            Log.e(TAG, "Cann'time find XdasFile");
        }
        // A new adapter is created and installed on each call, so entering a folder or reloading
        // after a delete swaps the adapter rather than updating the old one.
        mAdapter = new ListDBAdapter(mDBList, new ListDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DBModel item, int position) {
                if ((position >= 0) && (position <= mDBList.size())) {
                    DBModel selectItem = mDBList.get(position);
                    File file = new File(selectItem.getPath());
                    // Folder entries, including "../", only navigate and are not throttled.
                    if (file.isDirectory()) {
                        getFileList(selectItem.getPath());
                    } else {
                        mFullFileName = selectItem.getPath();
                        // Strips the root prefix to get a path relative to the read-log folder:
                        // with mRoot "/sd/ReadLog", "/sd/ReadLog/sub/a.log" gives "/sub/a.log".
                        // This relies on each listed path starting with mRoot.
                        mFileName = selectItem.getPath().substring(mRoot.length());
                        Log.d(TAG, "Selected XdasFile:" + mFullFileName);
                        if(checkTimeClick()) {
                            loadData(mFileName);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(DBModel item, int position) {
                if ((position >= 0) && (position <= mDBList.size())) {
                    DBModel selectItem = mDBList.get(position);
                    File file = new File(selectItem.getPath());
                    if (file.isDirectory()) {
                        getFileList(selectItem.getPath());
                    } else {
                        mFullFileName = selectItem.getPath();
                        mFileName = selectItem.getPath().substring(mRoot.length());
                        String dialogTitle = getString(R.string.Do_want_to_delete);
                        Support.showDialog(dialogTitle,
                                getString(R.string.yes), getString(R.string.no)
                                , new Support.OnClickDialogListener() {
                                    @Override
                                    public void onClickPositiveDialog() {
                                        // The file is resolved from the read-log folder and the
                                        // relative name saved when the long press was handled.
                                        File deleteFile = new File(Support.getExternalStoragePathReadLog(), mFileName);
                                        boolean isDeleted = deleteFile.delete();
                                        if(isDeleted) {
                                            // On success the list is reloaded from the root, so
                                            // the view returns to the top folder even if the file
                                            // was in a subfolder.
                                            getFileList(Support.getExternalStoragePathReadLog());
                                            mAdapter.notifyDataSetChanged();
                                            Toast.makeText(getActivity(),
                                                    getString(R.string.delete_file_success), Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            Toast.makeText(getActivity(),
                                                    getString(R.string.delete_file_fails), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onClickNegativeDialog() {
                                        Support.dissmisDialog();
                                    }
                                });
                    }
                }
            }
        });

        // Uses the application context for the layout manager; the layout manager and animator are
        // reset on each call along with the adapter.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds mDBList from scratch. Outside the root, a "../" entry pointing at the parent folder
     * is added.
     */
    private void getDir(String dirPath) {
        mDBList = new ArrayList<DBModel>();
        File parentFile = new File(dirPath);
        File[] files = parentFile.listFiles();
        DBModel item = new DBModel();
        if (dirPath.equals(mRoot) == false) {
            item.setPath(parentFile.getParent());
            item.setName("../");
            mDBList.add(item);
        }
        // A directory that cannot be listed gives a null array, and the method then returns with
        // at most the "../" entry.
        if (files == null) {
            return;
        }

        // Only folders, shown with a trailing "/", and files whose names end exactly in ".log"
        // (case-sensitive) are listed; other files are skipped.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                DBModel dirItem = new DBModel();
                dirItem.setPath(file.getAbsolutePath());
                dirItem.setName(file.getName() + "/");
                mDBList.add(dirItem);
            } else if (file.getName().endsWith(".log")) {
                DBModel addItem = new DBModel();
                addItem.setPath(file.getAbsolutePath());
                addItem.setName(file.getName());
                mDBList.add(addItem);
            }
        }
        // Names starting with a lowercase "u" come first, then the rest in case-sensitive
        // String.compareTo order. For "b.log", "../", "u1.log" and "a/" the result is "u1.log",
        // "../", "a/", "b.log", since "." sorts before letters.
        Collections.sort(mDBList, new Comparator<DBModel>() {
            @Override
            public int compare(DBModel lhs, DBModel rhs) {
                if ((lhs.getName().startsWith("u") == true) && (rhs.getName().startsWith("u") == false)) {
                    return -1;
                }
                if ((lhs.getName().startsWith("u") == false) && (rhs.getName().startsWith("u") == true)) {
                    return 1;
                }
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    @OnClick({R.id.btn_deleteAll})
    public void onViewClicked() {
        if(checkTimeClick()) {
            String message;
            // The size check counts the "../" entry, so inside a subfolder with no log files the
            // confirmation dialog still appears.
            if (mDBList.size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.log_file_is_empty), Toast.LENGTH_SHORT).show();
            } else {
                message = getString(R.string.Do_want_to_all_delete);
                Support.showDialog(message,
                        getString(R.string.yes), getString(R.string.no),
                        new Support.OnClickDialogListener() {
                            @Override
                            public void onClickPositiveDialog() {
                                // Re-init log folder
                                ObdLogFileManager.reinitLogFolder();
                                // The list is reloaded from the read-log root, whichever folder
                                // was being browsed.
                                getFileList(Support.getExternalStoragePathReadLog());
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(),
                                        getString(R.string.delete_file_success), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onClickNegativeDialog() {
                                Support.dissmisDialog();
                            }
                        });
            }
        }
    }
}
