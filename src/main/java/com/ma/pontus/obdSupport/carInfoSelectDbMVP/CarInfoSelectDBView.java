/*
 * Lists the folders and .db3 files under the OBD external storage root in a RecyclerView, lets the
 * user browse through folders, and on picking a file points the OBD monitor and
 * Constants_Setting.DB_PATH at it before asking the presenter to open car selection. onCreateView
 * creates the presenter, binds views, sets up the toolbar, reads the root path, fills the list and
 * only then initializes the OBD singletons. A folder click rebuilds the list and adapter through
 * getFileList. A file click stores the file's full and root-relative paths and calls loadData.
 */
package com.ma.pontus.obdSupport.carInfoSelectDbMVP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.util.Support;
import com.soltavel.ui.ToolBar;
import com.ma.pontus.R;
import com.ma.pontus.adapter.DBModel;
import com.ma.pontus.adapter.ListDBAdapter;
import com.ma.pontus.base.BaseFragment;
import com.ma.pontus.constants.Constants_Setting;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.pelreto.obd.BCM7000.ObdManager;
import kr.pelreto.obd.BCM7000.ObdPreference;
import kr.pelreto.obd.ObdMonitor;

/**
 * Displays the interface to the foreground
 * and handles user click and other actions
 */
public class CarInfoSelectDBView extends BaseFragment implements CarInfoSelectDBMvp.View {
    /**
     * Created in onCreateView; its constructor calls setPresenter on this view, which fills
     * mPresenter, the field both back handlers use.
     */
    private CarInfoSelectDBPresenter carInfoSelectDBPresenter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    /**
     * Rebuilt on every getFileList call around the list current at that moment.
     */
    private ListDBAdapter mAdapter;
    Unbinder unbinder;


    private String g_dbFullFileName;
    private String g_FwFileFullName;

    /**
     * Replaced, not cleared, by getDir on each directory change; the click listener reads this
     * field at click time, so it indexes the latest listing.
     */
    private List<DBModel> mDBList = new ArrayList<>();


    /**
     * Root path from Support.getExternalStoragePathOBD; initValue also passes it as the monitor's
     * work directory and the manager's logging path.
     */
    private String mExternalStoragePath = null;

    @BindView(R.id.ui_toolbar) ToolBar uiToolbar;
    private CarInfoSelectDBMvp.Presenter  mPresenter;
    private static final String TAG = "SelectDbFile";

    private ObdMonitor mObdMonitor = null;
    private ObdManager mObdManager = null;

    public boolean bCopyVehicedb3=true;

    /**
     * Browsing root: getDir omits the ../ entry only when the listed path equals this string
     * exactly, and its length is what gets cut off the front of a chosen file's path.
     */
    String mRoot = new String("");

    /**
     * Starts as a single space, so loadData, which needs more than five characters, does nothing
     * until a file has been picked.
     */
    String mFullFileName = new String(" ");
    String mFileName = new String(" ");

    public static CarInfoSelectDBView newInstance() {
        return new CarInfoSelectDBView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_carinfo_select_db, container,false);
        // Creating the presenter calls setPresenter here, so mPresenter is set before any back
        // press can arrive.
        carInfoSelectDBPresenter = new CarInfoSelectDBPresenter(this);
        // Binding has to come before initView and getFileList, which use uiToolbar and
        // recyclerView.
        unbinder = ButterKnife.bind(this, view);
        initView();
        mExternalStoragePath = Support.getExternalStoragePathOBD(getActivity());
        mRoot = mExternalStoragePath;
        getFileList(mExternalStoragePath);
        initValue();

