/*
 * Wraps the dataset server's REST API for one dataset, with a local copy of its file and metadata.
 * The constructor resolves the dataset id, optionally downloads the file, and always fetches
 * metadata, persisting it under localStorageDir. openCursor records cursorName, which writeRow,
 * deleteRows and getCursorMetadata then put in their URLs, so it must run before them. Every
 * request checks the status code through handleDatasetException or checkResponse, which turn a
 * failure into a DataSetException built from the server's JSON error body when it can be parsed.
 */
package com.hcl.test.datasets.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
import com.hcl.products.onetest.datasets.model.AddRowsBody;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetList;
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.nls.Messages;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.test.datasets.client.formats.DSEncryptedKey;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.DataSetsInstance;
import com.hcl.test.qs.datasets.DataSetServices;
import com.hcl.test.qs.datasets.formats.DSNextRow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.binary.Base64;

public class DSRestClient
{
	/**
	 * Shared mapper that ignores JSON properties the model classes lack, so extra fields sent by
	 * the server do not fail deserialization.
	 */
	private static ObjectMapper objMap = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
			false);

	private final DataSetServices httpClient;

	private final String datasetId;

	/**
	 * Server-side dataset description, set by retrieveMetadata and fetched lazily by retrieveKey
	 * when still null.
	 */
	private Dataset dsm = null;

	private final String localStorageDir;

	/**
	 * Set only by openCursor; a writeRow, deleteRows or getCursorMetadata call made before
	 * openCursor builds its URL with a null cursor name.
	 */
	private String cursorName;

	private final DSRestClientConfig config;

	//staleness detection
	long localFileTimestamp;

	/**
	 * Local metadata built from dsm by retrieveMetadata and persisted next to the data file.
	 */
	DataSetMetadata md;

	public DSRestClient(final DSRestClientConfig config, final String storageDir, final String datasetIdOptTm,
			final boolean load) throws DataSetException
	{

		this.localStorageDir = storageDir;

		this.config = config;

		try
		{
			// The constructor declares only DataSetException, so a malformed server URL is
			// rethrown unchecked.
			this.httpClient = (new DataSetsInstance(new URL(config.buildServerInstanceURL()), config.getOptionalToken())).getInstance();
		}
		catch (MalformedURLException e)
		{
			throw new RuntimeException(e);
		}

		// Example: "TM_abc" asks the server to resolve asset "abc" to its dataset id; any other
		// value is used as the id directly.
		if (datasetIdOptTm.startsWith("TM_"))
		{

			this.datasetId = retrieveDatasetId(datasetIdOptTm.substring(3));
		}
		else
		{

			this.datasetId = datasetIdOptTm;
		}
		// Must run after datasetId is assigned, because the file path, metadata path and URLs are
		// all built from it.
		initializeDataSet(load);
	}

	// keep the next row request URL handy
	protected String nextRowReqURL;

	protected String writeRowURL = null;

	protected String nextRowReqNoCacheURL = null;

	protected String getRowNumURL;

	/**
	 * With load false the existing local file is trusted and only its modification time is
	 * recorded; File.lastModified gives 0 if the file is missing.
	 */
	private void initializeDataSet(final boolean load) throws DataSetException
	{
		if (load)
		{
			retrieveFile();
		}
		else
		{
			this.localFileTimestamp = new File(getDatasetPathName()).lastModified();
		}

		// Metadata is refreshed on both paths, so construction fails if the server cannot supply
		// it.
		retrieveMetadata();
	}

	public void openCursor(final CursorOptions co) throws DataSetException
	{
		// Shared modes use fixed names so clients opening the same mode address one server cursor;
		// private names append the current millisecond, so two private opens in the same
		// millisecond get the same name.
		if (co.getCursorName() == null)
		{
			if (co.getDsOpenMode().equals(DSOpenMode.SHARED))
			{
				co.setCursorName("SHARED");
			}
			else if (co.getDsOpenMode().equals(DSOpenMode.SHARED_ALL))
			{
				co.setCursorName("SHARED_ALL");
			}
			else
			{
				co.setCursorName("PRIVATE" + System.currentTimeMillis());
			}
		}
		cursorName = co.getCursorName();
		try
		{
			// Access and fetch modes are mapped with valueOf, so their enum names must match the
			// model enums exactly or IllegalArgumentException is thrown.
			Cursor cojson = Cursor.builder().cursorId(cursorName)
					.shareMode(ShareModeEnum.fromValue(co.getDsOpenMode().name()))
					.accessMode(AccessModeEnum.valueOf(co.getDsAccessMode().name()))
					.fetchMode(FetchModeEnum.valueOf(co.getDsFetchMode().name())).wrap(co.isWrap()).build();

			// The cursor is created by POSTing its settings to the dataset URL for that cursor
			// name; only status 200 counts as success.
			IServerResponse resp = httpClient.doASendWithContent("POST",
					config.buildURL(datasetId, "", co.getCursorName()), objMap.writeValueAsBytes(cojson));

			handleDatasetException("Open cursor failed", resp, DSRestClient.MATCH_200);

		}
		catch (IOException e)
		{
			throw new DataSetException("Open cursor failed", e.toString());
		}
	}

	public void writeRow(final List<String> values, final int rowNum, final boolean overwrite) throws DataSetException
	{
		// Rows are written through the cursor recorded by openCursor.
		String writeRow = config.buildURL(datasetId, "rows/", cursorName);

		try
		{
			List<List<String>> rowValues = new ArrayList<List<String>>();
			rowValues.add(values);

			IServerResponse resp = null;

			// Overwrite sends a PUT that replaces the row at rowNum; otherwise a POST adds the
			// values at rowNum.
			if (overwrite)
			{
				List<Integer> rowNums = new ArrayList<Integer>();
				rowNums.add(rowNum);

				RowList newRows = new RowList(rowNums, rowValues);
				resp = httpClient.doASendWithContent("PUT", writeRow, objMap.writeValueAsBytes(newRows));
			}
			else
			{
				AddRowsBody row = new AddRowsBody(rowNum, 0, rowValues);
				resp = httpClient.doASendWithContent("POST", writeRow, objMap.writeValueAsBytes(row));
			}

			handleDatasetException("Add row failed", resp, DSRestClient.MATCH_200);
		}
		catch (IOException e)
		{
			throw new DataSetException("Add Row failed", e.toString());
		}
	}

	/**
	 * Default predicate for handleDatasetException: only status 200 passes.
	 */
	public static Function<Integer, Boolean> MATCH_200 = (status) -> status == 200;

	/**
	 * Returns quietly when testIt accepts the status. Otherwise it reads at most 65000 bytes of
	 * the error stream and parses them as a JSON object; an object with a "type" field yields its
	 * title and detail, and anything else yields the hint text with the status and the first 256
	 * characters of the body.
	 */
	static void handleDatasetException(final String hintText, final IServerResponse resp,
			final Function<Integer, Boolean> testIt) throws IOException, DataSetException
	{
		if (!testIt.apply(resp.getResponseCode()))
		{
			ObjectNode error = null;
			String errorReply = null;
			try
			{
				try (InputStream es = resp.getErrorStream())
				{
					errorReply = readFully(es, 65000);
				}
				// A body that is not a JSON object, or is too large, lands in the catch below and
				// produces the generic status message.
				error = (ObjectNode) (objMap.readValue(errorReply, ObjectNode.class));
			}
			catch (Exception e)
			{
				//ugh, not in JSON...
				throw new DataSetException(
						hintText + ": statusCode=" + Integer.toString(resp.getResponseCode()), max(errorReply, 256));
			}

			if ((error != null) && error.has("type"))
			{
				throw new DataSetException(error.get("title").asText("UNKNOWN TITLE"), error.get("detail").asText("UNKNOWN DETAIL"));
			}
			else
			{
				throw new DataSetException(
						hintText + ": statusCode=" + Integer.toString(resp.getResponseCode()), max(errorReply, 256));
			}
		}
	}

	// little String helper for error handling...
	private static String max(final String s, final int maxLen)
	{
		// Null passes through unchanged; a 300-character reply is cut to its first 256 characters.
		if (s != null && s.length() > maxLen)
		{
			return s.substring(0, maxLen);
		}
		else
		{
			return s;
		}
	}

	private static String readFully(final InputStream in, final int maxSize) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int rc;
		// Copies in 256-byte chunks and fails as soon as the total exceeds maxSize, so the whole
		// body is never buffered past the limit; bytes are decoded as UTF-8.
		while ((rc = in.read(buf)) != -1)
		{
			out.write(buf, 0, rc);
			if (out.size() > maxSize)
			{
				throw new IOException("response to large");
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the first row number of the reply; a bad status, bad JSON or empty rowNumbers list
	 * all become the same InvalidRow exception.
	 */
	public long getNextRow(final String nextRowReqURL) throws DataSetException
	{
		try
		{
			IServerResponse resp = httpClient.getNextRow(nextRowReqURL);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), "Invalid row");
			DSNextRow dsr = objMap.readValue(resp.getInputStream(), DSNextRow.class);
			return (Integer) dsr.rowNumbers.get(0);
		}
		catch (Exception e)
		{
			throw new DataSetException(Messages.getString("InvalidRow"), e.toString());
		}
	}


	/**
	 * Uses the nextRowReqNoCacheURL field rather than a parameter and returns the whole parsed
	 * reply.
	 */
	public DSNextRow getNextRowContent() throws DataSetException
	{
		try
		{
			IServerResponse resp = httpClient.getNextRow(nextRowReqNoCacheURL);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), "Invalid row");
			return objMap.readValue(resp.getInputStream(), DSNextRow.class);
		}
		catch (Exception e)
		{
			throw new DataSetException(Messages.getString("InvalidRow"), e.toString());
		}
	}

	/**
	 * Accepts any status in troo. A null response and every failure from handleDatasetException
	 * are rewrapped with a "Request failed:" prefix, so the original title and detail end up
	 * inside the detail text via toString.
	 */
	private static boolean checkResponse(final IServerResponse response, final Set<Integer> troo,
			final String message) throws DataSetException
	{
		try
		{
			if (response == null)
			{
				throw new DataSetException(message, "");
			}
			handleDatasetException(message, response, (statusCode) -> troo.contains(statusCode));
		}
		catch (Exception e)
		{
			throw new DataSetException("Request failed: " + message, e.toString());
		}
		return true;
	}

	/**
	 * Retrieves metadata from the server and writes out to local file for
	 * Dataset
	 * 
	 * @throws DataSetException
	 */
	public boolean retrieveMetadata() throws DataSetException
	{
		// Dataset-level URL: suffix "/" and no cursor.
		String url = config.buildURL(datasetId, "/", null);

		IServerResponse resp = null;
		try
		{
			resp = httpClient.loadMetaData(url);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), url);

			try (InputStream is = resp.getInputStream())
			{
				dsm = objMap.readValue(is, Dataset.class);

				// md is rebuilt from the fresh dsm and written to the .metadata path, replacing
				// the earlier local copy.
				md = createMetadata(dsm);
				md.setMetaDataLocalPath(getMetadataPathName());
				md.persistMetaData();
			}
		}
		catch (Exception e)
		{
			throw new DataSetException("Retrieve metadata failed: " + url, e.toString());
		}
		finally
		{
			try
			{
				// try-with-resources already closed the stream; closing again here covers failures
				// before that block, and errors are ignored.
				if (resp != null)
				{
					resp.getInputStream().close();
				}
			}
			catch (IOException e)
			{
				//trying to close down anyway
				//consider testing if swallowed so we can add
				//to log...
			}
		}
		return true;
	}

	public Dataset getMetadata() throws DataSetException
	{
		return getMetadata("/",null);
	}
	
	public Dataset getCursorMetadata() throws DataSetException
	{
		return getMetadata("metadata/",cursorName);
	}
	
	/**
	 * Shared by getMetadata ("/" without a cursor) and getCursorMetadata ("metadata/" with the
	 * current cursor); unlike retrieveMetadata it leaves dsm and md untouched.
	 */
	private Dataset getMetadata(String suffix,String cursorName) throws DataSetException
	{
		String url = config.buildURL(datasetId, suffix, cursorName);
		IServerResponse resp = null;
		Dataset result = null;
		try
		{
			resp = httpClient.loadMetaData(url);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), url);

			try (InputStream is = resp.getInputStream())
			{
				result = objMap.readValue(is, Dataset.class);
			}
		}
		catch (Exception e)
		{
			throw new DataSetException("Retrieve metadata failed: " + url, e.toString());
		}
		finally
		{
			try
			{
				if (resp != null)
				{
					resp.getInputStream().close();
				}
			}
			catch (IOException e)
			{
				//trying to close down anyway
				//consider testing if swallowed so we can add
				//to log...
			}
		}
		return result; 
	}
	
	/**
	 * Fills gaps in the server reply with defaults: current row 0, column header row 1 and data
	 * start row 2. Empty strings become null only when the server sends TRUE, so a null flag
	 * counts as false.
	 */
	private DataSetMetadata createMetadata(final Dataset resp)
	{
		DataSetMetadata md = new DataSetMetadata();

		md.setCurrentRow(resp.getCurrentRow() == null ? 0 : resp.getCurrentRow());
		md.setEmptyStringIsNull(Boolean.TRUE.equals(resp.getTreatEmptyAsNull()));
		md.setEmptyStringReplacement(resp.getTreatTextAsEmpty());
		md.setNullReplacement(resp.getTreatTextAsNull());
		md.setDataStartRow(resp.getContentStartsOn() == null ? 2 : resp.getContentStartsOn());
		md.setColumnHeaderRow(resp.getNamesRow() == null ? 1 : resp.getNamesRow());
		if (resp.getEncryptedColumns() != null)
		{
			md.getEncryptedColumns().addAll(resp.getEncryptedColumns());
		}
		md.setColHdrs(resp.getColumnNames());
		md.setTotalRows(resp.getTotalRows());
		md.setDisplayName(resp.getDisplayName());
		md.setDisplayPath(resp.getDisplayPath());
		md.setClassificationId(resp.getClassificationId());
		md.setId(resp.getUniqId());

		// A dataset type or separator that cannot be applied is dropped, so metadata loading still
		// succeeds.
		try
		{
			md.setDatasetType(resp.getDatasetType());
		}
		catch (Exception e)
		{
			// swallow
		}

		try
		{
			if (resp.getSeparator() != null)
			{
				md.setSeparator(resp.getSeparator());
			}
		}
		catch (Exception e)
		{
			// swallow
		}

		return md;
	}

	private String getMetadataPathName()
	{

		// Example: directory "/data" and id "abc" on a "/" platform give "/data/abc.metadata".
		return localStorageDir + File.separator + datasetId + ".metadata";
	}

	/**
	 * Parses the reply as DSEncryptedKey and returns its value field; the stream is closed by
	 * try-with-resources and again in finally.
	 */
	private String getKey(final IServerResponse resp) throws DataSetException
	{
		String value;
		try (InputStream is = resp.getInputStream())
		{
			DSEncryptedKey key = objMap.readValue(is, DSEncryptedKey.class);
			value = key.value;
		}
		catch (Exception e)
		{
			throw new DataSetException("Retrieve encrypted key failed: ", e.toString());
		}
		finally
		{
			try
			{
				if (resp != null)
				{
					resp.getInputStream().close();
				}
			}
			catch (IOException e)
			{
				//trying to close down anyway
				//consider testing if swallowed so we can add
				//to log...
			}
		}
		return value;
	}

	public boolean retrieveFile() throws DataSetException
	{
		// File download URL: suffix "/file/" and no cursor.
		String url = config.buildURL(datasetId, "/file/", null);

		IServerResponse resp = null;
		try
		{
			resp = httpClient.loadFile(url);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), url);
		}
		catch (DataSetException e)
		{
			closeResponse(resp);
			throw e;
		}
		catch (IOException e)
		{
			closeResponse(resp);
			throw new DataSetException("Retrieve File failed ", e.toString());
		}
		try
		{
			File localFile = new File(getDatasetPathName());
			InputStream in = resp.getInputStream();
			try (FileOutputStream fOut = new FileOutputStream(localFile))
			{
				// Decompression depends only on the Content-Encoding header, matched
				// case-insensitively, e.g. "GZIP" or "x-gzip".
				boolean isGZipped = resp.getContentEncoding() != null
						&& resp.getContentEncoding().toLowerCase().contains("gzip");
				streamOutZip(isGZipped, in, fOut);
			}
			// Read after the output stream is closed, so the timestamp reflects the completed
			// write.
			localFileTimestamp = localFile.lastModified();
			in.close();
		}
		catch (IOException e)
		{
			throw new DataSetException("Save of retreive file failed", e.toString());
		}
		finally
		{
			closeResponse(resp);
		}
		return true;
	}

	private static void closeResponse(final IServerResponse resp)
	{
		try
		{
			if (resp != null)
			{
				resp.getInputStream().close();
			}
		}
		catch (IOException e)
		{
			//trying to close down anyway
		}
	}

	/**
	 * @return the datasetPathName
	 */
	protected String getDatasetPathName()
	{

		// The data file has no extension and sits beside its ".metadata" file.
		return localStorageDir + File.separator + datasetId;
	}

	//-- if we need to get an encryption key, apparently...
	public String retrieveKey(final String classificationId) throws DataSetException
	{
		// The key URL is built from the dataset's canonical path, Base64-encoded from UTF-8 bytes
		// with the standard alphabet, plus the classification id.
		String base64EncodedDatasetPath;
		try
		{
			// The constructor normally sets dsm through retrieveMetadata; this branch only fetches
			// metadata when it is still null.
			if (this.dsm == null)
			{
				dsm = getMetadata();

			}
			base64EncodedDatasetPath = Base64.encodeBase64String(
					dsm.getCanonicalPath().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new DataSetException("Encode of canonical path failed", e.toString());
		}

		String url = config.buildSecurityURL(base64EncodedDatasetPath, classificationId);

		try
		{

			IServerResponse resp = httpClient.getEncKey(url);

			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), url);

			return getKey(resp);
		}
		catch (IOException e)
		{
			throw new DataSetException("Retrieve Key failed ", e.toString());

		}
	}

	/**
	 * For SHARED_ALL cursors, changes are saved with a PUT before the cursor is deleted. An
	 * IOException is printed and a DataSetException is ignored, so callers get true whenever no
	 * unchecked exception escapes.
	 */
	public boolean releaseCursor(final IDataSetCursor dsc)
	{
		try
		{
			String url = config.buildURL(datasetId, "", dsc.getCursorOptions().getCursorName());

			IServerResponse resp;
			if (dsc.getCursorOptions().getDsOpenMode() == DSOpenMode.SHARED_ALL)
			{
				resp = httpClient.doASendWithContent("PUT", url, writeChangesTrue.getBytes());
				checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), "Save Changes for cursor failed");
			}

			resp = httpClient.doADelete(url);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), "Delete cursor failed");

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (DataSetException e)
		{

		}

		return true;
	}

	/**
	 * Returns the current instant in UTC as an ISO-8601 string ending in "Z"; it does not read the
	 * local file.
	 */
	public String getLocalFileTime()
	{
		//should be UTC!  -- 
		return OffsetDateTime.now(ZoneOffset.UTC).toString();
	}


	/**
	 * A non-200 reply raises DataSetException, but an IOException during the request is ignored.
	 */
	public void pingCursor(final IDataSetCursor dsc) throws DataSetException
	{
		try
		{
			IServerResponse resp = httpClient.pingCursor(config.buildURL(datasetId, "", dsc.getCursorOptions().getCursorName()));
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), "ping cursor failed");
		}
		catch (IOException e)
		{
		}
	}
	/**
	 * JSON body sent by releaseCursor to commit a SHARED_ALL cursor before deletion.
	 */
	private static final String writeChangesTrue = "{ \"writeChanges\": true }";

	/**
	 * Looks the asset up on the server and returns the dataset id of the first match; an empty or
	 * missing list fails with "Retrieve datasetId failed" and the URL.
	 */
	private String retrieveDatasetId(final String assetId) throws DataSetException
	{
		String url = config.buildDatasetIdFromAssetId(assetId);

		IServerResponse resp = null;
		try
		{
			resp = httpClient.loadMetaData(url);
			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), url);

			try (InputStream is = resp.getInputStream())
			{
				DatasetList dsl = objMap.readValue(is, DatasetList.class);

				if (dsl == null || dsl.getData() == null || dsl.getData().size() < 1)
				{
					throw new DataSetException("dsl was null", "");
				}
				Dataset dsmj = dsl.getData().get(0);
				if (dsmj == null)
				{
					throw new DataSetException("no metadata???", "");
				}
				//just use the first one
				return dsmj.getDatasetId();
			}
		}
		catch (Exception e)
		{
			throw new DataSetException("Retrieve datasetId failed: " + url, e.toString());
		}
		finally
		{
			try
			{
				if (resp != null)
				{
					resp.getInputStream().close();
				}
			}
			catch (IOException e)
			{
				//trying to close down anyway
				//consider testing if swallowed so we can add
				//to log...
			}
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, unwrapping gzip first when asked; closing
	 * the GZIPInputStream also closes in.
	 */
	private void streamOutZip(final boolean isGZipped, final InputStream in, final OutputStream out) throws IOException
	{
		byte[] buf = null;
		int len;
		if (!isGZipped)
		{
			buf = new byte[4096];
			while ((len = in.read(buf)) >= 0)
			{
				out.write(buf, 0, len);
			}
		}
		else
		{
			try (GZIPInputStream zIn = new GZIPInputStream(in))
			{
				buf = new byte[4096];
				while ((len = zIn.read(buf)) >= 0)
				{
					out.write(buf, 0, len);
				}
			}
		}

	}

	/**
	 * Appends the row number to getRowNumURL, e.g. row 7 adds "7". Status 304 returns null;
	 * otherwise the body is a JSON array of rows and only the first row is returned.
	 */
	public List<String> getRowContent(final int rowNum) throws DataSetException
	{
		try

		{

			IServerResponse resp = httpClient.doAGet(getRowNumURL + Integer.toString(rowNum));

			switch (resp.getResponseCode())
			{
			case 304:
				return null;
			}

			checkResponse(resp, new HashSet<Integer>(Arrays.asList(200)), "Invalid row");

			@SuppressWarnings("unchecked")
			List<String> row = ((ArrayList<List<String>>) objMap.readValue(resp.getInputStream(), ArrayList.class))
					.get(0);

			return row;
		}
		catch (Exception e)
		{
			throw new DataSetException(Messages.getString("InvalidRow"), e.toString());
		}
	}

	public DSRestClientConfig getConfig()
	{
		return config;
	}

	public String getDatasetId()
	{
		return datasetId;
	}

	public void deleteRows(final int startRow, final int endRow) throws DataSetException
	{
		// Example: rows 3 to 5 give the suffix "rows/?fromRow=3&toRow=5", scoped to the current
		// cursor.
		StringBuilder suffix = new StringBuilder("rows/?fromRow=");
		suffix.append(Integer.toString(startRow));
		suffix.append("&toRow=");
		suffix.append(Integer.toString(endRow));
		String deleteRow = config.buildURL(datasetId, suffix.toString(), cursorName);
		try
		{
			IServerResponse resp = httpClient.doADelete(deleteRow);
			handleDatasetException("Delete row failed", resp, DSRestClient.MATCH_200);
		}
		catch (IOException e)
		{
			throw new DataSetException("Delete Row failed", e.toString());
		}
	}

}
