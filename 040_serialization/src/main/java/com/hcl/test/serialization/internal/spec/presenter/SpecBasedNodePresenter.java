/*
 * Presents an object as a node by running, in a fixed order, the member presenters taken from a
 * node spec. The constructor gathers presenters from the spec's attributes, then includes, then
 * children, and present replays them in that same order on one tree, so member output follows that
 * order. The type name is fixed at construction and returned for every object.
 */
package com.hcl.test.serialization.internal.spec.presenter;

import com.hcl.test.serialization.internal.spec.ISerializedMemberSpec;
import com.hcl.test.serialization.internal.spec.ISerializedNodeSpec;
import com.hcl.test.serialization.presentation.INodePresenter;
import com.hcl.test.serialization.presentation.IPresentationNode;
import com.hcl.test.serialization.presentation.PresentationException;

import java.util.ArrayList;
import java.util.List;

/**
 * INodePresenter implementation based on serialization spec.
 * 
 *
 */
public class SpecBasedNodePresenter implements INodePresenter {

    private final String type;
    /**
     * Filled only by the constructor; members whose spec yields no presenter have no entry and
     * produce no output.
     */
    private final List<IMemberPresenter> units = new ArrayList<>();

    /**
     * Constructs a new presenter with the provided members.
     * 
     * @param type
     *            Presented type name.
     * @param spec
     *            Description from which serialized members will be retrieved and whose value read from.
     */
    public SpecBasedNodePresenter(String type, ISerializedNodeSpec spec) {
        try {
            this.type = type;
            for (ISerializedMemberSpec member : spec.attributes()) {
                addPresenter(member);
            }
            for (ISerializedMemberSpec member : spec.includes()) {
                addPresenter(member);
            }
            for (ISerializedMemberSpec member : spec.children()) {
                addPresenter(member);
            }
        } catch (Exception e) {
            // Any failure while reading the spec, including a null spec, surfaces as an
            // IllegalArgumentException wrapping the cause.
            throw new IllegalArgumentException(e);
        }
    }

    private void addPresenter(ISerializedMemberSpec member) {
        IMemberPresenter presenter = member.getPresenter();
        if (presenter != null) {
            units.add(presenter);
        }
    }

    @Override
    public String getType(Object object) {
        return type;
    }

    @Override
    public void present(Object object, IPresentationNode tree) throws PresentationException {
        try {
            for (IMemberPresenter presenter : units) {
                presenter.present(object, tree);
            }
        } catch (PresentationException e) {
            throw e;
        } catch (Exception e) {
            throw new PresentationException(e);
        }

    }

}
