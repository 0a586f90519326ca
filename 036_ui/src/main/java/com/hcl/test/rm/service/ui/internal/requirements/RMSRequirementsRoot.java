/*
 * Top of the resource monitoring requirements tree for a schedule. The constructor resolves the
 * schedule's sources through the monitoring service, groups them by data collector, and makes one
 * RMSCollectorRequirement child per collector. The root itself offers no candidates. All this work
 * happens in the constructor, so the tree is a snapshot taken at that moment, and a missing
 * service or an IOException leaves it with no children.
 */
package com.hcl.test.rm.service.ui.internal.requirements;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.ui.Activator;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.test.lt.requirements.model.IRequirementCandidate;
import com.ibm.rational.test.lt.requirements.model.IRequirementsGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;

public class RMSRequirementsRoot implements IRequirementsGroup {
	private List<RMSCollectorRequirement> children = new ArrayList<>();
	
	private EList<RMSource> scheduleSources;
	
	public RMSRequirementsRoot(IProgressMonitor pm, RMServiceOptions options) {
		scheduleSources = options.getSources();
		
		// A null source list means there is nothing to resolve, so the root stays empty without
		// contacting the service.
		if (scheduleSources != null) {
			retrieveCollectorRequirements(pm);
		}
	}
	
	@Override
	public String getGroupName() {
		return Messages.RMSRequirementsRoot_RMS_Root_Label;
	}

	@Override
	public IRequirementsGroup[] getSubGroups() {
		return children.toArray(new RMSCollectorRequirement[children.size()]);
	}

	private void retrieveCollectorRequirements(IProgressMonitor pm) {

		RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
 		// With no monitoring instance, the missing-service message is logged and no children are
 		// built.
 		if (instance != null) {
 			IResourceMonitoringServices rms = instance.getResourceMonitoringServices();
 			
 			try {
 	 			List<RMDataCollectorInfo> dataCollectors = rms.getAllDataCollectors(pm);
 	 			Map<String, RMDataCollectorInfo> dataCollectorsMap = RMSUtil.mapDataCollectorsById(dataCollectors);
 	 			
 				List<RMSourceInfo> sources = getScheduleSourcesInfo(rms, pm);

 	 			Map<String, List<RMSourceInfo>> sortedSources = sortSourceByCollector(sources);
 	 			// Child order follows HashMap iteration, so collectors appear in no fixed order.
 	 			for (Map.Entry<String, List<RMSourceInfo>> entry : sortedSources.entrySet()) {
 	 				this.children.add(new RMSCollectorRequirement(dataCollectorsMap.get(entry.getKey()), entry.getValue()));
 	 			}
			} catch (IOException e) {			
				PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", 49, e);
				Activator.getDefault().logError("RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION");
			}			
 		} else {
			PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING", 49);
			Activator.getDefault().logError("RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING");
 		}
	}
	
	/**
	 * Get the RMSourceInfo corresponding to the schedule RMSource
	 */
	protected List<RMSourceInfo> getScheduleSourcesInfo(IResourceMonitoringServices rms, IProgressMonitor pm) throws IOException {
		List<RMSourceInfo> res = new ArrayList<>();
		
		for (RMSource source : scheduleSources) {
			RMSourceInfo sourceInfo = rms.getSource(source.getSourceId(), null, pm);
			// Sources the service does not return are dropped, so the result can be shorter than
			// the schedule's list.
			if (sourceInfo != null) {
				res.add(sourceInfo);
			}
		}
		
		return res;
	}
	
	/**
	 * Groups the sources by data collector id.
	 */
	private Map<String, List<RMSourceInfo>> sortSourceByCollector(List<RMSourceInfo> sources) {
		Map<String, List<RMSourceInfo>> ret = new HashMap<>();
		for (RMSourceInfo source : sources) {
			String dataCollectorId = source.getDataCollectorId();
			// For sources A and C on collector c1 and B on c2, the result maps c1 to A, C and c2
			// to B; each list keeps input order.
			if(!ret.containsKey(dataCollectorId) )
				ret.put(dataCollectorId, new ArrayList<>());
			ret.get(dataCollectorId).add(source);
		}
		return ret;
	}

	@Override
	public IRequirementCandidate[] getRequirementCandidates() {
		return new IRequirementCandidate[0];
	}

}
