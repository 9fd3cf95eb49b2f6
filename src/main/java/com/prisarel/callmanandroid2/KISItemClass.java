/*
 * Holds one card transaction's result fields plus call-related extras, each as a String that
 * starts empty. Only some fields have accessors. Each getter reads its field inside a try block.
 * Each setter trims its argument and stores an empty string when trimming throws, as it does for a
 * null argument. A setter-backed field therefore only ever holds trimmed text or "".
 */
package com.prisarel.callmanandroid2;

public class KISItemClass {
	
	/**
	 * Every field starts as "", and setters never store null, so getters never return null.
	 */
	private String TRAN_NO = ""; // 거래번호
	private String TRAN_TYPE = ""; // 거래구분
	private String CARD_NUM = ""; // 카드번호
	private String CARD_NAME = ""; // 카드발급사명
	private String TOTAL_AMOUNT = ""; // 거래금액
	private String TAX = ""; // 세금
	private String TIP = ""; // 봉사료
	private String INSTALLMENT = ""; // 할부
	private String RESULT_CODE = ""; // 실행코드
	private String RESULT_MSG = ""; // 결과메세지
	private String APPROVAL_NUM = ""; // 승인번호
	private String APPROVAL_DATE = "";// 거래일시
	private String ACQUIRER_CODE = ""; // 매입사코드
	private String ACQUIRER_NAME = "";  // 매입사명
	private String ORDER_NUM = ""; // 주문번호
	private String SHOP_TID = ""; // 단말기번호
	private String SHOP_BIZ_NUM = ""; // 사업자번호
	private String SHOP_NAME = "";  // 업체명
	private String SHOP_OWNER = ""; // 대표자명
	private String SHOP_ADDRESS = ""; // 업체주소
	private String SHOP_TEL = ""; // 업체전화번호
	private String MERCHANT_NUM = ""; // 가맹점번호
	private String CUSTOMER_CODE = ""; // 고객코드
	private String ADD_FIELD = ""; // 부가필드
	private String TRAN_SERIALNO = ""; // 거래일련번호
	private String ORG_APPROVAL_NUM = ""; // 원거래 승인번호
	
	// 추가분
	private String _sStoreName = "";
	private String _sCallDest = "";
	private String _sJobStatus = "";
	/**
	 * The 14 is part of the name. setCancelDate stores whatever trimmed text it receives, with no
	 * length check.
	 */
	private String _s14CancelDate = "";
	private String _sCallIdNoLink = "";
	
	/**
	 * The four arguments are ignored, so this builds the same empty object as the no-argument
	 * constructor.
	 */
	public KISItemClass(String s1, String s2, String s3, String s4) {
		super();
	}

	public KISItemClass() {
		super();
	}
	
	
	// Getter 와 Setter 를 정의 합니다
	// 예외처리를 하여 예외 발생시 반환값을 ""으로 리턴 합니다
	
