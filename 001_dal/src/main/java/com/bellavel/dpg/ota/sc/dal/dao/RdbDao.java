/*
 * Declares the relational-store contract: inserting candidate run results, details and subscores,
 * and creating, updating, deleting and listing SimulacrumJob records. Job creation takes a status
 * and a details string and returns a Long, the same type that select and delete take as the job
 * id.
 */
package com.bellavel.dpg.ota.sc.dal.dao;

import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunDetail;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunResult;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunSubscore;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.SimulacrumJob;
import com.bellavel.dpg.ota.sc.dal.constants.SimulacrumJobStatus;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.util.List;

public interface RdbDao {

    /**
     * Unlike every other operation here, this insert declares no checked exception.
     */
    public void insertCandidateRunResultRecord(final CandidateRunResult candidateRunResult);

    /**
     * Takes a whole list of detail records in one call.
     */
    public void insertCandidateRunDetailsRecord(final List<CandidateRunDetail> list) throws DataAccessBaseException;

    public void insertCandidateRunSubscoresRecord(final List<CandidateRunSubscore> list)
                    throws DataAccessBaseException;

    public Long insertSimulcarumJobRecord(final SimulacrumJobStatus status, final String details)
                    throws DataAccessBaseException;

    /**
     * Takes the full job bean, unlike the insert, which takes only a status and details.
     */
    public void updateSimulcarumJobRecord(final SimulacrumJob simulacrumJob) throws DataAccessBaseException;

    public void deleteSimulcarumJobRecord(final Long jobId) throws DataAccessBaseException;

    public List<SimulacrumJob> selectAllSimulcarumJobs() throws DataAccessBaseException;

    public SimulacrumJob selectSimulcarumJob(final Long jobId) throws DataAccessBaseException;

}
