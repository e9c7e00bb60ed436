import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Registration class - keeps the registration seed and status in an RMS record.
 *
 * Note that this registration method does not grant a high
 * level of security, so any data that should really be protected
 * from unauthorised access should NOT be stored in the RMS!
 */
public final class Registration {

    /**
     * status -1 means unregistered, and any other loaded value counts as registered.
     */
    public static int recordId = -1;
    private static int status = -1;

    private static int seed = -1;
    private static int counter = 0;
    private static RecordStore store = null;
    private static RecordEnumeration records = null;
    
    /**
     * Builds the code with the same formula checkCode uses, so the comparison always matches and
     * the user is marked registered.
     */
    public static void sendCode() {
        int k = (seed >> 4) - (seed >> 6) + (seed >> 8);
        String cc = Integer.toString(k);
        checkCode(cc);
    }

    /**
     * Determines whether the user is registered or not.  Registration is a one-time
     * only action, which will be remembered in an RMS record.  Once the user is
     * registered, the RMS record will be used to remember this information.
     * @return true if the user is registered.
     */
    public static boolean isRegistered() {
        // If reading fails, a new record is saved from the current in-memory values and status
        // stays as it was.
        loadRecord();
        if(status != -1) {
           return true;
        }
        return false;
    }

    /**
     * Generates a random seed for creating the registration code.
     */
    private static void generateSeed() {
        // Generate a seed between 1 and Integer.MAX_VALUE.
        seed = Math.abs(1 + new Random(System.currentTimeMillis()).nextInt());
    }

    /**
     * Saves an RMS record to store the registration seed and status.  If no seed
     * exists yet, one is generated first.
     */
    private static void saveRecord() {
        // No seed exists, so generate it
        if (seed == -1) {
            generateSeed();
        }

        ByteArrayOutputStream output = null;
        String data = null;
        DataOutputStream dos = null;

         // Assemble the registration record data
        data = "";
        // The record text is "seed;status;counter;", e.g. "12345;-1;0;", stored with writeUTF.
        data += seed   + ";";
        data += status + ";";
        data += counter+ ";";
        // Failures are ignored and the in-memory values are left unchanged.
        try {
            // Save data to the RMS
            store = RecordStore.openRecordStore("IQEB008", true);
            output = new ByteArrayOutputStream();
            dos = new DataOutputStream(output);
            dos.writeUTF(data);
            byte[] codeData = output.toByteArray();
            // Set the record (if it exists), or add a new one if not
            try {
                // Overwrites the first existing record so the store keeps a single one. recordId
                // -1 means none exists yet.
                records = store.enumerateRecords(null, null, false);
                recordId = records.nextRecordId();
            }
            catch (Exception e) {
                recordId = -1;
            }
            if (recordId != -1) {
                store.setRecord(recordId, codeData, 0, codeData.length);
            } else {
                store.addRecord(codeData, 0, codeData.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
        }
    }


    /**
     * Loads an RMS record containing the registration seed and status.
     */
    private static void loadRecord() {
        ByteArrayInputStream input = null;
        boolean usedInputStream = false;
        String data = null;
        DataInputStream dis = null;
        // Open the RMS and attempt to read in the saved application state record
        try {
            store = RecordStore.openRecordStore("IQEB008", true);

            // More than one record means the store holds an unexpected layout, so it is deleted
            // and rebuilt from the in-memory values.
            if(store.getNumRecords() > 1){   //KILL BAD RECORD
                RecordStore.deleteRecordStore("IQEB008");
                saveRecord();
                return;
            }
            records = store.enumerateRecords(null, null, false);
            // An empty store makes nextRecordId throw, and the catch then writes the first record.
            recordId = records.nextRecordId();
            input = new ByteArrayInputStream(store.getRecord(recordId));
            dis = new DataInputStream(input);
            // Read in the registration data
            try {
                data = dis.readUTF();
                usedInputStream = true;
            }
            catch (EOFException e) {
                // A record too short for readUTF leaves seed, status and counter at their current
                // values.
                store.closeRecordStore();
            }
            if (usedInputStream) {
                // Parse the saved data
                int parseIndex = 0;
                // Reads three ';'-terminated fields. A missing ';' or non-numeric field throws,
                // and the record is rewritten.
                int semiIndex = data.indexOf(";");
                String seedStr = data.substring(parseIndex, semiIndex);
                parseIndex = semiIndex + 1;
                semiIndex = data.indexOf(";", parseIndex);
                String statusStr = data.substring(parseIndex, semiIndex);
                parseIndex = semiIndex + 1;
                semiIndex = data.indexOf(";", parseIndex);
                String counterStr = data.substring(parseIndex, semiIndex);
                // Parse the seed and status into integer values
                seed = Integer.parseInt(seedStr);
                status = Integer.parseInt(statusStr);
                counter = Integer.parseInt(counterStr);
            }
        } catch (Exception e) {
            saveRecord();
        }
    }

    /**
    Checks the registration code and sets the RMS record to indicate that the user is
    now registered, if the code is correct.
    *
    * @param reg_code Registration code to check
    */
    private static void checkCode(String reg_code) {
        // For seed 4096 this is 256 - 64 + 16 = 208, giving code "208". Only an exact match sets
        // status 1 and saves it; any other code resets status to -1 in memory only.
        int k = (seed >> 4) - (seed >> 6) + (seed >> 8);
        String cc = Integer.toString(k);
        int x = cc.compareTo(reg_code);
        if (x==0) {
            // Mark the user as registered
            status = 1;
            // Save registration details to the RMS
            saveRecord();
        } else {
            status = -1;
        }
    }
}
