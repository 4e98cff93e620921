package com.norrolix.tool.util;

import com.norrolix.common.i18n.Messages;
import com.norrolix.console.lic.LicData;

import java.nio.charset.Charset;

/**
 * Turns the codes of a licence into texts. The text of series code n is the message
 * license.server.series.n, of server type n license.server.type.n; a code without a message is
 * shown as the number.
 */
public class LicUtil {

	/**
	 * The product series of the licence. With useName, the series name the licence itself carries
	 * (GBK text) is preferred when it has one.
	 */
	public static String tranServerSeries(LicData licData, boolean useName) {
		if (useName) {
			String name = new String(licData.getSsn(), Charset.forName("GBK")).trim();
			if (!name.isEmpty()) {
				return name;
			}
		}
		return codeText("license.server.series.", licData.getServer_series());
	}

	public static String tranServerType(int serverType) {
		return codeText("license.server.type.", serverType);
	}

	private static String codeText(String prefix, int code) {
		String key = prefix + code;
		String text = Messages.getMessage(key);
		return key.equals(text) ? String.valueOf(code) : text;
	}
}
