package com.yg.xmxx.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

/**
 * Reads the public key of the certificate that signed this app.
 */
public class GetPublicKey {

	/**
	 * @return the key as text, or "" when the package has no signature to read
	 */
	public static String getSignInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is read, and the result is the key's toString text, not its
			// encoded bytes; an empty signature array throws and gives "".
			return CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()))
					.getPublicKey().toString();
		} catch (Exception e) {
			return "";
		}
	}
}
