/*
 * Samples a Linux host's /proc files, plus the lsblk command and the Java NetworkInterface API,
 * and exposes them as a tree of observables whose branches are filled on demand. The constructor
 * builds a root with five lazy containers, and load(RMObservableContainer) fills each one on first
 * access. Every data node it creates carries a DataGatherer identified by the file it reads, and
 * usually a "variable" name or delta expression. getNewObservationSet gathers each distinct file
 * once into a fresh variables map and keeps the previous map, so CPU percentages and delta
 * counters can be computed between samples. All file access goes through an ILinuxProcFSProvider,
 * which is either the parameters object itself or the inner LinuxProcFSProvider reading the real
 * filesystem.
 */
package com.hcl.test.rm.linuxprocfs;

import com.google.common.annotations.VisibleForTesting;
import com.hcl.test.hostname.HostnameTools;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.model.RMModelBaseBuilder;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableBuilder;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableContainerBuilder;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservableDataBuilder;
import com.hcl.test.rm.model.RMObservableRootBuilder;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.model.expressions.RMDeltaExpression;
import com.hcl.test.rm.model.tools.RMModelLookupTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RMSource that samples local Linux /proc filesystem.
 */
public class LinuxProcFsSource implements IRMSource, IRMPartlyLoadable {
  /**
   * Property keys set on the source info and on interface, process and storage containers; each
   * key defined here also has a description in providedProperties.
   */
  private static final String PROPERTY_LINUX_DISTRIBUTION = "distrib-version";
  private static final String PROPERTY_USER_NAME = "user-name";
  private static final String PROPERTY_NETWORK_INTERFACE_UP = "network-interface-up";
  private static final String PROPERTY_NETWORK_INTERFACE_LOOPBACK = "network-interface-loopback";
  private static final String PROPERTY_NETWORK_INTERFACE_POINT_TO_POINT = "network-interface-point-to-point";
  private static final String PROPERTY_NETWORK_INTERFACE_VIRTUAL = "network-interface-virtual";
  private static final String PROPERTY_NETWORK_INTERFACE_HARDWARE_ADDRESS = "network-interface-hardware-address";
  /**
   * The prefix and one of the two suffixes are joined around "4" or "6":
   * network-interface-inet-4-ip holds getHostAddress() of an IPv4 address, while the -address form
   * holds InetAddress.toString().
   */
  private static final String PROPERTY_NETWORK_INTERFACE_INET_START = "network-interface-inet-";
  private static final String PROPERTY_NETWORK_INTERFACE_INET_ADDRESS_END = "-address";
  private static final String PROPERTY_NETWORK_INTERFACE_INET_IP_END = "-ip";
  private static final String PROPERTY_PID = "pid";
  private static final String PROPERTY_PROCESS_FILE_PATH = "process-file-path";
  private static final String PROPERTY_COMMAND_LINE = "command-line";
  private static final String PROPERTY_STORAGE_TYPE = "storage-device-type";
  private static final String PROPERTY_STORAGE_GROUP = "storage-device-group";
  private static final String PROPERTY_STORAGE_MOUNTPOINT = "storage-device-mountpoint";
  private static final String PROPERTY_STORAGE_SIZE = "storage-device-size";
  /**
   * Arbitrary flags on child containers that load(RMObservableContainer) uses to pick a loader for
   * containers not matched by one of the five top-level names.
   */
  @VisibleForTesting
  static final String ARBITRARY_IS_NETWORK_INTERFACE = "is-network-interface";
  private static final String ARBITRARY_IS_PROCESS = "is-process";
  @VisibleForTesting
  static final String ARBITRARY_IS_STORAGE = "is-storage";
  private static Log log = LogFactory.getLog(LinuxProcFsSource.class);
  /**
   * Insertion-ordered map from property key to description, filled once by the static block and
   * attached to the source info in the constructor.
   */
  private static Map<String, String> providedProperties = new LinkedHashMap<>();

