/*
 * Connects to the Mappy app over a chosen connector, authenticates, and exposes search, user-data,
 * route and OBD requests gated by the permission bits that authentication returns. init picks the
 * connector, registers mCallback and connects; mCallback.onConnected then calls authenticate,
 * whose reply fills mPermission and mServiceId. Each request method wraps an event in an
 * MAIPacket, attaches a reply callback where one is needed, and sends it through mConnector while
 * holding mSyncObject. Replies and unsolicited events arrive on the connector's callback thread
 * and are mostly reposted to mHandler. mCallback.onResponse dispatches unsolicited events by event
 * code to the route guide, app status and OBD listeners.
 */
package com.selbetix.mai;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selbetix.mai.connect.MAIConnectManager;
import com.selbetix.mai.connect.MAIConnector;
import com.selbetix.mai.connect.MAIConnectorCallback;
import com.selbetix.mai.connect.auth.MAIAuthUtil;
import com.selbetix.mai.core.MAIOnResultListener;
import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.app.MAIEventAppStatus;
import com.selbetix.mai.event.app.MAIEventAuth;
import com.selbetix.mai.event.obd.MAIEventOBDAlert;
import com.selbetix.mai.event.obd.MAIEventOBDInfo;
import com.selbetix.mai.event.obd.OBDInfo;
import com.selbetix.mai.event.rg.MAIEventRG;
import com.selbetix.mai.event.rg.MAIEventRGCancel;
import com.selbetix.mai.event.rg.MAIEventStartRGBroadcast;
import com.selbetix.mai.event.rg.MAIEventStopRGBroadcast;
import com.selbetix.mai.event.rp.MAIEventRP;
import com.selbetix.mai.event.rp.MAIEventRPInfo;
import com.selbetix.mai.event.search.MAIEventCategorySearch;
import com.selbetix.mai.event.search.MAIEventKeywordSearch;
import com.selbetix.mai.event.search.MAIEventSingleLineSearch;
import com.selbetix.mai.event.search.MappyPOI;
import com.selbetix.mai.event.ud.MAIEventAddFavorite;
import com.selbetix.mai.event.ud.MAIEventFavorites;
import com.selbetix.mai.event.ud.MAIEventRecentDestination;
import com.selbetix.mai.packet.MAIPacket;

import java.util.ArrayList;

public class MappyAppInterface {
	/**
	 * Accepted connectorType values for init; each selects a different connector id passed to
	 * MAIConnectManager.getConnector.
	 */
	public static final int CONNECTOR_TYPE_BLUETOOTH = 0;
	public static final int CONNECTOR_TYPE_APP2APP = 1;
	public static final int CONNECTOR_TYPE_WEAR = 2;
	
	// for auth info
	private AuthInfo mAuthInfo;

	// for auth listener
	public interface AuthResultListener {
	     void onAuthSuccess(int permission);
	     void onAuthFail(int errorCode, String errorMsg);
	}

	// for route guide listener
	public interface RouteGuideListener {
	    void onRouteGuideDataChanged(MAIEventRG event);		// RP 경로 안내에 대한 정보가 변동되었을 때 호출됨
	}
	/**
	 * onResponse tests for this subtype with instanceof, so only implementers of it get the start
	 * and end calls; plain RouteGuideListener implementers still get every data update.
	 */
	public interface RouteGuideV2Listener extends RouteGuideListener {
		void onRouteGuideStarted(boolean isSimul, String destinationName);	// RP 경로 안내가 시작되면 호출됨
		void onRouteGuideEnded();											// RP 경로 안내가 종료되면 호출됨.(목적지 도착 또는 RP 경로 안내 취소시)
	}
	
	/**
	 * The first two methods answer the status query that setAppStatusListener sends; the last two
	 * come from unsolicited status events in onResponse.
	 */
	public interface AppStatusListener {
	    void onMappyNotRunning();
	    void onMappyAlreadyRunning();
	    void onMappyStarted();
	    void onMappyFinished();
	 }
	
	// for OBD
	public interface OBDListener {
	    void onStart();
	    void onStop();
	    OBDInfo getOBDInfo();
	}

