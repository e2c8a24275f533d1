/*
 * Starts one ObraRix for the whole test JVM on a freshly built database and gives tests helpers to
 * create users and rooms, log in, talk to the remote console and drive clients over the game
 * socket. start() is synchronized and guarded by the static server field, so every test class can
 * call it but only the first call rebuilds the database. A Client sends framed messages on the
 * caller's thread while a daemon thread reads the socket and queues each incoming message as "id
 * body". expect, none, poll and closedWithin all consume that one queue.
 */
package org.obrarix;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.Properties;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.obrarix.core.Settings;
import org.obrarix.storage.Database;
import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/** Shared test helper: one server per test run on a fresh test database, and a socket client. */
public final class TestServer {
    /**
     * System properties test.port and test.db override the defaults, and the remote console always
     * sits one above the game port.
     */
    public static final int GAME_PORT = Integer.getInteger("test.port", 31700), REMOTE_PORT = GAME_PORT + 1;
    public static final String DB_NAME = System.getProperty("test.db", "obrarix_test");
    /**
     * The number is appended to every prefix, so names stay unique across one run; for example
     * login("ra") then user("rb") gives ra1 and rb2.
     */
    private static final AtomicInteger names = new AtomicInteger();
    /**
     * Null until the first start(); because it is static it is kept for every test class in the
     * JVM.
     */
    private static ObraRix server;

