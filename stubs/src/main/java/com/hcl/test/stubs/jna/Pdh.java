/*
 * Extension of jna-platform's Pdh interface (com.sun.jna.platform.win32.Pdh): it declares the PDH.DLL functions and
 * structures that the Windows performance counters collector (039_wmiperfmon) calls and that jna-platform lacks.
 * Everything else, the constants, the other functions and structures, is inherited from the real interface.
 */
package com.hcl.test.stubs.jna;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

public interface Pdh extends com.sun.jna.platform.win32.Pdh {

	Pdh INSTANCE = Native.load("Pdh", Pdh.class, W32APIOptions.DEFAULT_OPTIONS);

	/**
	 * PDH_COUNTER_INFO_W; its strings point into the buffer that follows the structure, so it is
	 * allocated with the size returned by the sizing call of PdhGetCounterInfo. The union of the
	 * path elements is laid out as its anonymous structure.
	 */
	@Structure.FieldOrder({ "dwLength", "dwType", "CVersion", "CStatus", "lScale", "lDefaultScale", "dwUserData",
			"dwQueryUserData", "szFullPath", "szMachineName", "szObjectName", "szInstanceName", "szParentInstance",
			"dwInstanceIndex", "szCounterName", "szExplainText", "DataBuffer" })
	class PDH_COUNTER_INFO extends Structure {
		public int dwLength;
		public int dwType;
		public int CVersion;
		public int CStatus;
		public int lScale;
		public int lDefaultScale;
		public BaseTSD.DWORD_PTR dwUserData;
		public BaseTSD.DWORD_PTR dwQueryUserData;
		public String szFullPath;
		public String szMachineName;
		public String szObjectName;
		public String szInstanceName;
		public String szParentInstance;
		public int dwInstanceIndex;
		public String szCounterName;
		public String szExplainText;
		public int[] DataBuffer = new int[1];

		public PDH_COUNTER_INFO(int size) {
			super(new Memory(size), Structure.ALIGN_DEFAULT, W32APITypeMapper.UNICODE);
		}
	}

	/**
	 * PDH_FMT_COUNTERVALUE: the status of the value and the value itself, read as a double.
	 */
	@Structure.FieldOrder({ "CStatus", "value" })
	class PPDH_FMT_COUNTERVALUE extends Structure {
		public int CStatus;
		public ValueUnion value;

		public static class ValueUnion extends Union {
			public double doubleValue;
		}
	}

	int PdhEnumObjects(String szDataSource, String szMachineName, char[] mszObjectList, WinDef.DWORDByReference pcchBufferSize,
			WinDef.DWORD dwDetailLevel, boolean bRefresh);

	int PdhEnumObjectItems(String szDataSource, String szMachineName, String szObjectName, char[] mszCounterList,
			WinDef.DWORDByReference pcchCounterListLength, char[] mszInstanceList, WinDef.DWORDByReference pcchInstanceListLength,
			WinDef.DWORD dwDetailLevel, WinDef.DWORD dwFlags);

	int PdhExpandWildCardPath(String szDataSource, String szWildCardPath, char[] mszExpandedPathList,
			WinDef.DWORDByReference pcchPathListLength, WinDef.DWORD dwFlags);

	int PdhGetCounterInfo(WinNT.HANDLE hCounter, boolean bRetrieveExplainText, WinDef.DWORDByReference pdwBufferSize,
			PDH_COUNTER_INFO lpBuffer);

	int PdhGetFormattedCounterValue(WinNT.HANDLE hCounter, WinDef.DWORD dwFormat, WinDef.DWORDByReference lpdwType,
			PPDH_FMT_COUNTERVALUE pValue);
}
