import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

/**
 * Runs the ad service stand-in, stubs/AdServer.java, on a free loopback port and points this JVM's
 * HTTP proxy at it, so the app's requests reach it. Keeps what it prints.
 */
class AdService {
    private final Process process;
    /**
     * A Vector, so the reader thread can add lines while a test copies them.
     */
    private final List<String> printed = new Vector<String>();

    AdService(File ads) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/AdServer.java", "0", ads.getPath())
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String first = out.readLine();
        if (first == null || !first.startsWith("listening on port ")) {
            throw new IOException("the stand-in did not start: " + first);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", first.substring("listening on port ".length()));
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        printed.add(line);
                    }
                } catch (IOException e) {/**/}
            }
        };
        // A daemon thread, so it does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Waits up to five seconds for a printed line that holds the given text, and returns the
     * latest such line.
     */
    String waitForLine(String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            String[] lines = printed.toArray(new String[0]);
            // Searching from the end returns the newest match, so a repeated request is found in
            // its latest form.
            for (int j = lines.length - 1; j >= 0; j--) {
                if (lines[j].indexOf(text) >= 0) {
                    return lines[j];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the stand-in printed no line with " + text + ": " + printed);
    }

    void stop() {
        process.destroy();
    }
}
