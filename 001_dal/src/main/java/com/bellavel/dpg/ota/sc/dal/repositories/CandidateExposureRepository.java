/*
 * Spring Data DynamoDB CRUD repository for CandidateExposure items keyed by a String id;
 * @EnableScan lets its operations run as table scans.
 */
package com.bellavel.dpg.ota.sc.dal.repositories;

import com.bellavel.dpg.ota.sc.dal.bean.dynamo.CandidateExposure;

import org.socialsignin.spring.data.dynamodb.repository.DynamoDBCrudRepository;
import org.socialsignin.spring.data.dynamodb.repository.EnableScan;

@EnableScan
public interface CandidateExposureRepository 
	extends DynamoDBCrudRepository<CandidateExposure, String>{

}
