package com.quanotro.mrm.match;

import com.quanotro.common.SipException;
import com.quanotro.common.encryption.DataEncryptor;
import com.quanotro.common.encryption.EncryptionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ssa.ssaname3.N3Constants;
import ssa.ssaname3.N3Dll;
import ssa.ssaname3.N3Interface;
import ssa.ssautil.SSAException;

/**
 * All calls to ssan3_get_keys or ssan3_get_ranges or ssan3_match are initiated from this class. Responsibilities of this class include: 
 * 1) Verifying that the N3dll is loaded, 2) opening an SSA session, 3) Storing a reference to the session ID of the session opened,
 * 4) checking the return values of each SSA function, logging any errors along with the full data record and any other issues.
 * 
 * Customization via:
 * 		-- Changing the key field requires the following two controls:
 *				FIELD= key_field SEARCH_LEVEL= level
 *				FIELD= key_field KEY_LEVEL= key_level
 */

public class SsaBase implements N3Constants {

	/*
	 * number of items fetched by ssan3_info for the LWM statistics
	 */
	private static final int SSA_INFO_ARRAY_SZ	= 99;
	
	public static final String	UTF_16LE_ENCODING	= "UTF-16LE";
	
	// only one of these for each JVM
	private static N3Interface SSANAME = null; // base call for all calls to SSA
	private static boolean loaded = false; 	// true once the N3Dll has been loaded
	
	private int [] sessionId;			// SSA session id
	private String system;				// SSA system name
	private String population;			// SSA population name 
	
	private String key_controls;			// SSA controls
	private String range_controls;		// SSA controls
	
	private String [] rspCode;			// SSA return code from the function
	private String [] ssaMsg;			// SSA message text from the function
	
	private String [] matchScore;	// SSA max match score for the current iteration
	private String [] matchDecision;	// SSA max match decision
	
	private String privKeyLevel;
	private boolean preferredOnlyKey = false;
	private String privKeyField;
	private String privSearchLevel;
	
	private String scacheValue = "SCACHE=N";	

	private String encodingType = "TEXT";
	
	/**
	 * This is the Log4J Logger configured on the name of this class.
	 */
	protected static final Logger log = Logger.getLogger(SsaBase.class);

	private static final Object OPEN_LOCK = new Object();
	
	private boolean isLwmEnabled;
	private String lwmParameter;
	
	private boolean isStatsEnabled;
	int lwm_count = 0;
	int lwm_accepted = 0;
	int lwm_rejected = 0;
	int lwm_undecided = 0;

	private static final DataEncryptor dataEncryptor = EncryptionManager.getInstance().getDataEncryptor();
	private static final DecimalFormat myFormatter = new DecimalFormat("000");
	private static final String matchOptionsBegin = " MATCH_OPTIONS=(";
	private static final String matchOptionsEnd = ")";

    /**
     * Construct a new SsaBase instance with the given key field and key level and search level.
     * @param keyField
     * @param keyLevel
     * @param searchLevel
     * @param pop
     * @throws SipException
     */
	public SsaBase(String keyField, String keyLevel, String searchLevel, String pop) throws SipException {
		// setInternalValues must run first: it allocates the result arrays and sets the defaults
		// that the setters combine with. The population has to be set before loadAndOpenNM3, which
		// opens the session with it.
		setInternalValues();		
		setKeyField (keyField);
		setKeyLevel (keyLevel);
		setSearchLevel (searchLevel);		
		setPopulation (pop);
		if (MatchProperties.isUTF16a()) {
			setUTF16EcodingType();
		}
		loadAndOpenNM3();
	}
	
    /**
     * Construct a new SsaBase instance WITHOUT a key field and key level and search level
     * @param pop
     * @throws SipException
     */
    public SsaBase(String pop) throws SipException {
        setInternalValues();        
        setPopulation (pop);
        if (MatchProperties.isUTF16a()) {
            setUTF16EcodingType();
        }
        loadAndOpenNM3();
    }
    
