/*
 * Keeps one token string in a file named token.dat in the folder that holds the JAR or class
 * directory this class was loaded from. The constructor finds that file and reads it into memory,
 * saveToken replaces both the file and the cached value, and getToken returns the cached value
 * without reading the disk again. If the code location cannot be turned into a URI, the file and
 * the token both stay null, and tokenFileExists reports false.
 */
package auth.token;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;

public class TokenStore {
    private static final ILogger logger = GlobalLog.getLogger(TokenStore.class);
    private File tokenFile;
    private String token;

    public TokenStore() {
        try {
            // 获取 JAR 或 class 所在目录
            File codeSource = new File(TokenStore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // For a JAR this is the folder that holds the JAR. For a class directory it is the
            // directory one level above it.
            File dir = codeSource.getParentFile();
            this.tokenFile = new File(dir, "token.dat");
            this.loadToken();
        } catch (URISyntaxException e) {
            this.tokenFile = null;
            this.token = null;
        }
    }

    private void loadToken() {
        if (tokenFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(tokenFile))) {
                // Only the first line is kept. An empty file makes readLine return null.
                token = reader.readLine();
                logger.debug("read file: " + tokenFile);
            } catch (Exception e) {
                // Any read failure leaves the token null instead of passing the error to the
                // caller.
                token = null;
            }
        }
    }

    public void saveToken(String token) throws IOException {
        logger.debug("write file: " + tokenFile);
        this.token = token;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tokenFile))) {
            writer.write(token);
            // The newline ends the token so that readLine in loadToken gives back exactly what was
            // written.
            writer.newLine();
        }
    }

    public String getToken() { return token; }

    public boolean tokenFileExists() {
        if (tokenFile == null) return false;
        return tokenFile.exists();
    }

}
