/*
 * GameClient - a stand-in for the graphical game client (the real one can't
 * be had). Used to drive the server by hand and from tests. It has its own
 * tiny encoder/decoder and shares no code with the server.
 *
 * Run:  java stubs/GameClient.java HOST PORT [LINGER_SECONDS]
 *       (or -Dlinger=SECONDS; default 1.5)
 *
 * Input, one line each on stdin:
 *   ID arg arg ...   send message ID (a number) with the arguments:
 *                      i:N     VL64 int
 *                      s:word  string (2-char Base64 length + UTF-8 bytes)
 *                      S:text  string made of the whole rest of the line
 *                      b:1/b:0 bool sent as VL64 int ("I"/"H")
 *                      f:1/f:0 fixed one-byte bool ('I'/'H')
 *                      r:text  raw text appended as is
 *                    e.g. "415 s:ticket1", "391 i:5 s:secret", "52 S:hello there"
 *   wait N           sleep N seconds (decimals allowed)
 *   raw TEXT         send TEXT unframed, followed by a NUL byte
 *                    e.g. "raw <policy-file-request/>"
 *   blank lines and lines starting with # are ignored.
 *
 * Output, one line per message from the server:
 *   ID BODY          bytes below 32 shown as [n], e.g. [2] after strings
 *   policy TEXT      an XML reply starting with '<' (ended by NUL)
 *   closed           the server closed the connection
 * After stdin ends, replies are read for LINGER seconds more, then exit 0.
 */

