/*
 * Top-level configuration bean that Gson fills from hyphenated JSON keys. It nests the item pool,
 * exposure, estimation, scoring, adaptive algorithm and test stop settings as separate beans.
 * Lombok's @Data supplies the accessors, equals and hashCode. The hand-written toString below
 * replaces the generated one.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;

import java.io.Serializable;

import lombok.Data;

import org.joda.time.DateTime;

/**
 * Configuration Data
 */
@Data
public class ConfigurationData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a missing key leaves 0 rather than null; the same holds for
     * ataAssemblyId.
     */
    @SerializedName("configuration-id")
    private long configurationId;

    @SerializedName("meta-data")
    private ConfigurationMetaData metaData;

    @SerializedName("ata-assembly-id")
    private long ataAssemblyId;

    @SerializedName("validation-date")
    private DateTime validationDate;

    /**
     * Both version strings default to "1.0" when their keys are absent from the JSON.
     */
    @SerializedName("version")
    private String version = "1.0";

    @SerializedName("json-version")
    private String jsonVersion = "1.0";

    @SerializedName("exposure-configuration")
    private ExposureConfiguration exposureConfiguration;

    @SerializedName("item-pool")
    private ItemPool itemPool;

    @SerializedName("eap-estimation")
    private EapEstimation eapEstimation;

    @SerializedName("mle-estimation")
    private MleEstimation mleEstimation;

    @SerializedName("tcc-inverse-estimation")
    private TccInverseEstimation tccInverseEstimation;

    /**
     * Gson's enum handling leaves this null when the key is absent or its value matches no
     * constant.
     */
    @SerializedName("interim-estimation")
    private Constants.Estimation interimEstimation;

    @SerializedName("score-configuration")
    private ScoreConfiguration scoreConfiguration;

    @SerializedName("adaptive-algorithm-configuration")
    private AdaptiveAlgorithmConfiguration adaptiveAlgorithmConfiguration;

    @SerializedName("test-stop-parameters")
    private TestStopParameters testStopParameters;

    /**
     * Prints only a subset of the fields, one per line: the ID, item pool, metadata, exposure,
     * score settings and interim estimation. The estimation beans, adaptive algorithm and stop
     * settings, validation date, assembly ID and versions are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ConfigurationData [configurationId=");
        builder.append(configurationId);
        builder.append(",\n itemPool=");
        builder.append(itemPool);
        builder.append(",\n metadata=");
        builder.append(metaData);
        builder.append(",\n exposureConfiguration=");
        builder.append(exposureConfiguration);
        builder.append(",\n itemPool=");
        builder.append(itemPool);
        builder.append(",\n scoreConfiguration=");
        builder.append(scoreConfiguration);
        builder.append(",\n item estimationMethod=");
        builder.append(interimEstimation);
        builder.append("]");


        return builder.toString();
    }


}
