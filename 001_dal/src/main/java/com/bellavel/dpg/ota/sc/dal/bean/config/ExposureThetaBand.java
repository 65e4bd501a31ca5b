package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * ExposureThetaBand entity.  
 */
@ToString
@NoArgsConstructor
@Data
public class ExposureThetaBand implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("theta-list")
	private ExposureTheta[] thetaList;
	
	@SerializedName("theta-band-number")
	private int thetaBandNumber = 0;
	
	/**
	 * The stored count is derived from the array length here. It is 0 for a null array.
	 */
	public ExposureThetaBand(ExposureTheta[] thetas) {
		this.thetaList = thetas;
		if(thetas != null){
			this.thetaBandNumber = thetas.length;
		} else{
			this.thetaBandNumber = 0;
		}
	}
	
	/**
	 * Get the number of theta bands
	 */
	public int getThetaBandNumber(){
		// Always recomputed from thetaList, so a deserialized "theta-band-number" that disagrees
		// is ignored.
		if(this.thetaList != null){
			return this.thetaList.length;
		}
		
		return 0;
	}

	/**
	 * Get and return the 1-based theta level for the given theta, or -1 if no band contains it
	 */
	public int getThetaLevel(double theTheta){
		
		// Binary search assumes thetaList is non-null, sorted ascending and non-overlapping, with
		// inclusive bounds.
		int lo = 0;
	    int hi = this.thetaList.length - 1;

	    while (lo <= hi) {
	        // theTheta lies in thetaList[lo..hi] or in no band.
	        int mid = lo + (hi - lo) / 2;
	        if      (theTheta < this.thetaList[mid].getRangeMinTheta()) hi = mid - 1;
	        else if (theTheta > this.thetaList[mid].getRangeMaxTheta()) lo = mid + 1;
	        else return mid+1;
	    }
	    
	    return -1;
	}
	
	/**
	 * Get and return the theta band containing the given theta, or null if none does
	 */
	public ExposureTheta getExposureTheta(double theTheta){
		
		// Scans in list order and returns the first match. A theta equal to a band's minimum does
		// not belong to that band here.
		for(ExposureTheta eTheta : this.thetaList){
			if(theTheta > eTheta.getRangeMinTheta() && theTheta <= eTheta.getRangeMaxTheta()){
				return eTheta;
			}
		}
	    
	    return null;
	}
}