    @Override
    public String toString() {
        // sessionId is always allocated by the constructors, so index 0 exists here.
        return "SSAOBJ session id " + sessionId[0] + " Population is " + population;
    }

	private void setInternalValues() {
		isLwmEnabled   = MatchProperties.isLwmEnabled();
		isStatsEnabled = MatchProperties.isStatisticsEnabled();
		lwmParameter   = MatchProperties.getLwmParameter();

		sessionId = new int [1];				// SSA session id
		sessionId[0] = -1;	// the current sessionId is argued for close
		// allocate rspCode and ssaMsg objects
		rspCode = new String[1];
		ssaMsg = new String[1];	

		matchScore = new String[1];	
		matchDecision = new String[1];	

		// default system name
		system = "match";

		// default key field (may be overridden by the parameter file)
		privKeyField = "cause_error";
		
		// default key level and search level (may be overridden by the parameter file)
		privKeyLevel = "cause_another";	
		// These placeholders stay in the controls until the setters replace them. The
		// population-only constructor never does.
		privSearchLevel = "and_another_crash";	

		// set runtime system things
		if (MatchProperties.isScache())
			scacheValue = "SCACHE=Y ";
		
		// build missing parts of controls
		key_controls = "FIELD=" + privKeyField + " KEY_LEVEL=" + privKeyLevel + " ";
		range_controls = "FIELD=" + privKeyField + " SEARCH_LEVEL=" + privSearchLevel + " ";		
	}

	public void setUTF16EcodingType(){
		encodingType = UTF_16LE_ENCODING;
	}
	
    public void setKeyField(String keyField) {
    	privKeyField = keyField;
    	// Both control strings are rebuilt from the current field and levels. For example, field
    	// "Person_Name" with key level "Standard" gives "FIELD=Person_Name KEY_LEVEL=Standard ".
    	// The trailing space separates it from the layout appended later.
    	key_controls = "FIELD=" + privKeyField + " KEY_LEVEL=" + privKeyLevel + " ";
    	range_controls = "FIELD=" + privKeyField + " SEARCH_LEVEL=" + privSearchLevel + " ";
    }

    public String getKeyField() {
    	return privKeyField;
	}

	public void setKeyLevel(String keyLevel) {
		// "PREFERRED" is sent to SSA as "STANDARD", and the flag sends get_keys down the
		// one-key-per-layout path. Nothing here clears the flag once it is set. A null keyLevel
		// throws.
		if (keyLevel.equals("PREFERRED")) {
			keyLevel = "STANDARD";
	    	preferredOnlyKey = true;
		}
		// build missing parts of controls
		privKeyLevel = keyLevel;
		key_controls = "FIELD=" + privKeyField + " KEY_LEVEL=" + privKeyLevel + " ";
	}

	public String getKeyLevel() {
		// check for the PREFERRED only key level
		if (preferredOnlyKey == true) {
			// This reports "PREFERRED" back even though the controls hold "STANDARD".
			return "PREFERRED";
		}
		return privKeyLevel;
	}

	public void setSearchLevel(String searchLevel) {
		// build missing parts of controls
		privSearchLevel = searchLevel;
		range_controls = "FIELD=" + privKeyField + " SEARCH_LEVEL=" + privSearchLevel + " ";
	}

	public String getSearchLevel() {
		return privSearchLevel;
	}
	
	public void setPopulation(String pop) {
		population = pop;
		// map us to usa
		if (population.equals("us")) {
			population = "usa";
		}
	}
	
	public String getPopulation() {
		if (population.equals("usa")) {
			return "us";
		}
		return population;
	}

	public int getMaxKeys() { 
    	return 1024;	
    }

	public int getSsaSessionId() {
		if (sessionId != null) {
			return sessionId[0];
		}
		return -1;
	}
	
