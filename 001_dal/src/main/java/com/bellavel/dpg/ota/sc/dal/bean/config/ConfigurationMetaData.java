package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 
 * Configuration meta data holds the meta data relating to configuration of a
 * test.
 * 
 * <pre>
 * - configurationId--- id of the test configuration
 * - testName ---commonly used name of the test corresponding to the configuration 
 * - subject---subject name of the test
 * - formName---form of the test
 * - grade---grade for which this test is configured
 * - deliveryPlatform ---delivery platform for the test
 * </pre>
 */
@NoArgsConstructor
@ToString
@Data
public class ConfigurationMetaData implements Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable by Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so a JSON document without "configuration-id" leaves this at 0 rather than
	 * null.
	 */
	@SerializedName("configuration-id")
	private long configurationId;

	@SerializedName("test-name")
	private String testName;

	@SerializedName("subject")
	private String subject;

	@SerializedName("form-name")
	private String formName;

	@SerializedName("grade")
	private String grade;

	@SerializedName("delivery-platform")
	private String deliveryPlatform;

}
