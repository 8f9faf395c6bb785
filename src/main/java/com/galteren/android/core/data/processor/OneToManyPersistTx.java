package com.galteren.android.core.data.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rewrites the match rows between a parent and its children (P = parent, C = child, M = match).
 * The parent's existing matches are reused in order, matches left over are deleted, and all
 * matches are then persisted in one go.
 */
public abstract class OneToManyPersistTx<P, C, M> {

    protected abstract List<M> getMatches(P parent);

    /**
     * Builds the match(es) for one child, filling the existing match when one is given. The
     * child is a C, or a Map.Entry of sequence to C for the sequence map form.
     */
    protected abstract List<M> createMatches(M existingMatch, P parent, Object child);

    protected abstract void deleteMatch(M match);

    protected abstract List<M> persistMatchesInTx(List<M> matches);

    public List<M> createAndPersistMatches(P parent, List<C> children) {
        List<Object> items = new ArrayList<Object>();
        if (children != null) {
            items.addAll(children);
        }
        return createAndPersist(parent, items);
    }

    /**
     * The children keyed by their sequence; they are matched in ascending sequence order.
     */
    public List<M> createAndPersistMatches(P parent, Map<Integer, C> sequencedChildren) {
        List<Object> items = new ArrayList<Object>();
        if (sequencedChildren != null) {
            // The TreeMap copy puts the entries in ascending key order, e.g. keys 3, 1, 2 are
            // matched as 1, 2, 3. A null key throws, since TreeMap sorts by natural order.
            items.addAll(new TreeMap<Integer, C>(sequencedChildren).entrySet());
        }
        return createAndPersist(parent, items);
    }

    private List<M> createAndPersist(P parent, List<Object> items) {
        // getMatches must not return null, because the ArrayList copy would throw on it.
        List<M> existing = new ArrayList<M>(getMatches(parent));
        List<M> matches = new ArrayList<M>();
        int index = 0;
        for (Object item : items) {
            // The n-th child refills the n-th existing match; children past the existing ones get
            // null and need a new match.
            M existingMatch = index < existing.size() ? existing.get(index) : null;
            // createMatches must return a list (possibly empty), since addAll throws on null.
            matches.addAll(createMatches(existingMatch, parent, item));
            index++;
        }
        // Matches past the last child are deleted before anything is persisted; with no children,
        // every existing match is deleted.
        for (int i = index; i < existing.size(); i++) {
            deleteMatch(existing.get(i));
        }
        return persistMatchesInTx(matches);
    }
}
