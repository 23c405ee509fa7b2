/*
 * Stand-in for the PC program that Lazy remote-controls (a host program no registry serves).
 * It does the PC's side of each of the app's protocols and prints a line for everything it gets:
 *   10001 login code, then the settings JSON   10002 screen frames (length line, PNG bytes)
 *   10003 command lines, one byte back each    10004 files from the phone, saved into a folder
 *   10005 clipboard text                       10006 files to the phone
 * Run: java stubs/peers/PcStandIn.java [--code 1234] [--image screen.png] [--dir received] [file ...]
 * It drives no mouse or keyboard; it only prints what the app asks for.
 */
package peers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class PcStandIn {
    private static final Pattern JSON_PAIR = Pattern.compile("\"key\":\"(.*?)\",\"value\":\"(.*?)\"");

    public final String code;
    private final byte[] image;
    /** Where files from the phone are saved. */
    public final File dir;
    private final List<File> toPhone;
    /** Every line printed, for whoever runs the stand-in in its own JVM. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> listeners = new ArrayList<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean closed;
    /** Set to send the next frame with a length line that is no number, as a garbled frame. */
    public volatile boolean badFrame;

    public PcStandIn(String code, byte[] image, File dir, List<File> toPhone) throws IOException {
        this.code = code != null ? code : String.format("%04d", new Random().nextInt(10000));
        this.image = image != null ? image : plainImage();
        this.dir = dir;
        this.toPhone = toPhone;
        dir.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        String code = null;
        byte[] image = null;
        File dir = new File("received");
        List<File> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--code")) {
                code = args[++i];
            } else if (args[i].equals("--image")) {
                image = Files.readAllBytes(new File(args[++i]).toPath());
            } else if (args[i].equals("--dir")) {
                dir = new File(args[++i]);
            } else {
                files.add(new File(args[i]));
            }
        }
        new PcStandIn(code, image, dir, files).start();
        Thread.currentThread().join(); // serves until it is stopped
    }

    public PcStandIn start() throws IOException {
        print("code " + code);
        listen(10001, this::login);
        listen(10002, this::screen);
        listen(10003, this::commands);
        listen(10004, this::filesFromPhone);
        listen(10005, this::clipboard);
        listen(10006, this::filesToPhone);
        return this;
    }

    public void close() {
        closed = true;
        for (ServerSocket server : servers) {
            closeQuietly(server);
        }
        synchronized (clients) {
            for (Socket client : clients) {
                closeQuietly(client);
            }
        }
        for (Thread listener : listeners) {
            try {
                listener.join(1000); // the port is free once its accept has ended
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    interface Session {
        void run(Socket socket) throws Exception;
    }

    private void listen(int port, Session session) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        listeners.add(daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    synchronized (clients) {
                        if (closed) { // accepted while closing
                            closeQuietly(socket);
                            return;
                        }
                        clients.add(socket);
                    }
                    daemon(() -> {
                        try {
                            session.run(socket);
                        } catch (Exception e) {
                            // the app closed the connection
                        } finally {
                            closeQuietly(socket);
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        }));
    }

    private void login(Socket socket) throws Exception {
        BufferedReader in = reader(socket);
        String given = in.readLine();
        if (given == null) {
            return; // the app's probe for the PC
        }
        boolean right = given.trim().equals(code);
        print("login " + given + (right ? " right" : " wrong"));
        OutputStream out = socket.getOutputStream();
        out.write((right ? "1\n" : "0\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        if (right) {
            print("settings " + in.readLine());
        }
    }

    private void screen(Socket socket) throws Exception {
        print("screen open");
        OutputStream out = socket.getOutputStream();
        try {
            while (true) {
                boolean bad = badFrame;
                badFrame = false;
                out.write(((bad ? "bad" : image.length) + "\n").getBytes(StandardCharsets.UTF_8));
                if (!bad) {
                    out.write(image);
                }
                out.flush();
                Thread.sleep(200);
            }
        } finally {
            print("screen closed");
        }
    }

    private void commands(Socket socket) throws Exception {
        BufferedReader in = reader(socket);
        OutputStream out = socket.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            Matcher pair = JSON_PAIR.matcher(line);
            print(pair.find() ? pair.group(1).replace("btn_line", "key btn_line") + " " + pair.group(2) : line);
            out.write(1);
            out.flush();
        }
    }

    private void clipboard(Socket socket) throws Exception {
        BufferedReader in = reader(socket);
        String line;
        while ((line = in.readLine()) != null) {
            Matcher pair = JSON_PAIR.matcher(line);
            print("clip " + (pair.find() ? pair.group(2) : line));
        }
    }

    private void filesFromPhone(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        int count = Integer.parseInt(in.readLine().trim());
        print("files " + count);
        for (int i = 0; i < count; i++) {
            out.write(1);
            out.flush();
            // "nameLength|fileLength" comes alone: the app waits for our byte after it.
            byte[] head = new byte[64];
            int n = in.read(head);
            String[] lengths = new String(head, 0, n, StandardCharsets.UTF_8).split("\\|");
            out.write(1);
            out.flush();
            byte[] name = new byte[Integer.parseInt(lengths[0].trim())];
            in.readFully(name);
            byte[] content = new byte[(int) Long.parseLong(lengths[1].trim())];
            in.readFully(content);
            String fileName = new File(new String(name, StandardCharsets.UTF_8)).getName();
            Files.write(new File(dir, fileName).toPath(), content);
            print("received " + fileName + " " + content.length);
        }
    }

    private void filesToPhone(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        for (File file : toPhone) {
            byte[] content = Files.readAllBytes(file.toPath());
            out.write(file.getName().getBytes(StandardCharsets.UTF_8));
            out.flush();
            in.read();
            out.write(String.valueOf(content.length).getBytes(StandardCharsets.UTF_8));
            out.flush();
            in.read();
            // in pieces, as a network delivers them
            for (int at = 0; at < content.length; at += 512) {
                out.write(content, at, Math.min(512, content.length - at));
                out.flush();
                Thread.sleep(2);
            }
            print("sent " + file.getName() + " " + content.length);
            // so that the end of one file is not read together with the next name
            Thread.sleep(500);
        }
        in.read(); // keeps the connection until the app or the stand-in closes it
        print("phone closed");
    }

    private void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    private static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    private static byte[] plainImage() throws IOException {
        BufferedImage picture = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 160, 100);
        g.setColor(Color.WHITE);
        g.fillRect(20, 20, 120, 60);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
