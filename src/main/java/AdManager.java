import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The AdManager class.  All ads created are interfaced
 * through an instance of this class.
 */
public final class AdManager {

    private MIDlet midlet;

    // Ad service details
    private int publisherId;
    private int channelId;
    private long refreshSeconds;

    // List of ad banners received by the ad service.
    private Vector ads = new Vector();
    /**
     * Index into ads of the ad currently shown.
     */
    private int adIndex = 0;

    // Ad request controls
    private boolean requested;
    /**
     * Start of the 10-second window in which the loading ad is shown.
     */
    private long requestTime;

    // Ad banners used for the ad display
    private Advert currentAd;
    /**
     * Id -1 marks the fallback ad, which opens a fixed link, and id 0 marks the loading ad, which
     * openAd ignores. Server ads rely on other ids.
     */
    private Advert freeAd = new Advert(-1, "", "Free software");
    private Advert loadingAd = new Advert(0, "", "Please wait.. Loading..");

    // Click controls
    public String clickUrl = "";
    private boolean clickPending = false;

    // User ID and User Record controls
    private RecordStore store;

    // Impression controls
    private Vector impressions = new Vector();

    // Message text
    private String noAdsMessage = "";

    // Ad life controls
    private long adShownTime = 0;

    // User Agent string
    private String userAgent;

    /**
     * Construct a new AdManager instance.
     */
    public AdManager(MIDlet midlet, int publisherId, int channelId, int refreshRate) {
        this.midlet = midlet;
        this.publisherId = publisherId;
        this.channelId = channelId;
        this.refreshSeconds = refreshRate;
        // Load the RecordStore
        try {
            // Record 1 is read as the user id and record 2 as impressions, and RMS numbers records
            // in the order they are added. If opening fails, store stays null and each later store
            // call fails inside its own catch.
            this.store = RecordStore.openRecordStore("MAD_" + publisherId + "_" + channelId, true);
        } catch (Exception e) {/**/}
        // Load current impression (if there are any)
        this.loadImpressions();
    }


    /**
     * Internal method used to get the next available ad for display
     * based on the refresh rate.
     */
    public final Advert nextAd() {
        // If a request for ads has not been made yet, do it now
        if (!requested) {
            // requestAds runs at most once per manager, and its results arrive later from another
            // thread.
            this.requestAds();
        }

        // If there are no ad banners available, a 'free ad' is shown
        // (advertising GetJar), UNLESS there is a loading MA banner,
        // which will be returned for a maximum 10 seconds after the request.
        if (ads.size() == 0) {
            // A message set by the request, such as "Connection error", ends the loading state
            // before the 10 seconds are up.
            if (noAdsMessage.equals("") && ((System.currentTimeMillis() - requestTime) < 10000)) {
                currentAd = loadingAd;
            } else {
                this.setNoAdsMessage("No ads found");
                currentAd = freeAd;
            }
        }
        else {
            // If no ad has been shown yet, display the current one.
            if (adShownTime == 0) {
                // The first ad shown counts as one impression.
                adShownTime = System.currentTimeMillis();
                currentAd = (Advert) ads.elementAt(adIndex);
                this.recordImpression(currentAd.id);
            }
            else {
                // Determine is the ad has expired (if there is a refresh rate).
                if ((this.refreshSeconds != 0) &&
                   ((adShownTime + (refreshSeconds * 1000)) < System.currentTimeMillis())) {
                    // If the ad is a graphical banner, the banner resources should be cleared
                    // from memory.
                    if (currentAd.getType() == 2) {
                        currentAd.release();
                    }
                    // Move to the next ad.
                    adIndex = (++adIndex) % ads.size();
                    adShownTime = System.currentTimeMillis();
                    currentAd = (Advert) ads.elementAt(adIndex);
                    this.recordImpression(currentAd.id);
                }
            }

            if (currentAd.getType() == 2 ) {
                currentAd.adManager = this;
            }
        }
        return currentAd;
    }

