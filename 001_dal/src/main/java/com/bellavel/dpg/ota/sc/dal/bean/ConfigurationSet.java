package com.bellavel.dpg.ota.sc.dal.bean;

import com.bellavel.dpg.ota.sc.dal.bean.config.ConfigurationData;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all fields; arrays are compared
 * by content and returned uncopied. The four volatile probability matrix fields are each published
 * on their own, so a reader may pair a matrix with another update's URL, size or timestamp.
 */
@Data
public class ConfigurationSet {
	/**
	 * Configuration Identifier
	 */
	private String configurationId;
	/**
	 * The root folder path for the configuration files
	 */
	private String configurationBasePath;
	/**
	 * configuration data
	 */
	private ConfigurationData primaryConfiguration;
	/**
	 * Primary configuration URL path
	 */
	private String primaryConfigurationFileUrl;
	/**
	 * Primary configuration size
	 */
	private String primaryConfigurationFileSize;
	/**
	 * Primary configuration last modified
	 */
	private String primaryConfigurationFileLastModified;
	/**
	 * Probability Matrix data
	 */
	private volatile ProbabilityMatrix probabilityMatrix;
	/**
	 * Probability Matrix Folder Location
	 */
	private String probabilityMatrixFolder;
	/**
	 * Probability Matrix URL path
	 */
	private volatile String probabilityMatrixFileUrl;
	/**
	 * Probability Matrix size
	 */
	private volatile String probabilityMatrixFileSize;
	/**
	 * Probability Matrix last modified file time
	 */
	private volatile String probabilityMatrixFileLastModified;
	/**
	 * XPress Model file in byte[]
	 */
	private byte[] xpressModelFile;
	/**
	 * XPress model file URL path
	 */
	private String xpressModelFileUrl;
	/**
	 * XPress model size
	 */
	private String xpressModelFileSize;
	/**
	 * XPress model last modified file time
	 */
	private String xpressModelFileLastModified;
	/**
	 * XPress Constraint file in byte[]
	 */
	private byte[] xpressConstraintFile;
	/**
	 * XPress Constraint URL path
	 */
	private String xpressConstraintFileUrl;
	/**
	 * XPress Constraint size
	 */
	private String xpressConstraintFileSize;
	/**
	 * XPress Constraint last modified file time
	 */
	private String xpressConstraintFileLastModified;
}
