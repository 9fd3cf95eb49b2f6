package com.prisarel.callmanandroid2;

import java.util.concurrent.CompletableFuture;

/**
 * Client of the real-name check service: sends the resident registration number and the name, answers
 * the service's JSON ({"result":"ok"} or a message). The address comes from the setting NiceApiUrl.
 */
public class NiceApiClass
{
	private static final NiceApiClass _oInstance = new NiceApiClass();

	public static NiceApiClass getInstance()
	{
		return _oInstance;
	}

	public CompletableFuture<String> JuminNameCheck(String juminNo, String name)
	{
		String url = GlobalClass.SharedPreferenceGet("NiceApiUrl", "http://127.0.0.1:8090/namecheck")
				+ "?jumin=" + ToolsClass.HttpUrlEncodeUtf8(ToolsClass.GetDigitOnly(juminNo)) + "&name=" + ToolsClass.HttpUrlEncodeUtf8(name.trim());
		return ToolsClass.HttpGetStringResultUtf8Async(url, "")
				.thenApply(s -> s.equals("") ? "{\"result\":\"fail\",\"message\":\"실명확인 서버에 연결할 수 없습니다\"}" : s);
	}
}
