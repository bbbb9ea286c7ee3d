/*
 * Keeps a static registry of encryption algorithms keyed by id and wraps one password as "#" + id
 * + "!" + payload, so the stored text names the algorithm that decodes it. The default is the id
 * in the system property com.talnoro.enc.alg, or else the first algorithm registered. Each
 * instance holds the plain text and caches its encrypted form, which setPassword clears and
 * getEncryptedPassword rebuilds on demand.
 */
package com.zaldarex.server.container.server.security.util.password;

import java.util.HashMap;

public class Password {

    private static final String ALG_ID_START = "#";
    private static final String ALG_ID_END = "!";

    private static HashMap<String, EncryptAlgorithm> s_algorithms;
    private static String s_defaultAlgorithm = System.getProperty("com.talnoro.enc.alg");

    static {
        s_algorithms = new HashMap<String, EncryptAlgorithm>();
        // Registered first, so it becomes the default unless the system property names another id.
        addAlgorithm(new DefaultEncryptAlgorithm());
        addAlgorithm(new FixedSeedEncryptionAlgorithm());
    }

    public static void addAlgorithm(EncryptAlgorithm alg) {
        if (s_defaultAlgorithm == null) {
            s_defaultAlgorithm = alg.getId();
        }
        // A later algorithm with the same id replaces the earlier one.
        s_algorithms.put(alg.getId(), alg);
    }

    public static boolean isEncrypted(String passwordText) {
        if (passwordText.startsWith(ALG_ID_START) && passwordText.indexOf(ALG_ID_END) != -1) {
            return true;
        }
        return false;
    }

    @Deprecated
    private String m_password;

    private String m_encryptedPassword;

    public Password() {
        m_password = "";
        m_encryptedPassword = null;
    }

    public Password(String encryptedPassword) throws UnknownAlgorithmException, InvalidPasswordException  {
        m_encryptedPassword = encryptedPassword;
        // Decrypts at once, so a bad prefix or an unknown id fails construction with the matching
        // exception.
        m_password = decryptPassword(encryptedPassword);
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String m_Password) {
        // Clears the cache only when the value really changes, with null handled. Repeated equal
        // sets therefore keep the same encrypted text, whereas re-encrypting with the randomly
        // seeded default algorithm would give different text each time.
        if((getPassword() != null) ? !getPassword().equals(m_Password) : null!=m_Password){
            this.m_password = m_Password;
            m_encryptedPassword = null;
        }
    }

    /**
     * @return password encrypted into a String format. Uses default algorithm.
     */
    public String getEncryptedPassword() throws UnknownAlgorithmException {
        if (m_encryptedPassword == null) {
            m_encryptedPassword = getEncryptedPassword(s_defaultAlgorithm);
        }
        return m_encryptedPassword;
    }

    /**
     * @return password encrypted into a String format. Uses supplied algorithm.
     */
    public String getEncryptedPassword(String algorithm) throws UnknownAlgorithmException {
        // Reuses the cached form only when its id matches. Otherwise the cache is overwritten, so
        // a later no-argument call returns this algorithm's form rather than the default's.
        if ( m_encryptedPassword != null  ){
            String alg = getAlgorithm(m_encryptedPassword);
            if( alg.equals(algorithm) ){
                return m_encryptedPassword;
            }
        }

        EncryptAlgorithm encAlg = s_algorithms.get(algorithm);
        if (encAlg == null) {
            throw new UnknownAlgorithmException("Algorithm " + algorithm + " is not registered");
        }

        m_encryptedPassword = ALG_ID_START + encAlg.getId() + ALG_ID_END + encAlg.encrypt(m_password);
        return m_encryptedPassword;
    }

    private String decryptPassword(String password) throws UnknownAlgorithmException, InvalidPasswordException {
        if (password == null) {
            throw new InvalidPasswordException("Password specified was <null>");
        }

        String alg = getAlgorithm(password);
        EncryptAlgorithm encAlg = s_algorithms.get(alg);
        if (encAlg == null) {
            throw new UnknownAlgorithmException("Algorithm " + alg + " is not registered");
        }
        // The payload starts after the first "!", the same position getAlgorithm uses to end the
        // id.
        return encAlg.decrypt(password.substring(password.indexOf(ALG_ID_END) + 1, password.length()));
    }

    private String getAlgorithm(String password) throws UnknownAlgorithmException {
        if (password.startsWith(ALG_ID_START) && password.indexOf(ALG_ID_END) >= 0) {
            // For "#x!abc" this yields "x".
            return password.substring(1, password.indexOf(ALG_ID_END));
        } else {
            throw new UnknownAlgorithmException("Could not determine algorithm used to encode password");
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing and equality use only the plain text, so two instances holding different
        // encrypted forms of one password are equal.
        result = prime * result + ((m_password == null) ? 0 : m_password.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Password other = (Password) obj;
        if (m_password == null) {
            if (other.m_password != null) {
                return false;
            }
        }else if (!m_password.equals(other.m_password)) {
            return false;
        }
        return true;
    }
}
