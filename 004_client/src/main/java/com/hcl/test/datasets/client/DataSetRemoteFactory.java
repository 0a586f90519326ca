/*
 * Caches one RemoteDataSet per dataset id in the inherited dataset map, creating it over a new
 * DSRestClient only on the first request.
 */
package com.hcl.test.datasets.client;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetFactory;

public class DataSetRemoteFactory extends DataSetFactory 
{
	private DataSetRemoteFactory() 
	{
	}
	
	/**
	 * Synchronized so concurrent first calls for one id build just one dataset; once it is cached,
	 * later config, directory and load arguments are ignored.
	 */
	public static synchronized DataSet getRemoteDataSet(DSRestClientConfig dsConfig,String localStorageDir, String datasetId, boolean load) throws DataSetException {
		DataSet ds = null;
		if (!getDataSets().containsKey(datasetId)) 
		{
			ds = new RemoteDataSet(new DSRestClient(dsConfig,localStorageDir,datasetId,load));
			getDataSets().put(datasetId,ds);
		} else 
			ds = getDataSets().get(datasetId);
		return ds;
	}

}
