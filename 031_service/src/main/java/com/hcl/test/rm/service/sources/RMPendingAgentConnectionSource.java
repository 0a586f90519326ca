/*
 * Pairs a source document with the listener to notify once its agent connects, and identifies the
 * pair only by the source id in the document's parameters.
 */
package com.hcl.test.rm.service.sources;

/**
 * A placeholder object for the source create/modify task that is waiting for the agent connection to be established.
 */
public class RMPendingAgentConnectionSource {

    private RMSourceDocument sourceDocument;
    private IRMPersistedSourceCreationListener creationListener;

    public RMPendingAgentConnectionSource(RMSourceDocument sourceDocument, IRMPersistedSourceCreationListener creationListener) {
        this.sourceDocument = sourceDocument;
        this.creationListener = creationListener;
    }

    public RMSourceDocument getSourceDocument() {
        return sourceDocument;
    }

    public IRMPersistedSourceCreationListener getCreationListener() {
        return creationListener;
    }

    @Override
    public int hashCode() {
        // Same hash as the source id String itself; document, parameters and source id must all be
        // non-null.
        return sourceDocument.getParameters().getSourceId().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Also true for a String equal to the source id; the listener takes no part in equality.
        if(other instanceof RMPendingAgentConnectionSource && this.sourceDocument.getParameters().getSourceId().equals(((RMPendingAgentConnectionSource) other).sourceDocument.getParameters().getSourceId())
        || (other instanceof String && this.sourceDocument.getParameters().getSourceId().equals(other))) {
            return true;
        }
        return false;
    }
}
