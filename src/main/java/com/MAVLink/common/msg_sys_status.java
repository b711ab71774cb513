package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_sys_status extends MAVLinkMessage {
    private static final long serialVersionUID = 1L;

    public static final int MAVLINK_MSG_ID_SYS_STATUS = 1;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 31;

    /**
     * Bitmap of the sensors present (MAV_SYS_STATUS_SENSOR)
     */
    public long onboard_control_sensors_present;

    /**
     * Bitmap of the sensors enabled (MAV_SYS_STATUS_SENSOR)
     */
    public long onboard_control_sensors_enabled;

    /**
     * Bitmap of the sensors in good health, a cleared bit marks an error (MAV_SYS_STATUS_SENSOR)
     */
    public long onboard_control_sensors_health;

    /**
     * Main loop load in 0.1 %, 1000 is full load
     */
    public int load;

    /**
     * Battery voltage in mV, 65535 when unknown
     */
    public int voltage_battery;

    /**
     * Battery current in 10 mA units, -1 when unknown
     */
    public short current_battery;

    /**
     * Communication drop rate in 0.01 %
     */
    public int drop_rate_comm;

    /**
     * Communication errors
     */
    public int errors_comm;

    /**
     * Autopilot-specific error count 1
     */
    public int errors_count1;

    /**
     * Autopilot-specific error count 2
     */
    public int errors_count2;

    /**
     * Autopilot-specific error count 3
     */
    public int errors_count3;

    /**
     * Autopilot-specific error count 4
     */
    public int errors_count4;

    /**
     * Remaining battery energy in %, -1 when unknown
     */
    public byte battery_remaining;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH);
        // Every packed message carries sysid 255 and compid 190, whatever this object's own sysid
        // and compid hold.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SYS_STATUS;

        packet.payload.putUnsignedInt(onboard_control_sensors_present);
        packet.payload.putUnsignedInt(onboard_control_sensors_enabled);
        packet.payload.putUnsignedInt(onboard_control_sensors_health);
        packet.payload.putUnsignedShort(load);
        packet.payload.putUnsignedShort(voltage_battery);
        packet.payload.putShort(current_battery);
        packet.payload.putUnsignedShort(drop_rate_comm);
        packet.payload.putUnsignedShort(errors_comm);
        packet.payload.putUnsignedShort(errors_count1);
        packet.payload.putUnsignedShort(errors_count2);
        packet.payload.putUnsignedShort(errors_count3);
        packet.payload.putUnsignedShort(errors_count4);
        packet.payload.putByte(battery_remaining);

        return packet;
    }

    /**
     * Decode a sys_status message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.onboard_control_sensors_present = payload.getUnsignedInt();
        this.onboard_control_sensors_enabled = payload.getUnsignedInt();
        this.onboard_control_sensors_health = payload.getUnsignedInt();
        this.load = payload.getUnsignedShort();
        this.voltage_battery = payload.getUnsignedShort();
        this.current_battery = payload.getShort();
        this.drop_rate_comm = payload.getUnsignedShort();
        this.errors_comm = payload.getUnsignedShort();
        this.errors_count1 = payload.getUnsignedShort();
        this.errors_count2 = payload.getUnsignedShort();
        this.errors_count3 = payload.getUnsignedShort();
        this.errors_count4 = payload.getUnsignedShort();
        this.battery_remaining = payload.getByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_sys_status(){
        msgid = MAVLINK_MSG_ID_SYS_STATUS;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_sys_status(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_SYS_STATUS - sysid:"+sysid+" compid:"+compid+" onboard_control_sensors_present:"+onboard_control_sensors_present+" onboard_control_sensors_enabled:"+onboard_control_sensors_enabled+" onboard_control_sensors_health:"+onboard_control_sensors_health+" load:"+load+" voltage_battery:"+voltage_battery+" current_battery:"+current_battery+" drop_rate_comm:"+drop_rate_comm+" errors_comm:"+errors_comm+" errors_count1:"+errors_count1+" errors_count2:"+errors_count2+" errors_count3:"+errors_count3+" errors_count4:"+errors_count4+" battery_remaining:"+battery_remaining+"";
    }
}
