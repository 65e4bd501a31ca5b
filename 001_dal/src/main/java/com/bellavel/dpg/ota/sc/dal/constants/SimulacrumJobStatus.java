/*
 * Lists the lifecycle states of a simulation job, each with a numeric state code and a readable
 * description, and maps stored codes back to states. A static block fills the lookup map once from
 * values(), and forValue reads it.
 */
package com.bellavel.dpg.ota.sc.dal.constants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**Defines various simulation job status. 
 **/
public enum SimulacrumJobStatus  implements Serializable {

    UNDEFINED(1, "Job creation in progress ...")
    , QUEUED(2, "Job defined & queued for processing.")
    , PROCESSING_CANDIDATES(3, "Job running (quening candidates on to sqs) ...")
    , TESTING_IN_PROGRESS(4, "Job running (simulcated candidates testing) ...")
    , COMPLETED(5, "Job completed and reports are ready.")
    , ERROR(-1, "Job incompleted due to error.");

    @Getter private Integer stateCode;
    @Getter private String stateDesc;

    SimulacrumJobStatus(final Integer stateCode, final String stateDesc) {
        this.stateCode = stateCode;
        this.stateDesc = stateDesc;
    }


    private static final Map<Integer, SimulacrumJobStatus> jobStatusByStateCode = new HashMap<>();
    static {
        for (SimulacrumJobStatus jobStatus : SimulacrumJobStatus.values()) {
            jobStatusByStateCode.put(jobStatus.getStateCode(), jobStatus);
        }
    }

    /**
     * Returns null for a code with no state, such as 0 or 6, and for a null code. ERROR is -1, not
     * the number after COMPLETED's 5.
     */
    public static SimulacrumJobStatus forValue(final Integer stateCode) {
        return jobStatusByStateCode.get(stateCode);
    }
}