import java.io.*;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GameClient {

    static final Object LOCK = new Object();
    static PrintStream out;
    static volatile boolean closed = false;
    static volatile boolean stdinDone = false;

    public static void main(String[] args) throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        if (args.length < 2) {
            System.err.println("usage: java stubs/GameClient.java HOST PORT [LINGER_SECONDS]");
            System.exit(2);
        }
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        double linger = Double.parseDouble(System.getProperty("linger", "1.5"));
        if (args.length > 2) linger = Double.parseDouble(args[2]);

        Socket sock = new Socket();
        try {
            sock.connect(new InetSocketAddress(host, port), 5000);
            sock.setTcpNoDelay(true);
        } catch (IOException e) {
            System.err.println("connect error: " + host + ":" + port + ": " + e);
            System.exit(1);
        }
        OutputStream os = sock.getOutputStream();

        Thread reader = new Reader(sock.getInputStream());
        reader.setDaemon(true);
        reader.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            String t = line.trim();
            if (t.length() == 0 || t.startsWith("#")) continue;
            try {
                byte[] data;
                if (t.equals("wait") || t.startsWith("wait ")) {
                    double secs = Double.parseDouble(t.substring(4).trim());
                    Thread.sleep((long) (secs * 1000));
                    continue;
                } else if (t.startsWith("raw ")) {
                    // unframed text plus a NUL terminator
                    String text = line.substring(line.indexOf("raw ") + 4);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    b.write(text.getBytes("UTF-8"));
                    b.write(0);
                    data = b.toByteArray();
                } else {
                    data = encodeLine(line);
                }
                if (closed) {
                    System.err.println("not sent (connection closed): " + t);
                    continue;
                }
                os.write(data);
                os.flush();
            } catch (IllegalArgumentException e) {
                System.err.println("bad line: " + t + " (" + e.getMessage() + ")");
            } catch (IOException e) {
                System.err.println("send failed: " + e);
            }
        }
        stdinDone = true;
        if (closed) System.exit(0);

        // keep reading replies for a while
        long end = System.currentTimeMillis() + (long) (linger * 1000);
        while (!closed && System.currentTimeMillis() < end) Thread.sleep(20);
        System.exit(0);
    }

    // "ID arg arg ..." -> framed message bytes
    static byte[] encodeLine(String line) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int pos = 0, n = line.length();
        boolean first = true;
        while (pos < n) {
            while (pos < n && line.charAt(pos) == ' ') pos++;
            if (pos >= n) break;
            if (!first && line.startsWith("S:", pos)) {
                // whole rest of the line is one string
                writeString(body, line.substring(pos + 2));
                break;
            }
            int sp = line.indexOf(' ', pos);
            if (sp < 0) sp = n;
            String tok = line.substring(pos, sp);
            pos = sp;
            if (first) {
                int id;
                try { id = Integer.parseInt(tok); }
                catch (NumberFormatException e) { throw new IllegalArgumentException("bad id " + tok); }
                if (id < 0 || id > 4095) throw new IllegalArgumentException("id out of range");
                writeB64(body, id, 2);
                first = false;
                continue;
            }
            if (tok.length() < 2 || tok.charAt(1) != ':')
                throw new IllegalArgumentException("bad argument " + tok);
            char k = tok.charAt(0);
            String v = tok.substring(2);
            if (k == 'i') {
                try { writeVL64(body, Integer.parseInt(v)); }
                catch (NumberFormatException e) { throw new IllegalArgumentException("bad int " + v); }
            } else if (k == 's') {
                writeString(body, v);
            } else if (k == 'b') {
                writeVL64(body, bool(v) ? 1 : 0);
            } else if (k == 'f') {
                body.write(bool(v) ? 'I' : 'H');
            } else if (k == 'r') {
                body.write(v.getBytes("UTF-8"));
            } else {
                throw new IllegalArgumentException("unknown type " + k);
            }
        }
        if (first) throw new IllegalArgumentException("no id");
        byte[] b = body.toByteArray();
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        writeB64(msg, b.length, 3);
        msg.write(b);
        return msg.toByteArray();
    }

    static boolean bool(String v) {
        if (v.equals("1")) return true;
        if (v.equals("0")) return false;
        throw new IllegalArgumentException("bool must be 1 or 0: " + v);
    }

    // fixed-width Base64 int: each char = 64 + 6 bits, most significant first
    static void writeB64(OutputStream o, int v, int width) throws IOException {
        if (v < 0 || v >= (1 << (6 * width)))
            throw new IllegalArgumentException("value " + v + " too big for " + width + " Base64 chars");
        for (int i = width - 1; i >= 0; i--) o.write(64 + ((v >> (6 * i)) & 63));
    }

    // VL64: first byte has 2 low bits, sign and byte count; then 6 bits each
    static void writeVL64(OutputStream o, int i) throws IOException {
        long v = Math.abs((long) i);
        byte[] buf = new byte[6];
        int count = 1;
        buf[0] = (byte) (64 + (v & 3) + (i < 0 ? 4 : 0));
        v >>= 2;
        while (v != 0) {
            buf[count++] = (byte) (64 + (v & 63));
            v >>= 6;
        }
        buf[0] = (byte) (buf[0] + (count << 3));
        o.write(buf, 0, count);
    }

    static void writeString(OutputStream o, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        writeB64(o, b.length, 2);
        o.write(b);
    }

    static void println(String s) {
        synchronized (LOCK) {
            out.println(s);
            out.flush();
        }
    }

    // bytes < 32 as [n], the rest decoded as UTF-8
    static String show(byte[] b, int from, int to) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            int c = b[i] & 0xff;
            if (c < 32) {
                byte[] e = ("[" + c + "]").getBytes();
                o.write(e, 0, e.length);
            } else {
                o.write(c);
            }
        }
        try { return o.toString("UTF-8"); } catch (UnsupportedEncodingException e) { return o.toString(); }
    }

    // prints each server message on its own line
    static class Reader extends Thread {
        final InputStream in;
        Reader(InputStream in) { this.in = in; }

        public void run() {
            ByteArrayOutputStream cur = new ByteArrayOutputStream();
            boolean policy = false;
            try {
                int c;
                while ((c = in.read()) != -1) {
                    if (cur.size() == 0) policy = (c == '<');
                    if (policy && c == 0) {
                        byte[] b = cur.toByteArray();
                        println("policy " + show(b, 0, b.length));
                        cur.reset();
                    } else if (!policy && c == 1) {
                        emit(cur.toByteArray());
                        cur.reset();
                    } else {
                        cur.write(c);
                    }
                }
            } catch (IOException e) {
                System.err.println("read error: " + e);
            }
            if (cur.size() > 0) {
                byte[] b = cur.toByteArray();
                println("partial " + show(b, 0, b.length));
            }
            println("closed");
            closed = true;
            if (stdinDone) System.exit(0);
        }

        static void emit(byte[] b) {
            if (b.length < 2) {
                println("short " + show(b, 0, b.length));
                return;
            }
            int id = ((b[0] - 64) << 6) | (b[1] - 64);
            println(id + " " + show(b, 2, b.length));
        }
    }
}
