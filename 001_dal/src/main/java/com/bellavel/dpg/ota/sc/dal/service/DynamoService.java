/*
 * Contract for DynamoDB storage of trace logs and candidate exposure. Trace logs are written one
 * at a time or as a set, and are found by agent with a timestamp, a session id or a session-id
 * prefix. Candidate exposure links a candidate id to a set of item ids.
 */
package com.bellavel.dpg.ota.sc.dal.service;

import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DynamoService {
	TraceLogData writeTraceLogData(TraceLogData traceLogData)
    		throws DataAccessBaseException;
	/**
	 * The set form returns a map keyed by String for the records it wrote.
	 */
	Map<String, TraceLogData> writeTraceLogData(Set<TraceLogData> traceLogDataset)
    		throws DataAccessBaseException;
	List<TraceLogData> findTraceLogData(String agentId, String partialAgentTimestamp)
    		throws DataAccessBaseException;
	List<TraceLogData> findTraceLogDataBySession(String agentId, String sessionId)
    		throws DataAccessBaseException;
	List<String> findSessionIdsByPrefix(String agentId, String partialSessionId)
    		throws DataAccessBaseException;

	Set<String> getAllCandidateExposure(String candidateId) 
			throws DataAccessBaseException;
	void updateCandidateExposure(String candidateId, Set<String> itemIds) 
			throws DataAccessBaseException;
}
