package com.valmeto.mdm.cs.steps.pager;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reaches the business entities of a pager's items. The items of a pager are the values of its
 * first many-valued property (item). Either an item is the base object itself, or it wraps
 * one in a containment property of a base object type and carries values of its own beside it
 * (the item properties, for example a search score).
 */
public class PagerItemAccess {

    private final Property itemsProperty;

    /**
     * The item's property that holds its base object; null when the items are the base objects.
     */
    private final Property businessEntityProperty;

    private final Collection<String> itemProperties;

    private PagerItemAccess(Property itemsProperty, Property businessEntityProperty, Collection<String> itemProperties) {
        this.itemsProperty = itemsProperty;
        this.businessEntityProperty = businessEntityProperty;
        this.itemProperties = itemProperties;
    }

    /**
     * @param pager a pager data object
     * @return the access for the items of the pager's type
     * @throws IllegalArgumentException when the type has no many-valued property
     */
    public static PagerItemAccess getPagerItemAccess(DataObject pager) {
        Type pagerType = pager.getType();
        Property itemsProperty = CoSdoTypeHelper.getItemsProperty(pagerType);
        if (itemsProperty == null) {
            throw new IllegalArgumentException(pagerType.getName() + " has no items");
        }
        Type itemType = itemsProperty.getType();
        if (CoSdoTypeHelper.isBaseObjectType(itemType)) {
            return new PagerItemAccess(itemsProperty, null, Collections.emptyList());
        }
        Property businessEntityProperty = null;
        List<String> itemProperties = new ArrayList<>();
        for (Object candidate : itemType.getProperties()) {
            Property property = (Property) candidate;
            if (property.isMany()) {
                continue;
            }
            if (property.isContainment()) {
                if (businessEntityProperty == null && (CoSdoTypeHelper.isBaseObjectType(property.getType())
                        || isEntityType(property.getType()))) {
                    businessEntityProperty = property;
                }
            } else if (property.getType().isDataType()) {
                itemProperties.add(property.getName());
            }
        }
        if (businessEntityProperty == null) {
            throw new IllegalArgumentException(itemType.getName() + " holds no base object");
        }
        return new PagerItemAccess(itemsProperty, businessEntityProperty, Collections.unmodifiableList(itemProperties));
    }

    /**
     * @return the items of the pager, in their order
     */
    @SuppressWarnings("unchecked")
    public List<DataObject> getPagerItems(DataObject pager) {
        return pager.getList(itemsProperty);
    }

    /**
     * @return whether the type is the co-base CompositeObjectBase, as an item that holds a whole
     *         business entity declares it
     */
    private static boolean isEntityType(Type type) {
        return CoSdoTypeHelper.CO_BASE_URI.equals(type.getURI()) && "CompositeObjectBase".equals(type.getName());
    }

    /**
     * @return the base object of the item: the root node of the business entity it holds
     */
    public DataObject getBaseObject(DataObject item) {
        if (businessEntityProperty == null) {
            return item;
        }
        DataObject held = item.getDataObject(businessEntityProperty);
        return held == null ? null : rootNode(held);
    }

    /**
     * @return the whole business entity the item holds, else the item
     */
    public DataObject getBusinessEntity(DataObject item) {
        return businessEntityProperty != null && isEntityType(businessEntityProperty.getType())
                ? item.getDataObject(businessEntityProperty) : item;
    }

    /**
     * @return the business entity when it is a base object, else the root node it holds, else the
     *         business entity
     */
    private static DataObject rootNode(DataObject businessEntity) {
        if (!CoSdoTypeHelper.isBaseObjectType(businessEntity.getType())) {
            for (Object property : businessEntity.getType().getProperties()) {
                Property candidate = (Property) property;
                if (candidate.isContainment() && !candidate.isMany()
                        && CoSdoTypeHelper.isBaseObjectType(candidate.getType()) && businessEntity.isSet(candidate)) {
                    return businessEntity.getDataObject(candidate);
                }
            }
        }
        return businessEntity;
    }

    /**
     * @return the names of the values an item carries beside its base object
     */
    public Collection<String> getItemProperties() {
        return itemProperties;
    }

    /**
     * Makes the business entity, or the root node of a composite that holds it, the item's base
     * object: the base object is itself the item when the items are the base objects, and is put
     * into the item otherwise, or the whole entity where the item holds one. The pager's list is left alone, so items of one pager may be set
     * from several threads; {@link #setPagerItems(DataObject, List)} puts them in the pager.
     *
     * @return the item as it is to stand in the pager
     */
    public DataObject setBusinessEntity(DataObject item, DataObject businessEntity) {
        DataObject baseObject = rootNode(businessEntity);
        if (businessEntityProperty == null) {
            return baseObject;
        }
        item.setDataObject(businessEntityProperty,
                isEntityType(businessEntityProperty.getType()) ? businessEntity : baseObject);
        return item;
    }

    /**
     * Makes the items the pager's items, in their order, in place of those it holds.
     */
    @SuppressWarnings("unchecked")
    public void setPagerItems(DataObject pager, List<DataObject> items) {
        List<DataObject> pagerItems = pager.getList(itemsProperty);
        List<DataObject> newItems = new ArrayList<>(items);
        pagerItems.clear();
        pagerItems.addAll(newItems);
    }
}
