/*
 * Validates licence keys, stores the accepted key on disk and answers licence queries. A key is a
 * hex string that the nested validator decodes with a fixed key string and checks against a
 * checksum. It then splits the result into typed fields separated by '|': address, host-name and
 * date fields are checked, and the other fields are kept in a map. execute turns that map into a
 * domain limit and refuses a key that allows fewer domains than exist; otherwise it passes the
 * limit and key to the domain service, writes the key to security/.key under the working directory
 * and records an audit entry. The validator is one static instance, so every query reads the
 * fields left by the latest requestLicence call.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.action.SetAction;
import com.zaldarex.server.container.shared.action.SetResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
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
import java.text.MessageFormat;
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
    private static final Logger logger = Logger.getLogger(LicenceHandler.class.getName());
    private final DomainService domainService;
    private final File workingDirectory;
    private final AuditService auditService;
    /**
     * Shared by all instances and all query methods; its fields hold the outcome of the most
     * recent requestLicence call.
     */
    private static final Validator validator = new Validator();

    public LicenceHandler(String workingDirectory, DomainService domainService,
            AuditService auditService) {
        super();
        this.workingDirectory = new File(workingDirectory);
        this.domainService = domainService;
        this.auditService = auditService;
        // Hands this handler to the domain service, so the service holds a reference to it from
        // construction on.
        domainService.setLicenceHandler(this);
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.SECURITY_ADMIN;
    }

    @Override
    public SetResult execute(final SetAction action, final ExecutionContext context) throws DispatchException {
        // An invalid key, or one without a domain or expiry field, throws SetException here before
        // anything changes; only the first element of the pair is used, and null means unlimited.
        final Integer limit = getDomainLimitAndLicenceExpiry(action.getKey()).getFirst();
        // With a limit of 3 and 5 existing domains the key is refused with a message result and
        // nothing is stored or logged; equal counts are accepted.
        if (limit != null && limit < domainService.getDomains().size()) {
            String message = MessageFormat.format(
                    "The license key entered only allows {0} domain(s). Delete some domains and enter the key again.",
                    limit);
            return new SetResult(message);
        }
        // The limit is applied before the key is stored, so it stays in place even if storing then
        // fails with IOException.
        domainService.setDomainLimit(limit);

        try {
            domainService.setKey(action.getKey());
            // Replaces any previous key file; the domain service already holds the new key if this
            // write fails.
            store(workingDirectory, action.getKey());
            String domains;
            if (limit == null) {
                domains = NLSResources.getInstance().get("licenceHandler_unlimited");
            } else {
                domains = String.valueOf(limit);
            }
            // The audit entry carries either the localized unlimited text or the numeric limit.
            auditService.log(Level.INFO, "licenceHandler_newLicence", AuditAction.LICENSE, domains);
        } catch (IOException e) {
            throw new ServerSideException("Unable to store key", e);
        }
        return new SetResult();
    }

    /**
     * Writes the string as the whole content of security/.key, replacing earlier content; the
     * security directory must already exist or the FileWriter constructor throws an IOException.
     * Closing the buffered writer also closes the file writer beneath it.
     */
    public static void store(File workingDirectory, String string) throws IOException {
        File sec = new File(workingDirectory, "security");
        File location = new File(sec, ".key");
        FileWriter out = new FileWriter(location);
        BufferedWriter writer = new BufferedWriter(out);
        try {
            writer.append(string);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Returns only the first line of the file written by store, or null if that file is empty; a
     * missing file raises FileNotFoundException, and the finally block closes the reader even when
     * readLine fails.
     */
    @Override
    public String load() throws IOException {
        File sec = new File(workingDirectory, "security");
        File location = new File(sec, ".key");
        FileReader fr = null;
        try {
            fr = new FileReader(location);
            BufferedReader reader = new BufferedReader(fr);
            return reader.readLine();
        } finally {
            if (fr != null) {
                fr.close();
            }
        }
    }

    /**
     * Decodes a hex licence string and checks its fields, keeping each call's outcome in fields
     * that the getters read afterwards.
     */
    private static class Validator {

        /**
         * m_decoded holds the decoded text of the latest successful call and is set to null when a
         * decoded licence fails validation.
         */
        String m_decoded, m_owner, m_keys[], m_validatedKey;

        String m_licence;

        boolean m_isOK;

        public StringBuffer bluff;

        private Map<String, String> m_extendedFeatures;

        /**
         * Holds the message of the latest host lookup failure; it is not cleared when a new
         * validation starts.
         */
        String m_errorString;

        public String getErrorString() {
            return m_errorString;
        }

        public boolean releaseLicence() {
            return true;
        }

        /**
         * The second argument is passed on as the decoding key.
         */
        public boolean requestLicence(String licence, String feature) {
            return X_processLicenceString(licence, feature);
        }

        public boolean isLicenced() {
            return m_isOK;
        }

        public String getOwner() {
            return m_owner;
        }

        public String getLicence() {
            return m_licence;
        }

        /**
         * Returns null for a type the latest licence did not carry; owner, address and host-name
         * fields never enter this map.
         */
        public String getExtendedFeature(String type) {
            return m_extendedFeatures.get(type);
        }

        /**
         * Returns false for a null or empty licence, a string that fails decoding, or at the first
         * field that fails its check, after which no further fields are read. Owner, licence and
         * feature map are reset first, so a failed call keeps no fields from an earlier key.
         */
        private boolean X_processLicenceString(String licence, String key) {
            boolean isOK = false;
            m_owner = null;
            m_licence = null;
            m_extendedFeatures = new HashMap<String, String>();
            if (licence != null && licence.length() != 0) {
                m_decoded = X_decode(key, licence);
                if (m_decoded != null) {
                    isOK = true;
                    StringTokenizer st = new StringTokenizer(m_decoded, "|");
                    while (st.hasMoreTokens() && isOK) {
                        String piece = st.nextToken();
                        // Each field starts with a one-character type and one decimal digit giving
                        // how many padding characters come before the value.
                        String type = piece.substring(0, 1);
                        String pad = piece.substring(1, 2);
                        int moveOn = 2;
                        bluff = new StringBuffer(piece);
                        try {
                            for (int i = 0; i < Integer.parseInt(pad); i++) {
                                bluff.setCharAt(i, bluff.charAt(i + 1));
                                moveOn++;
                            }
                        } catch (NumberFormatException e1) {
                            isOK = false;
                        }
                        // moveOn ends at 2 plus the pad count, so the field "D2xy5" keeps the
                        // value "5"; a non-digit pad fails validation and leaves moveOn at 2.
                        piece = piece.substring(moveOn);

                        // handle "feature" determined actions
                        if (type.equals("O")) {
                            // The owner is kept only in m_owner, not in the feature map; a later O
                            // field replaces it.
                            m_owner = piece;
                            continue;
                        } else
                        // Format: N<length for indexing>networkaddr
                        if (type.equals("N")) {
                            try {
                                InetAddress myAddress = InetAddress.getLocalHost();
                                String address = myAddress.getHostAddress();
                                int len = piece.length();
                                // A prefix match ignoring case: a 4-character value is compared
                                // with the first 4 characters of the local host address.
                                if (address.length() >= len && address.substring(0, len).equalsIgnoreCase(piece))
                                    continue;
                                isOK = false;
                                continue;
                            } catch (UnknownHostException e) {
                                // A lookup failure logs a fixed message and ends validation.
                                m_errorString = ServerSideException
                                        .decrypt("6d7068756064686d6f716021726a67751f6f74731f70732172746473636560214f4a1f6f60217266716a747264731f666d6a6764604e");
                                logger.severe(m_errorString);
                                isOK = false;
                                continue;
                            } catch (SecurityException e) {
                                m_errorString = ServerSideException
                                        .decrypt("6d7068756064686d6f716021726a67751f6f74731f7073216f766a706e6d1f747266716563621f51482176706b6d60217374746e1f666d6a6764604e");
                                logger.severe(m_errorString);
                                isOK = false;
                                continue;
                            }
                        } else
                        // Format: H<length for indexing>hostname
                        if (type.equals("H")) {
                            try {
                                InetAddress myAddress = InetAddress.getLocalHost();
                                StringTokenizer stHost = new StringTokenizer(myAddress.getHostName());
                                // The short name is the host name up to its first dot.
                                String shortName = stHost.nextToken(".");
                                String longName = myAddress.getCanonicalHostName();
                                piece = piece.trim();
                                int len = piece.length();
                                // The trimmed value must equal the whole short name or the whole
                                // canonical name, ignoring case; unlike the address field this is
                                // not a prefix match.
                                if ((shortName.length() == len && shortName.equalsIgnoreCase(piece))
                                        || (longName.length() == len && longName.equalsIgnoreCase(piece)))
                                    continue;
                                isOK = false;
                                continue;
                            } catch (UnknownHostException e) {
                                // As for the address field, a lookup failure is logged and ends
                                // validation.
                                m_errorString = ServerSideException
                                        .decrypt("6f6e6a7362626a6b716f621f74686973216d7671216e751f666c626d757270672160217266716a747264731f666d6a6764604e");
                                logger.severe(m_errorString);
                                isOK = false;
                                continue;
                            } catch (SecurityException e) {
                                m_errorString = ServerSideException
                                        .decrypt("6d7068756064686d6f716021726a67751f6f74731f7073216f766a706e6d1f666c626d757270672176706b6d60217374746e1f666d6a6764604e");
                                logger.severe(m_errorString);
                                isOK = false;
                                continue;
                            }
                        } else if (type.equals("T")) {
                            Calendar now = Calendar.getInstance();
                            // Builds today as year*10000 + month*100 + day, so integer comparison
                            // with the field value orders dates by time; Calendar months start at
                            // 0, hence the +1.
                            final int numNow = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100
                                    + now.get(Calendar.DAY_OF_MONTH);
                            try {
                                // Expiry is inclusive: the licence still validates on the day in
                                // the field and fails from the next day; the value is stored
                                // either way, and a non-numeric value fails validation.
                                if (numNow > Integer.parseInt(piece)) {
                                    isOK = false;
                                } else if (Integer.parseInt(piece) - numNow <= 30) {
                                }
                                m_extendedFeatures.put(type, piece);
                                continue;
                            } catch (NumberFormatException e) {
                                isOK = false;
                                continue;
                            }
                        }

                        // Remaining types, such as the D, A and V fields read by the outer class,
                        // are stored by type letter; a repeated type keeps its last value.
                        m_extendedFeatures.put(type, piece);
                    }
                }
                // The licence string is recorded only on success; on failure the decoded text is
                // dropped.
                if (isOK)
                    m_licence = licence;
                else
                    m_decoded = null;
                return isOK;
            }
            return isOK;
        }

        public static long DST_TOLERANCE = 60 * 60 * 1000;

        /**
         * Returns the decoded text between the two checksum bytes, or null if the source is not
         * valid hex of even length above 4 or the checksum does not match.
         */
        private String X_decode(String key, String source) {
            // Check that the source string is a valid encoded hex
            // string, and convert it to an array of integers.
            // If we fail, allOK becomes false.
            source = source.trim();
            int sourceLength = source.length();
            int decodedLen = sourceLength / 2;
            int decoded[] = new int[decodedLen];
            String result = "";
            boolean allOK = false;

            // Length above 4 means at least 3 bytes: two checksum bytes and one or more payload
            // bytes. A bad hex pair sets allOK to false, but the remaining pairs are still parsed.
            if (sourceLength % 2 == 0 && sourceLength > 4) {
                allOK = true;
                for (int i = 0; i < sourceLength; i += 2) {
                    try {
                        String hex = source.substring(i, i + 2);
                        decoded[i / 2] = Integer.parseInt(hex, 16);
                    } catch (NumberFormatException e) {
                        allOK = false;
                    }
                }
            }

            if (allOK) {
                // First mangle them.
                int shiftPos = 3;
                for (int i = 0; i < decodedLen; i++) {
                    int digit = decoded[i];
                    // Swaps each byte's nibbles and rotates each left by shiftPos, which cycles 3,
                    // 2, 1, 0; with shiftPos 3, byte 0x12 has high nibble 1 rotated to 8 and low
                    // nibble 2 rotated to 1, giving 0x18.
                    decoded[i] = coolThing(digit >> 4, shiftPos) | (coolThing(digit & 0xf, shiftPos) << 4);
                    // The post-decrement tests the old value, so after 0 it becomes -1 and is
                    // reset to 3.
                    if (shiftPos-- == 0) {
                        shiftPos = 3;
                    }
                }

                // The first and last bytes hold the expected checksum.
                int reqdSum = decoded[0] + 256 * decoded[decodedLen - 1];

                // Undo the key-based shift of the inner bytes
                int keyPos = 0;
                // The first byte is the low part and the last byte the high part of the expected
                // sum, so bytes 131 and 0 require the payload bytes to add up to 131.
                int sum = 0;
                for (int i = 1; i < decodedLen - 1; i++) {
                    // Key characters are added at odd positions and subtracted at even ones, with
                    // 256 added before the modulo; with key character 'A' (65) at position 0 a
                    // byte of 100 becomes 35, and with 'B' (66) at position 1 a byte of 200
                    // becomes 10.
                    if (keyPos % 2 != 0) {
                        decoded[i] += key.charAt(keyPos);
                    } else {
                        decoded[i] -= key.charAt(keyPos);
                        decoded[i] += 256;
                    }
                    decoded[i] %= 256;

                    keyPos++;
                    // The key repeats from its start when its characters run out.
                    if (keyPos == key.length()) {
                        keyPos = 0;
                    }

                    // Add it to the sum
                    sum += decoded[i];

                    // Append it to the string
                    result += new Character((char) decoded[i]);
                }
                // Taken mod 65536 to match the 16-bit range the two checksum bytes can express.
                if (sum % 65536 != reqdSum)
                    allOK = false;
            }

            // If there was some kind of failure turn the result into null.
            if (!allOK)
                result = null;

            return result;
        }

        // rotates a 4-bit value left by shiftPos
        protected int coolThing(int bits, int shiftPos) {
            // Example: bits 6 (0110) shifted by 3 gives 48; the carried part 3 moves back into the
            // low nibble and joins the low bits 0, giving 3 (0011). With shiftPos at most 3 the
            // shifted value stays within 0x78, so the 0xf0 mask catches every carried bit.
            bits = bits << shiftPos;
            int over = bits & 0xf0;
            return (over >> 4) | (bits & 0x0f);
        }
    }

    /**
     * Reads the A field of a freshly validated key: "*" yields null for no limit and a number
     * yields that count; an invalid key, a missing field or a non-numeric value all throw
     * SetException.
     */
    @Override
    public Long getAgents(final String key) throws SetException {
        boolean valid = validator.requestLicence(key, "GHServer");
        if (!valid) {
            throw new SetException();
        } else {
            final String value = validator.getExtendedFeature("A");
            if (value == null) {
                throw new SetException();
            }

            Long agents;
            if ("*".equals(value)) {
                agents = null; // Unlimited
            } else {
                try {
                    agents = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    throw new SetException();
                }
            }
            return agents;
        }
    }

    /**
     * Returns the domain limit from the D field, null when it is "*", and an expiry bucket from
     * the T field; validation itself already rejects a key past its T date.
     */
    @Override
    public Pair<Integer, Integer> getDomainLimitAndLicenceExpiry(final String key) throws SetException {
        boolean valid = validator.requestLicence(key, "GHServer");
        if (!valid) {
            throw new SetException();
        } else {
            final String value = validator.getExtendedFeature("D");
            if (value == null) {
                throw new SetException();
            }

            Integer limit;
            if ("*".equals(value)) {
                limit = null; // Unlimited
            } else {
                try {
                    limit = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new SetException();
                }
            }

            // Expiry
            final String expiryString = validator.getExtendedFeature("T");
            if (expiryString == null) {
                throw new SetException();
            }

            Integer expiry;
            try {
                // The date is parsed as local midnight of that day.
                Date parsed = new SimpleDateFormat("yyyyMMdd").parse(expiryString);

                // Division truncates toward zero before 1 is added, so a key whose T date is today
                // gives 0 + 1 = 1 and one 9.5 days ahead gives 10.
                final long daysRemaining = ((parsed.getTime() - System.currentTimeMillis())
                        / TimeUnit.DAYS.toMillis(1)) + 1;

                // 6 or fewer days left maps to 7, 7 to 29 days maps to 30, and 30 or more maps to
                // null.
                if (daysRemaining < 7) {
                    expiry = 7;
                } else if (daysRemaining < 30) {
                    expiry = 30;
                } else {
                    expiry = null;
                }
            } catch (ParseException e) {
                throw new SetException();
            }
            return new Pair<Integer, Integer>(limit, expiry);
        }
    }

    @Override
    public boolean isVieLicensed() {
        // True when the most recently validated key carried a V field; it reads the shared
        // validator state and does not validate again.
        return validator.getExtendedFeature("V") != null;
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled whatever key is stored.
        return true;
    }

}