    /** Starts the server once (schema loaded into a new test database). */
    public static synchronized ObraRix start() throws Exception {
        if (server == null) {
            // Connects to the local MariaDB server without selecting a database, so that it can
            // drop and create one.
            Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
            Statement st = conn.createStatement();
            st.execute("DROP DATABASE IF EXISTS " + DB_NAME);
            st.execute("CREATE DATABASE " + DB_NAME);
            st.execute("USE " + DB_NAME);
            InputStream in = TestServer.class.getResourceAsStream("/schema.sql");
            // Lines starting with -- are stripped first. The split needs a semicolon followed by
            // whitespace up to a newline, so each statement must end its line with a semicolon.
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : schema.split(";\\s*\n"))
                if (sql.trim().length() > 0) st.execute(sql);
            conn.close();
            server = new ObraRix(new Settings(settings()));
            assertTrue(server.start());
        }
        return server;
    }

    public static Properties settings() {
        Properties p = new Properties();
        p.setProperty("db.name", DB_NAME);
        p.setProperty("game.port", "" + GAME_PORT);
        p.setProperty("remote.port", "" + REMOTE_PORT);
        // velvotec is the module ModuleTest expects to stay unloaded.
        p.setProperty("modules.ignorelist", "velvotec");
        return p;
    }

    public static Database db() {
        return ObraRix.getInstance().getDb();
    }

    /** Creates a user whose ticket is its name; returns the name. */
    public static String user(String prefix, int roleId) {
        String name = prefix + names.incrementAndGet();
        // The name doubles as the sso ticket that login sends with 415. Every user starts with 100
        // credits, which is the base the credit tests count from, e.g. 100 + 50 = 150.
        db().execute("INSERT INTO users(username,sso_ticket,role_id,credits) VALUES (?,?,?,100)", name, name, roleId);
        return name;
    }

    public static int userId(String name) {
        return db().queryInt("SELECT id FROM users WHERE username=?", name);
    }

    /** Creates a guest room of model_a; returns its id. */
    public static int room(String owner, int state, String password) {
        // The owner id is looked up by name, so the owner must exist before the room is created.
        return db().executeReturnKey("INSERT INTO rooms(owner_id,name,model_name,state,password) VALUES (?,?,'model_a',?,?)",
                userId(owner), "room of " + owner, state, password);
    }

    /** Creates a user and logs it in. */
    public static Client login(String prefix) throws IOException {
        Client c = new Client(user(prefix, 1));
        // Sending the ticket with 415 and waiting for 3 means the returned client is already
        // logged in.
        c.send(415, c.name);
        c.expect(3);
        return c;
    }

    /** Sends one line to the remote console; returns its answer. */
    public static String remote(String line) throws IOException {
        return remote(REMOTE_PORT, line);
    }

    public static String remote(int port, String line) throws IOException {
        Socket s = new Socket("127.0.0.1", port);
        s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        // Only the first answer line is read before the socket closes.
        String answer = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        s.close();
        return answer;
    }

    public static String vl64(int i) {
        // The VL64 bytes of i as a String, for comparison with received bodies.
        return new String(WireEncoding.encodeInt(i));
    }

    /** A test client: sends framed messages, queues the messages that come back as "id body". */
    public static final class Client implements Runnable {
        public final String name;
        public final Socket socket;
        /**
         * Only the reader thread in run adds to it, and every poll takes from it.
         */
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<String>();

        public Client(String name) throws IOException {
            this(name, null);
        }

        public Client(String name, String localAddress) throws IOException {
            this(name, localAddress, GAME_PORT);
        }

        public Client(String name, String localAddress, int port) throws IOException {
            this.name = name;
            socket = new Socket();
            // Binding is optional; null leaves the local address to the system.
            if (localAddress != null) socket.bind(new InetSocketAddress(localAddress, 0));
            socket.connect(new InetSocketAddress("127.0.0.1", port));
            // A daemon thread, so an open client never keeps the JVM alive after the tests end.
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
        }

        /** Integers go as VL64, strings behind a Base64 length, booleans as one byte. */
        public void send(int id, Object... args) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is the id in 2 Base64 bytes followed by the arguments, and the frame puts a
            // 3-byte Base64 body length in front; for example send(126) has a 2-byte body, so the
            // length field encodes 2.
            body.write(Base64Encoding.encodeInt(id, 2));
            for (Object a : args) {
                if (a instanceof Integer) body.write(WireEncoding.encodeInt((Integer) a));
                else if (a instanceof Boolean) body.write((Boolean) a ? 'I' : 'H');
                else {
                    byte[] b = a.toString().getBytes(StandardCharsets.UTF_8);
                    body.write(Base64Encoding.encodeInt(b.length, 2));
                    body.write(b);
                }
            }
            sendRaw(Base64Encoding.encodeInt(body.size(), 3));
            sendRaw(body.toByteArray());
        }

        public void sendRaw(byte[] data) throws IOException {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        }

        /** Waits for a message with the id; returns its body. */
        public String expect(int id) {
            // Four seconds is the standard wait; a timeout gives a null body, and the assertion
            // message names the client and the id.
            String body = poll(id, 4000);
            assertNotNull(name + " expected message " + id, body);
            return body;
        }

        /** Enters a guest room that lets the user in (391, then 126). */
        public void enter(int roomId) throws IOException {
            send(391, roomId, "");
            expect(69);
            send(126);
            expect(34);
        }

        /** Asserts that no message with the id arrives within the time. */
        public void none(int id, long ms) {
            assertNull(name + " got message " + id, poll(id, ms));
        }

        public String poll(int id, long ms) {
            // Each queue poll waits only for the time left until end, at least 1 ms. Messages with
            // other ids are taken and dropped, so later calls cannot see them.
            long end = System.currentTimeMillis() + ms;
            try {
                // The match includes the space, so id 3 does not match a 34 message; the body is
                // everything after the first space.
                for (String msg; (msg = inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; )
                    if (msg.startsWith(id + " ")) return msg.substring(msg.indexOf(' ') + 1);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /** Whether the server closed the connection within the time. */
        public boolean closedWithin(long ms) {
            // The reader's closed marker has id -1, so getting it means the socket ended.
            return poll(-1, ms) != null;
        }

        public void close() throws IOException {
            socket.close();
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream cur = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    // Game messages end with byte 1, while a message starting with '<' ends with
                    // byte 0 and is queued with id 0 and its whole text.
                    if (b == 1 || (b == 0 && cur.size() > 0 && cur.toByteArray()[0] == '<')) {
                        byte[] m = cur.toByteArray();
                        cur.reset();
                        // Other messages carry their id in the first two Base64 bytes and their
                        // body after them.
                        if (m[0] == '<') inbox.add("0 " + new String(m, StandardCharsets.UTF_8));
                        else inbox.add(Base64Encoding.decodeInt(new byte[] { m[0], m[1] }) + " " + new String(m, 2, m.length - 2, StandardCharsets.UTF_8));
                    } else cur.write(b);
                }
            } catch (IOException e) {
            }
            // The marker is queued after reading ends, both on end of stream and on IOException,
            // so closedWithin can see it.
            inbox.add("-1 closed");
        }
    }
}
