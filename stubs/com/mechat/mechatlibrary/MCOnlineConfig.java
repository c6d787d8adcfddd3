// Stand-in for MeChat's MCOnlineConfig (not served by Maven Central): settings of a conversation.
package com.mechat.mechatlibrary;

public class MCOnlineConfig {

    public MCOnlineConfig() {
    }

    public void setChannel(String channel) {
    }
}
