/*
 * Holds one card payment record as plain strings: the VAN name, the raw XML, result fields such as
 * approval number, card and amount, shop details, and call and job status fields. Every setter
 * stores its value trimmed and falls back to "" when trimming throws, such as for a null argument.
 * Each getter returns the stored field unchanged. Both constructors leave every field at its
 * initial "".
 */
package com.prisarel.callmanandroid2;

public class KsnetVanPgItemClass
{
	/**
	 * Set through setVanName_ and trimmed like every other field here.
	 */
	private String _sVanName_ = "";
	/**
	 * Whole XML text of the transaction, stored trimmed, so leading or trailing whitespace outside
	 * the tags is lost.
	 */
	private String _sXml = "";
	
	//거래구분
	private String TRAN_TYPE = "";
	
	//승인번호
	private String APPROVAL_NUM = "";
	
	//카드사이름
	private String CARD_NAME = "";
	
	//카드번호
	private String CARD_NUM = "";
	
	//응답코드
	private String RESULT_CODE = "";
	
	//승인일시
	private String APPROVAL_DATE_ = "";
	
	
	//인수사코드
	private String ACQUIRER_CODE = "";
	
	//인수사명
	private String ACQUIRER_NAME = "";
	
		
	//주문번호
	private String ORDER_NUM = "";
	
	//가맹점번호
	private String SHOP_TID = "";
	
	//가맹점 사업자번호
	private String SHOP_BIZ_NUM = "";
	
	//가맹점명
	private String SHOP_NAME = "";
	
	//가맹점 대표자명
	private String SHOP_OWNER = "";
	
	//가맹점 주소
	private String SHOP_ADDRESS = "";
	
	//가맹점 전화번호
	private String SHOP_TEL = "";
	
	//가맹점 번호
	private String MERCHANT_NUM = "";
	
	//고객 코드
	private String CUSTOMER_CODE = "";
	
		
	//승인금액
	private String TOTAL_AMOUNT = "";
	
	//부가세
	private String TAX = "";
	
	//봉사료
	private String TIP = "";
	
	//할부
	private String INSTALLMENT = "";
	
	//거래일련번호
	private String TRAN_SERIALNO = "";
	
	//응답메시지
	private String RESULT_MSG = "";
		
	//거래번호
	private String TRAN_NO = "";
	
	//원승인번호
	private String ORG_APPROVAL_NUM = "";
	
	//상호명, 콜포비등등 거래처명
	private String _sStoreName = "";
	//콜 대상
	private String _sCallDest = "";
	//작업 상태
	private String _sJobStatus = "";
	//카드취소 발생 일시
	private String _s14CancelDate = "";
	//콜 ID 없는 링크
	private String _sCallIdNoLink = "";
	