	// 거래구분 TRAN_TYPE
	public String getTRAN_TYPE() {
		// A plain field read, so the result is exactly what the last setter stored, or "" if none
		// ran.
		String value = "";
		try {
			value = this.TRAN_TYPE;
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}
	/**
	 * trim() on null throws NullPointerException, which the catch turns into "". For example, "
	 * 12345 " is stored as "12345".
	 */
	public void setTRAN_TYPE(String value) {
		try {
			this.TRAN_TYPE = value.trim();
		}
		catch (Exception e){
			this.TRAN_TYPE = "";
		}
	}
	
	// 승인번호 APPROVAL_NUM
	public String getAPPROVAL_NUM() {
		String value = "";
		try {
			value = this.APPROVAL_NUM;
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}
	/**
	 * A null argument clears any earlier approval number to "" rather than keeping it.
	 */
	public void setAPPROVAL_NUM(String value) {
		try {
			this.APPROVAL_NUM = value.trim();
		}
		catch (Exception e){
			this.APPROVAL_NUM = "";
		}
	}
	
	// 카드발급사명 CARD_NAME
	public String getCARD_NAME() {
		String value = "";
		try {
			value = this.CARD_NAME;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	public void setCARD_NAME(String value) {
		try {
			this.CARD_NAME = value.trim();
		}
		catch (Exception e){
			this.CARD_NAME = "";
		}
	}	
	
	// 카드번호 CARD_NUM
	public String getCARD_NUM() {
		String value = "";
		try {
			value = this.CARD_NUM;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	public void setCARD_NUM(String value) {
		try {
			this.CARD_NUM = value.trim();
		}
		catch (Exception e){
			this.CARD_NUM = "";
		}
	}	
	
	// 실행코드 RESULT_CODE
	public String getRESULT_CODE() {
		String value = "";
		try {
			value = this.RESULT_CODE;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	/**
	 * Whitespace-only input such as "  " trims to "", the same value a null leaves.
	 */
	public void setRESULT_CODE(String value) {
		try {
			this.RESULT_CODE = value.trim();
		}
		catch (Exception e){
			this.RESULT_CODE = "";
		}
	}		

	// 거래일시 APPROVAL_DATE
	public String getAPPROVAL_DATE() {
		String value = "";
		try {
			value = this.APPROVAL_DATE;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	public void setAPPROVAL_DATE(String value) {
		try {
			this.APPROVAL_DATE = value.trim();
		}
		catch (Exception e){
			this.APPROVAL_DATE = "";
		}
	}	
	
	// 거래금액 TOTAL_AMOUNT
	public String getTOTAL_AMOUNT() {
		String value = "";
		try {
			value = this.TOTAL_AMOUNT;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	/**
	 * The amount stays text, with no numeric parsing or validation on store.
	 */
	public void setTOTAL_AMOUNT(String value) {
		try {
			this.TOTAL_AMOUNT = value.trim();
		}
		catch (Exception e){
			this.TOTAL_AMOUNT = "";
		}
	}
	
	// 업체명 SHOP_NAME
	public String getSHOP_NAME() {
		String value = "";
		try {
			value = this.SHOP_NAME;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	public void setSHOP_NAME(String value) {
		try {
			this.SHOP_NAME = value.trim();
		}
		catch (Exception e){
			this.SHOP_NAME = "";
		}
	}	
	
	// 사업자번호 SHOP_BIZ_NUM
	public String getSHOP_BIZ_NUM() {
		String value = "";
		try {
			value = this.SHOP_BIZ_NUM;
		}
		catch (Exception e) {
			value = "";
		}
		return value;		
	}
	public void setSHOP_BIZ_NUM(String value) {
		try {
			this.SHOP_BIZ_NUM = value.trim();
		}
		catch (Exception e){
			this.SHOP_BIZ_NUM = "";
		}
	}
	
	// CallDest
	public String getCallDest() {
		String value = "";
		try {
			value = this._sCallDest;
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}
	/**
	 * Extra fields follow the same trim-or-empty rule as the transaction fields.
	 */
	public void setCallDest(String value) {
		try {
			this._sCallDest = value.trim();
		}
		catch (Exception e) {
			this._sCallDest = "";
		}
	}
	
	// JobStatus
	public String getJobStatus() {
		String value = "";
		try {
			value = this._sJobStatus;
		}
		catch (Exception e) {
			value = "";
		}
		return value;	
	}

	public void setJobStatus(String value) {
		try {
			this._sJobStatus = value.trim();
		}
		catch (Exception e){
			this._sJobStatus = "";
		}
	}
	
	public String getCallIdNoLink() {
		String value = "";
		try {
			value = this._sCallIdNoLink;
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}
	/**
	 * The stored "" cannot tell a null input from an empty one.
	 */
	public void setCallIdNoLink(String value) {
		try {
			this._sCallIdNoLink = value.trim();
		}
		catch (Exception e){
			this._sCallIdNoLink = "";
		}
	}
	
	// CancelDate
	public String getCancelDate() {
		String value = "";
		try {
			value = this._s14CancelDate;
		}
		catch (Exception e) {
			value = "";
		}
		return value;
	}
	/**
	 * The cancel date is kept as given after trimming, with no format check.
	 */
	public void setCancelDate(String value) {
		try {
			this._s14CancelDate = value.trim();
		}
		catch (Exception e){
			this._s14CancelDate = "";
		}
	}
}
