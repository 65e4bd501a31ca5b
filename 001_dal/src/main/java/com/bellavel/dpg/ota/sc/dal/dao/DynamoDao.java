/*
 * Declares the DynamoDB data-access contract: saving trace log records singly or in batch, finding
 * them by agent id and timestamp or by system and session, listing session ids that share a
 * prefix, and reading or merging candidate exposure records. Every method declares
 * DataAccessBaseException.
 */
package com.bellavel.dpg.ota.sc.dal.dao;

import com.bellavel.dpg.ota.sc.dal.bean.dynamo.CandidateExposure;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DynamoDao {

	TraceLogData upsertTraceLogData(TraceLogData traceLogData) throws DataAccessBaseException;
	/**
	 * Batch form of the single upsert; the implementation keys the returned map by agent id and
	 * agent timestamp joined with a hyphen.
	 */
	Map<String, TraceLogData> upsertTraceLogData(Set<TraceLogData> traceLogDataSet) throws DataAccessBaseException;
	/**
	 * Either argument may be null or blank; the lookup narrows to whichever values are present.
	 */
	List<TraceLogData> findTraceLogData(String agntId, String agntTs) throws DataAccessBaseException;
	List<TraceLogData> findTraceLogDataBySession(String systemId, String sessionId) throws  DataAccessBaseException;
	List<String> findSessionIdsByPrefix(String systemId, String sessionIdPrefix) throws DataAccessBaseException;
	CandidateExposure findCandidateExposure(String candidateId) throws DataAccessBaseException;
	void upsertCandidateExposure(CandidateExposure candidateExposure) throws DataAccessBaseException;

}
