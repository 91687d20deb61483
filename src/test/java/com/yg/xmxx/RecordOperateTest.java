/*
 * Runs an HTTPS listener on the loopback address at port 443 and checks the form that
 * RecordOperate.sendOperate posts to it. The listener's key comes from the PKCS12 file named by
 * javax.net.ssl.trustStore, opened with the trust store password, so the certificate the client
 * trusts is the one the server presents. Each body posted to /crbtbox/recordoperate.php is added
 * to a list. The server stops as soon as sendOperate returns, so the assertion holds only if the
 * request has arrived by then. The IMSI and line number set on the telephony shadow should appear
 * in the form.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.yg.xmxx.servers.RecordOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The operation record reaches the record server: here a listener on this machine, under its name and certificate. */
@RunWith(RobolectricTestRunner.class)
public class RecordOperateTest {

	@Test
	public void postsTheOperationRecordForm() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and random source select the platform defaults; only the server's
		// own key material is set.
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Copy-on-write because the server's handler thread adds to the list while the test thread
		// reads it afterwards.
		List<String> forms = new CopyOnWriteArrayList<>();
		server.createContext("/crbtbox/recordoperate.php", exchange -> {
			forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			phone.setSubscriberId("460071234567890");
			phone.setLine1Number("13800138000");
			RecordOperate.sendOperate(context, "setDefaultCrbt");
		} finally {
			server.stop(0);
		}
		assertTrue(forms.toString(),
				forms.contains("func=setDefaultCrbt&imsi=460071234567890&phonenumber=13800138000&packagename=com.yg.xmxx"));
	}
}
