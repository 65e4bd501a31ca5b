package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;
import lombok.Data;

import java.io.Serializable;

@Data
public class TestStopParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/* Type of the test stop criteria */
	@SerializedName("test-stop-criteria")
	private Constants.TestStopCriteria testStopCriteria = Constants.TestStopCriteria.FIXED_LENGTH;
	
	/* Test length for the fixed-length stop criteria */
	@SerializedName("test-stop-fixed-length")
	private Integer testStopFixedLength;

}
