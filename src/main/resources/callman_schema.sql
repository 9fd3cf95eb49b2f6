-- The tables of the dispatch database as the app uses them (SQL Server), loaded by the stand-in at start
create table 콜테이블 (
	전표번호 int identity(1,1) primary key,
	발생일시 datetime,
	배정일시 datetime,
	완료일시 datetime,
	최종변경시간 datetime,
	카드결제일시 datetime,
	요금 int default 0,
	수수료 int default 0,
	결과 int default 0,
	선불수수료 int default 0,
	점수 int default 0,
	콜당차감 int default 0,
	선불콜차감 int default 0,
	배정담당 nvarchar(4000) default '',
	콜업체명 nvarchar(4000) default '',
	목적지 nvarchar(4000) default '',
	메모 nvarchar(4000) default '',
	결과처리메모 nvarchar(4000) default '',
	대리점명 nvarchar(4000) default '',
	대리점코드 nvarchar(4000) default '',
	대리점지역 nvarchar(4000) default '',
	접수대리점 nvarchar(4000) default '',
	담당전화 nvarchar(4000) default '',
	확인요청 nvarchar(4000) default '',
	결제방식 nvarchar(4000) default '',
	결제결과 nvarchar(4000) default '',
	결제금액 nvarchar(4000) default '',
	결제카드 nvarchar(4000) default '',
	목적지경도 nvarchar(4000) default '',
	목적지위도 nvarchar(4000) default '',
	전표상점지연시간 nvarchar(4000) default '',
	전표기사보기 nvarchar(4000) default '',
	전표종류 nvarchar(4000) default '',
	카드승인번호 nvarchar(4000) default '',
	선불여부 nvarchar(4000) default '',
	최종변경비고 nvarchar(4000) default '',
	배달거리 nvarchar(4000) default '',
	카드결제요청금액 nvarchar(4000) default '',
	상점REC nvarchar(4000) default '',
	접수대리점REC nvarchar(4000) default '',
	배정대리점REC nvarchar(4000) default '',
	기사REC nvarchar(4000) default '',
	주문내역 nvarchar(4000) default '',
	주문전표번호 nvarchar(4000) default '',
	전표_구주소 nvarchar(4000) default '',
	전표_신주소 nvarchar(4000) default '',
	전표_주소사용 nvarchar(4000) default '',
	접수그룹 nvarchar(4000) default '',
	배정그룹 nvarchar(4000) default '',
	메모B nvarchar(4000) default '',
	상점위도 nvarchar(50) default '',
	상점경도 nvarchar(50) default '',
	상점전화 nvarchar(50) default '',
	고객전화 nvarchar(50) default ''
);
create table 콜백 (
	전표번호 int identity(1,1) primary key,
	발생일시 datetime,
	배정일시 datetime,
	완료일시 datetime,
	최종변경시간 datetime,
	카드결제일시 datetime,
	요금 int default 0,
	수수료 int default 0,
	결과 int default 0,
	선불수수료 int default 0,
	점수 int default 0,
	콜당차감 int default 0,
	선불콜차감 int default 0,
	배정담당 nvarchar(4000) default '',
	콜업체명 nvarchar(4000) default '',
	목적지 nvarchar(4000) default '',
	메모 nvarchar(4000) default '',
	결과처리메모 nvarchar(4000) default '',
	대리점명 nvarchar(4000) default '',
	대리점코드 nvarchar(4000) default '',
	대리점지역 nvarchar(4000) default '',
	접수대리점 nvarchar(4000) default '',
	담당전화 nvarchar(4000) default '',
	확인요청 nvarchar(4000) default '',
	결제방식 nvarchar(4000) default '',
	결제결과 nvarchar(4000) default '',
	결제금액 nvarchar(4000) default '',
	결제카드 nvarchar(4000) default '',
	목적지경도 nvarchar(4000) default '',
	목적지위도 nvarchar(4000) default '',
	전표상점지연시간 nvarchar(4000) default '',
	전표기사보기 nvarchar(4000) default '',
	전표종류 nvarchar(4000) default '',
	카드승인번호 nvarchar(4000) default '',
	선불여부 nvarchar(4000) default '',
	최종변경비고 nvarchar(4000) default '',
	배달거리 nvarchar(4000) default '',
	카드결제요청금액 nvarchar(4000) default '',
	상점REC nvarchar(4000) default '',
	접수대리점REC nvarchar(4000) default '',
	배정대리점REC nvarchar(4000) default '',
	기사REC nvarchar(4000) default '',
	주문내역 nvarchar(4000) default '',
	주문전표번호 nvarchar(4000) default '',
	전표_구주소 nvarchar(4000) default '',
	전표_신주소 nvarchar(4000) default '',
	전표_주소사용 nvarchar(4000) default '',
	접수그룹 nvarchar(4000) default '',
	배정그룹 nvarchar(4000) default '',
	메모B nvarchar(4000) default '',
	상점위도 nvarchar(50) default '',
	상점경도 nvarchar(50) default '',
	상점전화 nvarchar(50) default '',
	고객전화 nvarchar(50) default ''
);
create table KisCardHistory (
	nId int identity(1,1) primary key,
	nJobStatus int default 0,
	nTotalMoney bigint default 0,
	dRegDate datetime default getdate(),
	sUserWorkerId nvarchar(4000) default '',
	sCallIdNoLink nvarchar(4000) default '',
	sResultCode nvarchar(4000) default '',
	sAuthDate nvarchar(4000) default '',
	sAuthNo nvarchar(4000) default '',
	sStoreBusinessNo nvarchar(4000) default '',
	sCardName nvarchar(4000) default '',
	sCardNo nvarchar(4000) default '',
	sStoreNameReturned nvarchar(4000) default '',
	sCancelDate nvarchar(4000) default '',
	sTID nvarchar(4000) default '',
	sBossName nvarchar(4000) default '',
	sStoreTelReturned nvarchar(4000) default '',
	sVanName nvarchar(4000) default ''
);
create table KiccCardHistory (
	nId int identity(1,1) primary key,
	nJobStatus int default 0,
	nTotalMoney bigint default 0,
	dRegDate datetime default getdate(),
	sUserWorkerId nvarchar(4000) default '',
	sCallIdNoLink nvarchar(4000) default '',
	sResultCode nvarchar(4000) default '',
	sAuthDate nvarchar(4000) default '',
	sAuthNo nvarchar(4000) default '',
	sStoreBusinessNo nvarchar(4000) default '',
	sCardName nvarchar(4000) default '',
	sCardNo nvarchar(4000) default '',
	sStoreNameReturned nvarchar(4000) default '',
	sCancelDate nvarchar(4000) default '',
	sTID nvarchar(4000) default '',
	sBossName nvarchar(4000) default '',
	sStoreTelReturned nvarchar(4000) default '',
	sVanName nvarchar(4000) default ''
);
create table KsnetVanPgCardHistory (
	nId int identity(1,1) primary key,
	nJobStatus int default 0,
	nTotalMoney bigint default 0,
	dRegDate datetime default getdate(),
	sUserWorkerId nvarchar(4000) default '',
	sCallIdNoLink nvarchar(4000) default '',
	sResultCode nvarchar(4000) default '',
	sAuthDate nvarchar(4000) default '',
	sAuthNo nvarchar(4000) default '',
	sStoreBusinessNo nvarchar(4000) default '',
	sCardName nvarchar(4000) default '',
	sCardNo nvarchar(4000) default '',
	sStoreNameReturned nvarchar(4000) default '',
	sCancelDate nvarchar(4000) default '',
	sTID nvarchar(4000) default '',
	sBossName nvarchar(4000) default '',
	sStoreTelReturned nvarchar(4000) default '',
	sVanName nvarchar(4000) default '',
	sXml nvarchar(4000) default ''
);
create table JTNetCardHistory (
	nId int identity(1,1) primary key,
	nJobStatus int default 0,
	nTotalMoney bigint default 0,
	dRegDate datetime default getdate(),
	sUserWorkerId nvarchar(4000) default '',
	sCallIdNoLink nvarchar(4000) default '',
	sResultCode nvarchar(4000) default '',
	sAuthDate nvarchar(4000) default '',
	sAuthNo nvarchar(4000) default '',
	sStoreBusinessNo nvarchar(4000) default '',
	sCardName nvarchar(4000) default '',
	sCardNo nvarchar(4000) default '',
	sStoreNameReturned nvarchar(4000) default '',
	sCancelDate nvarchar(4000) default '',
	sStoreCatId nvarchar(4000) default ''
);
create table 기사 (
	기사아이디 nvarchar(50) primary key,
	암호 nvarchar(100) default '',
	기사명 nvarchar(100) default '',
	전화번호 nvarchar(50) default '',
	전화인증 int default 0,
	대리점명 nvarchar(100) default '',
	대리점코드 nvarchar(50) default '',
	최종접속시간 datetime,
	푸시토큰 nvarchar(4000) default '',
	그룹파트 nvarchar(100) default '',
	상태 nvarchar(100) default '',
	콜보기지연 int default 0,
	잔액 int default 0,
	포인트 int default 0
);
create table 기사로그 (
	nId int identity(1,1) primary key,
	기사아이디 nvarchar(50) default '',
	구분 nvarchar(50) default '',
	내용 nvarchar(4000) default '',
	일시 datetime default getdate()
);
create table 대리점설정 (
	대리점명 nvarchar(100) not null,
	설정명 nvarchar(100) not null,
	값 nvarchar(4000) default ''
);
create table 대리점연락처 (
	순번 int identity(1,1) primary key,
	대리점명 nvarchar(100) default '',
	이름 nvarchar(100) default '',
	전화 nvarchar(50) default ''
);
create table 기사알림 (
	알림번호 int identity(1,1) primary key,
	대리점명 nvarchar(100) default '',
	기사명 nvarchar(100) default '',
	상점명 nvarchar(100) default '',
	상점대리점명 nvarchar(100) default '',
	내용 nvarchar(4000) default '',
	확인 int default 0,
	등록일시 datetime default getdate()
);
create table 상점공지 (
	공지번호 int identity(1,1) primary key,
	상점명 nvarchar(100) default '',
	대리점명 nvarchar(100) default '',
	기사명 nvarchar(100) default '',
	내용 nvarchar(4000) default '',
	등록일시 datetime default getdate()
);
create table 상점 (
	상점명 nvarchar(100) not null,
	대리점명 nvarchar(100) not null,
	사업자번호 nvarchar(50) default '',
	카드단말기 nvarchar(50) default '',
	카드단말기암호 nvarchar(50) default '',
	KIS가맹번호 nvarchar(50) default '',
	KICC가맹번호 nvarchar(50) default '',
	PG가맹점 nvarchar(50) default '',
	기본VAN nvarchar(50) default '',
	대표자 nvarchar(100) default '',
	주소 nvarchar(4000) default '',
	전화 nvarchar(50) default '',
	충전금 int default 0
);
create table 가상계좌 (
	대리점명 nvarchar(100) not null,
	기사명 nvarchar(100) not null,
	가상계좌잔액 int default 0,
	출금가능액 int default 0,
	최저잔액 int default 0,
	출금수수료 int default 0,
	출금요청액 int default 0,
	최종출금요청일시 datetime,
	통합가상계좌출금은행 nvarchar(100) default '',
	통합가상계좌출금계좌번호 nvarchar(100) default '',
	통합가상계좌출금예금주 nvarchar(100) default '',
	진행상태 nvarchar(100) default '',
	출금여부 nvarchar(10) default '0'
);
create table 기사보험 (
	대리점명 nvarchar(100) not null,
	기사명 nvarchar(100) not null,
	보험회사 nvarchar(100) default '',
	상태 nvarchar(100) default '',
	상태Fimaps nvarchar(100) default '',
	차량번호 nvarchar(100) default '',
	시작일 nvarchar(20) default '',
	종료일 nvarchar(20) default '',
	메모 nvarchar(4000) default '',
	신청일시 datetime
);
create table 기사신원 (
	대리점명 nvarchar(100) not null,
	기사명 nvarchar(100) not null,
	실명 nvarchar(100) default '',
	주민번호 nvarchar(100) default '',
	이륜면허번호 nvarchar(100) default '',
	차량번호 nvarchar(100) default '',
	운송수단2륜전동자전거 nvarchar(10) default '',
	운송수단4륜차량 nvarchar(10) default '',
	운송수단도보자전거 nvarchar(10) default '',
	외국인국적 nvarchar(100) default '',
	체류코드 nvarchar(100) default '',
	실명확인여부 nvarchar(10) default '',
	이륜면허확인여부 nvarchar(10) default ''
);
create table GPS경로 (
	nId int identity(1,1) primary key,
	대리점명 nvarchar(100) default '',
	기사명 nvarchar(100) default '',
	위도 nvarchar(50) default '',
	경도 nvarchar(50) default '',
	도착예정 datetime
);
create table 목적지변경요청 (
	요청키 nvarchar(20) primary key,
	전표번호 int,
	기사명 nvarchar(100) default '',
	이전목적지 nvarchar(4000) default '',
	요청내용 nvarchar(4000) default '',
	등록일시 datetime default getdate()
);
create table 대화방 (
	방uid nvarchar(200) primary key,
	방이름 nvarchar(200) default ''
);
create table 대화멤버 (
	방uid nvarchar(200) not null,
	멤버uid nvarchar(200) not null,
	읽은메시지번호 int default 0
);
create table 대화메시지 (
	메시지번호 int identity(1,1) primary key,
	방uid nvarchar(200) default '',
	보낸uid nvarchar(200) default '',
	내용 nvarchar(4000) default '',
	등록일시 datetime default getdate()
);
create table 카드요청 (
	요청번호 int identity(1,1) primary key,
	기사아이디 nvarchar(50) default '',
	기기 nvarchar(100) default '',
	단말기 nvarchar(50) default '',
	상점명 nvarchar(100) default '',
	사업자번호 nvarchar(50) default '',
	금액 nvarchar(50) default '',
	전표번호 nvarchar(50) default '',
	상태 nvarchar(50) default '',
	등록일시 datetime default getdate()
);
create table 기사포인트내역 (
	번호 int identity(1,1) primary key,
	대리점명 nvarchar(100) default '',
	기사명 nvarchar(100) default '',
	금액 int default 0,
	내용 nvarchar(4000) default '',
	처리자 nvarchar(100) default '',
	등록일시 datetime default getdate()
);
