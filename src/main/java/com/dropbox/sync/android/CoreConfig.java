/*
 * Holds the immutable configuration handed to the core library: the public config, a host set,
 * client identification strings, the default locale, and whether to prefetch account info. The
 * constructor rejects null for every reference field, so readers can rely on all of them being
 * set. Hosts groups five server host names and defines value equality over all five, so two Hosts
 * built from the same strings compare equal and hash alike.
 */
package com.dropbox.sync.android;

import java.util.Locale;

class CoreConfig
{
    /** Non-null */
    public final DbxConfig publicConfig;

    /** Non-null */
    public final Hosts hosts;

    /**
     * All four strings are checked non-null in the constructor, although only the fields above are
     * marked so.
     */
    public final String userAgent;
    public final String appName;
    public final String appVersion;
    public final String deviceId;

    /** Non-null */
    public final Locale locale;

    public final boolean prefetchAccountInfo;

    CoreConfig(DbxConfig publicConfig,
                Hosts hosts,
                String userAgent,
                String appName,
                String appVersion,
                String deviceId,
                boolean prefetchAccountInfo)
    {
        // publicConfig
        if (publicConfig == null) throw new NullPointerException("publicConfig shouldn't be null.");
        this.publicConfig = publicConfig;

        // hosts
        if (hosts == null) throw new NullPointerException("hosts shouldn't be null.");
        this.hosts = hosts;

        // locale
        this.locale = Locale.getDefault();
        // The locale comes from the JVM default at construction time rather than from an argument,
        // so a later change of default does not affect an existing config.
        if (this.locale == null) throw new NullPointerException("locale shouldn't be null.");

        // userAgent
        this.userAgent = userAgent;
        if (this.userAgent == null) throw new NullPointerException("userAgent shouldn't be null.");

        // appName
        this.appName = appName;
        if (this.appName == null) throw new NullPointerException("appName shouldn't be null.");

        // appVersion
        this.appVersion = appVersion;
        if (this.appVersion == null) throw new NullPointerException("appVersion shouldn't be null.");

        // deviceId
        this.deviceId = deviceId;
        if (this.deviceId == null) throw new NullPointerException("deviceId shouldn't be null.");

        this.prefetchAccountInfo = prefetchAccountInfo;
    }

    /** Points at core lib hosts. */
    public static final class Hosts
    {
        public final String api;
        public final String apiDebug;
        public final String content;
        public final String web;
        public final String notify;

        /**
         * A compile-time switch; because it is false, DEFAULT resolves to the first, non-staging
         * set below.
         */
        public static final boolean DEBUG_DBDEV_HOSTS = false;

        private static final Hosts DROPBOX_HOSTS =
                new Hosts("api.dropbox.com",
                          "api-d.dropbox.com",
                          "api-content.dropbox.com",
                          "www.dropbox.com",
                          "api-notify.dropbox.com");

        private static final Hosts STAGE_HOSTS =
                new Hosts("stage.dropbox.com",
                          "api-d.dropbox.com",
                          "api-content.dropbox.com",
                          "stage.dropbox.com",
                          "stage.dropbox.com");

        private static final Hosts DBDEV_HOSTS =
                new Hosts("api.devhost.example",
                          "api.devhost.example",
                          "content.devhost.example",
                          "web.devhost.example",
                          "api.devhost.example");

        /** The actual real Dropbox. */
        public static final Hosts DEFAULT = DEBUG_DBDEV_HOSTS ? DBDEV_HOSTS : DROPBOX_HOSTS;

        public Hosts(String api, String apiDebug, String content, String web, String notify)
        {
            // Arguments are checked in parameter order, so the exception names the first null one.
            if (api == null) throw new NullPointerException("'api' shouldn't be null");
            if (apiDebug == null) throw new NullPointerException("'apiDebug' shouldn't be null");
            if (content == null) throw new NullPointerException("'content' shouldn't be null");
            if (web == null) throw new NullPointerException("'web' shouldn't be null");
            if (notify == null) throw new NullPointerException("'notify' shouldn't be null");

            this.api = api;
            this.apiDebug = apiDebug;
            this.content = content;
            this.web = web;
            this.notify = notify;
        }

        @Override
        public String toString()
        {
            // Prints apiDebug last, unlike the constructor order, and passes each value through
            // CoreStringUtil.jq.
            return "{api=" + CoreStringUtil.jq(api)
                    + ", content=" + CoreStringUtil.jq(content)
                    + ", web=" + CoreStringUtil.jq(web)
                    + ", notify=" + CoreStringUtil.jq(notify)
                    + ", apiDebug=" + CoreStringUtil.jq(apiDebug) + "}";

        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof Hosts)) return false;

            Hosts other = (Hosts) o;
            // Compares all five fields. The constructor forbids nulls, so none of these equals
            // calls can meet a null receiver.
            return (api.equals(other.api))
                    && (content.equals(other.content))
                    && (web.equals(other.web))
                    && (notify.equals(other.notify))
                    && (apiDebug.equals(other.apiDebug));
        }

        @Override
        public int hashCode()
        {
            // The usual 17/31 accumulation over the same five fields that equals compares, so
            // equal objects always produce equal hashes.
            int result = 17;
            result = 31 * result + api.hashCode();
            result = 31 * result + content.hashCode();
            result = 31 * result + web.hashCode();
            result = 31 * result + notify.hashCode();
            result = 31 * result + apiDebug.hashCode();
            return result;
        }
    }
}
