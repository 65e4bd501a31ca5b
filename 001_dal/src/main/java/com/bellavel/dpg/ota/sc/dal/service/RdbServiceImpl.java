/*
 * Implements RdbService over the injected RdbDao, passing each job call straight through and
 * running the assessment-output insert in a transaction of its own. The host name is resolved
 * once, when the class loads, and is handed to the DAO with every new job record. New jobs start
 * in the UNDEFINED status. Later reads, updates and deletes act on the key that the caller
 * supplies.
 */
package com.bellavel.dpg.ota.sc.dal.service;

import com.google.gson.Gson;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateAssessmentOutput;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunDetail;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunResult;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunSubscore;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.SimulacrumJob;
import com.bellavel.dpg.ota.sc.dal.constants.SimulacrumJobStatus;
import com.bellavel.dpg.ota.sc.dal.dao.RdbDao;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Data
@EqualsAndHashCode
public class RdbServiceImpl
	implements RdbService{

    @Autowired(required=true)
    @Qualifier("rdbDao")
    private RdbDao rdbDao;

    @Autowired(required=true)
    @Qualifier("ota-custom-gson")
    private Gson gson;

	/**
	 * Shared by all instances and set once by the static block below.
	 */
	private static String hostName = null;
	static{
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			// Prefers the canonical, fully qualified name and falls back to the plain host name
			// when that is empty.
			hostName = StringUtils.isNotEmpty(inetAddress.getCanonicalHostName()) ? inetAddress.getCanonicalHostName() : inetAddress.getHostName();
		} catch (UnknownHostException e) {
			// If the local host cannot be resolved, class initialization fails, so the class never
			// loads and no instance ever runs with a null host name.
			throw new ExceptionInInitializerError(e);
		}
	}
	/**
	 * REQUIRES_NEW suspends any caller transaction and runs the three inserts in a transaction of
	 * their own. A DataAccessBaseException rolls it back as an unchecked exception does, so a
	 * failed insert undoes those that already succeeded.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = DataAccessBaseException.class)
	public void insertCandidateAssessmentOutput(CandidateAssessmentOutput candidateAssessmentOutput)
			throws DataAccessBaseException {

		// The rollback rule applies only when the call comes through the Spring proxy, so a call
		// from inside this class would bypass the new transaction.
		CandidateRunResult candidateRunResult = candidateAssessmentOutput.getCandidateRunResult();
		List<CandidateRunDetail> candidateRunDetails = candidateAssessmentOutput.getCandidateRunDetails();
		List<CandidateRunSubscore> candidateRunSubscores = candidateAssessmentOutput.getCandidateRunSubscores();

		// The inserts run in a fixed order: the run result, then its details, then its subscores.
		getRdbDao().insertCandidateRunResultRecord(candidateRunResult);
		getRdbDao().insertCandidateRunDetailsRecord(candidateRunDetails);
		getRdbDao().insertCandidateRunSubscoresRecord(candidateRunSubscores);
	}

	@Override
	public List<SimulacrumJob> retrieveAllSimulcarumJobs()
			throws DataAccessBaseException {
		return getRdbDao().selectAllSimulcarumJobs();
	}

	@Override
	public SimulacrumJob retrieveSimulcarumJob(Long jobId)
			throws DataAccessBaseException {
		return getRdbDao().selectSimulcarumJob(jobId);
	}

	@Override
	public Long addSimulcarumJob()
			throws DataAccessBaseException {
		// Creates the record with status UNDEFINED and this host's name, and returns the key that
		// retrieveSimulcarumJob and deleteSimulcarumJob take.
		return getRdbDao().insertSimulcarumJobRecord(SimulacrumJobStatus.UNDEFINED, hostName);
	}

	@Override
	public void updateSimulcarumJob(SimulacrumJob simulacrumJob)
			throws DataAccessBaseException {
		getRdbDao().updateSimulcarumJobRecord(simulacrumJob);
	}

	@Override
	public void deleteSimulcarumJob(Long jobId)
			throws DataAccessBaseException {
		getRdbDao().deleteSimulcarumJobRecord(jobId);
	}
}
