/*
 * Mutable holder for a notification channel's id, name and description;
 * DefaultNotificationHelper.createChannel replaces any of them that is null or empty with the
 * channel type's resource default.
 */
package com.galdavik.notification;

public class ChannelInfo {
    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ChannelInfo() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
