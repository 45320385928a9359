// Stand-in for Firebase's FirebaseOptions (the Firebase SDK can't be had here): the settings a
// FirebaseApp is made from. build() refuses an empty application id or API key, as the real one does.
package com.google.firebase;

/**
 * Unlike Firebase's FirebaseOptions, this stub holds no GCM sender id or Analytics tracking id and
 * has no fromResource to read options from app resources.
 */
public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String storageBucket;
    private final String projectId;

    private FirebaseOptions(Builder b) {
        applicationId = b.applicationId;
        apiKey = b.apiKey;
        databaseUrl = b.databaseUrl;
        storageBucket = b.storageBucket;
        projectId = b.projectId;
    }

    public String getApplicationId() { return applicationId; }
    public String getApiKey() { return apiKey; }
    public String getDatabaseUrl() { return databaseUrl; }
    public String getStorageBucket() { return storageBucket; }
    public String getProjectId() { return projectId; }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String storageBucket;
        private String projectId;

        public Builder() {
        }

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }
        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }
        public Builder setDatabaseUrl(String databaseUrl) { this.databaseUrl = databaseUrl; return this; }
        public Builder setStorageBucket(String storageBucket) { this.storageBucket = storageBucket; return this; }
        public Builder setProjectId(String projectId) { this.projectId = projectId; return this; }

        public FirebaseOptions build() {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalArgumentException("ApplicationId must be set.");
            }
            if (apiKey == null || apiKey.isEmpty()) {
                throw new IllegalArgumentException("ApiKey must be set.");
            }
            return new FirebaseOptions(this);
        }
    }
}
