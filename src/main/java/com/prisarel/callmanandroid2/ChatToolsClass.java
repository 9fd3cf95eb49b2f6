package com.prisarel.callmanandroid2;

import java.util.concurrent.CompletableFuture;

/**
 * Chat: the driver's uid and his rooms' messages (대화메시지) in the dispatch database.
 */
public class ChatToolsClass
{
	// 기사는 W[대리점코드]기사아이디
	public static String GetMyUid()
	{
		return "W[" + GlobalClass.sUserGroupId2 + "]" + GlobalClass.sUserId;
	}

	// 내가 안 읽은 메시지 수, roomUid 가 "" 이면 모든 방
	public static CompletableFuture<Integer> ChatCheckMyUnreadMessageCountAsync(String roomUid)
	{
		return DBAsyncClass.GetOneRowParamAsync("select count(*) from 대화메시지 m join 대화멤버 b on b.방uid = m.방uid where b.멤버uid = ? "
				+ "and m.메시지번호 > b.읽은메시지번호 and m.보낸uid <> ? and (? = '' or m.방uid = ?)", GetMyUid(), GetMyUid(), roomUid, roomUid)
				.handle((r, e) -> e != null || r.length == 0 ? 0 : ToolsClass.ToInt(r[0]));
	}
}
