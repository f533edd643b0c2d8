/*
 * A small stand-in for the galmeVia chat server, which can't be had. It speaks the protocol in
 * shared PROTOCOL.md (as services/MessengerClient.java speaks it), keeps accounts, contact lists,
 * presence, friend-finder profiles and uploaded files in memory and computes every line it sends
 * from that state and the client's input. Only the JDK; binds 127.0.0.1 only. Three ports: chat,
 * uploads (FileUploader: "<user> <image|profile> <name> <n>", then n bytes; files up to 1 MB) and
 * HTTP (GET, HTTP/1.0, also proxy-style absolute URIs): /files/<name> serves uploads, then the
 * files in files/ next to the data file; /lang/<name> serves lang/ next to the data file.
 *
 * API: start(chatPort, uploadPort, httpPort, dataFile) (port 0: any free one; the old
 * start(chatPort, uploadPort, dataFile) takes any free HTTP port), chatPort(), uploadPort(),
 * httpPort(), stop(), broadcast(text), setVersions(latest, minimum).
 * main: [chatPort 2222] [uploadPort 2223] [httpPort 2224] [dataFile stubs/chatserver/users.txt].
 *
 * Data file, read once at start (changes are not written back). One record a line, '#' starts a
 * comment line, fields are split on blanks, the last field of a record takes the rest of the line:
 *   user <email> <password> <display name>   an account; ids 1, 2, 3... in file order
 *   group <name>                             a group of the last user (LST group index 0, 1, ...)
 *   contact <email> <groupIndex> <flags>     an entry of the last user's list; flags 1 forward,
 *                                            2 allow, 4 block, 8 reverse, 16 pending
 *   profile <nick> <gender 0/1> <cityIdx> <age> <hasImage 0/1> <imageUrl or -> <countryCode> <intro>
 *                                            the last user's friend-finder profile, published
 *   advert <text>                            a text advert (REK 1), rotated per request
 *   image <file> <delayMs> <intervalMs>      the image advert (REK 0); file next to the data file
 *   version <latest> <minimum>               the login notice: VER 2 (and close) below minimum,
 *                                            VER 1 below latest, else VER 0; compared by the
 *                                            numbers in them (0.5 < 0.6 < 0.10). None: always VER 0
 * Flag 8 is also derived: when A's entry for B has forward, B's entry for A gets 8 (made in group 0
 * if missing). A user without groups gets the group "Contacts".
 */
package chatserver;