        return view;
    }

    /**
     * Gives the OBD monitor and manager singletons their database name, work directory and logging
     * path, then reads the saved vehicle preferences.
     */
    private void initValue() {
        mObdMonitor = ObdMonitor.getInstance(getActivity());
        mObdManager = ObdManager.getInstance(getActivity());

        mObdMonitor.setDbFileFullName(g_dbFullFileName);
        mObdMonitor.setWorkDirectory(mExternalStoragePath);

        // Placeholder summary, kept when no maker has been stored.
        String selectedCarInfo = String.format("차량선택정보 : ______/______ / ____년식 / ___ / _____cc / _____ / ____Km/L / _인승 / 전장____ m");

        ObdPreference op = ObdPreference.getInstance(getActivity(), mExternalStoragePath);

        mObdManager.setLoggingPath(mExternalStoragePath);

        String maker = op.getPreferenceString("Maker");
        // A non-empty Maker preference counts as a saved vehicle; the format then takes nine
        // preference values in the order listed.
        if(maker.length() > 0) {
            selectedCarInfo = String.format("차량선택정보 : %s/%s / %s년식 / %s / %scc / %s / %sKm/L / %s인승 / 전장%s m",
                    maker,
                    op.getPreferenceString("Type01"),
                    op.getPreferenceString("Year"),
                    op.getPreferenceString("Fuel"),
                    op.getPreferenceString("Displacment"),

                    op.getPreferenceString("Model"),
                    op.getPreferenceString("FE"),
                    op.getPreferenceString("Capacity"),
                    op.getPreferenceString("LengthW")
            );

        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPress() {
        // Hardware back and the toolbar back button both go through the presenter to the car-info
        // settings view.
        mPresenter.onCarInfoSettingBack();
    }

    private void initView() {

        uiToolbar.setTxtTitle(getString(R.string.car_setting));
        uiToolbar.setBtnBackPress(new ToolBar.onToolBarListener() {
            @Override
            public void onToolbarBackPressListener() {
                mPresenter.onCarInfoSettingBack();
            }
        });
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls uiToolbar and recyclerView, so nothing may use them after this point.
        unbinder.unbind();
        BleListener.getInstance().setCurrentPresenter(null);

        // When MainActivity.sIsNotScanOrFirstProcessYet is set, Support.triggerRebirth is called
        // with MainActivity.sContext.
        if( MainActivity.sIsNotScanOrFirstProcessYet )
        {
            Support.triggerRebirth(MainActivity.sContext);
        }
    }

    @Override public void setPresenter(CarInfoSelectDBMvp.Presenter presenter) {
        // Guava's checkNotNull throws NullPointerException for a null presenter.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    private void loadData()
    {
        // Length over five rejects the initial single space; a path such as /a.db3, six
        // characters, passes.
        if(mFullFileName.length() > 5) {
            // The monitor is switched to the chosen file before getDBVersion, so the logged
            // version is that file's; then the path goes into the static setting and the presenter
            // moves on.
            mObdMonitor.setDbFileFullName(mFullFileName);
            Constants_Setting.DB_PATH = mFullFileName;
            String version = mObdMonitor.getDBVersion();
            Log.i(TAG,"Vehicle DB Version:"+version);
            mPresenter.onGoCarInfoSelectCar();
        }
    }

    private void getFileList(String path) {
        getDir(path);
        // An empty listing only logs; the adapter is still installed and shows nothing. Below the
        // root the list is never empty, since it holds the ../ entry.
        if (mDBList == null || mDBList.isEmpty()) {
            Log.e(TAG,"Cann\'time find XdasFile");
        }

        mAdapter = new ListDBAdapter(mDBList, new ListDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DBModel item, int pos) {

                if( pos >= 0 && pos <=mDBList.size()) {
                    DBModel model = mDBList.get(pos);

                    // The file system is checked at click time, so the ../ entry, whose path is
                    // the parent folder, navigates like any folder.
                    boolean dir = new File(model.getPath()).isDirectory();


                    if (dir) {
                        getFileList(model.getPath());
                    } else {

                        mFullFileName = model.getPath();
                        // Root-relative name: with root /sdcard/obd and path /sdcard/obd/car/v.db3
                        // this gives /car/v.db3.
                        mFileName = model.getPath().substring(mRoot.length());
                        Log.d(TAG,"Selected XdasFile:"+mFullFileName);

                        loadData();
                    }
                }
            }
            @Override
            public void onItemLongClick(DBModel item, int pos) {
            }
        });

        // A new layout manager and adapter are attached on every call, replacing the previous
        // listing.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getDir(String dirPath) {
        // A fresh list each call; entries follow the order listFiles returns, which is not sorted.
        mDBList = new ArrayList<>();
        File f = new File(dirPath);
        // listFiles returns null when the path is not a readable directory; the list then holds at
        // most the ../ entry.
        File[] files = f.listFiles();
        DBModel model;

        model = new DBModel ();

        // outside the root folder, offer a link to the parent folder
        if(!dirPath.equals(mRoot)) {

            model.setPath(f.getParent());
            model.setName("../");

            mDBList.add(model);
        }

        if(files!= null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                // Folders are listed with a trailing slash; other files only when the name ends in
                // .db3, case-sensitively, so A.DB3 is skipped.
                if (file.isDirectory()) {
                    DBModel dir = new DBModel();
                    dir.setPath(file.getAbsolutePath());
                    dir.setName(file.getName() + "/");
                    mDBList.add(dir);
                } else if( file.getName().endsWith(".db3"))  {
                    DBModel dbFile = new DBModel();
                    dbFile.setPath(file.getAbsolutePath());
                    dbFile.setName(file.getName());
                    mDBList.add(dbFile);
                }
            }
        }
    }

    @Override
    public void showCarInfoSelectCar() {
    }
}
