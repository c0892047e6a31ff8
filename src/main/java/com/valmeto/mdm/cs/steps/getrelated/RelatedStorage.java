/*
 * Pairs one related entity record with the relationship definition it was reached through and,
 * when there is one, the relationship record itself. The reverted flag records which side of the
 * relationship the entity sits on, and getEntityCoName uses it to pick the object name.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.sif.message.Record;

/**
* A wrapper for related relationship and entity records.
* 
*/
public class RelatedStorage {

	private final Record entity;
	private final Record relationship; 
	private final CORelationship coRelationship;
	private final boolean reverted;

	RelatedStorage(CORelationship rel, Record entity, boolean reverted) {
		// The relationship record is left null, so getRelationship returns null for storages built
		// this way.
		this(rel, entity, null, reverted);
	}

	RelatedStorage(CORelationship rel, Record entity, Record relationship, boolean reverted) {
		this.coRelationship = rel;
		this.entity = entity;
		this.relationship = relationship;
		this.reverted = reverted; 
	}

	public boolean isM2M() {
		return GetRelatedHelper.isM2M(coRelationship);
	}

	public Record getEntity() {
		return entity;
	}

	public Record getRelationship() {
		return relationship;
	}

	public CORelationship getCoRelationship() {
		return coRelationship;
	}

	public String getEntityCoName() {
		// Reverted entities are named from the from side, all others from the to side.
		return reverted ? coRelationship.getFrom().getReferencedObject().getName() :
			coRelationship.getTo().getReferencedObject().getName();
	}

	public boolean isReverted() {
		return reverted;
	}
}