  static {
    providedProperties.put(PROPERTY_LINUX_DISTRIBUTION, "Linux distribution version, applicable to the source");
    providedProperties.put(PROPERTY_USER_NAME, "Login name of the user running the data collector, applicable to the source");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_UP, "(boolean) True if the network interface is up and running");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_LOOPBACK, "(boolean) True if the network interface is a loopback interface");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_POINT_TO_POINT, "(boolean) True if the network interface is a point-to-point interface");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_VIRTUAL, "(boolean) True if the network interface is a virtual interface");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_HARDWARE_ADDRESS, "Hardware (MAC) address (string) of the network interface");
    // The IP keys are assembled from prefix, version digit and suffix exactly as
    // readNetworkInterfaces assembles them, so both sides name the same property.
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_INET_START + "4" + PROPERTY_NETWORK_INTERFACE_INET_ADDRESS_END, "Textual representation (string) of the IPV4 address of the network interface");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_INET_START + "6" + PROPERTY_NETWORK_INTERFACE_INET_ADDRESS_END, "Textual representation (string) of the IPV6 address of the network interface");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_INET_START + "4" + PROPERTY_NETWORK_INTERFACE_INET_IP_END, "IPV4 address (string) of the network interface");
    providedProperties.put(PROPERTY_NETWORK_INTERFACE_INET_START + "6" + PROPERTY_NETWORK_INTERFACE_INET_IP_END, "IPV6 address (string) of the network interface");
    providedProperties.put(PROPERTY_PROCESS_FILE_PATH, "Name (string) of the running process, applicable to process instances only");
    providedProperties.put(PROPERTY_COMMAND_LINE, "Command-line (string) of the running process, applicable to process instances only");
    providedProperties.put(PROPERTY_PID, "Process id (integer), applicable to process and thread instances only");
    providedProperties.put(PROPERTY_STORAGE_TYPE, "Storage type (string), like disk, part, rom, ..., applicable to storage devices only");
    providedProperties.put(PROPERTY_STORAGE_GROUP, "Storage group (string), like disk, cdrom, ..., applicable to storage devices only");
    providedProperties.put(PROPERTY_STORAGE_MOUNTPOINT, "Mountpoint path (string), applicable to storage devices only");
    providedProperties.put(PROPERTY_STORAGE_SIZE, "Storage size (string), applicable to storage devices only");
  }

  private LinuxProcFsParameters parameters;
  /**
   * Every /proc read, PID listing, interface and storage enumeration and sample timestamp goes
   * through this provider, so a parameters object implementing ILinuxProcFSProvider can supply all
   * inputs.
   */
  private ILinuxProcFSProvider procFSProvider;
  private RMSourceInfo sourceInfo;
  /**
   * Boot time in seconds, parsed from the btime line of /proc/stat; it stays zero until
   * readProcStat(InputStream) has run, which loadProcess triggers when needed.
   */
  private long bootTime;
  /**
   * initConstants sets defaults of 100 ticks per second, 4096-byte pages and one processor, and
   * replaces them only when the local probe script succeeds.
   */
  private int ticksPerSecond;
  private Integer pageSize;
  private String linuxDistribution;
  private String userName;
  private int availableProcessors;
  /**
   * Current sample's values, rebuilt in getNewObservationSet; previousVariables holds the prior
   * sample and is read by the CPU computations to form deltas.
   */
  private Map<String, Double> variables;
  private Map<String, Double> previousVariables;
  /**
   * One row per counter column of /proc/net/dev, in column order: variable prefix (the interface
   * name is appended), NLS description key, and NLS unit key or null. readNetDev relies on this
   * order to map the 16 numbers of each line.
   */
  private static String[][] NETWORK_COUNTER_INFOS = new String[][]{
      {"r-bytes-", "RECEIVE_BYTES", "BYTES_UNIT"},
      {"r-packets-", "RECEIVE_PACKETS", null},
      {"r-errs-", "RECEIVE_ERRS", null},
      {"r-drop-", "RECEIVE_DROP", null},
      {"r-fifo-", "RECEIVE_FIFO", null},
      {"r-frame-", "RECEIVE_FRAME", null},
      {"r-compressed-", "RECEIVE_COMPRESSED", null},
      {"r-multicast-", "RECEIVE_MULTICAST", null},
      {"t-bytes-", "TRANSMIT_BYTES", "BYTES_UNIT"},
      {"t-packets-", "TRANSMIT_PACKETS", null},
      {"t-errs-", "TRANSMIT_ERRS", null},
      {"t-drop-", "TRANSMIT_DROP", null},
      {"t-fifo-", "TRANSMIT_FIFO", null},
      {"t-colls-", "TRANSMIT_COLLS", null},
      {"t-carrier-", "TRANSMIT_CARRIER", null},
      {"t-compressed-", "TRANSMIT_COMPRESSED", null}
  };
  /**
   * Positional names for the space-separated fields of /proc/<pid>/stat; a null entry keeps its
   * position, but its value is not stored. Both readProcPidStat variants and getUnitInfo index
   * into this array.
   */
  static final String[] PROC_PID_STAT_KEYS = {
      "pid", // (1)
      null, // command (2)
      null, // state (3)
      "ppid", // (4)
      "pgrp", // (5)
      "session", // (6)
      "tty_nr", // (7)
      "tpgid", // (8)
      "flags", // (9)
      "minflt", // (10)
      "cminflt", // (11)
      "majflt", // (12)
      "cmajflt", // (13)
      "utime", // (14)
      "stime", // (15)
      "cutime", // (16)
      "cstime", // (17)
      "priority", // (18)
      "nice", // (19)
      "num_threads", // (20)
      "itrealvalue", // (21)
      "starttime", // (22)
      "vsize", // (23)
      "rss", // (24)
      null, // rsslim (25)
      null, // startcode (26)
      null, // endcode (27)
      null, // startstack (28)
      null, // kstkesp (29)
      null, // kstkeip (30)
      "signal", // (31)
      "blocked", // (32)
      "sigignore", // (33)
      "sigcatch", // (34)
      null, // wchan (35)
      "nswap", // (36)
      "cnswap", // (37)
      "exit_signal", // (38)
      "processor", // (39)
      "rt_priority", // (40)
      "policy", // (41)
      "delayacct_blkio_ticks", // (42)
      "guest_time", // (43)
      "cguest_time", // (44)
      null, // start_data (45)
      null, // end_data (46)
      null, // start_brk (47)
      null, // arg_start (48)
      null, // arg_end (49)
      null, // env_start (50)
      null, // env_end (51)
      "exit_code"  // (52)
  };
  /**
   * Unit descriptors whose second slot initConstants fills with ticksPerSecond or pageSize, so the
   * units referenced from PROC_PID_STAT_UNITS carry the scale found at startup. These are instance
   * fields, initialised before the constructor body calls initConstants.
   */
  private final Object[] START_TIME_UNIT = new Object[]{"START_TIME_UNIT", null};
  private final Object[] CLOCK_TICKS_UNIT = new Object[]{"CLOCK_TICKS_UNIT", null};
  private final Object[] PAGES_UNIT = new Object[]{"PAGES_UNIT", null};
  /**
   * Aligned by index with PROC_PID_STAT_KEYS: entry i is the unit of key i, given as a plain NLS
   * unit key, one of the descriptor arrays above, or null. getUnitInfo walks both arrays in step,
   * so a key inserted there needs its unit at the same index here.
   */
  private final Object[] PROC_PID_STAT_UNITS = new Object[]{
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      "FAULTS_UNIT",
      "FAULTS_UNIT",
      "FAULTS_UNIT",
      "FAULTS_UNIT",
      CLOCK_TICKS_UNIT,
      CLOCK_TICKS_UNIT,
      CLOCK_TICKS_UNIT,
      CLOCK_TICKS_UNIT,
      null,
      null,
      null,
      "JIFFIES_UNIT",
      START_TIME_UNIT,
      "BYTES_UNIT",
      PAGES_UNIT,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      PAGES_UNIT,
      PAGES_UNIT,
      null,
      null,
      null,
      null,
      CLOCK_TICKS_UNIT,
      CLOCK_TICKS_UNIT,
      CLOCK_TICKS_UNIT,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null
  };
  /**
   * Storage counters in /proc/diskstats column order after the device name: NLS name, unit key,
   * and a third element true for counters shown as deltas. The one two-element row,
   * CURRENT_IO_OPERATIONS, is shown as a plain gauge variable instead.
   */
  private static Object[][] STORAGE_COUNTER_INFOS = new Object[][]{
      {"READ_COMPLETED", null, true},
      {"READ_MERGED", null, true},
      {"SECTORS_READ", null, true},
      {"TIME_SPENT_READING", "MILLISECONDS_UNIT", true},
      {"WRITE_COMPLETED", null, true},
      {"WRITE_MERGED", null, true},
      {"SECTORS_WRITTEN", null, true},
      {"TIME_SPENT_WRITING", "MILLISECONDS_UNIT", true},
      {"CURRENT_IO_OPERATIONS", null},
      {"TIME_SPENT_IO", "MILLISECONDS_UNIT", true},
      {"WEIGHTED_TIME_SPENT_IO", "MILLISECONDS_UNIT", true}
  };

  public LinuxProcFsSource(LinuxProcFsParameters parameters) {
    this.parameters = parameters;
    // A parameters object that also implements ILinuxProcFSProvider replaces the real filesystem;
    // initConstants checks the same condition and then skips the local probe.
    if (parameters instanceof ILinuxProcFSProvider) {
      this.procFSProvider = (ILinuxProcFSProvider) parameters;
    } else {
      this.procFSProvider = new LinuxProcFSProvider();
    }
    // Must run before the builder below, which copies linuxDistribution and userName into the
    // source properties.
    initConstants();
    RMObservableContainer observableRoot = new RMObservableRootBuilder()
        .withName("Linux /proc")
        .withNLSDescription("ROOT_DESCRIPTION").build();
    sourceInfo = new RMSourceInfoBuilder()
        .withDataCollectorId("LinuxProcFs")
        .withSourceId(this.parameters.getSourceId())
        .withParametersVersion(this.parameters.getVersion())
        .withNLSProvider(LinuxProcFsNLSSource.instance)
        .withNLSTitle("SOURCE_TITLE", HostnameTools.getHostname())
        .withObservableRoot(observableRoot)
        .withProperty(PROPERTY_LINUX_DISTRIBUTION, linuxDistribution)
        .withProperty(PROPERTY_USER_NAME, userName)
        .build();
    RMSourceInfoBuilder.setProvidedProperties(sourceInfo, providedProperties);
    // All five top-level containers are lazy, and load(RMObservableContainer) creates their
    // children on first access. The last three are also refreshable; with the default provider,
    // the network and storage readers clear the child list before rebuilding it.
    new RMObservableContainerBuilder(observableRoot).addToParent()
        .withName("HOST_MEMORY_USAGE")
        .withNLSDescription("HOST_MEMORY_USAGE")
        .withNLSExplanation("HOST_MEMORY_USAGE_EXPLANATION")
        .withLazyChildren().build();
    new RMObservableContainerBuilder(observableRoot).addToParent()
        .withName("HOST_PROCESSOR_USAGE")
        .withNLSDescription("HOST_PROCESSOR_USAGE")
        .withNLSExplanation("HOST_PROCESSOR_USAGE_EXPLANATION")
        .withLazyChildren().build();
    new RMObservableContainerBuilder(observableRoot).addToParent()
        .withName("NETWORK_INTERFACES")
        .withNLSDescription("NETWORK_INTERFACES")
        .withLazyChildren()
        .withRefreshableChildren()
        .build();
    new RMObservableContainerBuilder(observableRoot).addToParent()
        .withName("PROCESSES")
        .withNLSDescription("PROCESSES")
        .withLazyChildren()
        .withRefreshableChildren()
        .build();
    new RMObservableContainerBuilder(observableRoot).addToParent()
        .withName("STORAGE_STATS")
        .withNLSDescription("STORAGE_STATS")
        .withNLSExplanation("STORAGE_STATS_EXPLANATION")
        .withLazyChildren()
        .withRefreshableChildren()
        .build();
  }

  private void initConstants() {
    // These fallbacks apply off Linux, with a custom provider, or when the probe below fails;
    // availableProcessors is updated only on the Linux path.
    ticksPerSecond = 100;
    pageSize = 4096;
    linuxDistribution = "<unknown>";
    userName = null;
    availableProcessors = 1;
    // only queried on a local Linux host using the default provider
    if (System.getProperty("os.name").matches(".*Linux.*") && !(parameters instanceof ILinuxProcFSProvider)) {
      File shellCommand = null;
      BufferedReader br = null;
      try {
        // Writes a shell script to a temporary file, runs it, and reads its output lines in order:
        // ticks per second, page size, user name, then distribution text.
        shellCommand = File.createTempFile("ticksPerSecondAndPageSize", ".sh");
        FileOutputStream fos = new FileOutputStream(shellCommand);
        // The awk line divides field 22 of /proc/self/stat, the awk process's start time in ticks
        // since boot, by the whole seconds of /proc/uptime, which approximates ticks per second.
        // For example, 1234567 ticks over 12345 s prints about 100.005, which rounds to 100. The
        // distribution text comes from the first of three release files that exists.
        final String content = "#!/bin/sh\n\n" +
                "awk '{print$22/'`tail -n 1 /proc/uptime|cut -d. -f1`'}' /proc/self/stat\n" +
                "getconf PAGESIZE\n" +
                "whoami\n" +
                "if [ -f /etc/redhat-release ]; then cat /etc/redhat-release;\n" +
                "elif [ -f /etc/issue.net ]; then cat /etc/issue.net;\n" +
                "elif [ -f /etc/os-release ]; then . /etc/os-release; echo $NAME $VERSION; fi\n";
        fos.write(content.getBytes("UTF-8"));
        fos.close();
        // Execute permission is granted to the owner only, which is enough because exec runs the
        // file directly by its path.
        shellCommand.setExecutable(true, true);
        Process proc = Runtime.getRuntime().exec(shellCommand.getAbsolutePath());
        InputStream is = proc.getInputStream();
        br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        line = br.readLine();
        // A non-numeric line raises NumberFormatException, which is caught below; values parsed
        // before it keep their new values, and later ones keep their defaults.
        Float ticks = new Float(line);
        ticksPerSecond = Math.round(ticks);
        line = br.readLine();
        Integer pagesize = new Integer(line);
        pageSize = pagesize;
        userName = br.readLine();
        linuxDistribution = br.readLine();
        // Waits for the script only after its lines are read; the exit value is not examined.
        proc.waitFor();
      } catch (NumberFormatException nfe) {
        log.error(nfe.getMessage(), nfe);
      } catch (IOException ioe) {
        log.error(ioe.getMessage(), ioe);
      } catch (InterruptedException ie) {
        log.error(ie.getMessage(), ie);
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (IOException ioe) {
            log.error(ioe.getMessage(), ioe);
          }
        }
        // The temporary script is removed whatever happened above; if deletion fails, it is
        // scheduled for deletion when the JVM exits.
        if ((shellCommand != null) && !shellCommand.delete()) {
          log.error("Cannot delete " + shellCommand.getAbsolutePath());
          shellCommand.deleteOnExit();
        }
      }
      availableProcessors = Runtime.getRuntime().availableProcessors();
    }
    // Copies the final values, probed or default, into the unit descriptors used by the
    // process-stat units.
    START_TIME_UNIT[1] = ticksPerSecond;
    CLOCK_TICKS_UNIT[1] = ticksPerSecond;
    PAGES_UNIT[1] = pageSize;
  }

  @Override
  public RMSourceInfo getSourceInfo() {
    return sourceInfo;
  }

  /**
   * Joins argv-style items with single spaces, skipping empty items and quoting any item that
   * contains a space or double quote, with inner quotes escaped. For example, the items ls,
   * (empty), my file and a"b give: ls "my file" "a\"b".
   */
  private String buildCommandLine(String[] commandLine) {
    StringBuilder sb = new StringBuilder();
    String sep = "";
    for (String item : commandLine) {
      if (!item.isEmpty()) {
        sb.append(sep);
        sep = " ";
        if (item.contains(" ") || item.contains("\"")) {
          sb.append('"');
          sb.append(item.replace("\"", "\\\""));
          sb.append('"');
        } else {
          sb.append(item);
        }
      }
    }
    return sb.toString();
  }

  @Override
  public void load(RMObservableContainer container, Locale locale) {
    String name;
    // The five top-level names are matched first; any other container is dispatched by the
    // arbitrary flag its builder set, and a container with none of these flags is left untouched.
    switch (name = container.getName()) {
      case "HOST_MEMORY_USAGE":
        loadHostMemory(container);
        return;
      case "HOST_PROCESSOR_USAGE":
        loadHostProcessorContainer(container);
        return;
      case "NETWORK_INTERFACES":
        loadNetworkInterfaces(container);
        return;
      case "PROCESSES":
        loadProcesses(container);
        return;
      case "STORAGE_STATS":
        loadStorageStats(container);
        return;
    }
    if (Boolean.TRUE.equals(container.getArbitrary(ARBITRARY_IS_NETWORK_INTERFACE))) {
      loadNetworkInterface(container);
    } else if (Boolean.TRUE.equals(container.getArbitrary(ARBITRARY_IS_PROCESS))) {
      loadProcess(container);
    } else if (Boolean.TRUE.equals(container.getArbitrary(ARBITRARY_IS_STORAGE))) {
      loadStorageCounters(container);
    }
  }

  @Override
  public void load(RMObservableData data, Locale locale) {
    // The explanation is cleared on every call, and only data flagged for man-page extraction get
    // a new one, taken from the gzip-compressed proc(5) page. An NLS message key is set instead
    // when the entry is not found, the file is missing, or reading fails.
    RMObservableBuilder.setExplanation(data, null);
    if (Boolean.TRUE.equals(data.getArbitrary("explanation-man-page-extraction"))) {
      try (InputStream inputStream = new GZIPInputStream(new FileInputStream("/usr/share/man/man5/proc.5.gz"))) {
        String explanation = extractManPageExplanationFor(data.getName(), inputStream);
        if (explanation != null) {
          RMObservableBuilder.setExplanation(data, explanation);
        } else {
          RMObservableBuilder.setNLSExplanation(data, "EXPLANATION_NOT_FOUND_IN_PROC_5_MAN_PAGE");
        }
      } catch (FileNotFoundException e) {
        RMObservableBuilder.setNLSExplanation(data, "PROC_5_MAN_PAGE_NOT_FOUND");
      } catch (IOException e) {
        RMObservableBuilder.setNLSExplanation(data, "ERROR_READING_PROC_5_MAN_PAGE");
      }
    }
  }

  // Returns the text of the proc(5) man page entry describing the given name, or null if absent
  @VisibleForTesting
  static String extractManPageExplanationFor(String name, InputStream inputStream) throws IOException {
    // Scans each .TP paragraph; the line after .TP names the entry, either as an .IR macro
    // followed by a space or as italic \fIname\fP text. Lines up to the next .TP are joined with
    // spaces after removing .IR/.BR prefixes and font escapes, turning \- into a hyphen and
    // dropping other lines that start with a dot. Example: the lines .TP, then .IR Foo x, then
    // Total \fBRAM\fP . yield "Total RAM." for the name Foo.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")))) {
      while (readTo(br, ".TP")) {
        String line = br.readLine();
        if (line.startsWith(".IR " + name + " ") || line.contains("\\fI" + name + "\\fP")) {
          StringBuilder sb = new StringBuilder();
          while ((line = br.readLine()) != null && !line.equals(".TP")) {
            line = line.replace(".IR ",  "").replace(".BR ",  "");
            line = line.replace("\\fB", "").replace("\\fP", "").replace("\\fI", "");
            line = line.replace("\\-", "-").replace(" .", ".").replace(" )", ")");
            if (!line.startsWith(".")) {
                sb.append(" ");
              sb.append(line.trim());
            }
          }
          return sb.toString().trim();
        }
      }
      return null;
    }
  }

  /**
   * Consumes lines up to and including the first one equal to the marker, so the caller's next
   * readLine returns the line after it; false means the stream ended first.
   */
  private static boolean readTo(BufferedReader br, String to) throws IOException {
    String line;
    while ((line = br.readLine()) != null) {
      if (line.equals(to)) {
        return true;
      }
    }
    return false;
  }

  private String readProcessFilePath(File pidFolder) {
    if (System.getProperty("os.name").matches(".*Linux.*")) {
      // Resolves the /proc/<pid>/exe symbolic link to the executable's real path; an IOException
      // while resolving it is logged and yields null.
      final File exe = new File(pidFolder, "exe");
      try {
        return exe.toPath().toRealPath().toString();
      } catch (IOException e) {
        log.error(e.getMessage() + " while getting exe link", e);;
      }
    }
    return null;
  }

  /**
   * Splits the text after startIndex on the separator and pairs the pieces with keys by position.
   * A piece starting with a digit is stored as a Double, any other piece as its raw String, and a
   * null key skips its piece. Reading stops once the pieces run out. Example: keys a, null, b over
   * "7 x 9 y" store a=7.0 and b=9.0.
   */
  private void readLineValues(String line, int startIndex, Map<String, Object> variables, String separator, String... keys) {
    String[] values = line.substring(startIndex).trim().split(separator);
    int index = 0;
    for (String key : keys) {
      if (key != null) {
        if (Character.isDigit(values[index].charAt(0))) {
          variables.put(key, Double.parseDouble(values[index]));
        } else {
          variables.put(key, values[index]);
        }
      }
      ++index;
      if (index >= values.length) {
        break;
      }
    }
  }

  /**
   * Overload that stores keys without a suffix.
   */
  private void readLineDoubleValues(String line, int startIndex, Map<String, Double> variables, String separator, String... keys) {
    readLineDoubleValues(line, startIndex, "", variables, separator, keys);
  }

  /**
   * Double-only variant: pieces not starting with a digit are skipped rather than stored, and each
   * stored key gets variablesSuffix appended, so "utime" with suffix "-42" is stored as utime-42.
   */
  private void readLineDoubleValues(String line, int startIndex, String variablesSuffix, Map<String, Double> variables, String separator, String... keys) {
    String[] values = line.substring(startIndex).trim().split(separator);
    int index = 0;
    for (String key : keys) {
      if ((key != null) && Character.isDigit(values[index].charAt(0))) {
        variables.put(key + variablesSuffix, Double.parseDouble(values[index]));
      }
      ++index;
      if (index >= values.length) {
        break;
      }
    }
  }

  /**
   * Splits on NUL characters, which separate the arguments in /proc/<pid>/cmdline. Consecutive
   * NULs yield empty strings, and trailing text without a final NUL is still kept. Example: a NUL
   * -l NUL NUL gives {"a", "-l", ""}.
   */
  private String[] extractNullTerminatedStrings(String content) {
    List<String> extracts = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (char ch: content.toCharArray()) {
      if (ch == '\0') {
        extracts.add(current.toString());
        current = new StringBuilder();
      } else {
        current.append(ch);
      }
    }
    if (current.length() > 0) {
      extracts.add(current.toString());
    }
    return extracts.toArray(new String[0]);
  }

  // load
  private void loadHostMemory(RMObservableContainer hostMemoryContainer) {
    // Reads /proc/meminfo once to learn which fields exist, then adds a MEMORY_USAGE percentage
    // plus one node per numeric field. All of them share one HostMemoryDataGatherer, so a sample
    // reads the file once. The container is marked loaded even when the read fails.
    try (InputStream inputStream = procFSProvider.getInputStreamFor("/proc/meminfo")) {
      Map<String, Object> variables = readProcMeminfo(inputStream);
      if (!variables.isEmpty()) {
        DataGatherer gatherer = new HostMemoryDataGatherer();
        new RMObservableDataBuilder(hostMemoryContainer).addToParent()
            .withName("MEMORY_USAGE")
            .withNLSDescription("MEMORY_USAGE")
            .withNLSUnit("PERCENT")
            .withNLSExplanation("MEMORY_USAGE_EXPLANATION")
            .withLazyExplanation()
            .withSpecialHandling(RMObservableData.SpecialHandling.PERCENT)
            .withArbitrary("variable", "memory-usage")
            .withArbitrary(DataGatherer.class.getName(), gatherer)
            .build();
        for (String variable : variables.keySet()) {
          Object value = variables.get(variable);
          if (value instanceof Double) {
            new RMObservableDataBuilder(hostMemoryContainer).addToParent()
                .withName(variable)
                .withDescription(variable)
                .withNLSUnit(variable.startsWith("HugePages_") ? "HUGE_PAGES_UNIT" : "BYTES_UNIT")
                    .withLazyExplanation()
                    .withArbitrary("explanation-man-page-extraction", true)
                    .withArbitrary("variable", variable)
                    .withArbitrary(DataGatherer.class.getName(), gatherer)
                    .build();
          }
        }
      }
    } catch (FileNotFoundException e) {
      log.error(e.getMessage(), e);
    } catch (IOException e) {
      log.error(e.getMessage(), e);
    }
    hostMemoryContainer.setLazy(false);
  }

  // read
  @VisibleForTesting
  Map<String, Object> readProcMeminfo(InputStream inputStream) throws IOException {
    Map<String, Object> variables = new LinkedHashMap<>();
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    String line;
    while ((line = br.readLine()) != null) {
      // Each line has the form name: value [kB]; the value is parsed by readLineValues, and kB
      // values are multiplied by 1024. Example: "MemTotal:  16384 kB" becomes MemTotal =
      // 16777216.0, while "HugePages_Total: 0" stays 0.0.
      String[] items = line.split(":");
      readLineValues(items[1].trim(), 0, variables, "\\s+", items[0]);
      if (line.endsWith("kB")) {
        // Those values are in kB
        variables.put(items[0], (Double) variables.get(items[0]) * 1024);
      }
    }
    return variables;
  }

  // read
  private void readProcMeminfo(InputStream inputStream, Map<String, Double> variables) throws IOException {
    // Same parsing as readProcMeminfo(InputStream), but Doubles are written straight into the
    // sample map that the gatherer fills.
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    String line;
    while ((line = br.readLine()) != null) {
      String[] items = line.split(":");
      readLineDoubleValues(items[1].trim(), 0, variables, "\\s+", items[0]);
      if (line.endsWith("kB")) {
        // Those values are in kB
        variables.put(items[0], variables.get(items[0]) * 1024);
      }
    }
  }

  @SuppressWarnings("synthetic-access")
  private class HostMemoryDataGatherer extends DataGatherer {
    private HostMemoryDataGatherer() {
      super("/proc/meminfo");
    }

    @Override
    public void gatherData(Map<String, Double> variables) {
      // Fills the shared sample map from the current /proc/meminfo, then derives memory-usage; I/O
      // errors are only logged, leaving the zeros seeded by getNewObservationSet in place.
      try (InputStream inputStream = procFSProvider.getInputStreamFor(path)) {
        readProcMeminfo(inputStream, variables);
        computeAdditionalValues(variables);
      } catch (FileNotFoundException e) {
        log.error(e);
      } catch (IOException e) {
        log.error(e);
      }
    }

    /**
     * Counts everything not in MemFree as used: MemTotal 16 GiB and MemFree 4 GiB give 75.0.
     */
    private void computeAdditionalValues(Map<String, Double> variables) {
      double memTotal = variables.get("MemTotal");
      double memFree = variables.get("MemFree");
      variables.put("memory-usage", (memTotal - memFree) * 100 / memTotal);
    }
  }

  // load
  private void loadHostProcessorContainer(RMObservableContainer hostProcessorContainer) {
    DataGatherer gatherer = new HostProcessorDataGatherer();
    // The five percentage nodes, all read through one /proc/stat gatherer, are added only when
    // that file exists; otherwise nothing is added and the container keeps its lazy flag.
    if (procFSProvider.exists(gatherer.path)) {
      addHostProcessorData(hostProcessorContainer, gatherer, "CPU_USER_PERCENT", "cpu-user");
      addHostProcessorData(hostProcessorContainer, gatherer, "CPU_NICE_PERCENT", "cpu-nice");
      addHostProcessorData(hostProcessorContainer, gatherer, "CPU_SYSTEM_PERCENT", "cpu-system");
      addHostProcessorData(hostProcessorContainer, gatherer, "CPU_BUSY_PERCENT", "cpu-busy");
      addHostProcessorData(hostProcessorContainer, gatherer, "CPU_IDLE_PERCENT", "cpu-idle");
      hostProcessorContainer.setLazy(false);
    }
  }

  /**
   * The node's "variable" names the key that readProcStat(InputStream, Map) writes, such as
   * cpu-user, which is how the observation finds its value.
   */
  private void addHostProcessorData(RMObservableContainer hostProcessorContainer, DataGatherer gatherer, String name, String variable) {
    new RMObservableDataBuilder(hostProcessorContainer).addToParent()
      .withName(name)
      .withNLSDescription(name)
      .withNLSUnit("PERCENT")
      .withSpecialHandling(RMObservableData.SpecialHandling.PERCENT)
      .withNLSExplanation(name + "_EXPLANATION")
      .withLazyExplanation()
      .withArbitrary("variable", variable)
      .withArbitrary(DataGatherer.class.getName(), gatherer)
      .build();
  }

  // read
  @VisibleForTesting
  Map<String, Object> readProcStat(InputStream inputStream) throws IOException {
    // Parses the aggregate cpu line (its first four numbers: user, nice, system and idle ticks),
    // plus btime, procs_running and procs_blocked; each startIndex skips the label and its
    // trailing space. As a side effect it stores bootTime, which is why loadProcess calls this
    // method while bootTime is still zero.
    Map<String, Object> variables = new LinkedHashMap<>();
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    String line;
    while ((line = br.readLine()) != null) {
      if (line.startsWith("cpu ")) {
        readLineValues(line, 4, variables, " ", "cpu-user-hz-total", "cpu-nice-hz-total", "cpu-system-hz-total", "cpu-idle-hz-total");
        // Busy is user + nice + system; idle is excluded, and the later columns of the cpu line
        // are never read because only four keys are given.
        variables.put("cpu-busy-hz-total", (Double) variables.get("cpu-user-hz-total") + (Double) variables.get("cpu-nice-hz-total") + (Double) variables.get("cpu-system-hz-total"));
      } else if (line.startsWith("btime ")) {
        readLineValues(line, 6, variables, " ", "boot-time");
        bootTime = ((Double) variables.get("boot-time")).longValue();
      } else if (line.startsWith("procs_running ")) {
        readLineValues(line, 14, variables, " ", "running-procs");
      } else if (line.startsWith("procs_blocked ")) {
        readLineValues(line, 14, variables, " ", "blocked-procs");
      }
    }
    return variables;
  }

  // read
  private void readProcStat(InputStream inputStream, Map<String, Double> variables) throws IOException {
    // Turns the aggregate cpu line into percentages of the ticks elapsed since the previous
    // sample, or since boot on the first sample. Example: previous user/nice/system/idle of
    // 1000/0/500/8500 and current values of 1100/0/550/8850 give deltas of 100/0/50/350 out of
    // 500. That yields cpu-user 20, cpu-system 10, cpu-busy 30 and cpu-idle 70.
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    String line;
    while ((line = br.readLine()) != null) {
      if (line.startsWith("cpu ")) {
        readLineDoubleValues(line, 4, variables, " ", "cpu-user-hz-total", "cpu-nice-hz-total", "cpu-system-hz-total", "cpu-idle-hz-total");
        double cpuUserHzDelta = variables.get("cpu-user-hz-total");
        double cpuNiceHzDelta = variables.get("cpu-nice-hz-total");
        double cpuSystemHzDelta = variables.get("cpu-system-hz-total");
        double cpuIdleHzDelta = variables.get("cpu-idle-hz-total");
        // The raw totals stay in the map under their -hz-total keys, so the next sample can
        // subtract them when they appear in previousVariables.
        if ((previousVariables != null) && (previousVariables.get("cpu-user-hz-total") != null)) {
          cpuUserHzDelta -= previousVariables.get("cpu-user-hz-total");
          cpuNiceHzDelta -= previousVariables.get("cpu-nice-hz-total");
          cpuSystemHzDelta -= previousVariables.get("cpu-system-hz-total");
          cpuIdleHzDelta -= previousVariables.get("cpu-idle-hz-total");
        }
        double cpuBusyHzDelta = cpuUserHzDelta + cpuNiceHzDelta + cpuSystemHzDelta;
        double cpuHzDeltaTotal = cpuBusyHzDelta + cpuIdleHzDelta;
        variables.put("cpu-user", 100 * cpuUserHzDelta / cpuHzDeltaTotal);
        variables.put("cpu-nice", 100 * cpuNiceHzDelta / cpuHzDeltaTotal);
        variables.put("cpu-system", 100 * cpuSystemHzDelta / cpuHzDeltaTotal);
        variables.put("cpu-busy", 100 * cpuBusyHzDelta / cpuHzDeltaTotal);
        variables.put("cpu-idle", 100 * cpuIdleHzDelta / cpuHzDeltaTotal);
        // Stops after the aggregate line; the per-CPU lines that follow are not read.
        break;
      }
    }
  }

  @SuppressWarnings("synthetic-access")
  private class HostProcessorDataGatherer extends DataGatherer {
    private HostProcessorDataGatherer() {
      super("/proc/stat");
    }

    @Override
    public void gatherData(Map<String, Double> variables) {
      // On an I/O failure the selected cpu variables keep the zeros seeded by
      // getNewObservationSet.
      try (InputStream inputStream = procFSProvider.getInputStreamFor(path)) {
        readProcStat(inputStream, variables);
      } catch (FileNotFoundException e) {
        log.error(e);
      } catch (IOException e) {
        log.error(e);
      }
    }
  }

  // load
  private void loadNetworkInterfaces(RMObservableContainer networkInterfacesContainer) {
    // Delegates to the provider so a custom one can supply the interface list; the default
    // provider calls readNetworkInterfaces.
    procFSProvider.readAllNetworkInterfaces(networkInterfacesContainer);
  }

  // read
  private void readNetworkInterfaces(RMObservableContainer parent) {
    try {
      // Children are cleared first so each refresh rebuilds the list from scratch; the interfaces
      // are then ordered by name.
      RMObservableContainerBuilder.clearChildren(parent);
      Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
      ArrayList<NetworkInterface> list = Collections.list(nets);
      list.sort(new Comparator<NetworkInterface>() {
        @Override
        public int compare(NetworkInterface o1, NetworkInterface o2) {
          return o1.getName().compareTo(o2.getName());
        }
      });
      for (NetworkInterface netint : list) {
        String macAddress = formatMacAddress(netint.getHardwareAddress());
        RMObservableContainer interfaceContainer = new RMObservableContainerBuilder(parent).addToParent()
            .withName(netint.getName())
            .withDescription(netint.getDisplayName() != null ? netint.getDisplayName() : netint.getName())
            .withArbitrary(ARBITRARY_IS_NETWORK_INTERFACE, true)
            .withProperty(PROPERTY_NETWORK_INTERFACE_UP, netint.isUp())
            .withProperty(PROPERTY_NETWORK_INTERFACE_LOOPBACK, netint.isLoopback())
            .withProperty(PROPERTY_NETWORK_INTERFACE_POINT_TO_POINT, netint.isPointToPoint())
            .withProperty(PROPERTY_NETWORK_INTERFACE_VIRTUAL, netint.isVirtual())
            .withProperty(PROPERTY_NETWORK_INTERFACE_HARDWARE_ADDRESS, macAddress)
            .withLazyChildren()
            .build();
        // Addresses are recorded only for interfaces that are up, and each IPv4 or IPv6 address
        // writes the same pair of keys for its version.
        if (netint.isUp()) {
          Enumeration<InetAddress> addresses = netint.getInetAddresses();
          for (InetAddress address : Collections.list(addresses)) {
            String ipVersion = address instanceof Inet4Address ? "4" : address instanceof Inet6Address ? "6" : null;
            if (ipVersion != null) {
              RMModelBaseBuilder.setProperty(interfaceContainer, PROPERTY_NETWORK_INTERFACE_INET_START + ipVersion + PROPERTY_NETWORK_INTERFACE_INET_ADDRESS_END, address.toString());
              RMModelBaseBuilder.setProperty(interfaceContainer, PROPERTY_NETWORK_INTERFACE_INET_START + ipVersion + PROPERTY_NETWORK_INTERFACE_INET_IP_END, address.getHostAddress());
            } else {
              log.warn("Unknown IP version for address " + address + " (" + address.getClass() + ")");
            }
          }
        }
        // Picks the explanation key and its arguments from what is present: the key tells whether
        // a MAC, an IPv4 and an IPv6 address exist, and args lists them in MAC, IPv4, IPv6 order.
        // Example: a MAC with only IPv6 gives NETWORKING_INTERFACE_EXPLANATION_IPV6_ONLY with
        // {mac, ipv6}. With no MAC and no IP, no explanation is set.
        String ipv4Ip = (String) interfaceContainer.getProperty(PROPERTY_NETWORK_INTERFACE_INET_START + "4" + PROPERTY_NETWORK_INTERFACE_INET_IP_END);
        String ipv6Ip = (String) interfaceContainer.getProperty(PROPERTY_NETWORK_INTERFACE_INET_START + "6" + PROPERTY_NETWORK_INTERFACE_INET_IP_END);
        String explanationKey = macAddress != null ? (ipv4Ip != null) && (ipv6Ip != null) ? "NETWORKING_INTERFACE_EXPLANATION_FULL" : ipv4Ip != null ? "NETWORKING_INTERFACE_EXPLANATION_IPV4_ONLY" : ipv6Ip != null ? "NETWORKING_INTERFACE_EXPLANATION_IPV6_ONLY" : "NETWORKING_INTERFACE_EXPLANATION_NO_IP" : (ipv4Ip != null) && (ipv6Ip != null) ? "NETWORKING_INTERFACE_EXPLANATION_NO_MAC" : ipv4Ip != null ? "NETWORKING_INTERFACE_EXPLANATION_NO_MAC_IPV4_ONLY" : ipv6Ip != null ? "NETWORKING_INTERFACE_EXPLANATION_NO_MAC_IPV6_ONLY" : null;
        Object[] args = macAddress != null ? (ipv4Ip != null) && (ipv6Ip != null) ? new String[] { macAddress, ipv4Ip, ipv6Ip } : ipv4Ip != null ? new String[] { macAddress, ipv4Ip } : ipv6Ip != null ? new String[] { macAddress, ipv6Ip } : new String[] { macAddress } : (ipv4Ip != null) && (ipv6Ip != null) ? new String[] { ipv4Ip, ipv6Ip } : ipv4Ip != null ? new String[] { ipv4Ip } : ipv6Ip != null ? new String[] { ipv6Ip } : null;
        if (explanationKey != null) {
          RMObservableBuilder.setNLSExplanation(interfaceContainer, explanationKey, args);
        }
      }
      // Set only after the whole list is built; if enumeration throws SocketException, the
      // container keeps its lazy flag.
      parent.setLazy(false);
      
    } catch (SocketException e) {
      log.error("Cannot list network interfaces", e);
    }
  }

  /**
   * Formats each byte as two uppercase hex digits joined by hyphens, so the bytes 0x00 0x1A 0xFF
   * give 00-1A-FF; Formatter adds 256 to a negative byte, so 0xFF prints as FF. A null array,
   * which getHardwareAddress returns when there is no hardware address, gives null, and an empty
   * array gives an empty string.
   */
  private String formatMacAddress(byte[] mac) {
    if (mac != null) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < mac.length; i++) {
        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
      }
      return sb.toString();
    }
    return null;
  }

  // load
  private void loadNetworkInterface(RMObservableContainer networkInterfaceContainer) {
    // Adds one delta node per NETWORK_COUNTER_INFOS row, all sharing one /proc/net/dev gatherer.
    // Each RMDeltaExpression names prefix plus interface name, such as r-bytes-eth0, which must
    // equal the key readNetDev builds from that interface's line.
    DataGatherer gatherer = new NetworkInterfaceDataGatherer();
    for (String[] counterInfo : NETWORK_COUNTER_INFOS) {
      new RMObservableDataBuilder(networkInterfaceContainer).addToParent()
          .withName(counterInfo[0])
          .withNLSDescription(counterInfo[1])
          .withNLSUnit(counterInfo[2])
          .withArbitrary(DataGatherer.class.getName(), gatherer)
          .withArbitrary("expression", new RMDeltaExpression(counterInfo[0] + networkInterfaceContainer.getName()))
          .withSpecialHandling(RMObservableData.SpecialHandling.DELTA)
        .build();
    }
    networkInterfaceContainer.setLazy(false);
  }

  // read
  private void readNetDev(InputStream inputStream, Map<String, Double> variables) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));

    br.readLine(); // Skip leader line
    br.readLine(); // Skip headers line
    String line;
    while ((line = br.readLine()) != null) {
      // A line such as "eth0: 1500 12 0 ..." splits at the colon into the interface name and its
      // counters, which are stored in NETWORK_COUNTER_INFOS order under keys such as r-bytes-eth0
      // and t-bytes-eth0. Every interface in the file is read, not only the loaded ones.
      String[] items = line.trim().split(":");
      String interfaceName = items[0];
      String[] counterNames = new String[NETWORK_COUNTER_INFOS.length];
      int nameIndex = 0;
      for (String[] counterInfo : NETWORK_COUNTER_INFOS) {
        counterNames[nameIndex++] = counterInfo[0] + interfaceName;
      }
      readLineDoubleValues(items[1], 0, variables, "\\s+", counterNames);
    }
  }

  @SuppressWarnings("synthetic-access")
  private class NetworkInterfaceDataGatherer extends DataGatherer {
    private NetworkInterfaceDataGatherer() {
      super("/proc/net/dev");
    }

    @Override
    public void gatherData(Map<String, Double> variables) {
      try (InputStream inputStream = procFSProvider.getInputStreamFor(path)) {
        readNetDev(inputStream, variables);
      } catch (FileNotFoundException e) {
        log.error(e);
      } catch (IOException e) {
        log.error(e);
      }
    }
  }

  // read
  @VisibleForTesting
  String readProcPidComm(InputStream inputStream) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    // Returns the first line, or null for an empty stream.
    return br.readLine();
  }

  // read
  @VisibleForTesting
  String[] readProcPidCmdline(InputStream inputStream) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    // Arguments in cmdline are NUL-separated, so the content normally arrives as one line; an
    // empty file gives null, which makes loadProcesses skip that process.
    String line = br.readLine();
    if (line != null) {
      return extractNullTerminatedStrings(line);
    }
    return null;
  }

  // load
  private void loadProcesses(RMObservableContainer processesContainer) {
    // Builds one container per numeric /proc entry whose command line can be read and is not
    // empty; other entries are left out. Each container carries the pid, executable path and
    // rebuilt command line as properties, is flagged as a process, and keeps its data lazy until
    // opened.
    String[] pidFolders = procFSProvider.listPidFolders("/proc");
    List<RMObservableContainer> sortedProcesses = new ArrayList<>();
    for (String pidFolder: pidFolders) {
      String[] commandLine = null;
      try (InputStream inputStream = procFSProvider.getInputStreamFor("/proc/" + pidFolder + "/cmdline")) {
        commandLine = readProcPidCmdline(inputStream);
      } catch (FileNotFoundException e) {
        log.error(e.getMessage(), e);
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
      if ((commandLine != null) && (commandLine.length > 0)) {
        // The display name is argv[0] without its directory, so /usr/bin/java with pid 1234 gives
        // the description "java (1234)".
        final String commandName = commandLine[0].substring(commandLine[0].lastIndexOf('/') + 1);
        sortedProcesses.add(new RMObservableContainerBuilder(processesContainer).withName(pidFolder)
            .withDescription(commandName + " (" + pidFolder + ")")
            .withArbitrary(ARBITRARY_IS_PROCESS, Boolean.valueOf(true))
            .withProperty(PROPERTY_PID, Integer.parseInt(pidFolder))
            .withProperty(PROPERTY_PROCESS_FILE_PATH, readProcessFilePath(new File("/proc/" + pidFolder)))
            .withProperty(PROPERTY_COMMAND_LINE, buildCommandLine(commandLine))
            .withLazyChildren()
            .build());
      }
    }
    // Sorted case-insensitively by description before all are added in one call, so the list reads
    // alphabetically by command name.
    sortedProcesses.sort(Comparator.comparing(RMObservable::getDescription, String.CASE_INSENSITIVE_ORDER));
    RMObservableContainerBuilder.addAllObservables(processesContainer, sortedProcesses, true);
    processesContainer.setLazy(false);
    processesContainer.setRefreshable(true);
  }

  // load
  private void loadProcess(RMObservableContainer processContainer) {
    // bootTime is needed to turn a process's starttime into a wall-clock start for its first CPU
    // sample, so /proc/stat is read here if that has not happened yet.
    if (bootTime == 0) {
      // load boot time
      try (InputStream inputStream = procFSProvider.getInputStreamFor("/proc/stat")) {
        readProcStat(inputStream);
      } catch (FileNotFoundException e) {
        log.error(e.getMessage(), e);;
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
    }
    Integer pid = (Integer) processContainer.getProperty(PROPERTY_PID);
    if (pid != null) {
      final String folderPath = "/proc/" + Integer.toString(pid);
      // A process that exited after the listing has no folder; then nothing is added and the
      // container stays lazy.
      if (procFSProvider.exists(folderPath)) {
          try (InputStream inputStream = procFSProvider.getInputStreamFor(folderPath + "/stat")) {
            // This first read decides which data nodes exist; all nodes of this process share one
            // ProcessStatDataGatherer, identified by its /proc/<pid>/stat path.
            Map<String, Object> variables = readProcPidStat(inputStream);
            if (!variables.isEmpty()) {
              DataGatherer gatherer = new ProcessStatDataGatherer(pid);
              // The CPU percentage nodes need starttime, which gives the elapsed time of the first
              // sample, as well as the tick fields they are derived from.
              if (variables.containsKey("starttime")) {
                if (variables.containsKey("utime") && variables.containsKey("stime")) {
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName("CPU_PROCESS_USER_PERCENT")
                      .withNLSDescription("CPU_PROCESS_USER_PERCENT")
                      .withNLSExplanation("CPU_PROCESS_USER_PERCENT_EXPLANATION")
                      .withLazyExplanation()
                      .withNLSUnit("PERCENT")
                      .withArbitrary("variable", "cpu-user-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName("CPU_PROCESS_SYSTEM_PERCENT")
                      .withNLSDescription("CPU_PROCESS_SYSTEM_PERCENT")
                      .withNLSExplanation("CPU_PROCESS_SYSTEM_PERCENT_EXPLANATION")
                      .withLazyExplanation()
                      .withNLSUnit("PERCENT")
                      .withArbitrary("variable", "cpu-system-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName("CPU_PROCESS_BUSY_PERCENT")
                      .withNLSDescription("CPU_PROCESS_BUSY_PERCENT")
                      .withNLSExplanation("CPU_PROCESS_BUSY_PERCENT_EXPLANATION")
                      .withLazyExplanation()
                      .withNLSUnit("PERCENT")
                      .withArbitrary("variable", "cpu-busy-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                }
                if (variables.containsKey("cutime") && variables.containsKey("cstime")) {
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName("CPU_CHILDREN_PROCESS_USER_PERCENT")
                      .withNLSDescription("CPU_CHILDREN_PROCESS_USER_PERCENT")
                      .withNLSExplanation("CPU_CHILDREN_PROCESS_USER_PERCENT_EXPLANATION")
                      .withLazyExplanation()
                      .withNLSUnit("PERCENT")
                      .withArbitrary("variable", "cpu-children-user-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName("CPU_CHILDREN_PROCESS_SYSTEM_PERCENT")
                      .withNLSDescription("CPU_CHILDREN_PROCESS_SYSTEM_PERCENT")
                      .withNLSExplanation("CPU_CHILDREN_PROCESS_SYSTEM_PERCENT_EXPLANATION")
                      .withLazyExplanation()
                      .withNLSUnit("PERCENT")
                      .withArbitrary("variable", "cpu-children-system-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName("CPU_CHILDREN_PROCESS_BUSY_PERCENT")
                      .withNLSDescription("CPU_CHILDREN_PROCESS_BUSY_PERCENT")
                      .withNLSExplanation("CPU_CHILDREN_PROCESS_BUSY_PERCENT_EXPLANATION")
                      .withLazyExplanation()
                      .withNLSUnit("PERCENT")
                      .withArbitrary("variable", "cpu-children-busy-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                }
              }
              // Adds one node per numeric stat field in file order, with rss_bytes right after
              // rss. pid and rss_bytes get NLS explanations, and the other fields get one
              // extracted from proc(5). Variable names carry the -<pid> suffix that
              // readProcPidStat(InputStream, Map, int) writes.
              for (String variable : variables.keySet()) {
                Object value = variables.get(variable);
                if (variable.equals(PROPERTY_PID) || variable.equals("rss_bytes")) {
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName(variable)
                      .withDescription(variable)
                      .withNLSUnitInfo(getUnitInfo(variable))
                      .withNLSExplanation(variable + "_Explanation")
                      .withLazyExplanation()
                      .withArbitrary("variable", variable + "-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                } else if (value instanceof Double) {
                  new RMObservableDataBuilder(processContainer).addToParent()
                      .withName(variable)
                      .withDescription(variable)
                      .withNLSUnitInfo(getUnitInfo(variable))
                      .withLazyExplanation()
                      .withArbitrary("explanation-man-page-extraction", true)
                      .withArbitrary("variable", variable + "-" + pid)
                      .withArbitrary(DataGatherer.class.getName(), gatherer)
                      .build();
                }
              }
            }
          } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);;
          } catch (IOException e) {
            log.error(e.getMessage(), e);
          }
        processContainer.setLazy(false);
      }
    }
  }

  /**
   * rss_bytes is not a stat field, so its unit is given directly. Other names are looked up by
   * position in PROC_PID_STAT_KEYS and answered with the same index of PROC_PID_STAT_UNITS, or
   * null when absent. Example: utime is field 14, at index 13, and yields CLOCK_TICKS_UNIT.
   */
  private Object getUnitInfo(final String variable) {
    if (variable.equals("rss_bytes")) {
      return "BYTES_UNIT";
    }
    for (int i = 0; i < PROC_PID_STAT_KEYS.length && i < PROC_PID_STAT_UNITS.length; ++i) {
      String current = PROC_PID_STAT_KEYS[i];
      if (variable.equals(current)) {
        return PROC_PID_STAT_UNITS[i];
      }
    }
    return null;
  }

  // read
  @VisibleForTesting
  Map<String, Object> readProcPidStat(InputStream inputStream) throws IOException {
    // put is overridden because loadProcess follows this map's iteration order when creating
    // nodes, so the placeholder makes rss_bytes appear beside rss.
    Map<String, Object> variables = new LinkedHashMap<String, Object>() {
      @Override
      public Object put(String key, Object value) {
        if ("rss".equals(key)) {
          Object object = super.put(key, value);
          super.put("rss_bytes", Double.valueOf(0)); // keeps rss_bytes right after rss; its value is set below
          return object;
        }
        return super.put(key, value);
      }
    };
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    String line = br.readLine();
    if (line != null) {
      // The command name is joined first so that spaces inside it do not shift the positions of
      // later fields.
      readLineValues(joinCommandName(line), 0, variables, " ", PROC_PID_STAT_KEYS);
    }
    // rss is counted in pages: rss 2500 with a 4096-byte page gives rss_bytes 10240000.0.
    Double rss = (Double) variables.get("rss");
    if (rss != null) {
      variables.put("rss_bytes", rss * pageSize);
    }
    return variables;
  }

  // read
  private void readProcPidStat(InputStream inputStream, Map<String, Double> variables, int pid) throws IOException {
    // Sampling variant: fields are stored with a -<pid> suffix, such as utime-42, so several
    // processes share one map, and rss_bytes-42 is derived the same way.
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));

    String line = br.readLine();
    if (line != null) {
      readLineDoubleValues(joinCommandName(line), 0, "-" + pid, variables, " ", PROC_PID_STAT_KEYS);
    }
    Double rss = variables.get("rss-" + pid);
    if (rss != null) {
      variables.put ("rss_bytes-" + pid, rss * pageSize);
    }
  }

  /**
   * Replaces the spaces inside the parenthesised command name of a stat line, so the name stays
   * one field when the line is split on spaces.
   */
  private static String joinCommandName(String line) {
    // Example: "42 (my app) S 1" becomes "42 (my_app) S 1". lastIndexOf keeps a name that itself
    // contains a closing parenthesis in one field, and a line without a parenthesised name is
    // returned unchanged.
    int start = line.indexOf('(');
    int end = line.lastIndexOf(')');
    if ((start < 0) || (end < start)) {
      return line;
    }
    return line.substring(0, start) + line.substring(start, end + 1).replace(' ', '_') + line.substring(end + 1);
  }

  @SuppressWarnings("synthetic-access")
  private class ProcessStatDataGatherer extends DataGatherer {
    /**
     * Process whose -<pid> suffixed variables this gatherer reads and derives from.
     */
    private int pid;

    private ProcessStatDataGatherer(int pid) {
      super("/proc/" + pid + "/stat");
      this.pid = pid;
    }

    @Override
    public void gatherData(Map<String, Double> variables) {
      try (InputStream inputStream = procFSProvider.getInputStreamFor(path)) {
        readProcPidStat(inputStream, variables, pid);
        computeAdditionalValues(variables);
      } catch (FileNotFoundException e) {
        log.error(e);
      } catch (IOException e) {
        log.error(e);
      }
    }

    private void computeAdditionalValues(Map<String, Double> variables) {
      // Percentages are of all processors: ticks divided by ticksPerSecond give seconds, times
      // 1000 for milliseconds and 100 for percent, divided by the processor count. Example: 100
      // ticks per second and 4 processors give a factor of 250, and 200 utime ticks over 5000 ms
      // give 200 * 250 / 5000 = 10 percent.
      double ticksToPercent = 100000.0 / ticksPerSecond / availableProcessors;
      double utime = variables.get("utime-" + pid);
      double stime = variables.get("stime-" + pid);
      double cutime = variables.get("cutime-" + pid);
      double cstime = variables.get("cstime-" + pid);
      double deltaTimeMillis = RMModelTools.getTimestampMillis(variables);
      // With a previous sample for this process, tick and time deltas cover the interval between
      // samples. Otherwise the totals since process start are used, the start being bootTime
      // seconds plus starttime ticks, converted to milliseconds.
      if ((previousVariables != null) && (previousVariables.get("utime-" + pid) != null)) {
        utime -= previousVariables.get("utime-" + pid);
        stime -= previousVariables.get("stime-" + pid);
        cutime -= previousVariables.get("cutime-" + pid);
        cstime -= previousVariables.get("cstime-" + pid);
        deltaTimeMillis -= RMModelTools.getTimestampMillis(previousVariables);
      } else {
        double starttime = variables.get("starttime-" + pid);
        deltaTimeMillis -= (bootTime + (starttime / ticksPerSecond)) * 1000;
      }
      // A zero or negative interval, such as two samples with the same timestamp, gives zeros
      // instead of a division by it.
      if (deltaTimeMillis > 0) {
        double busyTime = utime + stime;
        double cbusyTime = cutime + cstime;
        variables.put("cpu-user-" + pid, utime * ticksToPercent / deltaTimeMillis);
        variables.put("cpu-system-" + pid, stime * ticksToPercent / deltaTimeMillis);
        variables.put("cpu-busy-" + pid, busyTime * ticksToPercent / deltaTimeMillis);
        variables.put("cpu-children-user-" + pid, cutime * ticksToPercent / deltaTimeMillis);
        variables.put("cpu-children-system-" + pid, cstime * ticksToPercent / deltaTimeMillis);
        variables.put("cpu-children-busy-" + pid, cbusyTime * ticksToPercent / deltaTimeMillis);
      } else {
        variables.put("cpu-user-" + pid, 0d);
        variables.put("cpu-system-" + pid, 0d);
        variables.put("cpu-busy-" + pid, 0d);
        variables.put("cpu-children-user-" + pid, 0d);
        variables.put("cpu-children-system-" + pid, 0d);
        variables.put("cpu-children-busy-" + pid, 0d);
      }
    }
  }

  // load
  private void loadStorageStats(RMObservableContainer storageStatsContainer) {
    // Delegates to the provider; the default provider runs lsblk through readStorageDevices.
    procFSProvider.readAllStorageDevices(storageStatsContainer, this);
  }

  private void readStorageDevices(RMObservableContainer parent) {
    RMObservableContainerBuilder.clearChildren(parent);
    try {
      // lsblk prints one raw line per block device, without headings, with the five columns named
      // here; LC_NUMERIC is set so the size is formatted per the en_US locale.
      ProcessBuilder builder = new ProcessBuilder("lsblk", "-o", "NAME,GROUP,TYPE,MOUNTPOINT,SIZE", "-r", "-n");
      builder.environment().put("LC_NUMERIC", "en_US.UTF-8");
      Process process = builder.start();
      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
      // One gatherer is shared by every device in this listing; a device joins its set only when
      // that device's container is loaded, so only opened devices are read from /proc/diskstats.
      DataGatherer gatherer = new StorageStatsDataGatherer();
      String line;
      while ((line = br.readLine()) != null) {
        // NAME GROUP TYPE MOUNTPOINT SIZE
        String[] items = line.split("\\s");
        new RMObservableContainerBuilder(parent).addToParent()
            .withName(items[0])
            .withNLSDescription("STORAGE_DEVICE", new Object[] { items[0], items[1] })
            .withProperty(PROPERTY_STORAGE_TYPE, items[2])
            .withProperty(PROPERTY_STORAGE_GROUP, items[1])
            .withProperty(PROPERTY_STORAGE_MOUNTPOINT, items[3])
            .withProperty(PROPERTY_STORAGE_SIZE, items[4])
            .withArbitrary(ARBITRARY_IS_STORAGE, true)
            .withArbitrary(DataGatherer.class.getName(), gatherer)
            .withLazyChildren()
            .build();
      }
      // The exit code is checked after all lines are read; a non-zero code is logged, but devices
      // already added remain.
      int exitCode = process.waitFor();
      if (exitCode != 0) {
        log.error("lsblk returned exit code " + exitCode);
      }
    } catch (IOException e) {
      log.error("Cannot read list of storage devices", e);
    } catch (InterruptedException e) {
      log.error("Was interrupted while reading the list of storage devices", e);
    }
    // Marked loaded even on failure, so an lsblk error leaves an empty or partial list.
    parent.setLazy(false);
  }

  // load
  private void loadStorageCounters(RMObservableContainer storageDeviceContainer) {
    // The device joins the gatherer stored on its container, so from now on sampling reads its
    // /proc/diskstats line. Three-element rows become delta nodes over counter name plus device
    // name, such as READ_COMPLETEDsda, and the two-element row becomes a plain variable node. A
    // three-element row without true only logs a warning.
    StorageStatsDataGatherer gatherer = (StorageStatsDataGatherer) storageDeviceContainer.getArbitrary(DataGatherer.class.getName());
    gatherer.addDevice(storageDeviceContainer.getName());
    for (Object[] counterInfo : STORAGE_COUNTER_INFOS) {
      if (counterInfo.length == 3) {
        if (Boolean.TRUE.equals(counterInfo[2])) {
          new RMObservableDataBuilder(storageDeviceContainer).addToParent()
              .withName((String) counterInfo[0])
              .withNLSDescription((String) counterInfo[0])
              .withNLSUnit((String) counterInfo[1])
              .withArbitrary(DataGatherer.class.getName(), gatherer)
              .withArbitrary("expression", new RMDeltaExpression(counterInfo[0] + storageDeviceContainer.getName()))
              .withSpecialHandling(RMObservableData.SpecialHandling.DELTA)
            .build();
        } else {
          log.warn("Unknown kind of counter");
        }
      } else {
        new RMObservableDataBuilder(storageDeviceContainer).addToParent()
          .withName((String) counterInfo[0])
          .withNLSDescription((String) counterInfo[0])
          .withNLSUnit((String) counterInfo[1])
          .withArbitrary(DataGatherer.class.getName(), gatherer)
          .withArbitrary("variable", counterInfo[0] + storageDeviceContainer.getName())
        .build();
      }
    }
    storageDeviceContainer.setLazy(false);
  }

  // read
  private void readProcDiskstats(InputStream inputStream, Map<String, Double> variables, Set<String> devices) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
    String line;
    while ((line = br.readLine()) != null) {
      line = line.trim();
      // A line reads major, minor, name, then counters. Only devices in the set are parsed, and
      // their counters start one character after the name and are stored in STORAGE_COUNTER_INFOS
      // order. Extra trailing columns are ignored because readLineDoubleValues stops at the last
      // key.
      String[] items = line.split("\\s+"); // major minor name counters...
      String deviceName = items[2];
      if (devices.contains(deviceName)) {
        String[] counterNames = new String[STORAGE_COUNTER_INFOS.length];
        int nameIndex = 0;
        for (Object[] counterInfo : STORAGE_COUNTER_INFOS) {
          counterNames[nameIndex++] = counterInfo[0] + deviceName;
        }
        readLineDoubleValues(line, line.indexOf(deviceName) + deviceName.length() + 1, variables, "\\s+", counterNames);
      }
    }
  }

  @SuppressWarnings("synthetic-access")
  @VisibleForTesting
  class StorageStatsDataGatherer extends DataGatherer {
    /**
     * Device names added by loadStorageCounters and read by gatherData on each sample.
     */
    private Set<String> devices = new HashSet<>();

    @VisibleForTesting
    StorageStatsDataGatherer() {
      super("/proc/diskstats");
    }

    public void addDevice(String name) {
      devices.add(name);
    }

    @Override
    public void gatherData(Map<String, Double> variables) {
      try (InputStream inputStream = procFSProvider.getInputStreamFor(path)) {
        readProcDiskstats(inputStream, variables, devices);
      } catch (FileNotFoundException e) {
        log.error(e);
      } catch (IOException e) {
        log.error(e);
      }
    }
  }

  @VisibleForTesting
  abstract class DataGatherer {
    /**
     * Path of the file that gatherData reads. Equality and hash depend only on it, so the set in
     * getNewObservationSet keeps one gatherer per path, and each file is read once per sample even
     * if several gatherer objects exist.
     */
    protected String path;

    public DataGatherer(String path) {
      this.path = path;
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if ((other instanceof DataGatherer) && path.equals(((DataGatherer) other).path)) {
        return true;
      }
      return false;
    }

    /**
     * The implementations shown add their parsed values to the shared sample map and log I/O
     * errors instead of throwing them.
     */
    public abstract void gatherData(Map<String, Double> variables);
  }

  @Override
  public RMObservationSet getNewObservationSet() throws RMException {
    long timestamp = procFSProvider.getTimestamp();
    RMObservationSet observationSet = RMModelTools.createObservationSet(sourceInfo, timestamp);
    // With no selected data, the observation set is returned as created and nothing is gathered.
    if ((sourceInfo.getSelectedObservableDatas() != null) && !sourceInfo.getSelectedObservableDatas().isEmpty()) {
      // The previous map is derived through RMModelTools from the old map, the new timestamp and a
      // 60000 ms value before variables is replaced; gatherers read previousVariables for CPU
      // deltas, so it must be set first.
      previousVariables = RMModelTools.validatePreviousVariables(variables, timestamp, 60000L);
      variables = RMModelTools.initVariables(timestamp);
      Set<RMObservableData> observables = RMModelLookupTools.findObservableDatas(sourceInfo.getObservableRoot(),
          sourceInfo.getSelectedObservableDatas());
      Set<DataGatherer> gatherers = new HashSet<>();
      // Each selected observable adds its gatherer to the set and, when it has a variable, seeds
      // that variable with zero, so a selected variable is present even if its gatherer fails or
      // never writes it.
      for (RMObservable observable : observables) {
        DataGatherer gatherer = (DataGatherer) observable.getArbitrary(DataGatherer.class.getName());
        if (gatherer != null) {
          gatherers.add(gatherer);
          String variable = (String) observable.getArbitrary("variable");
          if (variable != null) {
            variables.put(variable, 0d);
          }
        } else {
          log.warn(observable.getId() + " has no gatherer");
        }
      }
      for (DataGatherer gatherer : gatherers) {
        gatherer.gatherData(variables);
      }
      // Observations are built for the selected data from both the new and the previous maps.
      RMModelTools.addObservations(observationSet, observables, variables, previousVariables);
    }
    return observationSet;
  }

  /**
   * Default provider over the real filesystem; as an inner class it calls the enclosing source's
   * readNetworkInterfaces and readStorageDevices, and it ignores the source argument of
   * readAllStorageDevices.
   */
  public class LinuxProcFSProvider implements ILinuxProcFSProvider {

    @Override
    public InputStream getInputStreamFor(String path) throws FileNotFoundException {
      return new FileInputStream(path);
    }

    @Override
    public void readAllNetworkInterfaces(RMObservableContainer parent) {
      readNetworkInterfaces(parent);
    }

    @Override
    public String[] listPidFolders(String folderPath) {
      final File folder = new File(folderPath);
      // Accepts only directories whose names are all digits, such as /proc/1234.
      return folder.list((dir, name) -> name.matches("\\d+") && new File(dir, name).isDirectory());
    }

    @Override
    public void readAllStorageDevices(RMObservableContainer parent, LinuxProcFsSource source) {
      readStorageDevices(parent);
    }

    @Override
    public boolean exists(String path) {
      return new File(path).exists();
    }

    @Override
    public long getTimestamp() {
      return System.currentTimeMillis();
    }
  }
}
