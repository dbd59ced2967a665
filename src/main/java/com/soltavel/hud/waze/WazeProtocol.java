package com.soltavel.hud.waze;

/**
 * 手机与HUD及行车数据通信协议包定义
 *
 * 1、协议数据为二进制包，以 { 开头，中间是数据内容，以 } 结尾
 * 2、以上格式中，连续出现 { { 则意味着在真实数据中出现 { ，连续出现 } } 则意味着在真实数据中出现 } ，即为转义字符；
 * 3、默认状况下，连续出现 { { 或 } } 将视为出错；
 *
 * */
public class WazeProtocol {

    /**
     * Waze Navigation Message{HH TP DEL DD RD SIG CC}
     *
     * HH: header of the packet, static value 0x7B
     * TP: message type, if it is TBT packet, the value is 0x51
     * DEL: data length
     * DD (1 to 4 byte): total distance to next destination in UNITS_M (Unit conversion taken care of internally. UNITS_MI for example)
     * RD (1 to 4 byte): remaining distance to next destination in UNITS_M units
     * SIG: signature of the following TBT/Remaining Distance values. Used to signal the other app when there is a change.
     * CC: CheckSum
     * */

    public static final byte HEADER = (byte) 0x7B;

    //ETA（到达时间）
    public static final byte ETA_PACKET_TYPE = (byte) 0x52;
    //ETA数组长度
    public static final byte ETA_PACKET_ARRAY_LENGTH = 10;
    //ETA包长度
    public static final byte ETA_PACKET_LENGTH = 7;

    //Distance
    public static final byte DISTANCE_PACKET_TYPE = (byte) 0x53;
    //Distance数组长度
    public static final byte DISTANCE_PACKET_ARRAY_LENGTH = 7;



    /**
     * TBT 状态定义
     * */
    public static final int TBT_PACKET_TYPE = 0x51;
    /**
     * Across these constants the array length is the data length plus 3; for example ETA 7 + 3 =
     * 10, GPS 1 + 3 = 4 and Waze mode 1 + 3 = 4.
     */
    public static final int TBT_PACKET_ARRAY_LENGTH = 4;
    /**
     * Codes 0x00 through 0x14 form 21 consecutive values, which matches this count.
     */
    public static final int TBT_NAV_INSTR_COUNT = 21;

    /**
     * Zero carries no instruction, so a TBT byte of 0 should not be drawn as a maneuver.
     */
    public static final int TBT_PACKET_NAV_INSTR_NONE = 0x00;                      //无效NAV 指令
    public static final int TBT_PACKET_TURN_LEFT = 0x01;                                    //左转
    public static final int TBT_PACKET_TURN_RIGHT = 0x02;                                   //右转
    public static final int TBT_PACKET_KEEP_LEFT = 0x03;                                    //靠左
    public static final int TBT_PACKET_KEEP_RIGHT = 0x04;                                   //靠右
    public static final int TBT_PACKET_CONTINUE_STRAIGHT = 0x05;                            //继续直行
    public static final int TBT_ROUNDABOUT_ENTER = 0x06;                                    //进入环岛
    public static final int TBT_ROUNDABOUT_EXIT = 0x07;                                     //离开环岛
    public static final int TBT_ROUNDABOUT_LEFT = 0x08;                                     //进入环岛且靠左
    public static final int TBT_ROUNDABOUT_EXIT_LEFT = 0x09;                                //离开环岛且靠左
    public static final int TBT_ROUNDABOUT_STRAIGHT = 0x0A;                                 //进入环岛且直行
    public static final int TBT_ROUNDABOUT_EXIT_STRAIGHT = 0x0B;                            //离开环岛且直行
    public static final int TBT_ROUNDABOUT_RIGHT = 0x0C;                                    //进入环岛且靠右
    public static final int TBT_ROUNDABOUT_EXIT_RIGHT = 0x0D;                               //离开环岛且靠右
    public static final int TBT_ROUNDABOUT_U = 0x0E;                                        //进入环岛且调头
    public static final int TBT_ROUNDABOUT_EXIT_U = 0x0F;                                   //离开环岛且调头
    /**
     * The leading zero after 0x does not change the value; this is 0x10, which is 16.
     */
    public static final int TBT_APPROACHING_DESTINATION = 0x010;                            //接近目的地
    public static final int TBT_EXIT_LEFT = 0x11;                                           //左侧出口
    public static final int TBT_EXIT_RIGHT = 0x12;                                          //右侧出口
    public static final int TBT_WAYPOINT_DELAY = 0x13;                                      //未知
    public static final int TBT_U_TURN = 0x14;                                              //掉头

