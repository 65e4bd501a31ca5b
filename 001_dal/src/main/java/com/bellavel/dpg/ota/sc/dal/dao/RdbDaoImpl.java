/*
 * Reads and writes simulation data in the otasimulation schema through two Spring JDBC templates
 * injected by qualifier. Candidate run results, per-item details and subscores are inserted, and
 * rows of the ota_simulcarum_jobs table are created, listed, fetched, partially updated and
 * deleted. Single-row writes bind named parameters from a MapSqlParameterSource, batch writes take
 * their parameters from bean properties, and reads map columns onto SimulacrumJob with
 * bean-property row mappers. A job is normally created with insertSimulcarumJobRecord to get its
 * generated id, and that id is then passed inside the bean to updateSimulcarumJobRecord. The job
 * insert, update and delete methods rethrow any failure as DataAccessBaseException.
 */
package com.bellavel.dpg.ota.sc.dal.dao;

import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunDetail;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunResult;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunSubscore;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.SimulacrumJob;
import com.bellavel.dpg.ota.sc.dal.constants.SimulacrumJobStatus;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.annotation.Transactional;

@Data
public class RdbDaoImpl implements RdbDao {
	
	// aurora

	@Autowired(required = true)
	@Qualifier("rdb-aurora-jdbcTemplate")
	private JdbcTemplate rdbJdbcTemplate;

	/**
	 * Serves every statement written with :name placeholders. The plain JdbcTemplate above serves
	 * the two job selects and the positional update.
	 */
	@Autowired(required = true)
	@Qualifier("rdb-aurora-namedParameterJdbcTemplate")
	private NamedParameterJdbcTemplate rdbNamedParameterJdbcTemplate;
	
	private final static Logger LOG = Logger.getLogger(RdbDaoImpl.class);

	/**
	 * Shared by deleteSimulcarumJobRecord; :jobId must match the key added to the parameter source
	 * there.
	 */
	private static final String DELETE_SIMULACRUM_JOB = "DELETE FROM `otasimulation`.`ota_simulcarum_jobs` WHERE `job_id` = :jobId";