	/**
	 * Called by any constructor to load the N3Dll and open an SSA session.	
	 */
	private void loadAndOpenNM3() throws SipException {
		// There is one N3Dll per JVM. The second check inside the lock stops two constructors from
		// both creating it. loaded is set only after success, so a failed creation is retried by
		// the next constructor.
		if(loaded == false) {
			synchronized (OPEN_LOCK){
				if(loaded == false) {
						try {
							SSANAME = new N3Dll();
							log.debug("New connection to SSA dll");
						} catch (SSAException e) {
							log.error("Failed to create new N3dll", e);
		                    throw new SipException("SIP-16176", e.getMessage(), null, e);
						}
						loaded = true;
				}
			}
		}

		// open a session
		synchronized (OPEN_LOCK) {
			openSession();
			log.debug("Session Opened: SessionId " + sessionId[0]);
			// See if open was successful
			if (Integer.parseInt(rspCode[0]) != 0) {
                String[] err = { "open", rspCode[0], ssaMsg[0] };
                throw new SipException("SIP-16019", err, null, null);
			}
		}
	}

	/**
	 * Called by loadAndOpenNM3 to open a session.	
	 */
	private void openSession() throws SipException {
		try {
			// Make sure the session id is invalidated before calling open!
			sessionId[0] = -1;
			SSANAME.ssan3_open(sessionId, system, population, "", rspCode, ssaMsg);
			if (ssaMsg != null && ssaMsg.length > 0) {
				log.info("*** SSA Session opened: "+ ssaMsg[0] + " Session ID:"+sessionId[0]);
			}
		} catch (SSAException e) {
			log.error("Failed to open system:" +system+ " population:" + population, e);
            String[] err = { e.getMessage(), system, population };
            throw new SipException("SIP-16018", err, null, e);
		}
	}