    /**
     * Roundabout exit codes are 0x20 plus the exit number, so exit 5 is 0x25 and exit 15 is 0x2F;
     * values 0x15 to 0x1F are not defined here.
     */
    public static final int TBT_ROUNDABUT_ENTER_EXIT_0 = 0x20;                              //环岛出口0
    public static final int TBT_ROUNDABUT_ENTER_EXIT_1 = 0x21;                              //环岛出口1
    public static final int TBT_ROUNDABUT_ENTER_EXIT_2 = 0x22;                              //环岛出口2
    public static final int TBT_ROUNDABUT_ENTER_EXIT_3 = 0x23;                              //环岛出口3
    public static final int TBT_ROUNDABUT_ENTER_EXIT_4 = 0x24;                              //环岛出口4
    public static final int TBT_ROUNDABUT_ENTER_EXIT_5 = 0x25;                              //环岛出口5
    public static final int TBT_ROUNDABUT_ENTER_EXIT_6 = 0x26;                              //环岛出口6
    public static final int TBT_ROUNDABUT_ENTER_EXIT_7 = 0x27;                              //环岛出口7
    public static final int TBT_ROUNDABUT_ENTER_EXIT_8 = 0x28;                              //环岛出口8
    public static final int TBT_ROUNDABUT_ENTER_EXIT_9 = 0x29;                              //环岛出口9
    public static final int TBT_ROUNDABUT_ENTER_EXIT_10 = 0x2A;                             //环岛出口10
    public static final int TBT_ROUNDABUT_ENTER_EXIT_11 = 0x2B;                             //环岛出口11
    public static final int TBT_ROUNDABUT_ENTER_EXIT_12 = 0x2C;                             //环岛出口12
    public static final int TBT_ROUNDABUT_ENTER_EXIT_13 = 0x2D;                             //环岛出口13
    public static final int TBT_ROUNDABUT_ENTER_EXIT_14 = 0x2E;                             //环岛出口14
    public static final int TBT_ROUNDABUT_ENTER_EXIT_15 = 0x2F;                             //环岛出口15

    /**
     * This sits one above the highest defined direction code, 0x2F.
     */
    public static final int TBT_DIR_MAX = 0x30;  //方向指令上限

    /**
     * GPS定位状态
     *
     * GPS packet is used for resuming navigation session automatically when GPS becomes available.
     *
     * G: GPS is available
     * N: No GPS sensor data/No GPS available
     * GPS_PACKET_TYPE = 'T'
     * GpsDataByte = available ? 1 : 0;
     * */
    public static final byte GPS_PACKET_TYPE = (byte) 0x54;                 //"T";
    /**
     * Four bytes in total: one GPS data byte plus 3.
     */
    public static final byte GPS_PACKECT_ARRAY_LENGTH = 4;
    public static final byte GPS_PACKET_LENGTH = 1;

    /**
     * The GPS data byte is 1 when a fix is available and 0 otherwise, so no other value is
     * defined.
     */
    public static final byte GPS_PACKET_DATA_VALID = (byte) 0x01;                //有效
    public static final byte GPS_PACKET_DATA_NO_VALID = (byte) 0x00;             //无效



    /**
     * Waze Mode {HH TP DEL WZMode CC}
     *
     * HH: header of the packet, static value 0x7B
     * TP: message type, if it is WAZE_MODE packet, the value is 0x50
     * DEL: data length
     * WZMode: {OFF, ON}
     * CC: CheckSum
     * */
    public static final byte WAZE_MODE_PACKET_TYPE = (byte) 0x50;
    /**
     * Four bytes in total: one WZMode byte plus 3.
     */
    public static final byte WAZE_MODE_ARRAY_LENGTH = 4;

    public static final byte WAZE_MODE_OFF = (byte) 0x00;
    public static final byte WAZE_MODE_ON = (byte) 0x01;





}