	@Override
	@Transactional
	public void insertCandidateRunResultRecord(CandidateRunResult candidateRunResult) {
		
		LOG.info("now trying to insert: " + candidateRunResult);
		
		// Each value is bound with an explicit java.sql.Types code, so a null getter result is
		// still sent as a typed SQL NULL. Every key must match a :placeholder in the SQL below, or
		// Spring fails at bind time with no value for that parameter.
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("assessmentId", candidateRunResult.getAssessmentId(), Types.VARCHAR);
		parameters.addValue("candidateId", candidateRunResult.getCandidateId(), Types.VARCHAR);
		parameters.addValue("sessionId", candidateRunResult.getSessionId(), Types.VARCHAR);
		parameters.addValue("sessionStartTimestamp", candidateRunResult.getSessionStartTimestamp(), Types.TIMESTAMP);
		parameters.addValue("sessionStopTimestamp", candidateRunResult.getSessionStopTimestamp(), Types.TIMESTAMP);
		parameters.addValue("assessmentSequenceCount", candidateRunResult.getAssessmentSequenceCount(), Types.INTEGER);
		parameters.addValue("candidateExposureCount", candidateRunResult.getCandidateExposureCount(), Types.INTEGER);
		parameters.addValue("candidateResultCount", candidateRunResult.getCandidateResultCount(), Types.INTEGER);
		parameters.addValue("initialTheta", candidateRunResult.getInitialTheta(), Types.DOUBLE);
		parameters.addValue("finalTheta", candidateRunResult.getFinalTheta(), Types.DOUBLE);
		parameters.addValue("finalSem", candidateRunResult.getFinalSem(), Types.DOUBLE);
		parameters.addValue("finalScoringTime", candidateRunResult.getFinalScoringTime(), Types.INTEGER);
		parameters.addValue("finalScoringTimeRest", candidateRunResult.getFinalScoringTimeRest(), Types.INTEGER);
		parameters.addValue("totalResponseTime", candidateRunResult.getTotalResponseTime(), Types.INTEGER);
		parameters.addValue("finalAssessmentLength", candidateRunResult.getFinalAssessmentLength(), Types.INTEGER);
		// The two flags are bound as BOOLEAN, while the theta and sem values go as DOUBLE and the
		// counts and times as INTEGER.
		parameters.addValue("scoreAvailable", candidateRunResult.getScoreAvailable(), Types.BOOLEAN);
		parameters.addValue("aggregateScoreReport", candidateRunResult.getAggregateScoreReport(), Types.BOOLEAN);
		parameters.addValue("aggregateScoreItemCount", candidateRunResult.getAggregateScoreItemCount(), Types.INTEGER);
		parameters.addValue("aggregateScoreRaw", candidateRunResult.getAggregateScoreRaw(), Types.INTEGER);
		parameters.addValue("aggregateScoreScale", candidateRunResult.getAggregateScoreScale(), Types.INTEGER);
		parameters.addValue("aggregateScorePerformanceLevel", candidateRunResult.getAggregateScorePerformanceLevel(),
				Types.VARCHAR);
		parameters.addValue("aggregateScoreTheta", candidateRunResult.getAggregateScoreTheta(), Types.DOUBLE);
		parameters.addValue("aggregateScoreSem", candidateRunResult.getAggregateScoreSem(), Types.DOUBLE);

		String sql = "INSERT INTO `otasimulation`.`candidate_run_results`("
				+ "\t\t`assmt_id`,"
				+ "\t\t`candidate_id`,"
				+ "\t\t`session_id`,"
				+ "\t\t`session_start_time`,"
				+ "\t\t`session_stop_time`,"
				+ "\t\t`assmt_sequence_count`,"
				+ "\t\t`candidate_exposure_count`,"
				+ "\t\t`candidate_result_count`,"
				+ "\t\t`initial_theta`,"
				+ "\t\t`final_theta`,"
				+ "\t\t`final_sem`,"
				+ "\t\t`final_scoring_time`,"
				+ "\t\t`final_scoring_time_rest`,"
				+ "\t\t`total_response_time`,"
				+ "\t\t`final_assmt_length`,"
				+ "\t\t`score_available`,"
				+ "\t\t`aggregate_score_report`,"
				+ "\t\t`aggregate_score_item_count`,"
				+ "\t\t`aggregate_score_raw`,"
				+ "\t\t`aggregate_score_scale`,"
				+ "\t\t`aggregate_score_perf_level`,"
				+ "\t\t`aggregate_score_theta`,"
				+ "\t\t`aggregate_score_sem`)"
				+ "\tVALUES"
				+ "(\t\t:assessmentId,"
				+ "\t\t:candidateId,"
				+ "\t\t:sessionId,"
				+ "\t\t:sessionStartTimestamp,"
				+ "\t\t:sessionStopTimestamp,"
				+ "\t\t:assessmentSequenceCount,"
				+ "\t\t:candidateExposureCount,"
				+ "\t\t:candidateResultCount,"
				+ "\t\t:initialTheta,"
				+ "\t\t:finalTheta,"
				+ "\t\t:finalSem,"
				+ "\t\t:finalScoringTime,"
				+ "\t\t:finalScoringTimeRest,"	
				+ "\t\t:totalResponseTime,"				
				+ "\t\t:finalAssessmentLength,"
				+ "\t\t:scoreAvailable,"
				+ "\t\t:aggregateScoreReport,"
				+ "\t\t:aggregateScoreItemCount,"
				+ "\t\t:aggregateScoreRaw,"
				+ "\t\t:aggregateScoreScale,"
				+ "\t\t:aggregateScorePerformanceLevel,"
				+ "\t\t:aggregateScoreTheta,"
				+ "\t\t:aggregateScoreSem)";

		// Column order in the INSERT list and the placeholder order must line up pair by pair.
		// Names are matched, so the order of the addValue calls does not matter.
		getRdbNamedParameterJdbcTemplate().update(sql, parameters);

	}
	