	/**
	 * Matches the search record against the file record and stores the decision and score in mr.
	 */
	public final void match (MatchNode searchN, 
				 			 String searchLayout,
				 			 MatchNode fileN, 
				 			 String fileLayout,
				 			 RuleNode cRN,
				 			 MatchResult mr) throws SipException {
		String matchPurpose 		= cRN.getSSAMatchPurpose();
		String matchLevel 		= cRN.getSSAMatchLevel();
		Integer radius 			= cRN.getSSAGeocodeRadius();
		String adjustWeight 		= cRN.getSSAAdjustWeight();
		String matchOptions     = cRN.getMatchOptions() == null ? "" : cRN.getMatchOptions();
		Map<String, String> absoluteWeightsMap = cRN.getAbsoluteWeightsMap();
		int rc = 0;
		// The decision is preset to "R" so a call that throws never leaves an accept decision from
		// an earlier pair.
		matchDecision[0] = "R";	// in case of error
		String searchRec = searchN.getData();
		String fileRec = fileN.getData();
		String param = "";
		try {
			
			// check whether searchLayout contains "Geocode2"
			boolean hasGeocode2 = Arrays.asList(searchLayout.split(",")).contains("Geocode2");
			
			// if "Geocode2" is present, add the Geocode2 option to match_options as well.
			String geocodeMatchOptions = radius != null && radius != 0 ? " Geocode:radius=" + radius + (hasGeocode2?",Geocode2:radius=" + radius:"") : "";
			
			// MATCH_OPTIONS is emitted when either the geocode radius part or the rule's own
			// options are non-empty.
			boolean hasMatchOptions = StringUtils.isNotEmpty(geocodeMatchOptions+matchOptions);
			String scacheEarlyExit = scacheValue + " EARLYEXIT=Y ";
			boolean matchTuning = absoluteWeightsMap != null && !absoluteWeightsMap.isEmpty();
			if (matchTuning) {
				// With weight tuning, the SCACHE/EARLYEXIT settings and the adjust-weight text are
				// left out of the controls.
				scacheEarlyExit = "";
				adjustWeight = "";
				//This piece of code is only hit when "match weight tuning" is explicitly used .
				//transform the searchLayout: each key of the absolute weights map
				// is replaced by key(0;weight), e.g. EXACT with weight 8 becomes EXACT(0;8)
				String searchLayoutForAbsoluteWeight = searchLayout;
				
				for (Map.Entry<String, String> entry : absoluteWeightsMap.entrySet()) {
					// Every occurrence of the key text in the layout is rewritten, wherever it
					// appears. For example, "EXACT" with weight "8" becomes "EXACT(0;8)".
					searchLayoutForAbsoluteWeight = searchLayoutForAbsoluteWeight.replace(entry.getKey(), entry.getKey()+"(0;"+entry.getValue()+")");
				}
				
				searchLayout = searchLayoutForAbsoluteWeight;
			}
			// The layouts are appended directly after the words "search" and "file", with no
			// separator added here.
			param = scacheEarlyExit + " PURPOSE=" + matchPurpose + " MATCH_LEVEL=" +
						 matchLevel  + " " + adjustWeight + (hasMatchOptions?" MATCH_OPTIONS=("+geocodeMatchOptions+matchOptions+")" : "") + " search" +
						 searchLayout + " file" + fileLayout;

			
		// Append LWM info to the control, if enabled but it is up to end user to set LWM_LIB= properly
		if (this.isLwmEnabled) {
			// The LWM settings go at the very end, after the file layout.
			param += " LWM=Y " + lwmParameter;			// param has LWM=Y and specific parameter String
		}

		// call SSA
			rc = SSANAME.ssan3_match_encoded(sessionId, system, population, 
									param,
									rspCode, ssaMsg,
									searchRec, encodingType,
									fileRec, encodingType,
									matchScore, matchDecision);
			// Statistics are gathered after every call that didn't throw, and only when statistics
			// are enabled.
			collectStats();
		} catch (SSAException e) {
			log.error("Could not match rowid " + searchN.getRowId() + " with " + fileN.getRowId() + " Process will continue",e);
			log.error("Param: " +param);
			log.error("Search:'" + searchRec + "'");
			log.error("Search Layout:'" + searchLayout + "'");
			log.error("File:'" + fileRec + "'");
			log.error("File Layout:'" + fileLayout + "'");
			log.error("SSAException in ssan3_match_encoded",e);
		}
		// log any problems
		if (rc < 0) {
			log.error("Could not match rowid " + searchN.getRowId() + " with " + fileN.getRowId() + " Process will continue");
			log.error("Param: " +param);
			log.error("Search:'" + searchRec + "'");
			log.error("Search Layout:'" + searchLayout + "'");
			log.error("File:'" + fileRec + "'");
			log.error("File Layout:'" + fileLayout + "'");
			log.error("Failed in match  RC = " + rc);
			log.error("Failed in match.  rspCode = " + rspCode[0]);
			log.error("Failed in match.  ssaMsg = " + ssaMsg[0]);
		}
		// Errors are only logged here, and the method still returns normally, so batch matching
		// goes on. rspCode[0] must hold a number, or parseInt throws.
		if (0 != Integer.parseInt(rspCode[0])) {
			log.error("Could not match rowid " + searchN.getRowId() + " with " + fileN.getRowId() + " Process will continue");
			log.error("Param: " +param);
			log.error("Search:'" + searchRec + "'");
			log.error("Search Layout:'" + searchLayout + "'");
			log.error("File:'" + fileRec + "'");
			log.error("File Layout:'" + fileLayout + "'");
			log.error("Failed in match.  rspCode = " + rspCode[0]);
			log.error("Failed in match.  ssaMsg = " + ssaMsg[0]);
		}
		// Only a decision starting with 'A' marks a match. Any other non-empty decision still
		// records the score, which must parse as a short.
		if (StringUtils.isNotEmpty(matchDecision[0]) && (matchDecision[0].charAt(0) == 'A')) {
			mr.setDecision(true);
			mr.setScore(Short.parseShort(matchScore[0]));
		} else if (StringUtils.isNotEmpty(matchDecision[0])) {
			mr.setScore(Short.parseShort(matchScore[0]));
		}
		
	}
    