import java.io.*;
import java.math.BigInteger;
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
    private static final int MAX_UPLOAD = 1024 * 1024, PAGE = 5; // search results a page

    /** One entry of an account's contact list. */
    private static final class Entry {
        final Account who;
        int group, flags;
        Entry(Account who, int group, int flags) { this.who = who; this.group = group; this.flags = flags; }
    }

    /** A friend-finder profile; nick and intro decoded, imageUrl as the client sent it. */
    private static final class Profile {
        final String nick, imageUrl, intro;
        final int gender, city, age, hasImage, country;
        boolean active = true;
        Profile(String nick, int gender, int city, int age, int hasImage, String imageUrl, int country, String intro) {
            this.nick = cap(nick, 50); this.gender = gender; this.city = city; this.age = age; this.hasImage = hasImage;
            this.imageUrl = imageUrl.isEmpty() || imageUrl.equals("-") ? "http:" : cap(imageUrl, 200); // "http:": the client's "none"
            this.country = country; this.intro = cap(intro, 160);
        }
        /** nick gender city age [active] hasImage imageUrl country intro: FST with active, FSI without. */
        String fields(boolean withActive) {
            return encode(nick) + " " + gender + " " + city + " " + age + (withActive ? active ? " 1 " : " 0 " : " ")
                    + hasImage + " " + imageUrl + " " + country + " " + encode(intro);
        }
    }

    private static final class Account {
        final int id;
        final String email, password;
        String name, status = "FLN";
        Session session;
        Profile profile;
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
    private String latest, minimum; // versions, null: no notice
    private final Path dataFile;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>(); // uploads by stored name
    private int uploads;
    private final ServerSocket chatSocket, uploadSocket, httpSocket;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    public static ChatServer start(int chatPort, int uploadPort, String dataFile) {
        return start(chatPort, uploadPort, 0, dataFile);
    }

    public static ChatServer start(int chatPort, int uploadPort, int httpPort, String dataFile) {
        try {
            ChatServer server = new ChatServer(chatPort, uploadPort, httpPort, Paths.get(dataFile));
            server.accept(server.chatSocket, 0);
            server.accept(server.uploadSocket, 1);
            server.accept(server.httpSocket, 2);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ChatServer(int chatPort, int uploadPort, int httpPort, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        load(dataFile);
        chatSocket = bind(chatPort);
        uploadSocket = bind(uploadPort);
        httpSocket = bind(httpPort);
    }

    public int chatPort() { return chatSocket.getLocalPort(); }

    public int uploadPort() { return uploadSocket.getLocalPort(); }

    public int httpPort() { return httpSocket.getLocalPort(); }

    public void stop() {
        stopped = true;
        closeQuietly(chatSocket);
        closeQuietly(uploadSocket);
        closeQuietly(httpSocket);
        for (Socket socket : sockets) closeQuietly(socket);
    }

    /** The versions for the login notice (see the data file's version record); null: always VER 0. */
    public synchronized void setVersions(String latest, String minimum) {
        this.latest = latest;
        this.minimum = minimum;
    }

    /** Sends every online user a server notice. */
    public synchronized void broadcast(String text) {
        for (Account a : accounts) if (a.session != null) a.session.send("0 SYS " + encode(cap(text, 300)));
    }

    /** [chatPort] [uploadPort] [httpPort] [dataFile]; a last argument that is no number is the data file. */
    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        String dataFile = !a.isEmpty() && !a.get(a.size() - 1).matches("\\d+") ? a.remove(a.size() - 1) : "stubs/chatserver/users.txt";
        int[] ports = {2222, 2223, 2224};
        for (int i = 0; i < a.size() && i < 3; i++) ports[i] = Integer.parseInt(a.get(i));
        ChatServer server = start(ports[0], ports[1], ports[2], dataFile);
        System.out.println("chatserver: chat on 127.0.0.1:" + server.chatPort() + ", uploads on 127.0.0.1:"
                + server.uploadPort() + ", HTTP on 127.0.0.1:" + server.httpPort() + ", data " + dataFile
                + " (type \"sys <text>\" to broadcast)");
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

    /** kind 0: chat sessions, 1: uploads, 2: HTTP. */
    private void accept(ServerSocket server, int kind) {
        daemon(() -> {
            while (!stopped) {
                try {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    if (kind == 0) daemon(new Session(socket)::run);
                    else daemon(() -> exchange(socket, kind == 1));
                } catch (IOException e) {
                    if (server.isClosed()) return;
                }
            }
        });
    }

    /** One upload or one HTTP request on its own connection, then close. */
    private void exchange(Socket socket, boolean upload) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if (upload) upload(in, out);
            else http(in, out);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage
        } finally {
            closeQuietly(socket);
            sockets.remove(socket);
        }
    }

    /**
     * "<user> <image|profile> <name> <n>": "OK <url>" (the URL is known before the bytes come),
     * n bytes, "file saved". "WRG fileName" is the refusal the client shows as an invalid name.
     */
    private void upload(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in), name = null;
        if (line == null) return;
        String[] f = line.trim().split(" ");
        int n = f.length == 4 && f[3].matches("\\d{1,9}") ? Integer.parseInt(f[3]) : -1;
        String error = n < 0 || !f[1].matches("image|profile") ? "WRG header: <user> <image|profile> <name> <bytes>"
                : !f[2].matches("[\\w.-]{1,100}") ? "WRG fileName" : n > MAX_UPLOAD ? "WRG size: at most " + MAX_UPLOAD + " bytes" : null;
        synchronized (this) {
            if (error == null && !byEmail.containsKey(f[0].toLowerCase(Locale.ROOT))) error = "WRG user";
            if (error == null) name = ++uploads + "_" + f[2];
        }
        out.write(utf8((error != null ? error : "OK http://127.0.0.1:" + httpPort() + "/files/" + name) + "\n"));
        out.flush();
        if (error != null) return;
        byte[] data = new byte[n];
        for (int got = 0, r; got < n; got += r) if ((r = in.read(data, got, n - got)) < 0) return;
        files.put(name, data);
        out.write(utf8("file saved\n"));
    }

    /**
     * GET /files/<name> (uploads, then files/ next to the data file) and /lang/<name> (lang/ next to
     * it); a proxy's absolute URI counts by its path. Answers 200 or 404, HTTP/1.0, then closes.
     */
    private void http(InputStream in, OutputStream out) throws IOException {
        String request = readLine(in);
        if (request == null) return;
        for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) { } // skipped
        String[] f = request.split(" ");
        String path = f.length == 3 && f[0].equals("GET") ? f[1].replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*", "") : "";
        byte[] body = null;
        if (path.matches("/(files|lang)/[\\w-][\\w.-]*")) {
            body = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
            Path file = dataFile.resolveSibling(path.substring(1));
            if (body == null && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        }
        boolean found = body != null;
        if (!found) body = utf8("Not found\n");
        out.write(utf8("HTTP/1.0 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: " + contentType(found ? path : ".txt")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
        out.write(body);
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
            synchronized (ChatServer.this) {
                String notice = versionNotice(f.length > 7 && f[0].equals("CON") ? f[7] : "");
                send(notice);
                if (notice.startsWith("VER 2")) return false; // closed once sent: the client reads on to EOF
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
            case "FST": publish(s, line.split(" ", 10)); break;
            case "FRE": // unpublish: kept, inactive
                if (me.profile == null) break;
                me.profile.active = false;
                s.send("0 FST " + me.profile.fields(true));
                break;
            case "FSE": search(s, f); break;
            case "OUT": logout(s); break; // the client closes the connection itself
            default: break; // PNG, QNG: keep-alive only
        }
        return true;
    }

    /**
     * The login notice for the client's version (CON field 7, encoded, e.g. "ver.0.5+Beta"). The
     * client shows the text after "VER n " as it comes (it does not decode it), so it goes plain.
     */
    private String versionNotice(String version) {
        String shown = cap(decode(version), 40);
        if (latest == null || version.isEmpty()) return "VER 0";
        if (minimum != null && compareVersions(version, minimum) < 0)
            return "VER 2 Version " + shown + " is no longer supported. Please install version " + latest + ".";
        return compareVersions(version, latest) < 0 ? "VER 1 A newer version is available: " + latest + " (you have " + shown + ")." : "VER 0";
    }

    /** "0 FST nick gender city age hasImage imageUrl country intro": publishes or updates, then echoes. */
    private void publish(Session s, String[] f) {
        boolean ok = f.length >= 9;
        for (int i = 3; ok && i < 9; i++) ok = i == 7 || f[i].matches("\\d{1,9}");
        if (!ok || f[2].isEmpty()) {
            s.send("0 SYS " + encode("Profile not saved: malformed FST"));
            return;
        }
        s.account.profile = new Profile(decode(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                Integer.parseInt(f[6]), f[7], Integer.parseInt(f[8]), f.length > 9 ? decode(f[9]) : "");
        s.send("0 FST " + s.account.profile.fields(true));
    }

    /**
     * "0 FSE gender city from-to page country withPhoto", -1 any (withPhoto 1: profiles with an
     * image only): the other users' active profiles that match all, PAGE a page, in id order.
     */
    private void search(Session s, String[] f) {
        List<Account> found = new ArrayList<>();
        int page = 1;
        try {
            int gender = Integer.parseInt(f[2]), city = Integer.parseInt(f[3]), country = Integer.parseInt(f[6]);
            String[] ages = f[4].equals("-1") ? new String[] {"0", "999"} : f[4].split("-", 2);
            int from = Integer.parseInt(ages[0]), to = Integer.parseInt(ages[1]), photo = Integer.parseInt(f[7]);
            page = Integer.parseInt(f[5]);
            for (Account a : accounts) {
                Profile p = a.profile;
                if (a != s.account && p != null && p.active && (gender < 0 || p.gender == gender) && (city < 0 || p.city == city)
                        && (country < 0 || p.country == country) && p.age >= from && p.age <= to && (photo != 1 || p.hasImage == 1))
                    found.add(a);
            }
        } catch (RuntimeException e) {
            found.clear(); // too few fields or no numbers: finds nothing
        }
        int pages = (found.size() + PAGE - 1) / PAGE;
        page = Math.max(1, Math.min(page, pages));
        s.send("0 FSR " + found.size() + (pages == 0 ? " -1/-1" : " " + page + "/" + pages));
        for (Account a : found.subList(Math.min((page - 1) * PAGE, found.size()), Math.min(page * PAGE, found.size())))
            s.send("0 FSI " + a.id + " " + a.profile.fields(false));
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
        // The own profile at every login; without one, an empty inactive one (the profile tab's defaults).
        s.send("0 FST " + (a.profile != null ? a.profile.fields(true) : "0 0 0 0 0 0 http: 0 0"));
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
            if (last == null && (key.equals("group") || key.equals("contact") || key.equals("profile")))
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
            } else if (key.equals("profile")) {
                String[] f = fields(line, 9, where);
                last.profile = new Profile(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                        Integer.parseInt(f[5]), f[6], Integer.parseInt(f[7]), f[8]);
            } else if (key.equals("version")) {
                String[] f = fields(line, 3, where);
                latest = f[1];
                minimum = f[2];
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

    /** The client's decodeUrl for what its encodeUrl made: '+' to space, "&amp;" to '&'. */
    private static String decode(String text) { return text.replace('+', ' ').replace("&amp;", "&"); }

    /** Compares versions by the numbers in them: "ver.0.5 Beta" = "0.5" < "0.6" < "0.10". */
    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("\\D+", " ").trim().split(" "), y = b.replaceAll("\\D+", " ").trim().split(" ");
        for (int i = 0, c; i < Math.max(x.length, y.length); i++)
            if ((c = number(x, i).compareTo(number(y, i))) != 0) return c;
        return 0;
    }

    private static BigInteger number(String[] n, int i) { return i < n.length && !n[i].isEmpty() ? new BigInteger(n[i]) : BigInteger.ZERO; }

    private static String contentType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "wav": return "audio/x-wav";
            case "mid": case "midi": return "audio/midi";
            case "3gp": case "3gpp": return "video/3gpp";
            case "mpeg": return "video/mpeg";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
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