	@Override
	public void insertCandidateRunDetailsRecord(List<CandidateRunDetail> candidateRunDetails) throws DataAccessBaseException {
		
		LOG.info("now trying to insert: " + candidateRunDetails);
		
		// Placeholder names are resolved against CandidateRunDetail bean properties. For example,
		// :assessmentThinkTime reads getAssessmentThinkTime(), so renaming a property means
		// renaming its placeholder too.
		String sql = "INSERT INTO `otasimulation`.`candidate_run_details`("
				+ "\t\t`candidate_id`,"
				+ "\t\t`assmt_id`,"
				+ "\t\t`session_id`,"
				+ "\t\t`assmt_sequence_id`,"
				+ "\t\t`assmt_item_id`,"
				+ "\t\t`assmt_stimulus_id`,"
				+ "\t\t`assmt_theta`,"
				+ "\t\t`assmt_sem`,"
				+ "\t\t`assmt_item_score`,"
				+ "\t\t`assmt_scoring_time`,"
				+ "\t\t`assmt_scoring_rest_time`,"
				+ "\t\t`assmt_scoring_response_time`,"
				+ "\t\t`assmt_think_time`,"
				+ "\t\t`assmt_debug_trace`)"
				+ "\tVALUES"
				+ "(\t\t:candidateId,"
				+ "\t\t:assessmentId,"
				+ "\t\t:sessionId,"
				+ "\t\t:assessmentSequenceId,"
				+ "\t\t:assessmentItemId,"
				+ "\t\t:assessmentStimulusId,"
				+ "\t\t:assessmentTheta,"
				+ "\t\t:assessmentSem,"
				+ "\t\t:assessmentItemScore,"
				+ "\t\t:assessmentScoringTime,"
				+ "\t\t:assessmentScoringRestTime,"
				+ "\t\t:assessmentScoringResponseTime,"
				+ "\t\t:assessmentThinkTime,"
				+ "\t\t:assessmentDebugTrace)"
				+ "\t";
		
		// createBatch wraps each non-Map element in a bean-property parameter source, which gives
		// one parameter set per list element, in list order.
		SqlParameterSource[] arrayOfBeanPropertySqlParameterSources = SqlParameterSourceUtils.createBatch(candidateRunDetails.toArray());
		
		// Returns one update count per parameter set, index-aligned with candidateRunDetails.
		int[] output = getRdbNamedParameterJdbcTemplate().batchUpdate(sql, arrayOfBeanPropertySqlParameterSources);
		
		// Guards against the driver returning fewer or more counts than rows sent. With three
		// details, output must hold exactly three entries.
		if(candidateRunDetails.size() != output.length) {
			throw new DataAccessBaseException("inserted row count doesn't match supplied items count!");
		}
		
		// Each statement must report exactly one affected row. A count of 0, or a driver reporting
		// Statement.SUCCESS_NO_INFO (-2) instead of a count, also makes this throw.
		for(int eachInsertedRowCount : output) {
			if(eachInsertedRowCount != 1) {
				throw new DataAccessBaseException("atleast one of the sql caused affected row count not to be one which might have lead to corrupt data!");
			}
		}
				
		// Reached only when every count was 1, so the logged array is all ones.
		LOG.info("output: " + Arrays.toString(output));
		
	}

