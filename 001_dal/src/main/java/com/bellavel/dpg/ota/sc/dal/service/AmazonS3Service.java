/*
 * Contract for S3 storage of configuration sets, probability matrices and aggregated exposure
 * matrices. Each matrix kind has a read and a write method that take the same caller-given object
 * key. Configuration sets come back as a concurrent map keyed by String, and any S3 failure
 * reaches the caller as DataAccessBaseException.
 */
package com.bellavel.dpg.ota.sc.dal.service;

import com.bellavel.dpg.ota.sc.dal.bean.AggregatedExposureMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.ConfigurationSet;
import com.bellavel.dpg.ota.sc.dal.bean.ProbabilityMatrix;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.util.concurrent.ConcurrentMap;

public interface AmazonS3Service {
	ConcurrentMap<String, ConfigurationSet> getConfigurationSets();

    ProbabilityMatrix readProbabilityMatrixFile(String pmatrixS3Key)
    		throws DataAccessBaseException;
    void writeProbabilityMatrixFile(String pmatrixS3Key, ProbabilityMatrix pmatrix)
    		throws DataAccessBaseException;

    AggregatedExposureMatrix readAggregatedExposureMatrixFile(String aggregatedExposureMatrixS3Key)
    		throws DataAccessBaseException;
    void writeAggregatedExposureMatrixFile(String aggregatedExposureMatrixS3Key, AggregatedExposureMatrix aggregatedExposureMatrix)
    		throws DataAccessBaseException;

    /**
     * Takes only a key, with no matrix, so it acts on whatever the implementation caches rather
     * than on S3 itself.
     */
    void evictCache(String key);

    void purgeMatrixFiles(String probabilityMatrixFileName, int maxKeepCount)
    		throws DataAccessBaseException;

    /**
     * Unlike the matrix methods, the caller names the bucket, folder, key and extension separately
     * and gets the file content back as a String.
     */
    String getSimulationFileAsString(String s3Bucket, String s3Folder, String s3Key, String extension) throws DataAccessBaseException;
}
