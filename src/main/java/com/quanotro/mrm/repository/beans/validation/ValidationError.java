package com.quanotro.mrm.repository.beans.validation;

import com.torsanor.cmx.server.datalayer.access.ReposMetValidMsgDataAccessObject;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidMsgDataObject;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmPackage;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.repair.RepairManager;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class represents a validation error.
 * 
 * 
 */
public class ValidationError implements Serializable {
	/**
	 * Must change whenever the serialized form of this class changes, or stored instances will no
	 * longer deserialize.
	 */
	private static final long serialVersionUID = -4350542834722043809L;

	/**
	 * Error levels.
	 */
	public enum ErrorLevel {
		INFORMATION, WARNING, ERROR, CRITICAL_ERROR, FATAL_ERROR
	};

	/**
	 * Keyed by error id and filled once from the message bundle. An id with no entry makes
	 * getLevel return null.
	 */
	private static final HashMap<String, ErrorLevel> errorLevels = new HashMap<String, ErrorLevel>();
	
	/**
	 * Shared by all instances and filled lazily by isRepairable. 35 is only the initial capacity;
	 * the map grows past it.
	 */
	private static final HashMap<String, Boolean> reparableErrors = new HashMap<String, Boolean>(35);

	/** Metadata validation error message file */
	public static final String VALIDATION_MESSAGE_FILE = "com/quanotro/mrm/repository/message/metadata_validation";
	
	static {
		// Initialize errors map.
		ResourceBundle resourceBundle = ResourceBundle.getBundle(VALIDATION_MESSAGE_FILE, Locale.getDefault());
		Enumeration<String> keys = resourceBundle.getKeys();
		
		while(keys.hasMoreElements()) {
			String errorId = keys.nextElement();
			// Each bundle value must start with an ErrorLevel name followed by '|', for example
			// "ERROR|...". A value with no '|' uses the whole string as the level name.
			String errType = resourceBundle.getString(errorId).split("\\|")[0];
			
			try {
				ErrorLevel errLevel = ErrorLevel.valueOf(errType);
				errorLevels.put(errorId, errLevel);
			} catch(IllegalArgumentException ex) {				
				ex.printStackTrace();
			}
		}
	}
	
	private ReposMetValidMsgDataObject doMetValidMsg;
	private String checkletId;

	/**
	 * Substitution parameters.
	 */
	private List<Object> parameters = new ArrayList<Object>();

	/**
	 * Constructs ValidationError object.
	 */
	public ValidationError() {
		// Each new error owns a fresh data object. The setters below write into it.
		this.doMetValidMsg = new ReposMetValidMsgDataAccessObject();
	}

	/**
	 * Constructs ValidationError object.
	 * @param doMetValidMsg Metadata Validation message data object
	 */
	public ValidationError(ReposMetValidMsgDataObject doMetValidMsg) {
		this.doMetValidMsg = doMetValidMsg;
	}
	/**
	 * Sort list of validation errors by level.
	 * @param errors list of validation errors
	 */
	public static void sortByLevel(List<ValidationError> errors) {
		if(errors == null)
			return;
		
		Collections.sort(errors, new Comparator<ValidationError>() {
			@Override
			public int compare(ValidationError e0, ValidationError e1) {
				// Sorts by level from highest to lowest, so FATAL_ERROR comes first. Errors with
				// the same level are ordered by error id ascending. Every error needs an id with a
				// known level, because getLevel would otherwise return null.
				int comp = e1.getLevel().ordinal() - e0.getLevel().ordinal();	
				
				if(comp == 0)
					comp = e0.getErrorId().compareTo(e1.getErrorId());
			
				return comp;
			}
		});
	}
	
