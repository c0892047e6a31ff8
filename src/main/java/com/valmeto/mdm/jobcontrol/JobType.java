/*
 * Defines short string codes that identify job types. It classifies a code by membership in fixed
 * arrays: whether the job may run under ZDT, whether it is an API or a batch operation, and
 * whether it takes an exclusive lock. Each check is a linear scan using equals, so a null or
 * unknown code gets the negative answer ('B' or false). BE_JOBS exposes four codes as an immutable
 * set.
 */
package com.valmeto.mdm.jobcontrol;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Holds only static members and is never instantiated here.
 */
public abstract class JobType {
    public static final String CUSTOM_JOB = "A";
    public static final String MATCH_AND_MERGE = "B";
    public static final String STAGE = "C";
    public static final String MATCH_FOR_DUPLICATES = "D";
    public static final String EXTERNAL_MATCH = "E";
    public static final String RESERVED_FOR_FUNCTION = "F";
    public static final String AUTOMERGE = "G";
    public static final String REVALIDATE = "H";
    public static final String KEY_MATCH = "K";
    public static final String LOAD = "L";
    public static final String MATCH = "M";
    public static final String MATCH_TOKENIZATION = "N";
    public static final String MULTI_MERGE = "P";
    public static final String PROMOTE_XREF = "PR";
    public static final String RESET_MATCH = "R";
    public static final String SYNCHRONIZE = "S";
    public static final String RESERVED_FOR_TRIGGER = "T";
    public static final String ACCEPT_NON_MATCH_AS_UNIQUE = "U";
    public static final String CREATE_BVT_SNAPSHOT = "V";
    public static final String MANUAL_UNMERGE = "X";
    public static final String MANUAL_MERGE = "Y";
    public static final String MATCH_ANALYZE = "Z";
    public static final String HM_VALIDATE = "VA";
    public static final String FK_VALIDATE = "FK";
    public static final String BVT_RECALCULATE = "BV";
    public static final String ZDT_BACKFILL = "ZB";
    public static final String BATCH_UNMERGE = "BU";
    public static final String BATCH_DELETE = "BD";
    public static final String INITIAL_SMART_SEARCH_REINDEX = "SR";
    public static final String CLEAN_STRP = "CS";
    public static final String EXTRACT_BVT_VERSIONS = "EB";
    public static final String R2H = "RH";
    public static final String LOAD_ENTITY = "LE";
    public static final String MATCH_ENTITY = "ME";
    public static final String FIND_REPLACE = "FR";
    public static final String REPORT_METRIC_COLLECTION = "RP";

    /**
     * Codes for which isZdtAllowedJob returns true.
     */
    private static final String[] ZDT_ALLOWED_JOBS = {
            JobType.ZDT_BACKFILL,
            JobType.MANUAL_MERGE,
            JobType.MANUAL_UNMERGE,
            JobType.MULTI_MERGE
    };

    /**
     * Codes that getJobOperationType reports as API operations.
     */
    private static final String[] API_LIST ={
        JobType.MANUAL_MERGE,
        JobType.MANUAL_UNMERGE,
        JobType.MULTI_MERGE
    };
    
    /**
     * Codes for which getJobLockType returns true.
     */
    private static final String[] EXCLUSIVE_LOCK_JOBS ={
        JobType.SYNCHRONIZE,
        JobType.REVALIDATE
    };

    
    /**
     * ImmutableSet makes any attempt by callers to modify this public constant throw.
     */
    public static final Set<String> BE_JOBS = ImmutableSet
            .of(JobType.R2H, 
                JobType.LOAD_ENTITY, 
                JobType.MATCH_ENTITY,
                JobType.FIND_REPLACE);
    
    /**
     * Matching is exact, so "Y" returns true, while "PR" returns false even though it starts with
     * "P".
     */
    public static boolean isZdtAllowedJob(String objectFunctionTypeCode) {
        boolean result = false; 
        // Calling equals on the array entry keeps a null argument from throwing; null simply
        // returns false.
        for(String job : ZDT_ALLOWED_JOBS) {
            if(job.equals(objectFunctionTypeCode)){
                result = true;
                break;
            }
        }
        return result;
    }
    
    // 'A' for API jobs, 'B' for batch jobs
    public static char getJobOperationType(String jobType){
    	// Any code not in API_LIST, including null, is reported as a batch operation.
    	char result = 'B';
    	for(String job : API_LIST) {
            if(job.equals(jobType)){
                result = 'A';
                break;
            }
        }
    	return result;
    }
    
    /**
     * Returns true for exclusive-lock jobs, so "S" and "H" give true and "L" gives false.
     */
    public static boolean getJobLockType(String jobType){
        boolean result = false;
        for(String job : EXCLUSIVE_LOCK_JOBS) {
            if(job.equals(jobType)){
                result = true;
                break;
            }
        }
        return result;        
    }   
}
