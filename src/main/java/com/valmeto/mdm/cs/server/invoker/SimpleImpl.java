/*
 * Adapts a COSimple node to the Simple interface. The constructor builds the hub-object wrapper
 * and the field list once, so getHubObject and getFields return what was built then. The full name
 * derived from the repository is reused as the local part of the XML type.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.cs.steps.meta.LocalizationHelper;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.xml.namespace.QName;

public class SimpleImpl<T extends COSimple<?, ?>> implements Simple {
	private MrmRepository mrmRepository;
	private T delegate;
	private HubObject hubObject;
	private Collection<Field> fields;

	public SimpleImpl(T delegate, MrmRepository mrmRepository) {
		this.mrmRepository = mrmRepository;
		this.delegate = delegate;
		hubObject = new HubObjectImpl(delegate.getHubObject(), mrmRepository);
		fields = convert(delegate.getCoAndSystemFields());
	}

	protected MrmRepository getMrmRepository() {
		return mrmRepository;
	}

	public T getDelegate() {
		return delegate;
	}

	@Override
	public BENode toBeNode() {
		return delegate;
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public HubObject getHubObject() {
		return hubObject;
	}

	@Override
	public Collection<Field> getFields() {
		return fields;
	}

	@Override
	public Label getLabel(Locale locale) {
		return new LabelImpl<>(locale, getDelegate(), new LocalizationHelper(locale, mrmRepository));
	}

	private Collection<Field> convert(Iterable<COField> coFields) {
		Collection<Field> fields = new ArrayList<>();

		for (COField coField : coFields) {
			// Whether a field is system-managed and whether it can be put comes from its metadata
			// as resolved in the repository.
			BEFieldMeta fieldMetadata = coField.getMetadata(mrmRepository);
			fields.add(new FieldImpl(coField, fieldMetadata.isSystem(), fieldMetadata.isPutable()));
		}

		return fields;
	}

	@Override
	public String getFullName() {
		// The repository object name has '|' replaced by '.', so "A|B" becomes "A.B".
		return delegate.getQuanotroObjectName(mrmRepository).replace('|', '.');
	}

	@Override
	public QName getXmlType() {
		return new QName("urn:co-ors.informatica.mdm", getFullName());
	}

}