	public static String decryptMatchStringPortion(String fieldMetaData, String fieldData) {
		String retval = "";
		StringBuilder decryptedFieldData = new StringBuilder(50);
		
		if(log.isTraceEnabled()) log.trace("decrypting encryptedFieldData: " + fieldData + ", fieldMetaData: " + fieldMetaData);
	
		if(fieldData!=null) {
			String encryptedFieldData = fieldData;
			try {
				// Splitting is on single whitespace characters, so consecutive blanks yield empty
				// pieces that are still passed to decrypt. The first piece that fails stops the
				// loop, and the pieces already decrypted stay in the buffer.
				String [] encryptedElements = encryptedFieldData.split("\\s");
				for (String s : encryptedElements){
					decryptedFieldData.append(EncryptionManager.getInstance().getDataEncryptor().decrypt(s));
					decryptedFieldData.append(" ");
				}
			}catch(Exception ex) {
				// For which ever called decrypt, an exception is thrown, ignore and don't try any more
				log.error ("Ignoring exception from decryption. String: " + '"' + encryptedFieldData + '"' +" was probably not encrypted.  String will be nulled out!", ex);
			}			
		}
	
		// fieldMetaData must be non-empty, or substring throws.
		String letterIndex = fieldMetaData.substring(0,1);			// keep only the leading letter of the metadata
		StringBuilder metadataAndDecryptedField = new StringBuilder(50);
		metadataAndDecryptedField.append(letterIndex);
		// The length is padded to at least three digits. For example, metadata "N..." with
		// decrypted pieces "AB" and "CD" gives "AB CD " (6 chars), so the result is "N006AB CD ".
		// Every piece is followed by a space, so the count includes the trailing one. Null
		// fieldData gives the letter plus "000".
		metadataAndDecryptedField.append(myFormatter.format(decryptedFieldData.length()));
		metadataAndDecryptedField.append(decryptedFieldData.toString());
		retval = metadataAndDecryptedField.toString();
	
		if(log.isTraceEnabled()) log.trace("combined decrypted data with metadata: " + retval);
		return(retval);
	}

	private String decryptKeydata(String rec, SSAMeta mmeta) throws SipException{
		
		String decryptedRec = rec;
		
		if(dataEncryptor!=null) {		
				// Decryption happens only when a data encryptor exists and the key column is
				// registered as encrypted. Otherwise rec is returned unchanged.
				if(EncryptionManager.getInstance().isMatchFieldEncrypted(mmeta.getDatabaseId(), mmeta.getBOName(), mmeta.getKeyColumn())){
					if(log.isTraceEnabled()) log.trace("Match field is registered as encrypted: ORS: " + mmeta.getDatabaseId() + ", BO: " + mmeta.getBOName() + ", Key column: " + mmeta.getKeyColumn());	
					decryptedRec = decryptMatchStringPortion(mmeta.getFieldMetaData(rec, mmeta.getKeyColumn(),","), mmeta.getFieldData(rec, mmeta.getKeyColumn(), ","));									
				}
		}		
		return(decryptedRec);
	}
	
	public int get_keys(String rowid, String rec, String [] ssa_keys, SSAMeta mmeta) throws SipException {

		// Decryption runs before branching, so both key paths work on the same plaintext.
		String decryptedRec = decryptKeydata(rec, mmeta);
		
		if (preferredOnlyKey) {
			return get_preferred_keys(rowid, decryptedRec, ssa_keys, mmeta);
		} else {
			return get_normal_keys(rowid, decryptedRec, ssa_keys, mmeta);
		}
	}

	// call for the main key gen if preferredOnlyKey is not set
	private int get_normal_keys(String rowid, String rec, String [] ssa_keys, SSAMeta mmeta) throws SipException {

		String KeyLayout = mmeta.genKeyLayout(rec, false); 	// generate the KEY_LAYOUT
		// A null layout returns 0 keys without calling SSA.
		if (KeyLayout == null) {
			// no key layout what so ever
			return (0);								// no keys to generate based on the null data
		}

		return get_keys_internal(rowid, rec, KeyLayout, ssa_keys);
	}