    /**
     * Launches the ad based on the user's last button press.
     */
    public final void openAd(Advert ad) {
        // If this is a 'loading' ad, return immediately
        if (ad.id == 0) {
            return;
        }
        // Determine which link is to be used
        String link;
        if (ad.id < 0) {
            link = "http://wap.getjar.com";
        } else {
            // Set before launching so that saveImpressions stops writing while the click is in
            // flight. It is reset only if the launch throws.
            this.clickPending = true;
            link = this.clickUrl + "&version=" + "1.1" + "&clickID=" + ad.id;
            // If there are any impressions to report, add them onto
            // the landing page URL.  Note that this doesn't delete
            // the records from the RecordStore.
            String impressions;
            if (!(impressions = this.serializeImpressions()).equals("")) {
                link += "&imps=" + impressions;
            }
        }
        // Attempt to launch the link.  This may cause the suite
        // to be terminated.
        try {
            // true means the platform needs the MIDlet to exit before it can open the link.
            // Impressions the link carried are cleared either way unless the launch throws.
            if (midlet.platformRequest(link)) {
                midlet.notifyDestroyed();
            }
            // Clear the latest impressions from the RecordStore
            if (ad.id > 0) {
                this.clearImpressions();
            }
        } catch (Exception e) {
            this.clickPending = false;
        }
    }


    /**
     * This method generates a GetJar ad request to the ad server
     * via an asynchronous thread, and stores the response internally.
     */
    private void requestAds() {
        // Load up the request thread, and run it - note that it is
        // possible that this will return before the thread has
        // finished its request (i.e. an async operation).
        requestTime = System.currentTimeMillis();
        // Set before the thread starts so nextAd never starts a second request.
        requested = true;
        AdRequest requester = new AdRequest(publisherId,
                                            channelId,
                                            getUserAgent(),
                                            this.readStoredId(),
                                            this);
        requester.start();
    }


    /**
     * Returns a little bit of information about the handset this application is
     * running on.
     */
    public final String getUserAgent() {
        // The first non-null value is cached. "Unknown" is not cached, so the lookups repeat on
        // each call.
        if (userAgent != null) {
            return userAgent;
        }
        // First try the DOWNLOADED_WITH_USER_AGENT application property
        userAgent = midlet.getAppProperty("DOWNLOADED_WITH_USER_AGENT");
        if (userAgent != null) {
            return userAgent;
        }
        // Then the microedition.platform
        userAgent = System.getProperty("microedition.platform");
        if (userAgent != null) {
            return userAgent;
        }
        // Finally the standard device.model
        userAgent = System.getProperty("device.model");
        if (userAgent != null) {
            return userAgent;
        }
        return "Unknown";
    }


    /**
     * Loads the stored userID from the RecordStore.
     */
    private String readStoredId() {
        // Returns "" when record 1 is missing or the store could not be opened.
        String userId = "";
        try {
            byte[] recordBytes = store.getRecord(1);
            userId = new String(recordBytes, 0, recordBytes.length);
        } catch (Exception e) {/**/}
        return userId;
    }


    /**
     * Records an impression in the RecordStore.  These can be piggy-backed
     * as part of the next ad request, so there is no real urgency about
     * doing this immediately.
     */
    private void recordImpression(int impressionId) {
        // Firstly see if we've already got an impression
        boolean notFound = true;
        // Check the impressions stored in the RecordStore against this
        // current impression.
        for (int index = 0; index < impressions.size(); index++) {
            // Keeps one entry per ad id and counts repeats, e.g. showing ad 5 twice gives "5-2".
            // Every call rewrites the stored list.
            if (((Impression) impressions.elementAt(index)).id == impressionId) {
                ((Impression) impressions.elementAt(index)).count++;
                notFound = false;
                break;
            }
        }
        // If we haven't found a matching recorded impression, then this
        // is new.  Create an impression and set it in the RecordStore.
        if (notFound) {
            impressions.addElement(new Impression(impressionId, 1));
        }
        // Save the list of impressions to the RecordStore
        saveImpressions();
    }


