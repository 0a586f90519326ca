/*
 * Collects the local machine's capabilities and reconciles them with a server's list.
 * getCapabilities runs every system identifier, then every application identifier, against one
 * shared CapabilityContext. updateCapabilities sets aside server user-defined capabilities the
 * agent lacks, compares the rest with the agent list while copying server ids and timestamps onto
 * matching agent objects, then appends the set-aside ones. Capabilities are matched by key, or by
 * name when the key is null; value sets are matched by their "name" entry or, for system
 * capabilities, by taking the first. compareCapabilities is a separate positional comparison that
 * calls no setters.
 */
package com.hcl.test.qs.agents.capability;

import com.hcl.test.qs.agents.capability.application.ApplicationIdentifierFactory;
import com.hcl.test.qs.agents.capability.impl.Capability;
import com.hcl.test.qs.agents.capability.impl.CapabilityValue;
import com.hcl.test.qs.agents.capability.impl.CapabilityValues;
import com.hcl.test.qs.agents.capability.system.SystemIdentifierFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class CapabilityIdentifier {
	/**
	 * Null until isAixOS first runs, then holds its cached answer.
	 */
	private static Boolean isOSAix  = null;

	/**
	 * Builds a fresh context on each call, so results never carry over between calls. The returned
	 * list is the context's own list, ordered by identifier: all system contributions before any
	 * application contribution.
	 */
	public static List<Capability> getCapabilities() {
		CapabilityContext context = new CapabilityContext();

		List<AppIdentifier> identifiers = new ArrayList<>();
		identifiers.addAll(SystemIdentifierFactory.getInstance().getIdentifiers());
		identifiers.addAll(ApplicationIdentifierFactory.getInstance().getIdentifiers());

		identifiers
		.stream()
		.forEach(i ->  i.contribute(context));

		return context.getCapabilities();
	}

	private static final boolean COMPARE_NOT_EQUAL = false;
	private static final boolean COMPARE_EQUAL = true;

	/**
	 * Positional comparison: server entries are walked by index and each is matched in the agent
	 * list by key (or name when the key is null), but value sets and entries within them are
	 * paired by index j and k. A null list counts as size 0, so two null lists compare equal.
	 * Entry values are compared only when the keys at the same index match; differing keys at one
	 * index are passed over.
	 */
	public static boolean compareCapabilities(List<Capability> serverCapabilities, List<Capability> agentCapabilities)
	{
		int serverSize = (serverCapabilities != null ? serverCapabilities.size() : 0);
		int agentSize = (agentCapabilities != null ? agentCapabilities.size() : 0);

		if (serverSize != agentSize)
		{
			return COMPARE_NOT_EQUAL;
		}

		for (int i = 0; i < agentSize; ++i)
		{
			Capability serverCapability = serverCapabilities.get(i);
			Capability agentCapability = getCapabilityFromCapabilityKey(agentCapabilities, serverCapability.getKey(), serverCapability.getName());
			
			int serverValueSize = serverCapability.getValue().size();
			// A missing agent capability counts as having no value sets, so it only mismatches
			// when the server capability has some.
			int agentValueSize = (agentCapability != null ? agentCapability.getValue().size() : 0);

			if (serverValueSize != agentValueSize)
			{
				return COMPARE_NOT_EQUAL;
			}

			for (int j = 0; j < agentValueSize; ++j)
			{
				CapabilityValues serverCapabilityValues = serverCapability.getValue().get(j);
				CapabilityValues agentCapabilityValues = agentCapability.getValue().get(j);

				int server = serverCapabilityValues.getCapability().size();
				int agent = agentCapabilityValues.getCapability().size();

				if (server != agent)
				{
					return COMPARE_NOT_EQUAL;
				}

				for (int k = 0; k < agent; ++k)
				{
					CapabilityValue serverCapabilityValue = serverCapabilityValues.getCapability().get(k);
					CapabilityValue agentCapabilityValue = agentCapabilityValues.getCapability().get(k);

					if (serverCapabilityValue.getKey().equals(agentCapabilityValue.getKey()))
					{
						if (!serverCapabilityValue.getValue().equals(agentCapabilityValue.getValue()))
						{
							return COMPARE_NOT_EQUAL;
						}
					}
				}
			}
		}

		return COMPARE_EQUAL;
	}

	/**
	 * With either list null the agent list comes back as is, flagged not equal. Comparison must
	 * run before the append below, because it also copies server ids onto agent objects and must
	 * not see the appended server entries.
	 */
	public static CapabilityUpdates updateCapabilities(List<Capability> serverCapabilities, List<Capability> agentCapabilities)
	{
		
		if ((serverCapabilities == null) || (agentCapabilities == null)) return new CapabilityUpdates(agentCapabilities, false);

		boolean compareCapabilities = compareCapabilitiesInternal(serverCapabilities, agentCapabilities);
		
		// Find SERVER UserDefined capabilities that are not present in the
		// list of agentCapabilities.  Add them to the agentCapabilities list to return.
		List<Capability> serverUserDefinedOnlyOnServer = new ArrayList<>();
		splitServerUserDefinedByLocality(serverCapabilities, agentCapabilities, serverUserDefinedOnlyRemother -> serverUserDefinedOnlyOnServer.add(serverUserDefinedOnlyRemother));
		if (! serverUserDefinedOnlyOnServer.isEmpty()) {
			// Copying before the append leaves the caller's list object untouched; when nothing is
			// server-only, the original list is returned.
			agentCapabilities = new ArrayList<Capability>(agentCapabilities);
			agentCapabilities.addAll(serverUserDefinedOnlyOnServer);
		}

		return new CapabilityUpdates(agentCapabilities, compareCapabilities);
	}

	private static void splitServerUserDefinedByLocality(List<Capability> serverCapabilities, List<Capability> agentCapabilities, Consumer<Capability> serverUserDefinedOnlyInRemote) {
		splitServerUserDefinedByLocality(serverCapabilities, agentCapabilities, serverUserDefinedOnlyInRemote, serverOther -> { });
	}

	/**
	 * Sends each server capability to exactly one consumer. It goes to the first when it is
	 * USER_DEFINED and no USER_DEFINED agent capability has the same name. Names go through
	 * String.valueOf, so two null names both become "null" and match. Example: a server
	 * USER_DEFINED named "gpu" with no agent USER_DEFINED "gpu" goes to the first consumer; a
	 * SYSTEM one always goes to others.
	 */
	private static void splitServerUserDefinedByLocality(List<Capability> serverCapabilities, List<Capability> agentCapabilities, Consumer<Capability> serverUserDefinedOnlyInRemote, Consumer<Capability> others) {
		serverCapabilities.stream().forEach(server -> {
			if (CapabilityCategory.USER_DEFINED.equals(server.getCategory()) &&
					! agentCapabilities.stream()
					.filter(agent -> CapabilityCategory.USER_DEFINED.equals(agent.getCategory()))
					.filter(agent -> String.valueOf(agent.getName()).equals(String.valueOf(server.getName())))
					.findAny()
					.isPresent()) {
				serverUserDefinedOnlyInRemote.accept(server);
			}
			else {
				others.accept(server);
			}
		});
	}

	/**
	 * Server user-defined capabilities the agent lacks are excluded before counting, so they do
	 * not make the lists unequal. The loop does not stop at the first mismatch, so every agent
	 * capability still gets its ids synced.
	 */
	private static boolean compareCapabilitiesInternal(List<Capability> serverCapabilities, List<Capability> agentCapabilities)
	{
		List<Capability> serverCapabilitiesWithoutRemoteOnlyUserDefined = new ArrayList<>();
		splitServerUserDefinedByLocality(serverCapabilities, agentCapabilities, serverRemoteOnlyUserDefined->{ }, serverOther->serverCapabilitiesWithoutRemoteOnlyUserDefined.add(serverOther));
		
		
		boolean isCompareCapabilities = true;
		if (serverCapabilitiesWithoutRemoteOnlyUserDefined.size() != agentCapabilities.size())
		{
			isCompareCapabilities = false;
		}

		for (Capability agentCapability : agentCapabilities)
		{
			
			if (!compareAndSyncCapability(agentCapability, serverCapabilitiesWithoutRemoteOnlyUserDefined))
			{
				isCompareCapabilities = false;
			}
		}

		return isCompareCapabilities;
	}

	/**
	 * Returns false when no server capability matches or either side has null value sets. A size
	 * mismatch is recorded but the loop still runs so value-set ids are copied. Id and
	 * lastModified are copied onto the agent only after a full match.
	 */
	private static boolean compareAndSyncCapability(Capability agentCapability, List<Capability> serverCapabilities)
	{
		boolean isCompareCapabilities = true;

		Capability serverCapability = getCapabilityFromCapabilityKey(serverCapabilities, agentCapability.getKey(), agentCapability.getName());
		if (serverCapability == null)
		{
			return false;
		}

		if (serverCapability.getValue() != null && agentCapability.getValue() != null)
		{
			if (serverCapability.getValue().size() != agentCapability.getValue().size())
			{
				isCompareCapabilities = false;
			}
			for (CapabilityValues agentCapabilityValues: agentCapability.getValue())
			{
				if (!compareAndSyncCapabilityValues(agentCapability, serverCapability, agentCapabilityValues))
				{
					isCompareCapabilities = false;
				}
			}
		}
		else return false;

		if (isCompareCapabilities)
		{
			agentCapability.setId(serverCapability.getId());
			agentCapability.setLastModified(serverCapability.getLastModified());

		}

		return isCompareCapabilities;
	}


	/**
	 * The server value-set id is copied before entries are compared, so it is set even when the
	 * entries then differ. Entries are matched by key, not position, and every agent entry is
	 * visited.
	 */
	private static boolean compareAndSyncCapabilityValues(Capability agentCapability, Capability serverCapability, CapabilityValues agentCapabilityValues)
	{
		boolean isCompareCapabilities = true;

		CapabilityValues serverCapabilityValues = findServerCapabilityValues(agentCapability , serverCapability, agentCapabilityValues);
		if (serverCapabilityValues == null)
		{
			return false;
		}
		
		agentCapabilityValues.setId(serverCapabilityValues.getId());

		if(serverCapabilityValues.getCapability() != null && agentCapabilityValues.getCapability() != null) {
			if (serverCapabilityValues.getCapability().size() != agentCapabilityValues.getCapability().size())
			{
				isCompareCapabilities = false;
			}
			
			for (CapabilityValue agentCapabilityValue : agentCapabilityValues.getCapability())
			{
				if (!compareAndSyncCapabilityValue(agentCapabilityValue, serverCapabilityValues))
				{
					isCompareCapabilities = false;
				}
			}
		}
		else return false;
		
		
		return isCompareCapabilities;
	}


	/**
	 * Copies the server entry id even when the values differ; the returned flag reports only value
	 * equality.
	 */
	private static boolean compareAndSyncCapabilityValue(CapabilityValue agentCapabilityValue, CapabilityValues serverCapabilityValues)
	{
		CapabilityValue serverCapabilityValue = getCapabilityValueFromCapabilityValueKey(serverCapabilityValues.getCapability(), agentCapabilityValue.getKey());
		if (serverCapabilityValue == null)
		{
			return false;
		}
		agentCapabilityValue.setId(serverCapabilityValue.getId());
		return serverCapabilityValue.getValue().equals(agentCapabilityValue.getValue());
	}

	public static Capability getCapabilityFromCapabilityKey(List<Capability> capabilities, String key) {
		return getCapabilityFromCapabilityKey(capabilities, key, null);
	}
	
	/**
	 * The key takes priority: a non-null key filters by key alone and the name is ignored. Only
	 * with a null key is the name used, and with both null the result is null. String.valueOf lets
	 * capabilities with null keys or names be compared without a null check.
	 */
	public static Capability getCapabilityFromCapabilityKey(List<Capability> capabilities, String key, String name)
	{
		final Stream<Capability> of = (key != null)?
				capabilities
				   .stream()
				   .filter(cap -> String.valueOf(cap.getKey()).equals(key))
				:(name != null) ?
				capabilities
				  .stream()
				  .filter(cap -> String.valueOf(cap.getName()).equals(name))
				:Stream.empty();
		return of
		 .findFirst()
		 .orElse(null)
		 ;
	}

	public static CapabilityValue getCapabilityValueFromCapabilityValueKey(List<CapabilityValue> capabilityValues, String key)
	{
		for (CapabilityValue cV: capabilityValues)
		{
			if (cV.getKey().equals(key)) return cV;
		}
		return null;
	}

	/**
	 * Returns the first value set whose "name" entry equals the given value, or null when none
	 * does.
	 */
	public static CapabilityValues getCapabilityValuesFromValueOfCapabilityKey(List<CapabilityValues> capabilityValueValues, String value)
	{
		for (CapabilityValues cVS: capabilityValueValues)
		{
			for (CapabilityValue cV: cVS.getCapability())
			{
				if (cV.getKey().equals(CapabilityConstants.NAME_KEY))
				{
					if (cV.getValue().equals(value)) return cVS;
				}
			}
		}
		return null;
	}

	public static String findValueOfNameKey(List<CapabilityValue> capabilityValues)
	{
		for (CapabilityValue x: capabilityValues)
		{
			if (x.getKey().equals(CapabilityConstants.NAME_KEY))	return x.getValue();
		}
		return null;
	}

	/**
	 * APPLICATION and USER_DEFINED value sets are paired by their "name" entry, since one
	 * capability may hold several; for SYSTEM the first server value set is taken. Example: an
	 * agent value set named "Chrome" is paired with the server set whose name entry is "Chrome".
	 */
	public static CapabilityValues findServerCapabilityValues(Capability agentCapability, Capability serverCapability, CapabilityValues agentCapabilityValues)
	{
		CapabilityValues serverCapabilityValues = null;
		
		if (agentCapability.getCategory().equals(CapabilityCategory.APPLICATION) || agentCapability.getCategory().equals(CapabilityCategory.USER_DEFINED))
		{
			final String nameValue = findValueOfNameKey(agentCapabilityValues.getCapability());
			serverCapabilityValues = getCapabilityValuesFromValueOfCapabilityKey(serverCapability.getValue(), nameValue);
		}
		else if (agentCapability.getCategory().equals(CapabilityCategory.SYSTEM))
		{
			serverCapabilityValues = (!serverCapability.getValue().isEmpty()) ? serverCapability.getValue().get(0) : null;
		}
		return serverCapabilityValues;
	}
	
	/**
	 * Returns the largest lastModified; an empty list gives 0, and values of 0 or below never
	 * replace the starting 0. Example: 5, 12, 9 gives 12.
	 */
	public static long getLastKnownCapabilityFoundTime(List<Capability> capabilities) {
		long lastKnownCapabilityFoundTime = 0;
		for(Capability c : capabilities) {
			if(c.getLastModified() > lastKnownCapabilityFoundTime) {
				lastKnownCapabilityFoundTime = c.getLastModified();
			}
		}
		return lastKnownCapabilityFoundTime;
	}
	
	/**
	 * Result of updateCapabilities: the agent list to use, plus whether the compared capabilities
	 * matched.
	 */
	public static class CapabilityUpdates
	{
		private List<Capability> agentCapabilities;
		private boolean compareCapabilities;

		public CapabilityUpdates(List<Capability> agentCapabilities, boolean compareCapabilities)
		{
			this.agentCapabilities = agentCapabilities;
			this.compareCapabilities = compareCapabilities;
		}

		public List<Capability> getAgentCapabilities() {
			return agentCapabilities;
		}

		public void setAgentCapabilities(List<Capability> agentCapabilities) {
			this.agentCapabilities = agentCapabilities;
		}

		public boolean isCompareCapabilities() {
			return compareCapabilities;
		}

		public void setCompareCapabilities(boolean compareCapabilities) {
			this.compareCapabilities = compareCapabilities;
		}
	}
	
	/**
	 * Looks up by key only, takes the first value set and returns its "name" entry; gives null
	 * when the key is absent or the capability has no value sets.
	 */
	public static String getSystemKeyValue (List<Capability> capabilities, String key) { 
		
		final Capability cap = CapabilityIdentifier.getCapabilityFromCapabilityKey(capabilities, key, null);
		CapabilityValues capabilityValues = ((cap != null) && !cap.getValue().isEmpty()) ? cap.getValue().get(0) : null;
		return (capabilityValues != null) ? CapabilityIdentifier.findValueOfNameKey(capabilityValues.getCapability()) : null;
			
	}
	
	/**
	 * Reads the os.name system property once and caches the result; later calls return the cached
	 * value. The check is case-insensitive, so "AIX" gives true; a missing property gives false.
	 */
	public static boolean isAixOS()
	{
	  if (null != isOSAix )
	  {
	    return isOSAix;
	  }
	 
	  isOSAix = Boolean.FALSE;
	  final String osName = System.getProperty("os.name" );
	  if (null != osName)
	  {
	    if (osName.toLowerCase().contains( "aix" ))
	    {
	      isOSAix = Boolean.TRUE;
	    }
	  }
	  
	  return isOSAix;
	}
}
