// Stand-in for the VPN SDK (com.sangfor.ssl), which cannot be had: the exception the SDK
// throws when its module cannot be initialised.
package com.sangfor.ssl;

@SuppressWarnings("serial")
public class SFException extends Exception {
}