	/**
	 * Same batch flow and checks as the details insert, applied to candidate_run_subscores with
	 * CandidateRunSubscore bean properties as parameters.
	 */
	@Override
	public void insertCandidateRunSubscoresRecord(List<CandidateRunSubscore> candidateRunSubscores) throws DataAccessBaseException {
		
		LOG.info("now trying to insert: " + candidateRunSubscores);
		
		final String sql = "INSERT INTO `otasimulation`.`candidate_run_subscores`("
				+ "\t\t`candidate_id`,"
				+ "\t\t`assmt_id`,"
				+ "\t\t`session_id`,"
				+ "\t\t`subscore_category_name`,"
				+ "\t\t`subscore_report_available`,"
				+ "\t\t`subscore_item_count`, "
				+ "\t`subscore_raw_score`, "
				+ "\t`subscore_scale_score`, "
				+ "\t`subscore_perf_level`, "
				+ "\t`subscore_theta`, "
				+ "\t`subscore_sem`)"
				+ "\tVALUES( "
				+ "\t:candidateId, "
				+ "\t:assessmentId, "
				+ "\t:sessionId, "
				+ "\t:subscoreCategoryName, "
				+ "\t:subscoreReportAvailable, "
				+ "\t:subscoreItemCount, "
				+ "\t:subscoreRawScore, "
				+ "\t:subscoreScaleScore, "
				+ "\t:subscorePerformanceLevel, "
				+ "\t:subscoreTheta, "
				+ "\t:subscoreSem) ";
		
		// One parameter source per subscore. Each :subscore... placeholder has to match a getter
		// on CandidateRunSubscore.
		SqlParameterSource[] arrayOfBeanPropertySqlParameterSources = SqlParameterSourceUtils.createBatch(candidateRunSubscores.toArray());                 				 
		int[] output = getRdbNamedParameterJdbcTemplate().batchUpdate(sql, arrayOfBeanPropertySqlParameterSources);
		
		// Counts must line up with the submitted list before the per-row check runs.
		if(candidateRunSubscores.size() != output.length) {
			throw new DataAccessBaseException("inserted row count doesn't match supplied items count!");
		}
		
		// Any count other than 1 aborts with an exception after the batch has already been
		// executed.
		for(int eachInsertedRowCount : output) {
			if(eachInsertedRowCount != 1) {
				throw new DataAccessBaseException("atleast one of the sql caused affected row count not to be one which might have lead to corrupt data!");
			}
		}
		
		LOG.info("output: " + Arrays.toString(output));
		
	}

	/**
	 * Returns every job, newest last_update_date first, as an empty list when the table has no
	 * rows.
	 */
	@Override
	public List<SimulacrumJob> selectAllSimulcarumJobs() throws DataAccessBaseException {
		String sql = "SELECT `ota_simulcarum_jobs`.`job_id`, `ota_simulcarum_jobs`.`engine_rest_url`, `ota_simulcarum_jobs`.`config_id`, `ota_simulcarum_jobs`.`simulcarum_candidates_s3file`, `ota_simulcarum_jobs`.`total_candidates`, `ota_simulcarum_jobs`.`random_number_s3file`, `ota_simulcarum_jobs`.`item_usage_s3file`, `ota_simulcarum_jobs`.`reset_probability_matrix`, `ota_simulcarum_jobs`.`debug_trace_enabled`, `ota_simulcarum_jobs`.`thinktime_enabled`, `ota_simulcarum_jobs`.`completed_candidates`, `ota_simulcarum_jobs`.`job_status_code`, `ota_simulcarum_jobs`.`job_status_desc`, `ota_simulcarum_jobs`.`simulacrum_host`, `ota_simulcarum_jobs`.`creation_date`, `ota_simulcarum_jobs`.`last_update_date` FROM `otasimulation`.`ota_simulcarum_jobs` ORDER BY `ota_simulcarum_jobs`.`last_update_date` DESC";
		// BeanPropertyRowMapper maps underscore column names onto camel-case properties, for
		// example total_candidates to totalCandidates. A column with no matching property is
		// skipped rather than failing.
		BeanPropertyRowMapper<SimulacrumJob> mapper = new BeanPropertyRowMapper<SimulacrumJob>(SimulacrumJob.class);
		List<SimulacrumJob> simulcarumJobs = getRdbJdbcTemplate().query(sql, mapper); 
		return simulcarumJobs;
	}

