// Stand-in for the Xiaomi push SDK's MiPushMessage (com.xiaomi.mipush.sdk): a message as handed to
// PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String title;
    private String description;
    private String topic;
    private String alias;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getTopic() { return topic; }
    public String getAlias() { return alias; }
    public void setTopic(String topic) { this.topic = topic; }
    public void setAlias(String alias) { this.alias = alias; }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", topic=" + topic + ", alias=" + alias + "}";
    }
}