	public interface SingleLineSearchListener {
	    void onSingleLineSearchResult(boolean success, int errorCode, String errorMessage, int totalCount, ArrayList<MappyPOI> results);
	}

	public interface CategorySearchListener {
		void onCategorySearchResult(boolean success, int errorCode, String errorMessage, int totalCount, ArrayList<MappyPOI> results);
	}

	public interface FavoritesListener {
		void onFavoritesResult(boolean success, int errorCode, ArrayList<MappyPOI> results);
	}

	public interface RecentDestinationListener {
		void onRecentDestinationResult(boolean success, int errorCode, ArrayList<MappyPOI> results);
	}

	public interface AddFavoriteListener {
		void onAddFavoriteResult(boolean success, int errorCode);
	}

	public interface RequestRoutePlanListener {
		void onRoutePlanResult(boolean success, int errorCode);
	}

	public interface CancelRouteGuideListener {
		void onCancelRouteGuide(boolean success, int errorCode);
	}

	/**
	 * Filled by requestFavoriteRPInfo with the distance and time fields of an MAIEventRPInfo
	 * reply, or zeros on failure.
	 */
	public interface GetRoutePlaneSummaryListener {
		void onRoutePlaneSummaryListener(boolean success, int errorCode, int distance, int time);
	}
	
	private Context mContext;
	private MAIConnector mConnector = null;
	/**
	 * Created by init with the no-argument constructor, so it is bound to the Looper of the thread
	 * that called init, and posted listener calls run on that thread; it is null before init, and
	 * replies that need it are then dropped.
	 */
	private Handler mHandler = null;
	private RouteGuideListener mRGListener = null;
	private OBDListener mOBDListener = null;
	private AppStatusListener mAppStatusListener;
	private AuthResultListener mAuthListener = null;
	
	/**
	 * Bit mask from the auth reply: 1 route guide, 2 route plan, 4 search, 0x20 OBD, 0x40 user
	 * data. For example 0x46 allows search, route plan and favorites but makes cancelRG and
	 * sendOBDAlert return false. It stays 0 until authentication succeeds, so every gated method
	 * returns false before then.
	 */
	private int mPermission = 0;
	/**
	 * Makes onConnected authenticate once per connection; destroy clears it so a later connection
	 * authenticates again.
	 */
	private boolean mIsConnected = false;
	/**
	 * Stays -1 until an auth reply arrives; requestRP copies it into every route plan request.
	 */
	private int mServiceId = -1;
	/**
	 * Only increased, by the retry path in authenticate, so the retries it allows are counted over
	 * the lifetime of this object.
	 */
	private int mAuthRetryCount = 0;
	
	/**
	 * Lock held around connector creation, teardown and most sends, so destroy cannot null
	 * mConnector between a null check and the send inside these blocks.
	 */
	private Object mSyncObject = new Object();

	/**
	 * Whether a guidance session is in progress, inferred from remaining distance in route guide
	 * events; it is read and written only inside runnables posted to mHandler.
	 */
	private boolean mIsRGStarted = false;
	
	public boolean init(Context context, int connectorType) {
		return init(context, connectorType, null, null);
	}

	public boolean init(Context context, int connectorType, String packageName) {
		return init(context, connectorType, packageName, null);
	}

	/**
	 * Returns false for APP2APP without auth info; otherwise it returns whatever the connector's
	 * connect reports. mHandler and mAuthInfo are already replaced before that early return, but
	 * no new connector is made.
	 */
	public boolean init(Context context, int connectorType, String packageName, AuthInfo authInfo) {
		synchronized(mSyncObject) {
			mHandler = new Handler();
			mAuthInfo = authInfo;
			
			switch(connectorType) {
			case CONNECTOR_TYPE_BLUETOOTH:
				mConnector = MAIConnectManager.getConnector(context, 1010);
				break;
				
			case CONNECTOR_TYPE_APP2APP:
				if (authInfo == null) {
					return false;
				}
				mConnector = MAIConnectManager.getConnector(context, 1013);
				break;

			case CONNECTOR_TYPE_WEAR:
				mConnector = MAIConnectManager.getConnector(context, 1014);
				break;

			}
	
			// The callback and mContext are set before connect because a connection reported from
			// it triggers authenticate, which reads mContext to get the package name.
			mConnector.setCallback(mCallback);
			mContext = context;
			return mConnector.connect(packageName);
		}
	}

