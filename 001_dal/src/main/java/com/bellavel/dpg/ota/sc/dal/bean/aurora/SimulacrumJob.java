/*
 * Holds one simulation job as a Lombok data bean that is filled from database rows and exchanged
 * as JSON under hyphenated names. Status and description are tied: both status setters pass
 * through setJobStatus, which derives the description. The column-named setters let row mapping
 * fill fields whose columns are spelled differently.
 */
package com.bellavel.dpg.ota.sc.dal.bean.aurora;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellavel.dpg.ota.sc.dal.constants.SimulacrumJobStatus;

import java.util.Date;

import lombok.Data;

@Data
public class SimulacrumJob {

    @JsonProperty("job-id")
    private Long jobId;

    @JsonProperty("engine-rest-url")
    private String engineRestUrl;

    @JsonProperty("config-id")
    private String configId;

    @JsonProperty("simulacrum-candidates-s3file")
    private String simulacrumCandidatesS3File;

    @JsonProperty("total-candidates")
    private Integer totalCandidates;

    @JsonProperty("random-number-s3file")
    private String randomNumberS3File;

    @JsonProperty("item-usage-s3file")
    private String itemUsageS3File;

    @JsonProperty("reset-probability-matrix")
    private Boolean resetProbabilityMatrix;

    @JsonProperty("debug-trace-enabled")
    private Boolean debugTraceEnabled;

    @JsonProperty("think-time-enabled")
    private Boolean thinkTimeEnabled;

    @JsonProperty("completed-candidates")
    private Integer completedCandidates;

    @JsonProperty("job-status")
    private SimulacrumJobStatus jobStatus;

    @JsonProperty("job-status-description")
    private String jobStatusDescription;

    @JsonProperty("simulacrum-host")
    private String simulacrumHost;

    @JsonProperty("creation-date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MMM-yyyy HH:mm:ss.SSS zzz", timezone="PST")
    private Date creationDate;

    @JsonProperty("last-update-date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MMM-yyyy HH:mm:ss.SSS zzz", timezone="PST")
    private Date lastUpdateDate;

    /**
     * Replaces the generated setter so the description comes from the enum; a null status clears
     * it too. Setting jobStatusDescription afterwards can still make the two disagree.
     */
    public void setJobStatus(SimulacrumJobStatus jobStatus) {
        this.jobStatus = jobStatus;
        this.jobStatusDescription = jobStatus != null ? jobStatus.getStateDesc() : null;
    }

    /**
     * Converts a numeric status code to the enum with forValue and passes it to setJobStatus, so
     * the description is filled as well.
     */
    public void setJobStatusCode(Integer jobStatusCode) {
        this.setJobStatus(SimulacrumJobStatus.forValue(jobStatusCode));
    }

    /**
     * Setters named after the columns simulcarum_candidates_s3file, random_number_s3file,
     * item_usage_s3file and thinktime_enabled, so that BeanPropertyRowMapper fills these fields.
     * Lombok writes no setter whose name differs from one of these only in case, so those are
     * written out too.
     */
    public void setSimulcarumCandidatesS3file(String simulacrumCandidatesS3File) {
        this.simulacrumCandidatesS3File = simulacrumCandidatesS3File;
    }

    public void setRandomNumberS3file(String randomNumberS3File) {
        this.randomNumberS3File = randomNumberS3File;
    }

    /**
     * Both spellings write the same field, so when both are called the last call wins.
     */
    public void setRandomNumberS3File(String randomNumberS3File) {
        this.randomNumberS3File = randomNumberS3File;
    }

    public void setItemUsageS3file(String itemUsageS3File) {
        this.itemUsageS3File = itemUsageS3File;
    }

    public void setItemUsageS3File(String itemUsageS3File) {
        this.itemUsageS3File = itemUsageS3File;
    }

    public void setThinktimeEnabled(Boolean thinkTimeEnabled) {
        this.thinkTimeEnabled = thinkTimeEnabled;
    }

    public void setThinkTimeEnabled(Boolean thinkTimeEnabled) {
        this.thinkTimeEnabled = thinkTimeEnabled;
    }
}
