package com.bellavel.dpg.ota.sc.dal.service;

import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateAssessmentOutput;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.SimulacrumJob;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.util.List;

/**
 * Relational store for candidate assessment output and simulacrum job records. Jobs are keyed by a
 * Long primary key. addSimulcarumJob creates the row and returns that key, which the retrieve,
 * update and delete methods take.
 */
public interface RdbService {

	/**
	 * insert all records for a candidate assessment
	 *
	 * @param candidateAssessmentOutput
	 * @throws DataAccessBaseException
	 */
    void insertCandidateAssessmentOutput(CandidateAssessmentOutput candidateAssessmentOutput)
			throws DataAccessBaseException;

	/**
	 * get all simulcarum jobs in DB
	 * @return list of simulacrum jobs
	 * @throws DataAccessBaseException
	 */
	List<SimulacrumJob> retrieveAllSimulcarumJobs()
			throws DataAccessBaseException;

	/**
	 * gets simulacrum job by primary key
	 * @param jobId
	 * @return a simulacrum job
	 * @throws DataAccessBaseException
	 */
	SimulacrumJob retrieveSimulcarumJob(Long jobId)
			throws DataAccessBaseException;

	/**
	 * inserts a job into database with default values
	 *
	 * @return the primary key of the db record
	 * @throws DataAccessBaseException
	 */
	Long addSimulcarumJob()
			throws DataAccessBaseException;

	/**
	 * updates a simulcarum job in the database
	 *
	 * @param simulacrumJob the job to update
	 * @throws DataAccessBaseException
	 */
	void updateSimulcarumJob(SimulacrumJob simulacrumJob)
			throws DataAccessBaseException;

	/**
	 * delete a simulacrum job in the DB for the given jobId
	 * @param jobId the primary key
	 * @throws DataAccessBaseException
	 */
	void deleteSimulcarumJob(Long jobId)
			throws DataAccessBaseException;
}
