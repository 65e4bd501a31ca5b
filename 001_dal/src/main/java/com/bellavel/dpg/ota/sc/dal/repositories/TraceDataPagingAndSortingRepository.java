/*
 * Paging-and-sorting repository over TraceLogData items with String ids, with scans and scan
 * counts enabled so paged reads and counts can run over the whole table.
 */
package com.bellavel.dpg.ota.sc.dal.repositories;

import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;

import java.util.List;

import org.socialsignin.spring.data.dynamodb.repository.DynamoDBPagingAndSortingRepository;
import org.socialsignin.spring.data.dynamodb.repository.EnableScan;
import org.socialsignin.spring.data.dynamodb.repository.EnableScanCount;

@EnableScan
@EnableScanCount
public interface TraceDataPagingAndSortingRepository
	extends DynamoDBPagingAndSortingRepository<TraceLogData, String>{
	/**
	 * The query comes from the method name: items whose sessionId equals the argument, sorted by
	 * agentTimestamp in ascending order.
	 */
	List<TraceLogData> findBySessionIdOrderByAgentTimestampAsc(
			String sessionId);
}
