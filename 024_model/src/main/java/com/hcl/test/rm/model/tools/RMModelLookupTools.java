/*
 * Walks a tree of RMObservable nodes, where containers hold children and every other node is
 * treated as an RMObservableData leaf. Three depth-first, pre-order walks are offered: one visits
 * every node, one stops as soon as its visitor returns true, and one also passes the chain of
 * enclosing containers. The find methods build on the stopping walk. They keep results in a holder
 * the anonymous visitor can write to, and stop early once everything asked for has been found.
 */
package com.hcl.test.rm.model.tools;

import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class RMModelLookupTools {
    private RMModelLookupTools() {
        // stop instantiation
    }

    public static interface IRMModelVisitor {
        public void visit(RMObservableContainer container);
        public void visit(RMObservableData data);
    }

    public static void accept(RMObservable obs,
            final IRMModelVisitor visitor) {
        // Precondition: every non-container node is an RMObservableData, because it is cast
        // without a check.
        if (obs instanceof RMObservableContainer) {
            RMObservableContainer container = (RMObservableContainer) obs;
            visitor.visit(container);
            if (container.getChildren() != null) {
                for (RMObservable child : container.getChildren())
                    accept(child, visitor);
            }
        } else {
            RMObservableData data = (RMObservableData) obs;
            visitor.visit(data);
        }
    }

    public static interface IRMModelSearchVisitor {
        /** @return true to stop the search */
        boolean visit(RMObservable obs);
    }

    public static boolean accept(RMObservable obs,
            final IRMModelSearchVisitor visitor) {
        // The node is tested before its children, and a true from any depth returns straight up
        // the recursion, so no later sibling is visited.
        if (visitor.visit(obs))
            return true;

        if (obs instanceof RMObservableContainer) {
            RMObservableContainer container = (RMObservableContainer) obs;
            if (container.getChildren() != null) {
                for (RMObservable child : container.getChildren()) {
                    if (accept(child, visitor))
                        return true;
                }
            }
        }

        return false;
    }

    public static interface IRMModelCollectedParentsVisitor {
        public void visit(RMObservableContainer container, List<RMObservableContainer> parents);
        public void visit(RMObservableData data, List<RMObservableContainer> parents);
    }

    public static void accept(RMObservableContainer obs,
            final IRMModelCollectedParentsVisitor visitor) {
        List<RMObservableContainer> parents = new LinkedList<RMObservableContainer>();
        accept(obs, parents, visitor);
    }

    private static void accept(RMObservable obs, final List<RMObservableContainer> parents,
            final IRMModelCollectedParentsVisitor visitor) {
        if (obs instanceof RMObservableContainer) {
            RMObservableContainer container = (RMObservableContainer) obs;
            // The container sees its ancestors without itself; it is pushed only afterwards for
            // its children and popped once they are done, so one list serves as a stack for the
            // whole walk. Visitors get this live list and must copy it to keep it.
            visitor.visit(container, parents);
            parents.add(container);
            if (container.getChildren() != null) {
                for (RMObservable o : container.getChildren())
                    accept(o, parents, visitor);
            }
            parents.remove(parents.size() -1);
        } else {
            RMObservableData data = (RMObservableData) obs;
            visitor.visit(data, parents);
        }
    }

    public static RMObservable findObservable(RMObservable root, final String observableId) {
        // The one-element array lets the anonymous visitor store the match; it stays null when no
        // id matches.
        final RMObservable[] result = new RMObservable[1];
        accept(root, new RMModelLookupTools.IRMModelSearchVisitor() {
            @Override
            public boolean visit(RMObservable o) {
                if (o != null && o.getId().equals(observableId)) {
                    result[0] = o;
                    return true;
                }
                return false;
            }
        });
        return result[0];
    }

    public static Set<RMObservable> findObservables(RMObservable root, final Collection<String> observableIds) {
        final Set<RMObservable> result = new HashSet<RMObservable>();
        accept(root, new RMModelLookupTools.IRMModelSearchVisitor() {
            @Override
            public boolean visit(RMObservable o) {
                if (observableIds.contains(o.getId())) {
                    result.add(o);
                    // Stops once as many nodes were found as ids requested; for example, ids {a,
                    // b} end the walk right after the second match. With duplicate ids, or an id
                    // that matches nothing, the size is never reached and the whole tree is
                    // walked.
                    if (result.size() == observableIds.size())
                        return true;
                }
                return false;
            }
        });
        return result;
    }

    public static Set<RMObservableData> findObservableDatas(RMObservable root, final Collection<String> observableIds) {
        // LinkedHashSet keeps results in traversal order. Containers whose id matches are skipped,
        // so early stopping happens only when every requested id names a data leaf.
        final Set<RMObservableData> result = new LinkedHashSet<RMObservableData>();
        accept(root, new RMModelLookupTools.IRMModelSearchVisitor() {
            @Override
            public boolean visit(RMObservable o) {
                if (o instanceof RMObservableData && observableIds.contains(o.getId())) {
                    result.add((RMObservableData) o);
                    if (result.size() == observableIds.size())
                        return true;
                }
                return false;
            }
        });
        return result;
    }
}
