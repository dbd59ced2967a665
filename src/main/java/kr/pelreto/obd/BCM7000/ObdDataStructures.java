/*
 * Decodes fixed-layout little-endian byte records into public fields, and builds request byte
 * arrays from command fields. Most parsers wrap the caller's array in a ByteBuffer, reject null or
 * short input, and read each value from a fixed offset. Group records begin with a one-byte index,
 * and most also carry a two-byte header, both decoded by ObdCommonStructures helpers. DPF_DATA
 * gates each float behind a bit of a 16-bit validity flag, while VEHICLE_CAN_DATA and
 * SAFE_DRIVE_DATA also build debug text and derived scores. GROUP_DATA_ELSE copies odometer and
 * trip values out of decoded D4 records, so a D4 setData must succeed before those values mean
 * anything.
 */
package kr.pelreto.obd.BCM7000;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ObdDataStructures {
    /**
     * Log tag used when CMD_VER and SAFE_DRIVE_DATA print decoded values.
     */
    private static final String TAG = "ObdDataStructures";
    /**
     * Fixed 60-byte record read by absolute offsets: byte 0 is the index, bytes 1-2 the header,
     * then byte, short, float and int fields up to byte 59. Its fields change only when setData
     * succeeds.
     */
    public static class GROUP_OBD_D1 {
        /**
         * Copied from the outer DATA_GROUP_OBD when this class initializes; a later change to that
         * static does not reach it.
         */
        public static final int index_index = ObdDataStructures.DATA_GROUP_OBD;

        /**
         * Minimum length setData accepts; longer arrays pass and bytes past 59 are ignored.
         */
        public static final int BYTESIZE = 60;

        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public ObdCommonStructures.GROUP_HEADER header = new ObdCommonStructures.GROUP_HEADER();

        public byte StatQr;
        public float T;
        public float D;
        public float Qn;
        public float Qe;
        public short Qr;
        public short A;
        public short RPM;

        public boolean B;

        public byte V;
        public short K;
        public short RFS;
        public float RFS30H;
        public float Isd;
        public short S;
        public short FE30H;
        public short SWA;
        public byte AccPos;
        public byte engOilT;
        public int FulFullCount;

        public byte missionT;
        public byte gear;
        public byte BatChargerRate;
        public byte BatRemainingLife;
        public byte[] reserved4 = new byte[3];
        public byte exc1;


        /**
         * Returns false and leaves every field unchanged when the array is null or shorter than 60
         * bytes. Absolute gets never move the buffer position, so each offset below stands on its
         * own and the order of the reads does not matter.
         */
        public boolean setData(byte[] byteArray)
        {
            boolean iRet = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < GROUP_OBD_D1.BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                // Multi-byte values arrive low byte first, so bytes 18 00 at offset 24 give an RPM
                // of 24; ByteBuffer's default big-endian order would read 6144.
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                // Index and header come from the raw array through their own decoders, not through
                // the buffer.
                index.setData(byteArray[0]);
                header.setData(byteArray[1], byteArray[2]);

                StatQr = buffer.get(3);
                T = buffer.getFloat(4);
                D = buffer.getFloat(8);
                Qn = buffer.getFloat(12);
                Qe = buffer.getFloat(16);
                Qr = buffer.getShort(20);
                A = buffer.getShort(22);
                RPM = buffer.getShort(24);
                B = buffer.get(26) != 0;        // 0이 아니면 true
                V = buffer.get(27);
                K = buffer.getShort(28);
                RFS = buffer.getShort(30);
                RFS30H = buffer.getFloat(32);
                Isd = buffer.getFloat(36);
                S = buffer.getShort(40);
                FE30H = buffer.getShort(42);
                SWA = buffer.getShort(44);
                AccPos = buffer.get(46);
                engOilT = buffer.get(47);
                // Four-byte int spanning bytes 48 to 51.
                FulFullCount = buffer.getInt(48);
                missionT = buffer.get(52);
                gear = buffer.get(53);
                BatChargerRate = buffer.get(54);
                BatRemainingLife = buffer.get(55);
                // Bytes 56-58 fill the three-element array created with the field.
                reserved4[0] = buffer.get(56);
                reserved4[1] = buffer.get(57);
                reserved4[2] = buffer.get(58);
                exc1 = buffer.get(59);

                iRet = true;
            } while (false);
            return iRet;
        }

    };

    /**
     * Same 60-byte frame as GROUP_OBD_D1, with index and header in bytes 0-2, but floats sit at
     * unaligned offsets such as 26 and 30; ByteBuffer assembles them byte by byte, so alignment
     * does not matter.
     */
    public static class GROUP_OBD_D3
    {
        public static final int BYTESIZE = 60;
        /**
         * Declared as byte, unlike the int index_index of D1 and D4; it holds DATA_GROUP_OBD_D3 as
         * it was when this class initialized.
         */
        public static final byte index_index = DATA_GROUP_OBD_D3;

        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public ObdCommonStructures.GROUP_HEADER header = new ObdCommonStructures.GROUP_HEADER();

        public byte FR_State;
        public float run_time;
        public float distance;
        public float idle_time;
        public short FuelRemain;
        public short RPM;
        public short ECT;
        public short BV;
        public short vs;
        public float AccInputFuel;
        public float AccOutFuel;
        public float AccFuel;
        public float AccTotalDistance;
        public short InitFuelRemain;
        public byte Brake;
        public byte Valid_Date;
        public short UrgentAccelCount;
        public short UrgentDecelCount;
        public short slope;
        public short Altitude;
        public float fuel;
        public byte runCount;
        public byte reserved4;

        /**
         * Fails without touching any field on null input or arrays under 60 bytes; on success each
         * byte from 0 to 59 is read once.
         */
        public boolean setData(byte[] byteArray)
        {
            boolean iRet = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                index.setData(byteArray[0]);
                header.setData(byteArray[1], byteArray[2]);

                FR_State = buffer.get(3);
                run_time = buffer.getFloat(4);
                distance = buffer.getFloat(8);
                idle_time = buffer.getFloat(12);
                FuelRemain = buffer.getShort(16);
                RPM = buffer.getShort(18);
                ECT = buffer.getShort(20);
                BV = buffer.getShort(22);
                vs = buffer.getShort(24);
                AccInputFuel = buffer.getFloat(26);
                AccOutFuel = buffer.getFloat(30);
                AccFuel = buffer.getFloat(34);
                AccTotalDistance = buffer.getFloat(38);
                InitFuelRemain = buffer.getShort(42);
                Brake = buffer.get(44);
                Valid_Date = buffer.get(45);
                UrgentAccelCount = buffer.getShort(46);
                UrgentDecelCount = buffer.getShort(48);
                slope = buffer.getShort(50);
                Altitude = buffer.getShort(52);
                // This float covers bytes 54-57, between Altitude and the two single bytes at the
                // end.
                fuel = buffer.getFloat(54);
                runCount = buffer.get(58);
                reserved4 = buffer.get(59);

                iRet = true;
            } while (false);
            return iRet;
        }
    }

    /**
     * 60-byte record with no two-byte header: byte 1 is a plain reserved byte, and ODO and TripD
     * are floats at offsets 2 and 6. Its fields are package-private and are read by
     * GROUP_DATA_ELSE.setData.
     */
    public static class GROUP_OBD_D4
    {
        public static final int BYTESIZE = 60;
        public static final int index_index = DATA_GROUP_OBD_D4;

        ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        byte reserved0;
        float ODO;
        float TripD;
        short s16reserved;
        /**
         * Receives bytes 12 through 59; 12 + 48 = 60 matches BYTESIZE.
         */
        byte[] reserved = new byte[48];

        public boolean setData(byte[] byteArray)
        {
            boolean iRet = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                index.setData(byteArray[0]);
                reserved0 = buffer.get(1);
                ODO = buffer.getFloat(2);
                TripD = buffer.getFloat(6);
                s16reserved = buffer.getShort(10);
                // The absolute gets above leave the position at 0, and the bulk get reads from the
                // current position. Without this step, reserved would receive bytes 0-47 instead
                // of 12-59.
                buffer.position(12);
                buffer.get(reserved);

                iRet = true;
            } while (false);
            return iRet;
        }
    };

    /**
     * 60-byte record of which setData decodes only the index and the two header bytes; bytes after
     * offset 2 are not read.
     */
    public static class GROUP_OBD_D5
    {
        public static final int BYTESIZE = 60;
        public static final byte index_index = DATA_GROUP_OBD_D5;
        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public ObdCommonStructures.GROUP_HEADER header = new ObdCommonStructures.GROUP_HEADER();

        float[] reserved4 = new float[5];

        /**
         * Returns true for any non-null array of at least 60 bytes.
         */
        public boolean setData(byte[] byteArray)
        {
            boolean iRet = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                index.setData(byteArray[0]);
                header.setData(byteArray[1], byteArray[2]);
                iRet = true;
            } while (false);
            return iRet;
        }
    };


    /**
     * Builds a request only when cmd_type is 0x55; for any other value getByteArrayData returns
     * null, so callers must check before sending.
     */
    public static class CMD_SET	// 설정 명령어를 전달 할 구조체
    {
        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();

        public byte cmd_type;

        /**
         * Allocates 16 zero-filled bytes and writes whatever index.getByteData() yields, then the
         * command byte and a four-byte zero. Unwritten bytes stay zero, and the backing array is
         * returned at its full 16-byte length however many bytes were written.
         */
        public byte [] getByteArrayData()
        {
            byte [] rtn_byteArray = null;
            do
            {
                if(cmd_type == 0x55)
                {
                    ByteBuffer buffer = ByteBuffer.allocate(8+8);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(index.getByteData());
                    buffer.put(cmd_type);
                    buffer.putInt(0);

                    rtn_byteArray = buffer.array();
                }
            }while(false);
            return rtn_byteArray;
        }
    }

    /**
     * Parses a six-byte mode reply and builds a mode request whose layout depends on Log_State.
     */
    public static class CMD_MOD	// 설정 명령어를 전달 할 구조체
    {

        /**
         * Six bytes read by setData: index, cmd_type, mode, dummy and the two header bytes.
         */
        public static final int BYTESIZE = 6;
        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public byte cmd_type;
        public byte mode;
        public byte dummy;
        public ObdCommonStructures.GROUP_HEADER Group_header = new ObdCommonStructures.GROUP_HEADER();

        /**
         * Written in place of dummy when the log-state form of the request is built.
         */
        public byte Fixed_55 = 0x55;
        public byte Log_State;
        public byte year;
        public byte month;
        public byte day;
        public byte hour;
        public byte min;
        public byte sec;

        /**
         * Reads six bytes with relative gets, each advancing the position by one. Java evaluates
         * the two header arguments left to right, so byte 4 becomes the header's first argument
         * and byte 5 its second.
         */
        public boolean setData(byte[] byteArray)
        {
            boolean iRet = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < CMD_MOD.BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                index.setData(buffer.get());
                cmd_type = buffer.get();
                mode = buffer.get();
                dummy = buffer.get();
                Group_header.setData(buffer.get(), buffer.get());
                iRet = true;
            } while (false);
            return iRet;
        }

        public byte [] getByteArrayData()
        {
            byte [] rtn_byteArray = null;
            do
            {
                ByteBuffer buffer = null;
                // Log_State 0x10 selects the long form in a 13-byte buffer: index, cmd_type, mode,
                // the Fixed_55 byte, Log_State and six date-time bytes, then the header bytes.
                if(Log_State == 0x10)       //set Log_State
                {
                    buffer = ByteBuffer.allocate(13);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(index.getByteData());
                    buffer.put(cmd_type);
                    buffer.put(mode);
                    buffer.put(Fixed_55);
                    buffer.put(Log_State);
                    buffer.put(year);
                    buffer.put(month);
                    buffer.put(day);
                    buffer.put(hour);
                    buffer.put(min);
                    buffer.put(sec);
                }
                else
                {
                    // Any other Log_State gives the short form, sized 4 + 2 bytes: index,
                    // cmd_type, mode and dummy, then the header bytes.
                    buffer = ByteBuffer.allocate(4+2);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(index.getByteData());
                    buffer.put(cmd_type);
                    buffer.put(mode);
                    buffer.put(dummy);
                }
                // The header comes last in both forms; the buffer needs room for it, because put
                // throws BufferOverflowException otherwise.
                buffer.put(Group_header.getByteArrayData());
                rtn_byteArray = buffer.array();
            }while(false);
            return rtn_byteArray;
        }
    }

    /**
     * Holds the decoded version reply and builds a version request from cmd_type, ver and
     * HW_option.
     */
    public static class CMD_VER
    {
        /**
         * Covers index, cmd_type, four version bytes, the marker, two car-code version shorts,
         * seven car-code bytes and the write count: 1+1+4+2+2+2+7+1 = 20.
         */
        public static final int BYTESIZE = 20;
        public byte cmd_type;
        public byte[] ver = new byte[4];
        public byte[] HW_option = new byte[10];
        public byte[] Carcode = new byte[7];

        public short CarcodeVerH = 0;
        public short CarcodeVerL = 0;

        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public byte nWriteCntFromVer;
        /**
         * Cast to short so the comparison with the signed short read from the buffer can match; as
         * an int the value is 65399, which a sign-extended short never equals.
         */
        private static final short FLAG_FF77= (short)0xff77;
        public short flag_ff77;
        public byte reserved;
        public byte fuel_type;
        /**
         * Stays 0 until a reply carries fuel fields with a fuel_type of 1, 2, 3 or 5.
         */
        public float fuelTankCapacity = 0f;




        /**
         * Reads in sequence: index, command, four version bytes, then a 16-bit marker. The car
         * code, write count, fuel type and tank capacity follow only when the marker is 0xFF77
         * (bytes 0x77, 0xFF in little-endian order), the fuel fields only in a reply longer than
         * BYTESIZE. Fields not sent keep their values.
         */
        public boolean setData(byte[] byteArray)
        {
            boolean rtn = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                // Arrays shorter than 20 bytes fail and leave every field unchanged.
                if (byteArray.length < CMD_VER.BYTESIZE)
                {
                    break;
                }



                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                index.setData(buffer.get());

                cmd_type = buffer.get();

                buffer.get(ver);

                flag_ff77 = buffer.getShort();
                // Any other marker ends decoding right after the version bytes, still returning
                // true, and the car-code fields keep their old values.
                if(flag_ff77 == FLAG_FF77)	// 차종 코드 및 연료 정보가 이어지는 경우
                {
                    CarcodeVerH = buffer.getShort();
                    CarcodeVerL = buffer.getShort();

                    // The seven bytes fill Carcode exactly; the log line below turns them into a
                    // String using the platform default charset.
                    buffer.get(Carcode);

                    nWriteCntFromVer = buffer.get();

                    Log.d(TAG, "Ver:" + ver[0]+","+ver[1]+","+ver[2]+","+ver[3] +
                            "("+CarcodeVerH+"."+CarcodeVerL+"_"+(new String(Carcode)) +")"+ "[" + nWriteCntFromVer + "]");

                    // A reply of BYTESIZE bytes ends here; the fuel fields keep their values.
                    if (buffer.remaining() < 4)
                    {
                        rtn = true;
                        break;
                    }

                    reserved = buffer.get();

                    fuel_type = buffer.get();

                    // Capacity is stored in tenths: a raw 600 gives 60.0 for fuel types 1, 2, 3
                    // and 5. Any other fuel_type leaves fuelTankCapacity unchanged, though
                    // fuel_type itself is updated.
                    short sFuelTopCap = buffer.getShort();

                    if(fuel_type == 1)
                    {
                        fuelTankCapacity = sFuelTopCap / 10.0f;
                        Log.d(TAG, String.format(",G,%.1f[L]",fuelTankCapacity));
                    }
                    else if(fuel_type == 2)
                    {
                        fuelTankCapacity = sFuelTopCap / 10.0f;
                        Log.d(TAG, String.format(",D,%.1f[L]",fuelTankCapacity));
                    }
                    else if(fuel_type == 3)
                    {
                        fuelTankCapacity = sFuelTopCap / 10.0f;
                        Log.d(TAG, String.format(",L,%.1f[L]",fuelTankCapacity));
                    }
                    else if(fuel_type == 5)
                    {
                        fuelTankCapacity = sFuelTopCap / 10.0f;
                        Log.d(TAG, String.format(",E,%.1f[KWh]",fuelTankCapacity));
                    }
                }

                rtn = true;
            } while (false);
            return rtn;
        }


        /**
         * Writes index, cmd_type, four ver bytes and ten HW_option bytes into a zero-filled
         * 20-byte buffer; any space left over stays zero.
         */
        public byte [] getByteArrayData()
        {
            ByteBuffer buffer = ByteBuffer.allocate(8 + 4 + 8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(index.getByteData());

            buffer.put(cmd_type);

            buffer.put(ver);
            buffer.put(HW_option);

            return  buffer.array();
        }
    }
    /**
     * Package-private holder for values of several primitive types plus a byte array, with no
     * decoding logic.
     */
    public static class LIBPARAM
    {
        boolean b;
        byte c;
        short s;
        int i;
        float f;

        byte[] byteArray;
        byte nCycleOnT;
        byte nCycleOffT;
        byte nRepeatCnt;
        short sBcpID;

        /**
         * Replaces byteArray with a new zero-filled array of nLen bytes and drops the old
         * contents; a negative nLen throws NegativeArraySizeException.
         */
        public void newByteArray(int nLen)
        {
            byteArray = new byte[nLen];
        }
    }


    /**
     * 60-byte record of fourteen floats whose validity is carried by the 16-bit flag: bit n marks
     * the float named by DPF_DATA_FLAG constant n. Getters return a float only when its bit is
     * set, and otherwise DPF_NO_DATA_FLOAT or DPF_NO_DATA_INT.
     */
    public static class  DPF_DATA
    {
        /**
         * Returned by the float getters when the matching flag bit is clear.
         */
        public static final float DPF_NO_DATA_FLOAT = -1e8f;
        public static final int DPF_NO_DATA_INT = -99999999;
        public static final int DPF_STATE_OFF = 0;
        public static final int DPF_STATE_ON = 1;


        /**
         * Bit positions within flag, in the same order as the floats that follow flag in the
         * record.
         */
        public static final int DPF_DATA_FLAG_T       =0;
        public static final int DPF_DATA_FLAG_P       =1;
        public static final int DPF_DATA_FLAG_Dis     =2;
        public static final int DPF_DATA_FLAG_StorageRate    =3;
        public static final int DPF_DATA_FLAG_StorageSize   =4;
        public static final int DPF_DATA_FLAG_State   =5;
        public static final int DPF_DATA_FLAG_Fuel   =6;
        public static final int DPF_DATA_FLAG_RcEndOK   =7;
        public static final int DPF_DATA_FLAG_RcEnd   =8;
        public static final int DPF_DATA_FLAG_RcStp   =9;
        public static final int DPF_DATA_FLAG_RcNEr   =10;
        public static final int DPF_DATA_FLAG_SetT   =11;
        public static final int DPF_DATA_FLAG_12   =12;
        public static final int DPF_DATA_FLAG_13   =13;

        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public byte reserved;

        public short flag;
        public float DPF_T;
        public float DPF_P;
        public float DPF_Dis;
        public float DPF_StorageRate;
        public float DPF_StorageSize;

        public float DPF_State;

        public float DPF_Fuel;

        public float DPF_RcEndOK;

        public float DPF_RcEnd;

        public float DPF_RcStp;
        public float DPF_RcNEr;

        /**
         * The offsets end at 4 + 14 * 4 = 60 bytes.
         */
        public static final int BYTESIZE			= 60;
        public float DPF_SetT;
        public float DPF_reserved12;
        public float DPF_reserved13;


        /**
         * Returns nothing, so a null or short array leaves the previous values in place with no
         * signal. nPos advances by each value's size: index at 0, reserved at 1, flag at 2-3, then
         * floats from 4 to 59.
         */
        public void setData(byte[] byteArray)
        {
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int nPos = 0;

                index.setData(buffer.get(nPos++));

                reserved = buffer.get(nPos++);

                flag = buffer.getShort(nPos);
                nPos += 2;

                DPF_T = buffer.getFloat(nPos);
                nPos += 4;
                DPF_P = buffer.getFloat(nPos);
                nPos += 4;
                DPF_Dis = buffer.getFloat(nPos);
                nPos += 4;
                DPF_StorageRate = buffer.getFloat(nPos);
                nPos += 4;
                DPF_StorageSize = buffer.getFloat(nPos);
                nPos += 4;
                DPF_State = buffer.getFloat(nPos);
                nPos += 4;
                DPF_Fuel = buffer.getFloat(nPos);
                nPos += 4;
                DPF_RcEndOK = buffer.getFloat(nPos);
                nPos += 4;
                DPF_RcEnd = buffer.getFloat(nPos);
                nPos += 4;
                DPF_RcStp = buffer.getFloat(nPos);
                nPos += 4;
                DPF_RcNEr = buffer.getFloat(nPos);
                nPos += 4;
                DPF_SetT = buffer.getFloat(nPos);
                nPos += 4;
                DPF_reserved12 = buffer.getFloat(nPos);
                nPos += 4;
                DPF_reserved13 = buffer.getFloat(nPos);
            } while (false);
        }

        /**
         * Checks only bit 0; the cast truncates toward zero, so 452.9 gives 452.
         */
        public int getDpfT()	//-99999999면 오류
        {
            int nRet = DPF_NO_DATA_INT;

            byte valid = (byte) (flag & 0x01);

            if(valid == 1)
            {
                nRet = (int)DPF_T;
            }

            return nRet;
        }

        /**
         * Returns ON when state bit 5 is set and DPF_State is exactly 1.0. Otherwise, if
         * temperature bit 0 is set, it returns ON above 450 and OFF at or below. With neither bit
         * set, the result is DPF_NO_DATA_INT.
         */
        public int getDpfState()	//0: off, 1: on
        {
            int nRet = DPF_NO_DATA_INT;
            // Masking with 0xffff turns the sign-extended short into its unsigned 16 bits before
            // the shift. Shift binds tighter than &, so this isolates bit 5.
            byte valid = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_State & 1);
            if(valid == 1)
            {
                nRet = DPF_State == 1.0f? 1:0;
            }
            if(nRet != DPF_STATE_ON)//flag on인 상태에서 온도를 보고 On, Off한다.
            {
                byte nDpfValid = (byte) (flag & 0xffff & 0x01);
                if(nDpfValid == 1)
                {
                    // Example: flag 0x0001 with DPF_T 500 gives ON although no state was sent;
                    // flag 0x0021 with DPF_State 0 and DPF_T 300 gives OFF.
                    nRet = DPF_T > 450? DPF_STATE_ON : DPF_STATE_OFF;
                }
            }
            return nRet;
        }

        /**
         * For the size fallback, the absolute size is multiplied by 100 / 40, so a size of -10 or
         * 10 gives 25.0. With neither bit 3 nor bit 4 set, it returns DPF_NO_DATA_FLOAT.
         */
        public float getDpfStorageRate()	// rate가 유효하면 rate, 아니면 size를 %로 환산
        {
            float fRet = DPF_NO_DATA_FLOAT;
            // The byte cast keeps the low eight bits of the shifted flag, which is enough for the
            // & 0x01 test on bit 3.
            byte nRate = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_StorageRate);
            if((nRate & 0x01) == 1)
            {
                fRet = DPF_StorageRate;
            }
            else
            {
                byte nSize = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_StorageSize);
                if((nSize & 0x01) == 1)
                {
                    fRet = Math.abs(DPF_StorageSize) * 100 / 40.0f;
                }
            }
            return fRet;
        }

        /**
         * Each get_ accessor below follows one pattern: shift flag right by its DPF_DATA_FLAG bit,
         * test the low bit, and return the stored float or DPF_NO_DATA_FLOAT.
         */
        public float get_P()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_P);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_P;
            }
            return fRet;
        }
        public float get_Dis()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_Dis);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_Dis;
            }
            return fRet;
        }
        public float get_StorageRate()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_StorageRate);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_StorageRate;
            }
            return fRet;
        }
        /**
         * Returns the absolute value, so a stored -3.5 reads as 3.5.
         */
        public float get_StorageSize()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_StorageSize);
            if((nData & 0x01) == 1)
            {
                fRet = Math.abs(DPF_StorageSize);
            }
            return fRet;
        }
        public float get_State()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_State);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_State;
            }
            return fRet;
        }
        public float get_Fuel()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_Fuel);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_Fuel;
            }
            return fRet;
        }
        public float get_RcEndOK()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_RcEndOK);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_RcEndOK;
            }
            return fRet;
        }
        public float get_RcEnd()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_RcEnd);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_RcEnd;
            }
            return fRet;
        }
        public float get_RcStp()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_RcStp);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_RcStp;
            }
            return fRet;
        }
        public float get_RcNEr()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_RcNEr);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_RcNEr;
            }
            return fRet;
        }
        public float get_SetT()
        {
            float fRet = DPF_NO_DATA_FLOAT;
            byte nData = (byte) ((flag & 0xffff)>>DPF_DATA_FLAG_SetT);
            if((nData & 0x01) == 1)
            {
                fRet = DPF_SetT;
            }
            return fRet;
        }

        // bit0: rate 유효, bit1: size 유효
        public Integer getDPF_DATA_StorageValid()
        {
            // Result ranges from 0 to 3: flag 0x0018, with bits 3 and 4 set, gives 3, and flag
            // 0x0010 gives 2.
            int nDataValid = 0;
            byte valid_storageRate = (byte) ( (flag&0xffff) >>DPF_DATA_FLAG_StorageRate & 1);
            if(valid_storageRate == 1)
                nDataValid += 1;
            byte valid_storageSize = (byte) ( (flag&0xffff) >>DPF_DATA_FLAG_StorageSize & 1);
            if (valid_storageSize == 1)
                nDataValid += 2;
            return nDataValid;
        }

    }

    //차량 CAN정보
    public static class VEHICLE_CAN_DATA
    {
        /**
         * setData compares these, shifted left by four, against the upper nibble of the gear byte.
         */
        public static final byte GEAR_PARK = 0;
        public static final byte GEAR_FISRT = 1;
        public static final byte GEAR_SECOND = 2;
        public static final byte GEAR_THIRD = 3;
        public static final byte GEAR_FOURTH = 4;
        public static final byte GEAR_FIFTH = 5;
        public static final byte GEAR_SIXTH = 6;
        public static final byte GEAR_NEUTRAL = 6;
        public static final byte GEAR_DRIVE = 5;
        public static final byte GEAR_REAR = 7;

        /**
         * Float 0/0 yields NaN, and NaN is unequal to everything including itself, so Float.isNaN
         * is the way to test for it.
         */
        public static final float NOT_SUPPORT_STEER = 0.0f/0.0f;
        public static final byte NOT_SUPPORT_MISSIONOIL_TEMP = -1;
        public static final short NOT_SUPPORT_WHEEL_COUNT = -1;

        /**
         * Brake byte values; any other value shows as xx in the debug string.
         */
        public static final byte BRAKE_OFF = 1;
        public static final byte BRAKE_ON = 2;
        public static final byte NOT_SUPPORT_BRAKE = -1;

        /**
         * Left values sit in the upper nibble and right values in the lower nibble of the blinker
         * byte, so 0x12 means left 1 and right 2.
         */
        public static final byte BLINKER_LEFT_OFF = 1;
        public static final byte BLINKER_LEFT_ON = 2;
        public static final byte BLINKER_RIGHT_OFF = 1;
        public static final byte BLINKER_RIGHT_ON = 2;
        public static final byte NOT_SUPPORT_BLINKER = -1;

        public static final byte NOT_SUPPORT_GEAR = -1;
        /**
         * Bytes 0-19: four single bytes, the steer float, four wheel counters, VS, and one short
         * at 18 shared by fuel_rate and RPM.
         */
        public static final int BYTESIZE = 20;

        public byte gear;
        public byte brake;
        public byte missionOilT;
        public byte blinker;
        public float steer;
        public short nFRWheelcnt;
        public short nFLWheelcnt;
        public short nRRWheelcnt;
        public short nRLWheelcnt;
        /**
         * Stays -1 until the first successful setData; fuel_rate and RPM can keep -1 longer, since
         * each call writes only one of them.
         */
        public short VS = -1;
        public short fuel_rate = -1;
        public short RPM = -1;


        /**
         * Rebuilt on each successful setData and returned by getDebug.
         */
        private String strDebug = "-----";



        /**
         * Set Raw Data
         */
        public boolean setData(byte[] byteArray, byte nDpfCnt)
        {
            // Returns false for null input or arrays under 20 bytes, leaving the fields and
            // strDebug as they were.
            boolean iRet = false;
            do
            {
                if (byteArray == null)
                {
                    break;
                }
                if (byteArray.length < VEHICLE_CAN_DATA.BYTESIZE)
                {
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                gear = buffer.get(0);
                brake = buffer.get(1);
                missionOilT = buffer.get(2);
                blinker = buffer.get(3);
                steer = buffer.getFloat(4);
                nFRWheelcnt = buffer.getShort(8);
                nFLWheelcnt = buffer.getShort(10);
                nRRWheelcnt = buffer.getShort(12);
                nRLWheelcnt = buffer.getShort(14);
                VS = buffer.getShort(16);
                // nDpfCnt decides how bytes 18-19 are used: 0x33 stores them in RPM and any other
                // value stores them in fuel_rate; the field not chosen keeps its previous value.
                if(nDpfCnt != 0x33)
                    fuel_rate = buffer.getShort(18);
                else
                    RPM = buffer.getShort(18);
                iRet = true;
            } while (false);
            if (!iRet)
            {
                return iRet;
            }

            // 기어 코드는 상위 니블
            String gearStr="xx";
            // Example: gear 0x70 gives R and 0x00 gives P. The low nibble is ignored, and
            // unmatched codes such as 0x10 leave xx.
            switch (gear & 0xF0)
            {
                case GEAR_PARK << 4:gearStr = "P";break;
                case GEAR_DRIVE << 4:gearStr = "D";break;
                case GEAR_NEUTRAL << 4:gearStr = "N";break; //GEAR_SIXTH와 중복
                case GEAR_REAR << 4:gearStr = "R";break;
            }

            // 상위 니블: 좌측, 하위 니블: 우측
            String blinkerStr="xx,xx";
            // Example: 0x12 gives OFF,ON and 0x21 gives ON ,OFF. Masking with 0xff stops a
            // negative byte from sign-extending past the case values.
            switch (blinker & 0xff)
            {
                case (BLINKER_LEFT_OFF << 4) + BLINKER_RIGHT_OFF:blinkerStr = "OFF,OFF";break;
                case (BLINKER_LEFT_OFF << 4) + BLINKER_RIGHT_ON:blinkerStr = "OFF,ON ";break;
                case (BLINKER_LEFT_ON << 4) + BLINKER_RIGHT_OFF:blinkerStr = "ON ,OFF";break;
                case (BLINKER_LEFT_ON << 4) + BLINKER_RIGHT_ON:blinkerStr = "ON ,ON ";break;
            }

            String wheelcnt = "xx xx xx xx";
            // Only the front-right counter is checked; if it is not 0xFFFF, all four counters
            // print as four-digit hex.
            if(nFRWheelcnt != (short) 0xFFFF) // Device not connected error ff ff ff ff
            {
                wheelcnt = String.format("%04X %04X %04X %04X",nFRWheelcnt,nFLWheelcnt,nRRWheelcnt,nRLWheelcnt);
            }

            // VS is in hundredths: 6050 prints as 60.50[Km/h].
            String speedStr=String.format("%.2f[Km/h]",VS/100.0f);
            if(nDpfCnt == 0x33)
            {
                // RPM is appended only when bytes 18-19 were stored in RPM on this call.
                speedStr += String.format("%d[RPM]",RPM);
            }

            String brakeStr="xx";
            switch (brake)
            {
                case BRAKE_OFF: brakeStr = "OFF";break;
                case BRAKE_ON: brakeStr = "ON";break;

            }

            // This local String shadows the field, so the next line reaches the byte through
            // this.missionOilT.
            String missionOilT = "xx";

            // Read as an unsigned byte with an offset of 40: 0x64 (100) prints as 60, and 0xFF
            // prints as xx.
            int nMissionOilT = (this.missionOilT & 0xff);
            if(nMissionOilT != 0xff)
                missionOilT = Integer.toString(nMissionOilT-40);
            String steerStr="xx";
            // A value of -1.0 counts as no steer reading and shows as xx.
            if(steer != -1.0f)
            {
                steerStr = Float.toString(steer);
            }
            strDebug = String.format("gear[%s],brake[%s],missionT[%s],blink[%s],steer[%s]\tWheel[%s]\r\n%s",gearStr,brakeStr,missionOilT,blinkerStr,steerStr,wheelcnt,speedStr);

            return iRet;
        }

        public short getRPM()
        {
            return RPM;
        }
        /**
         * Uses the same hundredths scaling as the debug string; before any setData, VS is -1,
         * which gives -0.01.
         */
        public float getVS()
        {
            return  VS/100.0f;
        }

        public String getDebug()
        {
            return strDebug;
        }
    }

    /**
     * Keeps the latest positive odometer and trip readings from D4 records; the outside-air fields
     * start at DPF_NO_DATA_FLOAT, and nothing here sets them.
     */
    public static class GROUP_DATA_ELSE
    {
        public float ODO=DPF_DATA.DPF_NO_DATA_FLOAT;
        public float TripD=DPF_DATA.DPF_NO_DATA_FLOAT;
        public float OutAirT=DPF_DATA.DPF_NO_DATA_FLOAT;
        public float OutAirP=DPF_DATA.DPF_NO_DATA_FLOAT;

        /**
         * Returns true for any non-null record. A zero, negative or NaN ODO or TripD fails the >
         * test and is skipped, so the previous reading stays.
         */
        public boolean setData(GROUP_OBD_D4 d4)
        {
            boolean bRet = false;
            do
            {
                if(d4 == null)
                    break;
                bRet = true;
                if(d4.ODO > 0.0f)
                    ODO = d4.ODO;
                if(d4.TripD > 0.0f)
                    TripD = d4.TripD;
            } while (false);
            return bRet;
        }
        /**
         * Checks only for null; nothing is copied from d5.
         */
        public boolean setData(GROUP_OBD_D5 d5)
        {
            boolean bRet = false;
            do
            {
                if(d5 == null)
                    break;
                bRet = true;
            } while (false);
            return bRet;
        }
    }



    /**
     * Decodes three 10-bit ratios and two 10-bit counters packed across bytes 1-9. Each valid
     * ratio becomes a 0-100 index, and the indexes are combined into a weighted score in fSafeR.
     */
    public static class SAFE_DRIVE_DATA
    {
        float fSafeR = -1.0f;
        float indexAccel = -1.0f;
        float indexDecel = -1.0f;

        float fAccelR;
        float fDecelR;

        float fOverSR;
        float indexOverS=-1.0f;

        int nUrgentAcnt;
        int nUrgentDcnt;
        public static final int BYTESIZE = 12;

        /**
         * Marker held by ratios and indexes that were not valid in the last record.
         */
        public static final float fNotValidValue = -1.0f;

        public String sDebug = "";
        public boolean setData(byte[] byteArray)
        {
            boolean bRet = false;
            do
            {
                // Requires 12 bytes although only bytes 1-9 are read; on failure all values stay
                // as before.
                if ((byteArray == null) || (byteArray.length < BYTESIZE))
                {
                    break;
                }

                int  rawRatio;
                int  rawOverSRatio;
                float factor;

                // Acceleration ratio: the top two bits of byte 1 form bits 0-1 and byte 2 forms
                // bits 2-9. Example: byte 1 = 0x80 and byte 2 = 0x16 give 2 + 88 = 90.
                rawRatio  = ((byteArray[1]&0xff) >> 6) | ((byteArray[2]&0xff)<<2);
                // Acceleration count: byte 3 supplies the low eight bits and the low two bits of
                // byte 4 supply bits 8-9.
                nUrgentAcnt = (byteArray[3]&0xff) | ((byteArray[4] & 0x03) << 8);

                // The sum and weight restart at zero so parts of an earlier record don't carry
                // over.
                fSafeR   = 0.0f;
                factor = 0.0f;

                // A value of 1023, with all ten bits set, is treated as missing.
                if ( rawRatio < 1023 )		//유효 데이터만 사용
                {
                    fAccelR = (float) rawRatio/10.0f;
                    // The ratio is in tenths: raw 90 gives 9.0, and 100 - 50 * 9 / 18 = 75. Ratios
                    // of 36.0 or more would go negative and are clamped to 0.
                    indexAccel = (float) ((100.0-50.0*(fAccelR/18.0)));
                    if(indexAccel < 0)
                        indexAccel = 0;
                    fSafeR = (float) (fSafeR + indexAccel * 4.0);	//index %에 대해서 가중치 4배 적용: 급가속 항목은 4배로 점수를 반영한다
                    factor  += 4.0f;							//weight
                }
                else
                {
                    fAccelR = -1.0f;
                    indexAccel = -1.0f;
                }

                rawRatio  = (byteArray[6]&0xff) | ((byteArray[7] & 0x03) << 8);
                // Deceleration count: the high six bits of byte 7 form bits 0-5 and the low four
                // bits of byte 8 form bits 6-9.
                nUrgentDcnt = ( ((byteArray[8] & 0x0f) << 6) | ((byteArray[7] & 0xFF) >> 2) );

                if ( rawRatio < 1023 )
                {
                    fDecelR = (float) rawRatio/(10.0f);
                    // Same curve with divisor 14: a ratio of 7.0 gives 75, and 28.0 or more gives
                    // 0.
                    indexDecel =  (float) ((100.0-50.0*(fDecelR/14.0)));
                    if(indexDecel < 0)
                        indexDecel = 0;
                    fSafeR = (float) (fSafeR + indexDecel * 2.0);
                    factor  +=  2.0;
                }
                else
                {
                    fDecelR = -1.0f;
                    indexDecel = -1.0f;
                }

                // Over-speed ratio: the high nibble of byte 8 forms bits 0-3 and the low six bits
                // of byte 9 form bits 4-9.
                rawOverSRatio = ((byteArray[9]&0x3f) << 4 ) | ((byteArray[8]&0xff)>>4);
                if ( rawOverSRatio < 1023 )
                {
                    fOverSR = (float) rawOverSRatio/10.0f;
                    // Divisor 10: a ratio of 5.0 gives 75, and 20.0 or more gives 0.
                    indexOverS = (float) (100.0-50.0*(fOverSR/10.0));
                    if(indexOverS < 0)
                        indexOverS = 0;
                    fSafeR = (float) (fSafeR +indexOverS * 4.0);
                    factor  +=  4.0f;							//weight
                }

                else
                {
                    fOverSR = -1.0f;
                    indexOverS = -1.0f;
                }
                // Weighted mean of the valid parts with weights 4, 2 and 4: indexes 75, 50 and 100
                // give (300 + 100 + 400) / 10 = 80. With only deceleration valid at 50 the score
                // is 100 / 2 = 50, and with none valid it is -1.
                if (factor > 0.0)
                {
                    fSafeR = fSafeR / factor;
                }
                else
                {
                    fSafeR =  -1.0f;
                }
                // Over-speed prints xx when invalid, while the other two indexes print -1.0 in
                // that case.
                final String overSStr = (indexOverS<0)?"xx":(String.format("%.1f",indexOverS));
                sDebug = String.format("안전운전[점]:%.1f\n급가속[점]:%.1f\n급감속[점]:%.1f\n과속  [점]:%s\n급가속횟수:%d\n급감속횟수:%d",fSafeR,indexAccel, indexDecel, overSStr,nUrgentAcnt,nUrgentDcnt);
                Log.d(TAG, sDebug);
                bRet = true;

            }while(false);
            return bRet;

        }
    }


    /**
     * Group ids used as index_index by the group classes. These are plain mutable statics, read
     * once when each group class initializes.
     */
    public static byte DATA_GROUP_OBD			        = 1;
    public static byte DATA_GROUP_TERMINAL	        = 2;
    public static byte DATA_GROUP_OBD_D3	            = 3;
    public static byte DATA_GROUP_OBD_D4		        = 4;
    public static byte DATA_GROUP_OBD_D5		        = 5;


}
