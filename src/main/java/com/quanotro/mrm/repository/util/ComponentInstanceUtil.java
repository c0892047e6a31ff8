package com.quanotro.mrm.repository.util;

import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class ComponentInstanceUtil {
    
    /**
     * Finds the first component instance whose key ends with the specified Quanotro object type Id.
     * 
     * @param repository The repository instance that contains the component instance
     * @param quanotroObjectTypeId The Quanotro object type Id of the desired mrmComponentInstance
     * @return The first mrmComponentInstance which has the Quanotro object type Id of the specified
     *         quanotroObjectTypeId
     */
    public static MrmComponentInstance getComponentInstanceByQuanotroObjectTypeId(MrmRepository repository, 
            String quanotroObjectTypeId) {
        MrmComponentInstance result = null;
        // Keys are split on ':' and only the last part is compared, so "A:B:C" matches "C". Map
        // iteration order decides which match counts as first. Returns null when no key matches or
        // the id is null.
        for (Iterator<String> iterator = repository.getComponentInstances().keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            String[] temp = StringUtils.split(key, ':');
            String name = temp[temp.length-1];
            if (name.equals(quanotroObjectTypeId)) {
                result = repository.getComponentInstances().get(key);
                break;
            }
        }
        return result;
    }
}