	@Override
	public SimulacrumJob selectSimulcarumJob(Long jobId) throws DataAccessBaseException {
		String sql = "SELECT `ota_simulcarum_jobs`.`job_id`, `ota_simulcarum_jobs`.`engine_rest_url`, `ota_simulcarum_jobs`.`config_id`, `ota_simulcarum_jobs`.`simulcarum_candidates_s3file`, `ota_simulcarum_jobs`.`total_candidates`, `ota_simulcarum_jobs`.`random_number_s3file`, `ota_simulcarum_jobs`.`item_usage_s3file`, `ota_simulcarum_jobs`.`reset_probability_matrix`, `ota_simulcarum_jobs`.`debug_trace_enabled`, `ota_simulcarum_jobs`.`thinktime_enabled`, `ota_simulcarum_jobs`.`completed_candidates`, `ota_simulcarum_jobs`.`job_status_code`, `ota_simulcarum_jobs`.`job_status_desc`, `ota_simulcarum_jobs`.`simulacrum_host`, `ota_simulcarum_jobs`.`creation_date`, `ota_simulcarum_jobs`.`last_update_date` FROM `otasimulation`.`ota_simulcarum_jobs` WHERE `ota_simulcarum_jobs`.`job_id` = ? ";
		ParameterizedBeanPropertyRowMapper<SimulacrumJob> mapper = ParameterizedBeanPropertyRowMapper.newInstance(SimulacrumJob.class);
		// queryForObject requires exactly one row. Zero rows raise EmptyResultDataAccessException
		// and more than one raises IncorrectResultSizeDataAccessException; both are unchecked and
		// are not wrapped in DataAccessBaseException here.
		SimulacrumJob simulcarumJob = getRdbJdbcTemplate().queryForObject(sql, mapper, jobId);
		return simulcarumJob;
	}

	/**
	 * Creates a job row holding only a status code and host. Every other column takes the table's
	 * default.
	 */
	@Override
	public Long insertSimulcarumJobRecord(SimulacrumJobStatus jobStatusCode, String simulacrumHost)
			throws DataAccessBaseException {
		// Stays null only if the code fails before the return, and then the catch throws instead.
		Long generatedJobId = null;
		try {
			KeyHolder keyHolder = new GeneratedKeyHolder();
			MapSqlParameterSource parameters = new MapSqlParameterSource();
			// The state code of the enum is stored as SMALLINT. A null jobStatusCode throws
			// NullPointerException here, which the catch wraps.
			parameters.addValue("jobStatusCode", jobStatusCode.getStateCode(), Types.SMALLINT);
			parameters.addValue("simulacrumHost", simulacrumHost, Types.VARCHAR);
			
			String sql = "INSERT INTO `otasimulation`.`ota_simulcarum_jobs`( "
					+ "\t`job_status_code`,"
					+ "\t\t`simulacrum_host`) VALUES( "
					+ "\t:jobStatusCode,"
					+ "\t\t:simulacrumHost) ";
			
			getRdbNamedParameterJdbcTemplate().update(sql, parameters, keyHolder);
			// getKey() expects a single generated key. If no key is returned, the resulting
			// exception is wrapped by the catch below.
			generatedJobId = keyHolder.getKey().longValue();
			return generatedJobId;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new DataAccessBaseException("error creating new simulcarum job record", e);
		}
	}

