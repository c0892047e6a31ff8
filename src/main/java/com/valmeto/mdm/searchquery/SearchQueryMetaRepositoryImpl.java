/*
 * Derives search query templates for a business entity from the repository's match configuration.
 * Each match rule set flagged as a search set becomes a template. Its fields are the
 * business-entity field paths behind the set's match columns, and fields from match-key columns
 * are marked mandatory. A match column is placed by indexing the entity's node tree by constraint
 * path and then rebuilding a key of the same form from its chain of match path components. A
 * synthetic NONE template, the union of the real templates' field names with none mandatory, is
 * returned alone or appended after them.
 */
package com.valmeto.mdm.searchquery;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COConstrained;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumnSourceColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPathComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRule;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleSet;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * @see SearchQueryMetaRepository
 */
public class SearchQueryMetaRepositoryImpl implements SearchQueryMetaRepository {

    /**
     * Separator for index paths. The root key is "/", and each constrained level appends its
     * constraint plus "/", e.g. "/A/B/".
     */
    private static final String SEP = "/";
    /**
     * Name of the synthetic union template; a null rule set name is treated the same way.
     */
    private static final String NONE = "NONE";

    private final MrmRepository mrmRepository;

    public SearchQueryMetaRepositoryImpl(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    @Override
    public SearchQueryMetadata queryTemplate(String beName, String matchRuleSet) {
        // An unknown entity fails here with SIP-50131 before any rule set is looked at.
        COSimple<?, ?> coRoot = findCoRoot(beName);
        Map<String, List<BENode>> index = index(coRoot);
        if (matchRuleSet == null || NONE.equals(matchRuleSet)) {
            List<SearchQueryMetadata> queryTemplate = realMatchRules(beName);
            return matchRuleNONE(beName, queryTemplate);
        } else {
            MrmBaseObject mrmBaseObject = coRoot.findHubObject(mrmRepository);
            MrmMatchRuleSet ruleSet = mrmBaseObject.findMatchRuleSetByName(matchRuleSet);
            if (ruleSet != null) {
                SearchQueryMetadata searchQueryMetadata = getSearchQueryMetadata(beName, index, ruleSet);
                // getSearchQueryMetadata gives null when the named set exists but is not flagged
                // as a search set, reported as SIP-50271. A name with no matching set at all gives
                // SIP-16120.
                if (searchQueryMetadata != null) {
                    return searchQueryMetadata;
                } else {
                    throw new SipRuntimeException("SIP-50271", (Object) matchRuleSet, (Object) null);
                }
            } else {
                throw new SipRuntimeException("SIP-16120", (Object) matchRuleSet, (Object) null);
            }
        }
    }

    @Override
    public SearchQueryMetadataPager queryTemplates(String beName) {
        List<SearchQueryMetadata> queryTemplate = realMatchRules(beName);
        // The NONE template is computed from the real ones before it is appended, so it is the
        // last entry and never counts its own fields.
        queryTemplate.add(matchRuleNONE(beName, queryTemplate));
        return new SearchQueryMetadataPager(queryTemplate);
    }

    /**
     * A HashSet keeps a field shared by several rule sets only once, and the field order follows
     * the set's iteration rather than the rule sets. An empty input gives a NONE template with no
     * fields.
     */
    private static SearchQueryMetadata matchRuleNONE(String beName, Iterable<SearchQueryMetadata> queryTemplate) {
        Collection<String> names = new HashSet<>();
        for (SearchQueryMetadata queryMetadata : queryTemplate) {
            for (SearchFieldMetadata searchFieldMetadata : queryMetadata.getSearchFields()) {
                names.add(searchFieldMetadata.getName());
            }
        }
        List<SearchFieldMetadata> fields = new ArrayList<>();
        for (String name : names) {
            fields.add(new SearchFieldMetadata(name, false));
        }
        return new SearchQueryMetadata(beName, NONE, fields);
    }

    /**
     * Goes through the hub object's rule sets in listed order, keeping only those that yield a
     * template. It returns a new mutable list, which queryTemplates appends to.
     */
    private List<SearchQueryMetadata> realMatchRules(String beName) {
        List<SearchQueryMetadata> queryTemplate = new ArrayList<>();
        COSimple<?, ?> coSimple = findCoRoot(beName);
        Map<String, List<BENode>> index = index(coSimple);
        MrmBaseObject mrmBaseObject = coSimple.findHubObject(mrmRepository);
        List<MrmMatchRuleSet> matchRuleSets = mrmBaseObject.getMatchRuleSets();
        for (MrmMatchRuleSet matchRuleSet : matchRuleSets) {
            SearchQueryMetadata searchQueryMetadata = getSearchQueryMetadata(beName, index, matchRuleSet);
            if (searchQueryMetadata != null) {
                queryTemplate.add(searchQueryMetadata);
            }
        }
        return queryTemplate;
    }

    /**
     * A null CO configuration, a missing node or a node that is not a COSimple all raise SIP-50131
     * with the name.
     */
    private COSimple<?, ?> findCoRoot(String name) {
        COConfig coConfig = mrmRepository.getCOConfig();
        if (coConfig != null) {
            XmlObject<?, ?> node = COUtil.getNode(coConfig, name);
            if (node instanceof COSimple) {
                return (COSimple<?, ?>) node;
            }
        }
        throw new SipRuntimeException("SIP-50131", (Object) name, (Object) null);
    }

    private SearchQueryMetadata getSearchQueryMetadata(String beName, Map<String, List<BENode>> index, MrmMatchRuleSet matchRuleSet) {
        SearchQueryMetadata searchQueryMetadata = null;
        // A null indicator counts as false, so only sets explicitly flagged as search sets produce
        // a template; for the others the method returns null.
        Boolean searchMatchSetIndicator = matchRuleSet.getMatchRuleSet().getSearchMatchSetIndicator();
        if (searchMatchSetIndicator != null && searchMatchSetIndicator) {
            Set<String> allFields = new HashSet<>();
            Set<String> mandatoryFields = new HashSet<>();
            List<MrmMatchRule> rules = matchRuleSet.getRules();
            for (MrmMatchRule rule : rules) {
                List<MrmMatchRuleComponent> components = rule.getComponents();
                for (MrmMatchRuleComponent component : components) {
                    String matchColumnId = component.getMatchColumnId();
                    MrmMatchColumn mrmMatchColumn = mrmRepository.findMatchColumnById(matchColumnId);
                    boolean matchKey = mrmMatchColumn.isMatchKey();
                    String pathComponentId = mrmMatchColumn.getPathComponentId();
                    // A column with no path component sits at the root and uses key "/". Otherwise
                    // matchPath builds the key of the child level the column belongs to.
                    String path = pathComponentId != null ? matchPath(pathComponentId) : SEP;
                    List<BENode> beNodes = index.get(path);
                    // A path with no indexed node adds no fields instead of failing.
                    if (beNodes != null) {
                        for (BENode beNode : beNodes) {
                            Collection<String> coFields = findBEFieldsForMatchColumns(mrmMatchColumn, beNode);
                            allFields.addAll(coFields);
                            // Match-key fields stay in allFields as well;
                            // createSearchQueryMetadata separates the two sets later.
                            if (matchKey) {
                                mandatoryFields.addAll(coFields);
                            }
                        }
                    }
                }
            }
            searchQueryMetadata = createSearchQueryMetadata(beName, matchRuleSet, allFields, mandatoryFields);
        }
        return searchQueryMetadata;
    }

    //return path based field names like "XREF.MRA_NUMBER"
    //the simplest path based on the path of containing object
    private Collection<String> findBEFieldsForMatchColumns(MrmMatchColumn mrmMatchColumn, BENode beNode) {
        // Each source column's name is looked up among beNode's fields, and only COSimple nodes
        // yield fields. The first dotted segment is dropped from each built path, so "A.B.C"
        // becomes "B.C". A path without a dot is kept whole, since indexOf gives -1.
        Collection<String> coFields = new HashSet<>();
        List<MrmMatchColumnSourceColumn> matchSourceColumns = mrmMatchColumn.getMatchSourceColumns();
        for (MrmMatchColumnSourceColumn matchSourceColumn : matchSourceColumns) {
            if (beNode instanceof COSimple) {
                COSimple<?, ?> coSimple = (COSimple<?, ?>) beNode;
                String columnRowid = matchSourceColumn.getColumnRowid();
                MrmColumn mrmColumn = mrmRepository.findColumnById(columnRowid);
                String columnName = mrmColumn.getName();
                Collection<COField> coFieldsByColumnName = coSimple.findCoFieldsByColumnName(columnName, true);
                for (COField coField : coFieldsByColumnName) {
                    String fullPath = COUtil.buildPath(coField);
                    coFields.add(fullPath.substring(fullPath.indexOf('.') + 1));
                }
            }
        }
        return coFields;
    }

    private static SearchQueryMetadata createSearchQueryMetadata(String beName, MrmMatchRuleSet matchRuleSet, Set<String> allFields, Set<String> mandatoryFields) {
        // Removing the mandatory names from allFields keeps each name once, flagged mandatory if
        // any match-key column produced it; this changes the caller's set. Example: all {a,b,c}
        // and mandatory {b} give b(true) first, then a and c (false).
        allFields.removeAll(mandatoryFields);
        List<SearchFieldMetadata> searchFieldMetadata = new ArrayList<>();
        for (String mandatoryField : mandatoryFields) {
            searchFieldMetadata.add(new SearchFieldMetadata(mandatoryField, true));
        }
        for (String allField : allFields) {
            searchFieldMetadata.add(new SearchFieldMetadata(allField, false));
        }
        return new SearchQueryMetadata(beName, matchRuleSet.getName(), searchFieldMetadata);
    }

    private static Map<String, List<BENode>> index(BENode coRoot) {
        // Starts the recursive walk at key "/" with a fresh map.
        return index(SEP, coRoot, new HashMap<>());
    }

    /**
     * Files the node under its path, creating the list on first use, so nodes that share a path
     * are all kept. It recurses only into COConstrained children, each under parent path plus
     * constraint plus "/". Example: root, constrained child A, and its constrained child B give
     * keys "/", "/A/", "/A/B/". The map is filled in place and returned.
     */
    private static Map<String, List<BENode>> index(String currentPath, BENode currentNode, Map<String, List<BENode>> map) {
        List<BENode> beNodes = map.get(currentPath);
        if (beNodes == null) {
            beNodes = new ArrayList<>();
            map.put(currentPath, beNodes);
        }
        beNodes.add(currentNode);
        List<? extends BENode> childNodes = currentNode.getChildNodes();
        for (BENode childNode : childNodes) {
            if (childNode instanceof COConstrained) {
                String constraint = ((COConstrained) childNode).getConstraint();
                index(currentPath + constraint + SEP, childNode, map);
            }
        }
        return map;
    }

    /**
     * Walks up through parent ids, taking each component's foreign-key object name and prepending
     * it. The top component, which has no parent, is not added. Example: chain C3→C2→C1 with names
     * n3, n2, n1, where C1 has no parent, gives "/n2/n3/".
     */
    private String matchPath(String componentId) {
        List<String> path = new ArrayList<>();
        String currentId = componentId;
        while (currentId != null) {
            MrmMatchPathComponent component = mrmRepository.findMatchPathComponentById(currentId);
            String foreignKeyId = component.getForeignKeyId();
            MrmForeignKey mrmForeignKey = mrmRepository.findForeignKeyById(foreignKeyId);
            String quanotroObjectName = mrmForeignKey.getQuanotroObjectName(mrmRepository);
            currentId = component.getParentPathComponentId();
            if (currentId != null) {
                path.add(0, quanotroObjectName);
            }
        }
        return SEP + StringUtils.join(path, SEP) + SEP;
    }

}
