package com.selnetra.ffdrefilm.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A scheduled recording. A stop time of 0 means the recording is stopped manually.
 */
@DatabaseTable(tableName = "scheduled_events", daoClass = SEventDAO.class)
public class SEvent implements Serializable {

    public static final String TYPE = "type";
    public static final String START_TIME_MILLIS = "startTimeMillis";
    public static final String STOP_TIME_MILLIS = "stopTimeMillis";

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = TYPE)
    private int type;
    @DatabaseField(columnName = START_TIME_MILLIS)
    private long startTimeMillis;
    @DatabaseField(columnName = STOP_TIME_MILLIS)
    private long stopTimeMillis;
    @DatabaseField
    private int cameraId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getStopTimeMillis() {
        return stopTimeMillis;
    }

    public void setStopTimeMillis(long stopTimeMillis) {
        this.stopTimeMillis = stopTimeMillis;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
