/*
 * Usage metrics server section of the preferences page: it gives ServerSelector the preference key
 * hqsKairos, its messages and a factory for instances from newKairosDbInstance. Unlike the quality
 * server section, its connection test fetches nothing more.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.ServerInstance;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.PreferencePage;

public class UsageMetricsServerSelector extends ServerSelector
{
    public UsageMetricsServerSelector(PreferencePage context)
    {
        super(context);
    }

    @Override
    protected String getPreference()
    {
        return "hqsKairos";
    }

    @Override
    protected String getTitle()
    {
        return Messages.KAIROSDB_PREF_TITLE;
    }

    @Override
    protected String getHostExample()
    {
        return Messages.KAIROSDB_PREF_EXAMPLE;
    }

    @Override
    protected String getInvalidConnectionConfirmationMessage()
    {
        return Messages.KAIROSDB_PREF_IGNORE_VALIDATION;
    }

    @Override
    protected ServerInstance getServerInstance(String host)
    {
        return QSIntegration.INSTANCE.newKairosDbInstance(host);
    }

    @Override
    protected void doTestConnection(ServerInstance instance, ServerStatus status, IProgressMonitor pm) throws IOException
    {
        // The whole monitor is passed to the single test, and its result becomes errorStatus.
        status.errorStatus = instance.testConnection(pm);
    }
}
