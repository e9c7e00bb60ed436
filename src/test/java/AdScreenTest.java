import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class AdScreenTest {
    private static final String FIRST_AD = "Battery tips from our sponsor";

    private static AdService service;

    /**
     * The stand-in serves stubs/ads.txt, and publisher 4 a banner whose image is missing.
     */
    @BeforeClass
    public static void startService() throws IOException {
        File ads = File.createTempFile("ads", ".txt");
        ads.deleteOnExit();
        Writer out = new FileWriter(ads);
        out.write(new String(Files.readAllBytes(Paths.get("stubs/ads.txt")), "UTF-8"));
        out.write("4 41__http://ads.sampleapps.example/missing.gif__Broken banner\n");
        out.close();
        service = new AdService(ads);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    /**
     * The only test here whose requests come from the ad screen's own manager.
     */
    @Test
    public void newUserSeesTheServicesAdsAndSendsBackTheUserIdItGave() throws Exception {
        String drawn = Phone.paintUntil(Phone.adScreen(), FIRST_AD);
        assertTrue(drawn, drawn.startsWith(FIRST_AD));
        service.waitForLine("ad request: publisherID=0 userID= ");
        String given = service.waitForLine("new userID: ").substring("new userID: ".length());

        Phone.adScreen();
        // The second start must send the id the service gave, which shows the id was stored.
        service.waitForLine("ad request: publisherID=0 userID=" + given + " ");
    }

    /**
     * A request that finds no ads, or no server, ends the loading ad at once.
     */
    @Test
    public void noPublisherAndUnreachableServerEndInTheFreeAd() throws Exception {
        Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("Free software", adAfterRequest(new AdManager(midlet, 9, 0, 60)));
        service.waitForLine("ad request: publisherID=9 ");

        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it, so the proxy points where nothing listens and the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            assertEquals("Free software", adAfterRequest(new AdManager(midlet, 0, 5, 60)));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Each ad shown counts one impression for its id; the counts are saved in the store, kept when
     * the fallback ad's fixed link is opened, and sent with the next request.
     */
    @Test
    public void impressionsAreCountedPerAdAndReadBackFromTheStore() throws Exception {
        Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        AdManager manager = new AdManager(midlet, 0, 7, 1);
        assertTrue(adAfterRequest(manager).startsWith(FIRST_AD));
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1100);
            manager.nextAd();
        }
        // Four ads were shown, one in adAfterRequest and three here, which gives the counts 2 + 1
        // + 1.
        assertEquals("11-2,12-1,13-1", manager.serializeImpressions());
        // Opening the fallback ad (id -1) must leave the saved counts for the next manager to
        // read.
        manager.openAd(new Advert(-1, "", "Free software"));

        AdManager next = new AdManager(midlet, 0, 7, 1);
        assertEquals("11-2,12-1,13-1", next.serializeImpressions());
        next.nextAd();
        service.waitForLine("impressions=11-2,12-1,13-1");
    }

    @Test
    public void bannerWhoseImageCannotBeLoadedIsDismissedToTheFreeAd() throws Exception {
        Phone.start();
        IQEmptyBattery midlet = (IQEmptyBattery) MIDletBridge.getCurrentMIDlet();
        AdManager manager = new AdManager(midlet, 4, 0, 60);
        assertEquals("Broken banner", adAfterRequest(manager));
        Advert banner = manager.nextAd();
        banner.width = 200;
        // Drawing the banner before it has an image schedules the load, which fails and dismisses
        // it.
        banner.draw(new AdCanvas(midlet), new RecordingGraphics(240, 320), 0, 0, false);
        assertEquals("Free software", adAfterRequest(manager, "Broken banner"));
        // The dismissed banner leaves no impression counted.
        assertEquals("", manager.serializeImpressions());
    }

    private static String adAfterRequest(AdManager manager) throws InterruptedException {
        return adAfterRequest(manager, "Please wait.. Loading..");
    }

    /**
     * Asks the manager for its ad, for up to five seconds, until the ad is no longer the one given.
     */
    private static String adAfterRequest(AdManager manager, String before) throws InterruptedException {
        String text = manager.nextAd().getText();
        // 50 tries 100 ms apart make the five seconds.
        for (int i = 0; i < 50 && text.equals(before); i++) {
            Thread.sleep(100);
            text = manager.nextAd().getText();
        }
        return text;
    }
}
