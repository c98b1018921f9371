package com.dropbox.sync.android;

/**
 * Authentication tokens for a Dropbox user. There are two kinds of tokens,
 * {@link OAuth1} and {@link OAuth2}.
 *
 * A token can be turned into a string with {@link #serialize()} and read back
 * with {@link #parse(String)}.
 */
abstract class DbxToken {
    /**
     * This prefix starts with '|', and a valid OAuth 1 key is non-empty and has no '|'. A
     * serialized OAuth 1 token therefore never starts with this prefix, which lets parse tell the
     * two forms apart.
     */
    private static final String OAUTH2_SERIALIZATION_PREFIX = "|oa2|";

    public DbxToken() {}

    /**
     * Returns null for a valid token part, otherwise the first failure found. The checks run in
     * order, so null is reported before empty.
     */
    private static String getTokenPartError(String s) {
        if (s == null) return "can't be null";
        if (s.length() == 0) return "can't be empty";
        if (s.contains(" ")) return "can't contain a space: " + s;
        if (s.contains("|")) return "can't contain a \"|\": " + s;
        return null;
    }

    /**
     * @throws IllegalArgumentException unless {@code s} is a valid
     *    token half.
     */
    static void checkTokenArg(String s, String name) {
        String err = getTokenPartError(s);
        if (err != null) throw new DbxRuntimeException.IllegalArgument("Bad '" + name + "': " + err);
    }

    public static final class FormatException extends DbxRuntimeException.IllegalArgument {
        public static final long serialVersionUID = 0;

        public FormatException(String reason) {
            super(reason);
        }

        public FormatException(DbxRuntimeException.IllegalArgument iae) {
            super(iae.getMessage(), iae);
        }
    }

    /**
     * Parses a token. It can be a string encoding of an oauth 1 key and secret
     * pair or a string encoding of an oauth 2 token.
     *
     * @throws FormatException on bad format.
     */
    public static DbxToken parse(String s) throws FormatException {
        DbxToken rv;

        if (s.startsWith(OAUTH2_SERIALIZATION_PREFIX)) {
            // token is oauth2
            String token = s.substring(OAUTH2_SERIALIZATION_PREFIX.length());
            if (getTokenPartError(token) != null) throw new FormatException("bad OAuth 2 token: " + CoreStringUtil.jq(token));

            rv = new OAuth2(token);
        } else {
            // token is oauth1
            int div = s.indexOf('|');

            // The split is at the first '|'. For "ab|cd" the key is "ab" and the secret is "cd". A
            // further '|' stays in the secret and is refused by the OAuth1 constructor.
            if (div < 0) {
                throw new FormatException("missing \"|\" divider");
            } else {
                String key = s.substring(0, div);
                String secret = s.substring(div + 1); // doesn't include |

                // Empty halves are reported here with their own messages, before the constructor's
                // checks run.
                if (key.length() == 0) {
                    throw new FormatException("first half is empty");
                } else if (secret.length() == 0) {
                    throw new FormatException("second half is empty");
                }

                try {
                    rv = new OAuth1(key, secret);
                } catch (DbxRuntimeException.IllegalArgument iae) {
                    // Constructor failures, such as a space in the key, are rewrapped as
                    // FormatException with the original as the cause.
                    throw new FormatException(iae);
                }
            }
        }

        return rv;
    }

    /**
     * Encodes the token. In the case of oauth 1, the "key" is followed by a "|",
     * followed by the "secret".
     */
    public abstract String serialize();

    /**
     * An OAuth 1 token, made of a key and a secret.
     */
    public static final class OAuth1 extends DbxToken {
        public final String key;
        public final String secret;

        /**
         * Creates a new instance from an oauth key and secret.
         *
         * @throws IllegalArgumentException if {@code key} or {@code secret}
         *  is null, the empty string, contains any space, or contains "|".
         */
        public OAuth1(String key, String secret) {
            checkTokenArg(key, "key");
            checkTokenArg(secret, "secret");

            this.key = key;
            this.secret = secret;
        }

        /**
         * @return string encoding looking like {@code {key="...", secret=...}}
         */
        @Override public String toString() {
            // The secret is left out of the string form.
            return "{" + "key=" + CoreStringUtil.jq(key) + ", secret=...}";
        }

        /**
         * @return true if {@code key} and {@code secret} are equal.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof OAuth1)) return false;

            OAuth1 ot = (OAuth1)o;

            return key.equals(ot.key) && secret.equals(ot.secret);
        }

        @Override public int hashCode() {
            int v = 17;
            v = v * 31 + key.hashCode();
            v = v * 31 + secret.hashCode();
            return v;
        }

        /**
         * @return string encoding like {@code key|secret}; can be parsed by {@link #parse(String)}.
         */
        public String serialize() {
            // Round-trips through parse: neither half can contain '|', so the first '|' is the
            // divider.
            return key + "|" + secret;
        }
    }

    /**
     * A Dropbox OAuth2 token.
     */
    public static final class OAuth2 extends DbxToken {

        /** User authentication token. */
        public final String token;

        /** Constructs from token string. */
        public OAuth2(String token) {
            checkTokenArg(token, "token");
            this.token = token;
        }

        /**
         * @return string encoding looking like: {@code "{oauth2:"..."}"}
         */
        @Override public String toString() {
            return "{oauth2:" + CoreStringUtil.jq(token) + "}";
        }

        /**
         * @return true if tokens are the same. False otherwise.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof OAuth2)) return false;

            OAuth2 ot = (OAuth2)o;
            return token.equals(ot.token);
        }

        @Override public int hashCode() {
            return token.hashCode();
        }

        /**
         * @return string encoding like {@code |oa2|...}; can be parsed by {@link #parse(String)}.
         */
        public String serialize() {
            // parse strips this prefix and checks the rest as a single token part.
            return OAUTH2_SERIALIZATION_PREFIX + token;
        }
    }
}
