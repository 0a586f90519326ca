/*
 * Extends the thread-constrained wrapper so that both load methods of a partly loadable source run
 * on the wrapper's single worker thread, each caller blocking until that thread posts the outcome.
 */
package com.hcl.test.rm.extension.source.tools;

import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;

import java.util.Locale;

public class RMThreadConstrainedPartlyLoadable extends RMThreadConstrainedSource implements IRMPartlyLoadable {

	RMThreadConstrainedPartlyLoadable(Class<?> modelClass, RMSourceParameters parameters, RMDataCollector dataCollector) {
		super(modelClass, parameters, dataCollector);
	}

	@Override
	public void load(RMObservableContainer container, Locale locale) {
		checkReady();

		try {
			// The cast holds because the factory builds this class only when the annotated source
			// implementation is assignable to IRMPartlyLoadable.
			IRMPartlyLoadable target = (IRMPartlyLoadable) source;
			callQueue.put(() -> {
				target.load(container, locale);

				// load returns nothing, so a placeholder is posted to let checkResult unblock; an
				// exception thrown by load is rethrown by checkResult instead.
				return "done";
			});

			checkResult();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public void load(RMObservableData data, Locale locale) {
		checkReady();

		try {
			IRMPartlyLoadable target = (IRMPartlyLoadable) source;
			callQueue.put(() -> {
				target.load(data, locale);

				return "done";
			});

			checkResult();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

}
