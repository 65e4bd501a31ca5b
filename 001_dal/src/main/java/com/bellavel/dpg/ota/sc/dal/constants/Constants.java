/*
 * Collects the string codes, sentinel values and small enums used to configure scoring and
 * adaptive-test runs. These cover IRT model and parameter-column names, estimation and
 * standard-error methods, start-theta, next-item, stop and freeze rules, and algorithm types. Each
 * enum pairs a code from its name getter with a display string from toString. Each also has a
 * static getOrdinal that turns a constant name into its declaration position. Two flags read JVM
 * system properties once, when the class initialises.
 */
package com.bellavel.dpg.ota.sc.dal.constants;

import java.io.Serializable;

public class Constants implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**
     * EXPOSURE_N below has the same value as BOOLEAN_NO, so a stored "N" by itself does not say
     * which meaning was meant.
     */
    public static final String BOOLEAN_YES = "Y";
    public static final String BOOLEAN_NO = "N";
    public static final String EXPOSURE_N = "N";
    public static final String EXPOSURE_PHI = "PHI";
    
    public static final String IRTMODEL = "IRTMODEL";
    
    public static final String ONEPLMODEL = "1PL";
    public static final String RASCHMODEL = "RASCH";
    public static final String TWOPPCMODEL = "2PPC";
    public static final String THREEPLMODEL = "3PL";
    
    /**
     * These A, B and C parameter column names match what IRTPARM_PREFIX plus IRTPARM_PADDING
     * produce. For example, String.format("%02d", 1) gives "01", which yields "IRTPARM01".
     */
    public static final String APARM_COLUMN = "IRTPARM01";
    public static final String BPARM_COLUMN = "IRTPARM02";
    public static final String CPARM_COLUMN = "IRTPARM03";
    
    public static final String IRTPARM_PREFIX = "IRTPARM";
    /**
     * %02d sets a minimum width of two digits: 3 becomes "IRTPARM03", 12 becomes "IRTPARM12" and
     * 100 becomes "IRTPARM100".
     */
    public static final String IRTPARM_PADDING = "%02d"; 
    
    public  enum RetakeRule {
        EXCLUDE("EXCLUDE", "Exclude");
        private final String retakeName;
        private final String displayStr;
        
        private RetakeRule(String rName, String dStr) {
            // The code is upper-cased on construction, so getRetakeName returns upper case
            // whatever is passed, while the display string keeps its case.
            this.retakeName = rName.toUpperCase();
            this.displayStr = dStr;
        }
        
        public String getRetakeName()
        {
            return retakeName;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public static int getOrdinal( String retake )
        {
          // valueOf matches the constant name exactly and case-sensitively. "EXCLUDE" gives 0,
          // "Exclude" throws IllegalArgumentException and null throws NullPointerException.
          return valueOf(retake).ordinal();
        }
        
      
    }
   
    /**
     * Ordinals follow declaration order: getOrdinal("EAP") is 0, "MLE" is 1 and "TCC_INVERSE" is
     * 2. Reordering the constants changes these numbers.
     */
    public static enum Estimation {
            
            EAP("EAP", "EAP"),
            MLE("MLE", "MLE"),
            TCC_INVERSE("TCC_INVERSE", "TCC_INVERSE");
            
            private final String estimationMethodName;
            private final String displayStr;
            
            private Estimation(String rName, String dStr) {
                estimationMethodName = rName.toUpperCase();
                displayStr = dStr;
            }
            
            @Override
            public String toString() {
                return displayStr;
            }
            
            public String getEstimationName()
            {
                return estimationMethodName;
            }
            
            public static int getOrdinal( String method )
            {
              return valueOf(method).ordinal();
            }
        
    }   

    /**
     * Read once at class initialisation from -DOPL_DIR. The literal is used only when the property
     * is absent, and later changes to the property are not seen.
     */
    public  static final String OPL_DIR = System.getProperty("OPL_DIR", "c:/CATOPL");
    
    public static final String ITEM_SELECT_METHOD_TABE = "TABE";
    
    /**
     * Boolean.valueOf yields true only for "true" in any case. Values such as "yes" or "1" give
     * false, and the result is fixed at class initialisation.
     */
    public static final boolean DEBUG_ON = Boolean.valueOf(System.getProperty("DEBUG_ON", "false"));
    
    public static final boolean researchDebug = false;
    
    /**
     * The name getter and toString differ here: RAW_SCORE returns "RAW_SCORE" from getName but
     * "Raw Score Guessing" from toString.
     */
    public  enum NR_StartThetaMethod {
        EAP("EAP","Eap"),
        RAW_SCORE("RAW_SCORE", "Raw Score Guessing");

        private final String method;
        private final String displayStr;
        
        private NR_StartThetaMethod(String rName, String dStr) {
            this.method = rName.toUpperCase();
            this.displayStr = dStr;
        }
        
        public String getName()
        {
            return method;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public static int getOrdinal( String method )
        {
          return valueOf(method).ordinal();
        }
      
    }
    
    /**
     * A regular expression for String.split, where an unescaped dot would match any character.
     * With the escape, "A.B.C" splits into "A", "B" and "C".
     */
    public static final String SUBSCORE_CATEGORY_ID_SPLIT = "\\.";
    
  /**
   * getOrdinal("POST_SD") is 0 and getOrdinal("INFO_SQRT") is 1.
   */
  public  enum EstimationSE {
        POST_SD("POST_SD", "SD of posterior"),
        INFO_SQRT("INFO_SQRT","1/sqrt(informaiton) at estimate ability");

        private final String seName;
        private final String displayStr;
        
        private EstimationSE(String rName, String dStr) {
            this.seName = rName.toUpperCase();
            this.displayStr = dStr;
        }
        
        public String getName()
        {
            return seName;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public static int getOrdinal( String method )
        {
          return valueOf(method).ordinal();
        }
      
    }
    
    /**
     * These are sentinels for values that are not reported. The Double ones are distinct boxed
     * objects, so compare them with equals or doubleValue, because == on Double compares
     * references.
     */
    public static final int NOT_REPORTED_SCALE_SCORE = -9999;
    public static final Double NOT_REPORTED_DBL_VALUE = new Double(-1.0);
    public static final Double NOT_REPORTED_THETA = new Double(-99999.0);
    

    public static final String UNKNOWN = "Unknown";
    
    /***
     * Density for estimation
     *
     */
    public static enum Density {
        UNIFORM("UNIFORM", "Uniform"),
        NORMAL("NORMAL", "Normal");
        
        private final String densityName;
        private final String displayStr;
        
        private Density(String dName, String dStr) {
            densityName = dName.toUpperCase();
            displayStr = dStr;
        }
        
        public String getName()
        {
            return densityName;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public static int getOrdinal(String d)
        {
            return valueOf(d).ordinal();
        }
    }
    
    /***
     * algorithm of selecting next item
     *
     */
    public static enum NextItemRule {
        /**
         * With a single constant, getOrdinal returns 0 for "MFI" and throws for any other name.
         */
        MFI("MFI", "Item with maximum information");
        
        private final String ruleName;
        private final String displayStr;
        
        private NextItemRule(String rName, String dStr) {
            ruleName = rName.toUpperCase();
            displayStr = dStr;
        }
        
        public String getName()
        {
            return ruleName;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public static int getOrdinal( String rule )
        {
          return valueOf(rule).ordinal();
        }
    }
    
     
    /**
     * Rule to choose theta to start converging
     *  
     */
    public static enum StartThetaRule {
        /**
         * With a single constant, getOrdinal("PRE_MEAN") is 0, and any other name throws.
         */
        PRE_MEAN("PRE_MEAN", "Student previous score/population mean");
        
        private final String ruleName;
        private final String displayStr;
        
        private StartThetaRule(String rName, String dStr) {
            ruleName = rName.toUpperCase();
            displayStr = dStr;
        }
        
        public String getName()
        {
            return ruleName;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public static int getOrdinal( String rule )
        {
            return valueOf(rule).ordinal();
        }
    }
    
    /**
     * Rule for stopping test section
     * 
     *
     */
    public static enum TestStopCriteria {
        /**
         * Code and display string are the same text here, so toString and getTestStopCriteriaName
         * return the same value.
         */
        FIXED_LENGTH ("FIXED_LENGTH", "FIXED_LENGTH");
        private final String testStopCriteriaName;
        private final String displayStr;

        private TestStopCriteria(String rName, String dStr) {
            testStopCriteriaName = rName.toUpperCase();
            displayStr = dStr;
        }

        @Override
        public String toString() {
            return displayStr;
        }

        public String getTestStopCriteriaName()
        {
            return testStopCriteriaName;
        }

        public static int getOrdinal( String name )
        {
            return valueOf(name).ordinal();
        }
    }
    
    /**
     *  Adaptive test algorithms
     *    
     **/
    public static enum AdaptiveAlgorithm {
        /**
         * getOrdinal("CAT") is 0, "LOFT" is 1 and "MSOFT" is 2.
         */
        CAT("CAT", "CAT"),
        LOFT("LOFT", "LOFT"),
        MSOFT("MSOFT", "MSOFT");
        
        private final String algorithmName;
        private final String displayStr;
        
        private AdaptiveAlgorithm(String rName, String dStr) {
            algorithmName = rName.toUpperCase();
            displayStr = dStr;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public String getAdaptiveAlgorithmName()
        {
            return algorithmName;
        }
        
        public static int getOrdinal( String method )
        {
            return valueOf(method).ordinal();
        }
        
    }
    
    /**
     *  Algorithm cat freeze logic
    **/
    public static enum AlgorithmCatFreezeLogic {
        /**
         * getOrdinal("AND") is 0 and getOrdinal("OR") is 1, and both getters return the same text.
         */
        AND("AND", "AND"),
        OR("OR", "OR");
        
        private final String catFreezeLogicName;
        private final String displayStr;
        
        private AlgorithmCatFreezeLogic(String rName, String dStr) {
            catFreezeLogicName = rName.toUpperCase();
            displayStr = dStr;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public String getAlgorithmCatFreezeLogic()
        {
            return catFreezeLogicName;
        }
        
        public static int getOrdinal( String method )
        {
            return valueOf(method).ordinal();
        }
    }
    
    public static final String SOLVER_ENGINE = "2.0";
    
    /**
     *  Supported models
    **/
    public static enum IRTModelType {
        IRT_1PL("IRT_1PL", "IRT_1PL"),
        IRT_2PL("IRT_2PL", "IRT_2PL"),
        IRT_3PL("IRT_3PL", "IRT_3PL"),
        IRT_2PPC("IRT_2PPC", "IRT_2PPC"),
        IRT_GPC("IRT_GPC", "IRT_GPC");
        
        private final String modelName;
        private final String displayStr;
        
        private IRTModelType(String mName, String dStr) {
            // This is the only enum here that does not upper-case its code, so getIRTModelType
            // returns the code exactly as passed.
            modelName = mName;
            displayStr = dStr;
        }
        
        @Override
        public String toString() {
            return displayStr;
        }
        
        public String getIRTModelType()
        {
            return modelName;
        }
        
        public static int getOrdinal( String irtModelName )
        {
          // getOrdinal("IRT_1PL") is 0 and "IRT_GPC" is 4, in declaration order.
          return valueOf(irtModelName).ordinal();
        }
        
    }
    
    /**
     * The sentinel -1 marks a raw score that was not scored. Unlike the constants above it is a
     * non-final static, so it can be reassigned at run time.
     */
    public static Integer RAWSCORE_NOT_SCORED = -1;
   
    
}
