/*
 * Checked exception that the data-access services declare on their methods, with the usual message
 * and cause constructors.
 */
package com.bellavel.dpg.ota.sc.dal.exception;

public class DataAccessBaseException 
	extends Exception{
    private static final long serialVersionUID = 1L;

    public DataAccessBaseException() {  }

    public DataAccessBaseException(String message) {
    	super(message);
    }

    public DataAccessBaseException(Throwable cause) {
    	super(cause);
    }

    public DataAccessBaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
