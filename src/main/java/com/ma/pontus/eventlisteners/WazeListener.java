/*
 * Receives navigation events from the Waze integration, turns each value into a HUD command byte
 * array through the matching supporter class, and queues it with BleWritingSupporter. The
 * next-turn, distance, arrival-time and ETA-distance commands are also cached in fields, so a
 * Timer can queue them again every period while sending is allowed and WazeManager reports Waze
 * mode and navigating. A connection event sets Waze mode, then starts the resend timer or clears
 * the cache, and finally reports the mode. The static mCanSendToHud flag gates the per-event
 * writes and the timer, but not sendLastCommands, the GPS request on connection, or the mode and
 * route-status writes.
 */
package com.ma.pontus.eventlisteners;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeDirectionSideSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeDistanceSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeETADistanceSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeEstimateTimeSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeModeSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeNextTurnSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeRouteStatus;
import com.soltavel.hud.gps.GpsMonitor;
import com.soltavel.hud.waze.Geometry;
import com.soltavel.hud.waze.OnWazeListener;
import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WazeListener implements OnWazeListener {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Period in milliseconds passed by processConnectionOn; it is used as both first delay and
	 * interval, so commands are queued again 3 s after connecting and every 3 s after that.
	 */
	private static final int TIME_TO_RESEND_COMMANDS = 3000;
	private Timer mTimerToSendCommands = null;
	/**
	 * Cached commands are stored before the send gate is checked, so values that arrive while
	 * sending is blocked can still go out later through the timer or sendLastCommands;
	 * processConnectionOff clears all four.
	 */
	private byte[] mNextTurnInstructionCommand = null;
	private byte[] mDistanceForNextTurnCommand = null;
	private byte[] mEstimateArrivalTimeCommand = null;
	private byte[] mEtaDistanceCommand = null;

	private static WazeListener mInstance;
	/**
	 * Static although there is a single instance; BleListScanPresenter sets it to false before
	 * switching devices, which silences the event writes and the timer.
	 */
	private static boolean mCanSendToHud = false;
	static {
		mInstance = new WazeListener();
	}
	public static WazeListener getInstance() { return mInstance; }
	public void allowSendingToHud(boolean allow) {
		mCanSendToHud = allow;
	}
	
	private WazeListener() {}

	/**
	 * A second start while a timer exists is ignored, so at most one timer runs and the first
	 * delay keeps its rate.
	 */
	public void startTimerToSendCommands(int delayTime) {
		if (mTimerToSendCommands != null) {
			Log.d(TAG, "startTimerToSendCommands(): mTimerToSendCommands != null");
			return;
		}
		mTimerToSendCommands = new Timer();
		mTimerToSendCommands.schedule(newTaskToSendCommand(), delayTime, delayTime);
	}
	/**
	 * The field is nulled after cancel because a cancelled java.util.Timer cannot schedule again;
	 * the next start then builds a new one.
	 */
	public void stopTimerToSendCOmmand() {
		if (mTimerToSendCommands == null) {
			Log.d(TAG, "stopTimerToSendCOmmand(): mTimerToSendCommands == null");
			return;
		}
		mTimerToSendCommands.cancel();
		mTimerToSendCommands = null;
	}
	/**
	 * Runs on the Timer's own thread, checks the three conditions there, and posts each write to
	 * the main handler.
	 */
	private TimerTask newTaskToSendCommand() { return new TimerTask() {
		@Override
		public void run() {
			if (!mCanSendToHud) return;
			if (!WazeManager.getInstance().isInWazeMode()) return;
			if (!WazeManager.getInstance().isIsNavigating()) return;
			
			if (mNextTurnInstructionCommand != null) {
				// The field is read again inside the posted Runnable because processConnectionOff
				// may null it between post and run; whatever command is cached at run time is the
				// one queued.
				MainActivity.sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mNextTurnInstructionCommand != null) {
							BleWritingSupporter.getInstance().addByteArrayToWrite(mNextTurnInstructionCommand);
						}
					}
				});
			}
			if (mDistanceForNextTurnCommand != null) {
				MainActivity.sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDistanceForNextTurnCommand != null) {
							BleWritingSupporter.getInstance().addByteArrayToWrite(mDistanceForNextTurnCommand);
						}
					}
				});
			}
			if (mEstimateArrivalTimeCommand != null) {
				MainActivity.sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mEstimateArrivalTimeCommand != null) {
							BleWritingSupporter.getInstance().addByteArrayToWrite(mEstimateArrivalTimeCommand);
						}
					}
				});
			}
			if (mEtaDistanceCommand != null) {
				MainActivity.sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mEtaDistanceCommand != null) {
							BleWritingSupporter.getInstance().addByteArrayToWrite(mEtaDistanceCommand);
						}
					}
				});
			}
		}
	};
	}
	/**
	 * Checks neither the send flag nor Waze state; it queues every non-null cached command in
	 * fixed order: turn, distance, arrival time, ETA distance.
	 */
	public void sendLastCommands() {
		if (mNextTurnInstructionCommand != null) {
			BleWritingSupporter.getInstance().addByteArrayToWrite(mNextTurnInstructionCommand);
		}
		if (mDistanceForNextTurnCommand != null) {
			BleWritingSupporter.getInstance().addByteArrayToWrite(mDistanceForNextTurnCommand);
		}
		if (mEstimateArrivalTimeCommand != null) {
			BleWritingSupporter.getInstance().addByteArrayToWrite(mEstimateArrivalTimeCommand);
		}
		if (mEtaDistanceCommand != null) {
			BleWritingSupporter.getInstance().addByteArrayToWrite(mEtaDistanceCommand);
		}
	}
	
	

	@Override
	public void onConnectionStatus(boolean connected) {
		Log.d(TAG, "onConnectionStatus(): " + connected);
		// Waze mode is set first and reported last, after the resend timer is started or the cache
		// cleared.
		WazeManager.getInstance().setInWazeMode(connected);
		
		if (connected) {
			processConnectionOn();
		} else {
			processConnectionOff();
		}
		
		sendWazeModeToHud();
	}
	
	/**
	 * Reset on each connection so the first navigation-status change afterwards keeps the last
	 * destination coordinates; every later change deletes them.
	 */
	private boolean mFirstRouteCancelAfterConnection = true;
	private void processConnectionOn() {
		mFirstRouteCancelAfterConnection = true;
		// On a repeated connection the existing timer stays in place, since
		// startTimerToSendCommands returns early.
		startTimerToSendCommands(TIME_TO_RESEND_COMMANDS);
		
		// Only the fixed and non-fixed GPS states send a request; any other status sends nothing.
		if (GpsMonitor.getInstance(MainActivity.sContext).getFixStatus() == GpsMonitor.GPS_FIX_STATUS_FIXED) {
			BleWritingSupporter.getInstance().addByteArrayToWrite(HudConstants.REQUEST_GPS_FIXED);
		} else if (GpsMonitor.getInstance(MainActivity.sContext).getFixStatus() == GpsMonitor.GPS_FIX_STATUS_NONFIXED) {
			BleWritingSupporter.getInstance().addByteArrayToWrite(HudConstants.REQUEST_GPS_NONFIXED);
		}
	}
	private void processConnectionOff() {
		// With every field null the timer task posts nothing until new Waze values arrive.
		mNextTurnInstructionCommand = null;
		mDistanceForNextTurnCommand = null;
		mEstimateArrivalTimeCommand = null;
		mEtaDistanceCommand = null;
	}

	@Override
	public void onEstimateTimeReceived(int time) {
		Log.d(TAG, "onEstimateTimeReceived(): " + time);
		byte[] bytes =  WazeEstimateTimeSupporter.getEstimateTimeBytes(time);
		mEstimateArrivalTimeCommand = bytes;
		
		if (!mCanSendToHud) return;
		BleWritingSupporter.getInstance().addByteArrayToWrite(bytes);
	}

	
	
	/* 
	 * get Instruction command 
	 */
	static byte[] tempNextTurnBytes = null;
	@Override
	public void onInstructionReceived(int instruction) {
		Log.d(TAG, "onInstructionReceived(): " + instruction);
		
		// false marks a regular instruction, while onExitInstructionReceived passes true; a null
		// result still overwrites the cache, so the timer stops resending the previous turn.
		byte[] bytes =  WazeNextTurnSupporter.getNextTurnBytes(instruction, false);
		
		mNextTurnInstructionCommand = bytes;
		if (!mCanSendToHud) return;
		if (bytes == null) return;
		
		BleWritingSupporter.getInstance().addByteArrayToWrite(bytes);
	}

	@Override
	public void onExitInstructionReceived(int exitInstruction) {
		Log.d(TAG, "onExitInstructionReceived(): " + exitInstruction);

		byte[] bytes = WazeNextTurnSupporter.getNextTurnBytes(exitInstruction, true);
		mNextTurnInstructionCommand = bytes;

		if (!mCanSendToHud) return;
		if (bytes == null) return;

		BleWritingSupporter.getInstance().addByteArrayToWrite(bytes);
	}

	
	/* 
	 * get Distance command  
	 */
	static byte[] tempDistanceBytes = null;
	@Override
	public void onDistanceReceived(int distance) {
		Log.d(TAG, "onDistanceReceived(): " + distance);
		
		byte[] bytes =  WazeDistanceSupporter.getDistanceBytes(distance);
		
		mDistanceForNextTurnCommand = bytes;
		if (!mCanSendToHud) return;
		if (bytes == null) return;
		
		Log.d(TAG, "onDistanceReceived(): send");
		BleWritingSupporter.getInstance().addByteArrayToWrite(bytes);
	}

	
	/* 
	 * get Direction Side command  
	 */
	@Override
	public void onDirectionSide(int side) {
		Log.d(TAG, "onDirectionSide(): " + side);
		
		// Direction side is never cached, so it is sent only at the moment it arrives and the
		// timer never repeats it.
		byte[] bytes =  WazeDirectionSideSupporter.getDirectionSideBytes(side);
		if (!mCanSendToHud) return;
		if (bytes == null) return;
		
		Log.d(TAG, "onDirectionSide(): send");
		BleWritingSupporter.getInstance().addByteArrayToWrite(bytes);
	}

	
	/* 
	 * get ETA distance command  
	 */
	@Override
	public void onEtaDistanceReceived(int eta) {
		Log.d(TAG, "onEtaDistanceReceived(): " + eta);
		
		byte[] bytes =  WazeETADistanceSupporter.getETADistanceBytes(eta);
		
		mEtaDistanceCommand = bytes;
		if (!mCanSendToHud) return;
		if (bytes == null) return;
		
		Log.d(TAG, "onEtaDistanceReceived(): send");
		BleWritingSupporter.getInstance().addByteArrayToWrite(bytes);
	}

	
	/* 
	 * Waze Navigation Status
	 */
	@Override
	public void onNavigationStatusChanged() {
		boolean isNavigating = WazeManager.getInstance().isIsNavigating();
		Log.d(TAG, "onNavigationStatusChanged(): " + isNavigating);
		// Written straight to BleCenter instead of the BleWritingSupporter queue, and without
		// checking mCanSendToHud.
		sendNavigationStatusToHud();
		if (mFirstRouteCancelAfterConnection) {
			mFirstRouteCancelAfterConnection = false;
		} else {
			Geometry.getInstance().deleteLastDestCoordinates();
		}
	}
	
	private void sendNavigationStatusToHud() {
		byte[] bytes =  WazeRouteStatus.getWazeRouteStatusBytes();
		if (bytes != null) {
			Log.d(TAG, "sendNavigationStatusToHud(): send");
			BleCenter.getInstance().write(bytes);
		}
	}
	
	
	/*
	 * waze mode
	 */
	private void sendWazeModeToHud() {
		byte[] wazeModeStatusBytes = WazeModeSupporter.getWazeModeStatusBytes();
		if (wazeModeStatusBytes != null) {
			Log.d(TAG, "sendWazeModeToHud(): send");
			BleCenter.getInstance().write(wazeModeStatusBytes);
		}
	}
	
	@Override
	public void onRoute(String dataText) {
		// The raw route text is parsed by Geometry, which also keeps the destination coordinates
		// deleted in onNavigationStatusChanged.
		Geometry.getInstance().readGeometry(dataText);
	}
}
