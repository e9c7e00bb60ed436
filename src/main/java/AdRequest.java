import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class is used to perform an Http request to search for
 * ads.  It is implemented as a thread, so that it does not block
 * the main application.
 */

public final class AdRequest extends Thread {
     // Request attributes
    private int publisherId;
    private int channelId;
    private String userAgent;
    private String userId;

    // Application classes
    private AdManager adManager;


    /**
     * Constructs a new request object.
     */
    public AdRequest(int publisherId, int channelId, String userAgent, String userId,
                     AdManager adManager) {
        this.publisherId = publisherId;
        this.channelId = channelId;
        this.userAgent = userAgent;
        this.userId = userId;
        this.adManager = adManager;
    }


    /**
     * Thread entry point - queries the GetJar ad server for matching ads.
     */
    public final void run() {

        HttpConnection con = null;
        DataInputStream is = null;
        OutputStream os = null;
        String rawResponse = "";

        try {
            // Create the POST stream connection (ad service version 1.1)
            con = (HttpConnection) Connector.open("http://ad.getjar.com/export/");
            String requestBody =
                "version=1.1" +
                "&publisherID=" + this.publisherId +
                "&channelID=" + this.channelId +
                "&userAgent=" + IdEncoder.encode(this.userAgent) +
                "&userID=" + this.userId +
                "&impressions=" + this.adManager.serializeImpressions();
            // Impressions are cleared once serialized into the body, so they are gone even if the
            // post then fails.
            this.adManager.clearImpressions();
            con.setRequestMethod(HttpConnection.POST);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", Integer.toString(requestBody.length()));
            os = con.openOutputStream();

            // Post the request data
            os.write(requestBody.getBytes());

            // Read the request response
            is = new DataInputStream(con.openInputStream());
            int ch;
            // Each byte becomes one char, so multi-byte text is not decoded.
            while ((ch = is.read()) != -1) {
                rawResponse += (char) ch;
            }
        }
        catch (Exception e) {
            // Only the first message set is kept. Parsing still runs on whatever was read, which
            // may be the empty string.
            this.adManager.setNoAdsMessage("Connection error");
        }
        finally {
            // Close connection objects
            try { if (con != null) con.close(); } catch (Exception e) {/**/}
            try { if (is != null) is.close();  } catch (Exception e) {/**/}
            try { if (os != null) os.close();  } catch (Exception e) {/**/}
        }
        // Handle the raw response
        this.parseResponse(rawResponse);
    }


    /**
     * Parses data returned by the ad server.
     */
    private void parseResponse(String rawResponse) {
        // Split the response into lines (i.e. final answer, ad bodies etc).
        String[] params = split(rawResponse, "\n", 0);
        // The response has one name=value per line: userID adds a user id record, link sets the
        // click URL and ad adds an advert. A "no publisher" line stops parsing.
        for (int i = 0; i < params.length; i++) {
            if (params[i].equals("no publisher")) {
                this.adManager.setNoAdsMessage("Developer id " +
                                               this.publisherId + " is not registered");
                break;
            } else {
                // Split the parameter into a name/value pair
                String[] parts = split(params[i], "=", 2);
                if (parts[0].equals("userID")) {
                    this.adManager.appendRecord(parts[1]);
                }
                else if (parts[0].equals("link")) {
                    this.adManager.clickUrl = parts[1];
                }
                else if (parts[0].equals("ad")) {
                    // Ad records are made of three parts separated by "__": a numeric id and two strings
                    String[] adParts = split(parts[1], "__", 3);
                    // A non-numeric id parses as 0, and openAd then treats the ad as the loading
                    // ad.
                    this.adManager.addAd(new Advert(parseIntOrZero(adParts[0]), adParts[1], adParts[2]));
                }
            }
        }
    }


     /**
     * Utility method to split a string with a given separator into
     * an array of strings.
     */
    public static String[] split(String StringToSplit, String sep, int maxSplits) {
        Vector vector = new Vector();
        String working = StringToSplit;
        int splits = 0;
        for (int index = working.indexOf(sep);
                 (index >= 0) && ((maxSplits == 0) || (splits < maxSplits - 1));
                 index = working.indexOf(sep)) {
            splits++;
            vector.addElement(working.substring(0, index));
            working = working.substring(index + sep.length());
        }
        vector.addElement(working);
        String[] toReturn = new String[vector.size()];
        if (vector.size() > 0) {
            for (int i = 0; i < vector.size(); i++) {
                toReturn[i] = (String) vector.elementAt(i);
            }
        }
        return toReturn;
    }

    /**
     * Utility method to preserve integer parsing when there's a risk
     * that the string will be malformed.
     */
    public static int parseIntOrZero(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        }
        catch (NumberFormatException e) {/**/}
        return result;
    }
}
