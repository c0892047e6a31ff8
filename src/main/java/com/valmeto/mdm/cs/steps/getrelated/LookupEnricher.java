/*
 * Adds display labels for lookup values to related records. collectData first checks that the
 * relationship's label format refers to its relationship-type field and that this field is a
 * lookup. It then fetches every row of the lookup's hub object through SIF and builds a map from
 * id to label. enrichRecords uses that map to add a "table|labelColumn" field to each data record
 * whose child-column value is known, so collectData must run first or nothing is added. The static
 * enrichObject works separately: it reads such a combined field from a parent record and copies
 * its value onto the matching child DataObject. In every method, runtime and step failures are
 * logged and not rethrown.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.ReferenceImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COLookupField;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.LookupInfoFactory;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchQueryResponse;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LookupEnricher {
    private static final Logger LOGGER = Logger.getLogger(LookupEnricher.class);

    private final StepContext stepContext;

    private final CORelationship coRelationship;

	private final MrmRepository mrmRepository;

    /**
     * Filled only by collectData. Keys are the raw parent-column values from the lookup rows, so a
     * data record's child-column value must be equal to them, with the same type, to find a label.
     */
    private Map<Object, Object> id2label = new HashMap<Object, Object>();

    /**
     * These three stay null until collectData reaches the lookup query. enrichRecords checks
     * childColumn and labelColumnName before doing anything.
     */
    private String parentTable = null;
    private String childColumn = null;
    private String labelColumnName = null;

    public LookupEnricher(StepContext stepContext, CORelationship coRelationship) throws StepException {
        this.stepContext = stepContext;
        this.coRelationship = coRelationship;
		this.mrmRepository = StepHelper.getRepository(stepContext);
    }

    public void collectData() {
        try {
	        BEField relTypeField = coRelationship.getRelTypeField(mrmRepository);
	        if (relTypeField != null) {
	        	COLookupField lkpField = null;
		        String labelExistsFormat = coRelationship.getLabelExistsFormat();
		        // Labels are needed only when the format names the field as a placeholder. For
		        // example, a field named REL_TYPE requires "{REL_TYPE}" somewhere in the format,
		        // and the field must also be a lookup.
		        if (labelExistsFormat.contains("{" + relTypeField.getName() + "}")
		        		&& relTypeField instanceof COLookupField) {
		        	lkpField = (COLookupField) relTypeField;
		        	COReferenceOne coReferenceOne = lkpField.getCoReferenceOne();
		        	ReferenceImpl reference = new ReferenceImpl(coReferenceOne, mrmRepository);
		        	LookupInfo lookupInfo = lkpField.getMetadata(mrmRepository).getLookupInfo();
		        	// Without lookup info, or without a matching label field below, the map stays
		        	// empty and enrichRecords does nothing.
		        	if (lookupInfo != null) {
		        		String labelFieldName = lookupInfo.getLabelField();
		        		COSimple<?, ?> referencedObject = coReferenceOne.getReferencedObject();
		        		COField coField = referencedObject.findCoField(labelFieldName);
		        		if (coField != null) {
		            		labelColumnName = coField.getColumnName();
				        	MrmBaseObject hubObject = referencedObject.findHubObject(mrmRepository);
				        	SearchQueryRequest queryRequest = new SearchQueryRequest();
							queryRequest.setQuanotroObjectUid(hubObject.getQuanotroObjectUid(mrmRepository));
							// Asks for all rows in one call, so the whole lookup table is held in
							// id2label.
							queryRequest.setRecordsToReturn(Integer.MAX_VALUE);
							SearchQueryResponse queryResponse = (SearchQueryResponse) stepContext.getSif().call(queryRequest);
			                List<Record> records = queryResponse.getRecords();
			                // Segment 1 of each column name is the key used to read fields, both
			                // from the lookup rows here and from the data records in
			                // enrichRecords.
			                childColumn = reference.getChildColumn().getNameSegment(1);
			                String parentColumn = reference.getParentColumn().getNameSegment(1);
			                parentTable = reference.getParentTable().getName();
			    			for (Iterator<Record> iterator = records.iterator(); iterator.hasNext();) {
			    				Record record = iterator.next();
			    				Field idField = record.getField(parentColumn);
			    				Field labelField = record.getField(labelColumnName);
			    				// Rows without an id are skipped. A null label value may still be
			    				// stored, but enrichRecords treats a null result the same as a
			    				// missing id.
			    				if (idField != null && idField.getValue() != null
			    						&& labelField != null) {
			    					id2label.put(idField.getValue(), labelField.getValue());
			    				}
			    			}
		        		}
		        	}
		        }
	        }
        } catch (RuntimeException | StepException e) {
            // Errors are logged and swallowed, so the map may be empty or hold only the rows
            // collected before the failure. enrichRecords then labels just those ids.
            LOGGER.error(e.getMessage(), e);
        }
    }

	public void enrichRecords(List<Record> dataRecords) {
		// Guard against collectData never having run, having failed early, or having found no
		// lookup rows.
		if (!id2label.isEmpty() && childColumn != null && labelColumnName != null) {
			for (Iterator<Record> iterator2 = dataRecords.iterator(); iterator2.hasNext();) {
				Record dataRecord = iterator2.next();
				Field field = dataRecord.getField(childColumn);
				if (field != null) {
					Object idValue = field.getValue();
					Object labelValue = id2label.get(idValue);
					if (labelValue != null) {
						Field df = new Field();
						// The name joins the lookup's parent table and label column with "|", for
						// example "LKP_TABLE|LABEL". enrichObject reads fields named in the same
						// "object|column" shape.
						df.setName(parentTable + "|" + labelColumnName);
						df.setValue(labelValue);
						dataRecord.setField(df);
					}
				}
			}
		}
	}

	/**
	 * Copies a label that is already present on the parent record into the child DataObject named
	 * by constrainedChild. Only ReferenceImpl children are handled. Lookup info is built from the
	 * reference, and the label value is stored under the lookup's label field name.
	 */
	public static void enrichObject(StepContext stepContext, DataObject parentDataObject, Record parentRecord, Constrained constrainedChild) {
		try {
			if (constrainedChild instanceof ReferenceImpl) {
				ReferenceImpl reference = (ReferenceImpl) constrainedChild;
				COReference<?, ?> coReference = reference.getCoReference();
		    	MrmRepository mrmRepository = StepHelper.getRepository(stepContext);
		    	LookupInfo lookupInfo = new LookupInfoFactory(mrmRepository).buildLookupInfo(coReference);
	    		String labelFieldName = lookupInfo.getLabelField();
	    		COSimple<?, ?> referencedObject = coReference.getReferencedObject();
	    		COField coField = referencedObject.findCoField(labelFieldName);
	    		if (coField != null) {
	        		String columnName = coField.getColumnName();
	        		// The field name is the referenced hub object followed by "|" and the label
	        		// column. If the parent record has no such field, nothing is set.
	        		Field labelField = parentRecord.getField(referencedObject.getHubObject() + "|" + columnName);
	        		if (labelField != null) {
	        	    	// Any RuntimeException thrown while reaching or setting the child object
	        	    	// is caught below and logged, and the child is then left as it was.
	        	    	parentDataObject.getDataObject(constrainedChild.getName())
	        	    		.set(labelFieldName, labelField.getValue());
	        		}
	    		}
			}
		} catch (RuntimeException | StepException e) {
            LOGGER.error(e.getMessage(), e);
        }
	}

}
