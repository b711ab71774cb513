package standin;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Parser;
import com.MAVLink.ardupilotmega.msg_autopilot_version_request;
import com.MAVLink.ardupilotmega.msg_camera_feedback;
import com.MAVLink.ardupilotmega.msg_imu_init_ok;
import com.MAVLink.common.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the flight controller (a device): a small PX4-like autopilot simulation that
 * speaks MAVLink v1 through the project's own com.MAVLink classes. Its state follows what it is
 * told: arming, take-off (it climbs), landing (it descends), flight modes, return home, a
 * mission it flies point by point, parameters, calibrations, motor tests; it also answers the RC
 * module's "fengyingdianzi:" throttle-mode frames. Nothing is canned.
 *
 * Run alone: {@code java -cp target/classes standin.StandInFlightController [port]} listens on
 * localhost (default port 5760) for one link at a time; the app reaches it through the serial
 * setting that maps /dev/ttyHS1 to that port (see the README). In a test, {@link #serve} runs it
 * over any pair of streams (e.g. a shadow Bluetooth socket's).
 */
public class StandInFlightController {

    public static final int SYSID = 1;
    public static final int COMPID = 1;
    /** PX4 custom modes: main mode in bits 16-23, sub mode in bits 24-31. */
    public static final long MODE_POSCTL = 3L << 16;
    public static final long MODE_MISSION = (4L << 16) | (4L << 24);
    public static final long MODE_RTL = (4L << 16) | (5L << 24);
    public static final long MODE_LAND = (4L << 16) | (6L << 24);
    private static final int TICK_MS = 100;
    private static final String RC_HEAD = "fengyingdianzi:";
    /** Parameters kept as int32 (MAV_PARAM_TYPE_INT32); the rest are floats. */
    private static final java.util.Set<String> INT_PARAMS = java.util.Collections.singleton("GF_ACTION");

    // --- vehicle state ---
    public volatile long customMode = MODE_POSCTL;
    public volatile boolean armed;
    public volatile boolean safetyOff = true;
    public volatile double lat = 22.5431, lon = 113.9452;
    public final double homeLat, homeLon;
    public volatile double alt;            // metres above home
    private double targetAlt;
    private double yaw;
    private double battery = 100;
    private long bootTime = System.currentTimeMillis();
    private long airborneSince;
    /** RC throttle mode: 0 left-hand, 1 right-hand. */
    public volatile byte rcThrottleMode = 1;

    public final Map<String, Float> params = new LinkedHashMap<>();
    public final List<msg_mission_item_int> mission = new ArrayList<>();
    private final List<msg_mission_item_int> incoming = new ArrayList<>();
    private int incomingCount;
    public volatile int missionCurrent;
    private double camTriggerDist, camDistanceLeft;
    private int imageIndex;
    /** Last motor test asked for: motor number, throttle, seconds (0 when none). */
    public volatile float[] lastMotorTest;
    public final List<Integer> commandsReceived = new ArrayList<>();

    /** Stream id -> period in ms (0 = off), as asked for with REQUEST_DATA_STREAM. */
    private final Map<Integer, Integer> streamPeriod = new LinkedHashMap<>();
    private final Map<Integer, Long> streamNext = new LinkedHashMap<>();
    private final List<String> calibrationSteps = new ArrayList<>();

    private volatile OutputStream out;
    private volatile boolean running;
    private ServerSocket server;
    private volatile Socket client;
    private Thread ticker;
    private int seq;

    public StandInFlightController() {
        homeLat = lat;
        homeLon = lon;
        params.put("VT_SAFE_ALT", 30f);
        params.put("GF_MAX_HOR_DIST", 500f);
        params.put("GF_MAX_VER_DIST", 120f);
        params.put("GF_ACTION", 1f);
        params.put("FS_GCS_ENABLE", 1f);
        params.put("FS_THR_ENABLE", 1f);
        params.put("BATT_FS_LOW_ACT", 2f);
        params.put("EKF2_REQ_SACC", 0.5f);
        params.put("MIS_TAKEOFF_ALT", 2.5f);
        params.put("MPC_XY_CRUISE", 5f);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5760;
        StandInFlightController fc = new StandInFlightController();
        fc.listen(port);
        System.out.println("stand-in flight controller on localhost:" + fc.port());
    }

    // --- links ---

    /**
     * Listens on localhost:port (0 picks a free one) and serves one link at a time. After stop()
     * it may listen again, e.g. on the same port, as a vehicle switched on again.
     */
    public void listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        server = ss;
        startTicker();
        Thread t = new Thread(() -> {
            while (running && !ss.isClosed()) {
                try (Socket s = ss.accept()) {
                    client = s;
                    serve(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    // the link dropped or the server closed: wait for the next one
                }
            }
        }, "fc-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Reads the app's bytes from in and answers on out until in ends. */
    public void serve(InputStream in, OutputStream link) throws IOException {
        startTicker();
        out = link;
        Parser parser = new Parser();
        StringBuilder rc = new StringBuilder();
        int b;
        while (running && (b = in.read()) >= 0) {
            rc.append((char) b);
            if (rc.length() > 20) rc.deleteCharAt(0);
            if (rc.length() == 20 && rc.indexOf(RC_HEAD) == 0) {
                onRcFrame(rc.toString().substring(15).getBytes(StandardCharsets.ISO_8859_1));
                rc.setLength(0);
            }
            MAVLinkPacket p = parser.mavlink_parse_char(b);
            if (p != null) {
                MAVLinkMessage m = p.unpack();
                if (m != null) handle(m);
            }
        }
        if (out == link) out = null;
    }

    /** Ends every link: the vehicle goes silent, as when it is switched off. */
    public void stop() {
        running = false;
        out = null;
        try {
            if (server != null) server.close();
            if (client != null) client.close();
        } catch (IOException ignored) {
        }
        if (ticker != null) ticker.interrupt();
    }

    private synchronized void startTicker() {
        if (running) return;
        running = true;
        ticker = new Thread(() -> {
            long nextBeat = 0;
            while (running) {
                long now = System.currentTimeMillis();
                if (now >= nextBeat) {
                    nextBeat = now + 1000;
                    heartbeat();
                }
                step(TICK_MS / 1000.0);
                sendStreams(now);
                try {
                    Thread.sleep(TICK_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "fc-tick");
        ticker.setDaemon(true);
        ticker.start();
    }

    private synchronized void send(MAVLinkMessage m) {
        OutputStream o = out;
        if (o == null) return;
        MAVLinkPacket p = m.pack();
        p.sysid = SYSID;
        p.compid = COMPID;
        p.seq = seq++ & 0xFF;
        try {
            o.write(p.encodePacket());
            o.flush();
        } catch (IOException e) {
            out = null;
        }
    }

    private synchronized void sendRaw(byte[] bytes) {
        OutputStream o = out;
        if (o == null) return;
        try {
            o.write(bytes);
            o.flush();
        } catch (IOException e) {
            out = null;
        }
    }

    // --- what the app sends ---

    private synchronized void handle(MAVLinkMessage m) {
        if (m instanceof msg_request_data_stream) {
            msg_request_data_stream r = (msg_request_data_stream) m;
            int period = r.start_stop == 0 || r.req_message_rate <= 0 ? 0 : Math.max(1000 / r.req_message_rate, TICK_MS);
            streamPeriod.put((int) r.req_stream_id, period);
        } else if (m instanceof msg_param_request_read) {
            msg_param_request_read r = (msg_param_request_read) m;
            String name = text(r.param_id);
            if (params.containsKey(name)) sendParam(name);
        } else if (m instanceof msg_param_set) {
            msg_param_set s = (msg_param_set) m;
            String name = text(s.param_id);
            if (params.containsKey(name)) {
                params.put(name, INT_PARAMS.contains(name) ? (float) Float.floatToIntBits(s.param_value) : s.param_value);
                sendParam(name);
            }
        } else if (m instanceof msg_set_mode) {
            setMode(((msg_set_mode) m).custom_mode);
        } else if (m instanceof msg_command_long) {
            command((msg_command_long) m);
        } else if (m instanceof msg_autopilot_version_request) {
            msg_autopilot_version v = new msg_autopilot_version();
            v.flight_sw_version = (1L << 24) | (13L << 16) | (3L << 8);
            v.capabilities = 4 | 8 | 256;
            send(v);
        } else if (m instanceof msg_mission_count) {
            // Unlike PX4, the upload has no timeout or retry of its own: an item out of order is
            // dropped and the missing one is asked for again only when the next item arrives.
            incomingCount = ((msg_mission_count) m).count;
            incoming.clear();
            requestItem(0);
        } else if (m instanceof msg_mission_item_int) {
            msg_mission_item_int item = (msg_mission_item_int) m;
            if (item.seq == incoming.size() && incoming.size() < incomingCount) {
                incoming.add(item);
            }
            if (incoming.size() < incomingCount) {
                requestItem(incoming.size());
            } else {
                mission.clear();
                mission.addAll(incoming);
                missionCurrent = 0;
                msg_mission_ack ack = new msg_mission_ack();
                ack.type = 0;
                send(ack);
            }
        } else if (m instanceof msg_mission_request_list) {
            msg_mission_count c = new msg_mission_count();
            c.count = mission.size();
            send(c);
        } else if (m instanceof msg_mission_request_int || m instanceof msg_mission_request) {
            int s = m instanceof msg_mission_request_int ? ((msg_mission_request_int) m).seq : ((msg_mission_request) m).seq;
            if (s >= 0 && s < mission.size()) send(mission.get(s));
        }
    }

    private void requestItem(int s) {
        msg_mission_request_int r = new msg_mission_request_int();
        r.seq = s;
        send(r);
    }

    private void command(msg_command_long c) {
        commandsReceived.add(c.command);
        int result = 0;
        switch (c.command) {
            case 400: // arm / disarm
                if (c.param1 == 1f) {
                    if (!safetyOff) result = 1;
                    else armed = true;
                } else if (alt > 0.1) {
                    result = 1;
                } else {
                    armed = false;
                }
                break;
            case 22: // take-off: climb to param7 above home
                if (!armed) {
                    result = 1;
                } else {
                    // PX4 also switches to its take-off mode on this command; here customMode
                    // stays as it was and only the target height changes.
                    targetAlt = Float.isNaN(c.param7) || c.param7 <= 0 ? params.get("MIS_TAKEOFF_ALT") : c.param7;
                    airborneSince = System.currentTimeMillis();
                }
                break;
            case 21: // land where it is
                // PX4 switches to its land mode on this command; this keeps customMode and only
                // sets the target height to 0.
                if (alt <= 0) result = 1;
                else targetAlt = 0;
                break;
            case 410: // get home position
                // Only latitude and longitude are filled in; altitude and the other fields stay 0,
                // where PX4 reports the home altitude too.
                msg_home_position h = new msg_home_position();
                h.latitude = (int) Math.round(homeLat * 1e7);
                h.longitude = (int) Math.round(homeLon * 1e7);
                send(h);
                break;
            case 241: // calibration: param2 compass, param6 airspeed, all zero cancels
                calibrate(c);
                break;
            case 246: // reboot
                armed = false;
                // PX4 restarts and its link drops; here the link stays up and only armed and the
                // boot clock are reset, so altitude, position, mission and parameters are kept.
                statusText(6, "Reboot requested, rebooting");
                bootTime = System.currentTimeMillis();
                break;
            case 209: // motor test: motor, type, throttle, seconds
                if (armed || !safetyOff) result = 1;
                else lastMotorTest = new float[]{c.param1, c.param3, c.param4};
                break;
            // Any other command gets result 3 here, e.g. DO_SET_MODE (176) or
            // REQUEST_AUTOPILOT_CAPABILITIES (520), both of which PX4 handles.
            default:
                result = 3; // unsupported
        }
        msg_command_ack ack = new msg_command_ack();
        ack.command = c.command;
        ack.result = (short) result;
        send(ack);
    }

    private void calibrate(msg_command_long c) {
        // PX4 waits for the vehicle to be turned to each side and measures; here step() sends this
        // fixed script one message per 100 ms tick, nothing has to move and no calibration value
        // is stored.
        calibrationSteps.clear();
        if (c.param2 == 1f) {
            calibrationSteps.add("[cal] calibration started: 2 mag");
            for (String side : new String[]{"down", "up", "left", "right", "front", "back"}) {
                calibrationSteps.add("[cal] " + side + " orientation detected");
                calibrationSteps.add("[cal] " + side + " side calibration: progress <50>");
                calibrationSteps.add("[cal] " + side + " side done, rotate to a different side");
            }
            calibrationSteps.add("[cal] calibration done: mag");
        } else if (c.param6 == 2f) {
            calibrationSteps.add("[cal] calibration started: 2 airspeed");
            calibrationSteps.add("[cal] Blow across front of pitot without touching");
            calibrationSteps.add("[cal] airspeed progress <50>");
            calibrationSteps.add("[cal] airspeed sensor calibration done");
        } else {
            calibrationSteps.add("[cal] calibration cancelled");
        }
    }

    private void onRcFrame(byte[] body) {
        // body: A9 02 a b xor; a query is A9 02 52 01, a set is A9 02 01 00 (left) / 00 01 (right)
        byte[] reply = new byte[20];
        System.arraycopy(RC_HEAD.getBytes(StandardCharsets.ISO_8859_1), 0, reply, 0, 15);
        reply[15] = (byte) 0xA9;
        reply[16] = 0x02;
        if (body[2] == 0x52) {
            reply[17] = 0x52;
            reply[18] = rcThrottleMode;
        } else {
            rcThrottleMode = body[3];
            reply[17] = 'O';
            reply[18] = 'K';
        }
        byte x = 0;
        for (int i = 15; i < 19; i++) x ^= reply[i];
        reply[19] = x;
        sendRaw(reply);
    }

    private void setMode(long mode) {
        customMode = mode;
        if (mode == MODE_RTL || mode == MODE_LAND || mode == 9) {
            // on the ground return home has nothing to do: it does not lift the vehicle
            targetAlt = mode == MODE_RTL && alt > 0.05 ? Math.max(alt, params.get("VT_SAFE_ALT")) : 0;
        }
    }

    // --- the simulation ---

    private synchronized void step(double dt) {
        if (!calibrationSteps.isEmpty()) {
            String t = calibrationSteps.remove(0);
            statusText(t.contains("cancelled") ? 4 : 6, t);
        }
        boolean flying = alt > 0.05 || (armed && targetAlt > 0);
        if (armed) battery = Math.max(0, battery - dt * 0.05);
        double climb = Math.max(-1.5, Math.min(1.5, targetAlt - alt));
        alt = Math.max(0, alt + climb * dt);
        if (!flying) return;
        double speed = params.get("MPC_XY_CRUISE");
        if (customMode == MODE_MISSION && missionCurrent < mission.size()) {
            msg_mission_item_int item = mission.get(missionCurrent);
            if (item.command == 16 || item.command == 21) {
                if (item.command == 16) targetAlt = item.z;
                if (moveTo(item.y / 1e7, item.x / 1e7, speed * dt)) {
                    if (item.command == 21) targetAlt = 0;
                    missionCurrent++;
                    sendMissionCurrent();
                }
            } else {
                if (item.command == 203) takePhoto();
                if (item.command == 206) camDistanceLeft = camTriggerDist = item.param1;
                if (item.command == 178 && item.param2 > 0) params.put("MPC_XY_CRUISE", item.param2);
                missionCurrent++;
                sendMissionCurrent();
            }
        } else if (customMode == MODE_RTL && moveTo(homeLon, homeLat, speed * dt)) {
            targetAlt = 0;
        }
        // PX4 disarms a set time after touchdown (COM_DISARM_LAND); here it disarms on the first
        // tick on the ground, once more than a second has passed since the take-off command.
        if (alt <= 0.05 && targetAlt == 0 && armed && System.currentTimeMillis() - airborneSince > 1000) {
            armed = false; // landed: PX4 disarms on the ground
            camTriggerDist = 0;
        }
    }

    /** Moves toward lon/lat by at most metres; true once there. */
    private boolean moveTo(double toLon, double toLat, double metres) {
        double dn = (toLat - lat) * 111320.0;
        double de = (toLon - lon) * 111320.0 * Math.cos(Math.toRadians(lat));
        double d = Math.hypot(dn, de);
        if (d > 0.01) yaw = Math.atan2(de, dn);
        double f = d <= metres ? 1 : metres / d;
        lat += (toLat - lat) * f;
        lon += (toLon - lon) * f;
        if (camTriggerDist > 0) {
            camDistanceLeft -= Math.min(d, metres);
            if (camDistanceLeft <= 0) {
                takePhoto();
                camDistanceLeft = camTriggerDist;
            }
        }
        return d <= metres;
    }

    private void takePhoto() {
        msg_camera_feedback f = new msg_camera_feedback();
        f.time_usec = System.currentTimeMillis() * 1000;
        f.lat = (int) Math.round(lat * 1e7);
        f.lng = (int) Math.round(lon * 1e7);
        f.alt_rel = (float) alt;
        f.alt_msl = (float) alt + 50;
        f.yaw = (float) Math.toDegrees(yaw);
        f.img_idx = ++imageIndex;
        send(f);
    }

    // --- what the vehicle reports ---

    private synchronized void heartbeat() {
        msg_heartbeat hb = new msg_heartbeat();
        hb.type = 2; // quadrotor
        hb.autopilot = 12; // PX4
        hb.base_mode = (short) (1 | (armed ? 128 : 0));
        hb.custom_mode = customMode;
        hb.system_status = (short) (alt > 0.05 ? 4 : 3); // active in the air, standby on the ground
        send(hb);
        msg_imu_init_ok imu = new msg_imu_init_ok();
        imu.Imu_init = 1;
        send(imu);
    }

    private void sendStreams(long now) {
        for (Map.Entry<Integer, Integer> e : new ArrayList<>(streamPeriod.entrySet())) {
            if (e.getValue() <= 0) continue;
            Long next = streamNext.get(e.getKey());
            if (next != null && now < next) continue;
            streamNext.put(e.getKey(), now + e.getValue());
            int id = e.getKey();
            if (id == 0 || id == 2) {
                send(sysStatus());
                send(gps());
            }
            if (id == 0 || id == 6) send(position());
            if (id == 0 || id == 10) send(attitude());
            if (id == 0 || id == 11) send(hud());
            if (id == 0 || id == 12) {
                send(batteryStatus());
                send(extendedState());
            }
        }
    }

    private synchronized msg_sys_status sysStatus() {
        msg_sys_status s = new msg_sys_status();
        long sensors = 1 | 2 | 4 | 8 | 32 | 65536;
        s.onboard_control_sensors_present = sensors | 32768;
        s.onboard_control_sensors_enabled = sensors | (safetyOff ? 32768 : 0);
        s.onboard_control_sensors_health = sensors | 32768;
        // Voltage and current follow the simulated charge, not a measurement: 16.8 V full down to
        // 14.8 V empty, and 1550 or 50 in 10 mA steps (15.5 A armed, 0.5 A otherwise).
        s.voltage_battery = (int) Math.round((14.8 + 2.0 * battery / 100) * 1000);
        s.current_battery = (short) (armed ? 1550 : 50);
        s.battery_remaining = (byte) Math.round(battery);
        return s;
    }

    private synchronized msg_gps_raw_int gps() {
        msg_gps_raw_int g = new msg_gps_raw_int();
        g.time_usec = System.currentTimeMillis() * 1000;
        g.lat = (int) Math.round(lat * 1e7);
        g.lon = (int) Math.round(lon * 1e7);
        g.alt = (int) Math.round((alt + 50) * 1000);
        // The fix type, accuracies and satellite count are fixed values, where PX4 passes on what
        // its receiver reports.
        g.eph = 80;
        g.epv = 120;
        g.fix_type = 3;
        g.satellites_visible = 14;
        return g;
    }

    private synchronized msg_global_position_int position() {
        msg_global_position_int p = new msg_global_position_int();
        p.time_boot_ms = System.currentTimeMillis() - bootTime;
        p.lat = (int) Math.round(lat * 1e7);
        p.lon = (int) Math.round(lon * 1e7);
        p.alt = (int) Math.round((alt + 50) * 1000);
        p.relative_alt = (int) Math.round(alt * 1000);
        p.hdg = (int) ((Math.toDegrees(yaw) + 360) % 360 * 100);
        return p;
    }

    private synchronized msg_attitude attitude() {
        msg_attitude a = new msg_attitude();
        a.time_boot_ms = System.currentTimeMillis() - bootTime;
        a.yaw = (float) yaw;
        a.pitch = alt > 0.05 && customMode == MODE_MISSION ? -0.08f : 0f;
        return a;
    }

    private synchronized msg_vfr_hud hud() {
        msg_vfr_hud h = new msg_vfr_hud();
        boolean moving = alt > 0.05 && (customMode == MODE_MISSION || customMode == MODE_RTL);
        h.groundspeed = moving ? params.get("MPC_XY_CRUISE") : 0f;
        h.alt = (float) alt;
        h.climb = (float) Math.max(-1.5, Math.min(1.5, targetAlt - alt));
        h.heading = (short) ((Math.toDegrees(yaw) + 360) % 360);
        h.throttle = armed ? 50 : 0;
        return h;
    }

    private synchronized msg_battery_status batteryStatus() {
        msg_battery_status b = new msg_battery_status();
        b.battery_remaining = (float) Math.round(battery);
        b.current_battery = (short) (armed ? 1550 : 50);
        return b;
    }

    private synchronized msg_extended_sys_state extendedState() {
        msg_extended_sys_state e = new msg_extended_sys_state();
        e.landed_state = (short) (alt <= 0.05 ? 1 : targetAlt > alt ? 3 : targetAlt == 0 ? 4 : 2);
        return e;
    }

    private void sendMissionCurrent() {
        msg_mission_current c = new msg_mission_current();
        c.seq = missionCurrent;
        send(c);
    }

    private void sendParam(String name) {
        msg_param_value v = new msg_param_value();
        v.setParam_Id(name);
        boolean isInt = INT_PARAMS.contains(name);
        // PX4 sends an integer parameter bytewise: the int's bits travel in the float field
        v.param_value = isInt ? Float.intBitsToFloat(Math.round(params.get(name))) : params.get(name);
        v.param_type = isInt ? 6 : 9; // int32 : float
        v.param_count = params.size();
        v.param_index = new ArrayList<>(params.keySet()).indexOf(name);
        send(v);
    }

    public void statusText(int severity, String text) {
        msg_statustext s = new msg_statustext();
        s.severity = (short) severity;
        s.setText(text);
        send(s);
    }

    private static String text(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) n++;
        return new String(bytes, 0, n, StandardCharsets.US_ASCII);
    }
}
