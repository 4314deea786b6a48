// Box stand-in: a plain stand-in for the Wi-Fi box (device), answering CLBManager's UDP protocol on
// this machine's loopback only (the app sends to its Wi-Fi DHCP gateway, which the start and tests
// set to 127.0.0.1). A request is a 32-byte header (type digit at 0, action digit at 8, total length
// in ASCII at 24) and length-prefixed fields; a reply is the same header and length-prefixed fields,
// an empty field being one zero byte. Action 1 "Whoareyou?" -> "IamMIP903"; action 2 -> the 20
// box-info fields; action 3 (Wi-Fi name, password) -> stores them, "YES". Device lists are
// "name=mac" entries joined by DEVICE_SEPARATOR. Starts from the "box" entry of stub/seed.json.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxStandIn {
    public static final String DEVICE_SEPARATOR = ";";
    private static final Map<Integer, BoxStandIn> RUNNING = new HashMap<>();

    private final int port;
    private final DatagramSocket socket;
    private final Thread worker;

    private JSONObject seed;
    private String iccid;
    private boolean validCard;
    private int signal;
    private String wifiName;
    private String wifiPassword;
    private List<String> connected;
    private List<String> blacklist;
    private long startedAt;
    private long upload;
    private long download;

    /**
     * Starts the box on 127.0.0.1:port, or returns the one already running there. A copy started
     * from another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized BoxStandIn start(int port) throws IOException {
        BoxStandIn running = RUNNING.get(port);
        if (running != null && running.worker.isAlive()) {
            return running;
        }
        ServerReplacement.stopThread(workerName(port));
        running = new BoxStandIn(port);
        RUNNING.put(port, running);
        return running;
    }

    private static String workerName(int port) {
        return "stub-box-" + port;
    }

    private BoxStandIn(int port) throws IOException {
        this.port = port;
        reset();
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        socket.setSoTimeout(200);
        worker = new Thread(this::serve, workerName(port));
        worker.setDaemon(true);
        worker.start();
        log("listening on udp 127.0.0.1:" + port);
    }

    /** Stops answering and frees the port. */
    public void stop() {
        synchronized (BoxStandIn.class) {
            if (RUNNING.get(port) == this) {
                RUNNING.remove(port);
            }
        }
        worker.interrupt();
        try {
            worker.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Back to the seed state: card, signal, Wi-Fi, device lists, uptime and byte counters. */
    public synchronized void reset() {
        try (InputStream in = BoxStandIn.class.getResourceAsStream("/stub/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("box");
            iccid = seed.getString("iccid");
            validCard = seed.getBoolean("valid_card");
            signal = seed.getInt("signal");
            wifiName = seed.getString("wifi_name");
            wifiPassword = seed.getString("wifi_password");
            connected = strings(seed.getJSONArray("connected"));
            blacklist = strings(seed.getJSONArray("blacklist"));
            startedAt = System.currentTimeMillis() - seed.getLong("uptime_seconds") * 1000;
            upload = seed.getLong("upload");
            download = seed.getLong("download");
        } catch (Exception e) {
            throw new IllegalStateException("cannot load /stub/seed.json", e);
        }
    }

    public synchronized void setIccid(String iccid) {
        this.iccid = iccid;
    }

    /** Signal in dBm, e.g. -60; the app rates its absolute value. */
    public synchronized void setSignal(int signal) {
        this.signal = signal;
    }

    /** Connected devices, each "name=mac". */
    public synchronized void setConnected(String... devices) {
        connected = new ArrayList<>(Arrays.asList(devices));
    }

    /** Blacklisted devices, each "name=mac". */
    public synchronized void setBlacklist(String... devices) {
        blacklist = new ArrayList<>(Arrays.asList(devices));
    }

    public synchronized String getWifiName() {
        return wifiName;
    }

    public synchronized String getWifiPassword() {
        return wifiPassword;
    }

    private void serve() {
        byte[] buf = new byte[1024];
        while (!Thread.currentThread().isInterrupted()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (SocketTimeoutException e) {
                // look at the interrupt flag again
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        socket.close();
        log("stopped");
    }

    private synchronized byte[] answer(byte[] request) {
        int type = request.length > 0 ? request[0] - '0' : 0;
        int action = request.length > 8 ? request[8] - '0' : 0;
        List<String> fields = fields(request);
        List<String> out = new ArrayList<>();
        if (action == 1) {
            out.add(fields.contains("Whoareyou?") ? "IamMIP903" : "NO");
        } else if (action == 2) {
            // Uptime counts from the seed's uptime_seconds set back at reset(), not from any real
            // boot of a box.
            long seconds = (System.currentTimeMillis() - startedAt) / 1000;
            // Counters rise by a fixed 40,000 and 200,000 bytes per info request instead of
            // following real traffic.
            upload += 40_000;
            download += 200_000;
            out.addAll(Arrays.asList(seed.optString("mac"), seed.optString("seq"), wifiName, iccid, wifiPassword,
                    seed.optString("net_type"), "", validCard ? "YES" : "NO", String.valueOf(signal),
                    String.valueOf(connected.size()), seed.optString("hardware"), seed.optString("software"),
                    String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                    String.valueOf(upload), String.valueOf(download), "", seed.optString("provider"),
                    String.join(DEVICE_SEPARATOR, connected), "", String.join(DEVICE_SEPARATOR, blacklist)));
        } else if (action == 3 && fields.size() >= 2 && !fields.get(0).isEmpty()) {
            // Only kept in memory for later info replies and the getters; no Wi-Fi network is
            // renamed as on a real box.
            wifiName = fields.get(0);
            wifiPassword = fields.get(1);
            out.add("YES");
        } else {
            out.add("NO");
        }
        log("action " + action + " -> " + out.get(0) + (out.size() > 1 ? " ..." : ""));
        return pack(type, action, out);
    }

    /** The request's length-prefixed fields after the header, up to the first zero length. */
    private static List<String> fields(byte[] request) {
        List<String> list = new ArrayList<>();
        for (int i = 32; i < request.length && request[i] > 0 && i + request[i] < request.length; i += request[i] + 1) {
            list.add(new String(request, i + 1, request[i], StandardCharsets.UTF_8));
        }
        return list;
    }

    private static byte[] pack(int type, int action, List<String> values) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            body.write(bytes.length);
            body.write(bytes, 0, bytes.length);
        }
        byte[] reply = new byte[32 + body.size()];
        reply[0] = (byte) ('0' + type);
        reply[8] = (byte) ('0' + action);
        reply[16] = 56;
        reply[17] = 31;
        byte[] length = String.valueOf(reply.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(length, 0, reply, 24, length.length);
        System.arraycopy(body.toByteArray(), 0, reply, 32, body.size());
        return reply;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private void log(String line) {
        System.out.println("[box " + port + "] " + line);
    }
}
