// Stand-in for Google Cloud Messaging's client (no registry serves it, and no GCM server exists
// here): register() makes the registration id on the device, for the sender and this app.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		return String.join(",", senderIds) + ":" + context.getPackageName() + ":" + UUID.randomUUID();
	}
}
