/*
 * Supplies a per-ORS SDO helper context built from the repository's XSD schemas through the shared
 * HelperContextFactory. The repository is passed as a schema provider whose version is the
 * repository's last change date as a string, and subclasses reuse that version through
 * getReposVersion.
 */
package com.valmeto.mdm.cs.server;

import com.quanotro.common.xml.XmlSchemaList;
import com.quanotro.common.xml.XmlSchemaProvider;
import com.quanotro.common.xml.sdo.HelperContextFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;

/**
 * Provides SDO helper contexts built from the repository schemas.
 */
public class HelperContextAware {

	public SDOHelperContext getSDOHelperContext(String orsId, MrmRepository repository) {
		return getSDOHelperContext(orsId, new ServerSchemaProvider(repository));
	}

	<E extends Exception> SDOHelperContext getSDOHelperContext(String orsId, XmlSchemaProvider<E> schema) throws E {
		HelperContextFactory.getHelperContextFactory();
		return HelperContextFactory.getHelperContextReloadIfNeeded(orsId, schema);
	}

	protected String getReposVersion(MrmRepository repository) {
		return ObjectUtils.toString(repository.getLastChangeDate());
	}

	/**
	 * Adapts the repository to the provider interface the factory reads. Its version and its
	 * schema list's version come from the same getReposVersion call, and it declares no checked
	 * exception.
	 */
	private class ServerSchemaProvider implements XmlSchemaProvider<RuntimeException> {
		private final MrmRepository repository;

		public ServerSchemaProvider(MrmRepository repository) {
			this.repository = repository;
		}

		@Override
		public String getSchemasVersion() {
			return getReposVersion(repository);
		}

		@Override
		public XmlSchemaList getSchemas() {
			return new XmlSchemaList(getReposVersion(repository), repository.getXsdRepository().getSchemas());
		}
	}
}
