/*
 * Covers the new-user report. One test presses 5 on a shown ad and checks three things: the
 * service logs the report with the ad's text, the MIDlet ends, and the next start skips the alert.
 * The other sends a reply with a length header in two writes from a bare socket and checks that
 * UrlFetcher prints all of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NewUserKeyTest {

    @Test
    public void keyOnTheAdScreenRegistersReportsTheAdAndExits() throws Exception {
        // The constructor points this JVM's HTTP proxy at the service, so the service must be
        // created before the ad screen sends its request.
        AdService service = new AdService(new File("stubs/ads.txt"));
        try {
            AdCanvas canvas = Phone.adScreen();
            Phone.paintUntil(canvas, "Battery tips");
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Phone.display(midlet).keyPressed(Canvas.KEY_NUM5);
            service.waitForLine("new user: IQ Empty Bat:Battery tips from our sponsor: get more hours out of every charge");
            assertTrue(Phone.destroyed(midlet));
            // The next start runs in the same emulator and sees what the first one saved, so it
            // does not open on the first-start alert.
            assertFalse(Phone.start().getCurrent() instanceof Alert);
        } finally {
            service.stop();
        }
    }

    /**
     * The sponsor's answer has a length header and reaches the phone in two parts.
     */
    @Test
    public void sponsorsAnswerIsReadWholeWhenItArrivesInParts() throws Exception {
        final ServerSocket site = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    Socket client = site.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while (request.readLine().length() > 0) {/**/}
                    OutputStream out = client.getOutputStream();
                    // Content-Length 18 counts "Recorded " (9 bytes) plus "new user:" (9 bytes).
                    // The first write holds only the first 9, and the pause before the rest makes
                    // the body arrive in two parts.
                    out.write("HTTP/1.0 200 OK\r\nContent-Length: 18\r\n\r\nRecorded ".getBytes());
                    out.flush();
                    Thread.sleep(300);
                    out.write("new user:".getBytes());
                    client.close();
                } catch (Exception e) {/**/}
            }
        }.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getLocalPort()));
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends each println straight into the buffer that the loop below polls for
        // "File Contents: ".
        System.setOut(new PrintStream(printed, true));
        try {
            new UrlFetcher().fetch("IQ Empty Bat:Battery tips");
            for (int i = 0; i < 50 && printed.toString().indexOf("File Contents: ") < 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(console);
            site.close();
        }
        String answer = printed.toString().split("File Contents: ")[1];
        // Only the text up to the end of that printed line is compared, so anything printed after
        // it does not matter.
        assertEquals("Recorded new user:", answer.substring(0, answer.indexOf(System.lineSeparator())));
    }
}