	// call for the main key gen if getKeyLevel() equals "PREFERRED"
	private int get_preferred_keys(String rowid, String rec, String [] ssa_keys, SSAMeta mmeta) throws SipException {
		String singleKeyLayout;
		int key_count = 0;
		ArrayList<String> keyList = new ArrayList<String>();

		// loop to get all the layouts
		while ((singleKeyLayout = mmeta.genPreferredKeyLayout(rec, key_count)) != null) {
			// The counter is advanced before the call, so genPreferredKeyLayout gets 0, 1, 2, ...
			// until it returns null.
			key_count += 1;						// takes the current count and increments for next time around
			// get keys, only the first one is kept
			get_keys_internal(rowid, rec, singleKeyLayout, ssa_keys);
			// make sure we don't add dups
			if (!keyList.contains(ssa_keys[0])) {
				keyList.add(ssa_keys[0]);
			}
		}

		key_count = keyList.size();
		
		// move data to ssa_keys
		for (int i = 0; i < key_count; i++) {
			// The distinct keys are written back from slot 0. ssa_keys must have room for as many
			// keys as there are distinct ones.
			ssa_keys[i] = keyList.get(i);
		}
		
		return(key_count);
	}

	// internal call to generate the keys based on layout passed in
	private int get_keys_internal(String rowid, String rec, 
			  					  String keyLayout, 
						  		  String [] ssa_keys) throws SipException {
		int rc = 0;
		int []keyCount = new int [1];
		// Preset to 0 so a call that throws reports no keys.
		keyCount[0]=0;
		
		try {
			rc = SSANAME.ssan3_get_keys_encoded(sessionId, system, population,
									   key_controls + keyLayout,
							           rspCode, ssaMsg, rec, encodingType, keyCount, ssa_keys);
		} catch (SSAException e) {
			log.error("Failed to generate keys for rowid " + rowid + " Process will continue");
			log.error("Failed in get_keys_internal data:" + rec);
			log.error("Failed in get_keys_internal controls:" + key_controls + keyLayout);
			log.error("Exception was " + e.getMessage(),e);
		}
		
		// check for erros from SSA
		if (rc < 0) {
			log.error("Failed to generate keys for rowid " + rowid + " Process will continue");
			log.error("Failed in get_keys_internal data:" + rec);
			log.error("Failed in get_keys_internal controls:" + key_controls + keyLayout);
			log.error("Failed in get_keys_internal  RC = " + rc);
			log.error("Failed in get_keys_internal.  rspCode = " + rspCode[0]);
			log.error("Failed in get_keys_internal.  ssaMsg = " + ssaMsg[0]);
		}
		
		if (0 != Integer.parseInt(rspCode[0])) {
			log.error("Failed to generate keys for rowid " + rowid + " Process will continue");
			log.error("Failed in get_keys_internal data:" + rec);
			log.error("Failed in get_keys_internal controls:" + key_controls + keyLayout);
			log.error("Failed in get_keys_internal.  rspCode = " + rspCode[0]);
			log.error("Failed in get_keys_internal.  ssaMsg = " + ssaMsg[0]);
		}
		return (keyCount[0]);
	}

	/**
	 * ssa_ranges is already defined as a String array of the correct dimension.
	 * Returns the number of ranges found.
	 * The layout is built upon the SEARCH_LEVEL setting.
	 */
	public int get_ranges(long rowid, String rec, String [] ssa_ranges, SSAMeta mmeta) throws SipException {
		return get_ranges_internal(rowid, rec, ssa_ranges, mmeta, false);
	}
	
	/**
	 * ssa_ranges is already defined as a String array of the correct dimension.
	 * Returns the number of ranges found for a search record.
	 */
	public int get_search_ranges(String rec, String [] ssa_ranges, SSAMeta mmeta) throws SipException {
		// rowid is only used in error log lines inside get_ranges_internal, so this constant never
		// reaches SSA.
		return get_ranges_internal(999999999, rec, ssa_ranges, mmeta, true);
	}

