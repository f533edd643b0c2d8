package galmeVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a second user on the other side of a chat, a plain TCP client speaking the
 * protocol of shared PROTOCOL.md to the replacement server.
 */
public final class PeerClient {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    /** Logs in; returns once the server has answered OK. */
    public PeerClient(int port, String user, String password, String status) throws IOException {
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(10000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        readLine();
        send("This is key");
        readLine();
        send("CON " + user + " " + password + " " + status + " ALL 1 test 1 en 1 ");
        readLine();
        String answer = readLine();
        if (!answer.equals("OK")) {
            throw new IOException("login refused: " + answer);
        }
        Thread reader = new Thread() {
            public void run() {
                try {
                    while (true) {
                        String line = readLine();
                        String[] f = line.split(" ");
                        if (f.length > 2 && f[1].equals("MSG")) {
                            line += " " + new String(readBytes(Integer.parseInt(f[2])), "UTF-8");
                        }
                        lines.add(line);
                    }
                } catch (IOException e) {
                    lines.add("CLOSED");
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String line) throws IOException {
        out.write((line + "\r\n").getBytes("UTF-8"));
        out.flush();
    }

    /** Sends a chat message to the user with the given id, as the client does. */
    public void sendMessage(int to, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        out.write((to + " MSG " + body.length + " \r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    /** Waits for the next line holding the given text; null if none came in time. */
    public String expect(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (line.indexOf(part) >= 0) {
                return line;
            }
        }
        return null;
    }

    public void close() throws IOException {
        socket.close();
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n';) {
            if (c == -1) {
                throw new IOException("closed");
            }
            b.write(c);
        }
        return new String(b.toByteArray(), "UTF-8").trim();
    }

    private byte[] readBytes(int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) in.read();
        }
        return b;
    }
}
