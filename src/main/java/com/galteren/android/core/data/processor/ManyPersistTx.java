/*
 * A template that turns one JSON array into persisted entities. Subclasses supply where the array
 * is found and how an element is built, compared and saved. createAndPersistEntityFromJson drives
 * these steps in array order.
 */
package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.EcException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates and persists one entity per element of a JSON array. Unless duplicates are allowed,
 * an element equal (isListed) to one already handled is skipped.
 */
public abstract class ManyPersistTx<T> {

    protected abstract JSONArray getElementsFromJson(JSONObject parentJson) throws JSONException;

    protected abstract T create(JSONObject elementJson) throws EcException;

    protected abstract T persist(T entity);

    protected abstract boolean isListed(List<T> entities, T entity);

    protected abstract boolean allowDuplicates();

    public List<T> createAndPersistEntityFromJson() throws JSONException, EcException {
        // This form passes a null parent, so getElementsFromJson must cope with null.
        return createAndPersistEntityFromJson(null);
    }

    public List<T> createAndPersistEntityFromJson(JSONObject parentJson) throws JSONException, EcException {
        List<T> entities = new ArrayList<T>();
        JSONArray elementsJson = getElementsFromJson(parentJson);
        // A missing array gives an empty list, never null.
        if (elementsJson == null) {
            return entities;
        }
        for (int i = 0; i < elementsJson.length(); i++) {
            // A non-object element throws JSONException and stops the loop.
            T entity = create(elementsJson.getJSONObject(i));
            // A null from create drops only this element.
            if (entity == null) {
                continue;
            }
            // The check runs against what persist already returned in this call, so the first of
            // equal elements is kept.
            if (!allowDuplicates() && isListed(entities, entity)) {
                continue;
            }
            entities.add(persist(entity));
        }
        return entities;
    }
}
