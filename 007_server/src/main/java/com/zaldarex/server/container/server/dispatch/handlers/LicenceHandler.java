/*
 * Validates licence keys and applies them to the server. execute checks a submitted key's domain
 * limit against the domains that already exist. It then hands the key to DomainService, writes it
 * to security/.key under the working directory and records an audit entry. getAgents and
 * getDomainLimitAndLicenceExpiry each re-run the static Validator on a key and read feature values
 * from what it decoded, while load reads the stored key back. Validator turns the hex key into
 * bytes, undoes a per-nibble rotation and a cycling character key, verifies a checksum and splits
 * the text into typed pieces.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.SetAction;
import com.zaldarex.server.container.shared.action.SetResult;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class LicenceHandler extends ContainerBaseHandler<SetAction, SetResult> implements ILicenceHandler {

    private static final Logger logger = Logger
            .getLogger(LicenceHandler.class.getName());

    @Override
    public SetResult execute(SetAction action, ExecutionContext context)
            throws DispatchException {

        // Validates the key first, so an invalid or malformed key raises SetException before the
        // domain service, the key file or the audit log are touched. Only the domain limit is used
        // here and the expiry bucket is dropped.
        Integer limit = getDomainLimitAndLicenceExpiry(action.getKey()).getFirst();
        // A null limit comes from the '*' wildcard and allows any number of domains. Otherwise the
        // key is refused when it allows fewer domains than already exist. For example, a limit of
        // 5 with 7 domains returns a SetResult carrying the message and the limit, and nothing is
        // stored. A limit equal to the current count is accepted.
        if (limit != null && limit < domainService.getDomains().size()) {
            return new SetResult(ServerSideException.decrypt("1f7476706b6d6021786d6d701f65647364756d661f7a646c1f66726f6464686d1f666755") + limit +
                                 ServerSideException.decrypt("2d6f686266621f7a646c1f6667751f7364756d661f656d621f746d6a606e6e651f666c7072216475646d64451f2f2874276f68626c706321"));
        }
        // The limit is applied before the key is saved, so if writing the key file fails the new
        // limit is already in effect.
        domainService.setDomainLimit(limit);

        try {
            domainService.setKey(action.getKey());
            // Persisted so that load can read it back later; each call overwrites the previous key
            // file.
            store(workingDirectory, action.getKey());

            // The audit text shows the numeric limit, or a fixed decrypted word when the limit is
            // null.
            String domains = limit == null ? ServerSideException.decrypt("656475686e686d6d76") : String.valueOf(limit);
            String message = ServerSideException.decrypt("2a72296d6a606e6e651f742421717065212b65647364756d661f66726f6464686d1f78644f");
            auditService.log(Level.INFO, String.format(message, domains), ServerSideException.decrypt("66726f6464686d"));
        }
        catch (IOException e) {
            // File failures are wrapped in ServerSideException so they reach the caller as a
            // dispatch failure.
            throw new ServerSideException(ServerSideException.decrypt("7a646c1f66717073741f707321646d61626d56"), e);
        }

        return new SetResult();
    }

    /**
     * Writes the key as the whole content of security/.key, truncating any earlier key. The
     * security directory must already exist, because FileWriter does not create it and throws
     * IOException instead. Being static, it can be called without a handler instance.
     */
    public static void store(File workingDirectory, String key) throws IOException {
        File securityDirectory = new File(workingDirectory, "security");
        File location = new File(securityDirectory, ".key");

        FileWriter out = new FileWriter(location);
        BufferedWriter writer = new BufferedWriter(out);
        try {
            writer.append(key);
            writer.flush();
        }
        finally {
            // Closing the BufferedWriter also closes the FileWriter beneath it.
            writer.close();
        }
    }

    /**
     * Returns only the first line of security/.key, or null when the file is empty. A missing file
     * surfaces as IOException.
     */
    @Override
    public String load() throws IOException {

        File securityDirectory = new File(workingDirectory, "security");
        File location = new File(securityDirectory, ".key");

        FileReader fr = null;
        try {
            fr = new FileReader(location);
            BufferedReader reader = new BufferedReader(fr);
            return reader.readLine();
        }
        finally {
            if (fr != null) { fr.close(); }
        }
    }

    @Override
    public Long getAgents(String key) throws SetException {
        // X_decode uses this string as the cycling key for the middle bytes, so it must be the one
        // the licence was built with. getDomainLimitAndLicenceExpiry passes the same value.
        boolean valid = validator.requestLicence(key, "GHServer"); //$NON-NLS-1$
        if (!valid) { throw new SetException(); }

        // Extract the number of agents
        String value = validator.getExtendedFeature("A"); //$NON-NLS-1$
        // A licence without feature A is rejected rather than treated as unlimited.
        if (value == null) { throw new SetException(); }

        Long agents;
        // '*' yields null to stand for no agent limit. Any other text that is not a whole number
        // raises SetException.
        if ("*".equals(value)) { //$NON-NLS-1$
            agents = null;
        }
        else {
            try {
                agents = Long.parseLong(value);
            }
            catch (NumberFormatException e) {
                throw new SetException();
            }
        }

        return agents;
    }

    @Override
    public Pair<Integer, Integer> getDomainLimitAndLicenceExpiry(String key) throws SetException {
        boolean valid = validator.requestLicence(key, "GHServer"); //$NON-NLS-1$
        if (!valid) { throw new SetException(); }

        // Extract the number of domains
        String value = validator.getExtendedFeature("D"); //$NON-NLS-1$
        if (value == null) { throw new SetException(); }

        Integer limit;
        if ("*".equals(value)) { //$NON-NLS-1$
            limit = null;
        }
        else {
            try {
                limit = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                throw new SetException();
            }
        }

        // An expiry date that has already passed fails requestLicence above, so this point is only
        // reached for licences that still run through today.
        String expiryString = validator.getExtendedFeature("T"); //$NON-NLS-1$
        if (expiryString == null) { throw new SetException(); }

        Integer expiry;
        try {
            Date parsed = new SimpleDateFormat("yyyyMMdd").parse(expiryString); //$NON-NLS-1$
            // Counts whole days from now until the start of the expiry date, truncated toward
            // zero, plus one. For example, 9.5 days ahead gives 9 + 1 = 10, and a time later on
            // the expiry date itself gives 0 + 1 = 1.
            long daysRemaining = (parsed.getTime() - System.currentTimeMillis()) / TimeUnit.DAYS.toMillis(1) + 1;

            // The result is a warning bucket, not a day count: under 7 days gives 7, under 30
            // gives 30, and 30 or more gives null. The 10-day example above therefore returns 30.
            if (daysRemaining < 7) {
                expiry = 7;
            }
            else if (daysRemaining < 30) {
                expiry = 30;
            }
            else {
                expiry = null;
            }
        } catch (ParseException e) {
            throw new SetException();
        }

        return new Pair<Integer,Integer>(limit, expiry);
    }

    @Override
    public boolean isVieLicensed() {
        // Reads the static Validator's current feature map without validating anything, so the
        // answer depends on whichever key was validated last. Feature V only needs to be present;
        // its value is ignored.
        return validator.getExtendedFeature("V") != null; //$NON-NLS-1$
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private final DomainService domainService;
    private final File workingDirectory;
    /**
     * Shared by every LicenceHandler instance. Each requestLicence call replaces its feature map
     * and owner, so all callers read and write the same state.
     */
    private static final Validator validator = new Validator();
    private final AuditService auditService;


    public LicenceHandler(final String workingDirectory,
            final DomainService domainService, final AuditService auditService) {

        this.workingDirectory = new File(workingDirectory);
        this.domainService = domainService;
        this.auditService = auditService;
        // Registers this handler with the domain service as the last step of construction, after
        // the fields are set.
        this.domainService.setLicenceHandler(this);
    }


    /**
     * Decodes and checks a licence string, then keeps the results in mutable fields that the
     * getters read. getExtendedFeature, getOwner and getLicence only reflect a licence after
     * requestLicence has been called for it.
     */
    private static class Validator {
        /**
         * Set only when a host lookup fails during the N or H checks, and not cleared when a new
         * validation starts.
         */
        String m_errorString;

        public String getErrorString() {
            return m_errorString;
        }

        /**
         * Releases a held licence; currently always succeeds.
         * @return true if OK, false otherwise
         */
        public boolean releaseLicence() {
            return true;
        }

        /**
         * Function which returns the licence status.
         * Returns true if OK and false otherwise.
         * @param licence - String containing the licence string
         * @param feature - String containing the password string
         * @return true if the licence is OK, false otherwise
         */
         public boolean requestLicence( String licence, String feature) {
           return X_processLicenceString(licence, feature);
         }

         /**
         * Function which returns the status. Returns true if OK and false
         * otherwise.
         */
        boolean m_isOK;

        public boolean isLicenced() {
            return m_isOK;
        }

        /**
         * Function which return the owner of the licence
         */
        String m_owner;

        public String getOwner() {
            return m_owner;
        }

        /**
         * Function which returns the licence string.
         */
        String m_licence;

        public String getLicence() {
            return m_licence;
        }

        /** Function which returns the value of an extended feature in the
         * validated licence.
         * @param key - a String with a single character in it which identifies
         * the feature
         * @return a String containing the value of the feature
         *             or null if the feature is NOT present
         */
        public String getExtendedFeature(String key) {
            return m_extendedFeatures.get( key);
        }
        /**
         * Recreated empty at the start of every X_processLicenceString call.
         */
        private Map<String, String> m_extendedFeatures;


        public StringBuffer bluff;

        /**
         * Function which breaks the string coming in from the licence file, and
         * will check the licence if the licence is OK.
         * @param licence
         * @param key
         * @return true if OK and false otherwise
         */
        private boolean X_processLicenceString(String licence, String key) {
            // Set initial state
            boolean isOK = false;
            // Owner and licence are reset up front. After a failed validation getLicence returns
            // null, and getOwner returns null unless an O piece came before the failing piece.
            m_owner = null;
            m_licence = null;

            // A null or empty licence skips everything below and returns false with an empty
            // feature map.
            m_extendedFeatures = new HashMap<String, String>();

            if (licence != null && licence.length() != 0) {

                // The key argument is the cycling decode key. A null result means bad hex, a wrong
                // length or a checksum mismatch.
                m_decoded = X_decode(key, licence);
                if (m_decoded != null) {
                    isOK = true;
                    // The decoded text is a sequence of pieces separated by '|'. Processing stops
                    // after the first piece that fails, but features stored from earlier pieces
                    // stay in the map.
                    StringTokenizer st = new StringTokenizer(m_decoded, "|"); //$NON-NLS-1$
                    while (st.hasMoreTokens() && isOK) {
                        String piece = st.nextToken();
                        // Get the code
                        String type = piece.substring(0, 1);

                        // Get number of padding characters
                        String pad = piece.substring(1, 2);
                        // Each piece is a one-character type, one pad-count digit, that many
                        // padding characters, then the value. For example, 'D3abc12' has type D
                        // and pad 3, so moveOn is 2 + 3 = 5 and the value is '12'.
                        int moveOn = 2;

                        // Remove the padding characters
                        StringBuffer sb = new StringBuffer(piece);
                        bluff = sb;
                        try {
                            // The shifting inside sb does not change piece. Only the count this
                            // loop adds to moveOn affects the value taken below.
                            for (int i = 0; i < Integer.parseInt(pad); ++i) {
                                sb.setCharAt(i, sb.charAt(i + 1));
                                moveOn++;
                            }
                        }
                        catch (NumberFormatException e1) {
                            // A pad count that is not a digit fails the licence. The piece is
                            // still cut after its first two characters, and the loop then ends.
                            isOK = false;
                        }

                        // Get the remains
                        piece = piece.substring(moveOn);

                        // Owner of the licence
                        if (type.equals("O")) { //$NON-NLS-1$
                            // The owner goes only into m_owner, not into the feature map.
                            m_owner = piece;
                        }
                        // Check for a N - local IP address
                        else if (type.equals("N")) { //$NON-NLS-1$
                            try {
                                // Get this machine's actual address - these
                                // address should be dotted quads
                                InetAddress myAddress = InetAddress.getLocalHost();
                                // The licence value must be a case-insensitive prefix of this
                                // machine's host address; a value longer than the address fails.
                                String address = myAddress.getHostAddress();
                                // From the licence - this also should be a dotted
                                // address
                                int len = piece.length();
                                // If we have some sort of licence, but it's no good
                                if (address.length() < len
                                        || !address.substring(0, len).equalsIgnoreCase(
                                                piece)) {
                                    isOK = false;
                                }
                            }
                            catch (UnknownHostException e) {
                                m_errorString = ServerSideException.decrypt("6d7068756064686d6f716021726a67751f6f74731f70732172746473636560214f4a1f6f60217266716a747264731f666d6a6764604e");

                                logger.severe(m_errorString);
                                isOK = false;
                            }
                            catch (SecurityException e) {
                                m_errorString = ServerSideException.decrypt("6d7068756064686d6f716021726a67751f6f74731f7073216f766a706e6d1f747266716563621f51482176706b6d60217374746e1f666d6a6764604e");

                                logger.severe(m_errorString);
                                isOK = false;
                            }
                        }
                        // Check for a H - local host name
                        else if (type.equals("H")) {//$NON-NLS-1$
                            try {
                                InetAddress myAddress = InetAddress.getLocalHost();

                                StringTokenizer stHost = new StringTokenizer(
                                        myAddress.getHostName());
                                // The short name is the host name up to its first dot.
                                String shortName = stHost.nextToken("."); //$NON-NLS-1$
                                String longName = myAddress.getCanonicalHostName();
                                // From the licence - either the short or the
                                // fully qualified host name
                                piece = piece.trim();
                                int len = piece.length();
                                // If we have some sort of licence, but it's no good
                                if (!(shortName.length() == len
                                        && shortName.equalsIgnoreCase(piece)
                                        || longName.length() == len && longName
                                                .equalsIgnoreCase(piece))) {
                                    isOK = false;
                                }
                            }
                            catch (UnknownHostException e) {
                                m_errorString = ServerSideException.decrypt("6f6e6a7362626a6b716f621f74686973216d7671216e751f666c626d757270672160217266716a747264731f666d6a6764604e");
                                logger.severe(m_errorString);
                                isOK = false;
                            }
                            catch (SecurityException e) {
                                m_errorString = ServerSideException.decrypt("6d7068756064686d6f716021726a67751f6f74731f7073216f766a706e6d1f666c626d757270672176706b6d60217374746e1f666d6a6764604e");
                                logger.severe(m_errorString);
                                isOK = false;
                            }
                        }
                        // Test of date
                        else if (type.equals("T")) {//$NON-NLS-1$
                            Calendar now = Calendar.getInstance();
                            // Today as a YYYYMMDD integer (year * 10000 + month * 100 + day), so
                            // integer order matches date order. Calendar months start at 0, hence
                            // the + 1.
                            int numNow = now.get(Calendar.YEAR) * 10000
                                    + (now.get(Calendar.MONTH) + 1) * 100
                                    + now.get(Calendar.DAY_OF_MONTH);
                            try {
                                // Dates are compared as YYYYMMDD numbers
                                if (numNow > Integer.parseInt(piece)) {
                                    isOK = false;
                                }
                                else if (Integer.parseInt(piece) - numNow <= 30) {
                                }
                                // Stored whether or not the date has passed: an expiry date equal
                                // to today keeps isOK, and a past date only clears isOK.
                                m_extendedFeatures.put(type, piece);
                            }
                            catch (NumberFormatException e2) {
                                isOK = false;
                            }
                        }
                        else {
                            // Any other type letter, such as the D, A and V the handler reads, is
                            // stored as-is. A repeated type overwrites the earlier value.
                            m_extendedFeatures.put(type, piece);
                        }
                    }
                }

                // m_licence is set only on success; on failure the decoded text is discarded as
                // well.
                if (isOK) {
                    m_licence = licence;
                } else {
                    m_decoded = null;
                }
            }

            return isOK;
        }


        /**
         * Decoded text of the last licence; cleared when validation fails.
         */
        String m_decoded;

        /**
         * Returns the decoded middle bytes as text, or null. The trimmed source must be an even
         * number of hex digits longer than 4, that is at least 3 bytes. The first and last bytes
         * hold the checksum and the bytes between hold data.
         */
        private String X_decode(String p_key, String p_source) {
            p_source = p_source.trim();
            int sourceLength = p_source.length();
            int decodedLen = sourceLength / 2;
            int[] decoded = new int[decodedLen];
            String result = ""; //$NON-NLS-1$
            boolean allOK = false;
            /* Start the process */

            if (sourceLength % 2 != 0 || sourceLength <= 4) {
                allOK = false;
            } else {
                allOK = true;
                for (int i = 0; i < sourceLength; i += 2) {
                    try {
                        String hex = p_source.substring(i, i + 2);
                        decoded[i / 2] = Integer.parseInt(hex, 16);
                    } catch (NumberFormatException e) {
                        // A bad hex pair leaves allOK false, but the loop still continues over the
                        // remaining pairs.
                        allOK = false;
                    }
                }
            }

            if (allOK) {
                // Each byte's two nibbles are swapped, and each is rotated left by shiftPos within
                // 4 bits. shiftPos runs 3, 2, 1, 0 and repeats, advancing once per byte.
                int shiftPos = 3;
                // Undo the rotation of each nibble, cycling the shift from 3 down to 0
                for (int i = 0; i < decodedLen; i++) {
                    int digit = decoded[i];
                    decoded[i] = coolThing(digit >> 4, shiftPos)
                            | coolThing(digit & 15, shiftPos) << 4;
                    // Post-decrement: after a byte that used shift 0, the next byte uses 3 again.
                    if (shiftPos-- == 0) {
                        shiftPos = 3;
                    }
                }
                // The first and last characters don't have the decryption key
                // applied
                int reqdSum = decoded[0] + 256 * decoded[decodedLen - 1];
                char keyPos = 0;
                int sum = 0;
                for (int i = 1; i < decodedLen - 1; i++) {
                    // Formal decryption
                    if (keyPos % 2 != 0) {
                        // Key characters alternate: those at positions 1, 3, 5 and so on are
                        // added, and those at 0, 2, 4 and so on are subtracted. The extra 256
                        // keeps the value non-negative before the mod 256.
                        decoded[i] += p_key.charAt(keyPos);
                    } else {
                        decoded[i] -= p_key.charAt(keyPos);
                        decoded[i] += 256;
                    }
                    decoded[i] %= 256;
                    keyPos++;
                    // Start at the beginning again
                    if (keyPos == p_key.length()) keyPos = 0;
                    // Keep track of the check sum and accumulate the string
                    sum += decoded[i];
                    // Each decoded byte becomes one char of the result.
                    result += new Character((char) decoded[i]);
                }
                // The sum of the decoded data bytes, taken mod 65536, must equal the checksum from
                // the outer bytes.
                if (sum % 65536 != reqdSum) {
                    allOK = false;
                }
            }

            if (!allOK) {
                result = null;
            }

            return result;
        }

        /** Rotates a nibble left by shiftPos bits */
        protected int coolThing(int bits, int shiftPos) {
            // Bits pushed past bit 3 are folded back into the low bits. For example, bits 0011
            // with shiftPos 3 become 11000; over is 10000, so the result is 1000 | 0001 = 1001,
            // which is 9.
            bits <<= shiftPos;
            int over = bits & 240;
            return bits & 15 | over >> 4;
        }


        public static long DST_TOLERANCE = 1000 * 60 * 60; // 1 hr

    }

}
