/*
 * Command-line driver that exercises publishing to the reporting server with generated data. main
 * picks one of three actions from the first argument. Each action builds CommandLinePublishOptions
 * from a URL and a token provider, checks the server, and verifies which IDs the URL contains. It
 * then calls the results registry of the resulting instance. Report content is a zip of random 1
 * MiB entries, whose count comes from the command line. Exit code 0 means the action completed, 1
 * means a usage or missing-token problem, and 2 means the URL had the wrong IDs.
 */
package com.hcl.test.qs.test;

import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.cmdline.CommandLinePublishOptions;
import com.hcl.test.qs.resultsregistry.AssetContributor;
import com.hcl.test.qs.resultsregistry.AssetType;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultUpdateDetails;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class SimulatePublish {

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            showUsage();
            System.exit(1);
        }
        String verb = args[0];
        if (verb.equals("publishreport")) {
            publishReport(args);
            // Every recognized verb exits here, so control falls through to the message below only
            // for an unknown verb.
            System.exit(0);
        } else if (verb.equals("publishresult")) {
            publishResult(args);
            System.exit(0);
        } else if (verb.equals("updateresult")) {
            updateResult(args);
            System.exit(0);
        }

        console("Unrecognized action " + verb);
        showUsage();
        System.exit(1);
    }

    private static void showUsage() {
        console("Usage:");
        console("\tpublishreport [result-url] [size-in-MB]");
        console("\tpublishresult [project-url] [size-in-MB]");
        console("\tupdateresult [result-url] [PASS|FAIL|INCONCLUSIVE|ERROR]");
        console("Environment variables: RTCP_OFFLINE_TOKEN, HCL_ONETEST_OFFLINE_TOKEN");
        console("Java properties: rptPublishBufferSize");
    }

    /**
     * The token is read once, when the provider is built, and the same token is returned for every
     * URL.
     */
    private static Function<URL, String> getOfflineTokenProvider() {
        String offlineToken = getOfflineToken();
        return url -> offlineToken;
    }

    /**
     * RTCP_OFFLINE_TOKEN takes precedence. HCL_ONETEST_OFFLINE_TOKEN is consulted only when the
     * first is unset, and the process exits with 1 when neither is set.
     */
    private static String getOfflineToken() {
        String offlineToken = System.getenv("RTCP_OFFLINE_TOKEN");
        if (offlineToken == null) {
            offlineToken = System.getenv("HCL_ONETEST_OFFLINE_TOKEN");
        }
        if (offlineToken == null) {
            console("Offline token not defined");
            showUsage();
            System.exit(1);
        }
        return offlineToken;
    }

    private static void publishResult(String[] args) throws IOException {
        String url = args[1];
        // The size is the number of 1 MiB zip entries to generate, so 5 produces about 5 MiB of
        // uncompressed content.
        int size = Integer.parseInt(args[2]);
        CommandLinePublishOptions options = new CommandLinePublishOptions(url, null, getOfflineTokenProvider());
        options.checkServer(null);
        // publishresult needs a project-level URL with no result ID, whereas publishreport and
        // updateresult need both IDs.
        if (options.getProjectId() == null) {
            console("The URL must include the project ID");
            System.exit(2);
        }
        if (options.getResultId() != null) {
            console("The URL must not include a result ID");
            System.exit(2);
        }

        URInstance instance = options.getUnifiedReportingInstance();
        // A fresh result with fixed metadata is created in the project, carrying a generated
        // report of the requested size.
        instance.getResultsRegistry().publishResult(options.getProjectId(), createResult(),
                createReportWithContent(size), false, null);
    }

    private static void publishReport(String[] args) throws IOException {
        String url = args[1];
        int size = Integer.parseInt(args[2]);
        CommandLinePublishOptions options = new CommandLinePublishOptions(url, null, getOfflineTokenProvider());
        options.checkServer(null);
        if (options.getProjectId() == null) {
            console("The URL must include the project ID");
            System.exit(2);
        }
        if (options.getResultId() == null) {
            console("The URL must include the result ID");
            System.exit(2);
        }

        URInstance instance = options.getUnifiedReportingInstance();
        publishTestReport(instance, options.getProjectId(), options.getResultId(), size);
    }

    private static void updateResult(String[] args) throws IOException {
        String url = args[1];
        // The verdict is upper-cased with the English locale, so pass becomes PASS regardless of
        // the default locale. valueOf throws IllegalArgumentException for anything that is not a
        // ResultVerdict constant.
        final ResultVerdict verdict = ResultVerdict.valueOf(args[2].toUpperCase(Locale.ENGLISH));
        CommandLinePublishOptions options = new CommandLinePublishOptions(url, null, getOfflineTokenProvider());
        options.checkServer(null);
        if (options.getProjectId() == null) {
            console("The URL must include the project ID");
            System.exit(2);
        }
        if (options.getResultId() == null) {
            console("The URL must include the result ID");
            System.exit(2);
        }

        URInstance instance = options.getUnifiedReportingInstance();
        instance.getResultsRegistry().updateResult(options.getProjectId(), options.getResultId(),
                new IResultUpdateDetails() {
                    @Override
                    public ResultVerdict getVerdict() {
                        return verdict;
                    }
                }, null);
    }

    private static void publishTestReport(URInstance instance, String projectId, String resultId, int size)
            throws IOException {
        IReportDetailsWithContents report = createReportWithContent(size);
        instance.getResultsRegistry().publishReport(projectId, resultId, report, false, null);
    }

    /**
     * Fixed metadata: a passing, complete compound performance test named Test, with a duration of
     * 100000.
     */
    private static IResultDetails createResult() {
        return new IResultDetails() {
            @Override
            public ResultVerdict getVerdict() {
                return ResultVerdict.PASS;
            }
            @Override
            public String getTestName() {
                return "Test";
            }
            @Override
            public String getTestType() {
                return "Test";
            }
            @Override
            public String getTestId() {
                return "TestId";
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
                return null;
            }
            @Override
            public ResultStatus getStatus() {
                return ResultStatus.COMPLETE;
            }
            @Override
            public Date getStartDate() {
                // A new Date is built on each call, so the start date is the time the registry
                // reads it, not the time the object was created.
                return new Date();
            }
            @Override
            public String getName() {
                return "Result";
            }
            @Override
            public long getDuration() {
                return 100_000;
            }
        };
    }

    private static IReportDetailsWithContents createReportWithContent(int size) {
        return new IReportDetailsWithContents() {
            @Override
            public String getReportName() {
                return "REPORT#TESTLOG";
            }
            @Override
            public String getReportHRef() {
                return "log0.bin";
            }
            @Override
            public String getContentType() {
                return "report/static";
            }
            @Override
            public void fillContent(ZipOutputStream os, IProgressMonitor pm) throws IOException {
                // The interChunkSleep system property sets a pause in milliseconds after each
                // entry; the default of 0 writes entries back to back.
                int interChunkSleep = Integer.getInteger("interChunkSleep", 0);
                // One 1 MiB buffer is filled with random bytes once and written for every entry.
                // The payload therefore grows linearly with size, and random data compresses
                // poorly in the zip.
                byte[] data = new byte[1024 * 1024];
                (new Random()).nextBytes(data);
                for (int i = 0; i < size; i++) {
                    // Entries are named log0.bin up to log(size-1).bin, so the first entry matches
                    // the report href log0.bin. For example, size 3 gives log0.bin, log1.bin and
                    // log2.bin, about 3 MiB in total.
                    ZipEntry entry = new ZipEntry("log" + i + ".bin");
                    os.putNextEntry(entry);
                    os.write(data);
                    os.closeEntry();
                    if (interChunkSleep > 0) {
                        try {
                            Thread.sleep(interChunkSleep);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only printed, and the loop goes on writing
                            // the remaining entries.
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    private static void console(String msg) {
        System.out.println(msg);
    }

}
