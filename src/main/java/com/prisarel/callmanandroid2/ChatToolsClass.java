package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat: uids (기사 W[아이디], 상점 S[상점명], 대리점 A[대리점코드]), rooms (대화방), their members (대화멤버) and
 * messages (대화메시지) in the dispatch database. The room opened last is the one ChatRoomActivity shows.
 */
public class ChatToolsClass
{
	public static volatile String sCurrentRoomUid = "";
	public static volatile String sCurrentRoomName = "";

	public static String GetMyUid()
	{
		return "W[" + GlobalClass.sUserId + "]";
	}

	public static String GetDefaultRoomName()
	{
		return GlobalClass.sUserName2 + " 님의 대화방";
	}

	// 대화방 별명: 멤버 uid 로 된 방은 나 아닌 첫 멤버 (1:1 은 상대, *A[..] 는 대리점) 의 이름, 그 밖의 방은 저장된 이름
	public static CompletableFuture<String> ChatMakeRoomNickNameAsync(String roomUid)
	{
		Matcher m = Pattern.compile("([WSA])\\[([^\\]]*)\\]").matcher(roomUid);
		while (m.find())
		{
			if (m.group().equals(GetMyUid())) continue;
			String id = m.group(2);
			if (m.group(1).equals("S")) return CompletableFuture.completedFuture(id);
			String sql = m.group(1).equals("W") ? "select 기사명 from 기사 where 기사아이디 = ?" : "select top 1 대리점명 from 기사 where 대리점코드 = ?";
			return DBAsyncClass.GetOneRowParamAsync(sql, id).thenApply(r -> r.length == 0 ? id : r[0]);
		}
		return DBAsyncClass.GetOneRowParamAsync("select 방이름 from 대화방 where 방uid = ?", roomUid).thenApply(r -> r.length == 0 ? "" : r[0]);
	}

	// 대리점과 그 상점들: name1, uid1, tel1 ...
	public static CompletableFuture<String> ChatMakeStoreListToOpenXmlAsync()
	{
		return DBAsyncClass.GetRowsParamAsync("select 상점명, 전화 from 상점 where 대리점명 = ? order by 상점명", GlobalClass.sUserGroup).thenApply(rows -> {
			StringBuilder sb = new StringBuilder(_Item(1, GlobalClass.sUserGroup, "A[" + GlobalClass.sUserGroupId2 + "]", ""));
			for (int i = 0; i < rows.size(); i++) sb.append(_Item(i + 2, rows.get(i)[0], "S[" + rows.get(i)[0] + "]", rows.get(i)[1]));
			return sb.toString();
		});
	}

	// 같은 대리점 기사들: name1, uid1, tel1 ...
	public static CompletableFuture<String> ChatMakeMemberListToOpenXmlAsync()
	{
		return DBAsyncClass.GetRowsParamAsync("select 기사명, 기사아이디, 전화번호 from 기사 where 대리점명 = ? order by 기사명", GlobalClass.sUserGroup).thenApply(rows -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < rows.size(); i++) sb.append(_Item(i + 1, rows.get(i)[0], "W[" + rows.get(i)[1] + "]", rows.get(i)[2]));
			return sb.toString();
		});
	}

	private static String _Item(int n, String name, String uid, String tel)
	{
		return ToolsClass.XmlMakeItem("name" + n, name) + ToolsClass.XmlMakeItem("uid" + n, uid) + ToolsClass.XmlMakeItem("tel" + n, tel);
	}

	// 새 대화방: 나와 memberXml 의 uid1, uid2 ... 가 멤버
	public static CompletableFuture<Void> ChatMakeRoomAsync(String roomName, String memberXml)
	{
		return _OpenRoomAsync("*R" + GlobalClass.sUserId + "_" + System.currentTimeMillis(), roomName, memberXml);
	}

	// 없는 방이면 만들고, 멤버를 더해 열고, 화면을 닫는다
	public static CompletableFuture<Void> CheckOpenChatRoomAsync(Activity a, String roomUid, String roomTitle, String memberXml)
	{
		return _OpenRoomAsync(roomUid, roomTitle, memberXml).thenRun(() -> a.runOnUiThread(() -> ToolsClass.StartActivityAndFinish(a, new Intent(a, ChatRoomActivity.class))));
	}

	public static CompletableFuture<Void> CheckOpenChatRoomNoFinishAsync(Activity a, String roomUid, String roomTitle, String memberXml)
	{
		return _OpenRoomAsync(roomUid, roomTitle, memberXml).thenRun(() -> a.runOnUiThread(() -> a.startActivity(new Intent(a, ChatRoomActivity.class))));
	}

	private static CompletableFuture<Void> _OpenRoomAsync(String roomUid, String roomName, String memberXml)
	{
		return CompletableFuture.runAsync(() -> {
			try
			{
				DBAsyncClass.ExecuteParamAsync("insert into 대화방 (방uid, 방이름) select ?, ? where not exists (select 1 from 대화방 where 방uid = ?)",
						roomUid, roomName, roomUid).get();
				_AddMember(roomUid, GetMyUid());
				for (int i = 1; !ToolsClass.XmlGetValue(memberXml, "uid" + i).equals(""); i++) _AddMember(roomUid, ToolsClass.XmlGetValue(memberXml, "uid" + i));
				sCurrentRoomUid = roomUid;
				sCurrentRoomName = roomName;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}, new MyExecutor());
	}

	private static void _AddMember(String roomUid, String uid) throws Exception
	{
		DBAsyncClass.ExecuteParamAsync("insert into 대화멤버 (방uid, 멤버uid) select ?, ? where not exists (select 1 from 대화멤버 where 방uid = ? and 멤버uid = ?)",
				roomUid, uid, roomUid, uid).get();
	}

	// 내가 안 읽은 메시지 수, roomUid 가 "" 이면 모든 방
	public static CompletableFuture<Integer> ChatCheckMyUnreadMessageCountAsync(String roomUid)
	{
		return DBAsyncClass.GetOneRowParamAsync("select count(*) from 대화메시지 m join 대화멤버 b on b.방uid = m.방uid where b.멤버uid = ? "
				+ "and m.메시지번호 > b.읽은메시지번호 and m.보낸uid <> ? and (? = '' or m.방uid = ?)", GetMyUid(), GetMyUid(), roomUid, roomUid)
				.handle((r, e) -> e != null || r.length == 0 ? 0 : ToolsClass.ToInt(r[0]));
	}
}
