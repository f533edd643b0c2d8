/*
 * A small stand-in for the galmeVia chat server, which can't be had. It speaks the protocol in
 * shared PROTOCOL.md (as services/MessengerClient.java speaks it), keeps accounts, contact lists and
 * presence in memory and computes every line it sends from that state and the client's input.
 * Only the JDK; binds 127.0.0.1 only. Friend finder (FST/FRE/FSE), stored uploads and HTTP come later.
 *
 * Data file, read once at start (changes are not written back). One record a line, '#' starts a
 * comment line, fields are split on blanks, the last field of a record takes the rest of the line:
 *   user <email> <password> <display name>   an account; ids 1, 2, 3... in file order
 *   group <name>                             a group of the last user (LST group index 0, 1, ...)
 *   contact <email> <groupIndex> <flags>     an entry of the last user's list; flags 1 forward,
 *                                            2 allow, 4 block, 8 reverse, 16 pending
 *   advert <text>                            a text advert (REK 1), rotated per request
 *   image <file> <delayMs> <intervalMs>      the image advert (REK 0); file next to the data file
 * Flag 8 is also derived: when A's entry for B has forward, B's entry for A gets 8 (made in group 0
 * if missing). A user without groups gets the group "Contacts".
 */
package chatserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public final class ChatServer {

    private static final int FORWARD = 1, ALLOW = 2, BLOCK = 4, REVERSE = 8;
    private static final String LETTERS = "FABR"; // ADD/REM list letters of flags 1, 2, 4, 8
    private static final List<String> STATUSES = Arrays.asList("NLN", "BSY", "BRB", "AWY", "PHN", "LUN", "HDN");
    private static final byte[] CLOSE = new byte[0]; // queued after a session's last line
    private static final int MAX_LINE = 4096, MAX_BODY = 64 * 1024, MAX_HELD = 100, IDLE_MS = 5 * 60 * 1000;

    /** One entry of an account's contact list. */
    private static final class Entry {
        final Account who;
        int group, flags;
        Entry(Account who, int group, int flags) { this.who = who; this.group = group; this.flags = flags; }
    }

    private static final class Account {
        final int id;
        final String email, password;
        String name, status = "FLN";
        Session session;
        final List<String> groups = new ArrayList<>();
        final Map<Integer, Entry> list = new LinkedHashMap<>();
        final List<Map.Entry<Account, byte[]>> held = new ArrayList<>(); // messages sent while offline
        Account(int id, String email, String password, String name) {
            this.id = id; this.email = email; this.password = password; this.name = name;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final List<String> textAdverts = new ArrayList<>();
    private String imageName;
    private int imageDelay, imageInterval;
    private byte[] imageBytes;
    private final ServerSocket chatSocket, uploadSocket;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    public static ChatServer start(int chatPort, int uploadPort, String dataFile) {
        try {
            ChatServer server = new ChatServer(chatPort, uploadPort, Paths.get(dataFile));
            server.accept(server.chatSocket, true);
            server.accept(server.uploadSocket, false);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ChatServer(int chatPort, int uploadPort, Path dataFile) throws IOException {
        load(dataFile);
        chatSocket = bind(chatPort);
        uploadSocket = bind(uploadPort);
    }

    public int chatPort() { return chatSocket.getLocalPort(); }

    public int uploadPort() { return uploadSocket.getLocalPort(); }

    public void stop() {
        stopped = true;
        closeQuietly(chatSocket);
        closeQuietly(uploadSocket);
        for (Socket socket : sockets) closeQuietly(socket);
    }

    /** Sends every online user a server notice. */
    public synchronized void broadcast(String text) {
        for (Account a : accounts) if (a.session != null) a.session.send("0 SYS " + encode(cap(text, 300)));
    }

    public static void main(String[] args) throws Exception {
        String dataFile = args.length > 2 ? args[2] : "stubs/chatserver/users.txt";
        ChatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 2222,
                args.length > 1 ? Integer.parseInt(args[1]) : 2223, dataFile);
        System.out.println("chatserver: chat on 127.0.0.1:" + server.chatPort() + ", uploads on 127.0.0.1:"
                + server.uploadPort() + ", data " + dataFile + " (type \"sys <text>\" to broadcast)");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) if (line.startsWith("sys ")) server.broadcast(line.substring(4));
        Thread.currentThread().join(); // standard input closed: serve until killed
    }

    // ---- connections ----

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        return socket;
    }

    private void accept(ServerSocket server, boolean chat) {
        daemon(() -> {
            while (!stopped) {
                try {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    if (chat) daemon(new Session(socket)::run);
                    else daemon(() -> upload(socket));
                } catch (IOException e) {
                    if (server.isClosed()) return;
                }
            }
        });
    }

    /** Upload port: reads "<user> <image|profile> <name> <n>"; storing files comes with the HTTP side. */
    private void upload(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            if (readLine(new BufferedInputStream(socket.getInputStream())) != null)
                socket.getOutputStream().write(utf8("WRG not available\n"));
        } catch (IOException e) {
            // the client went away
        } finally {
            closeQuietly(socket);
            sockets.remove(socket);
        }
    }

    /** One chat connection: this thread reads, a second one writes the queued lines in order. */
    private final class Session {
        final Socket socket;
        final InputStream in;
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        final Set<Integer> known = new HashSet<>(); // ids the client holds (sent in an LST that was no prompt)
        Account account;
        boolean typing; // the client's "while typing" notice setting (CON's last field, TYP)
        boolean imageSent;
        int partner, advert;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(IDLE_MS); // the client pings every 90 s when idle
            in = new BufferedInputStream(socket.getInputStream());
            daemon(this::write);
        }

        void send(String line) { out.add(utf8(line + "\n")); }

        void sendData(String header, byte[] data) {
            byte[] head = utf8(header + "\n"), frame = Arrays.copyOf(head, head.length + data.length);
            System.arraycopy(data, 0, frame, head.length, data.length);
            out.add(frame);
        }

        private void write() {
            try {
                OutputStream os = socket.getOutputStream();
                for (byte[] b = out.take(); b != CLOSE; b = out.take()) {
                    os.write(b);
                    os.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the client went away; the reading thread cleans up
            } finally {
                closeQuietly(socket);
                sockets.remove(socket);
            }
        }

        void run() {
            try {
                if (handshake()) serve();
            } catch (IOException | RuntimeException e) {
                // broken or dead connection
            } finally {
                synchronized (ChatServer.this) { logout(this); }
                out.add(CLOSE);
            }
        }

        private boolean handshake() throws IOException {
            send("SKY");
            String line = readLine(in);
            if (line == null || !line.trim().equals("This is key")) return false;
            send("XFR this 127.0.0.1:" + uploadPort());
            if ((line = readLine(in)) == null) return false;
            // CON user password status listFilter installId platform version locale typingFlag
            String[] f = line.trim().split(" ");
            send("VER 0");
            synchronized (ChatServer.this) {
                Account a = f.length > 2 && f[0].equals("CON") ? byEmail.get(f[1].toLowerCase(Locale.ROOT)) : null;
                if (a == null || !a.password.equals(f[2])) {
                    send("WRG");
                    return false;
                }
                typing = f.length > 9 && f[9].equals("1");
                login(this, a, f.length > 3 && STATUSES.contains(f[3]) ? f[3] : "NLN", f.length > 4 && f[4].equals("NLN"));
            }
            return true;
        }

        private void serve() throws IOException {
            for (String line; (line = readLine(in)) != null; ) {
                String[] f = line.trim().split(" ");
                if (f.length < 2) continue;
                byte[] body = null;
                if (f[1].equals("MSG")) { // "<to> MSG <n> " then exactly n bytes
                    int n = f.length > 2 ? Integer.parseInt(f[2]) : -1;
                    if (n < 0 || n > MAX_BODY) return;
                    body = new byte[n];
                    for (int got = 0, r; got < n; got += r) if ((r = in.read(body, got, n - got)) < 0) return;
                }
                synchronized (ChatServer.this) {
                    if (account.session != this) return;
                    if (body != null) relay(this, find(f[0]), body);
                    else if (!command(this, f, line.trim())) return;
                }
            }
        }
    }

    // ---- commands (called holding the server's lock) ----

    private boolean command(Session s, String[] f, String line) {
        Account me = s.account;
        String arg = f.length > 2 ? f[2] : "";
        switch (f[1]) {
            case "CHG":
                String before = shownStatus(me);
                if (STATUSES.contains(arg)) me.status = arg;
                if (!before.equals(shownStatus(me))) announce(me);
                break;
            case "REA": // the client sends its new display name unencoded: the rest of the line
                String name = cap(line.substring(f[0].length() + 4).trim(), 100);
                if (!name.isEmpty()) me.name = name;
                if (!name.isEmpty() && !shownStatus(me).equals("FLN")) announce(me);
                break;
            case "TYP": typing(s, arg.equals("1")); break;
            case "ADD": add(me, arg); break;
            case "REM": remove(me, find(arg)); break;
            case "CBL": block(me, find(arg)); break;
            case "GLT": sendList(s, false, false); break;
            case "REK":
                if (imageName != null && !s.imageSent) { // once: the client restarts its advert timer on each REK 0
                    s.imageSent = true;
                    s.send("0 REK 0 " + encode(imageName) + " " + imageDelay + " " + imageInterval);
                }
                if (!textAdverts.isEmpty()) s.send("0 REK 1 " + encode(textAdverts.get(s.advert++ % textAdverts.size())));
                break;
            case "IMG":
                if (arg.equals(imageName)) s.sendData("0 IMG " + imageName + " " + imageBytes.length, imageBytes);
                break;
            case "OUT": return false;
            default: break; // PNG, QNG: keep-alive only. FST, FRE, FSE: friend finder, a later issue.
        }
        return true;
    }

    private void login(Session s, Account a, String status, boolean onlineOnly) {
        Session old = a.session;
        String before = shownStatus(a);
        if (old != null) {
            old.send("0 OUT OTH");
            old.out.add(CLOSE);
        }
        a.session = s;
        a.status = status;
        s.account = a;
        s.send("OK");
        s.send("0 REA " + encode(a.name));
        for (int i = 0; i < a.groups.size(); i++) s.send("0 LSG " + encode(a.groups.get(i)) + " " + i);
        sendList(s, true, onlineOnly);
        if (!before.equals(shownStatus(a))) announce(a);
        for (Map.Entry<Account, byte[]> m : a.held) deliver(m.getKey(), a, m.getValue());
        a.held.clear();
        System.out.println("chatserver: " + a.email + " logged in (" + status + ")");
    }

    private void logout(Session s) {
        Account a = s.account;
        if (a == null || a.session != s) return; // never logged in, or replaced by a newer login
        a.session = null;
        a.status = "FLN";
        announce(a);
        System.out.println("chatserver: " + a.email + " logged out");
    }

    /**
     * At login: every entry (with onlineOnly the online contacts and the "added you" prompts), then
     * the presence of the listed contacts. At GLT: the entries the client does not hold yet (the
     * client keeps its list on GLT: sending it again would double every row); prompts came at login.
     */
    private void sendList(Session s, boolean login, boolean onlineOnly) {
        List<Account> listed = new ArrayList<>();
        for (Entry e : s.account.list.values()) {
            boolean prompt = isPrompt(e);
            if (login ? prompt || !onlineOnly || online(s.account, e.who) : !prompt && !s.known.contains(e.who.id)) {
                listEntry(s, e);
                listed.add(e.who);
            }
        }
        for (Account who : listed) if (s.known.contains(who.id) && online(s.account, who)) s.send(presence(who));
    }

    private void relay(Session s, Account to, byte[] body) {
        Account me = s.account;
        Entry theirs = to == null ? null : to.list.get(me.id);
        if (to == null || to == me || (theirs != null && (theirs.flags & BLOCK) != 0)) return;
        s.partner = to.id;
        if (to.session != null) deliver(me, to, body);
        else if (to.held.size() < MAX_HELD) to.held.add(new AbstractMap.SimpleEntry<>(me, body));
    }

    private void deliver(Account from, Account to, byte[] body) {
        Session t = to.session;
        Entry e = to.list.get(from.id);
        if (e != null && !isPrompt(e) && !t.known.contains(from.id)) listEntry(t, e); // else the client drops it
        t.partner = from.id;
        t.sendData(from.id + " MSG " + body.length, body);
    }

    /**
     * The client sends TYP only when its "while typing" notice setting is saved (and as CON's last
     * field), never per key. So the flag is the session's wish to get typing notices, and TYP 1 also
     * tells the last conversation partner "<id> TYP" if that partner wants notices and may hear us.
     */
    private void typing(Session s, boolean on) {
        s.typing = on;
        Account p = s.partner == 0 ? null : accounts.get(s.partner - 1);
        Entry theirs = p == null ? null : p.list.get(s.account.id);
        if (on && p != null && p.session != null && p.session.typing && (theirs == null || (theirs.flags & BLOCK) == 0))
            p.session.send(s.account.id + " TYP");
    }

    private void add(Account me, String arg) {
        Account who = find(arg);
        if (who == null || who == me) {
            me.session.send("0 SYS " + encode(cap("No such user: " + arg, 200)));
            return;
        }
        change(me, who, FORWARD | ALLOW, 0);
        change(who, me, REVERSE, 0);
    }

    /** Takes who off my forward and allow lists (block and reverse stay) and clears my reverse flag on theirs. */
    private void remove(Account me, Account who) {
        if (who == null || !me.list.containsKey(who.id)) return;
        change(me, who, 0, FORWARD | ALLOW);
        if (who.list.containsKey(me.id)) change(who, me, 0, REVERSE);
    }

    private void block(Account me, Account who) {
        if (who == null || who == me) return;
        boolean saw = who.session != null && online(who, me), blocking = !me.list.containsKey(who.id)
                || (me.list.get(who.id).flags & BLOCK) == 0;
        change(me, who, blocking ? BLOCK : 0, blocking ? 0 : BLOCK);
        if (blocking && saw) who.session.send("0 ILN FLN " + me.id + " # 0");
        else if (!blocking) tell(who, me);
    }

    // ---- lists and presence ----

    /**
     * Sets and clears flags of owner's entry for who (made in group 0 if missing, dropped once empty)
     * and shows the owner's client: ADD/REM letters for a contact it holds, else the whole entry in an
     * LST (ADD/REM of an id the client does not hold would crash it: ContactList.setItemStatus).
     */
    private void change(Account owner, Account who, int set, int clear) {
        Entry e = entry(owner, who);
        int old = e.flags;
        e.flags = (old | set) & ~clear;
        Session s = owner.session;
        if (s != null && s.known.contains(who.id)) {
            for (int i = 0; i < LETTERS.length(); i++) {
                int bit = 1 << i;
                if ((old & bit) != (e.flags & bit))
                    s.send("0 " + ((e.flags & bit) != 0 ? "ADD " : "REM ") + LETTERS.charAt(i) + " " + who.id);
            }
            if ((old & FORWARD) == 0 && online(owner, who)) s.send(presence(who));
        } else if (s != null && e.flags != 0) {
            listEntry(s, e); // new, a prompt just accepted, or left out by the NLN filter
            if (s.known.contains(who.id) && online(owner, who)) s.send(presence(who));
        }
        if (e.flags == 0) owner.list.remove(who.id);
    }

    private void listEntry(Session s, Entry e) {
        s.send("0 LST " + e.who.id + " " + e.who.email + " " + encode(e.who.name) + " " + e.group + " " + e.flags);
        if (!isPrompt(e)) s.known.add(e.who.id);
    }

    /** Tells every online user who sees a its current presence. */
    private void announce(Account a) {
        for (Account w : accounts) if (w != a && w.session != null) tell(w, a);
    }

    private void tell(Account w, Account a) {
        Session s = w.session;
        Entry e = w.list.get(a.id);
        if (s == null || e == null || !sees(w, a)) return;
        if (!s.known.contains(a.id) && !isPrompt(e) && online(w, a)) listEntry(s, e); // left out by the NLN filter
        if (s.known.contains(a.id)) s.send(presence(a));
    }

    /** The watcher sees the subject's presence: it has the subject on its forward list, unblocked. */
    private static boolean sees(Account watcher, Account subject) {
        Entry mine = watcher.list.get(subject.id), theirs = subject.list.get(watcher.id);
        return mine != null && (mine.flags & FORWARD) != 0 && (theirs == null || (theirs.flags & BLOCK) == 0);
    }

    private static boolean online(Account watcher, Account subject) {
        return sees(watcher, subject) && !shownStatus(subject).equals("FLN");
    }

    private static String shownStatus(Account a) {
        return a.session == null || a.status.equals("HDN") ? "FLN" : a.status;
    }

    private static String presence(Account a) {
        String status = shownStatus(a);
        return status.equals("FLN") ? "0 ILN FLN " + a.id + " # 0" : "0 ILN " + status + " " + a.id + " " + encode(a.name) + " 0";
    }

    /** Reverse without allow or block: the client asks "X added you, add?" instead of listing it. */
    private static boolean isPrompt(Entry e) { return (e.flags & 14) == REVERSE; }

    private static Entry entry(Account owner, Account who) {
        return owner.list.computeIfAbsent(who.id, k -> new Entry(who, 0, 0));
    }

    /** An account by id (digits) or e-mail. */
    private Account find(String key) {
        if (!key.matches("\\d{1,9}")) return byEmail.get(key.toLowerCase(Locale.ROOT));
        int id = Integer.parseInt(key);
        return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    // ---- data file ----

    private void load(Path file) throws IOException {
        List<String[]> contacts = new ArrayList<>(); // owner id, email, group, flags, where
        Account last = null;
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.trim(), where = file + ":" + ++n, key = line.split("\\s+")[0];
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (last == null && (key.equals("group") || key.equals("contact")))
                throw new IllegalArgumentException(where + ": " + key + " before any user");
            if (key.equals("user")) {
                String[] f = fields(line, 4, where);
                last = new Account(accounts.size() + 1, f[1], f[2], f[3]);
                if (byEmail.put(f[1].toLowerCase(Locale.ROOT), last) != null)
                    throw new IllegalArgumentException(where + ": user " + f[1] + " twice");
                accounts.add(last);
            } else if (key.equals("group")) {
                last.groups.add(fields(line, 2, where)[1]);
            } else if (key.equals("contact")) {
                String[] f = fields(line, 4, where);
                contacts.add(new String[] {"" + last.id, f[1], f[2], f[3], where});
            } else if (key.equals("advert")) {
                textAdverts.add(fields(line, 2, where)[1]);
            } else if (key.equals("image")) {
                String[] f = fields(line, 4, where);
                imageName = f[1];
                imageDelay = Integer.parseInt(f[2]);
                imageInterval = Integer.parseInt(f[3]);
                imageBytes = Files.readAllBytes(file.resolveSibling(imageName));
            } else {
                throw new IllegalArgumentException(where + ": unknown record " + key);
            }
        }
        for (Account a : accounts) if (a.groups.isEmpty()) a.groups.add("Contacts");
        for (String[] c : contacts) {
            Account owner = find(c[0]), who = byEmail.get(c[1].toLowerCase(Locale.ROOT));
            int group = Integer.parseInt(c[2]);
            if (who == null || who == owner || group < 0 || group >= owner.groups.size())
                throw new IllegalArgumentException(c[4] + ": bad contact (unknown user, self or group index)");
            Entry e = entry(owner, who);
            e.group = group;
            e.flags |= Integer.parseInt(c[3]);
        }
        for (Account a : accounts)
            for (Entry e : new ArrayList<>(a.list.values())) if ((e.flags & FORWARD) != 0) entry(e.who, a).flags |= REVERSE;
    }

    private static String[] fields(String line, int count, String where) {
        String[] f = line.split("\\s+", count);
        if (f.length < count) throw new IllegalArgumentException(where + ": expected " + count + " fields");
        return f;
    }

    // ---- helpers ----

    /** Reads one line up to '\n' without it (and without a '\r' before it); null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0 && line.size() == 0) return null;
            if (c < 0) break;
            if (line.size() >= MAX_LINE) throw new IOException("line too long");
            line.write(c);
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * The client's encodeUrl (space to '+', '&' to "&amp;"), plus '%' and '+' as %25 and %2B: the
     * client's decodeUrl also decodes %XX and throws on a '%' not followed by two hex digits.
     */
    private static String encode(String text) {
        return text.replace("%", "%25").replace("+", "%2B").replace("&", "&amp;").replace(' ', '+');
    }

    private static String cap(String text, int max) { return text.length() > max ? text.substring(0, max) : text; }

    private static byte[] utf8(String text) { return text.getBytes(StandardCharsets.UTF_8); }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "chatserver");
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
