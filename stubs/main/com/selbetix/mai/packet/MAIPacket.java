/*
 * Stand-in for the MAI SDK's MAIPacket (the SDK is not served by any registry).
 */
package com.selbetix.mai.packet;

import com.selbetix.mai.core.MAIOnResultListener;
import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.app.MAIEventAppStatus;
import com.selbetix.mai.event.app.MAIEventAuth;
import com.selbetix.mai.event.obd.MAIEventOBDAlert;
import com.selbetix.mai.event.obd.MAIEventOBDInfo;
import com.selbetix.mai.event.rg.MAIEventRG;
import com.selbetix.mai.event.rg.MAIEventRGCancel;
import com.selbetix.mai.event.rg.MAIEventStartRGBroadcast;
import com.selbetix.mai.event.rg.MAIEventStopRGBroadcast;
import com.selbetix.mai.event.rp.MAIEventRP;
import com.selbetix.mai.event.rp.MAIEventRPInfo;
import com.selbetix.mai.event.search.MAIEventCategorySearch;
import com.selbetix.mai.event.search.MAIEventKeywordSearch;
import com.selbetix.mai.event.search.MAIEventSingleLineSearch;
import com.selbetix.mai.event.ud.MAIEventAddFavorite;
import com.selbetix.mai.event.ud.MAIEventFavorites;
import com.selbetix.mai.event.ud.MAIEventRecentDestination;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A packet is one event written to bytes: packet type, request id, event code, version, resultCode,
 * bodyResultCode, resultMsg, then the event's public fields in name order (ints, doubles, booleans,
 * strings, lists and nested objects, each object or string after a presence flag). getData
 * registers a packet that has a result listener under its request id, so the connector can hand the
 * reply with the same id to that listener.
 */
public class MAIPacket {
    public static final int TYPE_REQUEST = 1000;
    public static final int TYPE_RESPONSE = 1001;
    public static final int TYPE_NOTIFY = 1002;

    private static final AtomicInteger sNextRequestId = new AtomicInteger(1);
    private static final Map<Integer, MAIPacket> sWaitingForReply = new ConcurrentHashMap<>();

    private final MAIEventBase mEvent;
    private final int mPacketType;
    private final int mRequestId;
    private MAIOnResultListener mListener;
    private int mTimeoutMs;

    public MAIPacket(MAIEventBase event, int packetType) {
        this(event, packetType, sNextRequestId.getAndIncrement());
    }

    /** A reply carries the request id of the packet it answers. */
    public MAIPacket(MAIEventBase event, int packetType, int requestId) {
        mEvent = event;
        mPacketType = packetType;
        mRequestId = requestId;
    }

    public void setCallback(MAIOnResultListener listener) {
        setCallbackWithTime(listener, 0);
    }

    /** The listener gets a RESULT_TIMEOUT event when no reply comes within timeoutMs. */
    public void setCallbackWithTime(MAIOnResultListener listener, int timeoutMs) {
        mListener = listener;
        mTimeoutMs = timeoutMs;
    }

