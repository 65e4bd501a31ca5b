/*
 * Holds a versioned probability matrix as two Guava tables, each mapping an integer row key and
 * string column key to a double, with Gson JSON names set by annotation.
 */
package com.bellavel.dpg.ota.sc.dal.bean;

import com.google.common.collect.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

import org.joda.time.DateTime;

@Data
public class ProbabilityMatrix implements Serializable {
	private static final long serialVersionUID = 1;
	@SerializedName("version")
	private DateTime version;
	@SerializedName("probability-matrix-items")
	private Table<Integer, String, Double> itemsTable;
	@SerializedName("probability-matrix-stimulus")
	private Table<Integer, String, Double> stimulusTable;
}
