package com.prisarel.callmanandroid2;

import java.util.concurrent.CompletableFuture;

/**
 * Address lookups through the map address service (setting AddrTransUrl): an address text to its road
 * (new) and lot-number (old) forms, and a position to its short road address. Answers are tag text;
 * nothing found leaves the values "".
 */
public class NewAddrTrans
{
	public enum ADDRTRANPORTAL
	{
		BOTHNAVERFIRST
	}

	public static class refString
	{
		public String sValue = "";
	}

	static String _Url()
	{
		return GlobalClass.SharedPreferenceGet("AddrTransUrl", "http://127.0.0.1:8080");
	}

	// <newshortaddr> 의 짧은 도로명 주소
	public static CompletableFuture<String> GetAddressFromCoordAsync(String lat, String lng)
	{
		return ToolsClass.HttpGetStringResultUtf8Async(_Url() + "/coord2addr?lat=" + ToolsClass.HttpUrlEncodeUtf8(lat) + "&lng=" + ToolsClass.HttpUrlEncodeUtf8(lng), "");
	}

	public static CompletableFuture<Void> AddressTransAsync(String address, ADDRTRANPORTAL portal, refString outNewAddr, refString outOldAddr)
	{
		return ToolsClass.HttpGetStringResultUtf8Async(_Url() + "/addr?portal=" + portal.name().toLowerCase() + "&q=" + ToolsClass.HttpUrlEncodeUtf8(address), "")
				.thenAccept(xml -> {
					outNewAddr.sValue = ToolsClass.XmlGetValue(xml, "roadaddress");
					outOldAddr.sValue = ToolsClass.XmlGetValue(xml, "jibunaddress");
				});
	}
}
