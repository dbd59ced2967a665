package kr.pelreto.obd;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kr.pelreto.obd.BCM7000.DownloadFBPProgressChangedListener;
import kr.pelreto.obd.BCM7000.ObdCommonStructures;
import kr.pelreto.obd.BCM7000.ObdDBHelper;
import kr.pelreto.obd.BCM7000.ObdLibVersion;
import kr.pelreto.obd.BCM7000.ObdManager;
import kr.pelreto.obd.BCM7000.ObdSelectCarInfo;
import kr.pelreto.obd.BCM7000.ObdUtils;
import kr.pelreto.obd.BCM7000.UpdateOBDProgressChangedListener;
import kr.pelreto.obd.ObdConnectorFactory.ConnectorType;
import kr.pelreto.obd.ObdConstants.ObdDataItemType;
import kr.pelreto.obd.ObdConstants.ObdDeviceMode;
import kr.pelreto.obd.ObdConstants.ObdErrorCode;
import kr.pelreto.obd.ObdData.ObdDataItem;
import kr.pelreto.obd.ObdEventListener.IObdChangeDataEvent;
import kr.pelreto.obd.ObdEventListener.IObdConnectEvent;
import kr.pelreto.obd.ObdEventListener.IObdFwUpdateEventListener;
import kr.pelreto.obd.ObdEventListener.IObdMonitorEvent;
import kr.pelreto.obd.ObdEventListener.IObdSetupVciEventListener;
import kr.pelreto.obd.connector.BaseConnector;
import kr.pelreto.obd.connector.BaseConnector.ConnectorError;
import kr.pelreto.obd.connector.BaseConnector.IObdConnectorEvent;
import kr.pelreto.obd.model.DataModel;

public class ObdMonitor implements ObdManager.ObdManagerCallback {
	private static final String TAG = "ObdMonitor"; 
	
	private static final String BP_NOTSUPPORTED_CONSTANT_STRING = "NotSupported";
	private static final int BP_NOTSUPPORTED_CONSTANT_INT = -99999999; 
    /**
     * Reported for remaining fuel when the device gives a negative reading.
     */
    private static final float BP_NOTSUPPORTED_CONSTANT_FLOAT = -1E08F; 
    
    private static ObdMonitor mInstance = null;
	private Context mContext = null;
	private HashMap<ObdDataItemType, ObdDataItem> mMonitorItemList = new HashMap<ObdDataItemType, ObdDataItem>();
	private HashMap<ObdDataItemType, ObdDataItem> mChangeDataEventList = new HashMap<ObdDataItemType, ObdDataItem>();
	private IObdMonitorEvent mIObdMonitorEvent = null;
	private IObdConnectEvent mIObdConnectEvent = null;
	private IObdSetupVciEventListener mIObdSetupVciEventListener = null;
	private IObdSetupVciEventListener mIObdSetupFrmEventListener = null;
	private IObdFwUpdateEventListener mIObdFwUpdateEventListener = null;
	private ObdManager mObdManager = null;
	private String mWorkDir = null;
	private ObdSelectCarInfo mObdSelCarInfo = null;

	public IObdChangeDataEvent mIObdChangeDataEvent = null;
	/**
	 * mObdManager is created in the constructor, so this works on any instance returned by
	 * getInstance. It registers this monitor with the manager again on every call.
	 */
	public void setChangeDataEvent(IObdChangeDataEvent handler){
		mIObdChangeDataEvent = handler;
		mObdManager.setChangeDataEvent(this);
	}
	
	private int mMonitoringTime = 0;
	
	private Thread mObdMonitorThread = null;
	private Runnable mObdMonitorRunnable = new Runnable() {
		public void run() {			
			if (mIObdMonitorEvent != null) mIObdMonitorEvent.onStarted();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			
			try {
				mMonitoringTime = 0;
				// The loop ends when stopMonitoring clears mObdMonitorThread or interrupts the
				// thread. An interrupt that arrives during sleep surfaces as InterruptedException
				// and falls through to the cleanup below.
				while(mObdMonitorThread != null) {
					if (Thread.interrupted() == true) break;					
					long curTime = System.currentTimeMillis();
					
					if (notifyErrorStateCheck(false) == false) break;
					
					// The items are read and handed on under the lock that adding and removing
					// items take, so the map cannot change while it is walked.
					synchronized (mMonitorItemList) {
						for(ObdDataItemType currentKey : mMonitorItemList.keySet()){
							ObdDataItem dataItem = mMonitorItemList.get(currentKey);
                        
							// 아이템별 주기가 돌아온 경우에만 데이터를 갱신한다.
							if (mMonitoringTime % dataItem.interval == 0 || mMonitoringTime==0) {
								dataItem.data = getItemData(dataItem);
							}else{
								dataItem.data = null;
							}
						}
					
						if (mMonitorItemList.size() > 0) {
							if (mIObdMonitorEvent != null) {
								mIObdMonitorEvent.onData(mMonitorItemList);							
							} else {
								Log.d(TAG, "ObdMonitoringThread()::Monitoring item count=0");
							}
						}
					}
					// With a 50 ms tick, this log line appears every 100 ticks.
					if ((mMonitoringTime % 5000) == 0) {
					    Log.d(TAG, String.format("ObdMonitoring active - OBD State:0x%02x", mObdManager.getOBDStateLH()[0]));				
					}
					// Item intervals are compared against this counter, not the clock, so it must
					// be advanced exactly once per tick.
					mMonitoringTime = mMonitoringTime + ObdConstants.MONITORING_INTERVAL_MS;
					// Only the rest of the tick is slept. If reading the items took longer than a
					// tick, the next tick starts at once. mMonitoringTime counts ticks times the
					// interval, not wall-clock time, so interval checks drift when ticks overrun.
					long distInMills = ObdConstants.MONITORING_INTERVAL_MS - (System.currentTimeMillis() - curTime);
					if (distInMills > 0) Thread.sleep(distInMills);
				}
			} catch (InterruptedException e) {}

			// The thread clears its own reference and the listener after onStopped. A later
			// startMonitoring must therefore pass a listener again. A startMonitoring that already
			// followed stopMonitoring keeps its new thread and listener.
			synchronized (ObdMonitor.this) {
				if (mObdMonitorThread == null || mObdMonitorThread == Thread.currentThread()) {
					mObdMonitorThread = null;
					if (mIObdMonitorEvent != null) {
						mIObdMonitorEvent.onStopped();
						mIObdMonitorEvent = null;				
					}
				}
			}
		}
	};

	private boolean mLogEnabled=true;
	private boolean mDBTest = false;
	
    /**
     * @brief <b>[GENERAL]</b> ObdMonitor 생성자. 
     */	
	private ObdMonitor(Context context){
		mContext = context;


		mObdManager = ObdManager.getInstance(context); // Obd 관리자 생성

		// MONITORING_INTERVAL_MS is static. This changes the tick for the whole process, and it
		// must happen before any addMonitoringItem, because that method rounds intervals to the
		// tick in force when it is called.
		if (ObdLibVersion.getTargetVendorID() == 4096){
		    ObdConstants.MONITORING_INTERVAL_MS = 50;
		}
		
		mObdSelCarInfo = new ObdSelectCarInfo(mContext);  // 차량 정보 관리자 생성
	}
	
	/**
     * @brief <b>[GENERAL]</b> BluePoint OBD Library에 관한 Singleton Instance 객체를 생성한다.<br> 
     * BluePoint OBD Library는 단일 인스턴스로만 실행 가능하다. 따라서 인스턴스는 Singleton 패턴으로 구현되어있다.<br>
     * <b>호출방법</b><br>     
     * ObdMonitor.getInstance(context)<br>
     *  
     * @param context (RequiredArgs) 문맥정보 <br>
     * @return ObdMonitor 객체
     */	
	public static ObdMonitor getInstance(Context context) {
		// The instance is created lazily without a lock. Only the first caller's Context is kept;
		// later contexts are ignored.
		if(mInstance == null) {
			mInstance = new ObdMonitor(context);
		}
		Log.w(TAG, "getInstance()::ObdMonitor instance returns.");
		ObdUtils.printStack(5);
		return mInstance;
	}


