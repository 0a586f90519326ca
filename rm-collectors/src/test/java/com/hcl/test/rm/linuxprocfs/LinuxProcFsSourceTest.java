/*
 * Tests the /proc source on the machine running the tests, so it needs Linux and the lsblk
 * command. The first test loads the parts of the tree that are filled on load, selects a few
 * values and compares two observation sets with what the test reads itself. It uses lsblk for
 * storage devices, /proc/meminfo for total memory and bytes sent over loopback for interface
 * counters. The second test feeds a fixed stat line to readProcPidStat to check field positions
 * when the command name holds spaces.
 */
package com.hcl.test.rm.linuxprocfs;

import static com.hcl.test.rm.collectors.Observables.child;
import static com.hcl.test.rm.collectors.Observables.container;
import static com.hcl.test.rm.collectors.Observables.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMSourceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Against the /proc of this machine.
 */
public class LinuxProcFsSourceTest {

	@Test
	public void readsTheHostItsProcessesDevicesAndInterfaces() throws Exception {
		LinuxProcFsParameters parameters = new LinuxProcFsParameters();
		parameters.setSourceId("proc");
		IRMSource source = RMSourceFactory.createSource(LinuxProcFsParameters.class, parameters);
		// Containers are loaded through this before their children are looked up; each load takes
		// the locale for its texts.
		IRMPartlyLoadable loader = (IRMPartlyLoadable) source;
		RMSourceInfo info = source.getSourceInfo();
		RMObservableContainer root = info.getObservableRoot();
		// Compared as a list, so the order of the top containers matters.
		assertEquals(Arrays.asList("HOST_MEMORY_USAGE", "HOST_PROCESSOR_USAGE", "NETWORK_INTERFACES", "PROCESSES", "STORAGE_STATS"), names(root));
		for (String name : names(root)) {
			loader.load(container(root, name), Locale.ENGLISH);
		}
		RMObservableContainer memory = container(root, "HOST_MEMORY_USAGE"), cpu = container(root, "HOST_PROCESSOR_USAGE");
		// Process containers are named by decimal pid; this picks the JVM running the test.
		RMObservableContainer self = container(container(root, "PROCESSES"), Long.toString(ProcessHandle.current().pid()));
		RMObservableContainer loopback = container(container(root, "NETWORK_INTERFACES"), "lo");
		loader.load(self, Locale.ENGLISH);
		// The process and interface containers are loaded only after their parents, which listed
		// them.
		loader.load(loopback, Locale.ENGLISH);

		// the storage devices as lsblk lists them, with their type and group
		Process lsblk = new ProcessBuilder("lsblk", "-o", "NAME,TYPE,GROUP", "-r", "-n").start();
		Map<String, String[]> devices = new HashMap<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(lsblk.getInputStream()))) {
			// With -r and -n, each line is NAME TYPE GROUP separated by single spaces with no
			// header, so indexes 0 to 2 are those columns; a repeated name keeps its last line.
			br.lines().map(line -> line.split(" ")).forEach(items -> devices.put(items[0], items));
		}
		RMObservableContainer storage = container(root, "STORAGE_STATS");
		// Compared as sets, so order does not matter.
		assertEquals(devices.keySet(), new HashSet<>(names(storage)));
		for (String device : devices.keySet()) {
			assertEquals(devices.get(device)[1], container(storage, device).getProperty("storage-device-type"));
			assertEquals(devices.get(device)[2], container(storage, device).getProperty("storage-device-group"));
		}

		RMObservable memoryUsage = child(memory, "MEMORY_USAGE"), memTotal = child(memory, "MemTotal");
		RMObservable busy = child(cpu, "CPU_BUSY_PERCENT"), idle = child(cpu, "CPU_IDLE_PERCENT");
		RMObservable rss = child(self, "rss_bytes"), received = child(loopback, "r-bytes-");
		Set<String> selection = new HashSet<>();
		for (RMObservable observable : Arrays.asList(memoryUsage, memTotal, busy, idle, rss, received)) {
			selection.add(observable.getId());
		}
		info.setSelectedObservableDatas(selection);

		Map<String, Object> first = source.getNewObservationSet().getDatas();
		// The received counter is 0 here and must be at least 10000 after the bytes sent below, so
		// it counts what arrived since the previous observation.
		assertEquals(0d, first.get(received.getId()));
		sendOverLoopback(10000);
		Map<String, Object> second = source.getNewObservationSet().getDatas();

		String memTotalLine = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
		// The first line is MemTotal in kB; removing every non-digit leaves the number, so
		// "MemTotal: 16318004 kB" gives 16318004 × 1024 bytes.
		assertEquals(Double.parseDouble(memTotalLine.replaceAll("\\D", "")) * 1024, second.get(memTotal.getId()));
		double usage = (Double) second.get(memoryUsage.getId());
		assertTrue(usage > 0 && usage < 100);
		for (Map<String, Object> datas : Arrays.asList(first, second)) {
			// Busy and idle are expected to sum to 100, up to rounding, in each observation.
			assertEquals(100d, (Double) datas.get(busy.getId()) + (Double) datas.get(idle.getId()), 1e-6);
		}
		assertTrue((Double) second.get(rss.getId()) > 0);
		assertTrue((Double) second.get(received.getId()) >= 10000);

		// explanations: from proc(5) when asked for, else from the source's texts
		loader.load((RMObservableData) memTotal, Locale.ENGLISH);
		assertNotNull(memTotal.getExplanation());
		RMSourceInfo translated = RMModelTools.translate(info, Locale.ENGLISH);
		RMObservableContainer translatedSelf = container(container(translated.getObservableRoot(), "PROCESSES"), self.getName());
		// The tick rate follows the prefix and depends on the system.
		assertTrue(((RMObservableData) child(translatedSelf, "utime")).getUnit().startsWith("clock ticks (1/"));
		String json = new ObjectMapper().writeValueAsString(translated);
		assertFalse(json, json.contains("!!!"));
	}

	/**
	 * The stat line of a process whose command name has spaces, as a program named "my sleep" gives.
	 */
	@Test
	public void statOfAProcessWhoseNameHasSpaces() throws Exception {
		LinuxProcFsParameters parameters = new LinuxProcFsParameters();
		parameters.setSourceId("stat");
		// Built directly rather than through the factory, to reach readProcPidStat.
		LinuxProcFsSource source = new LinuxProcFsSource(parameters);
		// Splitting this line on every space would put "sleep" and "2)" where the state and ppid
		// belong. Counting fields after the closing parenthesis instead gives utime as field 14,
		// stime 15, num_threads 20, starttime 22, rss 24 and exit_code 52, the last one.
		String line = "28111 (my sleep 2) S 1 28107 6280 0 -1 4194304 132 0 0 0 7 3 0 0 20 0 1 0 67243 2990080 405"
				+ " 18446744073709551615 94769579491328 94769579509257 140721589704464 0 0 0 0 6 0 1 0 0 17 2 0 0 0 0 0"
				+ " 94769579523344 94769579524608 94770600792064 140721589709533 140721589709548 140721589709548"
				+ " 140721589710829 0\n";
		Map<String, Object> variables = source.readProcPidStat(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)));
		assertEquals(28111d, variables.get("pid"));
		assertEquals(1d, variables.get("ppid"));
		assertEquals(7d, variables.get("utime"));
		assertEquals(3d, variables.get("stime"));
		assertEquals(1d, variables.get("num_threads"));
		assertEquals(67243d, variables.get("starttime"));
		assertEquals(405d, variables.get("rss"));
		assertEquals(0d, variables.get("exit_code"));
	}

	/**
	 * The client connects before accept is called, and the connection waits in the backlog of 1
	 * until accepted. readNBytes blocks until all size bytes arrive, so they have crossed the
	 * loopback interface before the method returns; the resources then close in reverse order.
	 */
	private static void sendOverLoopback(int size) throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept();
				OutputStream os = client.getOutputStream()) {
			os.write(new byte[size]);
			os.flush();
			accepted.getInputStream().readNBytes(size);
		}
	}
}
