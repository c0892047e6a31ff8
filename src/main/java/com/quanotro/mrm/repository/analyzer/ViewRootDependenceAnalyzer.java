/*
 * Extends the view-node analysis for the root of a view. Dependents are what the parent analyzer
 * reports, plus each transformation mapping whose view or BE name equals the root's name. They
 * also include each query in a BES query group whose JSON parses to a search on that business
 * entity. Supporters are the parent's, plus the first CO root found under the root's CO name.
 */
package com.quanotro.mrm.repository.analyzer;

import com.google.gson.Gson;
import com.valmeto.mdm.searchquery.SearchQuery;
import com.quanotro.mrm.repository.beans.schema.BE2XML;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmQuery;
import com.quanotro.mrm.repository.beans.schema.MrmQueryGroup;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.View2CO;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XML2BE;
import com.quanotro.mrm.repository.util.GlobalUidUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * ViewRoot dependency analyzer
 */
public class ViewRootDependenceAnalyzer extends ViewNodeDependenceAnalyzer<ViewRoot> {

    @Override
    public Set<String> getDependents(AnalyzerContext context, ViewRoot value) {
        // The parent's set is extended in place and returned.
        Set<String> dependents = super.getDependents(context, value);
        MrmRepository repository = context.getRepository();
        TransformationConfig config = repository.getTransformationConfig();
        if (config != null) {
            // Scans the child objects once and picks out four mapping kinds by type. CO2View and
            // View2CO are matched on their view name, BE2XML and XML2BE on their BE name, all
            // against the same root name.
            Collection<Object> childObjects = config.getChildObjects();
            for (Object object : childObjects) {
                if (object instanceof CO2View) {
                    CO2View co2View = (CO2View) object;
                    if (StringUtils.equals(value.getName(), co2View.getView())) {
                        dependents.add(GlobalUidUtil.getUidString(repository, co2View));
                    }
                } else if (object instanceof View2CO) {
                    View2CO view2Co = (View2CO) object;
                    if (StringUtils.equals(value.getName(), view2Co.getView())) {
                        dependents.add(GlobalUidUtil.getUidString(repository, view2Co));
                    }
                } else if (object instanceof BE2XML) {
                    BE2XML be2Xml = (BE2XML) object;
                    if (StringUtils.equals(value.getName(), be2Xml.getBeName())) {
                        dependents.add(GlobalUidUtil.getUidString(repository, be2Xml));
                    }
                } else if (object instanceof XML2BE) {
                    XML2BE xml2BE = (XML2BE) object;
                    if (StringUtils.equals(value.getName(), xml2BE.getBeName())) {
                        dependents.add(GlobalUidUtil.getUidString(repository, xml2BE));
                    }
                }
            }
        }

        Gson gson = new Gson();
        List<MrmQueryGroup> queryGroups = repository.getQueryGroups();

        for (MrmQueryGroup queryGroup : queryGroups) {
            // Only BES query groups are searched; their query text is parsed as JSON for a
            // SearchQuery, and other groups are not parsed.
            if (queryGroup.isBesQueryGroup()) {
                List<MrmQuery> queries = queryGroup.getQueries();
                for (MrmQuery query : queries) {
                    // Gson maps the stored JSON onto SearchQuery. A null result is skipped, and
                    // only the businessEntity field is compared with the root name.
                    SearchQuery searchQuery = gson.fromJson(query.getSqlString(), SearchQuery.class);
                    if (searchQuery != null && StringUtils.equals(searchQuery.getBusinessEntity(), value.getName())) {
                        dependents.add(GlobalUidUtil.getUidString(repository, query));
                    }
                }
            }
        }

        return dependents;
    }

    @Override
    public Set<String> getSupporters(AnalyzerContext context, ViewRoot value) {
        Set<String> supporters = super.getSupporters(context, value);

        String coName = value.getCoName();
        // A null or empty CO name means no CO supporter is added.
        if (!StringUtils.isEmpty(coName)) {
            MrmRepository repository = context.getRepository();
            COConfig coConfig = repository.getCOConfig();
            if (coConfig != null) {
                Collection<CORoot> coRoots = coConfig.findCoRootsByName(coName);
                // Only the first root from the lookup is added even if several share the name, so
                // which one is chosen depends on the returned collection's iteration order.
                if (!coRoots.isEmpty()) {
                    supporters.add(GlobalUidUtil.getUidString(repository, coRoots.iterator().next()));
                }
            }
        }

        return supporters;
    }
}