    /**
     * @brief OBD 상태를 체크한다.<br>
     * 인자 값이 true일 경우 에러 상태를 IObdMonitorEvent::onError()로 통지하고, 통신 실패 시 연결을 해제한다.<br>
     *  
     * @param isForce (RequiredArgs) 에러 통지 여부 <br>
     * @return 정상 상태 여부 (isForce가 false이면 통신 실패가 아닌 한 true)
     */	
	private boolean notifyErrorStateCheck(boolean isForce){
		boolean result = false;
		ObdErrorCode errCode = ObdErrorCode.OBD_ERR_NONE;
		byte []cur_state = mObdManager.getOBDStateLH();
		// Each state byte maps to one error code: 127 to no vehicle info, 95 and 111 to
		// communication failure, 16 to firmware update and 2 to VCI upload. Any other value leaves
		// OBD_ERR_NONE. In forced mode, a communication failure disconnects and returns at once,
		// without raising onError.
		switch(cur_state[0]) {
		case 127:
			errCode = ObdErrorCode.OBD_ERR_NO_VEHICLE_INFO;
			Log.i(TAG, "OBD State - No vehicle info.");
			break;
		case 95:
		case 111:
			errCode = ObdErrorCode.OBD_ERR_VEHICLE_COMM_FAIL;
			Log.i(TAG, "OBD State - Communition fail.");
			if (isForce == true) {
				disconnect();
				return false;
			}
			break;
		case 16:
			errCode = ObdErrorCode.OBD_ERR_FWUPDATE_PROGRESS;
			Log.i(TAG, "OBD State - UpdateOBD progress");
			break;
			
		case 2:
			errCode = ObdErrorCode.OBD_ERR_VCIUPLOAD_PROGRESS;
			Log.i(TAG, "OBD State - VCI upload progress");
			break;
		}
		if (errCode != ObdErrorCode.OBD_ERR_NONE && mIObdMonitorEvent != null && isForce == true) {
			final ObdErrorCode cbErr = errCode;
			final IObdMonitorEvent monitorEvent = mIObdMonitorEvent;
			
			// The error is delivered on a new thread after 200 ms, not on the caller's thread. The
			// code code and listener are captured first, so clearing or replacing
			// mIObdMonitorEvent afterwards does not redirect this callback.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ObdUtils.Sleep(200);
					monitorEvent.onError(cbErr,0);						
				}
			});
			t.start();
		}
		
		// && binds tighter than ||, so the result is always true when isForce is false. When
		// isForce is true, it is true only if no error code was set and the state byte is 0 or 1.
		// That means states like 2, 16 or 127 return false only in forced mode.
		result =   (errCode == ObdErrorCode.OBD_ERR_NONE) && (cur_state[0] == 0 || cur_state[0] == 1) || isForce == false;			
		return result;
	}
	
    /**
     * @brief OBD 상태 정보를 읽는다. 현재는 항상 true를 리턴한다.<br>
     *  
     *  
     * @param none
     * @return 항상 true 
     */	
	private boolean isObdStateOk(){
		mObdManager.getOBDStateLH();
		return true;
	}
	
    /**
     * @brief 선택한 모니터링 아이템의 데이터를 요청하고 취득한다.<br>
     * BluePoint OBD Library는 기 선택된 모니터링 아이템만 요청 및 취득 할 수 있다.(addMonitoringItem,removeMonitoringItem함수 참조)<br>
     * 모든 아이템은 Communition Thread를 모니터링 주기와 별개로 동작하기 때문에 메소드 호출하는 시간에 따라 딜레이가 발생할 수 있다.<br>
     *  
     *  
     * @param dataItem (RequiredArgs) 데이터 아이템 <br>
     * @return 오브젝트 데이터 리턴
     */	
	private Object getItemData(ObdDataItem dataItem){
		Object data = null;

		switch (dataItem.type) {
		case OBD_STATE:
			// Masking turns the signed state byte into 0–255. For example, byte -1 becomes 255.
			data = mObdManager.getOBDStateH() & 0xff;
			break;
		case OBD_BATTERY_VOLT:
			data = mObdManager.getBatteryVoltage();
			break;
		case OBD_COOLANT_TEMP:
			data = mObdManager.getCWTTemperature();
			break;
		case OBD_REMAINING_FUEL:
			float remainingFuel = mObdManager.getFuelResidue();				
			// Any negative fuel reading is replaced by the not-supported float sentinel.
			if (remainingFuel < 0f) remainingFuel = BP_NOTSUPPORTED_CONSTANT_FLOAT;
			data = remainingFuel;
			break;
		case OBD_DRIVING_VELOCITY:
			data = mObdManager.getCurrentVelocity();
			break;
		case OBD_AS_RUNNING_TIME:
			data = mObdManager.getPureTimeRUNStart();
			break;
		case OBD_AS_RUNNING_DIST:
			data = mObdManager.getDistanceRUNStart();
			break;
		case OBD_AS_FUEL_CONSUM:
			data = mObdManager.getQRUNNormalStart();
			break;
		case OBD_RPM_LEVELS:
			data = (float)mObdManager.getRPM();				
			break;
		case OBD_DEBUG100:
			data = String.valueOf(mObdManager.getDebug100());				
			break;
		case OBD_DEBUG500:
			data = String.valueOf(mObdManager.getDebug500());				
			break;
		case OBD_IGNITION_STAT:
		    // Ignition state 16 is reported as 1; every other value is reported as 0.
		    data = (mObdManager.getOBDIgnitionState() == 16) ? 1:0;
		    break;
        case OBD_IGNITION_COUNT:
            data = mObdManager.getIgnitionCount();
            break;
        case OBD_CHANGE_FBP_CNT:
        	data = getOBDWriteCnt();
            break;
        default :   
		}
		return data;
	}

    /**
     * @brief DB Pathfile을 지정한다. 
     *  
     * @param path (RequiredArgs) 전체 경로 + 파일명  <br>
     * @return none 
     */	
	public void setDbFileFullName(String path){
		mObdSelCarInfo.setDbFileFullName(path);
	}

    /**
     * @brief 모듈의 워킹 디렉토리를 지정한다. 
     * 라이브러리가 내부적으로 사용하는 폴더로서 운영체제에서 쓰기권한이 필요하다.<br>
     * 해당 모듈에 설정에 필요한 환경변수 파일과 DB를 생성하기 때문에 사전 설정이 필요하다.<br>
     *  
     * @param dir (RequiredArgs) 절대 경로  <br>
     * @return 성공여부 
     */		
	public ObdErrorCode setWorkDirectory(String dir) {
		// Only one trailing separator is removed. For example, "/a/b/" becomes "/a/b".
		if (dir.endsWith(File.separator)) {
			dir = dir.substring(0,dir.length()-1);
		}

		Log.i(TAG, "setWorkDirectory:" + dir);		
		int nRet = mObdManager.setModulePath(dir);
		ObdErrorCode obdErr = ObdErrorCode.OBD_ERR_NONE;
		// Only codes 5 and 34 reject the directory. Every other return value is accepted and
		// stored, and connect requires this stored value to be non-null.
		if (nRet == 5) {
			obdErr = ObdErrorCode.OBD_ERR_NOT_ASSIGN_PARAM;
		}else if (nRet == 34) {
			obdErr = ObdErrorCode.OBD_INIT_CHECK_NO_WRITE_PERMISSION;
		} else {
			mWorkDir = dir;
		}
		return obdErr;
	}

    /**
     * @brief OBD가 사용할 로깅 경로만 변경한다.
     *  
     * @param path (RequiredArgs) 절대 경로  <br>
     * @return none 
     */	
	public void setLoggingPath(String path) {
	    if (path == null) return;
	    if (path.endsWith(File.separator)) {
	        path = path.substring(0,path.length()-1);
	    }
	    mObdManager.setLoggingPath(path);
	}
	
	public int getObdState() {
		// 0xFF is also returned when disconnected or when there is no manager, so callers cannot
		// tell that from a raw device state of 255.
		if (isConnected() == false || mObdManager == null) return 0xFF; 
		return mObdManager.getOBDStateH() & 0xff;
	}
	
    /**
     * @brief 모듈의 워킹 디렉토리를 리턴한다. 
     *  
     * @param none  <br>
     * @return 워킹 디렉토리 
     */		
	public String getWorkDirectory() {
		Log.i(TAG, "getWorkDirectory:" + mWorkDir);
		return mWorkDir;
	}
	
    /**
     * @brief 장치를 연결한다.<br>
     * 이전에 워킹 디렉토리 설정이 반듯이 되어야 한다.<br>
     *  
     * @param type (RequiredArgs)디바이스 타입 <br>  
     * @param dev_name (RequiredArgs) 디바이스 고유 DEV_TAG <br>
     * @param connectEvent (RequiredArgs) 이벤트 핸들러 <br>
     * @return 성공 여부 에러 코드
     */		
	public synchronized ObdErrorCode connect(final ConnectorType type,String dev_name, final IObdConnectEvent connectEvent) {		
		Log.i(TAG, "baseConnector()::called..");
		
		if (isConnected() == true) {
			Log.i(TAG, "baseConnector()::already connected..");
			return ObdErrorCode.OBD_ERR_ALREADY_CONNECTED;			
		}
		
		if (mWorkDir == null) {
		    Log.e(TAG, "baseConnector()::Not assigned work directory.");
            return ObdErrorCode.OBD_ERR_WORK_DIR_NOT_ASSIGNED;
		}
		
		if (connectEvent == null) {
			Log.w(TAG, "baseConnector()::Not assigned baseConnector event listener.");
			return ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED;
		}else {
			mIObdConnectEvent = connectEvent;
		}
		
		ObdErrorCode err = mObdManager.startDeviceComm(type, dev_name, new IObdConnectorEvent() { 
			
			@Override
			public void onConnect() {
				// The connector callback returns immediately. The 2 s wait and the state checks
				// run on their own thread. onConnected fires only if the link is still up after
				// that wait, and logging starts right after it.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						ObdUtils.Sleep(2000);
						
						if (isConnected() == true) {
							
							if (isObdStateOk() == false){
								Log.i(TAG, " onConnet()-run()isObdStateOk() = false disconnect ");
								disconnect();
								return;
							}
								
							boolean ret = notifyErrorStateCheck(false);
							
							// Init data is requested only when the state check passes. The
							// connected notification below is sent either way.
							if (ret == true) {
								mObdManager.GetOBDInitData();
							}
						}
						
						if (isConnected() == true) {
							mIObdConnectEvent.onConnected();
							startLogging();
						}
					}
				});				
				t.start();					
			}

			@Override
			public void onTimeout() {
			}

			@Override
			public void onReceiveData(byte[] buf,  int size) {
			}

			@Override
			public void onDisconnect() {
				Log.i(TAG, "baseConnector()::OBD device disconnected.");
				// Communication and logging stop at once. The client's onDisconnected is sent 2 s
				// later on a separate thread.
				mObdManager.stopDeviceComm();
				
		        stopLogging();
				
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						ObdUtils.Sleep(2000);
						if (mIObdConnectEvent != null) {
							mIObdConnectEvent.onDisconnected();
						}						
					}
				});
				t.start();
				
			}

			@Override
			public void onError(ConnectorError error) {				
				if (mIObdConnectEvent != null) {
					// CONN_ERR_NON leaves communication running but is still forwarded as onError
					// with OBD_ERR_NONE. Unknown connector errors are reported as device not
					// found. Nothing, not even stopDeviceComm, happens when no connect listener is
					// set.
					if (error != ConnectorError.CONN_ERR_NON) {
						mObdManager.stopDeviceComm();	
					}
					
					switch (error) {
					case CONN_ERR_NO_DEVICE : 
						Log.e(TAG, "baseConnector()::CONN_ERR_NO_DEVICE");
						mIObdConnectEvent.onError(ObdErrorCode.OBD_ERR_DEVICE_NOT_FOUND,null);
						break;
					case CONN_ERR_BT_NOT_PAIRED : 
						Log.e(TAG, "baseConnector()::CONN_ERR_BT_CANNOT_FIND_NAME");
						mIObdConnectEvent.onError(ObdErrorCode.OBD_CONN_ERR_BT_NOT_PAIRED,null);
						break;
					case CONN_ERR_BT_ON : 
						Log.e(TAG, "baseConnector()::CONN_ERR_BT_NOT_ON");
						mIObdConnectEvent.onError(ObdErrorCode.OBD_CONN_ERR_BT_NOT_ON,null);
						break;
					case CONN_ERR_BT_CANNOT_CONNECT : 
						Log.e(TAG, "baseConnector()::CONN_ERR_BT_CANNOT_CONNECT");
						mIObdConnectEvent.onError(ObdErrorCode.OBD_CONN_ERR_BT_CANNOT_CONNECT,null);
						break;
					case CONN_ERR_BT_OFF:
						Log.e(TAG, "baseConnector()::CONN_ERR_BT_OFF");
						mIObdConnectEvent.onError(ObdErrorCode.OBD_CONN_ERR_BT_OFF,null);
						break;
					case CONN_ERR_NON :
						mIObdConnectEvent.onError(ObdErrorCode.OBD_ERR_NONE,null);
						break;
					default :
						Log.e(TAG, "baseConnector()::CONN_ERR ?????");
						mIObdConnectEvent.onError(ObdErrorCode.OBD_ERR_DEVICE_NOT_FOUND,null);
						break;
					}
					
				}
				
			}

		});
		
		if (err == ObdErrorCode.OBD_ERR_NONE) {
			Log.d(TAG, String.format("baseConnector()::Attempt to baseConnector - type:%d, devName:%s",type.ordinal(),dev_name));			
		}
		
		return err;
	}
	
	public synchronized boolean isConnected() {
		boolean bConnected = false;

		if (mObdManager != null) {
			BaseConnector connector =  mObdManager.getObdConnector();
			if (connector != null) {
				Log.i(TAG, "isConnected() - state:" + connector.isConnected());
				bConnected = connector.isConnected();
			}
		}else {
			Log.e(TAG, "isConnected()::Unknown error.  Not created ObdManager instance..");
		}
		return bConnected;
	}
	
	
    /**
     * @brief 장치 연결 해제한다.<br>
     * 디스커넥션 operation은 연결된 장치에 따라 처리시간이 다를 수 있다.
     *  
     * @param none
     * @return none
     */	
	public synchronized void disconnect() {
		// The force-stop flag is set first, then monitoring stops. stopDeviceComm is called only
		// if the connector still reports connected after that.
		Log.i(TAG, "disconnect() called.");
		if (mObdManager != null) {
			BaseConnector connector =  mObdManager.getObdConnector();
			if (connector != null) {
				connector.setForceStop();	
			}										
		}
		
		stopMonitoring();

		if(isConnected() == true) {
			Log.i(TAG, "Disconnect()::Trying all stop operation.");
			mObdManager.stopDeviceComm();	
		}
	}
	
    /**
     * @brief 모니터링 데이터 취득을 시작한다.<br>
     *  기 연결된 상태에서 동작 가능하며, 선택한 모니터링 아이템을 요청한다.
     * 모니터링 되는 데이터는 IObdMonitorEvent::onData() event를 통해 알수 있다.
     *  
     * @param listener (RequiredArgs)이벤트 핸들러 <br>
     * @return 성공여부 + 에러코드 
     */		
	public synchronized ObdErrorCode startMonitoring(final IObdMonitorEvent listener) {
		Log.i(TAG,"startMonitoring() called.");
		if (isConnected() == false) {
			Log.w(TAG,"startMonitoring()::Not connected ObdMonitor.");
			return ObdErrorCode.OBD_ERR_NOT_CONNECTED;
		}
		
		if (mObdMonitorThread != null) {
			Log.w(TAG,"startMonitoring()::Already monitoring started.");
			return ObdErrorCode.OBD_ERR_ALREADY_INPROGRESS;
		}
		
		if (listener == null) {
			Log.w(TAG,"startMonitoring()::Not assigned event listener.");
			return ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED;
		}
		
		// Return code 35 (selected vehicle not found) is deliberately treated as success. Only 33,
		// 34 and 36 block monitoring.
		ObdErrorCode err= initCheckEnvironment();
		if (err != ObdErrorCode.OBD_ERR_NONE) {
			return err;
		}		
		mIObdMonitorEvent = listener;		
		// The listener is stored before the thread starts, so the runnable sees it when it calls
		// onStarted.
		mObdMonitorThread = new Thread(mObdMonitorRunnable);
		mObdMonitorThread.start();

		return ObdErrorCode.OBD_ERR_NONE;
	}
	    		
	/**
     * @brief 모니터링 아이템테이블에 아이템 추가
     *  
     */	
	public void addMonitoringItem(ObdDataItemType dataType, int setInterval) {		
			
	    int mod = ObdConstants.MONITORING_INTERVAL_MS;
        // This rounds the requested interval down to a whole number of ticks, so the modulo test
        // in the monitor loop can hit it. With a 50 ms tick, 130 becomes 100 and 200 stays 200.
        // Values below one tick, including zero and negatives, become one tick. The interval is
        // therefore never zero while MONITORING_INTERVAL_MS is positive.
        if(setInterval>= ObdConstants.MONITORING_INTERVAL_MS) mod = ObdConstants.MONITORING_INTERVAL_MS*(setInterval/ObdConstants.MONITORING_INTERVAL_MS);
	     
        synchronized (mMonitorItemList) {
            ObdDataItem item = new ObdDataItem(dataType, null,mod);
            mMonitorItemList.put(dataType,item);
            
        }			
	}

	public void addChangeDataEventItem(ObdDataItemType dataType, int setInterval) {		

		synchronized (mChangeDataEventList) {
			ObdDataItem item = new ObdDataItem(dataType, null,setInterval);
			mChangeDataEventList.put(dataType,item);            
		}			
	}
	
	/**
     * @brief 모니터링 아이템테이블 아이템 제거
     *  
     */		
	public void removeMonitoringItem(ObdDataItemType dataType) {
		synchronized (mMonitorItemList) {
			mMonitorItemList.remove(dataType);
		}
	}


	public void removeChangeDataEventListItem(ObdDataItemType dataType) {
		synchronized (mChangeDataEventList) {
			mChangeDataEventList.remove(dataType);
		}
	}
	
	/**
     * @brief 모니터링 아이템테이블 아이템 클리어
     *  
     */		
	public void clearMonitoringItem() {
		synchronized (mMonitorItemList) {
			mMonitorItemList.clear();
		}		
	}

	public void crealChangeDataEventListItem() {
		synchronized (mChangeDataEventList) {
			mChangeDataEventList.clear();
		}		
	}
	
	public boolean isMonitoring() {
		return (mObdMonitorThread != null);		
	}	
	
	/**
     * @brief 모니터링 중지
     *  
     */	
	public synchronized void stopMonitoring() {
		Log.i(TAG, "stopMonitoring() called.");	
		if (mObdMonitorThread != null) {
			try {
				// The interrupt wakes the monitor thread from sleep. Nulling the field also ends
				// its loop at the next check, even if the interrupt was missed.
				if (mObdMonitorThread.isAlive() == true) mObdMonitorThread.interrupt();
			}catch (Exception e) {
				e.printStackTrace();
			}
			mObdMonitorThread = null;			
		}		
	}	

    /**
     * @brief 제품의 VCI 차량정보 세팅<br>
     * VCI라는 차량에 대한 기본 정보가 사전에 설정 되있지 않으면 OBD 펌웨어의 알고리즘 구동할 수 없다.<br>
     * DB를 라이브러리와 같이 배포를 하던지 런타임시에 직접 VCI를 지정 할수 있는 경로를 제공하여야 한다.<br>
     *  
     * @param vci_path (RequiredArgs)파일 경로<br>
     * @param listener (RequiredArgs)이벤트 핸들러 <br>
     * @return 성공여부 에러코드
     */		
	public ObdErrorCode setupVehicleInfo(String vci_path,IObdSetupVciEventListener listener) {
		Log.i(TAG, "setupVehicleInfo() called.");
		
		ObdErrorCode retCode = ObdErrorCode.OBD_ERR_NONE;
		
		if (isConnected() == false) {
			Log.w(TAG,"setupVehicleInfo()::Not connected ObdMonitor.");
			return ObdErrorCode.OBD_ERR_NOT_CONNECTED;
		}
		
		if (listener == null) {
			Log.w(TAG,"setupVehicleInfo()::Not assigned event listener.");
			return ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED;
		}
				
		if (mObdMonitorThread != null) {
			Log.e(TAG,"setupVehicleInfo()::Monitoring stop and try again.");
			return ObdErrorCode.OBD_ERR_MONITOR_STOP_AND_TRY;
		}
		
		// Firmware update mode is checked first so that it gets its own error code, before the
		// general mode check below.
		if (getObdDeviceMode() == ObdDeviceMode.OBD_DEV_FW_UPDATE_MODE) {
			Log.e(TAG,"Current mode is firmware update mode !!! please retry after terminating the firmware update !!");
			return ObdErrorCode.OBD_ERR_FWUPDATE_PROGRESS;
		}
				
		// Each call reads the device state again, so the three comparisons may see different
		// states.
		if (getObdDeviceMode() != ObdDeviceMode.OBD_DEV_NORMAL_MODE
			&& getObdDeviceMode() != ObdDeviceMode.OBD_DEV_NO_VCI_MODE
            && getObdDeviceMode() != ObdDeviceMode.OBD_DEV_VCI_UPLOAD_MODE){ 
			Log.e(TAG,"setupVehicleInfo()::Monitoring stop and try again.");
			return ObdErrorCode.OBD_ERR_NOT_NORMAL_MODE;
		}
			
		File file = new File(vci_path);				
		if (file.isFile() == false) {
			//디렉토리인 경우 파일 존재 처리
			if (file.isDirectory() == true) {
				
				FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if(filename.endsWith(".fbp")){
							return true;
						}
						return false;
					}
				};
				
				// The first .fbp name in the listing is taken. File.list gives no ordering
				// guarantee, so with several such files the choice is not fixed.
				String [] files = file.list(filter);
				if(files.length == 0) {
					retCode = ObdErrorCode.OBD_ERR_FILE_NOT_EXIST;
				} else {
					vci_path = vci_path + "/"+ files[0];					
				}
			}else {
				retCode = ObdErrorCode.OBD_ERR_INVALID_PATH;
			}
		}
		
		if (retCode == ObdErrorCode.OBD_ERR_NONE) {
			mIObdSetupVciEventListener = listener;
			
			int nRet = mObdManager.setupFBP(vci_path, new DownloadFBPProgressChangedListener(){
				
				@Override
				public void DownloadFBPProgressChanged(long processValue,String filepath) {
					// 상위 워드: 단계(상위 바이트), 결과 코드(하위 바이트) / 하위 워드의 하위 바이트: 진행률
					int wpV = (int) processValue;
					short wpVH = ObdUtils.HIWORD(wpV);
					short wpVL = ObdUtils.LOWORD(wpV);
					byte stage = ObdUtils.HIBYTE(wpVH);
					byte result = ObdUtils.LOBYTE(wpVH);				
					byte percent = ObdUtils.LOBYTE(wpVL);
					switch(stage) {
					case 1:
						mIObdSetupVciEventListener.onStarted();
						break;
					case 2:
						mIObdSetupVciEventListener.onProgress(percent);
						break;
					case 5:
						if (result == 0) {
							
							if (mObdManager.isDebugLogging()) {
								mObdManager.saveLogcatToFile(null);
								ObdUtils.Sleep(2000);
							}
							
							mIObdSetupVciEventListener.onFinished();
						}else if (result == 16) {
							
							if (mObdManager.isDebugLogging()) {
								mObdManager.saveLogcatToFile(null);
								ObdUtils.Sleep(2000);
							}
							
							mIObdSetupVciEventListener.onError(ObdErrorCode.OBD_SETUPVCI_ERR_UPLOAD_FAIL,filepath);
						}else if (result == 17) {
							
							if (mObdManager.isDebugLogging()) {
								mObdManager.saveLogcatToFile(null);
								ObdUtils.Sleep(2000);
							}
							
							mIObdSetupVciEventListener.onError(ObdErrorCode.OBD_SETUPVCI_ERR_NO_FILE,null);
						}else if (result == 20) {
							
							if (mObdManager.isDebugLogging()) {
								mObdManager.saveLogcatToFile(null);
								ObdUtils.Sleep(2000);
							}
							
							mIObdSetupVciEventListener.onError(ObdErrorCode.OBD_SETUPVCI_ERR_NO_SETMODE,null);
						}

						break;
					}
				}				
			});

			// Only return codes 11 and 5 are mapped. Any other value is treated as success, and
			// results then arrive through the progress listener.
			if (nRet == 11) {
				retCode = ObdErrorCode.OBD_ERR_ALREADY_INPROGRESS;
			}else if (nRet == 5) {
				retCode = ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED;
			}
		}		
		return retCode;
	}

	private ObdErrorCode initCheckEnvironment() {
		ObdErrorCode obdErr = ObdErrorCode.OBD_ERR_NONE;
		int nRet = mObdManager.initCheckEnvironment();
		if (nRet == 33) {
			Log.w(TAG, "initCheckEnvironment()::Vehicle DB not found.");
			obdErr = ObdErrorCode.OBD_INIT_CHECK_EMPTY_VEHICLE_DB;
		}else if (nRet == 34) {
			Log.w(TAG, "initCheckEnvironment()::write permission error at selected module directory!!!");
			obdErr = ObdErrorCode.OBD_INIT_CHECK_NO_WRITE_PERMISSION;
		}else if (nRet == 35) {
			Log.w(TAG, "initCheckEnvironment()::Selected vehicle info not found.");
			obdErr = ObdErrorCode.OBD_ERR_NONE;
		}else if (nRet == 36) {
			Log.w(TAG, "initCheckEnvironment()::Selected vehicle info not found.");
			obdErr = ObdErrorCode.OBD_INIT_CHECK_EMPTY_ENVIRONMENT_VARIABLE;
		}
		
		return obdErr;
	}

	private int getOBDFwVersion() {
		Log.i(TAG, "getOBDFwVersion() called.");		
		if (isConnected() == false) {
			Log.w(TAG,"getOBDFwVersion()::Not connected ObdMonitor.");
			return -1;
		}else {
			int nVersion = mObdManager.getOBDFirmwareVersion(false);
			// A zero version is retried up to twice with the argument true.
			if (nVersion == 0) {
				nVersion = mObdManager.getOBDFirmwareVersion(true);
				if (nVersion == 0) nVersion = mObdManager.getOBDFirmwareVersion(true);
			}
			return nVersion;
		}		
	}
	
	public String getOBDFwVersionString() {
		String ver = "";		
		byte []out = new byte[4];
		
		if (isConnected() == false) {
			Log.w(TAG,"getOBDFwVersionString()::Not connected ObdMonitor.");
		}else{		
			ObdUtils.IntToBytes(getOBDFwVersion(), out, 0, ByteOrder.BIG_ENDIAN);
			ver = String.format("%d.%d.%d.%d", out[0],out[1],out[2],out[3]);
		}

		return ver;
	}
	
	private int getFWFileVersion(String fileFullPath) {
		int nVer = 0;
		FileInputStream fwFile = null;
		try {
			// 펌웨어 파일 헤더 크기
			byte [] buf = new byte[ObdCommonStructures.OBDCOMMHEADER.BYTESIZE];
			File file = new File(fileFullPath);
			if(!file.isFile()) {
				return nVer;
			}
			
			fwFile = new FileInputStream(fileFullPath);
			int nRet =  fwFile.read(buf,0,buf.length);
			
			if (nRet > 0) {
				ObdCommonStructures.OBDCOMMHEADER hd = new ObdCommonStructures.OBDCOMMHEADER();
				hd.setData(buf);
				nVer = ObdUtils.MAKEINT(ObdUtils.MAKEWORD(hd.Version[3],hd.Version[2]),ObdUtils.MAKEWORD(hd.Version[1], hd.Version[0])); 
			}						
		} catch (FileNotFoundException e) {
			Log.e(TAG, "getFirmwareFileVersion()::" + fileFullPath+"file not found !!");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (fwFile != null) fwFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return nVer;
	}
	
	public String getFirmwareFileVersion(String fileFullPath) {
		String ver = null;
		int nVer = getFWFileVersion(fileFullPath);
		// This returns null, not an empty string, when the file is missing, unreadable or its
		// header version is zero.
		if (nVer > 0) {
			byte []out = new byte[4];
			ObdUtils.IntToBytes(nVer, out, 0, ByteOrder.BIG_ENDIAN);
			ver = String.format("%d.%d.%d.%d", out[0],out[1],out[2],out[3]);
		}		
		return ver;
	}
	
    /**
     * @brief OBD 펌웨어 업데이트 펑션
     * 업데이트 가용 모드는 OBD_DEV_NORMAL_MODE, OBD_DEV_FW_UPDATE_MODE, OBD_DEV_NO_VCI_MODE only
     *  
     * @param fileFullPath (RequiredArgs)전체 파일 경로<br>
     * @param listener (RequiredArgs)이벤트 핸들러<br>  
     * @return 성공여부 + 에러코드
     */		
	public ObdErrorCode doFirmwareUpdate (String fileFullPath ,IObdFwUpdateEventListener listener) {
		Log.i(TAG, "doFirmwareUpdate() called. - " + fileFullPath );
		ObdErrorCode retCode = ObdErrorCode.OBD_ERR_NONE;
		
		if (isConnected() == false) {
			Log.w(TAG,"doFirmwareUpdate()::Not connected ObdMonitor.");
			return ObdErrorCode.OBD_ERR_NOT_CONNECTED;
		}
		
		if (fileFullPath == null) {
			return ObdErrorCode.OBD_ERR_NOT_ASSIGN_PARAM;
		}

		if (listener == null) {
			return ObdErrorCode.OBD_ERR_EVENT_CB_NOT_ASSIGNED;
		}
		
		if (isMonitoring()) {
			return ObdErrorCode.OBD_ERR_MONITOR_STOP_AND_TRY;
		}
		
		if (getObdDeviceMode() != ObdDeviceMode.OBD_DEV_NORMAL_MODE
			&& getObdDeviceMode() != ObdDeviceMode.OBD_DEV_FW_UPDATE_MODE
			&& getObdDeviceMode() != ObdDeviceMode.OBD_DEV_NO_VCI_MODE){
			Log.w(TAG,String.format("doFirmwareUpdate()::Not available upadte mode. (mode:%s)",getObdDeviceMode()));
			return ObdErrorCode.OBD_ERR_NOT_NORMAL_MODE;
		}
		
		mIObdFwUpdateEventListener = listener;
		
		int rV = mObdManager.doFwUpdate(fileFullPath, new UpdateOBDProgressChangedListener(){									
			
				@Override
				public void UpdateOBDProgressChanged(long processValue,int percent) {
					// 상위 워드: 단계, 하위 워드: 세부 코드
					int iV = (int) processValue;
					short wpVH = ObdUtils.HIWORD(iV);
					short wpVL = ObdUtils.LOWORD(iV);				
					
					// Stage 1 means started. Stage 2 reports progress: sub-code 35 forwards
					// percent and 51 forces 100. Stage 5 waits 2 s and then reports finished.
					// Stage 4 maps sub-codes 22, 21, 28 and 10 to errors. Any other stage-4
					// sub-code raises no callback but still saves the logcat when debug logging is
					// on.
					switch(wpVH) {
					case 1:
						mIObdFwUpdateEventListener.onStarted();
						break;
					case 2:
						if (wpVL == 35) {
							mIObdFwUpdateEventListener.onProgress(percent);							
						} else if (wpVL == 51) {
							mIObdFwUpdateEventListener.onProgress(100);
						}
						break;
					case 5:
						
						if (mObdManager.isDebugLogging()) {
							mObdManager.saveLogcatToFile(null);							
						}
						
						ObdUtils.Sleep(2000);
						mIObdFwUpdateEventListener.onFinished();
						break;
					case 4:
						if (wpVL == 22) {
							mIObdFwUpdateEventListener.onError(ObdErrorCode.OBD_FWUPDATE_ERR_NO_FILE,null);
						}else if (wpVL == 21) {
							mIObdFwUpdateEventListener.onError(ObdErrorCode.OBD_FWUPDATE_ERR_MODE_FAIL,null);
						}else if (wpVL == 28) {
							mIObdFwUpdateEventListener.onError(ObdErrorCode.OBD_FWUPDATE_ERR_VERIFY_FAIL,null);
						} else if (wpVL == 10) {
			                mIObdFwUpdateEventListener.onError(ObdErrorCode.OBD_ERR_DEVICE_ERROR,null);
			            }
						
						if (mObdManager.isDebugLogging()) {
							mObdManager.saveLogcatToFile(null);							
						}
						
						break;
					}
				}
		});
		
		// Return codes 5, 11 and 15 are mapped. Any other value is reported as OBD_ERR_NONE, and
		// further results come through the progress listener.
		if (rV == 5) {
			retCode = ObdErrorCode.OBD_ERR_INVALID_PARAM;
		}else if (rV == 11) {
			retCode = ObdErrorCode.OBD_ERR_ALREADY_INPROGRESS;
		}else if (rV == 15) {
			retCode = ObdErrorCode.OBD_ERR_FILE_NOT_EXIST;
		}
		
		return retCode;
	}
		
    /**
     * @brief 현재 디바이스 모드를 리턴한다.
     *  
     *  
     * @param none
     * @return 디바이스 모드 타입 
     */	
	public ObdDeviceMode getObdDeviceMode() {
		Log.i(TAG, "getObdDeviceMode() called.");
		if (isConnected() == false) {
			Log.w(TAG,"getObdDeviceMode()::Not connected ObdMonitor.");
			return ObdDeviceMode.OBD_DEV_NOT_CONNECTED_MODE;
		}else {
			ObdDeviceMode mode = ObdDeviceMode.OBD_DEV_NORMAL_MODE;			
			// State 16 means firmware update mode. States 127, 95 and 111 mean no-VCI mode, and 2
			// means VCI upload mode. Every other state, including 0 and 1, counts as normal.
			byte state = mObdManager.getOBDStateH();
			if (state == 16) {
				mode = ObdDeviceMode.OBD_DEV_FW_UPDATE_MODE;
			}else if (state == 127 
					|| state == 95 
					|| state == 111) {
				mode = ObdDeviceMode.OBD_DEV_NO_VCI_MODE;
			}else if (state == 2) {
				mode = ObdDeviceMode.OBD_DEV_VCI_UPLOAD_MODE;
			}
			return mode;
		}
	}

    /**
     * @brief 디바이스 전원을 끄고 연결을 해제한다.<br>
     *  
     *  
     * @param none
     * @return 성공여부 에러코드
     */	
	public ObdErrorCode setDevicePowerOff() {
		Log.i(TAG, "setDevicePowerOff() called.");
		if (isConnected() == false) {
			Log.w(TAG,"setDevicePowerOff()::Not connected ObdMonitor.");
			return ObdErrorCode.OBD_ERR_NOT_CONNECTED;
		}else {
			
			if (getObdDeviceMode() != ObdDeviceMode.OBD_DEV_NORMAL_MODE 
					&& getObdDeviceMode() != ObdDeviceMode.OBD_DEV_NO_VCI_MODE) {
				Log.w(TAG, "setDevicePowerOff()::Not available poweroff mode.");
				return ObdErrorCode.OBD_ERR_NOT_NORMAL_MODE;
			}
			
			// Power-off runs on its own thread. OBD_ERR_NONE only means the request was started,
			// not that the device is off.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (isMonitoring() == true) {
						stopMonitoring();
					}
					mObdManager.setPowerOffMode();															
					disconnect();
				}	
			});
			
			t.start();
		}		
		return ObdErrorCode.OBD_ERR_NONE;
	}

    /**
     * @brief app의 DB selected 차량 정보 Maker 정보를 가져온다.
     *  
     * @param ignOnHp 조회 옵션
     * @return 지원되는 차량  메이커 리스트
     */	
	public ArrayList<String> getCarMakers(int ignOnHp) {
	    return mObdSelCarInfo.getCarMakers(ignOnHp);
	}
	
    /**
     * @brief 차량 Maker 정보를 요청한다.
     *  
     * @param none
     * @return 지원되는 차량  메이커 리스트
     */		
	public ArrayList<String> getCarMakers() {
		return mObdSelCarInfo.getCarMakers(0);
	}
	
    /**
     * @brief Maker를 선택하여 차량 모델 정보를 요청한다.
     *  
     * @param maker <br>
     * @return 선택된 Maker의 Model 리스트
     */		
	public ArrayList<String> getCarModel(String maker) {
	    return mObdSelCarInfo.getCarModelName(maker);
	}	

    /**
     * @brief Maker,Model 으로 차량 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @return 차량연식정보 리스트
     */		
	public ArrayList<String> getCarYears(String maker,String model) {
	    return mObdSelCarInfo.getCarYears(maker, model);
	}	
	
    /**
     * @brief 선택정보에 대한 동력원 차량 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @param year Year<br>     
     * @return 동력원 리스트
     */	
	public ArrayList<String> getCarFuelType(String maker,String model,String year) {
		return mObdSelCarInfo.getCarFuelType(maker, model, year);
	}
	
    /**
     * @brief 선택정보에 대한 배기량 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @param year Year<br>     
     * @param fuelType FuelType<br>
     * @return 배기량 리스트
     */	
	public ArrayList<String> getCarDisplacement(String maker,String model,String year,String fuelType) {
		return mObdSelCarInfo.getCarDisplacement(maker, model, year, fuelType);
	}
	
    /**
     * @brief 선택정보에 대한 연비 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @param year Year<br>     
     * @param fuelType FuelType<br>
     * @param displacement 배기량<br>
     * @return 연비 리스트
     */	
	public ArrayList<String> getCarFuelEconomy(String maker,String model,String year,String fuelType,String displacement){


	    return mObdSelCarInfo.getCarFuelEconomy(maker, model, year, fuelType, displacement);
	}
	
    /**
     * @brief 선택정보에 대한 탱크용량 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @param year Year<br>     
     * @param fuelType FuelType<br>
     * @param displacement 배기량<br>
     * @param fuelEconomy 연비<br>
     * @return 연료탱크 용량  리스트
     */	
	public ArrayList<String> getCarCapacity(String maker,String model,String year,String fuelType,String displacement,String fuelEconomy) {
	    return mObdSelCarInfo.getCarCapacity(maker, model, year, fuelType,displacement, fuelEconomy);
	}
	
    /**
     * @brief 선택정보에 대한 차량 길이 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @param year Year<br>     
     * @param fuelType FuelType<br>
     * @param displacement 배기량<br>
     * @param fuelEconomy 연비<br>
     * @param capacity  연료탱크 용량<br>
     * @return 차량 길이 리스트
     */	
	public ArrayList<String> getCarLength(String maker,String model,String year,String fuelType,String displacement,String fuelEconomy,String capacity) {
		return mObdSelCarInfo.getCarLength(maker, model, year, fuelType,displacement, fuelEconomy, capacity);
	}
	
    /**
     * @brief 선택정보에 대한 차량 등급 정보를 요청한다.
     *  
     * @param maker Maker<br>
     * @param model Model<br>
     * @param year Year<br>     
     * @param fuelType FuelType<br>
     * @param displacement 배기량<br>
     * @param fuelEconomy 연비<br>
     * @param capacity  연료탱크 용량<br>
     * @param length 자동차길이<br>     
     * @return 차량 등급 리스트
     */	
	public ArrayList<String> getCarModelClass(String maker,String model,String year,String fuelType,String displacement,
			String fuelEconomy,String capacity,String length){
		return mObdSelCarInfo.getCarModelClass(maker, model, year, fuelType,displacement, fuelEconomy, capacity,length);
	}
	
    /**
     * @brief DB로 선택한 차량 정보의 최종 결정
     *  
     * @param maker Maker<br>
     * @param year Year<br>     
     * @param fuelType FuelType<br>
     * @param displacement 배기량<br>
     * @param model Model<br>
     * @param carClass Class<br>      
     * @param fuelEconomy 연비<br>
     * @param capacity  연료탱크 용량<br>
     * @param length 자동차길이<br>
     * @return 성공여부
     */	
	public boolean selectCarInformation(String maker,String year,String fuelType,String displacement,
			String model,String carClass,String fuelEconomy,String capacity,String length){

		return mObdSelCarInfo.selectCarInformation(maker, year, fuelType, displacement, model, carClass, fuelEconomy, capacity, length);
	}

    /**
     * @brief Application 파일 로깅 활성화(디버깅용)
     * 
     * @return none
     */ 	
	public void enableFileLog() {
		mLogEnabled = true;
	}

    /**
     * @brief Application Log File 생성(디버깅용)
     * 
     * 
     * @param logfilecount 최대 로그 파일 개수<br>          
     * @return    
     */
	public void enableFileLog(int logfilecount) {
		mLogEnabled = true;
		mObdManager.setMaxFile(logfilecount, true, 1000);
	}
	
    /**
     * @brief Application Log File 삭제(디버깅용)
     * 
     * 
     * @param none<br>          
     * @return     
     */
	public void removeLogFile() {
		mObdManager.removeLogFile();
	}

    /**
     * @brief Application Log File 생성중단(디버깅용)
     * 
     * 
     * @param none<br>          
     * @return     
     */
	public void disableFileLog() {
		mLogEnabled = false;
		if (isLogging()) {
			stopLogging();	
		}		
	}

    /**
     * @brief Application Log File start(디버깅용)
     * 
     * @param none<br>          
     * @return     
     */ 
	private boolean startLogging(){
		// Starting logging always turns the file-log flag back on, even after disableFileLog.
		if (mLogEnabled == false) {
			mLogEnabled = true;
		}
		return mObdManager.startLogging();
	}

    /**
     * @brief Application Log File stop(디버깅용)
     * 
     * 
     * @param none<br>          
     * @return     
     */ 
	private void stopLogging(){
		mObdManager.stopLogging();
	}

    /**
     * @brief Application Log File status(디버깅용)
     * 
     * 
     * @param none<br>          
     * @return     
     */ 
	private boolean isLogging(){
		return mObdManager.isLogging();
	}

    /**
     * @brief 내장 Vehicle Information Database Version 출력
     * 
     * 
     * @param none<br>          
     * @return     
     */	
	public String getDBVersion() {
	    return mObdSelCarInfo.getDBVersion();
	}

	public String getVehicleDBFileVersion(String path) {
		
		if (path == null) return "0.0.0.0";
		ObdDBHelper dbhelper = new ObdDBHelper(path);
		
		if(dbhelper.OpenEx(path, ObdDBHelper.SQLITEMODE.SQLITEMODE_READ))
		{
			String ver = dbhelper.GetText("SELECT ver FROM Info", 0,"0.0.0.0");
			dbhelper.CloseEx();	
			return ver == null ? "0.0.0.0" : ver;
		}
		return "0.0.0.0";
		
	}
	
	public String getVehicleDBVersion() {
		ObdDBHelper dbhelper = new ObdDBHelper();
		
		if(dbhelper.OpenEx(ObdDBHelper.SQLITEMODE.SQLITEMODE_READ))
		{
			String ver = dbhelper.GetText("SELECT ver FROM Info", 0,"0.0.0.0");
			dbhelper.CloseEx();	
			return ver == null ? "0.0.0.0" : ver;
		}
		return "0.0.0.0";		
	}
	
    /**
     * @brief Logcat내용을 Txt파일로 로깅한다.(디버깅)
     * 
     * 주기적으로 호출하는 경우와 ObdMonitorEvent.stop() 발생시 호출해야한다.
     * @param path 저장 경로<br>          
     * @return none    
     */ 
	public synchronized static void saveLogcatToFile(String path){
		// When no instance exists yet, this is a silent no-op.
		if (mInstance != null && mInstance.mObdManager != null) {
			mInstance.mObdManager.saveLogcatToFile(path);							
		}		
	}
	
	/**
	 * @brief OBD Native 로깅 on/off
	 *  
	 * @param bOn 로깅 여부<br>
	 * @return none 
	 */		
	public void setDebugLogging(boolean bOn) {
		if (mObdManager != null) mObdManager.setDebugLogging(bOn);
	}
	
	/**
	 * @brief OBD 임시 로깅 on/off
	 *  
	 * @param nLevel 로깅 레벨<br>
	 * @return none 
	 */		
	public void setDebugLogging(Integer nLevel) {
		if (mObdManager != null) mObdManager.setDebugLogging(nLevel);
	}
	
    /**
     * @brief OBD Device 리셋(디버깅)
     * 
     * 
     * @param none<br>          
     * @return none    
     */ 	
	public void resetObdDevice() {
		if (mObdManager != null) mObdManager.resetObdDevice();
	}

    /**
     * @brief OBD IGNOFF 전송
     * 
     * 
     * @param none<br>          
     * @return 성공여부 에러코드    
     */		
	public ObdErrorCode SendtoOBD_IGNOFF() {
        Log.i(TAG, "SendtoOBD_IGNOFF() called.");  
        if (isConnected() == false) {
            Log.w(TAG,"SendtoOBD_IGNOFF()::Not connected ObdMonitor.");
            return ObdErrorCode.OBD_ERR_NOT_CONNECTED;
        } else {	
		    mObdManager.SendtoOBD_IGNOFF();
		    return ObdErrorCode.OBD_ERR_NONE;
        }        
	}
	
	public ObdErrorCode SendtoOBD_SetDFU() {
        Log.i(TAG, "SendtoOBD_SetDFU() called.");  
        if (isConnected() == false) {
            Log.w(TAG,"SendtoOBD_SetDFU()::Not connected ObdMonitor.");
            return ObdErrorCode.OBD_ERR_NOT_CONNECTED;
        } else {    
		    mObdManager.SendtoOBD_SetDFU();
		    return ObdErrorCode.OBD_ERR_NONE;
        }		
	}

    /**
     * @brief OBD 모듈에 저장된 CarCode 이름 출력
     * 
     * @param none<br>          
     * @return CarCode 이름    
     */
	public String getOBDCarcodename() {
		Log.i(TAG, "getOBDCarcodename() called.");
		
		if (isConnected() == false) {
			Log.w(TAG,"getOBDCarcodename()::Not connected ObdMonitor.");
			return "------";
		}else {
			String obdCarcodename = mObdManager.getOBDCarcodename(false);
			if (obdCarcodename == null) obdCarcodename = "------";
			return obdCarcodename;
		}		
	}

	public int getOBDWriteCnt() {
		Log.i(TAG, "getOBDWriteCnt() called.");
		
		if (isConnected() == false) {
			Log.w(TAG,"getOBDWriteCnt()::Not connected ObdMonitor.");
			return -1;
		}else {
			return mObdManager.getOBDWriteCnt(false);
		}		
    
	}
	
	private int getOBDCarCodeVersion() {
		Log.i(TAG, "getOBDFwVersion() called.");		
		if (isConnected() == false) {
			Log.w(TAG,"getOBDFwVersion()::Not connected ObdMonitor.");
			return -1;
		}else {
			int nVersion = mObdManager.getOBDCarCodeVersion(false);
			// Same retry rule as the firmware version: up to two more reads with true when the
			// first gives zero.
			if (nVersion == 0) {
				nVersion = mObdManager.getOBDCarCodeVersion(true);
				if (nVersion == 0) nVersion = mObdManager.getOBDCarCodeVersion(true);
			}
			return nVersion;
		}		
	}
	
	public String getOBDCarCodeVersionString() {
		short []out = new short[2];		
		ObdUtils.IntToShorts(getOBDCarCodeVersion(), out, 0, ByteOrder.BIG_ENDIAN);
		// The int is split into two big-endian shorts. Example: 0x0003000A gives "03.10".
		return String.format("%02d.%02d", out[0],out[1]);
	}
	
	public String getVehicleDBFileCarCodeVersion(String path) {
				
		if (path == null) return "0.0";
		String carcode = mObdManager.getCarcode();
		ObdDBHelper dbhelper = new ObdDBHelper(path);
		if(dbhelper.OpenEx(path, ObdDBHelper.SQLITEMODE.SQLITEMODE_READ))
		{
			// Single quotes in the car code are doubled so the value stays inside the literal.
			// Example: O'B becomes O''B.
			String query = "SELECT etc02 FROM Vehicle_FBP WHERE ( code = '" + escapeSqlLiteral(carcode) +"')"; 
			String ver = dbhelper.GetText(query, 0,"0.0");
			dbhelper.CloseEx();	
			return ver == null ? "0.0" : ver;
		}
		return "0.0";
	}
	
	public DataModel getDataFromCarcode(String path, String carcode)
	{
		
		String szMaker = "N/A";
		String szName = "N/A";
		String szYear1 = "N/A";
		String szYear2 = "N/A";
		String szFuel = "N/A";
		String szDispl = "N/A";
		String szEffic = "N/A";
		String szCapac = "N/A";
		String szLength = "N/A";
		String szClass = "N/A";

		DataModel dataModel = new DataModel();
		ObdDBHelper dbhelper = new ObdDBHelper();
		
		if(dbhelper.OpenEx(path, ObdDBHelper.SQLITEMODE.SQLITEMODE_READ))
		{
			String query = "SELECT * FROM Vehicle_FBP WHERE ( code = '" + escapeSqlLiteral(carcode) +"')"; 
			szMaker = dbhelper.GetText(query, 1,"N/A");
			szName = dbhelper.GetText(query, 2,"N/A");
			szYear1 = dbhelper.GetText(query, 3,"N/A");
			szYear2 = dbhelper.GetText(query, 4,"N/A");
			szFuel = dbhelper.GetText(query, 5,"N/A");
			szDispl = dbhelper.GetText(query, 6,"N/A");
			szEffic = dbhelper.GetText(query, 7,"N/A");
			szCapac = dbhelper.GetText(query, 8,"N/A");
			szLength = dbhelper.GetText(query, 9,"N/A");
			szClass = dbhelper.GetText(query, 10,"N/A");
			
		    dbhelper.CloseEx();	
		}
		
		dataModel.setData1(szMaker);
		dataModel.setData2(szName);
		
		// "N/A" here means the query did not open the database or returned no start year.
		if(szYear1.equals("N/A"))
		{
			dataModel.setData3("N/A");
		}
		else
		{
			String strYear;
			int MinYear;
			
			// The end year is capped at next calendar year. If the capped end equals the start
			// year, only one year is shown; otherwise the form is "start~end".
			MinYear = Math.min(getCurrentYear() + 1, Integer.valueOf(szYear2));
			
			strYear = String.valueOf(MinYear);
			
			if(szYear1.equals(strYear))
				dataModel.setData3(szYear1);
			else
				dataModel.setData3(szYear1 + "~" + strYear);
		}
		
		dataModel.setData4(szFuel);
		dataModel.setData5(szDispl);
		dataModel.setData6(szEffic);
		dataModel.setData7(szCapac);
		dataModel.setData8(szLength);
		dataModel.setData9(szClass);
	    
	    return dataModel;
	}

	public Boolean checkDataCarcodeSearchResult(String path, String carcode)
	{
		Boolean checkResult = false;
		ObdDBHelper dbhelper = new ObdDBHelper();
		
		dbhelper.OpenEx(path, ObdDBHelper.SQLITEMODE.SQLITEMODE_READ);
		
		String query = "SELECT * FROM Vehicle_FBP WHERE ( code = '" + escapeSqlLiteral(carcode) +"')";
		
		checkResult = dbhelper.checkDataResult(query);
		dbhelper.CloseEx();
		
		return checkResult;
	
	}

	// SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프한다.
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private int getCurrentYear(){
		Calendar cDate = Calendar.getInstance();	
		cDate.setTimeInMillis(System.currentTimeMillis()); 
		
		return cDate.get(Calendar.YEAR);
	}
	
	
	public Integer getFwUpdateSpecificity(String filePath) {
		Integer ret = -1;
		Integer update_verBefore = 0;
		Integer checkVerFormat = -3;
		Integer updateVeriMiss = -4;
		Integer updateVerNoCarcode = -2;
		Integer equalOrupdate = 1;
		Integer mandation_update = 2;
		
		if (isConnected() == false) {
			Log.w(TAG,"getFwUpdateSpecificity()::Not connected ObdMonitor.");
            return ret;
        } else { 
        	int nOBDVersion = getOBDFwVersion();
        	int nFwVersion = getFWFileVersion(filePath);
        	
    		// -1 means the file gave no version; -2 means the device gave none.
    		if (nFwVersion <= 0) return ret;
    		else if (nOBDVersion <= 0) return updateVerNoCarcode;
    		          		
    		byte [] out = new byte[4];
    		byte [] outObd = new byte[4];
    		
    		ObdUtils.IntToBytes(nFwVersion, out, 0, ByteOrder.BIG_ENDIAN);
			ObdUtils.IntToBytes(nOBDVersion, outObd, 0, ByteOrder.BIG_ENDIAN);
			Log.d(TAG, String.format("%d.%d.%d.%d - ", outObd[0],outObd[1],outObd[2],outObd[3]) + String.format("%d.%d.%d.%d", out[0],out[1],out[2],out[3]));
			
            if (out[0] != 7) ret = checkVerFormat;
            else if (outObd[0] != 7) ret = updateVeriMiss;
            else {
            	if (nFwVersion > nOBDVersion) {
        			if (outObd[1] < out[1]) ret = mandation_update;
        			else ret = equalOrupdate;
        		} else {
        			ret = update_verBefore;
        		}
            }
            return ret;
		}
	}
	
	public Integer getsetupVehicleInfoSpecificity(String filePath) {
		Integer ret = -1;
		Integer update_verBefore = 0;
		Integer updateVerNoCarcode = -2;
		Integer equalOrupdate = 1;
		
		if (isConnected() == false) {
			Log.w(TAG,"getsetupVehicleInfoSpecificity()::Not connected ObdMonitor.");
            return ret;
        } else { 
        	String sOBDVersion = getOBDCarCodeVersionString();
        	String sFileVersion = getVehicleDBFileCarCodeVersion(filePath);
        	
        	String []obdVersions = null;
        	String []fileVersions = null;
        	
        	obdVersions = sOBDVersion.split("\\.");
        	fileVersions = sFileVersion.split("\\.");
        	
    		// Both versions must have exactly two dot-separated parts. A bad file version returns
    		// -1 and a bad device version returns -2. The result is 1 only when the file's
    		// major.minor is higher, otherwise 0.
    		if (fileVersions.length != 2) return ret;
    		else if (obdVersions.length != 2) return updateVerNoCarcode;
    		          		
    		int iObdMajor=0;
    		int iObdMinor=0;
    		int iFleMajor=0;
    		int iFleMinor=0;
    		
    		iObdMajor = Integer.parseInt(obdVersions[0]);
    		iObdMinor = Integer.parseInt(obdVersions[1]);
    		iFleMajor = Integer.parseInt(fileVersions[0]);
    		iFleMinor = Integer.parseInt(fileVersions[1]);
			
			Log.d(TAG, String.format("%d.%d - ", iObdMajor, iObdMinor) + String.format("%d.%d ", iFleMajor, iFleMinor));
			
         	if (iObdMajor < iFleMajor) ret = equalOrupdate;
       	    else if (iObdMinor < iFleMinor && iObdMajor == iFleMajor) ret = equalOrupdate;
       	    else ret = update_verBefore;
            
            return ret;
		}
	}

	/**
	 * @brief 두 버전 문자열(x.x.x.x)을 비교한다.
	 * 
	 * @return 0: 같음, 1: 첫번째가 높음, 2: 두번째가 높음, -1: 둘 다 0.0.0.0
	 */
	public Integer getVehicleVerSpecificity(String sOBDVersion, String sFileVersion){
		Integer ret = -1;
		Integer sameVersion = 0;
		Integer firstNewer = 1;
		Integer secondNewer = 2;
		
    	String []obdVersions = null;
    	String []fileVersions = null;
    	
    	obdVersions = sOBDVersion.split("\\.");
    	fileVersions = sFileVersion.split("\\.");
    		
		int iObdMajor=0;
		int iObdMinor=0;
		int iObdNum=0;
		int iObdSubNum=0;
		int iFleMajor=0;
		int iFleMinor=0;
		int iFleNum=0;
		int iFleSubNum=0;
    		
		// 네 자리 숫자 버전이 아니면 0.0.0.0으로 취급한다.
		try{
			// A string without exactly four parts keeps all zeros. A parse failure in any part
			// resets all four parts to zero, not only the bad one.
			if(obdVersions.length == 4){
				iObdMajor = Integer.parseInt(obdVersions[0]);
				iObdMinor = Integer.parseInt(obdVersions[1]);
				iObdNum    = Integer.parseInt(obdVersions[2]);
				iObdSubNum     = Integer.parseInt(obdVersions[3]);
			}	
		}
		catch(Exception e){
			iObdMajor = 0;
			iObdMinor = 0;
			iObdNum = 0;
			iObdSubNum = 0;
		}
		try{
			if(fileVersions.length==4){
				iFleMajor = Integer.parseInt(fileVersions[0]);
				iFleMinor = Integer.parseInt(fileVersions[1]);
				iFleNum    = Integer.parseInt(fileVersions[2]);
				iFleSubNum     = Integer.parseInt(fileVersions[3]);
			}					
		}
		catch(Exception e){
			iFleMajor = 0;
			iFleMinor = 0;
			iFleNum = 0;
			iFleSubNum = 0;
		}
		Log.i(TAG, String.format("%d.%d.%d.%d - ", iObdMajor, iObdMinor,iObdNum, iObdSubNum) + String.format("%d.%d.%d.%d ", iFleMajor, iFleMinor,iFleNum, iFleSubNum));
		// 양쪽 모두 0.0.0.0 인 경우는 비교 안함.
		if((iObdMajor + iObdMinor+iObdNum+iObdSubNum+iFleMajor + iFleMinor+iFleNum+iFleSubNum)==0){
		    return ret;
		}

        // The comparison goes major, minor, number, then sub-number; the first differing part
        // decides the result.
        if(iObdMajor > iFleMajor) ret = firstNewer;
        else if(iObdMajor < iFleMajor) ret = secondNewer;
        else if(iObdMinor > iFleMinor) ret = firstNewer;
        else if(iObdMinor < iFleMinor) ret = secondNewer;
        else if(iObdNum > iFleNum) ret = firstNewer;
        else if(iObdNum < iFleNum) ret = secondNewer;
        else if(iObdSubNum > iFleSubNum) ret = firstNewer;
        else if(iObdSubNum < iFleSubNum) ret = secondNewer;
        else ret = sameVersion;
           
        return ret;
    
	}
	
	public Integer getVehicleInfoSpecificity(String strOBD , String filePath) {

				
        String strOBDVerion = getVehicleDBFileVersion(strOBD);
		String strFilePathVersion = getVehicleDBFileVersion(filePath);
		
				
		return getVehicleVerSpecificity(strOBDVerion, strFilePathVersion);
	}

	public String getOBDSetDbVersionString() {
		String sVersionString = mObdManager.getOBDSetDbVersionString();
		// An empty string from the device is replaced with the fixed default version.
		if (sVersionString.isEmpty() == true) sVersionString = "1.3.10.00";
		return sVersionString;
	}	
	/**
     * @brief 객체 소멸 시 모니터링을 중지한다.
     * 
     * @param none<br>          
     * @return none    
     */
	@Override
	protected void finalize() throws Throwable {
		stopMonitoring();
		Log.d(TAG, "ObdMonitor - onFinalize");			
		super.finalize();
	}

	
	@Override
	public void ManagerChangeDataEvent(HashMap<ObdDataItemType, ObdDataItem> dataList) {
		if (mIObdChangeDataEvent != null) {
			// under the lock that adding and removing items take
			synchronized (mChangeDataEventList) {
				for(ObdDataItemType currentKey : mChangeDataEventList.keySet()){
				
					ObdDataItem dataItemLocal = mChangeDataEventList.get(currentKey);
					ObdDataItem dataItemManager = dataList.get(currentKey);
					// The manager's value only signals which items changed. A changed item is read
					// again through getItemData, and an item the manager did not report gets null.
					if (dataItemManager == null || dataItemManager.data == null) {
						dataItemLocal.data = null;		
					}else {
						dataItemLocal.data = getItemData(dataItemLocal);
					}		
				}

				if (mChangeDataEventList.size() > 0) {
					if (mIObdChangeDataEvent != null) {
						mIObdChangeDataEvent.onChangeData(mChangeDataEventList);							
					} 
				}
			}
		}
	}
	
    public void upDataChangeData() {
		if (mIObdChangeDataEvent != null) {
			
			synchronized (mChangeDataEventList) {
				for(ObdDataItemType currentKey : mChangeDataEventList.keySet()){
				
					ObdDataItem dataItemLocal = mChangeDataEventList.get(currentKey);
					// Unlike ManagerChangeDataEvent, this re-reads every registered item whether or
					// not it changed.
					dataItemLocal.data = getItemData(dataItemLocal);
				}

				if (mChangeDataEventList.size() > 0) {
					if (mIObdChangeDataEvent != null) {
						mIObdChangeDataEvent.onChangeData(mChangeDataEventList);							
					} 
				}
			}
			
		}
	}
}
