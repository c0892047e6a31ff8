/*
 * Builds search reindex items after a delete call: the base post processor supplies the event
 * holding the delete request and response, and each record result in the response becomes one
 * item, built from that result's record key and the original request, with the searchable-field
 * check turned off.
 */
package com.valmeto.mdm.api.delete;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.valmeto.mdm.api.SifCallPostProcessorEvent;
import com.valmeto.mdm.api.SmartReIndexPostProcessor;
import com.valmeto.mdm.sss.ReIndexItem;
import com.valmeto.mdm.sss.ReIndexItemBuilder;
import com.quanotro.sif.message.RecordResult;
import com.quanotro.sif.message.mrm.DeleteRequest;
import com.quanotro.sif.message.mrm.DeleteResponse;

import java.util.ArrayList;
import java.util.List;

public class SmartReIndexAfterDelete extends SmartReIndexPostProcessor<DeleteRequest, DeleteResponse, DeleteWorkspace> {

	/**
	 * Constructs the reindex post processor with the connection data to work with.
	 * @param connectionData The connection data to work with.
	 */
	public SmartReIndexAfterDelete(ConnectionData connectionData) {
		super(connectionData);
	}

	@Override
	protected List<ReIndexItem> getReIndexItems(SifCallPostProcessorEvent<DeleteRequest, DeleteResponse, DeleteWorkspace> event) {
		DeleteRequest request = event.getRequest();
		DeleteResponse response = event.getResponse();
		
		List<ReIndexItem> reIndexItems = new ArrayList<ReIndexItem>();
		
		List<RecordResult> deleteResults = response.getDeleteResults();
		// Exactly one item is added per delete result, so a response with no results yields an
		// empty list rather than null.
		for(RecordResult deleteResult : deleteResults) {
			ReIndexItem item = ReIndexItemBuilder.createItem(deleteResult.getRecordKey(), request, null, true); 
			item.setCheckForSearchableFields(false);
			reIndexItems.add(item);
		}
		
		return reIndexItems;
	}

}