	/**
	 * mPermission is left as it was, but every gated method also needs a non-null connected
	 * connector, so they all return false after this.
	 */
	public void destroy() {
		synchronized(mSyncObject) {
			mIsConnected = false;
			
			if (mConnector != null) {
				mConnector.disconnect();
			}
			mConnector = null;
		}
	}
	
	public void setRouteGuideListener(RouteGuideListener listener) {
		mRGListener = listener;
	}
	
	public void setAuthResultListener(AuthResultListener listener) {
		mAuthListener = listener;
	}
	
	public void setOBDListener(OBDListener listener) {
		mOBDListener = listener;
	}
	
	/**
	 * A non-null listener also triggers a status query; a reply with status 2 calls
	 * onMappyAlreadyRunning, 0 calls onMappyNotRunning, and any other status calls nothing. The
	 * query is not sent if init has not created a connector yet.
	 */
	public void setAppStatusListener(AppStatusListener listener) {
		mAppStatusListener = listener;
		
		if (mAppStatusListener != null) {
			MAIEventAppStatus event = new MAIEventAppStatus(1000);
			
			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallback(new MAIOnResultListener() {
				@Override
				public void onResult(final MAIEventBase event) {
					// The listener field is read when the reply arrives, so clearing it with null
					// before then discards the reply.
					if (mHandler != null && mAppStatusListener != null && event.resultCode == MAIEventBase.RESULT_OK) {
						mHandler.post(new Runnable() {
		
							@Override
							public void run() {
								MAIEventAppStatus status = (MAIEventAppStatus)event;
								
								// 2: already running, 0: not running
								if (status.status == 2) {
									mAppStatusListener.onMappyAlreadyRunning();
								} else if (status.status == 0) {
									mAppStatusListener.onMappyNotRunning();
								}
							}
						});
					}
				}
			});
			byte[] data = packet.getData();
			if (mConnector != null) {
				mConnector.request(data);
			}
		}
	}
	
	/**
	 * Sends a notify-type packet with no reply callback; route guide events that arrive afterwards
	 * are handled in onResponse and reach mRGListener only while permission bit 1 is set.
	 */
	public void bindRouteGuide() {
		MAIEventStartRGBroadcast event = new MAIEventStartRGBroadcast(1000);
		byte[] data = new MAIPacket(event, MAIPacket.TYPE_NOTIFY).getData();
		if (mConnector != null) {
			mConnector.request(data);
		}
	}
	
	public void unbindRouteGuide() {
		MAIEventStopRGBroadcast event = new MAIEventStopRGBroadcast(1000);
		byte[] data = new MAIPacket(event, MAIPacket.TYPE_NOTIFY).getData();
		if (mConnector != null) {
			mConnector.request(data);
		}
	}
	
