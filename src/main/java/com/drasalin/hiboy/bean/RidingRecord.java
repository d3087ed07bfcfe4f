/*
 * A plain ride record holding the creation time, coordinates kept as strings, the time spent and
 * an id, with hand-written getters and setters and no validation.
 */
package com.drasalin.hiboy.bean;

import java.util.Date;

/**
 * Description:骑行列表
 */
public class RidingRecord {


    /**
     * These fields are package-private, so same-package code can read or change them without the
     * accessors.
     */
    Date createdTime;
    String lat;
    String lon;
    /**
     * This boxed Long stays null until setTimeSpend is called.
     */
    Long timeSpend;
    String recordId;

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setTimeSpend(Long timeSpend) {
        this.timeSpend = timeSpend;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public Long getTimeSpend() {
        return timeSpend;
    }

    public String getRecordId() {
        return recordId;
    }
}
