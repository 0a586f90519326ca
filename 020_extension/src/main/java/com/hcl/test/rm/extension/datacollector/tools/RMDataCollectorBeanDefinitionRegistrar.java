/*
 * Scans the package of each class that imports this registrar for classes found through the
 * RMDataCollector annotation and collects their bean definitions in a static map keyed by data
 * collector id. The map is shared by every import, so collectors found by several annotated
 * classes, or in several application contexts, end up together. After a scan that keeps at least
 * one collector, a single "localDataCollectorsRegistry" bean definition gets a new
 * DataCollectorsHelper built from the whole map as its constructor argument. The scanned
 * definitions themselves are only stored in the map; this registrar registers no bean for them.
 */
package com.hcl.test.rm.extension.datacollector.tools;

import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.nls.support.annotations.NLSSupportClass;
import com.hcl.test.rm.extension.EnableRMDataCollectorLookup;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.model.RMExtensionModel;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry.DataCollectorsHelper;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMDataCollectorInfoBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * RM data collector parameters definition scanner.<br>
 * Once a package has been identified with {@link EnableRMDataCollectorLookup} annotation, this scanner will look for
 * {@link RMDataCollector}-annotated bean.
 * 
 *
 */
public class RMDataCollectorBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar{

	private static Log log = LogFactory.getLog(RMDataCollectorBeanDefinitionRegistrar.class);

	/**
	 * Static TreeMap, so entries are sorted by id and createDataCollectorsHelper builds its list
	 * in ascending id order; it is never cleared, so it keeps every collector seen by any earlier
	 * import.
	 */
	protected static Map<String, BeanDefinition> dataCollectorBeanDefinitions = new TreeMap<String, BeanDefinition>();
	/**
	 * Static so the registry bean is registered only once per registry. Later imports only swap its
	 * constructor argument for a helper built from the whole shared map.
	 */
	private static GenericBeanDefinition dataCollectorsRegistryBeanDefinition;

