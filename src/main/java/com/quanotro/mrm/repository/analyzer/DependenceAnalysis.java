package com.quanotro.mrm.repository.analyzer;

import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TaskHierarchy;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;

import java.util.Set;

/**
 * Dependency analysis of the objects of a repository: picks the analyzer of an object by its kind
 * and runs it on the repository.
 */
public final class DependenceAnalysis {

    private DependenceAnalysis() {
    }

    /**
     * @return the uids of the objects that depend on the object
     * @throws IllegalArgumentException for a kind of object no analyzer knows
     */
    public static Set<String> getDependents(MrmRepository repository, Object object) {
        return analyzer(object).getDependents(new AnalyzerContext(repository), object);
    }

    /**
     * @return the uids of the objects the object depends on
     * @throws IllegalArgumentException for a kind of object no analyzer knows
     */
    public static Set<String> getSupporters(MrmRepository repository, Object object) {
        return analyzer(object).getSupporters(new AnalyzerContext(repository), object);
    }

    /**
     * @return the analyzer of the object's kind, a view root's before a view node's
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Analyzer<Object> analyzer(Object object) {
        Analyzer analyzer;
        if (object instanceof ViewRoot) {
            analyzer = new ViewRootDependenceAnalyzer();
        } else if (object instanceof ViewNode) {
            analyzer = new ViewNodeDependenceAnalyzer();
        } else if (object instanceof ViewField) {
            analyzer = new ViewFieldDependenceAnalyzer();
        } else if (object instanceof COSimple) {
            analyzer = new COSimpleDependenceAnalyzer();
        } else if (object instanceof COField) {
            analyzer = new COFieldDependenceAnalyzer();
        } else if (object instanceof TaskHierarchy) {
            analyzer = new TaskHierarchyDependencyAnalyzer();
        } else if (object instanceof ReposSamRolePrivsDataObject) {
            analyzer = new SamRolePrivilegeDependenceAnalyzer();
        } else {
            throw new IllegalArgumentException("No dependency analyzer for " + object);
        }
        return analyzer;
    }
}
