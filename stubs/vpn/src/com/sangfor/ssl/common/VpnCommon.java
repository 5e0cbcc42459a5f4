// Stand-in for the VPN SDK (com.sangfor.ssl), which cannot be had: its address helper, which
// turns a dotted IPv4 address into the numeric host that SangforAuth.vpnInit takes.
package com.sangfor.ssl.common;

public class VpnCommon {

	// "a.b.c.d" -> a<<24 | b<<16 | c<<8 | d
	public static long ipToLong(String dottedIp) {
		long ip = 0;
		for (String part : dottedIp.split("\\.")) {
			ip = (ip << 8) | (Long.parseLong(part) & 0xff);
		}
		return ip;
	}
}