	/**
	 * Writes only the fields the bean supplies and leaves all other columns of the row as they
	 * are.
	 */
	@Override
	public void updateSimulcarumJobRecord(final SimulacrumJob simulacrumJob) throws DataAccessBaseException {
		// Runs before the null check; string concatenation prints a null bean as "null" without
		// failing.
		LOG.info("now trying to update jobs table with " + simulacrumJob);
		if(null == simulacrumJob) {
			LOG.error("simulacrum job data bean passed is null!");
			throw new DataAccessBaseException("simulacrum job databean cannot be null.");
		}
		// job_id is the only WHERE condition, so without it no row could be targeted.
		if(null == simulacrumJob.getJobId()) {
			LOG.error("update needs job id set!");
			throw new DataAccessBaseException("job id cannot be null.");
		}
		
		// null parameters keep the column's current value
		String sql = "UPDATE `otasimulation`.`ota_simulcarum_jobs` SET "
		+ "\t`engine_rest_url` = IF(? IS NOT NULL, ?, engine_rest_url), "
		+ "\t`config_id` = IF(? IS NOT NULL, ?, config_id), "
		+ "\t`simulcarum_candidates_s3file` = IF(? IS NOT NULL, ?, simulcarum_candidates_s3file), "
		+ "\t`total_candidates` = IF(? IS NOT NULL, ?, total_candidates), "
		+ "\t`random_number_s3file` = IF(? IS NOT NULL, ?, random_number_s3file), "
		+ "\t`item_usage_s3file` = IF(? IS NOT NULL, ?, item_usage_s3file), "
		+ "\t`reset_probability_matrix` = IF(? IS NOT NULL, ?, reset_probability_matrix), "
		+ "\t`debug_trace_enabled` = IF(? IS NOT NULL, ?, debug_trace_enabled), "
		+ "\t`thinktime_enabled` = IF(? IS NOT NULL, ?, thinktime_enabled), "
		+ "\t`completed_candidates` = IF(? IS NOT NULL, ?, completed_candidates), "
		+ "\t`job_status_code` = IF(? IS NOT NULL, ?, job_status_code), "
		+ "\t`job_status_desc` = IF(? IS NOT NULL, ?, job_status_desc), "
		+ "\t`simulacrum_host` = IF(? IS NOT NULL, ?, simulacrum_host) WHERE `job_id` = ?";

		// Each column uses two placeholders: the first feeds the IS NOT NULL test and the second
		// the new value, so every field is bound twice with the same value. Positions run in pairs
		// from 1 to 26, and 27 is the job id. Adding a column means inserting two placeholders and
		// renumbering every later index.
		try {
			getRdbJdbcTemplate().execute(sql,
				new PreparedStatementCallback<Boolean>() {
					public Boolean doInPreparedStatement(PreparedStatement preparedStatement) throws SQLException, DataAccessException {
						// Empty strings count as absent. With configId "", both of its slots are
						// NULL, so IF(NULL IS NOT NULL, NULL, config_id) keeps the stored value. A
						// string column therefore cannot be cleared through this method.
						if(StringUtils.isEmpty(simulacrumJob.getEngineRestUrl())) {
					        preparedStatement.setNull(1, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(2, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(1, simulacrumJob.getEngineRestUrl());
					        preparedStatement.setString(2, simulacrumJob.getEngineRestUrl());
					    }
						
						if(StringUtils.isEmpty(simulacrumJob.getConfigId())) {
					        preparedStatement.setNull(3, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(4, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(3, simulacrumJob.getConfigId());
					        preparedStatement.setString(4, simulacrumJob.getConfigId());
					    }
						
						if(StringUtils.isEmpty(simulacrumJob.getSimulacrumCandidatesS3File())) {
					        preparedStatement.setNull(5, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(6, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(5, simulacrumJob.getSimulacrumCandidatesS3File());
					        preparedStatement.setString(6, simulacrumJob.getSimulacrumCandidatesS3File());
					    }

						// Bound before totalCandidates in the code, but at positions 9 and 10,
						// which match random_number_s3file in the SQL. Binding order does not
						// matter; only the indices do.
						if(StringUtils.isEmpty(simulacrumJob.getRandomNumberS3File())) {
					        preparedStatement.setNull(9, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(10, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(9, simulacrumJob.getRandomNumberS3File());
					        preparedStatement.setString(10, simulacrumJob.getRandomNumberS3File());
					    }			
						
						// Numeric and boolean fields are tested for null only. A 0 or false is
						// written as given.
						if(null == simulacrumJob.getTotalCandidates()) {
					        preparedStatement.setNull(7, java.sql.Types.INTEGER);
					        preparedStatement.setNull(8, java.sql.Types.INTEGER);
					    } else {
					        preparedStatement.setInt(7, simulacrumJob.getTotalCandidates());
					        preparedStatement.setInt(8, simulacrumJob.getTotalCandidates());
					    }
						
						if(StringUtils.isEmpty(simulacrumJob.getItemUsageS3File())) {
					        preparedStatement.setNull(11, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(12, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(11, simulacrumJob.getItemUsageS3File());
					        preparedStatement.setString(12, simulacrumJob.getItemUsageS3File());
					    }

						// A null Boolean keeps the stored flag, while an explicit false overwrites
						// it.
						if(null == simulacrumJob.getResetProbabilityMatrix()) {
					        preparedStatement.setNull(13, java.sql.Types.BOOLEAN);
					        preparedStatement.setNull(14, java.sql.Types.BOOLEAN);
					    } else {
					        preparedStatement.setBoolean(13, simulacrumJob.getResetProbabilityMatrix());
					        preparedStatement.setBoolean(14, simulacrumJob.getResetProbabilityMatrix());
					    }
						
						if(null == simulacrumJob.getDebugTraceEnabled()) {
					        preparedStatement.setNull(15, java.sql.Types.BOOLEAN);
					        preparedStatement.setNull(16, java.sql.Types.BOOLEAN);
					    } else {
					        preparedStatement.setBoolean(15, simulacrumJob.getDebugTraceEnabled());
					        preparedStatement.setBoolean(16, simulacrumJob.getDebugTraceEnabled());
					    }

						if(null == simulacrumJob.getThinkTimeEnabled()) {
					        preparedStatement.setNull(17, java.sql.Types.BOOLEAN);
					        preparedStatement.setNull(18, java.sql.Types.BOOLEAN);
					    } else {
					        preparedStatement.setBoolean(17, simulacrumJob.getThinkTimeEnabled());
					        preparedStatement.setBoolean(18, simulacrumJob.getThinkTimeEnabled());
					    }

						if(null == simulacrumJob.getCompletedCandidates()) {
					        preparedStatement.setNull(19, java.sql.Types.INTEGER);
					        preparedStatement.setNull(20, java.sql.Types.INTEGER);
					    } else {
					        preparedStatement.setInt(19, simulacrumJob.getCompletedCandidates());
					        preparedStatement.setInt(20, simulacrumJob.getCompletedCandidates());
					    }

						// The enum's state code is written. A null status keeps the current
						// job_status_code.
						if(null == simulacrumJob.getJobStatus()) {
					        preparedStatement.setNull(21, java.sql.Types.INTEGER);
					        preparedStatement.setNull(22, java.sql.Types.INTEGER);
					    } else {
					        preparedStatement.setInt(21, simulacrumJob.getJobStatus().getStateCode());
					        preparedStatement.setInt(22, simulacrumJob.getJobStatus().getStateCode());
					    }
						
						if(StringUtils.isEmpty(simulacrumJob.getJobStatusDescription())) {
					        preparedStatement.setNull(23, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(24, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(23, simulacrumJob.getJobStatusDescription());
					        preparedStatement.setString(24, simulacrumJob.getJobStatusDescription());
					    }
						
						if(StringUtils.isEmpty(simulacrumJob.getSimulacrumHost())) {
					        preparedStatement.setNull(25, java.sql.Types.VARCHAR);
					        preparedStatement.setNull(26, java.sql.Types.VARCHAR);
					    } else {
					        preparedStatement.setString(25, simulacrumJob.getSimulacrumHost());
					        preparedStatement.setString(26, simulacrumJob.getSimulacrumHost());
					    }						
						// Unboxes the id checked non-null earlier.
						preparedStatement.setLong(27, simulacrumJob.getJobId());
						// For an UPDATE, execute() returns false because the statement yields an
						// update count and no result set. The Boolean is not used, and the number
						// of matched rows is not checked, so an unknown job id updates nothing
						// without raising an error.
						return preparedStatement.execute();
					}
				}
			);
		} catch (Exception e) {
			LOG.error("unable to update simulcarum job for job id = " + simulacrumJob.getJobId(), e);
			e.printStackTrace(System.out);
			throw new DataAccessBaseException(e);
		}

	}

	/**
	 * Deletes by id without checking the affected-row count, so deleting an id that does not exist
	 * completes silently.
	 */
	@Override
	public void deleteSimulcarumJobRecord(Long jobId) throws DataAccessBaseException {
		try {
			MapSqlParameterSource parameters = new MapSqlParameterSource();
			// Bound as BIGINT to fit the Long id. A null id binds SQL NULL, and `job_id` = NULL
			// matches no row.
			parameters.addValue("jobId", jobId, Types.BIGINT);			
			getRdbNamedParameterJdbcTemplate().update(DELETE_SIMULACRUM_JOB, parameters);	
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new DataAccessBaseException("error deleting simulcarum job record with jobId = " + jobId, e);
		}
	}
	
	/**
	 * Runs once after dependency injection completes and only writes two lines to standard output.
	 */
	@PostConstruct
	public void testInserts() {
		System.out.println("Test SQL start ...");
		System.out.println("Test SQL end ...");
	}

}