	/**
	 * Sort list of validation errors by sequence.
	 * @param errors list of validation errors
	 */
	public static void sortBySequence(List<ValidationError> errors) {
		if(errors == null)
			return;
		
		Collections.sort(errors, new Comparator<ValidationError>() {
			@Override
			public int compare(ValidationError e0, ValidationError e1) {
				// Sorts by sequence from highest to lowest, with ties ordered by error id
				// ascending. Every data object needs a non-null sequence.
				int comp = e1.getDataObject().getSeq().intValue() - e0.getDataObject().getSeq().intValue();
				
				if(comp == 0)
					comp = e0.getErrorId().compareTo(e1.getErrorId());
			
				return comp;
			}
		});
	}
	
	/**
	 * Constructor.
	 * If errors list is provided it adds this error as a last element.
	 * 
	 * @param errId error Id
	 * @param checklet issuing checklet name
	 * @param params substitution parameters
	 * @param errors list of task validation errors
	 */
	public ValidationError(
		String errId,
		String checklet,
		Object[] params,
		List<ValidationError> errors) {
		this.doMetValidMsg = new ReposMetValidMsgDataAccessObject();
		// Must come after the data object is set, because it writes the id and level into it.
		setErrorId(errId);
		setCheckletId(checklet);
		addParameters(params);
		
		// Runs last, so the list only ever receives a fully initialised error.
		if(errors != null)
			errors.add(this);
	}

	/**
	 * Add substitution parameters.
	 * @param params substitution parameters
	 */
	public void addParameters(Object[] params) {
		
		if(params == null)
			return;
		
		// Appends, so repeated calls add up. A null array is ignored, but null elements inside it
		// are kept.
		Collections.addAll(parameters, params);
	}
	
	/**
	 * Returns issuing checklet name.
	 * @return issuing checklet name
	 */
	public String getCheckletId() {
		return checkletId;	
	}
	
	/**
	 * Set issuing checklet name
	 * @param checkletId issuing checklet name
	 */
	public void setCheckletId(String checkletId) {
		this.checkletId = checkletId;
	}
	
	/**
	 * Returns error Id.
	 * @return error Id
	 */
	public String getErrorId() {
		return this.getDataObject().getErrorId();
	}

	/**
	 * Set error Id.
	 * @param errorId error Id
	 */
	public void setErrorId(String errorId) {
		this.getDataObject().setErrorId(errorId);		
		ErrorLevel level = getLevel();
		// Stores the level as its ordinal, for example ERROR gives 2. An id with no known level is
		// stored as 0, the same as INFORMATION.
		this.getDataObject().setLevel(level != null ? level.ordinal() : 0);
	}	
	
	/**
	 * Returns error level
	 * @return error level
	 */
	public ErrorLevel getLevel() {
		return errorLevels.get(getErrorId());
	}
	
	/**
	 * Returns substitution parameters.
	 * @return substitution parameters
	 */
	public List<Object> getParameters() {
		return parameters;
	}
	
	/**
	 * Generate fix data for given repository. Returns null by default.
	 * @param repos repository
	 * @param changes fix options
	 * @return FixData[] array of fix data
	 * @throws Exception
	 */
	public FixData[] getFixSql(Object repos, Object[] changes) throws Exception {
		return null;
	}
	
	/**
	 * Generate fix data for given repository.
	 * @param repos repository
	 * @param changes fix options
	 * @param cmConn database connection
	 * @return FixData[] array of fix data
	 * @throws Exception
	 */
	public FixData[] getFixSql(Object repos, Object[] changes, Connection cmConn) throws Exception {
		// The connection is ignored here. Subclasses override whichever form they need.
		return getFixSql(repos, changes);	
	}
	
	/**
	 * Returns true if given table is system object.
	 * @param repository repository MRM object
	 * @param tableName table name
	 * @return true if given table is system object
	 */
	protected boolean isSystemTable(MrmRepository repository, String tableName) {
		MrmTable table = repository.findTableByName(tableName);
		
		
		// A table name that is not found counts as not a system object.
		return table != null && table.isSystemObject() ? true : false;
	}
	
