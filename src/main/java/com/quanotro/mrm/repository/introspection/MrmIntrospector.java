/*
 * Turns the properties of a change into calls on proxies of repository objects. newProxy builds a
 * proxy around a new object for an object type, and getProxy wraps an existing object, chosen by
 * its class. setProperties maps each property name to a one-argument setter found by reflection
 * and invokes it with the property's value. getPropertyType gives that setter's parameter type,
 * which is the type a value must have to be set. Bundles of type DbBundle can be wrapped by
 * getProxy but not created, because newProxy has no case for them.
 */
package com.quanotro.mrm.repository.introspection;

import com.torsanor.cmx.server.datalayer.access.ReposComponentInstanceDataObject;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.CONetworkRelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.DbBundle;
import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SearchableField;
import com.quanotro.mrm.repository.beans.schema.SearchableRoot;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.sif.message.QuanotroObjectType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Creates repository objects from the properties of a change and sets properties on them, through
 * a proxy per object type. A property "someName" (or "some_name") is set by the proxy's one-argument
 * method setSomeName; the method's parameter type is the property's type.
 */
public final class MrmIntrospector {

    /**
     * Only static methods; never instantiated.
     */
    private MrmIntrospector() {
    }

    /**
     * @return a proxy around a new object of the type, with the properties set
     */
    public static Object createObject(QuanotroObjectType objectType, Map<String, Property> properties,
            MrmRepository repository) throws MrmIntrospectionException {
        // An object type without a case in newProxy fails here, before any property is set.
        Object proxy = newProxy(objectType);
        setProperties(objectType, proxy, properties, repository);
        return proxy;
    }

    /**
     * Sets each property on the proxy, in the order of the map.
     */
    public static void setProperties(QuanotroObjectType objectType, Object proxy, Map<String, Property> properties,
            MrmRepository repository) throws MrmIntrospectionException {
        // getProxy returns null for objects without a proxy; such a case is reported here rather
        // than failing later on proxy.getClass().
        if (proxy == null) {
            throw new MrmIntrospectionException("No object of type " + objectType + " to set properties on");
        }
        // The map's keys are not used; each property's own name picks the setter. Properties set
        // before a failing one stay set on the object.
        for (Property property : properties.values()) {
            Method setter = findSetter(proxy.getClass(), property.getName());
            if (setter == null) {
                throw new MrmIntrospectionException("Object type " + objectType + " has no property "
                        + property.getName());
            }
            try {
                // The value must already have the setter's parameter type. A String given for a
                // Boolean setter, or null for a primitive parameter, raises
                // IllegalArgumentException.
                setter.invoke(proxy, property.getValue());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new MrmIntrospectionException("Cannot set " + property + " on " + objectType, e);
            } catch (InvocationTargetException e) {
                // The exception the setter itself threw is unwrapped, and its message is appended
                // to the exception's message.
                throw new MrmIntrospectionException("Cannot set " + property + " on " + objectType + ": "
                        + e.getCause().getMessage(), e.getCause());
            }
        }
    }

    /**
     * @return the type the proxy of the object type takes for the property, or null when it has
     *         none
     */
    public static Class<?> getPropertyType(QuanotroObjectType objectType, String name) {
        // A type that newProxy rejects, such as a DB bundle, has no proxy class here, so the
        // answer is null.
        Class<?> proxyClass = getProxyClass(objectType);
        Method setter = proxyClass == null ? null : findSetter(proxyClass, name);
        // Index 0 exists because findSetter only returns one-parameter methods.
        return setter == null ? null : setter.getParameterTypes()[0];
    }

    /**
     * @return the proxy around an existing repository object, or null for an object without one
     */
    public static Object getProxy(Object object) {
        // Anything else, including null, yields null.
        if (object instanceof CORoot) {
            return new CORootProxy((CORoot) object);
        } else if (object instanceof COLookup) {
            return new COLookupProxy((COLookup) object);
        } else if (object instanceof COHierarchy) {
            return new COHierarchyProxy((COHierarchy) object);
        } else if (object instanceof COHierarchyRelationship) {
            return new COHierarchyRelationshipProxy((COHierarchyRelationship) object);
        } else if (object instanceof CONetworkRelationship) {
            return new CONetworkRelationshipProxy((CONetworkRelationship) object);
        } else if (object instanceof MrmComponentInstance) {
            return new MrmComponentInstanceProxy((MrmComponentInstance) object);
        } else if (object instanceof ViewRoot) {
            return new ViewRootProxy((ViewRoot) object);
        } else if (object instanceof SearchableRoot) {
            return new SearchableRootProxy((SearchableRoot) object);
        } else if (object instanceof SearchableField) {
            return new SearchableFieldProxy((SearchableField) object);
        } else if (object instanceof DbBundle) {
            return new DbResourceBundleProxy((DbBundle) object);
        }
        return null;
    }

    private static Object newProxy(QuanotroObjectType objectType) throws MrmIntrospectionException {
        // A switch on a null enum would throw NullPointerException, so a null type falls through
        // to the exception below.
        if (objectType != null) {
            switch (objectType) {
            case CO_ROOT:
                return new CORootProxy(new CORoot());
            case CO_LOOKUP:
                return new COLookupProxy(new COLookup());
            case CO_HIERARCHY:
                return new COHierarchyProxy(new COHierarchy());
            case CO_HIERARCHY_RELATIONSHIP:
                return new COHierarchyRelationshipProxy(new COHierarchyRelationship());
            case CO_RELATIONSHIP:
                return new CONetworkRelationshipProxy(new CONetworkRelationship());
            case COMPONENT_INSTANCE:
                // Unlike the other cases, the component instance is built around an explicitly
                // created data object.
                return new MrmComponentInstanceProxy(new MrmComponentInstance(new ReposComponentInstanceDataObject()));
            case VIEW_NODE:
                return new ViewRootProxy(new ViewRoot());
            case SEARCHABLE_CO:
                return new SearchableRootProxy(new SearchableRoot());
            case SEARCHABLE_FIELD:
                return new SearchableFieldProxy(new SearchableField());
            default:
                break;
            }
        }
        throw new MrmIntrospectionException("Objects of type " + objectType + " cannot be created by a change");
    }

    private static Class<?> getProxyClass(QuanotroObjectType objectType) {
        try {
            // Builds a throwaway proxy and object only to learn the proxy's class.
            return newProxy(objectType).getClass();
        } catch (MrmIntrospectionException e) {
            return null;
        }
    }

    private static Method findSetter(Class<?> proxyClass, String propertyName) {
        // Underscores are dropped and the next character is uppercased, as is the first character.
        // For example, "hub_object" and "hubObject" both give setHubObject, and "_name" gives
        // setName. Other characters keep their case, so "HUB_OBJECT" gives setHUBOBJECT, which
        // matches no setter.
        StringBuilder name = new StringBuilder("set");
        boolean upper = true;
        for (char c : propertyName.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        // Only public methods, inherited ones included, are searched, and names are matched
        // case-sensitively.
        for (Method method : proxyClass.getMethods()) {
            if (method.getName().equals(name.toString()) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }
}