	/**
	 * Main call to get_ranges for both ranges table entries as well as for search buffers
	 * @param rowid
	 * @param rec
	 * @param ssa_ranges
	 * @param mmeta
	 * @param searchFlag
	 * @return
	 * @throws SipException
	 */
	private int get_ranges_internal(long rowid, String rec, String [] ssa_ranges, SSAMeta mmeta, boolean searchFlag) throws SipException {
		int rc = 0;
		int []ranges_count = new int[1];
		ranges_count[0]=0;
		String layout;
		
		// Preset decryptKeyRec before calling kgen otherwise if the BO is encrypted we fail
		String decryptedRec = decryptKeydata (rec, mmeta);
		
		// Build an SSA key layout
		layout = mmeta.genKeyLayout(decryptedRec, searchFlag); 
		// A null layout returns 0 ranges without calling SSA.
		if (layout == null ){
			return 0;			// no ranges to generate based on the null data
		}
		
		try {
			rc = SSANAME.ssan3_get_ranges_encoded(sessionId, system, population, 
										 range_controls + layout, rspCode, ssaMsg,
										 decryptedRec, encodingType, ranges_count, ssa_ranges);
		} catch (SSAException e) {
			log.error("Failed to generate ranges for rowid " + rowid + " Process will continue");
			log.error("Data:" + decryptedRec);
			log.error("Control:" + range_controls + layout);
			log.error("Exception is " + e.getMessage(),e);

		}
		// check for erros from SSA
		if (rc < 0) {
			log.error("Failed to generate ranges for rowid " + rowid + " Process will continue");
			log.error("Data:" + decryptedRec);
			log.error("Control:" + range_controls + layout);
			log.error("Failed in get_ranges  RC = " + rc);
			log.error("Failed in get_ranges.  rspCode = " + rspCode[0]);
			log.error("Failed in get_ranges.  ssaMsg = " + ssaMsg[0]);
		}
		
		if (0 != Integer.parseInt(rspCode[0])) {
			log.error("Failed to generate ranges for rowid " + rowid + " Process will continue");
			log.error("Data:" + decryptedRec);
			log.error("Control:" + range_controls + layout);
			log.error("Failed in get_ranges.  rspCode = " + rspCode[0]);
			log.error("Failed in get_ranges.  ssaMsg = " + ssaMsg[0]);
		}
		return (ranges_count[0]);
	}
	
	/**
	 * This function closes the SSA session created at construction time.
	 * @throws SipException
	 */
	public void close() throws SipException {
		// The id is saved first because ssan3_close gets the array and may overwrite it; both
		// values are logged.
		int orgSessionId  = sessionId[0];
		int rc;
		try {
			rc = SSANAME.ssan3_close(sessionId, system, population, "", rspCode, ssaMsg);
		} catch (SSAException e) {
            String[] err = { "close", e.getMessage() };
            throw new SipException("SIP-16020", err, null, e);
		}
		// Unlike match, key and range generation, a failed close throws.
		if (rc < 0) {
			log.error("Failed to close the SSA session.  RC = " + rc);
          String[] err = { "close", rspCode[0], ssaMsg[0] };
            throw new SipException("SIP-16019", err, null, null);
		}
		// check for SSA error
		if (0 != Integer.parseInt(rspCode[0])) {
			log.error("Failed to close the SSA session.  rspCode = " + rspCode[0] + " ssaMsg = '"+ssaMsg[0]+"' sessionId is now "+ sessionId[0]+" original sessionId " + orgSessionId);
            String[] err = { "close", rspCode[0], ssaMsg[0] };
            throw new SipException("SIP-16019", err, null, null);
		}
		log.debug ("Session Closed: SessionId "+orgSessionId+" now "+sessionId[0]);
	}
	
