/*
 * These static helpers walk a tree of observables depth first, always reporting a container before
 * its children. There are three visitor shapes: one visits every node split by kind, one is a
 * search that stops at the first true, and one also receives the chain of enclosing containers.
 * The find methods build on the search walk. They collect matches by id into a result captured by
 * a lambda and stop as soon as the requested ids are matched.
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

public final class RMModelLookupTools
{
    /**
     * The private constructor keeps this class a holder of static methods only.
     */
    private RMModelLookupTools()
    {
        // Nothing to do...
    }
    
    /************************************************************************/
    /*                                                                      */
    /*  COMMON                                                              */
    /*                                                                      */
    /************************************************************************/
    
    public interface IRMModelVisitor
    {
        void visit(RMObservableData data);
        
        void visit(RMObservableContainer container);
    }
    
    /**
     * Visitor proxy and root casting
     */
    public static void accept(RMObservable observable, IRMModelVisitor visitor)
    {
        // Children are visited in getChildren order after their parent, and a null child list is
        // treated as empty.
        if (observable instanceof RMObservableContainer) {
            RMObservableContainer container = (RMObservableContainer) observable;
            visitor.visit(container);
            if (container.getChildren() != null) {
                for (RMObservable children : container.getChildren()) {
                    accept(children, visitor);
                }
            }
        } else {
            // Any observable that is not a container is cast to data, so any other subtype would
            // throw ClassCastException here.
            RMObservableData data = (RMObservableData) observable;
            visitor.visit(data);
        }
    }
    
    public interface IRMModelSearchVisitor
    {
        boolean visit(RMObservable observable);
    }
    
    /**
     * Visitor proxy and root casting
     */
    public static boolean accept(RMObservable observable, IRMModelSearchVisitor visitor)
    {
        // The node is tested before its children, and a true result is passed straight up, which
        // ends the whole walk without visiting later siblings.
        if (visitor.visit(observable)) {
            return true;
        }
        // Visiting children, depth first...
        if (observable instanceof RMObservableContainer) {
            RMObservableContainer container = (RMObservableContainer) observable;
            if (container.getChildren() != null) {
                for (RMObservable children : container.getChildren()) {
                    if (accept(children, visitor)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public interface IRMModelCollectedParentsVisitor
    {
        void visit(RMObservableData data, List<RMObservableContainer> parents);
        
        void visit(RMObservableContainer container, List<RMObservableContainer> parents);
    }
    
    /**
     * Visitor proxy and root casting
     */
    public static void accept(RMObservableContainer container, IRMModelCollectedParentsVisitor visitor)
    {
        // One list is created per walk and changed in place. Visitors receive that same instance,
        // so a visitor that keeps the list after its call must copy it.
        List<RMObservableContainer> parents = new LinkedList<>();
        accept(container, parents, visitor);
    }
    
    private static void accept(RMObservable observable, List<RMObservableContainer> parents, IRMModelCollectedParentsVisitor visitor)
    {
        if (observable instanceof RMObservableContainer) {
            RMObservableContainer container = (RMObservableContainer) observable;
            // The visitor gets only the ancestors, not the container itself: for R containing C
            // containing D the calls receive [], [R] and [R, C].
            visitor.visit(container, parents);
            // Proceed in hierarchy...
            parents.add(container);
            if (container.getChildren() != null) {
                for (RMObservable children : container.getChildren()) {
                    accept(children, parents, visitor);
                }
            }
            // Removing the last entry undoes the add above, so siblings and later nodes see the
            // correct ancestor chain.
            parents.remove(parents.size() - 1);
        } else {
            RMObservableData data = (RMObservableData) observable;
            visitor.visit(data, parents);
        }
    }
    
    /************************************************************************/
    /*                                                                      */
    /*  FIND                                                                */
    /*                                                                      */
    /************************************************************************/
    
    /**
     * (slow)
     * Return any observable matching the id.
     */
    public static RMObservable findObservable(RMObservable root, String observableId)
    {
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final; it stays null when nothing matches.
        final RMObservable[] result = new RMObservable[1];
        accept(root, (RMObservable observable) -> {
            if (observable == null) {
                return false;
            }
            // The first node in depth-first order with an equal id wins, and returning true stops
            // the search.
            if (observable.getId().equals(observableId)) {
                result[0] = observable;
                return true;
            }
            return false;
        });
        return result[0];
    }
    
    /**
     * (slower)
     * Return any matching observables by ID
     */
    public static Set<RMObservable> findObservables(RMObservable root, final Collection<String> observableIds)
    {
        final Set<RMObservable> result = new HashSet<>();
        accept(root, (RMObservable observable) -> {
            // The walk ends once the set holds as many nodes as ids were asked for. With ids {a,
            // b}, finding both stops it, while a duplicated id or an id with no node makes it
            // visit the whole tree.
            if (observableIds.contains(observable.getId())) {
                result.add(observable);
                if (result.size() == observableIds.size()) {
                    return true;
                }
            }
            return false;
        });
        return result;
    }
    
    /**
     * (slower)
     * Return any matching observable data by ID
     */
    public static Set<RMObservableData> findObservableDatas(RMObservable root, final Collection<String> observableIds)
    {
        // LinkedHashSet keeps results in depth-first visit order, unlike the HashSet used above.
        final Set<RMObservableData> result = new LinkedHashSet<>();
        accept(root, (RMObservable observable) -> {
            // Containers are skipped even when their id matches, so only data nodes count toward
            // the early stop.
            if ((observable instanceof RMObservableData) && observableIds.contains(observable.getId())) {
                result.add((RMObservableData) observable);
                if (result.size() == observableIds.size()) {
                    return true;
                }
            }
            return false;
        });
        return result;
    }
}
