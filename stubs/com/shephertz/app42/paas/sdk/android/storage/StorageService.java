// Stand-in for the App42 cloud SDK's StorageService (com.shephertz.app42.paas.sdk.android.storage),
// which no Maven registry serves: documents kept in memory by database, collection and key, shared
// by all instances. Finding a missing document throws App42Exception.
package com.shephertz.app42.paas.sdk.android.storage;

import com.shephertz.app42.paas.sdk.android.App42Exception;

import java.util.HashMap;
import java.util.Map;

public class StorageService {
	private static final Map<String, String> DOCUMENTS = new HashMap<String, String>();

	private static String path(String dbName, String collectionName, String key) {
		return dbName + "/" + collectionName + "/" + key;
	}

	/** Inserts the document under the key, or replaces the one there. */
	public void saveDocument(String dbName, String collectionName, String key, String document) {
		synchronized (DOCUMENTS) {
			DOCUMENTS.put(path(dbName, collectionName, key), document);
		}
	}

	public String findDocumentByKey(String dbName, String collectionName, String key) {
		String document;
		synchronized (DOCUMENTS) {
			document = DOCUMENTS.get(path(dbName, collectionName, key));
		}
		if (document == null)
			throw new App42Exception("No document found for " + path(dbName, collectionName, key));
		return document;
	}

	/** Forgets every document (for tests). */
	public static void clear() {
		synchronized (DOCUMENTS) {
			DOCUMENTS.clear();
		}
	}
}
