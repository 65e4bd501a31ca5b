/*
 * Implements DynamoService by handing each call to the injected DynamoDao, and adds logic only for
 * candidate exposure. A read rejects a blank candidate id and returns null when no record exists.
 * An update builds a new CandidateExposure, stamps it with the current UTC time in ISO-8601 form
 * and then upserts it.
 */
package com.bellavel.dpg.ota.sc.dal.service;

import com.bellavel.dpg.ota.sc.dal.bean.dynamo.CandidateExposure;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.dao.DynamoDao;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class DynamoServiceImpl 
	implements DynamoService{
    /**
     * Prints a full ISO-8601 date-time with milliseconds, always in UTC, so stamps written from
     * hosts in different time zones sort and compare in one zone.
     */
    static final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime().withZoneUTC();

    @Autowired(required=true)
    @Qualifier("dynamoDao")
    private DynamoDao dynamoDao;

    @Override
    public TraceLogData writeTraceLogData(TraceLogData traceLogData) 
    	throws DataAccessBaseException {
        return dynamoDao.upsertTraceLogData(traceLogData);
    }
    
    @Override
    public Map<String, TraceLogData> writeTraceLogData(Set<TraceLogData> traceLogDataSet) 
    	throws DataAccessBaseException {
        return dynamoDao.upsertTraceLogData(traceLogDataSet);
    }

    @Override
    public List<TraceLogData> findTraceLogData(String agentId, String agentTimestamp)
    		throws DataAccessBaseException {
        return dynamoDao.findTraceLogData(agentId, agentTimestamp);
    }

	@Override
	public List<TraceLogData> findTraceLogDataBySession(String systemId, String sessionId)
			throws DataAccessBaseException {
		return dynamoDao.findTraceLogDataBySession(systemId, sessionId);
	}
	
	@Override
	public List<String> findSessionIdsByPrefix(String systemId, String sessionIdPrefix)
			throws DataAccessBaseException {
		return dynamoDao.findSessionIdsByPrefix(systemId, sessionIdPrefix);
	}

	@Override
	public Set<String> getAllCandidateExposure(String candidateId) 
		throws DataAccessBaseException{
		// Blank covers null, empty and whitespace-only ids, so these fail here with the id echoed
		// in the message and never reach the DAO.
		if (StringUtils.isBlank(candidateId)){
    		throw new DataAccessBaseException(
    				"unable to query candidate exposure with invalid candidate id [candidateId=" + 
    				candidateId + 
    				"]");
    	}
    	CandidateExposure savedCandidateExposure = dynamoDao.findCandidateExposure(candidateId);
    	if (null != savedCandidateExposure){
        	return savedCandidateExposure.getItemIds();
    	}
    	// Null rather than an empty set means no exposure record exists for this candidate, so
    	// callers must check for it.
    	return null;
	}

	@Override
	public void updateCandidateExposure(String candidateId, Set<String> itemIds) 
		throws DataAccessBaseException {
		// The item carries only the given ids, so whether the stored set is replaced or merged
		// depends on the DAO upsert.
		CandidateExposure candidateExposure = new CandidateExposure();
		candidateExposure.setCandidateId(candidateId);
		candidateExposure.setItemIds(itemIds);
		// DateTimeUtils.currentTimeMillis can be pinned to a fixed time through Joda's time
		// setters, which makes this stamp predictable in tests.
		candidateExposure.setLastUpdateTimestamp(
				dateTimeFormatter.print(
						DateTimeUtils.currentTimeMillis()));

		dynamoDao.upsertCandidateExposure(candidateExposure);
	}
}