	/**
	 * Returns true if given foreign key is system object.
	 * @param repository repository MRM object
	 * @param fkName foreign key name
	 * @return true if given foreign key is system object
	 */
	protected boolean isSystemFk(MrmRepository repository, String fkName) {
		// Finds the first foreign key whose name matches exactly. With no match the result is
		// false.
		MrmForeignKey fk = null;
		Iterator fkIt = repository.getForeignKeys().iterator();
		
		while(fkIt.hasNext()) {
			MrmForeignKey currentFk = (MrmForeignKey)fkIt.next();
			
			if(currentFk.getName().equals(fkName)) {
				fk = currentFk;
				break;
			}
		}
		
		if(fk != null) {
			MrmTable table		= repository.findTableById(fk.getConstraintTableRowId());
			MrmTable parentTable= repository.findTableById(fk.getParentTableRowId());
			// True if either the constrained table or the parent table is a system object.
			return (table.isSystemObject() || parentTable.isSystemObject());
		}
		
		return false;
	}
	
	/**
	 * Returns true if given view is system object.
	 * @param repository repository MRM object
	 * @param viewName view name
	 * @return true if given view is system object
	 */
	protected boolean isSystemView(MrmRepository repository, String viewName) {
		MrmPackage pack = repository.findPackageByName(viewName);
		
		// Views ending with _MTIP are never treated as system objects
		return pack != null && !viewName.endsWith("_MTIP") && pack.isSystemObject() ? true : false;
	}
	
	/**
	 * True if a repair fix exists for the error. Results are cached per error id.
	 */
	public Boolean isRepairable() {
		// The cache is per error id and shared across instances, so RepairManager is asked at most
		// once per id unless two threads race.
		Boolean retVal = reparableErrors.get(this.getErrorId());
        
		if (retVal == null) {
    		String errId = this.getErrorId(); 
    		retVal = RepairManager.hasFix(errId);
    		
    		reparableErrors.put(errId, retVal);
        }
        
        return retVal;
	}
	
	/**
	 * Returns the repair indicator of this error.
	 */
	public Integer getRepairIndicator() {
		return this.getDataObject().getRepairIndicator();
	}
	
	/**
	 * Sets the repair indicator of this error.
	 */
	public void setRepairIndicator(Integer repairIndicator) {
		this.getDataObject().setRepairIndicator(repairIndicator);
	}
	
	public String getRepairFailMessage() {
		return this.getDataObject().getRepairFailMessage();
	}
	
	/**
	 * Used to set the fail message that is returned when a repair action fails. 
	 * @param repairFailMessage
	 */
	public void setRepairFailMessage(String repairFailMessage) {
		this.getDataObject().setRepairFailMessage(repairFailMessage);
	}
	
	/**
	 * Retrieve the {@link ReposMetValidMsgDataObject} that represents this ValidationError
	 * @return {@link ReposMetValidMsgDataObject} that represents this ValidationError
	 */
	public ReposMetValidMsgDataObject getDataObject() {
		return this.doMetValidMsg;
	}
	
	/**
	 * Replace the {@link ReposMetValidMsgDataObject} of this ValidationError with the one of the passed in error
	 * @param validationError ValidationError whose data object is taken. Must not be null.
	 * @return this ValidationError
	 */
	public ValidationError updateDataObject(ValidationError validationError) {
		// Shares the other error's data object rather than copying it. After this, setters on
		// either error change both.
		this.doMetValidMsg = validationError.doMetValidMsg;
		return this;
	}
	
	/**
	 * Convert list to array
	 */
	 protected FixData[] convertListToArray(List<FixData> resultList) {
		  // Keeps the list order in the array. An empty list gives an empty array.
		  FixData[] result = new FixData[resultList.size()];
		  int index = 0;
		  
		  for(FixData fixData: resultList) {
			  result[index] = fixData;
			  index++;
		  }
		  
		  return result;
	 }

}