	/**
	 * Sends the auth request and, on reply, stores permission and service id on the connector's
	 * thread before posting the result. If the reply is RESULT_RETRY with permission 0, it sends
	 * again. Example: three RESULT_RETRY replies in a row lead to two more sends (count 1, then
	 * 2), and the third reply calls onAuthFail. The retry happens only inside the posted runnable,
	 * so with no mHandler or mAuthListener a RESULT_RETRY reply is not retried.
	 */
	private void authenticate() {
		final String packageName = MAIAuthUtil.getPackageName(mContext);
		
		Log.d("ConnectorMAI", packageName);
		
		MAIEventAuth event = new MAIEventAuth(1000);
		event.packageName = packageName;
		// For connectors initialised without auth info, these event fields keep their defaults and
		// only the package name identifies the caller.
		if (mAuthInfo != null) {
			event.authKey = mAuthInfo.AuthKey;
			event.serviceLaunchAction = mAuthInfo.ServiceLaunchAction;
			event.deviceModelName = mAuthInfo.DeviceModelName;
			event.deviceSerial = mAuthInfo.DeviceSerial;
			event.deviceUserKey = mAuthInfo.DeviceUserKey;
		}

		MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
		packet.setCallback(new MAIOnResultListener() {
			@Override
			public void onResult(final MAIEventBase event) {
				// 9000: auth result event
				if (event.getEventCode() == MAIEventAuth.EVENT_CODE) {
					MAIEventAuth eventIn = (MAIEventAuth)event;
					mPermission = eventIn.permission;
					mServiceId = eventIn.serviceId;
				} else {
					// Any reply that is not an auth event, such as an error reply, clears
					// permissions, so all gated methods refuse until a later auth succeeds.
					mPermission = 0;
				}
				
				Log.d("ConnectorMAI", "auth result " +  event.resultCode + " permission " + mPermission);
				
				if (mHandler != null && mAuthListener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// mPermission is read when the runnable runs, not when the reply
							// arrived, so a later reply that lands first decides the outcome.
							if (mPermission == 0) {
								// retry up to two times on result code 1001
								if (event.resultCode == MAIEventBase.RESULT_RETRY && mAuthRetryCount < 2) {
									mAuthRetryCount++;
									authenticate();
									return;
								}
								
								mAuthListener.onAuthFail(0, "no permissions");
							} else {
								mAuthListener.onAuthSuccess(mPermission);
							}
						}
					});
				}
			}
		});

		synchronized(mSyncObject) {
			if (mConnector != null) {
				mConnector.request(packet.getData());
			}
		}
	}

	/**
	 * Sent with send and no callback, so no result comes back through this class; true only means
	 * the permission and connection checks passed.
	 */
	public boolean search(String keyword) {
		// permission bit 4: search, connect state 3: connected
		if ((mPermission & 4) == 4 &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventKeywordSearch event = new MAIEventKeywordSearch(1000);
			event.keyword = keyword;
				
			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
	
			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.send(packet.getData());
				}
			}
			
			return true;
		} else {
			return false;
		}
	}

	/**
	 * pageNumber is 1-based for callers and shifted to 0-based on the wire, so page 1 is sent as
	 * 0. Failure is reported at three levels: a reply of another event type gives resultCode and
	 * resultMsg; a non-OK header result gives resultCode and resultErrorMessage; a non-OK body or
	 * null list gives bodyResultCode. The first two failure calls run directly on the thread
	 * delivering the reply, not through mHandler.
	 */
	public boolean singleLineSearch(String keyword, int sort, double currentLon, double currentLat, int pageNumber, int countPerpage, final SingleLineSearchListener singleLineSearchListener) {
		if ((mPermission & 4) == 4 &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventSingleLineSearch event = new MAIEventSingleLineSearch(1000);
			event.keyword = keyword;
			event.sortOrder = sort;
			event.currentLon = currentLon;
			event.currentLat = currentLat;
			event.pageNumber = pageNumber - 1;
			event.countPerPage = countPerpage;

			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallbackWithTime(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if(event instanceof MAIEventSingleLineSearch) {
						final MAIEventSingleLineSearch singleLineSearchEvent = ((MAIEventSingleLineSearch)event);
						// If mHandler is null while the header result is OK, control falls to the
						// else branch, and the listener gets success false with errorCode
						// RESULT_OK.
						if (mHandler != null && singleLineSearchListener!= null && event.resultCode == MAIEventBase.RESULT_OK) {
							mHandler.post(new Runnable () {
								@Override
								public void run() {
									if (singleLineSearchEvent.resultList != null && singleLineSearchEvent.bodyResultCode == MAIEventBase.RESULT_OK) {
										// Each result is rebuilt as a new MappyPOI from its seven
										// fields before it is handed to the listener, so the
										// listener gets a list built for it rather than the
										// event's own list.
										ArrayList<MappyPOI> arrItem = new ArrayList<MappyPOI>();
										for (MappyPOI poi : singleLineSearchEvent.resultList) {
											arrItem.add(new MappyPOI(poi.poiName, poi.address, poi.poiId, poi.centerLon, poi.centerLat, poi.guideLon, poi.guideLat));
										}
										singleLineSearchListener.onSingleLineSearchResult(true, MAIEventBase.RESULT_OK, null, singleLineSearchEvent.totalCount, arrItem);
									} else {
										singleLineSearchListener.onSingleLineSearchResult(false, singleLineSearchEvent.bodyResultCode, singleLineSearchEvent.resultErrorMessage, 0, null);
									}
								}
							});
						} else if (singleLineSearchListener != null) {
							singleLineSearchListener.onSingleLineSearchResult(false, singleLineSearchEvent.resultCode, singleLineSearchEvent.resultErrorMessage, 0, null);
						}
					} else if (singleLineSearchListener != null) {
						singleLineSearchListener.onSingleLineSearchResult(false, event.resultCode, event.resultMsg, 0, null);
					}
				}
			}, 30000);

			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.request(packet.getData());
				}
			}

			return true;
		}else {
			return false;
		}
	}

	/**
	 * Same request and three-level reply handling as singleLineSearch, with a search around a
	 * datum point inside a radius and the same shift from 1-based to 0-based page numbers.
	 */
	public boolean categorySearch(int radius, double datumPointLon, double datumPointLat, int catetoryId, int pageNumber, int countPerpage, final CategorySearchListener categorySearchListener) {
		if ((mPermission & 4) == 4 &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventCategorySearch event = new MAIEventCategorySearch(1000);
			event.radius = radius;
			event.catetoryId = catetoryId;
			event.datumPointLat = datumPointLat;
			event.datumPointLon = datumPointLon;
			event.pageNumber = pageNumber - 1;
			event.countPerPage = countPerpage;

			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallbackWithTime(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if(event instanceof MAIEventCategorySearch) {
						final MAIEventCategorySearch categorySearchEvent = ((MAIEventCategorySearch)event);
						if (mHandler != null && categorySearchListener!= null && event.resultCode == MAIEventBase.RESULT_OK) {
							mHandler.post(new Runnable () {
								@Override
								public void run() {
									if (categorySearchEvent.resultList != null && categorySearchEvent.bodyResultCode == MAIEventBase.RESULT_OK) {
										ArrayList<MappyPOI> arrItem = new ArrayList<MappyPOI> ();
										for (MappyPOI poi : categorySearchEvent.resultList) {
											arrItem.add(new MappyPOI(poi.poiName, poi.address, poi.poiId, poi.centerLon, poi.centerLat, poi.guideLon, poi.guideLat));
										}
										categorySearchListener.onCategorySearchResult(true, MAIEventBase.RESULT_OK, null, categorySearchEvent.totalCount, arrItem);
									} else {
										categorySearchListener.onCategorySearchResult(false, categorySearchEvent.bodyResultCode, categorySearchEvent.resultErrorMessage, 0, null);
									}
								}
							});
						} else if (categorySearchListener != null) {
							categorySearchListener.onCategorySearchResult(false, categorySearchEvent.resultCode, categorySearchEvent.resultErrorMessage, 0, null);
						}
					} else if (categorySearchListener != null) {
						categorySearchListener.onCategorySearchResult(false, event.resultCode, event.resultMsg, 0, null);
					}
				}
			}, 30000);

			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.request(packet.getData());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs permission bit 0x40; the reply is handled in three levels like the searches but
	 * carries no error message or total count, and uses setCallback instead of
	 * setCallbackWithTime.
	 */
	public boolean requestFavorites(final FavoritesListener favoritesListener){
		// permission bit 0x40: user data
		if(((mPermission & 0x40) == 64) &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventFavorites event = new MAIEventFavorites(1000);

			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallback(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if(event instanceof MAIEventFavorites){
						final MAIEventFavorites favoritesEvent = ((MAIEventFavorites)event);
						if(mHandler != null && favoritesListener != null && event.resultCode == MAIEventBase.RESULT_OK){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(favoritesEvent.resultList != null && favoritesEvent.bodyResultCode == MAIEventBase.RESULT_OK) {
										ArrayList<MappyPOI> arrItem = new ArrayList<MappyPOI>();
										for (MappyPOI poi : favoritesEvent.resultList) {
											arrItem.add(new MappyPOI(poi.poiName, poi.address, poi.poiId, poi.centerLon, poi.centerLat, poi.guideLon, poi.guideLat));
										}
										favoritesListener.onFavoritesResult(true, MAIEventBase.RESULT_OK, arrItem);
									} else {
										favoritesListener.onFavoritesResult(false, favoritesEvent.bodyResultCode, null);
									}
								}
							});
						} else if (favoritesListener != null) {
							favoritesListener.onFavoritesResult(false, favoritesEvent.resultCode, null);
						}
					}else if (favoritesListener != null) {
						favoritesListener.onFavoritesResult(false, event.resultCode, null);
					}
				}
			});
			synchronized (mSyncObject){
				if (mConnector != null){
					mConnector.request(packet.getData());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same shape as requestFavorites, checking that the reply is an MAIEventRecentDestination
	 * before reading its list.
	 */
	public boolean requestRecentDestination(final RecentDestinationListener recentDestinationListener){
		if(((mPermission & 0x40) == 64) &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventRecentDestination event = new MAIEventRecentDestination(1000);

			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallback(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if(event instanceof MAIEventRecentDestination){
						final MAIEventRecentDestination recentDestinationEvent = ((MAIEventRecentDestination)event);
						if(mHandler != null && recentDestinationListener != null && event.resultCode == MAIEventBase.RESULT_OK){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(recentDestinationEvent.resultList != null && recentDestinationEvent.bodyResultCode == MAIEventBase.RESULT_OK) {
										ArrayList<MappyPOI> arrItem = new ArrayList<MappyPOI>();
										for (MappyPOI poi : recentDestinationEvent.resultList) {
											arrItem.add(new MappyPOI(poi.poiName, poi.address, poi.poiId, poi.centerLon, poi.centerLat, poi.guideLon, poi.guideLat));
										}
										recentDestinationListener.onRecentDestinationResult(true, MAIEventBase.RESULT_OK, arrItem);
									} else {
										recentDestinationListener.onRecentDestinationResult(false, recentDestinationEvent.bodyResultCode, null);
									}
								}
							});
						} else if (recentDestinationListener != null) {
							recentDestinationListener.onRecentDestinationResult(false, recentDestinationEvent.resultCode, null);
						}
					}else if (recentDestinationListener != null) {
						recentDestinationListener.onRecentDestinationResult(false, event.resultCode, null);
					}
				}
			});

			synchronized (mSyncObject){
				if (mConnector != null){
					mConnector.request(packet.getData());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A null item returns false only after the permission and connection checks pass. The item is
	 * sent as given. With a null listener the request is still sent and its result is discarded.
	 */
	public boolean addFavorite(MappyPOI item, int favoriteType, AddFavoriteListener addFavoriteListener){
		if(((mPermission & 0x40) == 64) &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			if(item == null){
				return false;
			}
			MAIEventAddFavorite event = new MAIEventAddFavorite(1000);
			event.item = item;
			event.favoriteType = favoriteType;

			final AddFavoriteListener listener = addFavoriteListener;
			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallback(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if(event instanceof MAIEventAddFavorite){
						final MAIEventAddFavorite addFavoriteEvent = ((MAIEventAddFavorite)event);
						if(mHandler != null && listener != null && event.resultCode == MAIEventBase.RESULT_OK){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Only the body result code decides success here; there is no
									// result list to check.
									if(addFavoriteEvent.bodyResultCode == MAIEventBase.RESULT_OK) {
										listener.onAddFavoriteResult(true, MAIEventBase.RESULT_OK);
									} else {
										listener.onAddFavoriteResult(false, addFavoriteEvent.bodyResultCode);
									}
								}
							});
						} else if (listener != null) {
							listener.onAddFavoriteResult(false, addFavoriteEvent.resultCode);
						}
					}else if (listener != null) {
						listener.onAddFavoriteResult(false, event.resultCode);
					}
				}
			});
			synchronized (mSyncObject){
				if (mConnector != null){
					mConnector.request(packet.getData());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Gated only on bit 0x20 and a non-null info; connection state is not checked, and true is
	 * returned even if no connector exists to send through.
	 */
	public boolean syncOBD(OBDInfo info) {
		// permission bit 0x20: OBD
		if ((mPermission & 0x20) == 32 && info != null) {
			MAIEventOBDInfo event = new MAIEventOBDInfo(1000);
			event.obdInfo = info;
			
			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_NOTIFY);
			
			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.send(packet.getData());
				}
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sends the service id from authentication along with the target coordinates. Success is
	 * judged by the header resultCode alone, and the reply is dropped if mHandler or the listener
	 * is null.
	 */
	public boolean requestRP(double longitude, double latitude, final RequestRoutePlanListener rpListener) {
		// permission bit 2: route plan
		if ((mPermission & 2) == 2 &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventRP event = new MAIEventRP(1000);
			event.longitude = longitude;
			event.latitude = latitude;
			event.serviceId = mServiceId;

			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallback(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if (mHandler != null && rpListener != null) {
						final MAIEventBase finalEvent = event;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								rpListener.onRoutePlanResult(finalEvent.resultCode == MAIEventBase.RESULT_OK,
										finalEvent.resultCode);
							}
						});
					}
				}
			});
			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.request(packet.getData());
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike requestRP, success here is judged by bodyResultCode alone and the header resultCode
	 * is not consulted.
	 */
	public boolean cancelRG(final CancelRouteGuideListener cancelRouteGuideListener) {
		// permission bit 1: route guide
		if ((mPermission & 1) == 1 &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventRGCancel event = new MAIEventRGCancel(1000);
			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_REQUEST);
			packet.setCallback(new MAIOnResultListener() {
				@Override
				public void onResult(MAIEventBase event) {
					if (mHandler != null && cancelRouteGuideListener != null) {
						final MAIEventBase finalEvent = event;
						mHandler.post(new Runnable () {
							@Override
							public void run() {
								if (finalEvent.bodyResultCode == MAIEventBase.RESULT_OK) {
									cancelRouteGuideListener.onCancelRouteGuide(true, MAIEventBase.RESULT_OK);
								}else {
									cancelRouteGuideListener.onCancelRouteGuide(false, finalEvent.bodyResultCode);
								}
							}
						});
					}
				}
			});
			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.request(packet.getData());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs both bit 0x20 and a connected connector; sent as a notify packet with no reply.
	 */
	public boolean sendOBDAlert(int errCode, String errMsg) {
		if ((mPermission & 0x20) == 32 &&
				mConnector != null && mConnector.getConnectState() == MAIConnector.STATE_CONNECTED) {
			MAIEventOBDAlert event = new MAIEventOBDAlert(1000);
			event.errCode = errCode;
			event.errMsg = errMsg;

			MAIPacket packet = new MAIPacket(event, MAIPacket.TYPE_NOTIFY);
			synchronized(mSyncObject) {
				if (mConnector != null) {
					mConnector.send(packet.getData());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Has no permission or connection check and returns nothing. Only replies carrying the route
	 * plan info event code reach the listener; others are dropped without a call. On success it
	 * passes bodyResultCode as errorCode together with distance and time; otherwise it passes
	 * resultCode with zeros.
	 */
	public void requestFavoriteRPInfo(int favoriteType, final GetRoutePlaneSummaryListener listener) {
		MAIEventRPInfo eventRPInfo = new MAIEventRPInfo(1000);
		eventRPInfo.favoriteType = favoriteType;
		MAIPacket packet = new MAIPacket(eventRPInfo, MAIPacket.TYPE_REQUEST);
		packet.setCallback(new MAIOnResultListener() {
			@Override
			public void onResult(final MAIEventBase maiEventBase) {
				// 1005: route plan info event
				if (mHandler != null && listener != null && maiEventBase.getEventCode() == MAIEventRPInfo.EVENT_CODE) {
					mHandler.post(new Runnable () {
						@Override
						public void run() {
							if (maiEventBase.resultCode == MAIEventBase.RESULT_OK && maiEventBase instanceof MAIEventRPInfo) {
								MAIEventRPInfo eventRPInfo = (MAIEventRPInfo) maiEventBase;
								listener.onRoutePlaneSummaryListener(true, maiEventBase.bodyResultCode, eventRPInfo.distance, eventRPInfo.time);
							} else {
								listener.onRoutePlaneSummaryListener(false, maiEventBase.resultCode, 0, 0);
							}
						}
					});
				}
			}
		});
		synchronized (mSyncObject) {
			if (mConnector != null) {
				mConnector.request(packet.getData());
			}
		}
	}

	/**
	 * Returns true without consulting the connector or the app's status.
	 */
	public boolean isRunning() {
		return true;
	}

	/**
	 * Receives connection state and incoming events from the connector; the connect, send and
	 * request failure callbacks do nothing, so no listener hears of those failures.
	 */
	private MAIConnectorCallback mCallback = new MAIConnectorCallback() {

		@Override
		public void onConnected() {
			// A repeated connected report while mIsConnected is set does not authenticate again;
			// only destroy resets the flag.
			if (mIsConnected) {
				return;
			}
			mIsConnected = true;
			
			authenticate();
		}
		
		@Override
	    public void onConnectFailed(int errorCode) {
		}
		
		@Override
		public void onSendFailed(int errorCode) {
		}
		
		@Override
	    public void onRequestFailed(int errorCode) {
		}
	
		// Dispatches events the peer sends on its own by event code; codes without a case are
		// ignored, and each handled case hands its work to mHandler.
		@Override
	    public void onResponse(MAIEventBase event) {
			switch (event.getEventCode()) {
			case MAIEventRG.EVENT_CODE:
				// Mappy 경로 안내 데이터 처리 부분
				if ((mPermission & 1) == 1 &&
						mHandler != null && mRGListener != null) {
					final MAIEventBase final_event = event;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							MAIEventRG rg = (MAIEventRG) final_event;
							if(!mIsRGStarted){
								if(rg.basicInfo.remainDist > 0) {
									mIsRGStarted = true;
									if(mRGListener instanceof RouteGuideV2Listener) {
										((RouteGuideV2Listener)mRGListener).onRouteGuideStarted(rg.basicInfo.isSimul, rg.routeInfo.goalName);
									}
								}
							} else {
								if (rg.basicInfo.remainDist == 0) {
									mIsRGStarted = false;
									if(mRGListener instanceof RouteGuideV2Listener) {
										((RouteGuideV2Listener) mRGListener).onRouteGuideEnded();
									}
								}
							}
							mRGListener.onRouteGuideDataChanged((MAIEventRG)final_event);
						}
					});
				}
				break;

			case MAIEventAppStatus.EVENT_CODE:
				// app status notification
				if (mHandler != null && mAppStatusListener != null && event.resultCode == MAIEventBase.RESULT_OK) {
					final MAIEventBase final_event = event;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							MAIEventAppStatus status = (MAIEventAppStatus)final_event;
							// 1: started, 3: finished
							if (status.status == 1) {
								mAppStatusListener.onMappyStarted();
							} else if (status.status == 3) {
								mAppStatusListener.onMappyFinished();
							}
						}
					});
				}
				break;
				
			// Events 10003 and 10002 call onStop and onStart; unlike the OBD info case, they do
			// not check permission bit 0x20.
			case 10003:
				if (mHandler != null && mOBDListener != null && event.resultCode == MAIEventBase.RESULT_OK) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mOBDListener.onStop();
						}
					});
				}
				break;
				
			case 10002:
				if (mHandler != null && mOBDListener != null && event.resultCode == MAIEventBase.RESULT_OK) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mOBDListener.onStart();
						}
					});
				}
				break;
				
			case MAIEventOBDInfo.EVENT_CODE:
				// OBD info requested by Mappy; answered with a response packet
				if ((mPermission & 0x20) == 32 &&
						mHandler != null && mOBDListener != null && 
						event.resultCode == MAIEventBase.RESULT_OK && event.getPacketType() == MAIPacket.TYPE_REQUEST) {
					final MAIEventBase final_event = event;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The incoming request event is reused: its obdInfo is replaced by the
							// listener's data and it is sent back as a response packet, so the
							// reply carries the request's own event fields.
							MAIEventOBDInfo event = (MAIEventOBDInfo)final_event;
							event.obdInfo = mOBDListener.getOBDInfo();
							byte[] data = new MAIPacket(event, MAIPacket.TYPE_RESPONSE).getData();
							if (mConnector != null) {
								mConnector.request(data);
							}
						}
					});
				}
				break;
			}
	    }

		@Override
		public void onDebugMessage(String message) {
		}
	};
}