	public RMDataCollectorBeanDefinitionRegistrar() {
	}
	
	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
		String className = importingClassMetadata.getClassName();
		log.trace(this+" dealing with class "+className);
		String packageName = ClassUtils.getPackageName(className);
		log.debug("Found @"+EnableRMDataCollectorLookup.class.getSimpleName()+" in class "+className
				+", package is "+packageName+" ("+this.toString()+")");
		// The overridden check replaces Spring's default candidate test: a match is kept only if
		// it is an independent class (top-level or static nested) carrying NLSSupport or
		// NLSSupportClass; any other match is logged as an error and dropped.
		ClassPathScanningCandidateComponentProvider cpsBuilder = new ClassPathScanningCandidateComponentProvider(false) {
			@Override
			protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
				AnnotationMetadata metadata = beanDefinition.getMetadata();
				if(metadata.isIndependent()) {
					if(metadata.isAnnotated(NLSSupport.class.getName()) || metadata.isAnnotated(NLSSupportClass.class.getName())) {
						return true;
					} else {
						log.error("While dealing with classes annotated with "+RMDataCollector.class
								+", "+metadata.getClassName()+" isn't annotated with "+NLSSupport.class
								+" neither "+NLSSupportClass.class);
					}
				}else {
					log.error("While dealing with classes annotated with "+RMDataCollector.class
							+", "+metadata.getClassName()+" isn't independent (i.e. inner class are not allowed for @"+RMDataCollector.class.getSimpleName()+")");
				}
				return false;
			}
		};
		
		// The two true flags make the filter also match the annotation when it is a
		// meta-annotation or is declared on an interface.
		cpsBuilder.addIncludeFilter(new AnnotationTypeFilter(RMDataCollector.class, true, true));
		
		// Scans the importing class's package and its subpackages.
		Set<BeanDefinition> defs = cpsBuilder.findCandidateComponents(packageName);
		boolean atLeastOneValidDatacollector = false;
		for (BeanDefinition def : defs) {
			try {
				String beanClassName = def.getBeanClassName();
				Class<?> rmModelClass = Class.forName(beanClassName);
				// A match that is not an RMSourceParameters subclass goes to the
				// ClassCastException branch below; it is logged without a stack trace and the loop
				// goes on with the next definition.
				if(RMSourceParameters.class.isAssignableFrom(rmModelClass)) {
					RMDataCollector dcann = AnnotationUtils.findAnnotation(rmModelClass, RMDataCollector.class);

					// Collectors excluded for this OS never reach the map, so they are absent from
					// the helper and from the registry bean.
					if(!isAvailableOnThisOS(dcann.availableOnOS(), rmModelClass)) {
						log.info("Ignoring dataCollector "+dcann.dataCollectorId()+" because it declares not to be available on "+System.getProperty("os.name"));
						continue;
					}
					// Copies the annotation values onto the definition as attributes;
					// createDataCollectorsHelper later reads them back from there. This happens
					// before the duplicate check, so a rejected definition is also given the
					// attributes.
					String dataCollectorId = initDataCollectorBeanDefinition(def, rmModelClass);
					// On a duplicate id the first definition is kept. Which one comes first
					// depends on the order of the scan results. The same class found again, as
					// by another application context, is no duplicate.
					if(dataCollectorBeanDefinitions.containsKey(dataCollectorId)
							&& !dataCollectorBeanDefinitions.get(dataCollectorId).getBeanClassName().equals(beanClassName)) {
						log.error("Already found a dataCollectorBean for "+dataCollectorId+"; ignoring "+def.getBeanClassName());
					} else {
						dataCollectorBeanDefinitions.put(dataCollectorId, def);
						atLeastOneValidDatacollector = true;
						log.info("Added dataCollectorBeanDefinition for "+dataCollectorId+": "+def.getBeanClassName());
					}
				} else {
					throw new ClassCastException("While dealing with classes annotated with "+RMDataCollector.class
							+", "+beanClassName+" doesn't extend "+RMSourceParameters.class);
				}
			} catch (ClassNotFoundException e) {
				log.error(e.getMessage(), e);
			} catch(ClassCastException e) {
				log.error(e.getMessage());
			}
		}
		// When nothing new was accepted, the registry bean is neither registered nor updated for
		// this registry.
		if(atLeastOneValidDatacollector) {
			defineDataCollectorsRegistryBean(registry);
		}
	}

	/**
	 * Empty pattern means available everywhere. Otherwise the whole os.name value must match:
	 * "Windows.*" accepts "Windows 10", while "Windows" alone does not. A pattern that does not
	 * compile excludes the collector with a warning.
	 */
	private boolean isAvailableOnThisOS(String availableOnOS, Class<?> rmModelClass) {
		if(availableOnOS.isEmpty()) return true;
		try {
			return System.getProperty("os.name").matches(availableOnOS);
		} catch (PatternSyntaxException e) {
			log.warn(availableOnOS+" is not a valid regular expression");
			return false;
		}


	}

	/**
	 * Returns the dataCollectorId from the annotation, which is used as the map key.
	 */
	private String initDataCollectorBeanDefinition(BeanDefinition def, Class<?> rmModelClass) throws ClassNotFoundException {
		RMDataCollector dcann = AnnotationUtils.findAnnotation(rmModelClass, RMDataCollector.class);
		
		def.setAttribute("titleL10N", dcann.titleL10N());
		def.setAttribute("titlePluralL10N", dcann.titlePluralL10N());
		def.setAttribute("addCommandL10N", dcann.addCommandL10N());
		def.setAttribute("addAnotherCommandL10N", dcann.addAnotherCommandL10N());
		def.setAttribute("creationTitleL10N", dcann.creationTitleL10N());
		def.setAttribute("editionTitleL10N", dcann.editionTitleL10N());
		// Stores the Class object itself, not its name; RMExtensionModel receives it as the model
		// class.
		def.setAttribute("modelClass", rmModelClass);
		return dcann.dataCollectorId();
	}

	/**
	 * Called after each import that accepted a collector; each call replaces the constructor
	 * arguments, so the registry bean is built with a helper covering every collector in the map
	 * at the last such call.
	 */
	protected void defineDataCollectorsRegistryBean(BeanDefinitionRegistry registry) {
		// A new definition is made when none exists yet or when the given registry lacks the bean
		// name, for example in another application context; the static field then points to that
		// newest definition.
		if(dataCollectorsRegistryBeanDefinition == null || !registry.containsBeanDefinition("localDataCollectorsRegistry")) {
			dataCollectorsRegistryBeanDefinition = new GenericBeanDefinition();
			dataCollectorsRegistryBeanDefinition.setBeanClass(RMDataCollectorsRegistry.class);
			// Registered once per registry under a fixed name. Later calls only change the same
			// definition object.
			registry.registerBeanDefinition("localDataCollectorsRegistry", dataCollectorsRegistryBeanDefinition);
		}
		ConstructorArgumentValues cavs = new ConstructorArgumentValues();
		// The helper instance itself is the argument value, typed by class name so it resolves to
		// the RMDataCollectorsRegistry constructor parameter.
		cavs.addGenericArgumentValue(createDataCollectorsHelper(), DataCollectorsHelper.class.getName());
		dataCollectorsRegistryBeanDefinition.setConstructorArgumentValues(cavs);
	}

	/**
	 * Builds one RMExtensionModel per map entry, in ascending id order. The base URL is set equal
	 * to the id, so a collector with id "myCollector" gets base URL "myCollector".
	 */
	private DataCollectorsHelper createDataCollectorsHelper() {
		List<RMExtensionModel> extensionModels = new ArrayList<RMExtensionModel>();
		for (String dataCollectorId : dataCollectorBeanDefinitions.keySet()) {
			BeanDefinition def = dataCollectorBeanDefinitions.get(dataCollectorId);
			RMDataCollectorInfo info = new RMDataCollectorInfoBuilder()
				.withDataCollectorId(dataCollectorId)
				.withBaseUrl(dataCollectorId)
				.withNLSTitle((String) def.getAttribute("titleL10N"))
				.withNLSTitlePlural((String) def.getAttribute("titlePluralL10N"))
				.withNLSAddCommand((String) def.getAttribute("addCommandL10N"))
				.withNLSAddAnotherCommand((String) def.getAttribute("addAnotherCommandL10N"))
				.build();
			RMExtensionModel extensionModel = new RMExtensionModel(info,
					(String)def.getAttribute("creationTitleL10N"),
					(String)def.getAttribute("editionTitleL10N"),
					(Class<?>)def.getAttribute("modelClass"));
			extensionModels.add(extensionModel);
		}
		DataCollectorsHelper info = new DataCollectorsHelper(extensionModels);
		return info;
	}
}
