package com.hcl.test.datasets.client;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class DataSetLoadUtil
{
	/**
	 * Joined without adding a separator, so one side must supply it. Every slash of either kind is
	 * then turned into the platform separator. On Windows, "C:\dep" plus "/a/b.csv" gives
	 * "C:\dep\a\b.csv".
	 */
	public static String getLocalPath(final String deploymentDir, final String pathnameInDeployment)
	{
		String localPath = deploymentDir + pathnameInDeployment;

		// check the file separator and if needed replace the dir separator
		// in the filename.

		if (System.getProperty("file.separator").equals("/"))
		{
			// win to nix
			localPath = localPath.replaceAll("\\\\", "/");
		}
		else
		{
			// nix to win
			localPath = localPath.replaceAll("/", "\\\\");
		}

		return localPath;
	}

	/**
	 * Uses the URL-safe Base64 alphabet with padding. Invalid input for decoding throws
	 * IllegalArgumentException, which is not caught here.
	 */
	public static String base64(final String remotePath, final boolean encode) throws DataSetException
	{

		try
		{
			if (encode)
			{
				return Base64.getUrlEncoder().encodeToString(remotePath.getBytes("UTF-8"));
			}
			else
			{
				return new String(Base64.getUrlDecoder().decode(remotePath.getBytes("UTF-8")), "UTF-8");
			}

		}
		catch (UnsupportedEncodingException e)
		{
			throw new DataSetException(e.toString(), "Unable to encode " + remotePath);
		}
	}

	/**
	 * Returns the text from the last '.' on, such as ".xlsx" for "data.xlsx". Falls back to ".csv"
	 * when neither the name nor its decoded form has a dot.
	 */
	public static String getExt(final String name)
	{
		// if there is a . in the name then it is most likely a file extension
		// and needs to be maintained in the base64 name. If there is no .
		// then
		// grab a decoded version to look for file extension

		int index = name.lastIndexOf('.');
		String extSource = name;

		if (index == -1)
		{
			try

			{
				extSource = base64(name, false);
				index = extSource.lastIndexOf('.');
			}
			catch (DataSetException e)
			{

				e.printStackTrace();
			}
		}

		if (index != -1)
		{
			return extSource.substring(index);
		}

		return ".csv"; // most likely a tm asset
	}

	public static void writeLog(final String info)
	{
	}

	public static DataSet loadFile(final DSRestClientConfig dsConfig, final String deploymentDir, final String id,
			final boolean load)
			throws DataSetException
	{
		DataSet ds = DataSetRemoteFactory.getRemoteDataSet(dsConfig, deploymentDir, id, load);

		writeLog("Dataset is : " + (ds == null? "null": "got"));

		return ds;
	}

	/**
	 * Derives the data swap key from a Base64 encoded dataset path.
	 */
	public static String getDataswapKey(final String datasetBaseEncodedPath) throws DataSetException
	{

		//now as a hash key -- use base64 basename w/o  encoded ext
		int endPos = datasetBaseEncodedPath.length() - DataSetLoadUtil.getExt(datasetBaseEncodedPath).length();
		// Skips one leading character before decoding the part before the extension, and the
		// decoded key likewise drops its first character.
		int startPos = "/".length();
		String swapKey = new String(
				DataSetLoadUtil.base64(datasetBaseEncodedPath.substring(startPos, endPos), false));
		return swapKey.substring("/".length());
	}
}
