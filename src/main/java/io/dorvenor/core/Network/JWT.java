package io.dorvenor.core.Network;

import com.auth0.jwt.Algorithm;
import com.auth0.jwt.JWTSigner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A singleton holding one secret and one cached signed token per JWT type.
 */
public class JWT {

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HashMap<String, String> secrets = new HashMap<>();
    private final String applicationId;

    /**
     * getInstance returns null until initialize has been called.
     */
    private static JWT instance;

    private JWT(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Initialize JWT with an application id
     * @param applicationId The application id which this JWT instance will operate on
     */
    public static synchronized void initialize(String applicationId) {
        // Later calls are ignored, so the first application id stays for the life of the process.
        if(instance == null) {
            instance = new JWT(applicationId);
        }
    }

    /**
     * Returns the singleton instance of JWT
     *
     * @return JWT instance
     */
    public static synchronized JWT getInstance() {
        return instance;
    }

    /**
     * Adds a secret key to JWT, unless one is already set for the given type.
     * @param type secret type
     * @param secret The secret to add.
     */
    public void addSecret(String type, String secret) {
        synchronized (secrets) {
            if(!secrets.containsKey(type)) {
                secrets.put(type, secret);
            }
        }
    }

    /**
     * Generates a JWT token the first time it has been called. in subsequent calls, returns the same token.
     *
     * @param type JWT type
     * @return an instance of the JWT string
     */
    public String generateJWT(String type) {
        // Each type is signed once; the cached token is returned from then on.
        if(tokens.containsKey(type)) {
            return tokens.get(type);
        } else {
            synchronized (tokens) {
                // A secret must have been added for this type before the first call.
                byte[] secret = secrets.get(type).getBytes();
                // TreeMap iterates keys in sorted order, "aid" before "typ".
                Map<String, Object> payload = new TreeMap<>();
                payload.put("aid", applicationId);
                payload.put("typ", type);

                JWTSigner.Options options = new JWTSigner.Options();
                options.setAlgorithm(Algorithm.HS256);

                JWTSigner signer = new JWTSigner(secret);
                String token = signer.sign(payload, options);
                // The cached and returned value already carries the "bearer " prefix.
                token = "bearer "+token;
                tokens.put(type, token);
                return token;
            }
        }
    }
}
