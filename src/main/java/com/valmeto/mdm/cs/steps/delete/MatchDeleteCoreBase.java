/*
 * Removes manual match records among the records named by a delete request. The request's main
 * business entity key and every extra key are turned into paths through the CO tree, and the last
 * key of each path is grouped by node. A manual match of such a key is kept only when both of its
 * rowids are among the requested rowids of that node. Each distinct node and rowid pair then
 * becomes one RemoveMatchedRecordsRequest sent through SIF. Subclasses can override the path,
 * grouping, list-building and removal steps.
 */
package com.valmeto.mdm.cs.steps.delete;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.valmeto.mdm.boc.MatchRow;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.BEPath;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.steps.merge.MatchDataProvider;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.Keys;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.RemoveMatchedRecordsRequest;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MatchDeleteCoreBase implements MatchDeleteCore {
	private static final Logger LOGGER = LogManager.getLogger(MatchDeleteCoreBase.class);

	protected final MatchDeleteParams matchDeleteParams;
	protected final StepContext stepContext;
	protected final BusinessEntityKey beKeyParam;

	public MatchDeleteCoreBase(MatchDeleteParams matchDeleteParams, StepContext stepContext) throws StepException {
		this.matchDeleteParams = matchDeleteParams;
		this.stepContext = stepContext;
		this.beKeyParam = matchDeleteParams.getBusinessEntityKey();
		// Validate throws IllegalArgumentException when the params carry no business entity key;
		// its name drives every later step.
		Validate.notNull(this.beKeyParam);		
	}

	@Override
	public void execute() throws StepException {
		CoRoot coRoot = (CoRoot)this.stepContext.getRepository().getCoElement(this.beKeyParam.getName());

		List<BusinessEntityKey> allBeKeys = collectAllBeKeysFromRequest(matchDeleteParams.getKeys());

		List<List<BEPath>> listOfBePaths = createBePathsForEachBeKey(coRoot, allBeKeys);

		// Grouping must cover all paths before matches are checked, because a match is kept only
		// when both of its rowids occur among the requested keys of its node.
		MapOfNodeNameToRowids mapOfNodeNameToRowids = groupRowidsByNodeName(listOfBePaths);

		List<DeleteInfo> deleteInfoList = createDeleteInfoList(listOfBePaths, mapOfNodeNameToRowids);

		for (DeleteInfo deleteInfo : deleteInfoList) {
			executeRemoveMatchRecord(deleteInfo);
		}
	}

	/**
	 * The result holds the copied parameter key first, then each request key in order. Each
	 * request key is copied and wrapped as a business entity key under the parameter key's entity
	 * name.
	 */
	private List<BusinessEntityKey> collectAllBeKeysFromRequest(Keys keys) {
		List<BusinessEntityKey> allBeKeys = new ArrayList<BusinessEntityKey>();
		allBeKeys.add((BusinessEntityKey) StepHelper.copy(this.stepContext, (DataObject) this.beKeyParam));
		FluentIterable.from(keys.getKeys())
			.transform(new Function() {
				@Override
				public Object apply(Object input) {
					Key key = (Key) StepHelper.copy(stepContext, (DataObject) input);
					return StepHelper.createBEKey(stepContext, beKeyParam.getName(), key);
				}
			})
			.copyInto(allBeKeys);
		
		return allBeKeys;
	}
	
	protected List<List<BEPath>> createBePathsForEachBeKey(Simple simple, List<BusinessEntityKey> allBeKeys) throws StepException {
		List<List<BEPath>> listOfBePaths = new ArrayList<List<BEPath>>();
		for (BusinessEntityKey beKey : allBeKeys) {
			List<BEPath> bePaths = CoFilterHelper.buildFullPath(this.stepContext,
					simple, beKey);
			// Keys for which no path is built are dropped without error.
			if (!bePaths.isEmpty()) {
				listOfBePaths.add(bePaths);
			}			
		}
		return listOfBePaths;
	}
	
	protected MapOfNodeNameToRowids groupRowidsByNodeName(List<List<BEPath>> listOfBePaths) {
		MapOfNodeNameToRowids mapOfNodeNameToRowids = new MapOfNodeNameToRowids();

		for (List<BEPath> bePaths : listOfBePaths) {
			for(BEPath bePath : bePaths) {
				// Only the last key of each path, the deepest node it reaches, is recorded.
				mapOfNodeNameToRowids.put(bePath.getLastKey());
			}
		}
		
		return mapOfNodeNameToRowids;
	}

	protected List<DeleteInfo> createDeleteInfoList(List<List<BEPath>> listOfBePaths, MapOfNodeNameToRowids mapOfNodeNameToRowids) throws StepException {
		List<DeleteInfo> deleteInfoList = new ArrayList<DeleteInfo>();
		MatchDataProvider matchDataProvider = new MatchDataProvider(this.stepContext);
		DuplicateTracker duplicateTracker = new DuplicateTracker();
		
		for (List<BEPath> bePaths : listOfBePaths) {
			for(BEPath bePath : bePaths) {
				BEPath.KeyModelPair keyModelPair = bePath.getLastKey();
				List<MatchRow> matchRows = matchDataProvider.findAllManualMatches(keyModelPair);

				for (MatchRow matchRow : matchRows) {
					if (mapOfNodeNameToRowids.matchRowReferencesRowidsInTheMap(keyModelPair, matchRow)) {
						String nodeName = keyModelPair.getModel().getFullName();
						String rowid1 = matchRow.getString("ROWID_OBJECT").trim();
						String rowid2 = matchRow.getString("ROWID_OBJECT_MATCHED").trim();
						// The tracker skips a node and rowid pair already added, so the same match
						// met again through another path is removed only once.
						if (!duplicateTracker.isCombinationAdded(nodeName, rowid1, rowid2)) {
							duplicateTracker.addCombination(nodeName, rowid1, rowid2);

							DeleteInfo matchInfo = new DeleteInfo(nodeName, rowid1, rowid2);
							deleteInfoList.add(matchInfo);
						}
					}
				}
			}
		}
		
		return deleteInfoList;
	}
	
	protected void executeRemoveMatchRecord(DeleteInfo deleteInfo) throws StepException {
		// The full node name stored in the delete info finds the element whose hub object UID
		// addresses the request.
		Simple simple = (Simple)this.stepContext.getRepository().getCoElement(deleteInfo.getNodeName());
		
		RecordKey recordKey = new RecordKey();
		// rowid1 is the record key and rowid2 is the only matched key, so each request removes
		// exactly one pair.
		recordKey.setRowid(deleteInfo.getRowid1());
		
		RecordKey matchedRecordKey = new RecordKey();
		matchedRecordKey.setRowid(deleteInfo.getRowid2());
		
		ArrayList<RecordKey> recordKeyList = new ArrayList<RecordKey>();
		recordKeyList.add(matchedRecordKey);
		
		RemoveMatchedRecordsRequest removeMatchRequest = new RemoveMatchedRecordsRequest();
		removeMatchRequest.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
		removeMatchRequest.setRecordKey(recordKey);
		removeMatchRequest.setRecordKeyList(recordKeyList);
		
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(deleteInfo);
		}
		
		// The response is not inspected.
		this.stepContext.getSif().call(removeMatchRequest);
	}
}
