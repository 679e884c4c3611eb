/*
 * Lazily creates one shared client for the storage web API, which reads and writes a raw byte blob
 * per package and owner. Both operations build the same URL: the "storage" path with pname and
 * taplerId queries plus the owner's auth token. getCustomData reads the reply entity as bytes,
 * while saveCustomData posts the bytes as the request body after a size check. init must run
 * before getInstace.
 */
package com.dormerex.services.game;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

@SdkExportModules({ SdkModule.Leaderboard, SdkModule.Achievement, SdkModule.Challenge })
public class StorageServiceClient extends MoboTapWebServiceClient implements StorageService {

	protected static final String QUERY_TAPLER_ID = "taplerId";

	private static StorageServiceClient sIntance;

	// Creates the instance only on the first call; later calls return that instance and ignore
	// their credentials.
	public static final synchronized StorageServiceClient init(String clientId, String clientSecret) {
		if (sIntance == null) {
			sIntance = new StorageServiceClient(clientId, clientSecret);
		}
		return sIntance;
	}

	// Throws IllegalArgumentException until init has run.
	public static final synchronized StorageServiceClient getInstace() {
		if (sIntance == null) {
			throw new IllegalArgumentException("Call StorageServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	private StorageServiceClient(String clientId, String clientSecret) {
		super(clientId, clientSecret, SERVICE_VERSION);
	}

	@Override
	public byte[] getCustomData(String pname, TaplerOwner owner) {
		final WebServiceUrlBuilder uriBuilder = newUrlBuilder();
		uriBuilder.appendPath(API_PATH_STORAGE);
		uriBuilder.addQuery("pname", pname);
		uriBuilder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
		TaplerMiniServiceClient.appendAuthToken(uriBuilder, owner);
		final String url = uriBuilder.build();
		// A null entity and an IOException while reading it both give null, so callers cannot tell
		// "no data" from a failed read.
		HttpEntity entity = getUrl(url);
		byte[] data;
		try {
			data = entity == null ? null : EntityUtils.toByteArray(entity);
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	@Override
	public boolean saveCustomData(String pname, TaplerOwner owner, byte[] content) {
		// Null content counts as success, and no request is sent.
		if (content == null) {
			// Nothing to store.
			return true;
		} else if (content.length > MAX_CUSTOM_DATA_SIZE) {
			throw new IllegalArgumentException("data is too large, can not send data larger than "
					+ MAX_CUSTOM_DATA_SIZE + " bytes.");
		}
		final WebServiceUrlBuilder uriBuilder = newUrlBuilder();
		uriBuilder.appendPath(API_PATH_STORAGE);
		uriBuilder.addQuery("pname", pname);
		uriBuilder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
		TaplerMiniServiceClient.appendAuthToken(uriBuilder, owner);
		final String url = uriBuilder.build();
		// The raw bytes form the body unchanged, with no JSON wrapping.
		final ByteArrayEntity entity = new ByteArrayEntity(content);
		return postContent(url, entity);
	}
}
