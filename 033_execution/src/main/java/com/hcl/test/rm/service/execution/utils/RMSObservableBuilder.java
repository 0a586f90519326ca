package com.hcl.test.rm.service.execution.utils;

import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.tools.RMModelLookupTools;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a mapping of selected observable for a given data collector
 */
public class RMSObservableBuilder {
	
	private static final String COUNTER_PATH_SEPARATOR = " -- ";

	private RMSourceInfo sourceInfo;
	private String dataCollectorTitle;
	
	public RMSourceInfo getSourceInfo() {
		return sourceInfo;
	}

	public String getDataCollectorTitle() {
		return dataCollectorTitle;
	}
	
	public RMSObservableBuilder(RMSourceInfo sourceInfo, String dataCollectorTitle) {
		this.sourceInfo = sourceInfo;
		this.dataCollectorTitle = dataCollectorTitle;
	}
	
	public Collection<RMSObservableInfo> buildSelectedObservables() {
		return buildSelectedObservablesMap().values();
	}

	/**
	 * Keyed by observable id, in visiting order. If an id repeats, the later entry replaces the
	 * value but keeps the first position. A null observable root gives an empty map.
	 */
	public Map<String, RMSObservableInfo> buildSelectedObservablesMap() {
		final Map<String, RMSObservableInfo> ret = new LinkedHashMap<String, RMSObservableInfo> ();
		if (sourceInfo.getObservableRoot() != null) {
			RMModelLookupTools.accept(sourceInfo.getObservableRoot(), new RMModelLookupTools.IRMModelCollectedParentsVisitor() {
				
				public void visit(RMObservableContainer container, List<RMObservableContainer> parents) {
					
				}
				
				public void visit(RMObservableData data, List<RMObservableContainer> parents) {
					// With no selection list, nothing is added.
					if (getSourceInfo().getSelectedObservableDatas() != null) {
						if (getSourceInfo().getSelectedObservableDatas().contains(data.getId())) {
							String visibleDesc = concatDescriptions(parents, data);
							// With a collector title, "Host -- CPU (%)" becomes the full
							// description; the visible one stays "CPU (%)".
							String desc = getDataCollectorTitle() != null ? getDataCollectorTitle() + COUNTER_PATH_SEPARATOR + visibleDesc : visibleDesc;
							ret.put(data.getId(), new RMSObservableInfo(getSourceInfo(), data, desc, visibleDesc));
						}
					}
				}

				/**
				 * Concatenate the descriptions of the parents observableContainer and the data observable.
				 * If the data unit is not null and is not present at the end of the description, the unit is displayed in parenthesis at the end of the description
				 * 
				 * @param parents the list of parents containers
				 * @param data the data observable
				 * @return the description
				 */
				private String concatDescriptions(List<RMObservableContainer> parents, RMObservableData data) {
					StringBuilder sb = new StringBuilder();
					// Index 0 is taken to be the root container, so its description is left out of
					// the path.
					for (int i=1; i<parents.size(); ++i) { // Ignore the root container
						sb.append(parents.get(i).getDescription());
						sb.append(COUNTER_PATH_SEPARATOR);
					}
					sb.append(data.getDescription());
					String unit = data.getUnit();
					// The unit is added only if the description doesn't already end with it: "Time
					// ms" stays as is, while "Time" with unit "ms" becomes "Time (ms)".
					if (unit != null && ! data.getDescription().endsWith(' ' + unit)) {
						sb.append(" (" + unit + ")");	
					}
					return sb.toString();
				}
			});
		}
		return ret;
	}

}