    /**
     * Removes an impression from the RecordStore.
     */
    private void removeImpression(int impressionId) {
        // Firstly see if we've already got an impression
        for (int index = 0; index < impressions.size(); index++) {
            // Only decrements the in-memory count and keeps the entry even at zero. Nothing is
            // written to the store here.
            if (((Impression) impressions.elementAt(index)).id == impressionId) {
                ((Impression) impressions.elementAt(index)).count--;
                break;
            }
        }
    }


    /**
     * Saves the current impressions to the RecordStore.
     */
    private void saveImpressions() {
        // If an ad click is pending, don't save anything
        if (clickPending) {
            // While a click is pending, counts change only in memory.
            return;
        }
        String impressions = this.serializeImpressions();
        try {
            // setRecord fails when record 2 does not exist. addRecord then takes the next free id,
            // which is not always 2. The char length equals the byte length because the text is
            // only digits, '-' and ','.
            store.setRecord(2, impressions.getBytes(), 0, impressions.length());
        } catch (Exception e) {
            // The record does not exist yet, so add it
            try {
                store.addRecord(impressions.getBytes(), 0, impressions.length());
            } catch (Exception e1) {/**/}
        }
    }


    /**
     * Returns the list of current impressions, formatted
     * specifically for the ad server.
     */
    public final String serializeImpressions() {
        // Produces "id-count" pairs joined by commas, e.g. "3-2,7-1", or "" when no count is
        // positive.
        String impStr = "";
        for (int i = 0; i < impressions.size(); i++) {
            Impression current = (Impression) impressions.elementAt(i);
            if (current.count <= 0) {
                continue;
            }
            impStr += (impStr.equals("") ? "" : ",") + current.id + "-" + current.count;
        }
        return impStr;
    }

    /**
     * Loads the impressions from the RecordStore.
     */
    private void loadImpressions() {
        byte[] recordBytes = null;
        try {
            recordBytes = store.getRecord(2);
            // If this record is empty, then there are no impressions
            if (recordBytes.length == 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Parse the impressions into individual id-count pairings
        String[] impressionsList = AdRequest.split(new String(recordBytes, 0,
            recordBytes.length), ",", 0);
        for (int i = 0; i < impressionsList.length; i++) {
            // Each entry is split at its first '-', so "3-2" becomes id 3 with count 2.
            String[] impStr = AdRequest.split(impressionsList[i], "-", 2);
            Impression imp = new Impression(
                AdRequest.parseIntOrZero(impStr[0]),
                AdRequest.parseIntOrZero(impStr[1]));
            impressions.addElement(imp);
        }
    }


    /**
     * Removes the impression data stored in the RecordStore.
     */
    public final void clearImpressions() {
        // Blank the record
        try {
            // Blanks record 2 instead of deleting it so that later setRecord(2) still works.
            // loadImpressions reads an empty record as no impressions.
            String blank = "";
            store.setRecord(2, blank.getBytes(), 0, blank.length());
        } catch (Exception e) {/**/}
        // Clear the impressions cache
        impressions.removeAllElements();
    }


    /**
     * Registers an ad with the AdManager.  This method is called from
     * the AdRequest.
     */
    public final void addAd(Advert ad) {
        ads.addElement(ad);
    }


    /**
     * Appends a string to the RecordStore.
     */
    public final void appendRecord(String record) {
        // Adds a new record on each call. The request thread calls it for every userID line.
        try {
            byte[] bytes = record.getBytes();
            this.store.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {/**/}
    }


    /**
     * Sets the 'no ads available' message.  Once an ad request has been processed
     * and there are no advertising banners in the list, this method is used to
     * specify the content of the message that will appear to the user.
     */
    public final void setNoAdsMessage(String message) {
        // The first message wins and it is never reset, so after any message the loading ad is not
        // shown again.
        if (this.noAdsMessage.equals("")) {
            this.noAdsMessage = message;
        }
    }


    /**
     * Drops the current ad's impression, switches to the free ad and repaints the canvas.
     */
    public final void dismissAd(Canvas canvas) {
        // Takes back one counted impression in memory and shows the fallback ad.
        this.removeImpression(currentAd.id);
        currentAd = freeAd;
        canvas.repaint();
    }
}
