/*
 * CRUD repository over TraceLogData whose finder methods each return every item whose named
 * attribute equals the argument; @EnableScan allows these lookups to run as table scans.
 */
package com.bellavel.dpg.ota.sc.dal.repositories;

import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogCompositeKey;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;

import java.util.List;

import org.socialsignin.spring.data.dynamodb.repository.DynamoDBCrudRepository;
import org.socialsignin.spring.data.dynamodb.repository.EnableScan;

@EnableScan
public interface TraceDataRepository
	extends DynamoDBCrudRepository<TraceLogData, String>{
	List<TraceLogData> findByAgentId(String agentId);
	List<TraceLogData> findByAgentTimestamp(String agentTimestamp);
	/**
	 * Matches on the whole composite key object rather than on one of its parts.
	 */
	List<TraceLogData> findByTraceLogCompositeKey(TraceLogCompositeKey traceLogCompositeKey);
	List<TraceLogData> findBySessionId(String sessionId);
}