    public byte[] getData() {
        if (mListener != null) {
            sWaitingForReply.put(mRequestId, this);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mPacketType);
            out.writeInt(mRequestId);
            out.writeInt(mEvent.getEventCode());
            out.writeInt(mEvent.getVersion());
            out.writeInt(mEvent.resultCode);
            out.writeInt(mEvent.bodyResultCode);
            writeValue(out, String.class, String.class, mEvent.resultMsg);
            writeFields(out, mEvent);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("cannot write event " + mEvent.getEventCode(), e);
        }
    }

    /** Reads a packet written by getData; the event's packet type is set from it. */
    public static MAIPacket parse(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int packetType = in.readInt();
        int requestId = in.readInt();
        MAIEventBase event = newEvent(in.readInt(), in.readInt());
        event.setPacketType(packetType);
        event.resultCode = in.readInt();
        event.bodyResultCode = in.readInt();
        try {
            event.resultMsg = (String) readValue(in, String.class, String.class, null);
            readFields(in, event);
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot read event " + event.getEventCode(), e);
        }
        return new MAIPacket(event, packetType, requestId);
    }

    public MAIEventBase getEvent() {
        return mEvent;
    }

    public int getPacketType() {
        return mPacketType;
    }

    public int getRequestId() {
        return mRequestId;
    }

    /** The reply time given to setCallbackWithTime for a registered request, 0 for none. */
    public static int getTimeout(int requestId) {
        MAIPacket packet = sWaitingForReply.get(requestId);
        return packet == null ? 0 : packet.mTimeoutMs;
    }

    /** Removes a registered request and gives its listener, or null if it was answered already. */
    public static MAIOnResultListener takeListener(int requestId) {
        MAIPacket packet = sWaitingForReply.remove(requestId);
        return packet == null ? null : packet.mListener;
    }

    private static MAIEventBase newEvent(int eventCode, int version) throws IOException {
        switch (eventCode) {
            case MAIEventRG.EVENT_CODE: return new MAIEventRG(version);
            case MAIEventRGCancel.EVENT_CODE: return new MAIEventRGCancel(version);
            case MAIEventStartRGBroadcast.EVENT_CODE: return new MAIEventStartRGBroadcast(version);
            case MAIEventStopRGBroadcast.EVENT_CODE: return new MAIEventStopRGBroadcast(version);
            case MAIEventRPInfo.EVENT_CODE: return new MAIEventRPInfo(version);
            case MAIEventRP.EVENT_CODE: return new MAIEventRP(version);
            case MAIEventKeywordSearch.EVENT_CODE: return new MAIEventKeywordSearch(version);
            case MAIEventSingleLineSearch.EVENT_CODE: return new MAIEventSingleLineSearch(version);
            case MAIEventCategorySearch.EVENT_CODE: return new MAIEventCategorySearch(version);
            case MAIEventFavorites.EVENT_CODE: return new MAIEventFavorites(version);
            case MAIEventRecentDestination.EVENT_CODE: return new MAIEventRecentDestination(version);
            case MAIEventAddFavorite.EVENT_CODE: return new MAIEventAddFavorite(version);
            case MAIEventAuth.EVENT_CODE: return new MAIEventAuth(version);
            case MAIEventAppStatus.EVENT_CODE: return new MAIEventAppStatus(version);
            case MAIEventOBDInfo.EVENT_CODE: return new MAIEventOBDInfo(version);
            case MAIEventOBDAlert.EVENT_CODE: return new MAIEventOBDAlert(version);
            default: throw new IOException("unknown event code " + eventCode);
        }
    }

    /** Public instance fields, those of MAIEventBase left out (they are in the header). */
    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.getDeclaringClass() != MAIEventBase.class) {
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return fields;
    }

    private static void writeFields(DataOutputStream out, Object object) throws IOException, IllegalAccessException {
        for (Field field : fieldsOf(object.getClass())) {
            writeValue(out, field.getType(), field.getGenericType(), field.get(object));
        }
    }

    private static void readFields(DataInputStream in, Object object) throws IOException, ReflectiveOperationException {
        for (Field field : fieldsOf(object.getClass())) {
            field.set(object, readValue(in, field.getType(), field.getGenericType(), field.get(object)));
        }
    }

    private static void writeValue(DataOutputStream out, Class<?> type, Type genericType, Object value) throws IOException, IllegalAccessException {
        if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type == double.class) {
            out.writeDouble((Double) value);
        } else if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else {
            out.writeBoolean(value != null);
            if (value == null) {
                return;
            }
            if (type == String.class) {
                out.writeUTF((String) value);
            } else if (List.class.isAssignableFrom(type)) {
                Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
                List<?> list = (List<?>) value;
                out.writeInt(list.size());
                for (Object item : list) {
                    writeValue(out, itemType, itemType, item);
                }
            } else {
                writeFields(out, value);
            }
        }
    }

    /** current is the field's present value; a nested object already there is filled in place. */
    private static Object readValue(DataInputStream in, Class<?> type, Type genericType, Object current) throws IOException, ReflectiveOperationException {
        if (type == int.class) {
            return in.readInt();
        } else if (type == double.class) {
            return in.readDouble();
        } else if (type == boolean.class) {
            return in.readBoolean();
        }
        if (!in.readBoolean()) {
            return null;
        }
        if (type == String.class) {
            return in.readUTF();
        } else if (List.class.isAssignableFrom(type)) {
            Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            int size = in.readInt();
            ArrayList<Object> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(readValue(in, itemType, itemType, null));
            }
            return list;
        }
        Object object = current != null ? current : type.getConstructor().newInstance();
        readFields(in, object);
        return object;
    }
}