	//추가 필드
	private String ADD_FIELD = "";
	
	
	public String getTRAN_TYPE()
	{
		try
		{
			return TRAN_TYPE;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * A null sValue makes trim() throw NullPointerException, which is caught so the field becomes
	 * ""; for example, "  A1 " is stored as "A1".
	 */
	public void setTRAN_TYPE(String sValue)
	{
		try
		{
			TRAN_TYPE = sValue.trim();
		}
		catch(Exception e)
		{
			TRAN_TYPE = "";
		}
	}
	
	public String getAPPROVAL_NUM()
	{
		try
		{
			return APPROVAL_NUM;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * Same trim-or-empty rule; the approval number is kept as text, so any leading zeros survive.
	 */
	public void setAPPROVAL_NUM(String sValue)
	{
		try
		{
			APPROVAL_NUM = sValue.trim();
		}
		catch(Exception e)
		{
			APPROVAL_NUM = "";
		}
	}
	

	public String getCARD_NAME()
	{
		try
		{
			return CARD_NAME;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setCARD_NAME(String sValue)
	{
		try
		{
			CARD_NAME = sValue.trim();
		}
		catch(Exception e)
		{
			CARD_NAME = "";
		}
	}
	
	public String getCARD_NUM()
	{
		try
		{
			return CARD_NUM;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * The card number is stored as given apart from trimming; this class does not mask or validate
	 * it.
	 */
	public void setCARD_NUM(String sValue)
	{
		try
		{
			CARD_NUM = sValue.trim();
		}
		catch(Exception e)
		{
			CARD_NUM = "";
		}
	}
	
	public String getRESULT_CODE()
	{
		try
		{
			return RESULT_CODE;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * The response code is kept as a string, and this class gives no meaning to any particular
	 * value.
	 */
	public void setRESULT_CODE(String sValue)
	{
		try
		{
			RESULT_CODE = sValue.trim();
		}
		catch(Exception e)
		{
			RESULT_CODE = "";
		}
	}
	
	public String getAPPROVAL_DATE_()
	{
		try
		{
			return APPROVAL_DATE_;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * The approval date is kept as raw text after trimming, with no date parsing or format check.
	 */
	public void setAPPROVAL_DATE_(String sValue)
	{
		try
		{
			APPROVAL_DATE_ = sValue.trim();
		}
		catch(Exception e)
		{
			APPROVAL_DATE_ = "";
		}
	}
	
	
	public String getVanName_()
	{
		try
		{
			return _sVanName_;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setVanName_(String sValue)
	{
		try
		{
			_sVanName_ = sValue.trim();
		}
		catch(Exception e)
		{
			_sVanName_ = "";
		}
	}
	
	
	public String getXml()
	{
		try
		{
			return _sXml;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setXml(String sValue)
	{
		try
		{
			_sXml = sValue.trim();
		}
		catch(Exception e)
		{
			_sXml = "";
		}
	}
	
	
	public String getTOTAL_AMOUNT()
	{
		try
		{
			return TOTAL_AMOUNT;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * The amount stays text with no numeric check, so "1,000" keeps its comma and a null becomes
	 * "".
	 */
	public void setTOTAL_AMOUNT(String sValue)
	{
		try
		{
			TOTAL_AMOUNT = sValue.trim();
		}
		catch(Exception e)
		{
			TOTAL_AMOUNT = "";
		}
	}
	
	
	public String getSHOP_NAME()
	{
		try
		{
			return SHOP_NAME;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setSHOP_NAME(String sValue)
	{
		try
		{
			SHOP_NAME = sValue.trim();
		}
		catch(Exception e)
		{
			SHOP_NAME = "";
		}
	}
	
	
	public String getSHOP_BIZ_NUM()
	{
		try
		{
			return SHOP_BIZ_NUM;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setSHOP_BIZ_NUM(String sValue)
	{
		try
		{
			SHOP_BIZ_NUM = sValue.trim();
		}
		catch(Exception e)
		{
			SHOP_BIZ_NUM = "";
		}
	}
	
	
	public String getCallDest()
	{
		try
		{
			return _sCallDest;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setCallDest(String sValue)
	{
		try
		{
			_sCallDest = sValue.trim();
		}
		catch(Exception e)
		{
			_sCallDest = "";
		}
	}
	
	
	public String getJobStatus()
	{
		try
		{
			return _sJobStatus;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * The job status is free text; no set of allowed values is enforced here.
	 */
	public void setJobStatus(String sValue)
	{
		try
		{
			_sJobStatus = sValue.trim();
		}
		catch(Exception e)
		{
			_sJobStatus = "";
		}
	}
	
	
	public String getCallIdNoLink()
	{
		try
		{
			return _sCallIdNoLink;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public void setCallIdNoLink(String sValue)
	{
		try
		{
			_sCallIdNoLink = sValue.trim();
		}
		catch(Exception e)
		{
			_sCallIdNoLink = "";
		}
	}
	
	
	public String getCancelDate()
	{
		try
		{
			return _s14CancelDate;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	/**
	 * _s14CancelDate is set only through this method and keeps the caller's format apart from
	 * trimming.
	 */
	public void setCancelDate(String sValue)
	{
		try
		{
			_s14CancelDate = sValue.trim();
		}
		catch(Exception e)
		{
			_s14CancelDate = "";
		}
	}
	
	
	/**
	 * All four arguments are ignored, so this builds the same empty record as the no-argument
	 * constructor.
	 */
	public KsnetVanPgItemClass(String sData_nullIfManual, String sCallId_nullIfManual, String sServiceIdList_nullIfManual, String sEtc_nullIfManual)
	{
	}
	
	/**
	 * Every field keeps its initial "" until a setter is called.
	 */
	public KsnetVanPgItemClass()
	{
	}
}