	/**
	 * Debugging helper that generates keys and logs the result.
	 * The arguments are all required.
	 * @param sId
	 * @param sys
	 * @param pop
	 * @param cont
	 * @param rec
	 * @param recEncType
	 * @throws SSAException
	 */
	@SuppressWarnings("unused")
	private int test_get_keys(int [] sId, String sys, String pop, String cont, String rec, String recEncType) throws SSAException {
		int rc;
		int [] key_count1 = new int [1];
		String rsp_code[] = new String [1];
		String ssa_message[] = new String [1];
		// The 1024 slots match getMaxKeys.
		String ssa_keys_returned [] = new String [1024];

		log.info("------ ssan3_get_keys_encoded ------");
		log.info("Session Id       : " + sId[0]);
		log.info("System           : " + sys);
		log.info("Population       : " + pop);
		log.info("Controls         : " + cont);
		log.info("Key field data   : " + rec);
		log.info("Key field size   : " + rec.length());
		log.info("Key field encoding type : " + recEncType);

		key_count1[0] = 0;
		rc = SSANAME.ssan3_get_keys_encoded(sId, sys, pop, cont, rsp_code,   
 				 		  ssa_message, rec, recEncType, key_count1, ssa_keys_returned);
		// Returns 1 on a negative rc or non-zero response code, 0 once the keys are logged.
		if (rc < 0 ) {
			log.info("rc              : " + rc);
			return(1);
		}
		
		if (0 != Integer.parseInt(rsp_code[0])){
			log.info("rsp_code         : " + rsp_code[0]);
			log.info("ssa_msg          : " + ssa_message[0]);
			return(1);
		}

		// Display returned data
		log.info("");
		log.info("Session Id       : " + sId[0]);
		log.info("rsp_code         : " + rsp_code[0]);
		log.info("ssa_msg          : " + ssa_message[0]);
		log.info("Count            : " + key_count1[0]);

		// Display each key that was returned from the generate_keys function
		// keys are enclosed in single quotes because trailing spaces will otherwise be truncated
		log.info("------ keys ------");
		for(int i=0; i< key_count1[0]; i++) {
			log.info("  " + (i+1) + " '" + ssa_keys_returned[i] + "'");
		}
		log.info("");
		return (0);
	}
	
	private void collectStats() {	
		if (!isStatsEnabled) return;
	
		try{
			int []info_count = new int[1];
			String ssa_items[] = new String[SSA_INFO_ARRAY_SZ];				// holds up to SSA_INFO_ARRAY_SZ lines of stats
			String retCode[] = new String[1];
			String retMessage[] = new String[1];

			// See if anything in the stats log...
			int rc = SSANAME.ssan3_info(sessionId,system,population, "ITEM=lwm_stats", retCode, retMessage, info_count, ssa_items, SSA_INFO_ARRAY_SZ);		// the parameter string counts as an ssa call
			if(rc < 0) return;
			int idxCount, idxAccepted, idxRejected, idxUndecided;

			for(int i = 0; i < info_count[0]; i++)
			{		// one LWM call per line 
				String text = ssa_items[i];
				
				if (text.startsWith("LWM call "))
				{
					idxCount = text.indexOf("count=");
					idxAccepted = text.indexOf(" Accepted=");
					idxRejected = text.indexOf(" Rejected=");
					idxUndecided = text.indexOf(" Undecided=");
					if (idxCount >= 0 && idxAccepted >= 0)
					{
						// Each marker's length is skipped to reach its number: "count=" is 6, "
						// Accepted=" and " Rejected=" are 10, " Undecided=" is 11. For example,
						// "LWM call count=5 Accepted=3 Rejected=1 Undecided=1" adds 5, 3, 1 and 1.
						// A later field is parsed only when its end marker is present. Totals
						// accumulate over every call on this instance and are never reset here.
						String count = text.substring(idxCount+6, idxAccepted);
						this.lwm_count += Integer.parseInt(count);
						if (idxRejected >= 0)
						{
							String accepted = text.substring(idxAccepted+10, idxRejected);
							lwm_accepted += Integer.parseInt(accepted);
							if (idxUndecided >= 0)
							{
								String rejected = text.substring(idxRejected+10, idxUndecided);
								lwm_rejected += Integer.parseInt(rejected);
								String undecided = text.substring(idxUndecided+11);
								lwm_undecided += Integer.parseInt(undecided);
							}
						}
					}
				}
			}	

		}catch (Exception e){return;		/* no need to log, silently return				 			 
			 			ignore exceptions rather than odd issues with parsing*/
		}		
	}		
		
	
}
