package com.hcl.test.examples.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;

import com.hcl.test.examples.host.Screens.Screen;
import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.internal.prefs.tokens.RemoveOfflineTokenDialog;
import com.hcl.test.qs.internal.ui.NewProjectDialog;
import com.hcl.test.qs.internal.ui.NewServerDialog;
import com.hcl.test.qs.internal.ui.OfflineTokenPromptDialog;
import com.hcl.test.qs.resultsregistry.AssetContributor;
import com.hcl.test.qs.resultsregistry.AssetType;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.PublishResultUI;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

/**
 * The host's part for the test server plug-in (com.hcl.test.hqs): its wizards, opened on results the host hands
 * them as its results view would, and its dialogs. Its preference pages open through the "preferences" screen.
 * What a screen returns is printed.
 */
final class QsScreens {

	private QsScreens() {
	}

	static void register(Map<String, Screen> screens) {
		// publish [<result name>]: the publish wizard on one result with a test log report
		screens.put("publish", (window, args) -> System.out.println("Published: " //$NON-NLS-1$ //$NON-NLS-2$
				+ PublishResultUI.runPublishResultWizard(window, result(args.isEmpty() ? "Result" : args.get(0)), reports()))); //$NON-NLS-1$
		// publish-multi [<result name>...]: the wizard that publishes several results
		screens.put("publish-multi", (window, args) -> { //$NON-NLS-1$
			Map<IResultDetails, List<IReportDetails>> results = new LinkedHashMap<>();
			for (String name : args.isEmpty() ? List.of("Result 1", "Result 2") : args) { //$NON-NLS-1$ //$NON-NLS-2$
				results.put(result(name), reports());
			}
			PublishResultUI.runPublishResultsWizard(window, results)
					.forEach((result, location) -> System.out.println("Published " + result.getName() + ": " + location)); //$NON-NLS-1$ //$NON-NLS-2$
		});
		screens.put("new-server", (window, args) -> { //$NON-NLS-1$
			NewServerDialog dialog = new NewServerDialog(window.getShell(), args.isEmpty() ? "" : args.get(0)); //$NON-NLS-1$
			System.out.println("Server: " + (dialog.open() == Window.OK ? dialog.getValue() : null)); //$NON-NLS-1$
		});
		// new-project: the dialog checks the name against the projects of the results server of the preferences
		screens.put("new-project", (window, args) -> { //$NON-NLS-1$
			NewProjectDialog dialog = new NewProjectDialog(window.getShell(), QSIntegration.INSTANCE
					.getUnifiedReportingInstance().getResultsRegistry().getPublishedProjects(null));
			System.out.println("Project: " + (dialog.open() == Window.OK ? dialog.getValue() : null)); //$NON-NLS-1$
		});
		screens.put("offline-token", (window, args) -> { //$NON-NLS-1$
			OfflineTokenPromptDialog dialog = new OfflineTokenPromptDialog(window.getShell());
			System.out.println("Offline token given: " + (dialog.open() == Window.OK)); //$NON-NLS-1$
		});
		screens.put("remove-tokens", (window, args) -> { //$NON-NLS-1$
			RemoveOfflineTokenDialog dialog = new RemoveOfflineTokenDialog(window.getShell());
			dialog.create();
			System.out.println("Tokens selected: " + (dialog.open() == Window.OK ? dialog.getOfflineTokens() : null)); //$NON-NLS-1$
		});
	}

	/** A passed performance test result that started a minute ago and ran for 42 seconds. */
	private static IResultDetails result(String name) {
		Date start = new Date(System.currentTimeMillis() - 60_000);
		return new IResultDetails() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getTestName() {
				return "Example test"; //$NON-NLS-1$
			}

			@Override
			public String getTestId() {
				return "example-test"; //$NON-NLS-1$
			}

			@Override
			public AssetType getTestAssetType() {
				return AssetType.COMPOUND;
			}

			@Override
			public AssetContributor getTestAssetContributor() {
				return AssetContributor.PERF;
			}

			@Override
			public List<String> getTags() {
				return new ArrayList<>(List.of("example")); //$NON-NLS-1$
			}

			@Override
			public Date getStartDate() {
				return start;
			}

			@Override
			public long getDuration() {
				return 42_000;
			}

			@Override
			public ResultVerdict getVerdict() {
				return ResultVerdict.PASS;
			}

			@Override
			public ResultStatus getStatus() {
				return ResultStatus.COMPLETE;
			}
		};
	}

	/** The result's test log, one static HTML page. */
	private static List<IReportDetails> reports() {
		return Collections.singletonList(new IReportDetailsWithContents() {
			@Override
			public String getReportName() {
				return IReportDetails.NAME_TESTLOG_REPORT;
			}

			@Override
			public String getContentType() {
				return STATIC_CONTENT_TYPE;
			}

			@Override
			public String getReportHRef() {
				return "index.html"; //$NON-NLS-1$
			}

			@Override
			public void fillContent(ZipOutputStream zout, IProgressMonitor monitor) throws IOException {
				zout.putNextEntry(new ZipEntry("index.html")); //$NON-NLS-1$
				zout.write("<html><body><h1>Test log</h1><p>PASS</p></body></html>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
				zout.closeEntry();
			}
		});
	}
}
