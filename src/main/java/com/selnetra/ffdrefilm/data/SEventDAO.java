package com.selnetra.ffdrefilm.data;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SEventDAO extends BaseDaoImpl<SEvent, Integer> {

    public SEventDAO(ConnectionSource connectionSource, Class<SEvent> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Removes from the schedule each event whose stop time, or with no stop time (0) whose start
     * time, is before now.
     */
    public void finishExpiredEvents() throws SQLException {
        long now = System.currentTimeMillis();
        DeleteBuilder<SEvent, Integer> delete = deleteBuilder();
        Where<SEvent, Integer> where = delete.where();
        where.or(
                where.and(where.ne(SEvent.STOP_TIME_MILLIS, 0), where.lt(SEvent.STOP_TIME_MILLIS, now)),
                where.and(where.eq(SEvent.STOP_TIME_MILLIS, 0), where.lt(SEvent.START_TIME_MILLIS, now)));
        delete.delete();
    }
}
